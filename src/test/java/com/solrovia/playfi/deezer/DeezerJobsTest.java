/*
 * Drives the Deezer screens end to end. Each test signs in through the app against DeezerServer
 * and a SpeakerStandIn, moves through home entries, searches, lists and Now Playing, and asserts
 * on screens, dialogs, toasts, DeezerManager, PlayerManager and the server's records. Navigation,
 * waiting and dialog lookups come from the static helpers of DeezerTests. The private helpers here
 * add searching, starting playback and reaching Now Playing's control buttons. A speaker is made
 * for each test, and afterwards the player, the controller, the session error and the speaker are
 * cleared.
 */
package com.solrovia.playfi.deezer;

import static com.solrovia.playfi.deezer.DeezerTests.await;
import static com.solrovia.playfi.deezer.DeezerTests.dialog;
import static com.solrovia.playfi.deezer.DeezerTests.dialogMessage;
import static com.solrovia.playfi.deezer.DeezerTests.home;
import static com.solrovia.playfi.deezer.DeezerTests.list;
import static com.solrovia.playfi.deezer.DeezerTests.menu;
import static com.solrovia.playfi.deezer.DeezerTests.openDeezer;
import static com.solrovia.playfi.deezer.DeezerTests.position;
import static com.solrovia.playfi.deezer.DeezerTests.screen;
import static com.solrovia.playfi.deezer.DeezerTests.signIn;
import static com.solrovia.playfi.deezer.DeezerTests.signedIn;
import static com.solrovia.playfi.deezer.DeezerTests.tap;
import static com.solrovia.playfi.deezer.DeezerTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerArtistNowPlayingFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerNowPlayingQueueFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerRadioNowPlayingFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerTrackNowPlayingFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerUserNowPlayingFragment;
import com.solrovia.playfi.deezer.ui.playlist.PlaylistContentsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerAlbumContentsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerArtistAlbumsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerArtistContentFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerChartsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerEditorialsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerFavoriteAlbumsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerFavoriteArtistsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerFavoriteRadiosFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerLoginFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerPlaylistsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerRadioChannelsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerSearchAlbumsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerSearchArtistsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerSearchFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerSearchTracksFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerSimilarArtistsFragment;
import com.solrovia.playfi.deezer.ui.settings.DeezerSettingsFragment;
import com.solrovia.playfi.sdk.controller.ActivityTracker;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.widget.AbsNowPlayingFragment.ControlButton;
import com.solrovia.pr5utility.R;
import com.solrovia.playfi.sdk.deezer.DeezerSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.deezer.DeezerServer;
import stubs.speaker.SpeakerStandIn;

/**
 * One test a Deezer job, each from the app's main menu as a user goes, with a stand-in speaker and the stand-in
 * Deezer service.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerJobsTest {

    private SpeakerStandIn speaker;
    private MainMenuActivity main;
    /**
     * One manager instance shared by all tests; assertions read current track, shuffle, data set
     * and authentication from it.
     */
    private final DeezerManager deezer = DeezerManager.getInstance();

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.120", "dz1", "Lounge", "140100");
        // Returns the MainMenuActivity that openDeezer and signedIn start from.
        main = DeezerTests.startApp(speaker);
    }

    @After
    public void stopApp() {
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        // The controller is shut down only after the zone 0 player has been released.
        PlayFiController.getInstance().shutdown();
        DeezerSession.getInstance().clearError(); // no error left for the next test
        speaker.close();
    }

    private String string(int id, Object... args) {
        // Formats a string resource with arguments, for example Deezer_Sign_Out_message with the
        // account name.
        return main.getString(id, args);
    }

    /** Searches for the text in the given kind (the search screen's button) and waits for its row. */
    private Fragment search(DeezerActivity activity, String text, int kind, Class<?> results, String row) throws Exception {
        // Every query starts from the Search entry of the home screen.
        Fragment search = home(activity, R.string.Search, DeezerSearchFragment.class, null);
        ((EditText) search.getView().findViewById(R.id.deezer_search_query)).setText(text);
        // kind is a button id such as R.id.deezer_search_tracks; it picks which results screen
        // opens.
        search.getView().findViewById(kind).performClick();
        return screen(activity, results, row);
    }

    /** Taps the track row and waits for Now Playing with it playing on the speaker. */
    private DeezerTrackNowPlayingFragment play(DeezerActivity activity, Fragment tracks, String title, String playing) throws Exception {
        // The tapped title and the expected playing title can differ: tapping "Last Exit" plays
        // "Last Exit (Live)".
        tap(tracks, title);
        DeezerTrackNowPlayingFragment nowPlaying = (DeezerTrackNowPlayingFragment) screen(activity, DeezerTrackNowPlayingFragment.class, null);
        // Waits for both the manager's current track and zone 0 playing, so callers can press
        // controls right after.
        await(() -> deezer.getCurrentTrack() != null && playing.equals(deezer.getCurrentTrack().getTitle())
                && PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        return nowPlaying;
    }

    private static View control(DeezerTrackNowPlayingFragment nowPlaying, ControlButton button) {
        // findControlButton is called by reflection; ClassParameter passes the argument with its
        // declared type so the method lookup matches.
        return ReflectionHelpers.callInstanceMethod(nowPlaying, "findControlButton", ReflectionHelpers.ClassParameter.from(ControlButton.class, button));
    }

    @Test
    public void signInRefusesAWrongPasswordAndSignOutOpensTheLogoutPage() throws Exception {
        DeezerActivity activity = openDeezer(main);
        signIn(activity, "alex", "wrong");
        // A wrong password keeps the login screen and shows Login_Failed in its error field.
        await(() -> string(R.string.Login_Failed).equals(((TextView) top(activity).getView().findViewById(R.id.deezer_login_error)).getText().toString()));
        signIn(activity, "alex", "secret");
        // Settings is awaited with the account's display name as one of its rows.
        Fragment settings = home(activity, R.string.Settings, DeezerSettingsFragment.class, "Alex Morgan");

        tap(settings, string(R.string.Deezer_Sign_Out));
        // The confirmation dialog names the account.
        assertEquals(string(R.string.Deezer_Sign_Out_message, "Alex Morgan"), dialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> top(activity) instanceof DeezerLoginFragment);
        // Signing out starts an activity for the server's logout page and clears authentication in
        // DeezerManager.
        assertEquals(DeezerServer.baseUrl() + "/logout", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(deezer.isAuthenticated());
    }

    @Test
    public void searchFindsTracksAlbumsAndArtistsAndChartsList() throws Exception {
        DeezerActivity activity = signedIn(main);
        // Each search kind opens its own results screen; "night" matches exactly one track.
        Fragment tracks = search(activity, "night", R.id.deezer_search_tracks, DeezerSearchTracksFragment.class, "Midnight Train");
        assertEquals(1, list(tracks).getAdapter().getCount());
        // The album search is only awaited for its row.
        search(activity, "night", R.id.deezer_search_albums, DeezerSearchAlbumsFragment.class, "Night Shift");
        Fragment artists = search(activity, "mira", R.id.deezer_search_artists, DeezerSearchArtistsFragment.class, "Mira Sol");
        assertEquals(1, list(artists).getAdapter().getCount());

        Fragment charts = home(activity, R.string.Deezer_Charts, DeezerChartsFragment.class, "Golden Hour");
        assertEquals(3, list(charts).getAdapter().getCount());
        // An editorial row such as Pop opens a charts screen of its own, here with two rows.
        tap(home(activity, R.string.Deezer_Recommended, DeezerEditorialsFragment.class, "Pop"), "Pop");
        Fragment pop = screen(activity, DeezerChartsFragment.class, "Highway Song");
        assertEquals(2, list(pop).getAdapter().getCount());
    }

    @Test
    public void artistPageShowsTopTracksDiscographyAndSimilarArtists() throws Exception {
        DeezerActivity activity = signedIn(main);
        tap(search(activity, "nova", R.id.deezer_search_artists, DeezerSearchArtistsFragment.class, "Nova Lane"), "Nova Lane");
        Fragment artist = screen(activity, DeezerArtistContentFragment.class, "Neon Avenue");
        // getQuantityString with quantity 6 picks the plural form and formats 6 into it; this row
        // leads to the full discography.
        await(() -> position(list(artist), main.getResources().getQuantityString(R.plurals.Albums_Found, 6, 6)) >= 0);
        // The artist page lists only some albums: these two titles appear, the other two do not.
        assertTrue(position(list(artist), "Desert Wind") >= 0);
        assertEquals(-1, position(list(artist), "Last Exit"));
        assertTrue(position(list(artist), "Winter Coast") >= 0);
        assertEquals(-1, position(list(artist), "Live at the Harbour"));

        tap(artist, main.getResources().getQuantityString(R.plurals.Albums_Found, 6, 6));
        // The full list has all six albums, including one left off the artist page.
        assertEquals(6, list(screen(activity, DeezerArtistAlbumsFragment.class, "Live at the Harbour")).getAdapter().getCount());
        activity.onBackPressed();
        // Row null: the artist page only has to be back on top before Similar Artists is tapped.
        tap(screen(activity, DeezerArtistContentFragment.class, null), string(R.string.Similar_Artists));
        Fragment similar = screen(activity, DeezerSimilarArtistsFragment.class, "The Quiet Hours");
        assertTrue(position(list(similar), "Mira Sol") >= 0);
    }

    @Test
    public void albumAndPlaylistContentsListTheirTracks() throws Exception {
        DeezerActivity activity = signedIn(main);
        tap(home(activity, R.string.My_Playlists, DeezerPlaylistsFragment.class, "Road Trip"), string(R.string.Favorite_Tracks));
        Fragment loved = screen(activity, PlaylistContentsFragment.class, "Slow River");
        // The favourite tracks playlist is titled in the action bar and has one header row.
        assertEquals(string(R.string.Favorite_Tracks), activity.getSupportActionBar().getTitle());
        assertEquals(1, list(loved).getHeaderViewsCount());
        assertTrue(position(list(loved), "Neon Avenue") >= 0);

        tap(search(activity, "open", R.id.deezer_search_albums, DeezerSearchAlbumsFragment.class, "Open Roads"), "Open Roads");
        Fragment album = screen(activity, DeezerAlbumContentsFragment.class, "Lost Tape");
        // This count is the adapter's total with header rows included, unlike the Beats tests,
        // which subtract them.
        assertEquals(5, list(album).getAdapter().getCount());
    }

    @Test
    public void aTrackOrTheShuffleRowPlaysAndAnUnreadableTrackPlaysItsAlternativeOrAlerts() throws Exception {
        DeezerActivity activity = signedIn(main);
        tap(search(activity, "open", R.id.deezer_search_albums, DeezerSearchAlbumsFragment.class, "Open Roads"), "Open Roads");
        // A readable track plays as itself; the audio check confirms data reached the speaker.
        play(activity, screen(activity, DeezerAlbumContentsFragment.class, "Highway Song"), "Highway Song", "Highway Song");
        await(() -> speaker.audio.size() > 1000);

        activity.onBackPressed();
        // The tapped track plays under another title, the alternative that play expects.
        play(activity, screen(activity, DeezerAlbumContentsFragment.class, null), "Last Exit", "Last Exit (Live)");
        activity.onBackPressed();
        tap(screen(activity, DeezerAlbumContentsFragment.class, null), "Lost Tape");
        // Lost Tape plays no alternative; an alert with Track_Unavailable_Message shows instead.
        assertEquals(string(R.string.Track_Unavailable_Message), dialogMessage());
        dialog().dismiss();

        // Position 0 of the album screen is the shuffle row.
        shadowOf(list(top(activity))).performItemClick(0);
        screen(activity, DeezerTrackNowPlayingFragment.class, null);
        // Shuffle play turns shuffle on, puts four tracks in the data set and here starts at
        // Highway Song.
        await(() -> deezer.isShuffle() && deezer.getTrackDataSet().getTotal() == 4 && "Highway Song".equals(deezer.getCurrentTrack().getTitle()));
    }

    @Test
    public void radioArtistRadioAndFlowPlayAndGoOn() throws Exception {
        DeezerActivity activity = signedIn(main);
        // A radio channel opens the radio Now Playing screen and sets the current radio.
        tap(home(activity, R.string.Deezer_Radio_Channels, DeezerRadioChannelsFragment.class, "Jazz Radio"), "Jazz Radio");
        screen(activity, DeezerRadioNowPlayingFragment.class, null);
        assertEquals("Jazz Radio", deezer.getCurrentRadio().getRadioTitle());
        // the radio's first track is short: the next one follows it
        await(() -> "Morning Fog".equals(deezer.getCurrentTrack().getTitle()) && speaker.audio.size() > 1000);
        // While the radio plays, the player reports DEEZER_RADIO as the media type.
        assertEquals(MediaType.DEEZER_RADIO, PlayerManager.getInstance().getMediaType(ZoneType.ZONE_0));

        // A favourite artist's row opens the artist Now Playing screen and switches the media type
        // to DEEZER_ARTIST.
        tap(home(activity, R.string.Deezer_Favorite_Artists, DeezerFavoriteArtistsFragment.class, "The Quiet Hours"), "The Quiet Hours");
        screen(activity, DeezerArtistNowPlayingFragment.class, null);
        assertEquals(MediaType.DEEZER_ARTIST, PlayerManager.getInstance().getMediaType(ZoneType.ZONE_0));

        // The Flow entry opens the user's Now Playing screen, titled with the account name, and
        // plays as DEEZER_USER.
        home(activity, R.string.Deezer_Flow, DeezerUserNowPlayingFragment.class, null);
        assertEquals("Alex Morgan", activity.getSupportActionBar().getTitle());
        await(() -> "Slow River".equals(deezer.getCurrentTrack().getTitle()) && PlayerManager.getInstance().getMediaType(ZoneType.ZONE_0) == MediaType.DEEZER_USER);
    }

    @Test
    public void nowPlayingSkipsShowsTheQueueAndTellsAFreeAccountOfPremium() throws Exception {
        DeezerActivity activity = signedIn(main);
        tap(home(activity, R.string.My_Playlists, DeezerPlaylistsFragment.class, "Road Trip"), string(R.string.Favorite_Tracks));
        DeezerTrackNowPlayingFragment nowPlaying = play(activity, screen(activity, PlaylistContentsFragment.class, "Neon Avenue"), "Neon Avenue", "Neon Avenue");
        // The signed-in account is expected to get the Premium toast once playback starts.
        await(() -> ShadowToast.showedToast(string(R.string.Enter_A_World_Of_Unlimited_Music_With_Deezer_Premium)));

        // Play/pause pauses and a second press resumes; each press waits for zone 0 to reach that
        // state.
        control(nowPlaying, ControlButton.PLAY_PAUSE).performClick();
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0));
        control(nowPlaying, ControlButton.PLAY_PAUSE).performClick();
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        // Next moves on to Slow River, which then heads the queue screen's list.
        control(nowPlaying, ControlButton.NEXT_TRACK).performClick();
        await(() -> "Slow River".equals(deezer.getCurrentTrack().getTitle()) && PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        shadowOf(activity).clickMenuItem(R.id.action_queue);
        Fragment queue = screen(activity, DeezerNowPlayingQueueFragment.class, "Slow River");
        // The queue holds two rows at this point.
        assertEquals(2, list(queue).getAdapter().getCount());
        // the last track ends: the queue tells so and closes
        await(() -> ShadowToast.showedToast(string(R.string.Reached_the_end_of_the_playlist)) && !(top(activity) instanceof DeezerNowPlayingQueueFragment));
    }

    @Test
    public void nowPlayingControlsAreEnabled() throws Exception {
        DeezerActivity activity = signedIn(main);
        tap(home(activity, R.string.My_Playlists, DeezerPlaylistsFragment.class, "Road Trip"), string(R.string.Favorite_Tracks));
        DeezerTrackNowPlayingFragment nowPlaying = play(activity, screen(activity, PlaylistContentsFragment.class, "Neon Avenue"), "Neon Avenue", "Neon Avenue");
        // All five transport controls must be enabled while a track plays; the assertion message
        // names any that is not.
        for (ControlButton button : new ControlButton[]{ControlButton.REPEAT, ControlButton.PREVIOUS_TRACK, ControlButton.PLAY_PAUSE, ControlButton.NEXT_TRACK, ControlButton.SHUFFLE}) {
            assertTrue(button.name(), control(nowPlaying, button).isEnabled());
        }
    }

    @Test
    public void theShuffleButtonTogglesShuffleAndShowsIt() throws Exception {
        DeezerActivity activity = signedIn(main);
        tap(home(activity, R.string.My_Playlists, DeezerPlaylistsFragment.class, "Road Trip"), string(R.string.Favorite_Tracks));
        DeezerTrackNowPlayingFragment nowPlaying = play(activity, screen(activity, PlaylistContentsFragment.class, "Neon Avenue"), "Neon Avenue", "Neon Avenue");
        View shuffle = control(nowPlaying, ControlButton.SHUFFLE);
        // The toggle is checked against the starting state, so the test holds whether shuffle
        // begins on or off.
        boolean shuffled = deezer.isShuffle();
        shuffle.performClick();
        assertEquals(!shuffled, deezer.isShuffle());
        // The button's selected state must follow the manager's flag after each click.
        assertEquals(!shuffled, shuffle.isSelected());
        shuffle.performClick();
        assertEquals(shuffled, deezer.isShuffle());
        assertEquals(shuffled, shuffle.isSelected());
    }

    @Test
    public void favouritesAreAddedAndRemovedAfterConfirming() throws Exception {
        DeezerActivity activity = signedIn(main);
        // From search results, addToFavorite adds the album and confirms with a toast naming it.
        menu(search(activity, "city", R.id.deezer_search_albums, DeezerSearchAlbumsFragment.class, "City Lights"), "City Lights", R.id.addToFavorite);
        await(() -> ShadowToast.showedToast(string(R.string.Deezer_Added_To_Favorites, "City Lights")));
        Fragment albums = home(activity, R.string.Deezer_Favorite_Albums, DeezerFavoriteAlbumsFragment.class, "City Lights");
        // On a favourites screen the same item removes, after a confirmation naming the album;
        // City Lights must stay listed.
        menu(albums, "Still Water", R.id.addToFavorite);
        assertEquals(string(R.string.Album_Delete_Message, "Still Water"), dialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> position(list(top(activity)), "Still Water") < 0 && position(list(top(activity)), "City Lights") >= 0);

        // Radio channels are added the same way and then show under Favourite Radios.
        menu(home(activity, R.string.Deezer_Radio_Channels, DeezerRadioChannelsFragment.class, "Chill Radio"), "Chill Radio", R.id.addToFavorite);
        await(() -> ShadowToast.showedToast(string(R.string.Deezer_Added_To_Favorites, "Chill Radio")));
        home(activity, R.string.Deezer_Favorite_Radios, DeezerFavoriteRadiosFragment.class, "Chill Radio");

        menu(home(activity, R.string.Deezer_Favorite_Artists, DeezerFavoriteArtistsFragment.class, "The Quiet Hours"), "The Quiet Hours", R.id.addToFavorite);
        assertEquals(string(R.string.Artist_Delete_Message, "The Quiet Hours"), dialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing The Quiet Hours leaves the favourite artists list empty.
        await(() -> list(top(activity)).getAdapter().getCount() == 0);

        menu(search(activity, "glass", R.id.deezer_search_tracks, DeezerSearchTracksFragment.class, "Glass Towers"), "Glass Towers", R.id.addToFavorite);
        // The added track is checked on the server: its tracks list for 401 must reach three ids.
        await(() -> DeezerServer.ids(401, "tracks").size() == 3);
    }

    @Test
    public void aTrackGoesToANewPlaylistAndOutOfOneAndAPlaylistIsDeleted() throws Exception {
        DeezerActivity activity = signedIn(main);
        menu(search(activity, "desert", R.id.deezer_search_tracks, DeezerSearchTracksFragment.class, "Desert Wind"), "Desert Wind", R.id.addToPlaylist);
        // Position 1 of the playlist choice dialog leads to a name field for a new playlist.
        dialog().getListView().performItemClick(null, 1, 0);
        // The list dialog gives way to one with a text field, where the new playlist is named
        // Evening.
        await(() -> dialog().getListView() == null);
        DeezerTests.editText(dialog()).setText("Evening");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.showedToast(string(R.string.Deezer_Added_To_Playlist, "Desert Wind", "Evening")));

        tap(home(activity, R.string.My_Playlists, DeezerPlaylistsFragment.class, "Evening"), "Road Trip");
        // Inside a playlist the same item takes the track out; Highway Song must vanish while
        // Desert Wind stays.
        menu(screen(activity, PlaylistContentsFragment.class, "Highway Song"), "Highway Song", R.id.addToPlaylist);
        await(() -> position(list(top(activity)), "Highway Song") < 0 && position(list(top(activity)), "Desert Wind") >= 0);

        activity.onBackPressed();
        // Back on My Playlists, the delete item removes Evening from the list.
        menu(screen(activity, DeezerPlaylistsFragment.class, "Evening"), "Evening", R.id.deezer_delete_playlist);
        await(() -> position(list(top(activity)), "Evening") < 0);
    }

    @Test
    public void aTrackGoesToItsAlbumAndArtist() throws Exception {
        DeezerActivity activity = signedIn(main);
        Fragment charts = home(activity, R.string.Deezer_Charts, DeezerChartsFragment.class, "Golden Hour");
        // goToAlbum opens the album screen; its arguments carry the album's name under the
        // album_name extra.
        menu(charts, "Golden Hour", R.id.goToAlbum);
        assertEquals("Sun Songs", screen(activity, DeezerAlbumContentsFragment.class, "Golden Hour").getArguments()
                .getString("com.solrovia.playfi.deezer.extra.album_name"));
        activity.onBackPressed();
        // goToArtist does the same for the artist under the artist_name extra.
        menu(screen(activity, DeezerChartsFragment.class, "Golden Hour"), "Golden Hour", R.id.goToArtist);
        assertEquals("Mira Sol", screen(activity, DeezerArtistContentFragment.class, "Golden Hour").getArguments()
                .getString("com.solrovia.playfi.deezer.extra.artist_name"));
    }

    @Test
    public void aStreamThatBreaksOffOpensTheErrorAlert() throws Exception {
        DeezerActivity activity = signedIn(main);
        // The server's outage flag is set before the chart track is tapped, so its stream breaks
        // off.
        DeezerServer.outage = true;
        tap(home(activity, R.string.Deezer_Charts, DeezerChartsFragment.class, "Golden Hour"), "Golden Hour");
        // The alert is launched from whichever activity ActivityTracker reports as current, so the
        // test waits for that activity's next started intent.
        await(() -> shadowOf(ActivityTracker.getInstance().getCurrentActivity()).peekNextStartedActivity() != null);
        // Builds the DeezerActivity from that intent; it shows Deezer_Error_Playback in a dialog
        // and comes up on Now Playing.
        DeezerActivity alerted = Robolectric.buildActivity(DeezerActivity.class,
                shadowOf(ActivityTracker.getInstance().getCurrentActivity()).getNextStartedActivity()).setup().get();
        assertEquals(string(R.string.Deezer_Error_Playback), dialogMessage());
        await(() -> top(alerted) instanceof DeezerTrackNowPlayingFragment);
    }
}
