/*
 * Drives each KKBOX job end to end through the real screens under Robolectric. Before each test,
 * KKBoxTests.startApp resets the KKBOX state, starts the KKBoxServer, opens the main menu and
 * pairs a SpeakerStandIn in zone 0. Each test then opens KKBOX from the main menu and taps rows,
 * stars and buttons as a user would. Screens, dialogs and speaker updates are waited for with
 * await rather than asserted at once. Whether a song reached the speaker is read from the
 * speaker's recorded METADATA_UPDATE_REQUEST messages and audio byte count. After each test, the
 * zone's player, the controller and KKBoxManager's status are reset, because those singletons
 * outlive the test.
 */
package com.solrovia.playfi.kkbox;

import static com.solrovia.playfi.kkbox.KKBoxTests.PASSWORD;
import static com.solrovia.playfi.kkbox.KKBoxTests.USER;
import static com.solrovia.playfi.kkbox.KKBoxTests.await;
import static com.solrovia.playfi.kkbox.KKBoxTests.errorDialog;
import static com.solrovia.playfi.kkbox.KKBoxTests.list;
import static com.solrovia.playfi.kkbox.KKBoxTests.message;
import static com.solrovia.playfi.kkbox.KKBoxTests.openKKBox;
import static com.solrovia.playfi.kkbox.KKBoxTests.position;
import static com.solrovia.playfi.kkbox.KKBoxTests.row;
import static com.solrovia.playfi.kkbox.KKBoxTests.screen;
import static com.solrovia.playfi.kkbox.KKBoxTests.signIn;
import static com.solrovia.playfi.kkbox.KKBoxTests.signedIn;
import static com.solrovia.playfi.kkbox.KKBoxTests.tap;
import static com.solrovia.playfi.kkbox.KKBoxTests.tapStar;
import static com.solrovia.playfi.kkbox.KKBoxTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.kkbox.ui.FavoriteStationsFragment;
import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.kkbox.ui.MainMenuFragment;
import com.solrovia.playfi.kkbox.ui.PlaylistFragment;
import com.solrovia.playfi.kkbox.ui.browse.ChannelListFragment;
import com.solrovia.playfi.kkbox.ui.browse.MusicStationsFragment;
import com.solrovia.playfi.kkbox.ui.login.LoginFragment;
import com.solrovia.playfi.kkbox.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.kkbox.ui.search.SearchFragment;
import com.solrovia.playfi.sdk.controller.ActivityTracker;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.widget.AbsNowPlayingFragment.ControlButton;
import com.solrovia.pr5utility.R;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import stubs.kkbox.KKBoxServer;
import stubs.speaker.SpeakerStandIn;

/**
 * One test a KKBOX job, each from the app's main menu as a user goes, with a stand-in speaker and the stand-in
 * KKBOX servers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KKBoxJobsTest {

    /**
     * Created before each test and closed in stopApp; startApp uses its address and id to find it
     * and pair it in zone 0.
     */
    private SpeakerStandIn speaker;
    /**
     * The app's main menu, from which every test opens KKBOX; its string resources also give the
     * texts the assertions expect.
     */
    private MainMenuActivity main;

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.150", "kk1", "Study", "140100");
        // startApp returns only after await has seen the speaker paired in zone 0, so every test
        // starts with a zone to play to.
        main = KKBoxTests.startApp(speaker).get();
    }

    @After
    public void stopApp() {
        // PlayerManager, PlayFiController and KKBoxManager are singletons that outlive this test
        // instance, so each is reset here rather than left for the next test; the speaker is
        // closed last.
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        PlayFiController.getInstance().shutdown();
        KKBoxManager.getInstance().clearStatus(); // no error left for the next test
        speaker.close();
    }

    /**
     * Resolves a string resource so assertions compare against the same text the screens load.
     */
    private String text(int resId) {
        return main.getString(resId);
    }

    /** Whether the speaker was last told of this song. */
    private boolean speakerPlays(String title) {
        // Only the latest METADATA_UPDATE_REQUEST counts, and audio bytes must have arrived too,
        // so neither an earlier song nor metadata without sound passes. Each update is a String[]
        // whose fields are searched for the title; after NEXT_TRACK, for example, the last update
        // must hold "Harbour Wind" even though an earlier one holds "Night Market".
        List<String[]> updates = speaker.received("METADATA_UPDATE_REQUEST");
        return speaker.audioBytes() > 0 && !updates.isEmpty() && Arrays.asList(updates.get(updates.size() - 1)).contains(title);
    }

    /**
     * Finds the button view through the fragment's findControlButton method via ReflectionHelpers,
     * naming ControlButton as the parameter type, then clicks it.
     */
    private void tapControl(Fragment nowPlaying, ControlButton button) {
        ((View) ReflectionHelpers.callInstanceMethod(nowPlaying, "findControlButton",
                ReflectionHelpers.ClassParameter.from(ControlButton.class, button))).performClick();
    }

    /** Plays a station of a category from the KKBOX main menu and waits for its first song on the speaker. */
    private Fragment playStation(KKBoxActivity activity, String category, String station, String firstSong) throws Exception {
        // Before each tap, screen waits for the row about to be tapped, so no tap runs against a
        // list that is still loading.
        tap(top(activity), text(R.string.Music_Stations));
        tap(screen(activity, MusicStationsFragment.class, category), category);
        tap(screen(activity, ChannelListFragment.class, station), station);
        // A null row means only the fragment class and its view are awaited, since Now Playing has
        // no list to check.
        Fragment nowPlaying = screen(activity, NowPlayingFragment.class, null);
        // The fragment is handed back only once the first song has reached the speaker, so callers
        // can press controls at once.
        await(() -> speakerPlays(firstSong));
        return nowPlaying;
    }

    /** Types the query into the search screen's search view and submits it. */
    private static void search(KKBoxActivity activity, String query) {
        ((SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.songza_search_query)).setQuery(query, true);
    }

    /**
     * Waits for ShadowDialog's newest dialog to be a showing AlertDialog; used for confirmations
     * and notices, whereas errorDialog looks dialogs up by their error-code tag.
     */
    private static AlertDialog latestDialog() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void logInShowsAccountPasswordRegionAndMembershipErrorsThenTheMenu() throws Exception {
        KKBoxActivity activity = openKKBox(main);
        // With no prior sign-in, KKBOX opens on the login screen.
        assertTrue(top(activity) instanceof LoginFragment);
        // An unknown account must yield ACCOUNT_DOES_NOT_EXIST. Each error dialog is dismissed
        // with its positive button before the next attempt, which returns the user to the login
        // form.
        signIn(activity, "nobody@example.com", PASSWORD);
        AlertDialog error = errorDialog(activity, ResultCode.ACCOUNT_DOES_NOT_EXIST);
        assertEquals(text(R.string.Invalid_User_Account), message(error));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A known user with a wrong password gets WRONG_PASSWORD, not the account error.
        signIn(activity, USER, "Kkbox-2024");
        error = errorDialog(activity, ResultCode.WRONG_PASSWORD);
        assertEquals(text(R.string.User_Name_Or_Password_Is_Not_Valid), message(error));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        signIn(activity, "traveler@example.com", "Kkbox-2024");
        assertEquals(text(R.string.KKBOX_is_not_available_in_this_region), message(errorDialog(activity, ResultCode.NON_SERVICE_AREA)));
        // errorDialog is called again only to get the same showing dialog and press its button.
        errorDialog(activity, ResultCode.NON_SERVICE_AREA).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The right credentials still fail before setMembership raises the user's membership. The
        // failure comes as ERROR_IN_CHECK_TYPE with the expired-membership text, and it leaves the
        // SDK inactive.
        signIn(activity, USER, PASSWORD);
        assertEquals(text(R.string.KKBOX_Membership_Expired), message(errorDialog(activity, ResultCode.ERROR_IN_CHECK_TYPE)));
        assertFalse(signedIn());
        errorDialog(activity, ResultCode.ERROR_IN_CHECK_TYPE).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Membership 2 is the level signedIn uses; with it, the same credentials reach the main
        // menu.
        KKBoxServer.setMembership(USER, 2);
        signIn(activity, USER, PASSWORD);
        // Waiting on the Playlists row shows the menu list has loaded, not only that the fragment
        // exists.
        screen(activity, MainMenuFragment.class, text(R.string.KKBOX_Playlists));
        assertTrue(top(activity) instanceof MainMenuFragment);
    }

    @Test
    public void theMainMenuOpensItsScreensAndComesBackSignedIn() throws Exception {
        KKBoxActivity activity = KKBoxTests.signedIn(main);
        ListView menu = list(top(activity));
        // The three menu rows must appear in exactly this order.
        assertEquals(Arrays.asList(text(R.string.Music_Stations), text(R.string.Favorite_Stations), text(R.string.KKBOX_Playlists)),
                Arrays.asList(row(menu, 0), row(menu, 1), row(menu, 2)));
        tap(top(activity), text(R.string.Favorite_Stations));
        screen(activity, FavoriteStationsFragment.class, null);
        // Back from Favorite Stations lands on the main menu, not on the login screen.
        activity.onBackPressed();
        screen(activity, MainMenuFragment.class, text(R.string.Music_Stations));
        // Finishing the activity and opening KKBOX again must show the main menu directly, so the
        // sign-in outlives the activity.
        activity.finish();

        assertTrue(top(openKKBox(main)) instanceof MainMenuFragment);
    }

    @Test
    public void stationCategoriesListTheirStations() throws Exception {
        KKBoxActivity activity = KKBoxTests.signedIn(main);
        tap(top(activity), text(R.string.Music_Stations));
        Fragment categories = screen(activity, MusicStationsFragment.class, "Jazz");
        // Mandopop must be the first category.
        assertEquals(0, position(list(categories), "Mandopop"));
        tap(categories, "Jazz");
        Fragment stations = screen(activity, ChannelListFragment.class, "Smooth Jazz");
        // Jazz has exactly two stations, with Jazz Standards second and so Smooth Jazz first;
        // Taipei Nights, a Mandopop station, must not appear.
        assertEquals(2, list(stations).getAdapter().getCount());
        assertEquals(1, position(list(stations), "Jazz Standards"));
        assertEquals(-1, position(list(stations), "Taipei Nights"));
    }

    @Test
    public void aStationPlaysOnTheSpeakerWithItsControls() throws Exception {
        KKBoxActivity activity = KKBoxTests.signedIn(main);
        Fragment nowPlaying = playStation(activity, "Mandopop", "Taipei Nights", "Night Market");
        // The zone's player must now be on KKBOX media, and the action bar shows the station's
        // name.
        assertEquals(MediaType.KKBOX_MEDIA, PlayerManager.getInstance().getMediaType(ZoneType.ZONE_0));
        assertEquals("Taipei Nights", activity.getSupportActionBar().getTitle());

        tapControl(nowPlaying, ControlButton.NEXT_TRACK);
        await(() -> speakerPlays("Harbour Wind"));
        assertTrue(KKBoxServer.requests.contains("/check.php"));
        // PREVIOUS_TRACK returns to the station's first song.
        tapControl(nowPlaying, ControlButton.PREVIOUS_TRACK);
        await(() -> speakerPlays("Night Market"));

        // Each PLAY_PAUSE press waits until the app's player state and the speaker's paused flag
        // agree, first paused and then playing.
        tapControl(nowPlaying, ControlButton.PLAY_PAUSE);
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0) && speaker.paused);
        tapControl(nowPlaying, ControlButton.PLAY_PAUSE);
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0) && !speaker.paused);
    }

    @Test
    public void favoriteStationsAreAddedListedPlayedAndRemoved() throws Exception {
        KKBoxActivity activity = KKBoxTests.signedIn(main);
        tap(top(activity), text(R.string.Music_Stations));
        tap(screen(activity, MusicStationsFragment.class, "Jazz"), "Jazz");
        Fragment stations = screen(activity, ChannelListFragment.class, "Smooth Jazz");
        // Starring the two Jazz stations on the station list adds both to the favorites.
        tapStar(stations, "Smooth Jazz");
        tapStar(stations, "Jazz Standards");
        // The first back goes from the station list to the categories, the second from the
        // categories to the main menu.
        activity.onBackPressed();
        activity.onBackPressed();

        tap(screen(activity, MainMenuFragment.class, text(R.string.Favorite_Stations)), text(R.string.Favorite_Stations));
        Fragment favorites = screen(activity, FavoriteStationsFragment.class, "Jazz Standards");
        // Favorites must list Smooth Jazz first.
        assertEquals(0, position(list(favorites), "Smooth Jazz"));
        // On the favorites screen the star removes a station, after a confirmation whose message
        // is the resource format filled with the station name.
        tapStar(favorites, "Smooth Jazz");
        AlertDialog confirm = latestDialog();
        assertEquals(String.format(text(R.string.KKBOX_Remove_Favorite_Message), "Smooth Jazz"), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is awaited because the list updates only after the confirmation; exactly one
        // favorite, Jazz Standards, must remain.
        await(() -> position(list(favorites), "Smooth Jazz") < 0 && list(favorites).getAdapter().getCount() == 1);

        // Tapping a favorite plays that station, and Jazz Standards starts with Autumn Leaves.
        tap(favorites, "Jazz Standards");
        screen(activity, NowPlayingFragment.class, null);
        await(() -> speakerPlays("Autumn Leaves"));
    }

    @Test
    public void playlistsOpenTheKKBoxAppOrPlay() throws Exception {
        KKBoxActivity activity = KKBoxTests.signedIn(main);
        tap(top(activity), text(R.string.KKBOX_Playlists));
        Fragment playlists = screen(activity, PlaylistFragment.class, null);
        // The button may not be visible when the fragment first appears, so the test waits for it.
        await(() -> playlists.getView().findViewById(R.id.kkbox_button).isShown());
        // While the package manager holds no KKBOX app, the button shows an install notice instead
        // of launching anything.
        playlists.getView().findViewById(R.id.kkbox_button).performClick();
        AlertDialog notice = latestDialog();
        assertEquals(text(R.string.Please_install_the_KKBOX_app_to_create_playlists), message(notice));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Registering an activity with a MAIN/LAUNCHER intent filter under the KKBOX app's package
        // makes it look installed, so the same button now starts that app.
        ComponentName app = new ComponentName("com.skysoft.kkbox.android", "com.skysoft.kkbox.android.Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, launcher);
        playlists.getView().findViewById(R.id.kkbox_button).performClick();
        // After the launch the KKBOX screen goes back to its main menu, and the started intent
        // must target that package.
        await(() -> top(activity) instanceof MainMenuFragment);
        assertEquals("com.skysoft.kkbox.android", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // Two playlists, each of two track ids, are added on the server for the user; the playlist
        // screen shows them on its next load.
        KKBoxServer.addPlaylist(USER, "Road Trip", "5001", "5006");
        KKBoxServer.addPlaylist(USER, "Study Jazz", "5008", "5007");
        tap(top(activity), text(R.string.KKBOX_Playlists));
        // Road Trip being listed shows the server's playlists have loaded. Study Jazz is then
        // tapped; it must start with Autumn Leaves, and its name becomes the title.
        tap(screen(activity, PlaylistFragment.class, "Road Trip"), "Study Jazz");
        screen(activity, NowPlayingFragment.class, null);
        await(() -> speakerPlays("Autumn Leaves"));
        assertEquals("Study Jazz", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void songSearchPlaysAFoundSongAndKeepsTheHistory() throws Exception {
        KKBoxActivity activity = KKBoxTests.signedIn(main);
        // Search is opened from the options menu.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        SearchFragment search = (SearchFragment) screen(activity, SearchFragment.class, null);
        search(activity, "night");
        // A one-element array lets the lambda keep the results fragment it found, because a lambda
        // cannot assign a local variable.
        Fragment[] results = new Fragment[1];
        // The results child fragment appears only after the query is submitted, so the wait covers
        // its creation, its view and its rows.
        await(() -> (results[0] = search.getChildFragmentManager().findFragmentByTag("SearchResultsFragment")) != null
                && results[0].getView() != null && position(list(results[0]), "Night Train") >= 0);
        // "night" must find exactly these two songs, in this order.
        assertEquals(Arrays.asList("Night Market", "Night Train"), Arrays.asList(row(list(results[0]), 0), row(list(results[0]), 1)));
        assertEquals(2, list(results[0]).getAdapter().getCount());
        shadowOf(list(results[0])).performItemClick(1);
        screen(activity, NowPlayingFragment.class, null);
        await(() -> speakerPlays("Night Train"));

        // The first back leaves Now Playing for search; the second leaves the results, keeping
        // SearchFragment on top with its history child visible.
        activity.onBackPressed();
        screen(activity, SearchFragment.class, null);
        activity.onBackPressed();
        assertTrue(top(activity) instanceof SearchFragment);
        Fragment history = search.getChildFragmentManager().findFragmentByTag("SearchHistoryFragment");
        await(() -> history.isVisible() && position(list(history), "night") >= 0);

        // A second query, whose results must include Rainy Season, adds a second history entry.
        search(activity, "lin yu");
        await(() -> position(list(search.getChildFragmentManager().findFragmentByTag("SearchResultsFragment")), "Rainy Season") >= 0);
        // Two backs leave search entirely. Reopening it from the menu builds a new SearchFragment,
        // whose history must still hold both queries, with "lin yu" at position 1.
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        SearchFragment again = (SearchFragment) screen(activity, SearchFragment.class, null);
        Fragment[] saved = new Fragment[1];
        await(() -> (saved[0] = again.getChildFragmentManager().findFragmentByTag("SearchHistoryFragment")) != null
                && saved[0].getView() != null && position(list(saved[0]), "night") >= 0);
        assertEquals(1, position(list(saved[0]), "lin yu"));
        // Clearing the history from the menu must remove both entries from the kept list.
        shadowOf(activity).clickMenuItem(R.id.action_clear_history);
        await(() -> position(list(saved[0]), "night") < 0 && position(list(saved[0]), "lin yu") < 0);
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheLogin() throws Exception {
        KKBoxActivity activity = KKBoxTests.signedIn(main);
        // Logging out asks first; the message must start with the logout text, and more may follow
        // it.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        AlertDialog notice = latestDialog();
        assertTrue(message(notice).startsWith(text(R.string.Logout_Message)));
        // Confirming returns to the login screen and leaves the SDK inactive; reopening KKBOX then
        // starts at login too.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen(activity, LoginFragment.class, null);
        assertFalse(signedIn());
        activity.finish();
        assertTrue(top(openKKBox(main)) instanceof LoginFragment);
    }

    @Test
    public void aNetworkFailureShowsItsDialogAndClosesKKBox() throws Exception {
        // Pointing the login server property at a local port nothing listens on makes sign-in
        // fail, and the app reports this as CONNECTION_TIMEOUT.
        System.setProperty("kkbox.login_server", "http://127.0.0.1:1");
        KKBoxActivity activity = openKKBox(main);
        signIn(activity, USER, PASSWORD);
        AlertDialog error = errorDialog(activity, ResultCode.CONNECTION_TIMEOUT);
        assertEquals(text(R.string.Please_Try_Again_Later), message(error));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing that error must finish the KKBOX activity.
        await(activity::isFinishing);
    }

    @Test
    public void anEndedSessionIsFoundBeforeTheNextSongAndLeadsToTheLogin() throws Exception {
        KKBoxActivity activity = KKBoxTests.signedIn(main);
        Fragment nowPlaying = playStation(activity, "Jazz", "Smooth Jazz", "Blue Lantern");
        // The session is ended on KKBoxServer while Blue Lantern plays, and the next-track press
        // is what makes the app find this.
        KKBoxServer.endSessions();
        tapControl(nowPlaying, ControlButton.NEXT_TRACK);
        Intent[] error = new Intent[1];
        // The error is not shown in the open fragment: an intent is started from whichever
        // activity ActivityTracker holds, and the test waits for that intent.
        await(() -> (error[0] = shadowOf(ActivityTracker.getInstance().getActivity()).getNextStartedActivity()) != null);
        // The intent carries the ResultCode as a serializable extra, and by then the SDK is no
        // longer active.
        assertEquals(ResultCode.EXCEPTION_HANDLING_LOGIN_FAILED, error[0].getSerializableExtra("com.solrovia.playfi.sdk.kkbox.error_enum"));
        assertFalse(signedIn());

        // A KKBoxActivity built from that intent shows the relogin-failed dialog; dismissing it
        // must land on the login screen.
        KKBoxActivity shown = Robolectric.buildActivity(KKBoxActivity.class, error[0]).setup().get();
        AlertDialog dialog = errorDialog(shown, ResultCode.EXCEPTION_HANDLING_LOGIN_FAILED);
        assertEquals(text(R.string.Relogin_Failed), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> top(shown) instanceof LoginFragment);
    }
}
