package com.solrovia.playfi.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.pandora.ui.SignInFragment;
import com.solrovia.playfi.pandora.ui.nowplaying.PandoraNowPlayingFragment;
import com.solrovia.playfi.pandora.ui.stations.CreateStationFragment;
import com.solrovia.playfi.pandora.ui.stations.GenreStationsFragment;
import com.solrovia.playfi.pandora.ui.stations.SavedStationsFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.pandora.ErrorCode;
import com.solrovia.playfi.sdk.pandora.ErrorManager;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.pandora.Rating;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.pandora.PandoraServer;
import stubs.speaker.SpeakerStandIn;

/**
 * One test a Pandora job, each from the app's main menu as a user goes, with a stand-in speaker and the stand-in
 * Pandora service.
 */
@RunWith(RobolectricTestRunner.class)
public class PandoraJobsTest {

    /**
     * The speaker is paired into this zone, so every playback check reads it.
     */
    private static final ZoneType ZONE = ZoneType.ZONE_0;
    private final PlayerManager player = PlayerManager.getInstance();
    private SpeakerStandIn speaker;
    private MainMenuActivity main;
    private ActivityController<PandoraActivity> controller;
    private PandoraActivity pandora;

    @Before
    public void startApp() throws Exception {
        PandoraServer.start();
        speaker = new SpeakerStandIn("127.0.0.95", "pd1", "Den", "140100");
        // With the static instance cleared, the next getInstance builds a fresh manager, without
        // the receivers an earlier test's app registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        main = AppStart.mainMenu(speaker.address).get();
        PlayFiController playFi = PlayFiController.getInstance();
        // The speaker is found asynchronously, so pairing waits until the device is known and the
        // test then waits until pairing completes.
        await(() -> playFi.getDevice(speaker.id) != null);
        playFi.pair(playFi.getDevice(speaker.id));
        await(() -> playFi.weArePaired(ZONE));
    }

    @After
    public void stopApp() {
        // The manager is disconnected and the zone released before the app stops and the speaker
        // closes.
        PandoraManager.getInstance().disconnect();
        player.release(ZONE);
        AppStart.stop();
        speaker.close();
        // These properties are cleared whether or not the test set them, so no setting carries
        // into the next test.
        for (String setting : new String[]{"pandora.server", "pandora.partner_user", "pandora.partner_password"}) {
            System.clearProperty(setting);
        }
    }

    // ---------------------------------------------------------------- the user's steps

    /** Taps Pandora in the main menu. */
    private PandoraActivity open() throws Exception {
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        // Scans every row and keeps the last one titled Pandora; the cast requires each row to be
        // a ListItem.
        int position = -1;
        for (int i = 0; i < services.getCount(); i++) {
            if ("Pandora".equals(String.valueOf(((ListItem) services.getItemAtPosition(i)).getTitle()))) {
                position = i;
            }
        }
        shadowOf(services).performItemClick(position);
        // Robolectric does not start the activity the menu asked for, so the recorded intent
        // builds it, and setup() takes it through create to resume.
        controller = Robolectric.buildActivity(PandoraActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        pandora = controller.get();
        // The activity is usable once its container holds a fragment with a view.
        await(() -> top() != null && top().getView() != null);
        return pandora;
    }

    private Fragment top() {
        return pandora.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Signs in on the sign-in screen; the next screen when it works, else the sign-in screen with its error. */
    private void signIn(String password) throws Exception {
        Fragment signIn = screen(SignInFragment.class, null);
        ((EditText) signIn.getView().findViewById(R.id.pandora_email)).setText("listener@example.com");
        ((EditText) signIn.getView().findViewById(R.id.pandora_password)).setText(password);
        // Returns without waiting; the caller waits for the next screen or for the error text.
        signIn.getView().findViewById(R.id.pandora_sign_in_button).performClick();
    }

    private Fragment signedIn() throws Exception {
        open();
        signIn("open sesame");
        // Sign-in counts as done once the saved stations show "Miles Davis Radio".
        return screen(SavedStationsFragment.class, "Miles Davis Radio");
    }

    /** Waits until the screen of the given class shows the row (null: any screen of it). */
    private Fragment screen(Class<?> type, String row) throws Exception {
        // position() gives -1 while the fragment has no view or list, so the condition stays false
        // instead of throwing while the screen lays out.
        await(() -> type.isInstance(top()) && top().getView() != null && (row == null || position(top(), row) >= 0));
        return top();
    }

    private static ListView list(Fragment fragment) {
        // Null while the fragment's view is not yet created.
        return fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    private static List<String> rows(Fragment fragment) {
        List<String> titles = new ArrayList<>();
        Adapter adapter = list(fragment).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Every adapter item is cast to ListItem, the first "Shuffle" row the tests expect
            // included.
            titles.add(String.valueOf(((ListItem) adapter.getItem(i)).getTitle()));
        }
        return titles;
    }

    private static int position(Fragment fragment, String title) {
        // rows() keeps every adapter item in order, so an index in it is the list position.
        return list(fragment) == null ? -1 : rows(fragment).indexOf(title);
    }

    private static void tap(Fragment fragment, String title) {
        // Asserts instead of waiting; callers reach the row through screen(), which has already
        // waited for it.
        assertTrue("no row " + title, position(fragment, title) >= 0);
        shadowOf(list(fragment)).performItemClick(position(fragment, title));
    }

    /** Opens the row's menu (its menu button) and picks the item. */
    private static void rowMenu(Fragment fragment, String title, int item) {
        // The popup is held in the wrapped adapter's mPopupMenu field, so the header wrapper is
        // taken off first.
        Adapter adapter = list(fragment).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // A fresh row view is built from the adapter, so the row need not be visible on screen.
        adapter.getView(position(fragment, title), null, list(fragment)).findViewById(R.id.context_menu).performClick();
        PopupMenu menu = ReflectionHelpers.getField(adapter, "mPopupMenu");
        // A disabled item fails the test here instead of being chosen without effect.
        assertTrue("item disabled", menu.getMenu().findItem(item).isEnabled());
        menu.getMenu().performIdentifierAction(item, 0);
    }

    private static AlertDialog dialog() throws Exception {
        // Waits until the latest dialog is an AlertDialog and is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void search(Fragment create, String text) {
        EditText search = (EditText) create.getView().findViewById(R.id.pandora_search_text);
        search.setText(text);
        // Sends the keyboard's search action, which runs the search for the text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The Now Playing screen's controls: thumbs down, play/pause, skip, thumbs up. */
    private static View control(Fragment nowPlaying, int index) {
        // By its doc comment, the children are 0 thumbs down, 1 play/pause, 2 skip and 3 thumbs
        // up.
        return ((ViewGroup) nowPlaying.getView().findViewById(R.id.playback_controls_layout)).getChildAt(index);
    }

    private static String trackTitle(Fragment nowPlaying) {
        return ((TextView) nowPlaying.getView().findViewById(R.id.track_title)).getText().toString();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // AppStart.await is tried a second time when the first returns false, so a slow condition
        // gets two waits before "timed out".
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void signInTellsAWrongPasswordThenShowsTheSavedStations() throws Exception {
        open();
        signIn("guess");
        // A wrong password keeps the sign-in screen and shows the service's message in its error
        // field.
        await(() -> "Invalid email or password.".equals(((TextView) top().getView().findViewById(R.id.pandora_sign_in_error)).getText().toString()));
        signIn("open sesame");
        // The second sign-in works and lists the saved stations, "Shuffle" first.
        assertEquals(Arrays.asList("Shuffle", "Miles Davis Radio", "Blues Classics"), rows(screen(SavedStationsFragment.class, "Blues Classics")));
    }

    @Test
    public void savedStationsSortByNameAndTheLastStationResumes() throws Exception {
        signedIn();
        shadowOf(pandora).clickMenuItem(R.id.action_sort_by_name);
        // Sorting by name keeps "Shuffle" first and orders the stations after it.
        await(() -> rows(top()).equals(Arrays.asList("Shuffle", "Blues Classics", "Miles Davis Radio")));
        tap(top(), "Blues Classics");
        screen(PandoraNowPlayingFragment.class, null);
        await(() -> player.isPlaying(ZONE));
        // The player stops and the activity is destroyed, so the second open starts from nothing
        // in the UI.
        player.stop(ZONE);
        await(() -> !player.isPlaying(ZONE));
        controller.pause().stop().destroy();

        open();
        // Opening again goes straight to Now Playing and resumes the last station.
        screen(PandoraNowPlayingFragment.class, null);
        // More than 10000 bytes at the speaker shows that audio flows, not only that the play
        // state is set.
        await(() -> player.isPlaying(ZONE) && speaker.audioBytes() > 10000);
        assertEquals("Blues Classics", PandoraManager.getInstance().getCurrentStation().getName());
    }

    @Test
    public void aStationPlaysAndNowPlayingRatesSkipsUpToTheLimitAndPauses() throws Exception {
        tap(signedIn(), "Miles Davis Radio");
        Fragment nowPlaying = screen(PandoraNowPlayingFragment.class, null);
        await(() -> player.isPlaying(ZONE) && speaker.audioBytes() > 10000);
        assertEquals(MediaType.PANDORA_MEDIA, player.getMediaType(ZONE));
        assertEquals("So What", trackTitle(nowPlaying));

        control(nowPlaying, 3).performClick();
        // Thumbs up shows in the manager's rating of the current track.
        await(() -> PandoraManager.getInstance().getRating() == Rating.THUMBS_UP);
        control(nowPlaying, 0).performClick(); // thumbs down skips the track
        await(() -> "Blue in Green".equals(trackTitle(nowPlaying)));
        // The thumbs down counted as skip 1, so this loop makes skips 2 and 3, each waiting for
        // the track token to change.
        for (int skip = 2; skip <= 3; skip++) {
            String before = PandoraManager.getInstance().getCurrentTrack().getTrackToken();
            control(nowPlaying, 2).performClick();
            await(() -> !before.equals(PandoraManager.getInstance().getCurrentTrack().getTrackToken()));
        }
        String last = PandoraManager.getInstance().getCurrentTrack().getTrackToken();
        control(nowPlaying, 2).performClick(); // past the station's skip limit of 3
        // The fourth skip is refused with a toast.
        assertEquals("You have reached the skip limit of this station. Please try again later.", ShadowToast.getTextOfLatestToast());
        // The track stays the same after the refusal.
        assertEquals(last, PandoraManager.getInstance().getCurrentTrack().getTrackToken());

        await(() -> player.isPlaying(ZONE) && !player.isPlayerBusy(ZONE)); // the track after the skips has started
        control(nowPlaying, 1).performClick();
        // Play/pause now pauses the zone.
        await(() -> player.isPaused(ZONE));
    }

    @Test
    public void aStationIsRenamedAndAnotherDeleted() throws Exception {
        Fragment stations = signedIn();
        rowMenu(stations, "Miles Davis Radio", R.id.rename);
        // The rename item opens a dialog with a name field.
        AlertDialog rename = dialog();
        ((EditText) rename.findViewById(R.id.pandora_station_name)).setText("Kind of Blue Radio");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(top()).equals(Arrays.asList("Shuffle", "Kind of Blue Radio", "Blues Classics")));

        rowMenu(top(), "Blues Classics", R.id.delete);
        // Delete asks to confirm; the positive button removes the station.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(top()).equals(Arrays.asList("Shuffle", "Kind of Blue Radio")));
        // The server's own list shows the rename and the deletion as well as the screen does.
        assertEquals(Arrays.asList("QuickMix", "Kind of Blue Radio"), PandoraServer.stationNames());
    }

    @Test
    public void varietyAddsAnArtistToAStation() throws Exception {
        rowMenu(signedIn(), "Miles Davis Radio", R.id.addVariety);
        Fragment variety = screen(CreateStationFragment.class, null);
        // The variety screen searches as the create screen does.
        search(variety, "muddy");
        tap(screen(CreateStationFragment.class, "Muddy Waters"), "Muddy Waters");
        // Choosing the artist returns to the saved stations.
        screen(SavedStationsFragment.class, "Miles Davis Radio");
        // The server stores the station's genres as a JSON array, now with "Blues" added after
        // "Jazz".
        assertEquals("[\"Jazz\",\"Blues\"]", PandoraServer.genres("Miles Davis Radio"));
    }

    @Test
    public void aStationIsCreatedBySearchAndFromAGenre() throws Exception {
        signedIn();
        shadowOf(pandora).clickMenuItem(R.id.menu_create_station);
        search(screen(CreateStationFragment.class, null), "pata");
        // Search results are titled "song - artist"; choosing one creates a station and plays it.
        tap(screen(CreateStationFragment.class, "Pata Pata - Miriam Makeba"), "Pata Pata - Miriam Makeba");
        screen(PandoraNowPlayingFragment.class, null);
        await(() -> player.isPlaying(ZONE) && "Pata Pata Radio".equals(PandoraManager.getInstance().getCurrentStation().getName()));

        // Two back presses leave the screens opened since the saved stations, where the genre menu
        // item is chosen.
        pandora.onBackPressed();
        pandora.onBackPressed();
        shadowOf(pandora).clickMenuItem(R.id.menu_browse_genres);
        tap(screen(GenreStationsFragment.class, "Afropop"), "Afropop");
        screen(PandoraNowPlayingFragment.class, null);
        await(() -> "Afropop".equals(PandoraManager.getInstance().getCurrentStation().getName()));
        // In the server's list the new stations come after QuickMix, the newest first.
        assertEquals(Arrays.asList("QuickMix", "Afropop", "Pata Pata Radio", "Miles Davis Radio", "Blues Classics"),
                PandoraServer.stationNames());
    }

    @Test
    public void signOutReturnsToSignIn() throws Exception {
        signedIn();
        shadowOf(pandora).clickMenuItem(R.id.action_sign_out);
        // Sign-out asks to confirm first.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen(SignInFragment.class, null);
        assertFalse(PandoraManager.getInstance().isLoggedIn());
    }

    @Test
    public void aListenerAwayForTheTimeoutIsAskedWhetherStillListening() throws Exception {
        // The server's timing is set so the listening timeout is reached while the test waits.
        PandoraServer.setTiming(1, 0.0001);
        tap(signedIn(), "Miles Davis Radio");
        await(() -> PandoraManager.getInstance().isPlaybackTimedOut() && player.isPaused(ZONE));
        // Pausing and resuming the activity brings it back to the foreground, where it starts the
        // timeout dialog activity.
        controller.pause().resume();
        await(() -> shadowOf(pandora).peekNextStartedActivity() != null);
        Intent asked = shadowOf(pandora).getNextStartedActivity();
        assertEquals(PandoraPlaybackTimeoutDialogActivity.class.getName(), asked.getComponent().getClassName());
        // Robolectric does not start the requested activity, so the test builds it from the
        // recorded intent.
        Robolectric.buildActivity(PandoraPlaybackTimeoutDialogActivity.class, asked).setup();
        AlertDialog still = dialog();
        assertEquals("Are you still listening? Pandora has paused.",
                ((TextView) still.findViewById(android.R.id.message)).getText().toString());
        still.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "Yes" plays again and clears the timed-out state.
        await(() -> player.isPlaying(ZONE) && !PandoraManager.getInstance().isPlaybackTimedOut());
    }

    @Test
    public void anAccountNoLongerActiveOpensPandoraWithItsError() throws Exception {
        signedIn();
        // The next call to the server fails because the account is no longer active.
        PandoraServer.setUserActive(false);
        shadowOf(pandora).clickMenuItem(R.id.action_sort_by_name);
        await(() -> shadowOf(pandora).peekNextStartedActivity() != null);
        Intent opened = shadowOf(pandora).getNextStartedActivity();
        // The app reopens Pandora with an extra flag instead of showing the error in place.
        assertTrue(opened.getBooleanExtra("PandoraLaunchedGeneralErrorDialogExternally", false));
        Robolectric.buildActivity(PandoraActivity.class, opened).setup();
        // The reopened activity shows the account error in its dialog.
        assertEquals("Your Pandora account is not active.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theStationsStopListeningToTheirZoneWhenLeftAfterAnErrorSwitchedTheZone() throws Exception {
        Fragment stations = signedIn();
        ErrorManager.getInstance().setError(ErrorCode.PLAYBACK_ERROR, ZoneType.ZONE_1); // Pandora failed in another zone
        await(() -> PlayFiController.getInstance().getCurrentZone() == ZoneType.ZONE_1);
        ErrorManager.getInstance().clearError();
        // Pausing the activity leaves the stations screen, which must then stop listening to the
        // zone.
        controller.pause();
        // Reads the player's private zones array by the zone's ordinal to reach that zone's
        // listener list.
        Object zone = ((Object[]) ReflectionHelpers.getField(player, "zones"))[ZONE.ordinal()];
        assertFalse(((List<?>) ReflectionHelpers.getField(zone, "listeners")).contains(stations));
    }
}
