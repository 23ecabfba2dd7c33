/*
 * Runs each Juke job end to end from the app's screens against a SpeakerStandIn at a fixed address
 * and the shadowed Juke service. Tests open Juke through the JukeTests helpers, either at the
 * login screen or already signed in, and then drive the UI with taps, context menus, options items
 * and ViewPager page changes, reading results from the shown lists, toasts, dialogs and the
 * shadow's record of stream requests. After each test the zone is released, the app stopped and
 * any Juke error cleared, and the speaker is closed even if those steps throw.
 */
package com.solrovia.playfi.juke;

import static com.solrovia.playfi.juke.JukeTests.await;
import static com.solrovia.playfi.juke.JukeTests.child;
import static com.solrovia.playfi.juke.JukeTests.choose;
import static com.solrovia.playfi.juke.JukeTests.dialogMessage;
import static com.solrovia.playfi.juke.JukeTests.list;
import static com.solrovia.playfi.juke.JukeTests.menu;
import static com.solrovia.playfi.juke.JukeTests.openJuke;
import static com.solrovia.playfi.juke.JukeTests.position;
import static com.solrovia.playfi.juke.JukeTests.screen;
import static com.solrovia.playfi.juke.JukeTests.shows;
import static com.solrovia.playfi.juke.JukeTests.signIn;
import static com.solrovia.playfi.juke.JukeTests.signedIn;
import static com.solrovia.playfi.juke.JukeTests.tap;
import static com.solrovia.playfi.juke.JukeTests.titles;
import static com.solrovia.playfi.juke.JukeTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.juke.ui.discover.JukeDiscoverFragment;
import com.solrovia.playfi.juke.ui.playlists.JukeAndMostPopularFragment;
import com.solrovia.playfi.juke.ui.playlists.JukePlaylistsFragment;
import com.solrovia.playfi.juke.ui.radio.JukeRadioFragment;
import com.solrovia.playfi.juke.ui.screens.CreatedByMeAndBookmarkedFragment;
import com.solrovia.playfi.juke.ui.screens.JukeAlbumsFragment;
import com.solrovia.playfi.juke.ui.screens.JukeArtistsFragment;
import com.solrovia.playfi.juke.ui.screens.JukeChartsFragment;
import com.solrovia.playfi.juke.ui.screens.JukeLoginFragment;
import com.solrovia.playfi.juke.ui.screens.JukeMyMusicFragment;
import com.solrovia.playfi.juke.ui.screens.JukeNowPlayingFragment;
import com.solrovia.playfi.juke.ui.screens.JukeTracksFragment;
import com.solrovia.playfi.juke.ui.screens.PlaylistTracksFragment;
import com.solrovia.playfi.juke.ui.search.AlbumSearchResultsFragment;
import com.solrovia.playfi.juke.ui.search.ArtistSearchResultsFragment;
import com.solrovia.playfi.juke.ui.search.AutoCompleteSearchResultsFragment;
import com.solrovia.playfi.juke.ui.search.PlaylistSearchResultsFragment;
import com.solrovia.playfi.juke.ui.search.SearchFragment;
import com.solrovia.playfi.juke.ui.search.TrackSearchResultsFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.pr5utility.R;
import com.solrovia.playfi.sdk.juke.JukeErrorHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.juke.ShadowPlayFiJukeSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * One test a Juke job, each from the app's main menu as a user goes, with a stand-in speaker and the stand-in Juke
 * service (signed out and not subscribed until the test says so).
 */
@RunWith(RobolectricTestRunner.class)
public class JukeJobsTest {

    /**
     * Created before each test and closed after it; it stays null if the constructor threw, which
     * the teardown checks for.
     */
    private SpeakerStandIn speaker;

    @Before
    public void speaker() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.170", "jk1", "Den", "140100");
    }

    @After
    public void stopApp() {
        try {
            PlayerManager.getInstance().release(ZoneType.ZONE_0);
            AppStart.stop();
            // Clearing the error keeps a failure from one test from showing in the next.
            JukeErrorHandler.getInstance().clearError(); // no error left for the next test
        } finally {
            if (speaker != null) {
                speaker.close();
            }
        }
    }

    private static void toast(String text) throws Exception {
        // Waits until the most recent toast shows exactly this text; calling equals on the
        // expected text also copes with no toast at all.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The tracks streamed so far, each once, in order. */
    private static java.util.List<String> streams() {
        // The LinkedHashSet drops repeated requests but keeps first-seen order, so requests t1,
        // t1, t2 give [t1, t2].
        return new java.util.ArrayList<>(new java.util.LinkedHashSet<>(ShadowPlayFiJukeSDKJNI.streamRequests));
    }

    /**
     * Selects an item of the activity's options menu through its Robolectric shadow, as a user
     * tapping it would.
     */
    private static void option(JukeActivity juke, int item) {
        shadowOf(juke).clickMenuItem(item);
    }

    /**
     * Moves the tabbed fragment's pager to the given page.
     */
    private static void page(Fragment tabs, int index) {
        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(index);
    }

    @Test
    public void signInAndOut() throws Exception {
        JukeActivity juke = openJuke(speaker);
        // An empty password must keep the user on the login screen with a prompt.
        signIn(juke, "ann@example.com", "");
        Fragment login = screen(juke, JukeLoginFragment.class, null);
        await(() -> shows(login.getView(), "Enter your e-mail address and password."));
        signIn(juke, "ann@example.com", "wrong");
        await(() -> shows(login.getView(), "E-mail address or password is wrong."));
        // A refused sign-in leaves no session.
        assertNull(JukeManager.getInstance().getSessionId());

        signIn(juke, "ann@example.com", "secret");
        screen(juke, JukeDiscoverFragment.class, "Morning Mix");
        // Signing out returns to the login screen and drops the session again.
        option(juke, R.id.juke_sign_out);
        screen(juke, JukeLoginFragment.class, null);
        assertNull(JukeManager.getInstance().getSessionId());
    }

    @Test
    public void discoverAndShowAll() throws Exception {
        // Passes false where the tests that stream music pass true.
        JukeActivity juke = signedIn(speaker, false);
        // Headings such as "RADIO" and "NEWCOMERS" count as rows, and "Valley Echoes" appears
        // twice, in two sections.
        assertEquals(Arrays.asList("Mix Tapes", "Morning Mix", "Rock Hour", "Track Charts", "Tall Pines", "Low Tide", "Echo Chamber",
                "Album Charts", "Pine Shadows", "Harbour Lights", "Valley Echoes", "Highlights", "Stone Steps", "Northern Coast",
                "RADIO", "Pop Radio", "Rock Radio", "Jazz Radio", "NEWCOMERS", "Valley Echoes"), titles(top(juke)));

        // Show All of the track charts: the track tab, ten tracks, then the next page as the list scrolls to its end
        tap(top(juke), "Track Charts");
        Fragment tracks = child(screen(juke, JukeChartsFragment.class, null), JukeTracksFragment.class, "Granite");
        assertEquals(10, list(tracks).getAdapter().getCount());
        // Selecting row 9, the tenth and last, reaches the end of the list and triggers the next
        // page, raising the count from 10 to 12.
        list(tracks).setSelection(9);
        await(() -> list(tracks).getAdapter().getCount() == 12);
        // The later page is appended, so its last track sits at index 11.
        assertTrue(position(list(tracks), "Needle Rain") == 11);
        child(top(juke), JukeAlbumsFragment.class, "Stone Steps");

        juke.onBackPressed();
        // Tapping the "RADIO" heading opens the full radio list.
        tap(screen(juke, JukeDiscoverFragment.class, null), "RADIO");
        assertEquals(Arrays.asList("Pop Radio", "Rock Radio", "Jazz Radio"), titles(screen(juke, JukeRadioFragment.class, "Jazz Radio")));
    }

    @Test
    public void jukePlaylists() throws Exception {
        JukeActivity juke = signedIn(speaker, false);
        tap(top(juke), "Mix Tapes");
        Fragment playlists = screen(juke, JukePlaylistsFragment.class, null);
        Fragment byJuke = child(playlists, JukeAndMostPopularFragment.class, "Morning Mix");
        // Page 0 of the playlists pager lists Juke's own playlists; page 1 lists the most popular
        // ones.
        assertEquals(Arrays.asList("Morning Mix", "Rock Hour"), titles(byJuke));
        page(playlists, 1);
        assertEquals(Arrays.asList("Late Night Jazz", "Harbour Favourites"),
                titles(child(playlists, JukeAndMostPopularFragment.class, "Late Night Jazz")));
        tap(byJuke, "Morning Mix");
        Fragment contents = screen(juke, PlaylistTracksFragment.class, "Granite");
        assertEquals(Arrays.asList("Low Tide", "North Wind", "Granite"), titles(contents));
        // the playlist's menu plays it (which needs a subscription)
        contents.onOptionsItemSelected(new RoboMenuItem(R.id.juke_contents_options));
        choose("Play");
        // Without a subscription the play choice ends in this dialog.
        assertEquals("Playing music on Juke needs an active Juke subscription.", dialogMessage());
    }

    @Test
    public void albumArtistAndTrackLists() throws Exception {
        JukeActivity juke = signedIn(speaker, false);
        tap(top(juke), "Pine Shadows");
        Fragment album = screen(juke, JukeTracksFragment.class, "Needle Rain");
        assertEquals(Arrays.asList("Tall Pines", "Forest Floor", "Needle Rain"), titles(album));
        // The action bar takes the album's name.
        assertEquals("Pine Shadows", String.valueOf(juke.getSupportActionBar().getTitle()));

        menu(album, "Forest Floor", R.string.Juke_Go_To_Artist);
        // The artist screen starts with a "3 Tracks" row ahead of the tracks and takes the
        // artist's name as title.
        Fragment artist = screen(juke, JukeTracksFragment.class, "3 Tracks");
        assertEquals(Arrays.asList("3 Tracks", "Tall Pines", "Forest Floor", "Needle Rain"), titles(artist));
        assertEquals("The Quiet Pines", String.valueOf(juke.getSupportActionBar().getTitle()));
    }

    @Test
    public void playTracksThenNowPlayingAgain() throws Exception {
        JukeActivity juke = signedIn(speaker, true);
        // With the speaker paused the first track stays current, so the test can check it before
        // the queue moves on.
        speaker.paused = true; // the speaker holds the first track
        tap(top(juke), "Low Tide");
        Fragment nowPlaying = screen(juke, JukeNowPlayingFragment.class, null);
        await(() -> shows(nowPlaying.getView(), "Low Tide") && speaker.audio.size() > 0);
        // Only track t1 has been requested so far.
        assertEquals(Arrays.asList("t1"), streams());
        int requests = ShadowPlayFiJukeSDKJNI.streamRequests.size();

        juke.onBackPressed();
        tap(screen(juke, JukeDiscoverFragment.class, null), "Low Tide");
        screen(juke, JukeNowPlayingFragment.class, null);
        // Tapping the track that is already playing reopens Now Playing without a new stream
        // request.
        assertEquals(requests, ShadowPlayFiJukeSDKJNI.streamRequests.size());

        // the queue (the three chart tracks shown) plays on with the next one
        speaker.mcu(false);
        await(() -> ShadowPlayFiJukeSDKJNI.streamRequests.contains("t11"));
        // Once t11 is requested, the SDK's current track is "Echo Chamber".
        assertEquals("Echo Chamber", JukeManager.getInstance().getCurrentTrack().getName());
    }

    @Test
    public void shufflePlayAllAlbums() throws Exception {
        JukeActivity juke = signedIn(speaker, true);
        for (String album : new String[]{"Harbour Lights", "Stone Steps"}) {
            menu(top(juke), album, R.string.Add_To_My_Music);
            // Each add is confirmed by a toast before the next album is added.
            toast(album + " added to My Music");
        }
        option(juke, R.id.juke_my_music);
        Fragment myMusic = screen(juke, JukeMyMusicFragment.class, null);
        page(myMusic, 1);
        // Page 1 of My Music holds the albums, led by a "2 Albums" row that plays them all.
        Fragment albums = child(myMusic, JukeAlbumsFragment.class, "2 Albums");
        assertEquals(Arrays.asList("2 Albums", "Harbour Lights", "Stone Steps"), titles(albums));
        tap(albums, "2 Albums");
        screen(juke, JukeNowPlayingFragment.class, null);
        // the first album shuffled, without its track outside the subscription, then the next album
        await(() -> streams().size() >= 3);
        // The first album's order is shuffled, so its two tracks are compared as a set.
        assertEquals(new java.util.HashSet<>(Arrays.asList("t1", "t2")), new java.util.HashSet<>(streams().subList(0, 2)));
        // The third stream comes from the second album, which may start with either of its tracks.
        assertTrue(Arrays.asList("t9", "t10").contains(streams().get(2)));
    }

    @Test
    public void playRadio() throws Exception {
        JukeActivity juke = signedIn(speaker, true);
        option(juke, R.id.juke_radio);
        tap(screen(juke, JukeRadioFragment.class, "Rock Radio"), "Rock Radio");
        screen(juke, JukeNowPlayingFragment.class, null);
        await(() -> "Rock Radio".equals(String.valueOf(juke.getSupportActionBar().getTitle())) && speaker.audio.size() > 0);
        // The first stream requested for "Rock Radio" is t6.
        assertEquals("t6", ShadowPlayFiJukeSDKJNI.streamRequests.get(0));
        assertEquals("Rock Radio", JukeManager.getInstance().getCurrentRadio().getName());
    }

    @Test
    public void searchWithAutocompleteResultsAndRecentTerms() throws Exception {
        JukeActivity juke = signedIn(speaker, false);
        option(juke, R.id.juke_search);
        SearchFragment search = (SearchFragment) screen(juke, SearchFragment.class, null);
        EditText query = (EditText) search.getView().findViewById(R.id.juke_search_query);
        // Typing fills the autocomplete list with artists, albums, tracks and playlists that match
        // "har".
        query.setText("har");
        Fragment matches = child(search, AutoCompleteSearchResultsFragment.class, "Harbour Wake");
        assertEquals(Arrays.asList("Nova Harbour", "Harbour Lights", "Harbour Wake", "Harbour Favourites"), titles(matches));

        // The search action swaps the autocomplete list for the full results in type tabs.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Nova Harbour"), titles(child(search, ArtistSearchResultsFragment.class, "Nova Harbour")));
        child(search, AlbumSearchResultsFragment.class, "Harbour Lights");
        // A ViewPager builds only pages next to the current one by default, so the pager moves to
        // page 3 before the track and playlist tabs are looked up.
        page(child(search, com.solrovia.playfi.juke.ui.search.FullSearchResultsFragment.class, null), 3);
        child(search, TrackSearchResultsFragment.class, "Harbour Wake");
        child(search, PlaylistSearchResultsFragment.class, "Harbour Favourites");

        // a chosen match opens the results on its type's tab, and is kept as a recent term with its type
        query.setText("harbour l");
        // Picking an album match opens the full results on page 1, the album tab.
        tap(child(search, AutoCompleteSearchResultsFragment.class, "Harbour Lights"), "Harbour Lights");
        Fragment full = child(search, com.solrovia.playfi.juke.ui.search.FullSearchResultsFragment.class, null);
        await(() -> ((ViewPager) full.getView().findViewById(R.id.viewpager)).getCurrentItem() == 1);
        juke.onBackPressed();
        option(juke, R.id.juke_search);
        // Reopening search lists recent terms newest first, the chosen album ahead of the earlier
        // "har".
        SearchFragment again = (SearchFragment) screen(juke, SearchFragment.class, "Harbour Lights");
        assertEquals(Arrays.asList("Harbour Lights", "har"), Arrays.asList(
                String.valueOf(list(again).getAdapter().getItem(0)), String.valueOf(list(again).getAdapter().getItem(1))));
    }

    @Test
    public void contextMenuMyMusicBookmarkAndGoToAlbum() throws Exception {
        JukeActivity juke = signedIn(speaker, false);
        Fragment discover = top(juke);
        menu(discover, "Low Tide", R.string.Add_To_My_Music);
        toast("Low Tide added to My Music");
        menu(discover, "Morning Mix", R.string.Bookmark_Playlist);
        toast("Playlist bookmarked");

        option(juke, R.id.juke_my_music);
        Fragment myMusic = screen(juke, JukeMyMusicFragment.class, null);
        // The My Music tracks tab leads with a "1 Track" row.
        assertEquals(Arrays.asList("1 Track", "Low Tide"), titles(child(myMusic, JukeTracksFragment.class, "Low Tide")));
        // The added track's artist shows on page 2, and the bookmarked playlist on page 4.
        page(myMusic, 2);
        child(myMusic, JukeArtistsFragment.class, "Nova Harbour");
        page(myMusic, 4);
        child(myMusic, CreatedByMeAndBookmarkedFragment.class, "Morning Mix");

        juke.onBackPressed();
        menu(screen(juke, JukeDiscoverFragment.class, null), "Low Tide", R.string.Remove_From_My_Music);
        toast("Low Tide removed from My Music");
        // The same context menu still offers Go To Album after the track is removed from My Music.
        menu(top(juke), "Low Tide", R.string.Juke_Go_To_Album);
        assertEquals(Arrays.asList("Low Tide", "Harbour Wake", "Lantern Song"), titles(screen(juke, JukeTracksFragment.class, "Lantern Song")));
    }

    @Test
    public void aBookmarkRemovedInMyMusicLeavesTheBookmarkedTab() throws Exception {
        JukeActivity juke = signedIn(speaker, false);
        menu(top(juke), "Morning Mix", R.string.Bookmark_Playlist);
        toast("Playlist bookmarked");
        option(juke, R.id.juke_my_music);
        Fragment myMusic = screen(juke, JukeMyMusicFragment.class, null);
        page(myMusic, 3);
        // Reaching page 4 shows the bookmarked list, where the bookmark is then removed.
        page(myMusic, 4);
        Fragment bookmarked = child(myMusic, CreatedByMeAndBookmarkedFragment.class, "Morning Mix");
        menu(bookmarked, "Morning Mix", R.string.Remove_Bookmark);
        toast("Bookmark removed");
        // The removed bookmark's row leaves the list, checked by its position falling below zero.
        await(() -> position(list(bookmarked), "Morning Mix") < 0);
    }

    @Test
    public void addToNewAndExistingPlaylist() throws Exception {
        JukeActivity juke = signedIn(speaker, false);
        menu(top(juke), "Low Tide", R.string.Add_To_My_Playlist);
        choose("New Playlist");
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with no name keeps the playlist from being made and shows a prompt.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("Enter a name for the playlist.");

        menu(top(juke), "Low Tide", R.string.Add_To_My_Playlist);
        choose("New Playlist");
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.juke_playlist_name)).setText("Road Trip");
        named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Naming the playlist creates it with the track in it.
        toast("Low Tide added to Road Trip");

        menu(top(juke), "Pine Shadows", R.string.Add_To_My_Playlist);
        choose("Road Trip");
        // The new playlist is offered as a choice next to New Playlist.
        toast("Pine Shadows added to Road Trip");

        option(juke, R.id.juke_my_music);
        Fragment myMusic = screen(juke, JukeMyMusicFragment.class, null);
        page(myMusic, 3);
        Fragment mine = child(myMusic, CreatedByMeAndBookmarkedFragment.class, "Road Trip");
        // One track plus the album's three make the playlist's subtitle end in ", 4 tracks".
        await(() -> String.valueOf(JukeTests.row(mine, "Road Trip").getSubtitle()).endsWith(", 4 tracks"));
        tap(mine, "Road Trip");
        assertEquals(Arrays.asList("Low Tide", "Tall Pines", "Forest Floor", "Needle Rain"),
                titles(screen(juke, PlaylistTracksFragment.class, "Needle Rain")));
    }

    @Test
    public void playbackErrorsNeedASubscription() throws Exception {
        JukeActivity juke = signedIn(speaker, false);
        tap(top(juke), "Low Tide");
        assertEquals("Playing music on Juke needs an active Juke subscription.", dialogMessage());
        // A refused play requests no stream.
        assertTrue(ShadowPlayFiJukeSDKJNI.streamRequests.isEmpty());

        ShadowPlayFiJukeSDKJNI.setSubscribed(true);
        tap(top(juke), "Harbour Lights");
        tap(screen(juke, JukeTracksFragment.class, "Lantern Song"), "Lantern Song");
        // With a subscription, a track outside it is refused with its own message and still
        // requests no stream.
        assertEquals("This track is not part of your Juke subscription.", dialogMessage());
        assertTrue(ShadowPlayFiJukeSDKJNI.streamRequests.isEmpty());

        // the subscription ends while a track plays: the next one fails, and Juke says so from wherever the app is
        speaker.paused = true;
        tap(top(juke), "Low Tide");
        screen(juke, JukeNowPlayingFragment.class, null);
        // The subscription ends while the first track is held by the paused speaker, so the
        // failure only shows when the queue moves on.
        ShadowPlayFiJukeSDKJNI.setSubscribed(false);
        speaker.mcu(false);
        // The failure starts a new Juke activity, which is built from that intent to see its
        // dialog.
        await(() -> shadowOf(juke).peekNextStartedActivity() != null);
        org.robolectric.Robolectric.buildActivity(JukeActivity.class, shadowOf(juke).getNextStartedActivity()).setup().get();
        assertEquals("Playing music on Juke needs an active Juke subscription.", dialogMessage());
        // The zone is no longer playing once the next track fails.
        assertFalse(PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
    }
}
