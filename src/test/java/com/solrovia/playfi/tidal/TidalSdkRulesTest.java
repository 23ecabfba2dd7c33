package com.solrovia.playfi.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.tidal.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubs.tidal.ShadowPlayFiTidalSDKJNI;

/** Rules of the TIDAL client: the session and subscription it needs, and the versioned edits of playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TidalSdkRulesTest {
    private final TidalApiClient client = TidalApiClient.getInstance();

    @Before
    public void setUp() {
        ShadowPlayFiTidalSDKJNI.reset();
        client.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the TidalException the call throws. A call that returns normally fails the test;
     * fail throws, so the null return is never reached.
     */
    private static TidalException refused(Call call) {
        try {
            call.run();
        } catch (TidalException e) {
            return e;
        }
        fail("not refused");
        return null;
    }

    /**
     * Runnable cannot throw the checked TidalException, so the lambdas given to refused use this
     * type.
     */
    private interface Call {
        void run() throws TidalException;
    }

    @Test
    public void callsNeedASessionAndStreamsASubscription() throws Exception {
        assertEquals(TidalResultCode.UNAUTHORIZED, refused(() -> client.searchTracks("harbour", 10, 0)).getErrorEnum());
        TidalException wrong = refused(() -> client.login("alice", "guess"));
        assertEquals(TidalResultCode.UNAUTHORIZED, wrong.getErrorEnum());
        assertEquals("Username or password is wrong", wrong.getError().getUserMessage());

        client.login("alice@example.com", "secret");
        Track[] tracks = client.searchTracks("harbour", 10, 0).getTracks();
        assertEquals(4, tracks.length);
        // signed in but not subscribed: the service gives no stream, and a premium-only track is not streamable
        assertEquals(TidalResultCode.FORBIDDEN, refused(() -> client.play(Arrays.asList(tracks), 0, ZoneType.ZONE_0)).getErrorEnum());
        // 2033 is the premium-only track, and 2031 streams without a subscription.
        Track premium = client.getTrack(2033);
        assertTrue(!client.isStreamable(premium) && client.isStreamable(client.getTrack(2031)));
        // A new login follows the flag so that the session is opened with the subscription.
        ShadowPlayFiTidalSDKJNI.setSubscribed(true);
        client.login("alice", "secret");
        assertTrue(client.isStreamable(premium) && !client.isStreamable(client.getTrack(2014)));
    }

    @Test
    public void playlistEditsNeedTheCurrentETag() throws Exception {
        client.login("alice", "secret");
        Playlist mine = client.createPlaylist("Road trip", "");
        client.addTracksToPlaylist(mine.getUuid(), "2011,2021");
        // The album add needs the ETag read fresh from getPlaylist. The expected order after the
        // move shows the list is now 2011, 2021 and then the album's 2031, 2032, 2033.
        String eTag = client.addAlbumToPlaylist(203, mine.getUuid(), client.getPlaylist(mine.getUuid()).getETag());
        // Moves index 3 to index 0, so 2011, 2021, 2031, 2032, 2033 becomes 2032, 2011, 2021,
        // 2031, 2033. The returned ETag is the one later edits must carry.
        String moved = client.moveTracksInPlaylist(mine.getUuid(), eTag, "3", "0");
        assertEquals(Arrays.asList(2032, 2011, 2021, 2031, 2033), ShadowPlayFiTidalSDKJNI.getPlaylistTracks(mine.getUuid()));
        // an edit with the ETag read before the move is refused and changes nothing
        assertEquals(TidalResultCode.PRECONDITION_FAILED, refused(() -> client.removeTracksFromPlaylist(mine.getUuid(), eTag, "0")).getErrorEnum());
        assertEquals(TidalResultCode.PRECONDITION_FAILED, refused(() -> client.deletePlaylist(mine.getUuid(), eTag)).getErrorEnum());
        // Indices refer to the list before removal: 0 and 4 take out 2032 and 2033, leaving 2011,
        // 2021, 2031.
        client.removeTracksFromPlaylist(mine.getUuid(), moved, "0,4");
        assertEquals(Arrays.asList(2011, 2021, 2031), ShadowPlayFiTidalSDKJNI.getPlaylistTracks(mine.getUuid()));
    }
}
