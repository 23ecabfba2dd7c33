package com.solrovia.playfi.qobuz;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.sdk.qobuz.QobuzAudioFormat;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.qobuz.ShadowPlayFiQobuzSDKJNI;

/**
 * The account rule of the Qobuz SDK: hi-res streaming stays for an account that may stream it
 * only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QobuzSdkRulesTest {

    private final QobuzManager qobuz = QobuzManager.getInstance();

    @Before
    public void setUp() throws Exception {
        QobuzTests.resetQobuz();
        qobuz.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void hiResQualityIsLoweredToCdUnlessTheAccountMayStreamIt() throws Exception {
        qobuz.setStreamingQuality(QobuzAudioFormat.HIGH_RES_192);
        qobuz.login(QobuzTests.USER, QobuzTests.USER, QobuzTests.PASSWORD);
        assertEquals(QobuzAudioFormat.CD, qobuz.getStreamingQuality());

        qobuz.logout();
        ShadowPlayFiQobuzSDKJNI.setHiresAccount(true);
        qobuz.setStreamingQuality(QobuzAudioFormat.HIGH_RES_96);
        qobuz.login(QobuzTests.USER, QobuzTests.USER, QobuzTests.PASSWORD);
        assertEquals(QobuzAudioFormat.HIGH_RES_96, qobuz.getStreamingQuality());
    }
}
