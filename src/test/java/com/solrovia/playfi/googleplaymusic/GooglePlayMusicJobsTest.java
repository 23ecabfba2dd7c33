/*
 * Drives the Google Play Music screens from the main menu, as a user would, against a
 * SpeakerStandIn and ShadowGooglePlayMusicJNI. The shadow is reset before each test. Setup starts
 * the app on the speaker's address and pairs zone 0 once the controller sees the device. Teardown
 * logs out, turns offline mode off and releases the zone's player before stopping the app and
 * closing the speaker. Helpers open the sign-in activity, fill and send the sign-in form, read the
 * list's rows by inflating each row, tap or long-press a row by its text, and answer text dialogs.
 * The tests assert on rows, messages, the now-playing activity and the manager's queue.
 */
package com.solrovia.playfi.googleplaymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.ApplicationSingleton.MusicService;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.AppResources;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.service.ServiceEntry;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.googleplaymusic.ShadowGooglePlayMusicJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * One test a Google Play Music job, each from the main menu as a user goes, with a stand-in speaker
 * and the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayMusicJobsTest {

    private SpeakerStandIn speaker;
    private MainMenuActivity main;
    /**
     * A singleton, so offline mode and sign-in would outlive a test without the logout and
     * setOffline(false) in stopApp.
     */
    private final GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();

    @Before
    public void startApp() throws Exception {
        ShadowGooglePlayMusicJNI.reset();
        speaker = new SpeakerStandIn("127.0.0.210", "gpm1", "Den", "140100");
        main = AppStart.mainMenu(speaker.address).get();
        PlayFiController controller = PlayFiController.getInstance();
        // Pairing needs the device object, so the test waits until the speaker's id has been
        // discovered.
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
    }

    @After
    public void stopApp() {
        AppResources.getInstance().logout();
        manager.setOffline(false);
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        AppStart.stop();
        speaker.close();
    }

    /**
     * Polls the condition through AppStart.await and fails with "timed out" when that returns
     * false.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppStart.await(condition));
    }

    /** Taps Google Play Music in the main menu. */
    private GooglePlayLoginFragmentActivity open() {
        // Clicks every menu row whose ServiceEntry is GOOGLEPLAY; each row's data must be a
        // ServiceEntry, or the cast throws.
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            Object data = ((ListItem) services.getAdapter().getItem(i)).getData();
            if (((ServiceEntry) data).getService() == MusicService.GOOGLEPLAY) {
                shadowOf(services).performItemClick(i);
            }
        }
        // The click only records an intent, which is then used to build the activity and take it
        // through setup.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GooglePlayLoginFragmentActivity.class, next).setup().get();
    }

    /**
     * The outcome shows in the message view or, on success, in the hidden sign-in panel and the
     * menu list.
     */
    private static void signIn(Activity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.gpm_account)).setText(account);
        ((EditText) activity.findViewById(R.id.gpm_password)).setText(password);
        activity.findViewById(R.id.gpm_sign_in).performClick();
    }

    private GooglePlayLoginFragmentActivity signedIn() {
        GooglePlayLoginFragmentActivity activity = open();
        signIn(activity, "ann@example.com", "secret");
        return activity;
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.gpm_message)).getText().toString();
    }

    /** The rows' texts of the list. */
    private static String rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.gpm_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads each row's gpm_row_text from a freshly made row view rather than the item's
            // toString, joined with "|".
            rows.append(rows.length() > 0 ? "|" : "").append(((TextView) row(list, i).findViewById(R.id.gpm_row_text)).getText());
        }
        return rows.toString();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view each time, so each call reflects
        // the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the first row whose text matches exactly, or fails and lists the rows.
     */
    private static int position(Activity activity, String text) {
        String[] rows = rows(activity).split("\\|");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(activity));
    }

    private static void tap(Activity activity, String text) {
        shadowOf((ListView) activity.findViewById(R.id.gpm_list)).performItemClick(position(activity, text));
    }

    private static void longPress(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(R.id.gpm_list);
        int position = position(activity, text);
        // Calls the long-click listener directly with a fresh row view, passing the position as
        // the id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    /** Types into the open text dialog and taps OK. */
    private static void answer(String text) {
        // Takes the most recent dialog, types into its android.R.id.edit field and presses OK,
        // then runs the work that OK posted to the main looper.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GooglePlayMusicNowPlayingActivity nowPlaying(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Checks that the last action started the now-playing activity before building it from
        // that intent.
        assertEquals(GooglePlayMusicNowPlayingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GooglePlayMusicNowPlayingActivity.class, next).setup().get();
    }

    @Test
    public void signInAnswersWrongPasswordAndSecondFactor() {
        GooglePlayLoginFragmentActivity activity = open();
        signIn(activity, "ann@example.com", "wrong");
        // A wrong password leaves the form up with the failure message, so the same activity can
        // try again.
        assertEquals(main.getString(R.string.googleplaymusic_login_failed), message(activity));
        signIn(activity, "tom@example.com", "secret");
        // This account needs a second factor, and the right password alone only brings up that
        // message.
        assertEquals(main.getString(R.string.googleplaymusic_second_factor), message(activity));
        // The third sign-in passes, the panel hides and the menu is listed.
        signIn(activity, "tom@example.com", "abcdefghijklmnop");
        assertEquals(View.GONE, activity.findViewById(R.id.gpm_sign_in_panel).getVisibility());
        // startsWith because further rows follow Search, such as Refresh library, the offline
        // switch and Sign out.
        assertTrue(rows(activity).startsWith("Tracks|Albums|Artists|Genres|Playlists|Search"));
    }

    @Test
    public void browsesTracksAlbumsArtistsAndGenres() {
        GooglePlayLoginFragmentActivity activity = signedIn();
        tap(activity, "Tracks");
        // Track lists open with "Play all" and "Shuffle", and each track reads "title - artist",
        // here in order of title.
        assertEquals("Play all|Shuffle|Harbour - Ada Quartet|Morning Light - Ada Quartet|Neon Rain - Bram Lowe"
                + "|Night Drive - Bram Lowe|Room One - Ada Quartet", rows(activity));
        activity.onBackPressed();
        tap(activity, "Albums");
        tap(activity, "Night Roads");
        assertEquals("Play all|Shuffle|Neon Rain - Bram Lowe|Night Drive - Bram Lowe", rows(activity));
        activity.onBackPressed();
        // Two backs go from the album's tracks past the album list to the menu.
        activity.onBackPressed();
        tap(activity, "Artists");
        tap(activity, "Ada Quartet");
        // An artist's page offers all of their tracks first and then their albums.
        assertEquals("Tracks|Blue Hours|Quiet Rooms", rows(activity));
        tap(activity, "Tracks");
        assertEquals("Play all|Shuffle|Harbour - Ada Quartet|Morning Light - Ada Quartet|Room One - Ada Quartet", rows(activity));
        activity.onBackPressed();
        activity.onBackPressed();
        // Three backs go from the artist's tracks past the artist page and the artist list to the
        // menu.
        activity.onBackPressed();
        tap(activity, "Genres");
        assertEquals("Jazz|Rock", rows(activity));
        tap(activity, "Rock");
        assertEquals("Tracks|Night Roads", rows(activity));
    }

    @Test
    public void editsPlaylists() {
        GooglePlayLoginFragmentActivity activity = signedIn();
        tap(activity, "Playlists");
        tap(activity, "Evening");
        assertEquals("Play all|Shuffle|Harbour - Ada Quartet|Neon Rain - Bram Lowe", rows(activity));
        // A long press on a track inside a playlist removes it from that playlist.
        longPress(activity, "Harbour - Ada Quartet");
        assertEquals("Play all|Shuffle|Neon Rain - Bram Lowe", rows(activity));
        activity.onBackPressed();
        tap(activity, "New playlist");
        answer("Road");
        // "New playlist" stays first, with the playlists after it.
        assertEquals("New playlist|Evening|Road", rows(activity));
        // A long press on a playlist deletes it.
        longPress(activity, "Evening");
        assertEquals("New playlist|Road", rows(activity));
        activity.onBackPressed();
        tap(activity, "Tracks");
        longPress(activity, "Night Drive - Bram Lowe");
        // In the dialog of playlists, the first entry is Road, the only one left, so the track is
        // added to Road.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        tap(activity, "Playlists");
        tap(activity, "Road");
        assertEquals("Play all|Shuffle|Night Drive - Bram Lowe", rows(activity));
    }

    @Test
    public void searchesArtistsAlbumsAndTracks() {
        GooglePlayLoginFragmentActivity activity = signedIn();
        tap(activity, "Search");
        answer("night");
        // The album that matches is listed before the track that matches; "ada" matches only the
        // artist.
        assertEquals("Night Roads|Night Drive - Bram Lowe", rows(activity));
        activity.onBackPressed();
        tap(activity, "Search");
        answer("ada");
        assertEquals("Ada Quartet", rows(activity));
    }

    @Test
    public void playsOnTheSpeakerWithNowPlayingAndQueue() throws Exception {
        GooglePlayLoginFragmentActivity activity = signedIn();
        tap(activity, "Albums");
        tap(activity, "Night Roads");
        // Tapping a track starts play and opens the now-playing activity.
        tap(activity, "Neon Rain - Bram Lowe");
        GooglePlayMusicNowPlayingActivity nowPlaying = nowPlaying(activity);
        await(() -> speaker.audioBytes() > 1000);
        assertEquals("Neon Rain", ((TextView) nowPlaying.findViewById(R.id.gpm_np_title)).getText().toString());
        nowPlaying.findViewById(R.id.gpm_np_next).performClick();
        assertEquals("Night Drive", manager.getCurrentTrack().getTrackName());
        assertEquals("Night Drive", ((TextView) nowPlaying.findViewById(R.id.gpm_np_title)).getText().toString());
        // Night Drive is the album's last track, so next is disabled.
        assertTrue(!nowPlaying.findViewById(R.id.gpm_np_next).isEnabled());

        // Play all starts the album from its first track and opens a new now-playing activity.
        tap(activity, "Play all");
        nowPlaying = nowPlaying(activity);
        assertEquals("Neon Rain", manager.getCurrentTrack().getTrackName());
        ListView queue = (ListView) nowPlaying.findViewById(R.id.gpm_np_queue);
        shadowOf(queue).performItemClick(1);
        // After the tap on the second queue row, Night Drive is first in the queue.
        assertEquals("Night Drive", manager.getQueue().get(0).getTrackName());
        queue.getOnItemLongClickListener().onItemLongClick(queue, null, 0, 0);
        // The long press on row 0 takes one entry out, leaving one of the album's two tracks.
        assertEquals(1, manager.getQueue().size());
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        nowPlaying.findViewById(R.id.gpm_np_pause).performClick();
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0));

        tap(activity, "Shuffle");
        // Shuffle queues both of the album's tracks and sets a current track.
        assertEquals(2, manager.getQueue().size());
        assertNotNull(manager.getCurrentTrack());
    }

    @Test
    public void listsShowAlbumArt() throws Exception {
        GooglePlayLoginFragmentActivity activity = signedIn();
        tap(activity, "Albums");
        ListView list = (ListView) activity.findViewById(R.id.gpm_list);
        // Art loads after the row is first drawn, so the test waits until rows 0 and 2 have an
        // image.
        await(() -> ((ImageView) row(list, 0).findViewById(R.id.gpm_row_art)).getDrawable() != null);
        await(() -> ((ImageView) row(list, 2).findViewById(R.id.gpm_row_art)).getDrawable() != null);
    }

    @Test
    public void refreshOfflineModeAndSignOut() {
        GooglePlayLoginFragmentActivity activity = signedIn();
        tap(activity, "Refresh library");
        // A refresh that succeeds leaves the message empty.
        assertEquals("", message(activity));
        tap(activity, "Offline mode: off");
        // The switch's row text follows the mode.
        assertTrue(rows(activity).contains("Offline mode: on"));
        tap(activity, "Tracks");
        tap(activity, "Harbour - Ada Quartet");
        // In offline mode, playing a track is refused with the offline message.
        assertEquals(main.getString(R.string.googleplaymusic_offline), message(activity));
        activity.onBackPressed();
        tap(activity, "Sign out");
        // Sign out shows the sign-in panel again and clears the manager's signed-in state.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gpm_sign_in_panel).getVisibility());
        assertTrue(!manager.isSignedIn());
    }
}
