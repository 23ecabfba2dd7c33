/*
 * Runs each TIDAL feature end to end under Robolectric from the app's main menu, with one
 * SpeakerStandIn per test and ShadowPlayFiTidalSDKJNI recording sent mails, stream requests and
 * playlist tracks. Shared steps such as opening screens, tapping rows, picking row-menu items and
 * waiting come from the static helpers in TidalTests. Most tests begin through signedIn, whose
 * flag is true in the tests that stream audio. Results are checked on screen and through
 * TidalApiClient, TidalManager, PlayerManager and toasts, with await polling for work done off the
 * main thread.
 */
package com.solrovia.playfi.tidal;

import static com.solrovia.playfi.tidal.TidalTests.await;
import static com.solrovia.playfi.tidal.TidalTests.choose;
import static com.solrovia.playfi.tidal.TidalTests.dialog;
import static com.solrovia.playfi.tidal.TidalTests.enterName;
import static com.solrovia.playfi.tidal.TidalTests.list;
import static com.solrovia.playfi.tidal.TidalTests.menu;
import static com.solrovia.playfi.tidal.TidalTests.option;
import static com.solrovia.playfi.tidal.TidalTests.position;
import static com.solrovia.playfi.tidal.TidalTests.row;
import static com.solrovia.playfi.tidal.TidalTests.screen;
import static com.solrovia.playfi.tidal.TidalTests.signIn;
import static com.solrovia.playfi.tidal.TidalTests.signedIn;
import static com.solrovia.playfi.tidal.TidalTests.tap;
import static com.solrovia.playfi.tidal.TidalTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.screens.TidalAlbumContentsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalAlbumsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalArtistsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalGenresFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalLoginFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalNowPlayingFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalPlaylistContentsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalPlaylistsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalQueueFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalSearchFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalSectionsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalTrackInfoFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalTracksFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.speaker.SpeakerStandIn;
import stubs.tidal.ShadowPlayFiTidalSDKJNI;

/**
 * One test a TIDAL job, each from the app's main menu as a user goes, with a stand-in speaker and the stand-in TIDAL
 * service (signed out and not subscribed until the test says so).
 */
@RunWith(RobolectricTestRunner.class)
public class TidalJobsTest {

    /**
     * Made fresh before each test, so flags such as paused and the audio it received don't carry
     * over between tests.
     */
    private SpeakerStandIn speaker;

    @Before
    public void speaker() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.110", "td1", "Den", "140100");
    }

    @After
    public void stopApp() {
        TidalTests.stop(speaker);
    }

    /**
     * Reads the current text of the TextView with the given id in a fragment's view.
     */
    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void signInOutAndRecoverPassword() throws Exception {
        TidalActivity tidal = TidalTests.openTidal(TidalTests.startApp(speaker));
        signIn(tidal, "alice", "wrong");
        Fragment login = top(tidal);
        // The message view only becomes visible once the failed sign-in returns, so its visibility
        // is awaited before the text is read.
        await(() -> login.getView().findViewById(R.id.tidal_login_message).getVisibility() == View.VISIBLE);
        assertEquals("Username or password is wrong", text(login, R.id.tidal_login_message));

        ((EditText) login.getView().findViewById(R.id.tidal_username)).setText("alice@example.com");
        // The recovery mail goes to the text now in the username field, which the shadow records
        // in getSentMails.
        login.getView().findViewById(R.id.tidal_forgot_password).performClick();
        await(() -> text(login, R.id.tidal_login_message).startsWith("We sent"));
        assertEquals(Arrays.asList("alice@example.com"), ShadowPlayFiTidalSDKJNI.getSentMails());

        signIn(tidal, "alice@example.com", "secret");
        screen(tidal, TidalSectionsFragment.class, "Morning Calm");
        option(tidal, R.id.tidal_sign_out);
        screen(tidal, TidalLoginFragment.class, null);
        // Sign-out is confirmed at the API client as well as by the screen change.
        assertFalse(TidalApiClient.getInstance().isLoggedIn());
    }

    @Test
    public void browseWhatsNewGenresAndMoods() throws Exception {
        TidalActivity tidal = signedIn(speaker, false);
        Fragment whatsNew = top(tidal);
        for (String row : new String[]{"PLAYLISTS", "Morning Calm", "ALBUMS", "Northern Lines", "TRACKS", "North Star"}) {
            assertTrue(row, position(list(whatsNew), row) >= 0);
        }
        // tracks: three rows, then "More" opens all eleven
        int more = position(list(whatsNew), "More", position(list(whatsNew), "TRACKS"));
        // position is searched from the TRACKS header onward, so the More row picked belongs to
        // tracks rather than to an earlier section.
        shadowOf(list(whatsNew)).performItemClick(more);
        assertEquals(11, list(screen(tidal, TidalTracksFragment.class, "Slow Tide")).getAdapter().getCount());

        option(tidal, R.id.tidal_genres);
        tap(screen(tidal, TidalGenresFragment.class, "Jazz"), "Jazz");
        Fragment jazz = screen(tidal, TidalSectionsFragment.class, "Jazz Essentials");
        // The genre screen is filtered: "Northern Lines" is present and "Harbour Lights" must be
        // absent.
        assertTrue(position(list(jazz), "Northern Lines") >= 0 && position(list(jazz), "Harbour Lights") < 0);

        option(tidal, R.id.tidal_moods);
        tap(screen(tidal, TidalGenresFragment.class, "Relax"), "Relax");
        assertTrue(position(list(screen(tidal, TidalSectionsFragment.class, "Coastal Mix")), "Quiet Hours") >= 0);
    }

    @Test
    public void searchAndPredictiveSearch() throws Exception {
        TidalActivity tidal = signedIn(speaker, false);
        option(tidal, R.id.tidal_search);
        TidalSearchFragment search = (TidalSearchFragment) screen(tidal, TidalSearchFragment.class, null);
        // With false, the results are read from the child fragment tagged TidalPredictiveSearch;
        // the later call with true reads from TidalSearchResults.
        TidalTests.search(tidal, "har", false);
        Fragment predictive = search.getChildFragmentManager().findFragmentByTag("TidalPredictiveSearch");
        await(() -> position(list(predictive), "Harbour Nights") >= 0 && position(list(predictive), "Harbour Line") >= 0);
        // The predictive list has no More row.
        assertEquals(-1, position(list(predictive), "More"));

        TidalTests.search(tidal, "harbour", true);
        Fragment results = search.getChildFragmentManager().findFragmentByTag("TidalSearchResults");
        // the typed text's names load too: both loads are done before the rows are counted
        ThreadPoolExecutor loads = (ThreadPoolExecutor) BackgroundTask.executor;
        // Waits until the shared BackgroundTask executor has no active or queued task, then idles
        // the main looper, so both loads have posted their rows before anything is counted.
        await(() -> position(list(results), "Harbour Wake") >= 0 && loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Searching for TRACKS again, starting one row past its first match, must find nothing, so
        // the two loads did not add the section twice.
        assertEquals(-1, position(list(results), "TRACKS", position(list(results), "TRACKS") + 1)); // each section once
        assertTrue(position(list(results), "Harbour Lights") >= 0 && position(list(results), "Harbour Nights") >= 0);
        // The More under TRACKS opens a tracks screen of four rows.
        shadowOf(list(results)).performItemClick(position(list(results), "More", position(list(results), "TRACKS")));
        assertEquals(4, list(screen(tidal, TidalTracksFragment.class, "Star Harbour")).getAdapter().getCount());

        // a search that finds nothing says so
        tidal.onBackPressed();
        TidalTests.search(tidal, "zzz", true);
        await(() -> TidalTests.shows(search.getView(), tidal.getString(R.string.Tidal_No_Tracks_Found)));
    }

    @Test
    public void artistPage() throws Exception {
        TidalActivity tidal = signedIn(speaker, false);
        menu(top(tidal), "North Star", R.id.moreFromThisArtist);
        Fragment artist = screen(tidal, TidalSectionsFragment.class, "Coastal Mix");
        String[] rows = {"TRACKS", "North Star", "Late Ferry", "ALBUMS", "Northern Lines", "EPS & SINGLES", "Salt", "APPEARS ON", "Coastal Mix"};
        for (String row : rows) {
            assertTrue(row, position(list(artist), row) >= 0);
        }
        assertEquals(-1, position(list(artist), "Harbour Lights"));
    }

    @Test
    public void albumAndPlaylistContents() throws Exception {
        TidalActivity tidal = signedIn(speaker, false);
        tap(top(tidal), "Northern Lines");
        Fragment album = screen(tidal, TidalAlbumContentsFragment.class, "Aurora");
        assertEquals(Arrays.asList("North Star", "Harbour Line", "Snowfall", "Aurora"), titles(album));
        tidal.onBackPressed();
        tap(screen(tidal, TidalSectionsFragment.class, "Morning Calm"), "Morning Calm");
        assertEquals(Arrays.asList("Quiet Hours", "North Star", "Coastal Drive"),
                titles(screen(tidal, TidalPlaylistContentsFragment.class, "Coastal Drive")));
    }

    /**
     * Collects the titles of ListItem entries in adapter order, skipping items of other types.
     */
    private static java.util.List<String> titles(Fragment screen) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            Object item = list(screen).getAdapter().getItem(i);
            if (item instanceof com.solrovia.playfi.widget.ListItem) {
                titles.add(String.valueOf(((com.solrovia.playfi.widget.ListItem) item).getTitle()));
            }
        }
        return titles;
    }

    @Test
    public void playAnAlbumTrackSkippingTheLockedOne() throws Exception {
        TidalActivity tidal = signedIn(speaker, true);
        tap(top(tidal), "Northern Lines");
        Fragment album = screen(tidal, TidalAlbumContentsFragment.class, "Aurora");
        assertTrue(row(album, "Aurora").isDisabled() && !row(album, "Snowfall").isDisabled());
        // The disabled row is tapped first; the stream list must later hold only the two playable
        // tracks.
        tap(album, "Aurora");
        tap(album, "Harbour Line");
        screen(tidal, TidalNowPlayingFragment.class, null);
        // Harbour Line, then Snowfall; Aurora can't stream, so the queue ends there
        await(() -> streams().contains("/tidal/stream/2013.wav") && !PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        assertEquals(Arrays.asList("/tidal/stream/2012.wav", "/tidal/stream/2013.wav"), streams());
        // More than a thousand audio entries reaching the speaker show the tracks were actually
        // played, not just requested.
        assertTrue(speaker.audio.size() > 1000);
        assertEquals("Snowfall", TidalApiClient.getInstance().getCurrentTrack().getTitle());
    }

    /** The streams fetched so far, each once, in order. */
    private static java.util.List<String> streams() {
        // The LinkedHashSet drops repeated requests while keeping first-request order; for
        // example, a, a, b becomes a, b.
        return new java.util.ArrayList<>(new java.util.LinkedHashSet<>(ShadowPlayFiTidalSDKJNI.getStreamRequests()));
    }

    @Test
    public void playQueue() throws Exception {
        TidalActivity tidal = signedIn(speaker, true);
        tap(top(tidal), "Late Ferry");
        Fragment ep = screen(tidal, TidalAlbumContentsFragment.class, "Harbour Wake");
        speaker.paused = true; // the speaker holds the first track
        tap(ep, "Late Ferry");
        screen(tidal, TidalNowPlayingFragment.class, null);
        tidal.onBackPressed();
        // The whole EP is added through the row menu's play-next entry, and its toast is awaited
        // before the queue is opened.
        menu(screen(tidal, TidalAlbumContentsFragment.class, "Harbour Wake"), "Harbour Wake", R.id.addToQueueNext);
        await(() -> "Added Harbour Wake to the play queue".equals(ShadowToast.getTextOfLatestToast()));
        tap(top(tidal), "Late Ferry");
        screen(tidal, TidalNowPlayingFragment.class, null).onOptionsItemSelected(new RoboMenuItem(R.id.action_queue));
        Fragment queue = screen(tidal, TidalQueueFragment.class, "Harbour Wake");
        assertEquals(3, list(queue).getAdapter().getCount());
        // the speaker plays on to the end of the queue: the notice shows and the queue closes
        speaker.mcu(false);
        await(() -> tidal.getString(R.string.Reached_the_end_of_the_playlist).equals(ShadowToast.getTextOfLatestToast())
                && !(top(tidal) instanceof TidalQueueFragment));
        screen(tidal, TidalNowPlayingFragment.class, null).onOptionsItemSelected(new RoboMenuItem(R.id.action_queue));
        Fragment stopped = screen(tidal, TidalQueueFragment.class, "Late Ferry");
        // Removing "Late Ferry" from the stopped queue must drop its row and leave two items in
        // the API client's queue.
        menu(stopped, "Late Ferry", R.id.removeFromQueue);
        await(() -> position(list(stopped), "Late Ferry") < 0);
        assertEquals(2, TidalApiClient.getInstance().getQueue(10, 0).getTotalNumberOfItems());
    }

    @Test
    public void myCollection() throws Exception {
        TidalActivity tidal = signedIn(speaker, false);
        Fragment whatsNew = top(tidal);
        for (String item : new String[]{"Northern Lines", "North Star", "Morning Calm"}) {
            // Each add is confirmed by its own toast before the next one, so a later toast can't
            // satisfy an earlier wait.
            menu(whatsNew, item, R.id.addToFavorites);
            await(() -> ("Added " + item + " to My Collection").equals(ShadowToast.getTextOfLatestToast()));
        }
        option(tidal, R.id.tidal_search);
        TidalSearchFragment search = (TidalSearchFragment) screen(tidal, TidalSearchFragment.class, null);
        TidalTests.search(tidal, "bo", true);
        Fragment results = search.getChildFragmentManager().findFragmentByTag("TidalSearchResults");
        await(() -> position(list(results), "Bo Linden") >= 0);
        menu(results, "Bo Linden", R.id.addToFavorites);
        await(() -> "Added Bo Linden to My Collection".equals(ShadowToast.getTextOfLatestToast()));

        option(tidal, R.id.tidal_favorite_artists);
        screen(tidal, TidalArtistsFragment.class, "Bo Linden");
        option(tidal, R.id.tidal_favorite_tracks);
        screen(tidal, TidalTracksFragment.class, "North Star");
        option(tidal, R.id.tidal_favorite_playlists);
        screen(tidal, TidalPlaylistsFragment.class, "Morning Calm");
        option(tidal, R.id.tidal_favorite_albums);
        Fragment albums = screen(tidal, TidalAlbumsFragment.class, "Northern Lines");
        // Choosing addToFavorites on an item already in the collection removes it, as the toast
        // then reports.
        menu(albums, "Northern Lines", R.id.addToFavorites);
        await(() -> position(list(albums), "Northern Lines") < 0);
        assertEquals("Removed Northern Lines from My Collection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userPlaylists() throws Exception {
        TidalActivity tidal = signedIn(speaker, false);
        option(tidal, R.id.tidal_my_playlists);
        screen(tidal, TidalPlaylistsFragment.class, null).onOptionsItemSelected(new RoboMenuItem(R.id.tidal_create_playlist));
        enterName("Road trip");
        screen(tidal, TidalPlaylistsFragment.class, "Road trip");
        tidal.onBackPressed();
        Fragment whatsNew = screen(tidal, TidalSectionsFragment.class, "Northern Lines");
        menu(whatsNew, "Northern Lines", R.id.addToPlaylist);
        // The playlist is picked by name in the chooser. The album adds its four tracks and the
        // single track then makes five.
        choose("Road trip");
        await(() -> ShadowPlayFiTidalSDKJNI.getPlaylistTracks(uuid("Road trip")).size() == 4);
        menu(whatsNew, "North Star", R.id.addToPlaylist);
        choose("Road trip");
        await(() -> ShadowPlayFiTidalSDKJNI.getPlaylistTracks(uuid("Road trip")).size() == 5);

        option(tidal, R.id.tidal_my_playlists);
        menu(screen(tidal, TidalPlaylistsFragment.class, "Road trip"), "Road trip", R.id.renamePlaylist);
        enterName("Coast trip");
        tap(screen(tidal, TidalPlaylistsFragment.class, "Coast trip"), "Coast trip");
        Fragment contents = screen(tidal, TidalPlaylistContentsFragment.class, "Snowfall");
        menu(contents, "Snowfall", R.id.tidal_move_to_top);
        // Both the stored order and the shown list are awaited to put "Snowfall" first.
        await(() -> ShadowPlayFiTidalSDKJNI.getPlaylistTracks(uuid("Coast trip")).get(0) == 2013);
        await(() -> position(list(contents), "Snowfall") == 0);
        menu(contents, "Harbour Line", R.id.tidal_remove_from_playlist);
        // Four of the five ids remain, in list order, after the removal.
        await(() -> ShadowPlayFiTidalSDKJNI.getPlaylistTracks(uuid("Coast trip")).equals(Arrays.asList(2013, 2011, 2014, 2011)));

        tidal.onBackPressed();
        menu(screen(tidal, TidalPlaylistsFragment.class, "Coast trip"), "Coast trip", R.id.deletePlaylist);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button confirms deletion, both the API's playlists and the shown list
        // must lack the name.
        await(() -> uuid("Coast trip") == null && position(list(top(tidal)), "Coast trip") < 0);
    }

    /**
     * Looks the playlist up by exact title in getUserPlaylists(50, 0) and returns its uuid, or
     * null when none matches. Calls inside await repeat the lookup, so each poll sees the current
     * state.
     */
    private static String uuid(String title) throws Exception {
        for (Playlist playlist : TidalApiClient.getInstance().getUserPlaylists(50, 0).getPlaylists()) {
            if (playlist.getTitle().equals(title)) {
                return playlist.getUuid();
            }
        }
        return null;
    }

    @Test
    public void trackRadioInfoAndMoreFromAlbum() throws Exception {
        TidalActivity tidal = signedIn(speaker, true);
        menu(top(tidal), "North Star", R.id.showTrackInfo);
        Fragment info = screen(tidal, TidalTrackInfoFragment.class, null);
        // The info text fills in after the screen opens, so the producer line is awaited.
        await(() -> text(info, R.id.tidal_track_info).contains("Producer: Ola Berg"));
        tidal.onBackPressed();
        menu(screen(tidal, TidalSectionsFragment.class, "North Star"), "North Star", R.id.moreFromThisAlbum);
        menu(screen(tidal, TidalAlbumContentsFragment.class, "Snowfall"), "Snowfall", R.id.playTrackRadio);
        screen(tidal, TidalNowPlayingFragment.class, null);
        // the radio starts with the artist's other tracks
        await(() -> !ShadowPlayFiTidalSDKJNI.getStreamRequests().isEmpty());
        assertEquals("/tidal/stream/2011.wav", ShadowPlayFiTidalSDKJNI.getStreamRequests().get(0));
    }

    @Test
    public void errorAlertWhenTheNextTrackCannotPlay() throws Exception {
        TidalActivity tidal = signedIn(speaker, true);
        tap(top(tidal), "Late Ferry");
        Fragment ep = screen(tidal, TidalAlbumContentsFragment.class, "Harbour Wake");
        speaker.paused = true;
        tap(ep, "Late Ferry");
        screen(tidal, TidalNowPlayingFragment.class, null);
        // the subscription ends while the first track plays: the next one is refused, and the app shows why
        ShadowPlayFiTidalSDKJNI.setSubscribed(false);
        // The same call playQueue uses to make the speaker play on.
        speaker.mcu(false);
        await(() -> TidalManager.getInstance().getError() != null);
        // A one-element array lets the lambda store the started intent, since a lambda can't
        // assign a captured local variable.
        Intent[] alert = new Intent[1];
        await(() -> (alert[0] = shadowOf(tidal).getNextStartedActivity()) != null);
        // Robolectric does not launch started activities, so the alert intent is opened through
        // TidalTests.open.
        TidalTests.open(alert[0]);
        AlertDialog dialog = (AlertDialog) dialog();
        assertEquals(tidal.getString(R.string.Tidal_Error_Forbidden), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Once the alert has been shown, the manager's error must be null.
        assertEquals(null, TidalManager.getInstance().getError());
    }
}
