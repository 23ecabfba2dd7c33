/*
 * Each test carries out one job a user does in the Rhapsody screens, starting from the app's main
 * menu. Before each test it clears the broadcast manager, resets and starts
 * ShadowPlayFiRhapsodySDKJNI, clears the RhapsodyStateHolder status, and pairs a new
 * SpeakerStandIn on zone 0. Afterwards the player is released, the app stopped and the status
 * cleared again. The helpers find list rows by ListItem title, tap them, open row menus, pick
 * dialog entries and read messages, and every wait goes through await. The checks read what the
 * screens show, the service's state, and what the shadow SDK records in its library lists and play
 * reports.
 */
package com.solrovia.playfi.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodyLoginFragment;
import com.solrovia.playfi.rhapsody.ui.RhapsodyMenuFragment;
import com.solrovia.playfi.rhapsody.ui.RhapsodyNowPlayingFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistAllAlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistContentsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistFeaturedPostsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistSimilarArtistsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistTracksFragment;
import com.solrovia.playfi.rhapsody.ui.featured.FeaturedFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.AlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.ArtistsFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.LibraryStationsFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.LibraryTracksFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.PlaylistsFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.RhapsodyContentsFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.UserLibraryFavoriteTracksFragment;
import com.solrovia.playfi.rhapsody.ui.search.RhapsodySearchFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStateHolder;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.rhapsody.ShadowPlayFiRhapsodySDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * One test a Rhapsody job, each from the app's main menu as a user goes, with a stand-in speaker
 * and the stand-in Rhapsody service.
 */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyJobsTest {

    /**
     * Counts the tests run so far, so that each speaker takes one of four addresses in turn and a
     * name of its own. The first test reads run as 0 for its address and then names its speaker
     * rj1, since run has been increased by then.
     */
    private static int run;
    private SpeakerStandIn speaker;
    private MainMenuActivity main;
    private RhapsodyActivity activity;
    /**
     * Read once when the test instance is made, from the service's shared instance.
     */
    private final RhapsodyService service = RhapsodyService.getInstance();

    @Before
    public void startApp() throws Exception {
        // Cleared so that screens left from an earlier test do not receive this test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ShadowPlayFiRhapsodySDKJNI.reset();
        ShadowPlayFiRhapsodySDKJNI.start();
        // Cleared before as well as after, so a status left by a test that failed midway doesn't
        // carry over.
        RhapsodyStateHolder.getInstance().clearStatus();
        speaker = new SpeakerStandIn("127.0.0." + (190 + run++ % 4), "rj" + run, "Den", "140100");
        main = AppStart.mainMenu(speaker.address).get();
        PlayFiController controller = PlayFiController.getInstance();
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
    }

    @After
    public void stopApp() {
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        AppStart.stop();
        RhapsodyStateHolder.getInstance().clearStatus(); // no error left for the next test
        speaker.close();
    }

    // ------------------------------------------------------------------ the screens as a user works them

    /** Taps Rhapsody in the main menu and waits for its first screen. */
    private void open() throws Exception {
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.Rhapsody)));
        Intent next = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(RhapsodyActivity.class, next).setup().get();
        // The first screen may be the sign-in form or the menu, so the wait is for any screen with
        // a view.
        await(() -> top() != null && top().getView() != null);
    }

    private void signIn(String accessToken, String refreshToken) {
        // Expects the sign-in form to be the top screen.
        View login = top().getView();
        ((EditText) login.findViewById(R.id.rhapsody_access_token)).setText(accessToken);
        ((EditText) login.findViewById(R.id.rhapsody_refresh_token)).setText(refreshToken);
        login.findViewById(R.id.rhapsody_sign_in).performClick();
    }

    /** Opens Rhapsody signed in, at its main menu, and goes through the rows named. */
    private void signedIn(String... rows) throws Exception {
        // Signs in with a matching token pair and waits for the menu with its Featured row before
        // going through the rows.
        open();
        signIn("token-alice", "refresh-alice");
        screen(RhapsodyMenuFragment.class, "Featured");
        go(rows);
    }

    private void go(String... rows) throws Exception {
        for (String row : rows) {
            // Each row must appear before it is tapped. The next row is looked for only once a
            // different screen has its view, so a row that opens no new screen makes the wait time
            // out.
            await(() -> top().getView() != null && position(list(), row) >= 0);
            Fragment from = top();
            tap(row);
            await(() -> top() != from && top().getView() != null);
        }
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the screen of the class shows with the row in its list. */
    private Fragment screen(Class<?> type, String row) throws Exception {
        await(() -> type.isInstance(top()) && top().getView() != null && (row == null || position(list(), row) >= 0));
        return top();
    }

    private ListView list() {
        // Unlike the position helper, this needs the top screen to have a view and fails
        // otherwise.
        return (ListView) top().getView().findViewById(android.R.id.list);
    }

    /** List position of the row titled so, or -1. */
    private static int position(ListView list, String title) {
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ListItem && title.equals(String.valueOf(((ListItem) item).getTitle()))) {
                return i;
            }
        }
        return -1;
    }

    private int rows() {
        // Header views are taken off the count. Section titles inside the list, such as TOP
        // TRACKS, are adapter rows and are counted.
        return list().getAdapter().getCount() - list().getHeaderViewsCount();
    }

    private void tap(String row) {
        int position = position(list(), row);
        assertTrue("no row " + row, position >= 0);
        shadowOf(list()).performItemClick(position);
    }

    /** Opens the context menu of the row titled so and picks the item. */
    private void menu(String row, int itemId) throws Exception {
        int position = position(list(), row);
        assertTrue("no row " + row, position >= 0);
        // The row's view is built anew to reach its menu button. The adapter keeps the popup it
        // opens in its mPopupMenu field, unwrapped from the header adapter when the list has
        // headers.
        list().getAdapter().getView(position, null, list()).findViewById(R.id.context_menu).performClick();
        PopupMenu popup = ReflectionHelpers.getField(list().getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter() : list().getAdapter(), "mPopupMenu");
        popup.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Picks the item of the dialog's list shown (e.g. a playlist). */
    private void choose(String item) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entries are compared as strings with equals, and each match is clicked. If none matches,
        // nothing is chosen and a later wait fails.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i))) {
                shadowOf(items).performItemClick(i);
            }
        }
    }

    private String dialogMessage() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void playing(String track) throws Exception {
        screen(RhapsodyNowPlayingFragment.class, null);
        // Playing means four things hold: the Now Playing screen shows, zone 0 is playing, the
        // speaker's audio holds more than 1000 elements, and the player's current song has the
        // given name.
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0) && speaker.audio.size() > 1000
                && track.equals(PlayerManager.getInstance().getCurrentTrack(ZoneType.ZONE_0).getSongName()));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // A second round is given only when the first AppStart.await returns false.
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void signInTakesTheAccountsTokens() throws Exception {
        open();
        assertTrue(top() instanceof RhapsodyLoginFragment);
        // A refresh token from another account fails and the form shows the error; the matching
        // pair then signs in.
        signIn("token-alice", "refresh-bob");
        await(() -> main.getString(R.string.Rhapsody_Sign_In_Failed)
                .equals(((TextView) top().getView().findViewById(R.id.rhapsody_login_error)).getText().toString()));
        signIn("token-alice", "refresh-alice");
        screen(RhapsodyMenuFragment.class, "My Music");
        assertTrue(service.isLoggedIn());
    }

    @Test
    public void featuredPostsShowTheirBlurbAndOpenTheirTracks() throws Exception {
        signedIn("Featured");
        screen(FeaturedFragment.class, "Harbor Sounds");
        // The post's subtitle can arrive after its row does, so it is awaited rather than read at
        // once.
        await(() -> "Three songs for after dark.".equals(((ListItem) list().getAdapter().getItem(position(list(), "Late Night Picks"))).getSubtitle()));
        go("Late Night Picks");
        screen(RhapsodyContentsFragment.class, "Engine Hum"); // a track without an album
        assertEquals(3, rows());
    }

    @Test
    public void anArtistsPageOpensDiscographyTopTracksSimilarArtistsAndPosts() throws Exception {
        signedIn("My Music", "Artists");
        screen(ArtistsFragment.class, "Lumen Drift");
        go("Lumen Drift", "All Albums");
        screen(ArtistAllAlbumsFragment.class, "Glass Tides");
        // Night Signals falls under the MAIN RELEASES section and Glass Tides under EPS, with the
        // sections in that order.
        assertTrue(position(list(), "MAIN RELEASES") < position(list(), "Night Signals")
                && position(list(), "Night Signals") < position(list(), "EPS") && position(list(), "EPS") < position(list(), "Glass Tides"));
        // Back returns to the artist's page, where go takes the next row.
        activity.onBackPressed();
        go("Top Tracks");
        screen(ArtistTracksFragment.class, "Tidewater");
        assertEquals(5, rows()); // TOP TRACKS and four tracks
        activity.onBackPressed();
        go("Featured Posts");
        screen(ArtistFeaturedPostsFragment.class, null);
        // With no posts for this artist, the empty view shows instead of rows.
        await(() -> top().getView().findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        go("Similar Artists");
        screen(ArtistSimilarArtistsFragment.class, "The Quiet Engines");
        assertEquals(3, rows());
        // Goes from the similar artists list straight to another artist's discography.
        go("Marigold Static", "All Albums");
        screen(ArtistAllAlbumsFragment.class, "Static Bloom"); // an album without images
    }

    @Test
    public void myMusicListsTheLibrary() throws Exception {
        signedIn("My Music", "Tracks");
        screen(LibraryTracksFragment.class, "Harbor Lights");
        assertEquals(3, rows());
        activity.onBackPressed();
        go("Favorite Tracks");
        screen(UserLibraryFavoriteTracksFragment.class, "Salt Air");
        assertEquals(2, rows());
        activity.onBackPressed();
        go("Albums");
        screen(AlbumsFragment.class, "Harbor Lights");
        assertEquals(2, rows());
        activity.onBackPressed();
        go("Stations");
        screen(LibraryStationsFragment.class, "Night Drive Radio");
        // The library holds one saved station.
        assertEquals(1, rows());
    }

    @Test
    public void tracksAnAlbumShuffledAndAPlaylistPlayOnTheSpeaker() throws Exception {
        // With a subscription set, the shadow SDK lets tracks play; the error test leaves it unset
        // and gets the subscription dialog instead.
        ShadowPlayFiRhapsodySDKJNI.subscribe(true);
        signedIn("My Music", "Tracks");
        screen(LibraryTracksFragment.class, "Tidewater");
        tap("Tidewater");
        playing("Tidewater");
        // The queue starts at the tapped track, not at the first one in the list.
        assertEquals(1, service.getCurrentIndex());

        // Two steps back lead from Now Playing past the tracks list to the My Music menu.
        activity.onBackPressed();
        activity.onBackPressed();
        go("Albums", "Night Signals");
        screen(RhapsodyContentsFragment.class, "Low Orbit");
        // Row 0 of an album is the shuffle row, which has no title to look up. The wait checks
        // that shuffle is on and the current track comes from album Alb.1.
        shadowOf(list()).performItemClick(0); // the shuffle row
        screen(RhapsodyNowPlayingFragment.class, null);
        await(() -> service.isShuffle() && "Alb.1".equals(service.getCurrentTrack().getAlbum().getId()));

        // Backs out of Now Playing, the album and the albums list to the My Music menu.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        go("Playlists");
        screen(PlaylistsFragment.class, "Road Trip");
        // Play from the playlist's menu starts it without opening it; the queue then holds the
        // playlist's two tracks.
        menu("Road Trip", R.id.rhapsody_play);
        playing("Neon Rain");
        assertEquals(2, service.getTrackResultSet().getTracks().length);
    }

    @Test
    public void aStationPlaysOnRadioNowPlayingAndTappedAgainGoesOn() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.subscribe(true);
        signedIn("My Music", "Stations");
        screen(LibraryStationsFragment.class, "Night Drive Radio");
        tap("Night Drive Radio");
        playing("Neon Rain");
        assertEquals("Night Drive Radio", activity.getSupportActionBar().getTitle());
        // Counts the play reports so far. Tapping the station again must open Now Playing without
        // adding any, so the station goes on rather than starting over.
        int reports = ShadowPlayFiRhapsodySDKJNI.reports.size();

        activity.onBackPressed();
        screen(LibraryStationsFragment.class, "Night Drive Radio");
        tap("Night Drive Radio");
        screen(RhapsodyNowPlayingFragment.class, null);
        assertEquals(reports, ShadowPlayFiRhapsodySDKJNI.reports.size());
    }

    @Test
    public void aTracksMenuQueuesEditsPlaylistsLibraryAndFavoritesAndOpensMore() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.subscribe(true);
        signedIn("My Music", "Tracks");
        screen(LibraryTracksFragment.class, "Neon Rain");
        tap("Neon Rain");
        playing("Neon Rain");
        activity.onBackPressed();
        screen(LibraryTracksFragment.class, "Tidewater");
        menu("Tidewater", R.id.addToLibrary); // "Remove from Library" here
        await(() -> position(list(), "Tidewater") < 0 && position(list(), "Neon Rain") >= 0);

        activity.onBackPressed();
        go("Favorite Tracks");
        screen(UserLibraryFavoriteTracksFragment.class, "Signal Fade");
        // Queueing adds Signal Fade to the set that has played since Neon Rain started.
        menu("Signal Fade", R.id.addToQueue);
        assertEquals(4, service.getTrackResultSet().getTracks().length);
        menu("Signal Fade", R.id.addToLibrary);
        await(() -> ShadowPlayFiRhapsodySDKJNI.library("tracks").contains("Tra.2"));
        menu("Signal Fade", R.id.addToPlaylist);
        choose("Focus");
        // Focus is mp.2 in the shadow SDK. Its Tra.3 stays first, and Signal Fade, which is Tra.2,
        // goes after it.
        await(() -> ShadowPlayFiRhapsodySDKJNI.library("mp.2").equals(Arrays.asList("Tra.3", "Tra.2")));
        menu("Salt Air", R.id.addToFavoriteTracks); // "Remove from Favorites" here
        await(() -> position(list(), "Salt Air") < 0 && position(list(), "Signal Fade") >= 0);
        // More from this album opens the album's contents, where the next menu runs.
        menu("Signal Fade", R.id.moreFromThisAlbum);
        screen(RhapsodyContentsFragment.class, "Low Orbit");
        menu("Low Orbit", R.id.addToFavoriteTracks);
        // Low Orbit is Tra.3, which the shadow SDK's favourites now hold.
        await(() -> ShadowPlayFiRhapsodySDKJNI.library("favorites").contains("Tra.3"));
        menu("Low Orbit", R.id.moreFromThisArtist);
        screen(ArtistContentsFragment.class, "Top Tracks");
        go("Top Tracks");
        screen(ArtistTracksFragment.class, "Low Orbit");
        menu("Low Orbit", R.id.playTrackRadio);
        playing("Neon Rain");
        // Track radio names the artist in the title bar once it plays.
        assertEquals("Lumen Drift", activity.getSupportActionBar().getTitle());

        // Five steps back lead to the My Music menu.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        go("Playlists", "Focus");
        screen(RhapsodyContentsFragment.class, "Signal Fade");
        menu("Signal Fade", R.id.removeFromPlaylist);
        // Only Signal Fade is dropped from the playlist; Low Orbit stays.
        await(() -> position(list(), "Signal Fade") < 0 && position(list(), "Low Orbit") >= 0);
    }

    @Test
    public void anAlbumsMenuAddsItToAPlaylistTheLibraryAndTheQueueAndStationsComeAndGo() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.subscribe(true);
        signedIn("My Music", "Albums");
        screen(AlbumsFragment.class, "Harbor Lights");
        menu("Harbor Lights", R.id.addToPlaylist);
        choose("Road Trip");
        // The album's two tracks are appended after the playlist's own two, so Tra.5 is in the
        // playlist twice.
        await(() -> ShadowPlayFiRhapsodySDKJNI.library("mp.1").equals(Arrays.asList("Tra.1", "Tra.5", "Tra.5", "Tra.6")));
        tap("Night Signals");
        screen(RhapsodyContentsFragment.class, "Neon Rain");
        tap("Neon Rain");
        playing("Neon Rain");
        activity.onBackPressed();
        activity.onBackPressed();
        screen(AlbumsFragment.class, "Harbor Lights");
        menu("Harbor Lights", R.id.addToQueue);
        // Adding the album to the queue appends its tracks to the queue that Neon Rain started.
        await(() -> service.getTrackResultSet().getTracks().length == 5);

        activity.onBackPressed();
        go("Artists", "Lumen Drift", "All Albums");
        screen(ArtistAllAlbumsFragment.class, "Glass Tides");
        menu("Glass Tides", R.id.addToLibrary);
        // The artist's album Glass Tides, Alb.2, is now in the library's albums.
        await(() -> ShadowPlayFiRhapsodySDKJNI.library("albums").contains("Alb.2"));

        activity.onBackPressed();
        go("Top Tracks");
        screen(ArtistTracksFragment.class, "Neon Rain");
        menu("Neon Rain", R.id.playTrackRadio);
        playing("Neon Rain");
        // The activity's own options menu, shown here over Now Playing, adds the playing station
        // to the library.
        shadowOf(activity).clickMenuItem(R.id.addToLibrary);
        await(() -> ShadowPlayFiRhapsodySDKJNI.library("stations").contains("sas.Art.1"));
        // Four steps back lead to the My Music menu.
        for (int i = 0; i < 4; i++) {
            activity.onBackPressed();
        }
        go("Stations");
        screen(LibraryStationsFragment.class, "Lumen Drift");
        menu("Lumen Drift", R.id.removeFromLibrary);
        // The station added earlier, named after the artist, is removed, while Night Drive Radio
        // stays.
        await(() -> position(list(), "Lumen Drift") < 0 && position(list(), "Night Drive Radio") >= 0);
    }

    @Test
    public void searchFindsArtistsAlbumsAndTracks() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.subscribe(true);
        signedIn("Search");
        screen(RhapsodySearchFragment.class, null);
        EditText query = (EditText) top().getView().findViewById(R.id.rhapsody_search_query);
        query.setText("harbor");
        // The search runs on the keyboard's search action, as when a user presses search.
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        screen(RhapsodySearchFragment.class, "Cobalt Harbor");
        assertTrue(position(list(), "ARTISTS") < position(list(), "ALBUMS") && position(list(), "ALBUMS") < position(list(), "TRACKS"));
        assertEquals(6, list().getAdapter().getCount()); // 3 headers, an artist, an album, a track
        // Only matches for "harbor" are listed, so Neon Rain is absent.
        assertEquals(-1, position(list(), "Neon Rain"));
        // Position 5 is the last row, the one track found.
        shadowOf(list()).performItemClick(5);
        playing("Harbor Lights");
        activity.onBackPressed();
        screen(RhapsodySearchFragment.class, "Cobalt Harbor");
        go("Cobalt Harbor");
        screen(ArtistContentsFragment.class, "All Albums");
    }

    @Test
    public void playbackAndServiceErrorsShowTheirDialog() throws Exception {
        signedIn("My Music", "Tracks");
        screen(LibraryTracksFragment.class, "Neon Rain");
        tap("Neon Rain");
        // No subscription was set, so playing fails with the subscription dialog and nothing
        // plays.
        assertEquals(main.getString(R.string.Rhapsody_Error_Subscription), dialogMessage());
        assertFalse(PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));

        // Subscribed before the dialog is dismissed, so the next play goes through.
        ShadowPlayFiRhapsodySDKJNI.subscribe(true);
        ShadowDialog.getLatestDialog().dismiss();
        activity.onBackPressed();
        go("Stations", "Night Drive Radio");
        playing("Neon Rain");
        // Three skips in a row bring the skip-limit error. It arrives as a new RhapsodyActivity
        // intent, which Robolectric only records, so the test builds that activity to read its
        // dialog.
        for (int i = 0; i < 3; i++) {
            PlayerManager.getInstance().skipForward(ZoneType.ZONE_0);
        }
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent error = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(RhapsodyActivity.class, error).setup().get();
        assertEquals(main.getString(R.string.Rhapsody_Error_Skip_Limit), dialogMessage());
    }

    @Test
    public void playReportsAreKeptWhileTheServiceCannotBeReached() throws Exception {
        ShadowPlayFiRhapsodySDKJNI.subscribe(true);
        // With reports offline, the start of Neon Rain is held back, so none are recorded yet.
        ShadowPlayFiRhapsodySDKJNI.setReportsOffline(true);
        signedIn("My Music", "Tracks");
        screen(LibraryTracksFragment.class, "Neon Rain");
        tap("Neon Rain");
        playing("Neon Rain");
        assertTrue(ShadowPlayFiRhapsodySDKJNI.reports.isEmpty());

        ShadowPlayFiRhapsodySDKJNI.setReportsOffline(false);
        PlayerManager.getInstance().skipForward(ZoneType.ZONE_0);
        // Once the service is reachable, the held start of Tra.1 is sent with its stop and the
        // next track's start, in that order.
        await(() -> ShadowPlayFiRhapsodySDKJNI.reports.size() == 3);
        assertTrue(ShadowPlayFiRhapsodySDKJNI.reports.get(0).startsWith("start Tra.1 user.7 WAV 128 "));
        assertTrue(ShadowPlayFiRhapsodySDKJNI.reports.get(1).matches("stop Tra\\.1 user\\.7 WAV 128 \\d+  \\d+"));
        assertTrue(ShadowPlayFiRhapsodySDKJNI.reports.get(2).startsWith("start Tra.4 "));
    }
}
