package com.solrovia.playfi.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.dlna.ui.ContentFragment;
import com.solrovia.playfi.dlna.ui.DlnaMainActivity;
import com.solrovia.playfi.dlna.ui.DlnaNowPlayingFragment;
import com.solrovia.playfi.dlna.ui.MediaServerListFragment;
import com.solrovia.playfi.dlna.ui.NoConnectionFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbsNowPlayingFragment.ControlButton;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.dlna.MediaServerStandIn;
import stubs.speaker.SpeakerStandIn;

/**
 * One test a DLNA job, each from the app's main menu as a user goes, with a stand-in speaker and
 * stand-in media servers on the loopback network.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaJobsTest {

    private SpeakerStandIn speaker;
    private MediaServerStandIn nas;
    private MediaServerStandIn pc;
    /**
     * Set by each test once openDlna returns; it stays null if opening failed, and stop then skips
     * the activity teardown.
     */
    private ActivityController<DlnaMainActivity> dlna;

    @Before
    public void startServers() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.220", "dl1", "Kitchen", "140100");
        nas = new MediaServerStandIn("127.0.0.221", "Living Room NAS");
        pc = new MediaServerStandIn("127.0.0.222", "Study PC");
        // Discovery reads this comma-separated list, so it must be set before openDlna; the Wi-Fi
        // test sets it again with a third server added.
        System.setProperty("playfi.dlna.discovery", nas.location() + "," + pc.location());
    }

    @After
    public void stop() throws Exception {
        if (dlna != null) {
            // The activity goes through pause and stop before destroy, as on a device.
            dlna.pause().stop().destroy();
        }
        // the folder screens' refresh threads, stopped by the pause, are woken so that they end now
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Refresh threads are found by class name, and each is interrupted, then joined for up
            // to 6 s so that it cannot run into the next test.
            if (thread.getClass().getName().endsWith("ContentFragment$RefreshThread")) {
                thread.interrupt();
                thread.join(6000);
            }
        }
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        DlnaManager.getInstance().release();
        System.clearProperty("playfi.dlna.discovery");
        AppStart.stop();
        nas.close();
        pc.close();
        speaker.close();
    }

    /** The main menu with the speaker paired, then a tap on the DLNA media servers: the server list. */
    static ActivityController<DlnaMainActivity> openDlna(SpeakerStandIn speaker) throws Exception {
        MainMenuActivity main = AppStart.mainMenu(speaker.address).get();
        PlayFiController controller = PlayFiController.getInstance();
        // The speaker must first show up in the controller by its id, and pairing must complete,
        // before the DLNA row is tapped.
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.Dlna)));
        // Robolectric only records the intent the click started, so the activity is built from
        // that recorded intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<DlnaMainActivity> dlna = Robolectric.buildActivity(DlnaMainActivity.class, next).setup();
        await(() -> top(dlna.get()) instanceof MediaServerListFragment);
        return dlna;
    }

    static Fragment top(DlnaMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static ListView list(Fragment fragment) {
        // ListFragment screens give their list directly; other screens are searched for
        // android.R.id.list, which may be null, and position then reports no row.
        return fragment instanceof ListFragment ? ((ListFragment) fragment).getListView()
                : (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** Position of the row titled so, or -1. */
    static int position(ListView list, String title) {
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // && binds tighter than ||, so a row matches either as a ListItem with that exact
            // title or as an item that itself equals the title string.
            if (item instanceof ListItem && title.equals(((ListItem) item).getTitle()) || title.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for a screen of the given class whose list has the row, and taps the row. */
    static Fragment tap(DlnaMainActivity activity, Class<?> screen, String row) throws Exception {
        // The row's position is looked up again after the wait, because the list may have changed
        // while the loop ran.
        await(() -> screen.isInstance(top(activity)) && top(activity).getView() != null && position(list(top(activity)), row) >= 0);
        Fragment fragment = top(activity);
        shadowOf(list(fragment)).performItemClick(position(list(fragment), row));
        return fragment;
    }

    /** Waits for a folder screen with the given row. */
    static Fragment folder(DlnaMainActivity activity, String row) throws Exception {
        await(() -> top(activity) instanceof ContentFragment && top(activity).getView() != null
                && position(list(top(activity)), row) >= 0);
        return top(activity);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // AppStart.await returns false on timeout, and the test then fails with "timed out".
        assertTrue("timed out", AppStart.await(condition));
    }

    private static String playing() {
        // Null when no item is selected; otherwise the title of the selected item, which the tests
        // poll to learn which track is current.
        return DlnaManager.getInstance().getSelectedItemId() == null ? null : DlnaManager.getInstance().getSelectedItemId().getTitleName();
    }

    /** Opens Blue Hours of the NAS and plays the given track: Now Playing shows. */
    private DlnaNowPlayingFragment play(String track) throws Exception {
        // The path runs from the server list through the NAS's Music, Albums and Blue Hours
        // folders to the track, and Now Playing must then come up.
        dlna = openDlna(speaker);
        tap(dlna.get(), MediaServerListFragment.class, "Living Room NAS");
        tap(dlna.get(), ContentFragment.class, "Music");
        tap(dlna.get(), ContentFragment.class, "Albums");
        tap(dlna.get(), ContentFragment.class, "Blue Hours");
        tap(dlna.get(), ContentFragment.class, track);
        await(() -> top(dlna.get()) instanceof DlnaNowPlayingFragment);
        return (DlnaNowPlayingFragment) top(dlna.get());
    }

    private static void tapControl(DlnaNowPlayingFragment nowPlaying, ControlButton button) {
        // ReflectionHelpers needs the parameter's type to find findControlButton; the returned
        // view is then clicked as a user would tap it.
        View control = ReflectionHelpers.callInstanceMethod(nowPlaying, "findControlButton",
                ReflectionHelpers.ClassParameter.from(ControlButton.class, button));
        control.performClick();
    }

    @Test
    public void theServersOnTheNetworkAreListedAndAPickedOneShowsItsFolders() throws Exception {
        dlna = openDlna(speaker);
        ListView servers = list(top(dlna.get()));
        // Exactly the two servers named in the discovery property are listed.
        assertEquals(2, servers.getAdapter().getCount());
        tap(dlna.get(), MediaServerListFragment.class, "Study PC");
        Fragment root = folder(dlna.get(), "Music");
        assertTrue(position(list(root), "Photos") >= 0);
        // Picking a server also makes it the manager's selected server.
        assertEquals("Study PC", DlnaManager.getInstance().getSelectedServer().getDeviceName());
    }

    @Test
    public void aBigFolderLoadsTwentyRowsAPageAndAPictureFolderSaysItHasNoMusic() throws Exception {
        dlna = openDlna(speaker);
        tap(dlna.get(), MediaServerListFragment.class, "Living Room NAS");
        tap(dlna.get(), ContentFragment.class, "Music");
        tap(dlna.get(), ContentFragment.class, "All Tracks");
        // Once Track 20 shows, the first page holds exactly 20 rows.
        ListView tracks = list(folder(dlna.get(), "Track 20"));
        assertEquals(20, tracks.getAdapter().getCount());
        assertEquals("Various", ((ListItem) tracks.getAdapter().getItem(0)).getSubtext());
        // The scroll reports 20 rows visible from row 0 out of a total of 20, so the list's end is
        // reached and the next page loads, bringing the count to 22.
        shadowOf(tracks).getOnScrollListener().onScroll(tracks, 0, 20, 20);
        await(() -> tracks.getAdapter().getCount() == 22);

        // Two backs leave All Tracks and Music and return to the server's root folder, where
        // Photos is listed.
        dlna.get().onBackPressed();
        dlna.get().onBackPressed();
        tap(dlna.get(), ContentFragment.class, "Photos");
        await(() -> top(dlna.get()) instanceof ContentFragment && top(dlna.get()).getView() != null
                && top(dlna.get()).getView().findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        // The message is the first child of the empty container, and it is read as a TextView.
        View empty = ((android.view.ViewGroup) top(dlna.get()).getView().findViewById(R.id.empty_container)).getChildAt(0);
        assertEquals(dlna.get().getString(R.string.No_Audio_Content_Found), ((TextView) empty).getText().toString());
    }

    @Test
    public void aPageOfPicturesOnlyIsSkippedForTheMusicAfterIt() throws Exception {
        dlna = openDlna(speaker);
        tap(dlna.get(), MediaServerListFragment.class, "Living Room NAS");
        tap(dlna.get(), ContentFragment.class, "Music");
        tap(dlna.get(), ContentFragment.class, "Phone Uploads");
        ListView memos = list(folder(dlna.get(), "Voice Memo 2"));
        // Only the two voice memos become rows; the folder's pictures are left out.
        assertEquals(2, memos.getAdapter().getCount());
        tap(dlna.get(), ContentFragment.class, "Voice Memo 1");
        await(() -> "Voice Memo 1".equals(playing()));
    }

    @Test
    public void aTappedTrackPlaysOnTheSpeakerWithTheRestOfTheAlbumQueued() throws Exception {
        play("Harbour Lights");
        // More than 1000 audio entries at the speaker show that the stream really played and was
        // not only selected.
        await(() -> speaker.audio.size() > 1000);
        assertEquals("Harbour Lights", playing());
        assertEquals("Harbour Lights", PlayerManager.getInstance().getCurrentTrack(ZoneType.ZONE_0).getSongName());
        await(() -> "Slow Current".equals(playing())); // at its end the next track of the album plays
        dlna.get().onBackPressed();
        // Back from Now Playing returns to the Blue Hours folder, where another track is tapped
        // and must become the current one.
        tap(dlna.get(), ContentFragment.class, "Morning Tide");
        await(() -> "Morning Tide".equals(playing()));
    }

    @Test
    public void nowPlayingGoesToTheNextAndPreviousTrackPausesAndStops() throws Exception {
        DlnaNowPlayingFragment nowPlaying = play("Harbour Lights");
        // Playback must have started before the controls are used.
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        tapControl(nowPlaying, ControlButton.NEXT_TRACK);
        await(() -> "Slow Current".equals(playing()));
        tapControl(nowPlaying, ControlButton.NEXT_TRACK); // the last of the album: it stays
        // Previous then goes back to Harbour Lights, which shows that the extra Next left Slow
        // Current in place.
        tapControl(nowPlaying, ControlButton.PREVIOUS_TRACK);
        await(() -> "Harbour Lights".equals(playing()));
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        tapControl(nowPlaying, ControlButton.PLAY_PAUSE);
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0));
        // Stop must leave zone 0 neither playing nor paused, which is how it differs from the
        // pause above.
        tapControl(nowPlaying, ControlButton.PLAY_STOP);
        await(() -> !PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0) && !PlayerManager.getInstance().isPaused(ZoneType.ZONE_0));
    }

    @Test
    public void aFolderShowsNewTracksByItselfAndAWifiReconnectFindsNewServers() throws Exception {
        // The attic server runs from the start but is not in the discovery list; finally closes it
        // even when the test fails.
        MediaServerStandIn attic = new MediaServerStandIn("127.0.0.223", "Attic Server");
        try {
            dlna = openDlna(speaker);
            tap(dlna.get(), MediaServerListFragment.class, "Living Room NAS");
            tap(dlna.get(), ContentFragment.class, "Music");
            tap(dlna.get(), ContentFragment.class, "Albums");
            tap(dlna.get(), ContentFragment.class, "Night Drive");
            folder(dlna.get(), "Neon Road");
            // The track is added on the NAS while Night Drive is open, and it must appear with no
            // tap, through the folder's own refresh.
            nas.addTrack("112", "1123", "Tail Lights");
            assertEquals(3, list(folder(dlna.get(), "Tail Lights")).getAdapter().getCount()); // each row once

            // Four backs go from Night Drive through Albums, Music and the NAS's root folder to
            // the server list.
            dlna.get().onBackPressed();
            dlna.get().onBackPressed();
            dlna.get().onBackPressed();
            dlna.get().onBackPressed();
            await(() -> top(dlna.get()) instanceof MediaServerListFragment);
            // The attic location is added to the property before the reconnect, so discovery can
            // only find it after the broadcast.
            System.setProperty("playfi.dlna.discovery", nas.location() + "," + pc.location() + "," + attic.location());
            // A supplicant state of COMPLETED is what a finished Wi-Fi connection reports; the
            // broadcast is sent twice.
            Intent completed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED);
            RuntimeEnvironment.getApplication().sendBroadcast(completed);
            RuntimeEnvironment.getApplication().sendBroadcast(completed);
            // Eleven seconds of main-looper time are run, so that work scheduled within that span
            // runs before the Attic Server row is awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            await(() -> position(list(top(dlna.get())), "Attic Server") >= 0);
        } finally {
            attic.close();
        }
    }

    @Test
    public void aLostServerIsSaidAndBackGoesToTheServerList() throws Exception {
        dlna = openDlna(speaker);
        tap(dlna.get(), MediaServerListFragment.class, "Living Room NAS");
        folder(dlna.get(), "Music");
        // The NAS closes after its root folder has loaded, so the tap on Music can no longer reach
        // it.
        nas.close();
        tap(dlna.get(), ContentFragment.class, "Music");
        await(() -> top(dlna.get()) instanceof NoConnectionFragment);
        // The no-connection screen's root view is itself a TextView that carries the message.
        assertEquals(dlna.get().getString(R.string.Dlna_No_Connection_To_Media_Server),
                ((TextView) top(dlna.get()).getView()).getText().toString());
        // Back from the no-connection screen must return to the server list without finishing the
        // activity.
        dlna.get().onBackPressed();
        await(() -> top(dlna.get()) instanceof MediaServerListFragment);
        assertFalse(dlna.get().isFinishing());
    }
}
