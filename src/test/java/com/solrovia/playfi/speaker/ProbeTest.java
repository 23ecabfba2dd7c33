package com.solrovia.playfi.speaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.solrovia.playfi.AppStart;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test public void start() throws Exception { AppStart.mainMenu("127.0.5.2"); }
}
