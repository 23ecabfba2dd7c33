package com.solrovia.playfi.qobuz;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.PlayFiApplication;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEndInfo;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.qobuz.QobuzAudioFormat;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.qobuz.ShadowPlayFiQobuzSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * The rules of the Qobuz SDK: hi-res streaming stays for an account that may stream it only; the
 * end of another source's track does not start Qobuz's next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QobuzSdkRulesTest {

    /**
     * The process-wide singleton, so it carries state from one test to the next unless setUp
     * resets it.
     */
    private final QobuzManager qobuz = QobuzManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // Reset first, so initialize runs on the freshly installed engine and not on the one
        // resetQobuz is about to replace.
        QobuzTests.resetQobuz();
        qobuz.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void hiResQualityIsLoweredToCdUnlessTheAccountMayStreamIt() throws Exception {
        qobuz.setStreamingQuality(QobuzAudioFormat.HIGH_RES_192);
        qobuz.login(QobuzTests.USER, QobuzTests.USER, QobuzTests.PASSWORD);
        assertEquals(QobuzAudioFormat.CD, qobuz.getStreamingQuality());

        qobuz.logout();
        // Only after logout and with the hi-res flag set does a hi-res choice (here HIGH_RES_96)
        // survive login unchanged.
        ShadowPlayFiQobuzSDKJNI.setHiresAccount(true);
        qobuz.setStreamingQuality(QobuzAudioFormat.HIGH_RES_96);
        qobuz.login(QobuzTests.USER, QobuzTests.USER, QobuzTests.PASSWORD);
        assertEquals(QobuzAudioFormat.HIGH_RES_96, qobuz.getStreamingQuality());
    }

    @Test
    @Config(application = PlayFiApplication.class)
    public void theEndOfTheOwnMusicsTrackLeavesTheQobuzQueueAlone() throws Exception {
        SpeakerStandIn speaker = new SpeakerStandIn("127.0.9.2", "qbr", "Den", "140100");
        // Copy-on-write, because the listener may add from a player thread while await reads the
        // list on the test thread.
        List<MediaType> ended = new CopyOnWriteArrayList<>();
        PlayerStateListener endings = new PlayerStateListener() {
            @Override
            public void onPlaybackEnded(ZoneType zone, MediaType mediaType, PlaybackEndInfo info) {
                ended.add(mediaType);
            }
        };
        try {
            qobuz.initialize(QobuzTests.startApp(speaker));
            qobuz.login(QobuzTests.USER, QobuzTests.USER, QobuzTests.PASSWORD);
            // Queues album a100 from index 0, which the last assertion expects to be unchanged
            // after the local track ends.
            qobuz.playTracks(Arrays.asList(qobuz.getAlbumDetails("a100", 10, 0).getTracks().getItems()), 0, false, ZoneType.ZONE_0);
            QobuzTests.await(() -> "Morning Light - Ada Quartet".equals(speaker.metadata));

            PlayerManager player = PlayerManager.getInstance();
            // Registered only after Qobuz has started, so the endings it records come from the
            // local track.
            player.addListener(endings, ZoneType.ZONE_0);
            player.play(AppStart.track(20000), "Own Song", "Me", "Mine", null, MediaType.LOCAL_MEDIA, ZoneType.ZONE_0);
            QobuzTests.await(() -> ended.contains(MediaType.LOCAL_MEDIA));
            // The pause plus one more pass of the main looper gives any queued reaction to the
            // ending time to run before the assertions.
            Thread.sleep(1000);
            QobuzTests.await(() -> true);
            assertEquals("Own Song - Me", speaker.metadata);
            assertEquals(MediaType.LOCAL_MEDIA, player.getMediaType(ZoneType.ZONE_0));
            // Still index 0: the local track's end did not advance the Qobuz queue.
            assertEquals(0, qobuz.getCurrentTrackIndex());
        } finally {
            PlayerManager.getInstance().removeListener(endings, ZoneType.ZONE_0);
            PlayerManager.getInstance().release(ZoneType.ZONE_0);
            AppStart.stop();
            speaker.close();
        }
    }
}
