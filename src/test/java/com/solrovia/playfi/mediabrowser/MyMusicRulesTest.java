package com.solrovia.playfi.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.solrovia.playfi.mediabrowser.ui.albumsongs.SongsOfAnAlbumFragment;
import com.solrovia.playfi.mediabrowser.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.local.LocalMediaFacade;
import com.solrovia.pr5utility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * The rules the jobs of the phone's music rest on: the storage permission first, no playing
 * without Wi-Fi, and what a tap on a song does when something plays.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicRulesTest extends MyMusicTest {

    @Test
    public void theLibraryWaitsForTheStoragePermission() throws Exception {
        // Without the permission the library shows its reason in a dialog before any list loads.
        open(false);
        await(() -> dialog() != null);
        assertEquals(music.getString(R.string.Runtime_Permission_Local_Media_Requirement), message());
        // The positive button asks for the permission; idling the looper lets the shadow activity
        // record that request.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(music).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer a permission request itself, so the test grants the
        // permission on the shadow application first and then hands the result to the activity.
        music.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // tab() waits for the songs page's adapter, so the five rows are counted only after the
        // library has loaded.
        assertEquals(5, titles(tab(0)).size());
    }

    @Test
    public void nothingPlaysWithoutWifi() throws Exception {
        open(true);
        Fragment songs = tab(0);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        tap(songs, "Dust Road");
        assertEquals(music.getString(R.string.WiFi_is_Off), ShadowToast.getTextOfLatestToast());
        // No METADATA_RESPONSE reached the speaker, so no track was sent.
        assertTrue(played().isEmpty());
    }

    @Test
    public void afterAFileThatIsNoAudioTheShuffledSongPlayingIsTheQueuesCurrentOne() throws Exception {
        open(true);
        holdTracks();
        Fragment songs = tab(0);
        // Position 1 is a header row (see tapRow); here it starts a shuffled queue.
        tapRow(songs, 1);
        await(() -> top() instanceof NowPlayingFragment && played().size() == 1);
        music.onBackPressed();
        // "Demo Take" is no audio, so the tap ends in a dialog and sends no track.
        tap(songs, "Demo Take");
        await(() -> dialog() != null);
        dialog().dismiss();
        // shuffled again: the queue starts from the song that plays, not from the file that did not
        tapRow(songs, 1);
        // Exactly one more track is sent, the start of the new shuffle.
        await(() -> top() instanceof NowPlayingFragment && played().size() == 2);
        music.onBackPressed();
        assertPlayNextFollowsTheSongPlaying(songs);
    }

    @Test
    public void previousOverAFileThatIsNoAudioPlaysASongAndTheQueueIsOnIt() throws Exception {
        open(true);
        holdTracks();
        Fragment songs = tab(0);
        tap(songs, "Dust Road");
        await(() -> top() instanceof NowPlayingFragment && top().getView() != null && played().size() == 1);
        // Previous: "Demo Take", the entry before, is no audio, and no song is before it: "Dust Road" starts again
        ((ViewGroup) top().getView().findViewById(R.id.playback_controls_layout)).getChildAt(1).performClick();
        // "Dust Road" is sent a second time, once from the tap and once for the restart.
        await(() -> played().equals(Arrays.asList("Dust Road", "Dust Road")));
        music.onBackPressed();
        assertPlayNextFollowsTheSongPlaying(songs);
    }

    /** The queue marks the song playing, and "Play next" puts a song after it. */
    private void assertPlayNextFollowsTheSongPlaying(Fragment songs) throws Exception {
        rowMenu(songs, "First Light", R.id.play_queue_add_next);
        LocalMediaFacade library = LocalMediaFacade.getInstance();
        // Walks from the head of the queue to the first entry whose flag marks it as current.
        int playing = 0;
        while (!library.getTrackAt(playing, ZoneType.ZONE_0).second) {
            playing++;
        }
        assertEquals(current(), library.getTrackAt(playing, ZoneType.ZONE_0).first.getSongName());
        // "Play next" must put the song directly after the current entry, not at the end.
        assertEquals("First Light", library.getTrackAt(playing + 1, ZoneType.ZONE_0).first.getSongName());
    }

    @Test
    public void theSongPlayingOpensNowPlayingAndAChosenSongEndsShuffle() throws Exception {
        open(true);
        holdTracks();
        Fragment songs = tab(0);
        tapRow(songs, 1);
        await(() -> top() instanceof NowPlayingFragment && LocalMediaFacade.getInstance().isShuffling());
        music.onBackPressed();
        // The tap must change the song, so it picks one that is not playing; with "Low Tide"
        // current, it taps "First Light".
        tap(songs, "Low Tide".equals(current()) ? "First Light" : "Low Tide");
        await(() -> !LocalMediaFacade.getInstance().isShuffling());
        music.onBackPressed();
        tap(tab(2), "Night Tide");
        Fragment album = screen(SongsOfAnAlbumFragment.class);
        tap(album, "Harbor Lights");
        // the last song sent is the album's (Harbor Lights may also have been the shuffled start)
        await(() -> "Harbor Lights".equals(played().get(played().size() - 1)));
        music.onBackPressed();
        // Counts the tracks sent before the playing song is tapped again.
        int sent = played().size();
        tap(screen(SongsOfAnAlbumFragment.class), "Harbor Lights");
        await(() -> top() instanceof NowPlayingFragment);
        // No new track is sent: a tap on the song that plays only reopens Now Playing.
        assertEquals(sent, played().size());
    }
}
