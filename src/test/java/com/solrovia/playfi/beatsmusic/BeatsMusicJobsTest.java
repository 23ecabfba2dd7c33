/*
 * Drives the Beats Music screens end to end under Robolectric. Each test starts the app against a
 * SpeakerStandIn, pairs zone 0 and opens Beats Music from the main menu, then taps rows, buttons
 * and menus while asserting on what the screens, ShadowPlayFiBeatsMusicSDKJNI and PlayerManager
 * report. The private helpers form a small vocabulary: open launches the activity and signIn fills
 * the form. top and screen find the fragment shown or its tab, position, row, tap and go work on
 * list rows by title, and menu opens a row's popup. Every helper reads the current top fragment,
 * so a step must await the previous screen change before the next one looks for views.
 */
package com.solrovia.playfi.beatsmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.beatsmusic.ui.BeatsMusicActivity;
import com.solrovia.playfi.beatsmusic.ui.GenreContentsFragment;
import com.solrovia.playfi.beatsmusic.ui.MainMenuFragment;
import com.solrovia.playfi.beatsmusic.ui.PlaylistContentsFragment;
import com.solrovia.playfi.beatsmusic.ui.genres.GenresFragment;
import com.solrovia.playfi.beatsmusic.ui.highlights.HighlightsFragment;
import com.solrovia.playfi.beatsmusic.ui.highlights.JustForYouFragment;
import com.solrovia.playfi.beatsmusic.ui.library.AlbumContentsFragment;
import com.solrovia.playfi.beatsmusic.ui.library.BeatsUserLibraryAlbumsFragment;
import com.solrovia.playfi.beatsmusic.ui.library.BeatsUserLibraryArtistsFragment;
import com.solrovia.playfi.beatsmusic.ui.library.BeatsUserLibraryTracksFragment;
import com.solrovia.playfi.beatsmusic.ui.library.MyLibraryFragment;
import com.solrovia.playfi.beatsmusic.ui.playlists.MyPlaylistsFragment;
import com.solrovia.playfi.beatsmusic.ui.playlists.SubscriptionsFragment;
import com.solrovia.playfi.beatsmusic.ui.playlists.UserPlaylistsFragment;
import com.solrovia.playfi.beatsmusic.ui.search.BeatsSearchAllFragment;
import com.solrovia.playfi.beatsmusic.ui.search.BeatsSearchResultFragment;
import com.solrovia.playfi.beatsmusic.ui.settings.BeatsSettingsFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.beatsmusic.ShadowPlayFiBeatsMusicSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * One test a Beats Music job, each from the app's main menu as a user goes, with a stand-in speaker and the
 * stand-in Beats Music service.
 */
@RunWith(RobolectricTestRunner.class)
public class BeatsMusicJobsTest {

    /**
     * Counts started tests across the class. It is static, so it outlives each test instance
     * (JUnit makes a new one per test) and every setup gets a different speaker id.
     */
    private static int run;
    private SpeakerStandIn speaker;
    private MainMenuActivity main;
    /**
     * Set by open and null until then, so helpers that call top must not run before open.
     */
    private BeatsMusicActivity activity;

    @Before
    public void startApp() throws Exception {
        // Clears the LocalBroadcastManager singleton so this test builds a new one instead of
        // reusing the instance created with an earlier test's context.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Resets the shadowed SDK before starting it; signInNeedsTheRightPasswordAndASubscription
        // expects to begin without a subscription.
        ShadowPlayFiBeatsMusicSDKJNI.reset();
        ShadowPlayFiBeatsMusicSDKJNI.start();
        // The expression parses as 200 + (run++ % 8), and the id is built after the increment. The
        // first test gets host part 200 and id "bm1", and the eighth gets 207 and "bm8". The ninth
        // wraps to 200 with "bm9", so ids never repeat while the host part cycles through eight
        // values.
        speaker = new SpeakerStandIn("127.0.0." + (200 + run++ % 8), "bm" + run, "Den", "140100");
        // get() yields the MainMenuActivity that every test starts from.
        main = AppStart.mainMenu(speaker.address).get();
        PlayFiController controller = PlayFiController.getInstance();
        // pair needs the device object, so the test first waits until the controller has found the
        // speaker by its id.
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        // Each test then begins with zone 0 paired, which the playback assertions on
        // ZoneType.ZONE_0 rely on.
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
    }

    @After
    public void stopApp() {
        // Tears down roughly in reverse of startApp: the zone 0 player first, then the app, the
        // speaker and the shadowed SDK.
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        AppStart.stop();
        speaker.close();
        ShadowPlayFiBeatsMusicSDKJNI.stop();
    }

    // ------------------------------------------------------------------ the screens as a user works them

    /** Taps Beats Music in the main menu and waits for its first screen. */
    private void open() throws Exception {
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        // The Beats row is found by its localized title rather than a fixed position.
        shadowOf(services).performItemClick(position(services, main.getString(R.string.Beats)));
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the main menu and the BeatsMusicActivity is built from it here.
        Intent next = shadowOf(main).getNextStartedActivity();
        // setup() drives the activity through create, start, resume and visible, so its fragments
        // are attached and inflated.
        activity = Robolectric.buildActivity(BeatsMusicActivity.class, next).setup().get();
        // Checking getView as well keeps callers from finding a fragment whose layout is not there
        // yet.
        await(() -> top() != null && top().getView() != null);
    }

    private void signIn(String user, String password) {
        // Precondition: the top fragment is the sign-in form. The click does not wait, so callers
        // await the status text or the next screen themselves.
        View form = top().getView();
        ((EditText) form.findViewById(R.id.beatsmusic_user_name)).setText(user);
        ((EditText) form.findViewById(R.id.beatsmusic_password)).setText(password);
        form.findViewById(R.id.beatsmusic_sign_in).performClick();
    }

    private String status() {
        // Callers compare this with localized strings such as R.string.Beats_Signed_In.
        return ((TextView) top().getView().findViewById(R.id.beatsmusic_status)).getText().toString();
    }

    /** Opens Beats Music signed in with a subscription, at its main menu, and goes through the rows named. */
    private void signedIn(String... rows) throws Exception {
        // Subscribing before sign-in makes the form lead straight to the main menu instead of
        // stopping at the Not Subscribed status.
        ShadowPlayFiBeatsMusicSDKJNI.subscribe(true);
        open();
        signIn("alice", "secret");
        screen(MainMenuFragment.class, "Highlights");
        // The signed-in main menu is expected to hold exactly six rows before any path is
        // followed.
        assertEquals(6, list(top()).getAdapter().getCount());
        for (String row : rows) {
            // Each row is looked up on the screen reached by the previous one, so the rows name a
            // path through successive screens.
            Fragment from = top();
            tap(list(top()), row);
            // Comparing against the fragment captured before the tap waits for a real screen
            // change, not just any fragment being present.
            await(() -> top() != from && top().getView() != null);
        }
    }

    private Fragment top() {
        // Null until the activity has committed a fragment to R.id.fragment_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The screen shown, or the tab of the screen shown, of the class, once its list has the row. */
    private Fragment screen(Class<?> type, String row) throws Exception {
        // A one-element array lets the lambda store its match, since a captured local must be
        // effectively final.
        Fragment[] found = new Fragment[1];
        await(() -> {
            // The top fragment wins when it has the type. Otherwise the loop takes the first child
            // fragment of that type, such as a ViewPager tab, because the conditional keeps any
            // match already found.
            found[0] = type.isInstance(top()) ? top() : null;
            for (Fragment tab : top().getChildFragmentManager().getFragments()) {
                found[0] = found[0] == null && type.isInstance(tab) ? tab : found[0];
            }
            // With row null, only the view is required. Otherwise the screen counts as found once
            // its list holds the row, which also waits out asynchronous loading.
            return found[0] != null && found[0].getView() != null && (row == null || position(list(found[0]), row) >= 0);
        });
        return found[0];
    }

    private static ListView list(Fragment screen) {
        // Each list screen is expected to give its ListView the platform id android.R.id.list.
        return (ListView) screen.getView().findViewById(android.R.id.list);
    }

    /** List position of the row titled so, or -1. */
    private static int position(ListView list, String title) {
        // A missing list or adapter yields -1 instead of throwing, so screen can poll a fragment
        // whose list is not built yet.
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Positions are adapter positions with header rows counted, which is what
            // performItemClick expects; items that are not ListItem are skipped.
            Object item = adapter.getItem(i);
            // String.valueOf compares CharSequence titles as text and keeps a null title from
            // throwing.
            if (item instanceof ListItem && title.equals(String.valueOf(((ListItem) item).getTitle()))) {
                return i;
            }
        }
        return -1;
    }

    private static ListItem row(ListView list, String title) {
        // Precondition: the row exists, since position -1 is passed on unchecked; callers first
        // wait for it through screen.
        return (ListItem) list.getAdapter().getItem(position(list, title));
    }

    private void tap(ListView list, String row) {
        int position = position(list, row);
        // Fails with the missing title instead of clicking position -1.
        assertTrue("no row " + row, position >= 0);
        shadowOf(list).performItemClick(position);
    }

    private void go(ListView list, String row) throws Exception {
        // Same step as one pass of the loop in signedIn: tap, then wait for a different top
        // fragment with its view.
        Fragment from = top();
        tap(list, row);
        await(() -> top() != from && top().getView() != null);
    }

    /** Opens the context menu of the row titled so; picks the item, when one is given. */
    private PopupMenu menu(ListView list, String row, int itemId) {
        int position = position(list, row);
        // Inflates a fresh row view for the position and clicks its context-menu button; the
        // adapter keeps the popup this opens.
        list.getAdapter().getView(position, null, list).findViewById(R.id.context_menu).performClick();
        // The popup is read from the adapter's private mPopupMenu field. When the list has header
        // views its adapter is a HeaderViewListAdapter, so the wrapped adapter that owns the field
        // is used.
        PopupMenu popup = ReflectionHelpers.getField(list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter(), "mPopupMenu");
        // itemId 0 opens the menu without picking an item, so the caller can wait for the items
        // first, as likeAndDislikeAPlaylist does.
        if (itemId != 0) {
            popup.getMenu().performIdentifierAction(itemId, 0);
        }
        return popup;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The second AppStart.await runs only when the first returns false, so a condition gets
        // two waiting periods before "timed out".
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void signInNeedsTheRightPasswordAndASubscription() throws Exception {
        open();
        // Without a sign-in the activity opens on the settings screen, which holds the sign-in
        // form.
        assertTrue(top() instanceof BeatsSettingsFragment);
        signIn("alice", "wrong");
        await(() -> activity.getString(R.string.Beats_Invalid_Credentials).equals(status()));
        signIn("alice", "secret");
        // The right password without a subscription keeps the user on settings with the Not
        // Subscribed status.
        await(() -> activity.getString(R.string.Beats_Not_Subscribed).equals(status()));
        assertTrue(top() instanceof BeatsSettingsFragment);
        // The subscribe button starts an activity for the service's subscription page; the
        // assertion reads its data URI.
        top().getView().findViewById(R.id.beatsmusic_subscribe).performClick();
        assertEquals("https://account.beatsmusic.com/subscription/subscribe",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        // Only the shadow's subscription changes; the same credentials now reach the main menu.
        ShadowPlayFiBeatsMusicSDKJNI.subscribe(true);
        signIn("alice", "secret");
        screen(MainMenuFragment.class, "My Library");
        go(list(top()), "Settings");
        await(() -> activity.getString(R.string.Beats_Signed_In).equals(status()));
        // While signed in, the same button signs out, leaving the status Not Signed In.
        top().getView().findViewById(R.id.beatsmusic_sign_in).performClick();
        await(() -> activity.getString(R.string.Beats_Not_Signed_In).equals(status()));
        activity.onBackPressed(); // the menu again, but signed out it opens nothing
        // Waits for the main menu to show again, then taps; signed out, the tap only shows the
        // Sign In Required toast.
        tap(list(screen(MainMenuFragment.class, "Highlights")), "Highlights");
        await(() -> activity.getString(R.string.Beats_Sign_In_Required).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(top() instanceof MainMenuFragment);
    }

    @Test
    public void justForYouShowsTheUsersRecommendations() throws Exception {
        signedIn("Just for You");
        // Waiting for a known row makes sure the recommendations have loaded before they are
        // counted.
        ListView list = list(screen(JustForYouFragment.class, "Indie Static"));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Cobalt Harbor", row(list, "Harbor Lights").getSubtitle());
    }

    @Test
    public void highlightsOpenAPlaylistWithItsSongs() throws Exception {
        signedIn("Highlights");
        ListView list = list(screen(HighlightsFragment.class, "Night Signals"));
        assertEquals("The best of electronic.", row(list, "Electric Nights").getSubtitle());
        go(list, "Electric Nights");
        ListView songs = list(screen(PlaylistContentsFragment.class, "Static Bloom"));
        // text1 is found in the list's header view, which names the playlist; the count of 4 songs
        // excludes header rows.
        assertEquals("Electric Nights", ((TextView) songs.findViewById(R.id.text1)).getText().toString());
        assertEquals(4, songs.getAdapter().getCount() - songs.getHeaderViewsCount());
        // The song stays listed but its row is disabled.
        assertTrue(row(songs, "Low Orbit").isDisabled());
        activity.onBackPressed();
        // Another Highlights row opens an album screen instead of a playlist.
        go(list(screen(HighlightsFragment.class, "Night Signals")), "Night Signals");
        ListView album = list(screen(AlbumContentsFragment.class, "Signal Fade"));
        assertEquals("Northlight", ((TextView) album.findViewById(R.id.text3)).getText().toString());
    }

    @Test
    public void genresOpenTheirPlaylists() throws Exception {
        signedIn("Find It");
        // "Jazz Harbor" only marks the genres as loaded; "Electronic" is then tapped.
        ListView genres = list(screen(GenresFragment.class, "Jazz Harbor"));
        go(genres, "Electronic");
        ListView playlists = list(screen(GenreContentsFragment.class, "Synth Harbor"));
        // Two playlists after the header rows, and the header names the genre.
        assertEquals(2, playlists.getAdapter().getCount() - playlists.getHeaderViewsCount());
        assertEquals("Electronic", ((TextView) playlists.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void myPlaylistsAndSubscriptionsOpenTheirSongs() throws Exception {
        signedIn("My Playlists");
        // My Playlists is a tabbed screen; screen finds its tabs among the child fragments.
        assertTrue(top() instanceof MyPlaylistsFragment);
        ListView mine = list(screen(UserPlaylistsFragment.class, "Quiet Evening"));
        // Pins the exact subtitle of a user playlist: its song count, then its duration.
        assertEquals("2 Songs - 0:6:40", row(mine, "Morning Run").getSubtitle());
        // Only waits for the subscriptions tab to load; its list is not used further.
        list(screen(SubscriptionsFragment.class, "Synth Harbor"));
        go(mine, "Morning Run");
        ListView songs = list(screen(PlaylistContentsFragment.class, "Salt Air"));
        assertEquals(2, songs.getAdapter().getCount() - songs.getHeaderViewsCount());
    }

    @Test
    public void aLibrarySongPlaysOnTheSpeakerButAnUnstreamableOneDoesNot() throws Exception {
        signedIn("My Library");
        assertTrue(top() instanceof MyLibraryFragment);
        list(screen(BeatsUserLibraryArtistsFragment.class, "Cobalt Harbor"));
        // The album reached from the library's albums tab lists only the library's songs of it:
        // two after the header rows.
        go(list(screen(BeatsUserLibraryAlbumsFragment.class, "Harbor Lights")), "Night Signals");
        ListView albumSongs = list(screen(AlbumContentsFragment.class, "Low Orbit")); // the library's songs of the album
        assertEquals(2, albumSongs.getAdapter().getCount() - albumSongs.getHeaderViewsCount());
        activity.onBackPressed();
        // Row null: this only waits for My Library to be back on top with its view before its
        // ViewPager is looked up.
        screen(MyLibraryFragment.class, null);
        ((ViewPager) top().getView().findViewById(R.id.viewpager)).setCurrentItem(2); // swipes to the songs
        ListView tracks = list(screen(BeatsUserLibraryTracksFragment.class, "Harbor Lights"));
        assertTrue(row(tracks, "Low Orbit").isDisabled());
        // The disabled row is tapped first; only the tap that follows is expected to start
        // playback.
        tap(tracks, "Low Orbit");
        tap(tracks, "Neon Rain");
        // Waits for zone 0 to be playing and for the speaker's audio record to exceed 1000 in
        // size.
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0) && speaker.audio.size() > 1000);
        assertEquals("Neon Rain", PlayerManager.getInstance().getCurrentTrack(ZoneType.ZONE_0).getSongName());
        // The shadow's record of streamed ids must not contain t3.
        assertFalse(ShadowPlayFiBeatsMusicSDKJNI.streamed.contains("t3"));
    }

    @Test
    public void likeAndDislikeAPlaylist() throws Exception {
        signedIn("My Playlists");
        ListView subscriptions = list(screen(SubscriptionsFragment.class, "Electric Nights"));
        PopupMenu popup = menu(subscriptions, "Electric Nights", 0);
        // The like item is awaited as enabled before any check state is read.
        await(() -> popup.getMenu().findItem(R.id.like).isEnabled());
        // This playlist starts out liked.
        assertTrue(popup.getMenu().findItem(R.id.like).isChecked());
        // Picking dislike on the same popup moves the check from like to dislike.
        popup.getMenu().performIdentifierAction(R.id.dislike, 0);
        await(() -> popup.getMenu().findItem(R.id.dislike).isChecked());
        assertFalse(popup.getMenu().findItem(R.id.like).isChecked());
        // The shadow stores false for the disliked playlist, while p4 has no rating at all.
        assertEquals(Boolean.FALSE, ShadowPlayFiBeatsMusicSDKJNI.rating("p3"));
        assertNull(ShadowPlayFiBeatsMusicSDKJNI.rating("p4"));
    }

    @Test
    public void searchFindsEachKindAndSeeAllListsTheRest() throws Exception {
        signedIn("Highlights");
        // The search action opens an AlertDialog, which Robolectric's ShadowDialog keeps as the
        // latest dialog.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("i");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView results = list(screen(BeatsSearchResultFragment.class, "Electric Nights"));
        for (String found : new String[]{"Indie Rock", "Marigold Static", "Harbor Lights", "Quiet Evening"}) {
            assertTrue(found, position(results, found) >= 0);
        }
        assertEquals(-1, position(results, "Indie Static")); // the fourth playlist: under "See all"
        // The See All row is found by its localized title.
        go(results, activity.getString(R.string.Beats_See_All));
        ListView all = list(screen(BeatsSearchAllFragment.class, "Indie Static"));
        // The See All list holds all four playlists.
        assertEquals(4, all.getAdapter().getCount());
        go(all, "Indie Static");
        ListView songs = list(screen(PlaylistContentsFragment.class, "Petal Noise"));
        // The header of the playlist reached from See All shows its song count and duration.
        assertEquals("2 Songs - 0:6:13", ((TextView) songs.findViewById(R.id.text2)).getText().toString());
    }
}
