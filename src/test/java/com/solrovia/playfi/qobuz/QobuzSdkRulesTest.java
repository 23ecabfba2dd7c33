package com.solrovia.playfi.qobuz;

import android.app.Application;

import com.solrovia.playfi.sdk.qobuz.QobuzAudioFormat;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.qobuz.ShadowPlayFiQobuzSDKJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QobuzSdkRulesTest {

    private final QobuzManager qobuz = QobuzManager.getInstance();

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiQobuzSDKJNI.reset();
        qobuz.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        qobuz.stopSession();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            qobuz.login("alice", "alice", "wrong");
            fail();
        } catch (QobuzException e) {
            assertEquals(QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_UNAUTH, e.getErrorEnum());
        }
        assertFalse(qobuz.isLoggedIn());
    }

    @Test
    public void hiResQualityIsCappedToCdForAccountWithoutHiRes() throws Exception {
        qobuz.setStreamingQuality(QobuzAudioFormat.HIGH_RES_192);
        qobuz.login("alice", "alice", "secret");
        assertTrue(qobuz.isLoggedIn());
        assertEquals(QobuzAudioFormat.CD, qobuz.getStreamingQuality());
        System.out.println(qobuz.getDiscoverData(20, 0).getNewReleaseDataSet());
        System.out.println(qobuz.search("harbour", 20, 0));
    }
}
