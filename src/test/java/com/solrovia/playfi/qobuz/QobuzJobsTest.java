package com.solrovia.playfi.qobuz;

import static com.solrovia.playfi.qobuz.QobuzTests.PASSWORD;
import static com.solrovia.playfi.qobuz.QobuzTests.await;
import static com.solrovia.playfi.qobuz.QobuzTests.list;
import static com.solrovia.playfi.qobuz.QobuzTests.menu;
import static com.solrovia.playfi.qobuz.QobuzTests.openQobuz;
import static com.solrovia.playfi.qobuz.QobuzTests.position;
import static com.solrovia.playfi.qobuz.QobuzTests.screen;
import static com.solrovia.playfi.qobuz.QobuzTests.signIn;
import static com.solrovia.playfi.qobuz.QobuzTests.signedIn;
import static com.solrovia.playfi.qobuz.QobuzTests.tap;
import static com.solrovia.playfi.qobuz.QobuzTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.qobuz.ui.nowplaying.AbsQobuzNowPlayingFragment;
import com.solrovia.playfi.qobuz.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzAlbumContentsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzArtistContentsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzDiscoverFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzFavoriteAlbumsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzFeaturedAlbumsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzFeaturedPlaylistsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzLoginFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzPlaylistContentsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzPurchasesFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzSearchFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzSearchResultsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzSearchSuggestionsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzSearchTracksFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzSettingsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzUserPlaylistsFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayModeEnum;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.QobuzConstants;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.widget.AbsNowPlayingFragment.ControlButton;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.qobuz.ShadowPlayFiQobuzSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * One test a Qobuz job, each from the app's main menu as a user goes, with a stand-in speaker and
 * the stand-in Qobuz service.
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzJobsTest {

    /**
     * A new speaker is made for each test, so audio and commands counted in one test start from
     * empty.
     */
    private SpeakerStandIn speaker;
    private MainMenuActivity main;
    /**
     * A singleton whose queue, shuffle and repeat state carry across the app, read directly by the
     * assertions.
     */
    private final QobuzManager qobuz = QobuzManager.getInstance();

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.2", "qb1", "Kitchen", "140100");
        main = QobuzTests.startApp(speaker);
    }

    @After
    public void stopApp() {
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        PlayFiController.getInstance().shutdown();
        speaker.close();
    }

    /** Opens an album from Discover and plays the given track of it: Now Playing shows. */
    private AbsQobuzNowPlayingFragment play(QobuzActivity activity, String album, String track) throws Exception {
        // Taps the album on whatever screen is on top, waits for the album's contents to list the
        // track, taps it, and returns the Now Playing fragment once it shows.
        tap(top(activity), album);
        tap(screen(activity, QobuzAlbumContentsFragment.class, track), track);
        return (AbsQobuzNowPlayingFragment) screen(activity, AbsQobuzNowPlayingFragment.class, null);
    }

    private static void tapControl(AbsQobuzNowPlayingFragment nowPlaying, ControlButton button) {
        // findControlButton is called by reflection because the tests have no other way to reach a
        // control by its button type.
        View control = ReflectionHelpers.callInstanceMethod(nowPlaying, "findControlButton",
                ReflectionHelpers.ClassParameter.from(ControlButton.class, button));
        control.performClick();
    }

    private String current() {
        // Gives null when nothing is current, so polling conditions written as
        // "title".equals(current()) stay false instead of throwing.
        return qobuz.getCurrentTrack() != null ? qobuz.getCurrentTrack().getTitle() : null;
    }

    private String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void signInRefusesAWrongPasswordAndSignOutClearsTheQueue() throws Exception {
        QobuzActivity activity = openQobuz(main);
        assertTrue(top(activity) instanceof QobuzLoginFragment);
        // A wrong password first; the login screen must show the failure text before the right
        // password is tried.
        signIn(activity, "Secret");
        await(() -> main.getString(R.string.Qobuz_Sign_In_Failed).equals(text(top(activity), R.id.qobuz_login_error)));

        signIn(activity, PASSWORD);
        // Signing in does not wait for Discover, so screenOf waits before the album is tapped.
        play(screenOf(activity), "Night Roads", "Neon Rain");
        // More than 1000 bytes at the speaker is taken as proof that playback really streamed.
        await(() -> speaker.audio.size() > 1000);
        // Playing a track of "Night Roads" queues that album's two tracks.
        assertEquals(2, qobuz.getQueueTracks().getItems().length);

        shadowOf(activity).clickMenuItem(R.id.qobuz_settings);
        screen(activity, QobuzSettingsFragment.class, null).getView().findViewById(R.id.qobuz_sign_out).performClick();
        await(() -> top(activity) instanceof QobuzLoginFragment);
        // Signing out must empty the queue as well as sign the manager out.
        assertEquals(0, qobuz.getQueueTracks().getItems().length);
        assertFalse(qobuz.isLoggedIn());
    }

    /** Waits for Discover after signing in. */
    private QobuzActivity screenOf(QobuzActivity activity) throws Exception {
        // Waits until Discover lists "Blue Hours", which shows that signing in has finished
        // loading.
        screen(activity, QobuzDiscoverFragment.class, "Blue Hours");
        return activity;
    }

    @Test
    public void discoverShowsItsSectionsAndSeeAllLists() throws Exception {
        QobuzActivity activity = signedIn(main);
        Fragment discover = top(activity);
        // Discover shows its section titles in upper case, so each resource string is upper-cased
        // before the search.
        for (int title : new int[]{R.string.New_Releases, R.string.Qobuz_Selected_By_Qobuz, R.string.Qobuz_Best_Sellers,
                R.string.Qobuz_Most_Streamed, R.string.Qobuz_Press_Awards, R.string.Qobuz_Playlists}) {
            assertTrue(position(list(discover), main.getString(title).toUpperCase()) >= 0);
        }

        tap(discover, main.getString(R.string.Qobuz_Press_Awards).toUpperCase());
        Fragment pressAwards = screen(activity, QobuzFeaturedAlbumsFragment.class, "Quiet Rooms");
        assertEquals(2, list(pressAwards).getAdapter().getCount());
        // Going back from a see-all list returns to Discover.
        activity.onBackPressed();
        tap(screen(activity, QobuzDiscoverFragment.class, null), main.getString(R.string.Qobuz_Playlists).toUpperCase());
        screen(activity, QobuzFeaturedPlaylistsFragment.class, "Harbour & Sea");
    }

    @Test
    public void searchSuggestsRemembersAndFindsEachKind() throws Exception {
        QobuzActivity activity = signedIn(main);
        shadowOf(activity).clickMenuItem(R.id.qobuz_search);
        Fragment search = screen(activity, QobuzSearchFragment.class, null);
        // The search field sits in the action bar's custom view, not in the fragment's own layout.
        SearchView searchView = (SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.songza_search_query);
        // A query set without submitting only asks for suggestions; "Harbour Songs" matches "har"
        // and "Blue Hours" must not appear.
        searchView.setQuery("har", false);
        await(() -> suggestions(search) != null && position(list(suggestions(search)), "Harbour Songs") >= 0);
        assertEquals(-1, position(list(suggestions(search)), "Blue Hours"));

        // Submitting swaps in the results child fragment, which is found by its tag once it
        // exists.
        searchView.setQuery("harbour", true);
        await(() -> search.getChildFragmentManager().findFragmentByTag("QobuzSearchResultsFragment") != null);
        Fragment results = search.getChildFragmentManager().findFragmentByTag("QobuzSearchResultsFragment");
        await(() -> results.getView() != null && position(list(results), "Harbour Bells") >= 0);
        assertTrue(position(list(results), "Harbour Songs") >= 0);
        assertTrue(position(list(results), "Harbour & Sea") >= 0);
        // Results hold an album, a track and a playlist for "harbour", but not the unrelated
        // "Night Drive".
        assertEquals(-1, position(list(results), "Night Drive"));

        // Tapping the upper-case Tracks header opens the full list of matching tracks.
        tap(results, main.getString(R.string.Tracks).toUpperCase());
        screen(activity, QobuzSearchTracksFragment.class, "Quiet Harbour");
        activity.onBackPressed();
        searchView = (SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.songza_search_query);
        // With the query cleared, the suggestions show the earlier submitted search "harbour" as
        // typed.
        searchView.setQuery("", false);
        await(() -> suggestions(search) != null && position(list(suggestions(search)), "harbour") >= 0);
    }

    private static Fragment suggestions(Fragment search) {
        Fragment suggestions = search.getChildFragmentManager().findFragmentByTag("QobuzSearchSuggestionsFragment");
        // Returns null until the suggestions child exists and has its view, so await can keep
        // polling without a null view.
        return suggestions instanceof QobuzSearchSuggestionsFragment && suggestions.getView() != null ? suggestions : null;
    }

    @Test
    public void albumArtistAndPlaylistContentsList() throws Exception {
        QobuzActivity activity = signedIn(main);
        tap(top(activity), "Blue Hours");
        Fragment album = screen(activity, QobuzAlbumContentsFragment.class, "Morning Light");
        // The "Blue Hours" album has three tracks.
        assertEquals(3, list(album).getAdapter().getCount());
        // The track's menu offers a way to its artist, whose page lists the album again.
        menu(album, "Quiet Harbour", R.id.seeArtist);
        Fragment artist = screen(activity, QobuzArtistContentsFragment.class, "Quiet Rooms");
        assertTrue(position(list(artist), "Blue Hours") >= 0);

        // Two backs leave the artist page and the album page and return to Discover.
        activity.onBackPressed();
        activity.onBackPressed();
        tap(screen(activity, QobuzDiscoverFragment.class, "Evening Jazz"), "Evening Jazz");
        Fragment playlist = screen(activity, QobuzPlaylistContentsFragment.class, "Night Drive");
        assertEquals(3, list(playlist).getAdapter().getCount());
    }

    @Test
    public void playingATrackPlayAllAndShuffleOpenNowPlaying() throws Exception {
        QobuzActivity activity = signedIn(main);
        play(activity, "Blue Hours", "Quiet Harbour");
        await(() -> speaker.audio.size() > 1000 && "Quiet Harbour".equals(current()));
        // Playing must have asked the service for this track's stream.
        assertTrue(ShadowPlayFiQobuzSDKJNI.getStreamRequests().contains("/qobuz/stream/1002"));
        // The speaker gets metadata as "title - artist".
        assertEquals("Quiet Harbour - Ada Quartet", speaker.metadata);

        activity.onBackPressed();
        screen(activity, QobuzAlbumContentsFragment.class, null);
        // Shuffle from the album menu turns shuffle on, queues all three tracks and opens Now
        // Playing.
        shadowOf(activity).clickMenuItem(R.id.shuffle);
        await(() -> qobuz.isShuffleEnabled() && top(activity) instanceof AbsQobuzNowPlayingFragment);
        assertEquals(3, qobuz.getQueueTracks().getItems().length);

        activity.onBackPressed();
        activity.onBackPressed();
        tap(screen(activity, QobuzDiscoverFragment.class, "Night Roads"), "Night Roads");
        screen(activity, QobuzAlbumContentsFragment.class, "Neon Rain");
        // Play all on "Night Roads" starts at its first track, "Night Drive", and queues its two
        // tracks.
        shadowOf(activity).clickMenuItem(R.id.playAll);
        await(() -> "Night Drive".equals(current()) && top(activity) instanceof AbsQobuzNowPlayingFragment);
        assertEquals(2, qobuz.getQueueTracks().getItems().length);
    }

    @Test
    public void nowPlayingControlsTheQueueAndShowsTheQuality() throws Exception {
        QobuzActivity activity = signedIn(main);
        AbsQobuzNowPlayingFragment nowPlaying = play(activity, "Blue Hours", "Morning Light");
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        // Without a quality change, Now Playing shows the MP3 320 kbps label.
        await(() -> main.getString(R.string.Mp3_320_kbps).equals(text(nowPlaying, R.id.quality_label)));
        assertEquals("Morning Light", text(nowPlaying, R.id.track_title));
        SeekBar seek = (SeekBar) nowPlaying.getView().findViewById(R.id.now_playing_seek_bar);
        seek.setProgress(500);
        // Calling the stop-tracking listener by hand acts like the user letting go of the bar,
        // which must send exactly one seek command.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        await(() -> speaker.received("TRACK_SEEK_COMMAND_TO_GATEWAY").size() == 1);

        tapControl(nowPlaying, ControlButton.PLAY_PAUSE);
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0));
        tapControl(nowPlaying, ControlButton.PLAY_PAUSE);
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));

        tapControl(nowPlaying, ControlButton.NEXT_TRACK);
        await(() -> "Quiet Harbour".equals(text(nowPlaying, R.id.track_title)));
        // Next moves from "Morning Light" at index 0 to "Quiet Harbour" at index 1.
        assertEquals(1, qobuz.getCurrentTrackIndex());
        // While a track plays, "previous" starts it again.
        int requests = ShadowPlayFiQobuzSDKJNI.getStreamRequests().size();
        tapControl(nowPlaying, ControlButton.PREVIOUS_TRACK);
        await(() -> ShadowPlayFiQobuzSDKJNI.getStreamRequests().size() > requests && "Quiet Harbour".equals(current()));

        tapControl(nowPlaying, ControlButton.REPEAT);
        // A single tap on repeat from the starting mode gives REPEAT_ALL.
        assertEquals(PlayModeEnum.REPEAT_ALL, qobuz.getRepeatMode());
        tapControl(nowPlaying, ControlButton.SHUFFLE);
        assertTrue(qobuz.isShuffleEnabled());
    }

    @Test
    public void nowPlayingControlsAreEnabled() throws Exception {
        QobuzActivity activity = signedIn(main);
        AbsQobuzNowPlayingFragment nowPlaying = play(activity, "Blue Hours", "Morning Light");
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        for (ControlButton button : new ControlButton[]{ControlButton.REPEAT, ControlButton.PREVIOUS_TRACK, ControlButton.PLAY_PAUSE, ControlButton.NEXT_TRACK, ControlButton.SHUFFLE}) {
            View control = ReflectionHelpers.callInstanceMethod(nowPlaying, "findControlButton", ReflectionHelpers.ClassParameter.from(ControlButton.class, button));
            // The button name is the failure message, so a failing run names the disabled control.
            assertTrue(button.name(), control.isEnabled());
        }
    }

    @Test
    public void playQueueShowsTracksAddedNextAndLast() throws Exception {
        QobuzActivity activity = signedIn(main);
        play(activity, "Night Roads", "Night Drive");
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        activity.onBackPressed();
        activity.onBackPressed();
        Fragment discover = screen(activity, QobuzDiscoverFragment.class, "Harbour Songs");
        menu(discover, "Harbour Songs", R.id.playNext);
        // The queue goes from the two tracks of "Night Roads" to four after "Harbour Songs" is
        // added to play next.
        await(() -> qobuz.getQueueTracks().getItems().length == 4);
        menu(discover, "Quiet Rooms", R.id.addToPlayQueue);
        // Adding "Quiet Rooms" to the end brings it to six.
        await(() -> qobuz.getQueueTracks().getItems().length == 6);

        tap(discover, "Night Roads");
        // Playing "Night Drive" again from its album does not reset the six-entry queue, as the
        // count below shows.
        tap(screen(activity, QobuzAlbumContentsFragment.class, "Night Drive"), "Night Drive");
        screen(activity, AbsQobuzNowPlayingFragment.class, null);
        shadowOf(activity).clickMenuItem(R.id.action_queue);
        Fragment queue = screen(activity, NowPlayingQueueFragment.class, "Room Two");
        // The second row is "Harbour Bells", from the album added to play next, so that album sits
        // right after the first entry.
        assertEquals("Harbour Bells", ((com.solrovia.playfi.widget.ListItem) list(queue).getAdapter().getItem(1)).getTitle());
        assertEquals(6, list(queue).getAdapter().getCount());
    }

    @Test
    public void favouritesAreAddedListedAndRemoved() throws Exception {
        QobuzActivity activity = signedIn(main);
        menu(top(activity), "Night Roads", R.id.addToFavorites);
        // The toast names the album, which confirms the add went through the service.
        await(() -> ShadowToast.showedToast(main.getString(R.string.Qobuz_Added_To_Favorites, "Night Roads")));
        shadowOf(activity).clickMenuItem(R.id.qobuz_favorite_albums);
        Fragment favorites = screen(activity, QobuzFavoriteAlbumsFragment.class, "Night Roads");
        assertEquals(1, list(favorites).getAdapter().getCount());

        // The same menu item on a favourite removes it, shown by the "removed" toast.
        menu(favorites, "Night Roads", R.id.addToFavorites);
        await(() -> ShadowToast.showedToast(main.getString(R.string.Qobuz_Removed_From_Favorites, "Night Roads")));
        shadowOf(activity).clickMenuItem(R.id.qobuz_favorite_albums);
        // The reopened list is polled until its view and adapter exist and it is empty, since the
        // refresh arrives asynchronously.
        await(() -> top(activity) instanceof QobuzFavoriteAlbumsFragment && top(activity).getView() != null
                && list(top(activity)).getAdapter() != null && list(top(activity)).getAdapter().getCount() == 0);
    }

    @Test
    public void playlistsAreSubscribedCreatedRenamedAndDeleted() throws Exception {
        QobuzActivity activity = signedIn(main);
        menu(top(activity), "Evening Jazz", R.id.subscribe);
        await(() -> ShadowToast.showedToast(main.getString(R.string.Qobuz_Subscribed, "Evening Jazz")));

        tap(top(activity), "Blue Hours");
        menu(screen(activity, QobuzAlbumContentsFragment.class, "Blue Hour"), "Blue Hour", R.id.addToPlaylist);
        AlertDialog choose = latestDialog();
        // The first entry of the playlist chooser leads to a dialog asking for a new playlist
        // name.
        choose.getListView().performItemClick(null, 0, 0);
        AlertDialog name = latestDialog();
        editText(name).setText("Road Trip");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast names the new playlist, which confirms both creation and the added track.
        await(() -> ShadowToast.showedToast(main.getString(R.string.Qobuz_Added_To_Playlist, "Road Trip")));

        shadowOf(activity).clickMenuItem(R.id.qobuz_my_playlists);
        Fragment mine = screen(activity, QobuzUserPlaylistsFragment.class, "Road Trip");
        // A subscribed playlist appears among the user's playlists next to the ones they made.
        assertTrue(position(list(mine), "Evening Jazz") >= 0);
        menu(mine, "Road Trip", R.id.rename);
        AlertDialog rename = latestDialog();
        editText(rename).setText("Long Road");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> position(list(top(activity)), "Long Road") >= 0);

        menu(top(activity), "Long Road", R.id.delete);
        // Delete asks for confirmation; after it the renamed playlist is gone and the subscribed
        // one stays.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> position(list(top(activity)), "Long Road") < 0 && position(list(top(activity)), "Evening Jazz") >= 0);
    }

    @Test
    public void editingAPlaylistsNameKeepsItsDescription() throws Exception {
        QobuzActivity activity = signedIn(main);
        // The playlist is made through the manager, with a description, rather than through the
        // UI, so that only the edit dialog is tested.
        String id = String.valueOf(qobuz.createPlaylist("Road Trip", "Songs for the car", "1001").getPlaylistId());
        shadowOf(activity).clickMenuItem(R.id.qobuz_my_playlists);
        menu(screen(activity, QobuzUserPlaylistsFragment.class, "Road Trip"), "Road Trip", R.id.edit);
        AlertDialog edit = latestDialog();
        editText(edit).setText("Long Road");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> position(list(top(activity)), "Long Road") >= 0);
        // Changing the name in the edit dialog must leave the description as it was.
        assertEquals("Songs for the car", qobuz.getPlaylist(id, QobuzConstants.PlaylistExtra.EXTRA_TRACKS, 10, 0).getDescription());
    }

    /** The text field of a dialog. */
    private static EditText editText(AlertDialog dialog) {
        // A breadth-first walk from the dialog's decor view returns the first EditText it meets.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof EditText) {
                return (EditText) view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        // Reached only when the dialog's view tree has no text field.
        throw new AssertionError("no text field");
    }

    private static AlertDialog latestDialog() throws Exception {
        // Dialogs appear asynchronously, so this waits until the newest one is an AlertDialog that
        // is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aTrackListThatCannotLoadTellsTheServiceError() throws Exception {
        QobuzActivity activity = signedIn(main);
        ShadowPlayFiQobuzSDKJNI.reset(); // the service has forgotten the session
        shadowOf(activity).clickMenuItem(R.id.qobuz_favorite_tracks);
        // The toast shows the error code's enum name as it is.
        await(() -> ShadowToast.showedToast(QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_UNAUTH.name()));
    }

    @Test
    public void purchasesListTheBoughtAlbums() throws Exception {
        QobuzActivity activity = signedIn(main);
        shadowOf(activity).clickMenuItem(R.id.qobuz_purchases);
        Fragment purchases = screen(activity, QobuzPurchasesFragment.class, "Night Roads");
        // Only the one bought album is listed.
        assertEquals(1, list(purchases).getAdapter().getCount());
    }

    @Test
    public void streamingQualityOffersCdAtMostWithoutHiRes() throws Exception {
        QobuzActivity activity = signedIn(main);
        shadowOf(activity).clickMenuItem(R.id.qobuz_settings);
        RadioGroup qualities = (RadioGroup) screen(activity, QobuzSettingsFragment.class, null).getView().findViewById(R.id.qobuz_quality);
        // Without hi-res the settings offer two qualities, and the second, clicked next, is CD
        // quality.
        assertEquals(2, qualities.getChildCount());
        ((RadioButton) qualities.getChildAt(1)).performClick();

        activity.onBackPressed();
        AbsQobuzNowPlayingFragment nowPlaying = play(screenOf(activity), "Blue Hours", "Morning Light");
        // The chosen quality shows in Now Playing as FLAC 16-bit / 44.1 kHz.
        await(() -> "FLAC 16-bit / 44.1 kHz".equals(text(nowPlaying, R.id.quality_label)));
        assertTrue(ShadowPlayFiQobuzSDKJNI.getStreamRequests().contains("/qobuz/stream/1001"));
    }

    @Test
    public void aRestrictedTrackPlaysWithAnAlert() throws Exception {
        QobuzActivity activity = signedIn(main);
        play(activity, "Harbour Songs", "Salt Wind");
        // A restricted track makes the app start another activity, which the test builds from the
        // started intent so that its alert shows.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        QobuzActivity alerted = Robolectric.buildActivity(QobuzActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        AlertDialog alert = latestDialog();
        // The alert names the track and the restriction reason the service gave.
        assertEquals(main.getString(R.string.Qobuz_Playback_Restricted_Message, "Salt Wind", "TrackRestrictedByRightHolders"),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        screen(alerted, AbsQobuzNowPlayingFragment.class, null);
        // Playback still reaches the speaker after the alert.
        await(() -> speaker.audio.size() > 1000);
    }

    @Test
    public void streamReportsWaitWhileOfflineAndGoOutWithTheNext() throws Exception {
        QobuzActivity activity = signedIn(main);
        // While offline, stream reports are kept in the app's database instead of being sent.
        ShadowPlayFiQobuzSDKJNI.setOffline(true);
        AbsQobuzNowPlayingFragment nowPlaying = play(activity, "Blue Hours", "Morning Light");
        // Starting "Morning Light" queues one report.
        await(() -> queuedReports() == 1 && PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        tapControl(nowPlaying, ControlButton.NEXT_TRACK);
        // Next adds its end report and the next track's start, giving three, and none has been
        // sent yet.
        await(() -> queuedReports() == 3 && PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        assertTrue(ShadowPlayFiQobuzSDKJNI.getReports().isEmpty());

        ShadowPlayFiQobuzSDKJNI.setOffline(false);
        tapControl(nowPlaying, ControlButton.NEXT_TRACK);
        // Back online, the next skip sends all five reports, START and END for the first two
        // tracks and START for the third, and empties the queue.
        await(() -> ShadowPlayFiQobuzSDKJNI.getReports().containsAll(Arrays.asList("START 1001", "END 1001", "START 1002", "END 1002", "START 1003"))
                && queuedReports() == 0);
    }

    /** The stream reports waiting in the app's database. */
    private static long queuedReports() {
        // Opens the app's qobuz.db read-only for the count; try-with-resources closes it after
        // each poll.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("qobuz.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(database, "stream_reporting");
        }
    }
}
