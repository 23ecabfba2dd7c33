package com.solrovia.playfi.tidal;

import static com.solrovia.playfi.tidal.TidalTests.await;
import static com.solrovia.playfi.tidal.TidalTests.screen;
import static com.solrovia.playfi.tidal.TidalTests.signedIn;
import static com.solrovia.playfi.tidal.TidalTests.tap;
import static com.solrovia.playfi.tidal.TidalTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEndInfo;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.screens.TidalAlbumContentsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalNowPlayingFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalQueueFragment;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubs.speaker.SpeakerStandIn;
import stubs.tidal.ShadowPlayFiTidalSDKJNI;

/**
 * Two runs of the app one after the other, in this order: the first ends on the play queue, the next plays an EP to its
 * end on Now Playing. The screens of a run close with it; the queue of the first must not hear the next run's playback.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TidalRunsTest {

    private SpeakerStandIn speaker;

    @Before
    public void speaker() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.111", "td2", "Loft", "140100");
    }

    @After
    public void stopApp() {
        TidalTests.stop(speaker);
    }

    @Test
    public void run1EndsOnThePlayQueue() throws Exception {
        TidalActivity tidal = signedIn(speaker, true);
        tap(top(tidal), "Late Ferry");
        speaker.paused = true; // the speaker holds the track
        tap(screen(tidal, TidalAlbumContentsFragment.class, "Harbour Wake"), "Late Ferry");
        screen(tidal, TidalNowPlayingFragment.class, null).onOptionsItemSelected(new RoboMenuItem(R.id.action_queue));
        screen(tidal, TidalQueueFragment.class, "Harbour Wake");
    }

    @Test
    public void run2PlaysAnEpToItsEndOnNowPlaying() throws Exception {
        TidalActivity tidal = signedIn(speaker, true);
        boolean[] ended = new boolean[1];
        PlayerStateListener end = new PlayerStateListener() {
            @Override
            public void onPlaybackEnded(ZoneType zone, MediaType mediaType, PlaybackEndInfo info) {
                ended[0] = info == PlaybackEndInfo.END_OF_TRACK;
            }
        };
        tap(top(tidal), "Late Ferry");
        tap(screen(tidal, TidalAlbumContentsFragment.class, "Harbour Wake"), "Harbour Wake");
        screen(tidal, TidalNowPlayingFragment.class, null);
        PlayerManager.getInstance().addListener(end, ZoneType.ZONE_0);
        try {
            await(() -> ended[0]); // the last track of the EP played to its end
        } finally {
            PlayerManager.getInstance().removeListener(end, ZoneType.ZONE_0);
        }
        assertEquals("/tidal/stream/2022.wav", ShadowPlayFiTidalSDKJNI.getStreamRequests().get(0));
        assertTrue(top(tidal) instanceof TidalNowPlayingFragment);
    }
}
