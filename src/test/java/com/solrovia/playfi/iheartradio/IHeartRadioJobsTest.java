/*
 * Drives the whole app under Robolectric: each test starts the main menu against a SpeakerStandIn
 * on its own loopback address, pairs zone 0 with it, then opens iHeartRadio from the menu and
 * walks its screens by tapping list rows found by their visible text.
 * ShadowPlayFiIHeartRadioSDKJNI and IHeartRadioServer answer for the service, and the speaker
 * counts the audio bytes it receives, which shows that playback really started. Helpers poll with
 * await, which idles the main looper on every round, so posted UI work and background results both
 * move forward while a condition is checked. Static state that would leak between tests, such as
 * the broadcast manager, AppPreferences, the server outage flag and any open session, is cleared
 * in setup or teardown.
 */
package com.solrovia.playfi.iheartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.iheartradio.ui.MainMenuFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.BrowseByLocationFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.CityContentsFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.GenreContentsFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.LiveRadioFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.MusicAndEntertainmentFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.StationsNearYouFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.TalkRadioFragment;
import com.solrovia.playfi.iheartradio.ui.customradio.NowPlayingCustomTalkFragment;
import com.solrovia.playfi.iheartradio.ui.customradio.NowPlayingLiveRadioFragment;
import com.solrovia.playfi.iheartradio.ui.forYou.ForYouFragment;
import com.solrovia.playfi.iheartradio.ui.mystations.MyStationsFragment;
import com.solrovia.playfi.iheartradio.ui.podcasts.PodcastCategoriesFragment;
import com.solrovia.playfi.iheartradio.ui.podcasts.PodcastContentsFragment;
import com.solrovia.playfi.iheartradio.ui.podcasts.PodcastDetailsFragment;
import com.solrovia.playfi.iheartradio.ui.search.IHeartRadioSearchFragment;
import com.solrovia.playfi.iheartradio.ui.search.MoreResultsFragment;
import com.solrovia.playfi.iheartradio.ui.signin.LoginFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.iheartradio.ShadowPlayFiIHeartRadioSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * The iHeartRadio jobs from the program's start: main menu, iHeartRadio, its screens, against the
 * stand-in service and the stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioJobsTest {

    /**
     * The correct credentials; tests that need a refusal pass a different password to signIn.
     */
    static final String USER = "listener@example.com", PASSWORD = "radio123";
    private static int run;
    private SpeakerStandIn speaker;
    /**
     * Kept so a test can bring the main menu back to the front after iHeartRadio goes to the
     * background.
     */
    private org.robolectric.android.controller.ActivityController<MainMenuActivity> menu;
    private MainMenuActivity main;
    /**
     * Set by openIHeartRadio; used to pause and resume the iHeartRadio activity, as when returning
     * from the browser.
     */
    private org.robolectric.android.controller.ActivityController<IHeartRadioActivity> ihr;


    @Before
    public void startApp() throws Exception {
        // Clears the LocalBroadcastManager singleton so receivers registered by the previous
        // test's activities get no broadcasts from this one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ShadowPlayFiIHeartRadioSDKJNI.reset();
        // Granted up front so the code that needs phone state or a coarse location runs without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        speaker = new SpeakerStandIn("127.0.7." + (++run + 1), "ihr" + run, "Kitchen", "140100");
        menu = AppStart.mainMenu(speaker.address);
        main = menu.get();
        PlayFiController controller = PlayFiController.getInstance();
        // The speaker is found only after discovery, so pairing waits for it to appear.
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        // Zone 0 must be paired before any playback test sends audio to the speaker.
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        // a new account session with fresh settings, as on a newly installed phone
        ReflectionHelpers.setStaticField(com.solrovia.playfi.sdk.controller.AppPreferences.class, "instance", null);
        // Ends a session still open from an earlier test, so the login screen shows first.
        if (IHeartRadioManager.getInstance().isLoggedIn()) {
            IHeartRadioManager.getInstance().stopStream();
        }
    }

    @After
    public void stopApp() {
        // The outage flag is static; a test that sets it would otherwise break every test after
        // it.
        stubs.iheartradio.IHeartRadioServer.outage = false;
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        AppStart.stop();
        speaker.close();
    }

    /**
     * Polls the condition for up to 20 seconds, idling the main looper before each check so posted
     * UI work runs; it fails with "timed out" once the deadline passes, and sleeps 20 ms between
     * rounds.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Taps iHeartRadio in the main menu and waits for its first screen. */
    IHeartRadioActivity openIHeartRadio() throws Exception {
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        // Lays out the list rows so position can find the iHeartRadio row among the children.
        shadowOf(services).populateItems();
        shadowOf(services).performItemClick(position(services, main.getString(R.string.IHeartRadio)));
        // Robolectric records the intent but does not start the activity, so the test builds it
        // from that intent and runs create, start and resume with setup.
        Intent next = shadowOf(main).getNextStartedActivity();
        ihr = Robolectric.buildActivity(IHeartRadioActivity.class, next).setup();
        IHeartRadioActivity activity = ihr.get();
        // the login screen first tries to sign the device in (the stand-in refuses an unlinked device)
        await(() -> (top(activity) instanceof LoginFragment && top(activity).getView() != null
                && ReflectionHelpers.<Boolean>getField(top(activity), "ignoreSavedLogin")) || top(activity) instanceof MainMenuFragment);
        return activity;
    }

    static Fragment top(IHeartRadioActivity activity) {
        // The screen now shown, as the fragment in the shared container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the screen of the given class shows, with its list holding the row when one is given. */
    static Fragment screen(IHeartRadioActivity activity, Class<?> type, String row) throws Exception {
        // With row null only the screen class and its view are waited for; otherwise the list must
        // also show the row.
        await(() -> type.isInstance(top(activity)) && top(activity).getView() != null
                && (row == null || position(list(top(activity)), row) >= 0));
        return top(activity);
    }

    static ListView list(Fragment fragment) {
        // Takes the first shown ListView in the screen's view tree.
        return find(fragment.getView(), ListView.class);
    }

    /** The position of the list row that shows the text, or -1. */
    static int position(ListView list, String text) {
        if (list == null) {
            return -1;
        }
        // Only laid-out child views are searched, and the first child whose text contains the
        // given text wins, so "Talk 710" would also match a row reading "Talk 7100".
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return i;
            }
        }
        return -1;
    }

    static boolean shows(View view, String text) {
        // A substring match on any TextView, searched depth-first through every child group.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V find(View root, Class<V> type) {
        // Hidden views are passed over, so a list that is not on screen is never returned.
        if (type.isInstance(root) && root.isShown()) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the screen's list that shows the text. */
    static void tap(Fragment fragment, String text) {
        ListView list = list(fragment);
        int position = position(list, text);
        // Fails the test at once with the missing row text instead of tapping nothing.
        assertTrue("no row " + text, position >= 0);
        shadowOf(list).performItemClick(position);
        // Runs the click's posted work before the caller checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signIn(IHeartRadioActivity activity, String password) {
        View login = top(activity).getView();
        ((EditText) login.findViewById(R.id.username_edittext)).setText(USER);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        // button1 submits the sign-in form.
        login.findViewById(R.id.button1).performClick();
    }


    /** Opens iHeartRadio, signs in and waits for its main menu. */
    IHeartRadioActivity signedIn() throws Exception {
        IHeartRadioActivity activity = openIHeartRadio();
        signIn(activity, PASSWORD);
        screen(activity, MainMenuFragment.class, main.getString(R.string.IHeartRadio_For_You));
        return activity;
    }

    /** Opens a row of the iHeartRadio main menu and waits for the screen of the given class. */
    Fragment open(IHeartRadioActivity activity, int title, Class<?> type, String row) throws Exception {
        // Taps the main-menu row titled by the string resource, then waits for the screen it
        // opens.
        tap(screen(activity, MainMenuFragment.class, null), main.getString(title));
        return screen(activity, type, row);
    }

    /** The address that the activity sent to the browser last. */
    static String browsed(android.app.Activity activity) {
        // Idles first so the click has fired its intent; getNextStartedActivity takes that intent
        // off the queue, so each call reads the next page opened.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** The dialog of the given fragment tag, once it shows. */
    static android.app.Dialog dialog(IHeartRadioActivity activity, String tag) throws Exception {
        // Waits both for the fragment with the tag and for its Dialog, which is created only after
        // the fragment is shown.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void signInShowsAWrongPasswordThenTheMenu() throws Exception {
        IHeartRadioActivity activity = openIHeartRadio();
        // An unlinked device cannot sign in by itself, so the login screen stays.
        assertTrue(top(activity) instanceof LoginFragment);
        // One character short of the real password, so the service refuses it and the status text
        // shows the incorrect-credentials message.
        signIn(activity, "radio12");
        await(() -> top(activity) instanceof LoginFragment && top(activity).getView() != null
                && main.getString(R.string.IHeartRadio_Incorrect_Credentials).equals(
                ((TextView) top(activity).getView().findViewById(R.id.status_text)).getText().toString()));

        signIn(activity, PASSWORD);
        Fragment menu = screen(activity, MainMenuFragment.class, main.getString(R.string.IHeartRadio_For_You));
        assertTrue(position(list(menu), main.getString(R.string.IHeartRadio_Podcasts)) >= 0);
        // A successful sign-in saves the user name in the preferences.
        assertEquals(USER, com.solrovia.playfi.sdk.controller.AppPreferences.getInstance(activity).getString("iheartradio_username", null));
    }

    @Test
    public void activationByWebCodeSignsTheDeviceInAndTheForgottenPasswordPageOpens() throws Exception {
        IHeartRadioActivity activity = openIHeartRadio();
        View login = top(activity).getView();
        login.findViewById(R.id.forgot_password_textview).performClick();
        assertEquals("http://www.iheart.com/account/forgot-password/", browsed(activity));

        // button2 starts activation in the browser; the page address carries the code as a query
        // parameter.
        login.findViewById(R.id.button2).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.net.Uri page = shadowOf(activity).getNextStartedActivity().getData();
        // The query is stripped so only the page address is compared.
        assertEquals("https://www.iheart.com/activate", page.toString().replaceAll("\\?.*", ""));
        // Links the device in the shadow SDK with the code from the page, as the user would on the
        // site.
        ShadowPlayFiIHeartRadioSDKJNI.activateCode(page.getQueryParameter("code"));
        ihr.pause().resume(); // back from the browser
        // Resuming with a linked device signs it in and opens the main menu without a password.
        screen(activity, MainMenuFragment.class, main.getString(R.string.IHeartRadio_My_Stations));
    }

    @Test
    public void settingsLinksOpenTheirPagesAndLogOutUnregistersTheDevice() throws Exception {
        IHeartRadioActivity activity = signedIn();
        Fragment settings = open(activity, R.string.Settings, com.solrovia.playfi.iheartradio.ui.settings.SettingsFragment.class,
                main.getString(R.string.IHeartRadio_Settings_Terms_And_Conditions));
        tap(settings, main.getString(R.string.IHeartRadio_Settings_Terms_And_Conditions));
        assertEquals("http://www.iheart.com/legal/terms/", browsed(activity));
        tap(settings, main.getString(R.string.IHeartRadio_Settings_Privacy_Policy));
        assertEquals("http://news.iheart.com/legal/privacy/", browsed(activity));

        // Log out asks first in the dialog tagged "SettingsDialogFragment:0"; its positive button
        // confirms.
        tap(settings, main.getString(R.string.IHeartRadio_Settings_LogOut));
        ((android.support.v7.app.AlertDialog) dialog(activity, "SettingsDialogFragment:0"))
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> top(activity) instanceof LoginFragment);
        // Logging out ends the session and removes the saved user name.
        assertTrue(!IHeartRadioManager.getInstance().isLoggedIn());
        assertEquals(null, com.solrovia.playfi.sdk.controller.AppPreferences.getInstance(activity).getString("iheartradio_username", null));
    }

    @Test
    public void signUpInTheSignInOrSignUpDialogOpensTheIHeartRadioSite() throws Exception {
        IHeartRadioActivity activity = signedIn();
        Fragment settings = open(activity, R.string.Settings, com.solrovia.playfi.iheartradio.ui.settings.SettingsFragment.class,
                main.getString(R.string.IHeartRadio_Settings_LogOut));
        // With the session ended first, tapping log out brings up the dialog tagged
        // "SettingsDialogFragment:4" instead of the log-out confirmation; its button3 opens the
        // iHeartRadio site.
        IHeartRadioManager.getInstance().stopStream(); // the session has ended
        tap(settings, main.getString(R.string.IHeartRadio_Settings_LogOut));
        dialog(activity, "SettingsDialogFragment:4").findViewById(R.id.button3).performClick();
        assertEquals("https://www.iheart.com", browsed(activity));
    }

    /** Types the zip code into the shown zip dialog and submits it. */
    static void enterZip(IHeartRadioActivity activity, String zip) throws Exception {
        // The zip-code dialog uses the tag "SettingsDialogFragment:2".
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) dialog(activity, "SettingsDialogFragment:2");
        // An AlertDialog installs its content and buttons only when shown, so the edit text and
        // positive button are looked up after that.
        await(dialog::isShowing);
        ((EditText) dialog.findViewById(R.id.edittext)).setText(zip);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aZipCodeOrTheCurrentLocationSetsTheStationsNearYou() throws Exception {
        IHeartRadioActivity activity = signedIn();
        String nearYou = main.getString(R.string.IHeartRadio_Stations_Near_You);
        tap(open(activity, R.string.IHeartRadio_Live_Radio, LiveRadioFragment.class, nearYou), nearYou);
        // With no location set, opening Stations Near You asks how to choose one.
        dialog(activity, "SettingsDialogFragment:1").findViewById(R.id.enter_zip_button).performClick();
        // A three-digit zip is rejected in the dialog tagged "SettingsDialogFragment:5";
        // confirming it brings the zip dialog back for a second try.
        enterZip(activity, "100");
        ((android.support.v7.app.AlertDialog) dialog(activity, "SettingsDialogFragment:5"))
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        enterZip(activity, "10001");
        // Zip 10001 selects New York: "Hit Radio 100" is listed and "Pop 102" is not.
        Fragment stations = screen(activity, StationsNearYouFragment.class, "Hit Radio 100");
        assertTrue(position(list(stations), "New York") >= 0);
        assertEquals(-1, position(list(stations), "Pop 102"));

        android.location.Location la = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        la.setLatitude(34.05);
        la.setLongitude(-118.24);
        android.location.LocationManager locations = (android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        // A network fix in Los Angeles, used once the location is reset.
        shadowOf(locations).simulateLocation(la);
        // Two backs leave the stations list and Live Radio and return to the main menu.
        activity.onBackPressed();
        activity.onBackPressed();
        tap(open(activity, R.string.Settings, com.solrovia.playfi.iheartradio.ui.settings.SettingsFragment.class, null),
                main.getString(R.string.IHeartRadio_Settings_Reset_Location));
        dialog(activity, "SettingsDialogFragment:1").findViewById(R.id.use_current_location_button).performClick();
        // The current location selects market "200", saved under the marketId preference.
        await(() -> "200".equals(com.solrovia.playfi.sdk.controller.AppPreferences.getInstance(activity)
                .getString("com.solrovia.playfi.iheartradio.extra.marketId", null)));
    }

    @Test
    public void theCurrentLocationSetsTheMarketWhereTheLanguageWritesADecimalComma() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma, so coordinates such as 34.05 print as
        // "34,05"; the market must still come out as "200".
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            IHeartRadioActivity activity = signedIn();
            android.location.Location la = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
            la.setLatitude(34.05);
            la.setLongitude(-118.24);
            android.location.LocationManager locations = (android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
            shadowOf(locations).simulateLocation(la);
            tap(open(activity, R.string.Settings, com.solrovia.playfi.iheartradio.ui.settings.SettingsFragment.class, null),
                    main.getString(R.string.IHeartRadio_Settings_Reset_Location));
            dialog(activity, "SettingsDialogFragment:1").findViewById(R.id.use_current_location_button).performClick();
            await(() -> "200".equals(com.solrovia.playfi.sdk.controller.AppPreferences.getInstance(activity)
                    .getString("com.solrovia.playfi.iheartradio.extra.marketId", null)));
        } finally {
            // Restores the default locale so later tests keep their own number format.
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void liveStationsByCityAndByGenreOfMusicAndTalk() throws Exception {
        IHeartRadioActivity activity = signedIn();
        Fragment live = open(activity, R.string.IHeartRadio_Live_Radio, LiveRadioFragment.class, null);
        tap(live, main.getString(R.string.IHeartRadio_Browse_By_Location));
        tap(screen(activity, BrowseByLocationFragment.class, "Albany"), "Albany");
        Fragment city = screen(activity, CityContentsFragment.class, "Capital Country");
        // The Albany list holds only its own stations; the New York station seen by zip code is
        // not there.
        assertEquals(-1, position(list(city), "Hit Radio 100"));
        // Two backs return from the city list and the city picker to Live Radio.
        activity.onBackPressed();
        activity.onBackPressed();

        tap(screen(activity, LiveRadioFragment.class, null), main.getString(R.string.IHeartRadio_Music_and_Entertainment));
        tap(screen(activity, MusicAndEntertainmentFragment.class, "Rock"), "Rock");
        screen(activity, GenreContentsFragment.class, "Classic Rock 104");
        activity.onBackPressed();
        activity.onBackPressed();
        tap(screen(activity, LiveRadioFragment.class, null), main.getString(R.string.IHeartRadio_Talk_Radio));
        tap(screen(activity, TalkRadioFragment.class, "News & Talk"), "News & Talk");
        Fragment talk = screen(activity, GenreContentsFragment.class, "Talk 710");
        // Only talk stations show under the talk genre, not the rock station.
        assertEquals(-1, position(list(talk), "Classic Rock 104"));
    }

    /** Types into the search box of the action bar. */
    static void type(IHeartRadioActivity activity, String text) {
        ((android.support.v7.widget.SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.songza_search_query))
                .setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchAsYouTypeShowsEachKindAndMoreOfOne() throws Exception {
        IHeartRadioActivity activity = signedIn();
        Fragment search = open(activity, R.string.Search, IHeartRadioSearchFragment.class, null);
        // Two calls act as two keystrokes, so results for "e" come first and are then replaced by
        // those for "er".
        type(activity, "e");
        type(activity, "er");
        screen(activity, IHeartRadioSearchFragment.class, "Copper Hollow");
        ListView results = list(top(activity));
        assertTrue(position(results, "Northern Lights") >= 0);
        // The "er" results hold the artist and the song but not "Hit Radio 100", which does not
        // contain "er".
        assertEquals(-1, position(results, "Hit Radio 100"));
        // The row is the More_Section format string filled with the Songs title; tapping it lists
        // further song matches.
        tap(top(activity), String.format(main.getString(R.string.IHeartRadio_More_Section), main.getString(R.string.IHeartRadio_Songs)));
        screen(activity, MoreResultsFragment.class, "Hollow Point");
    }

    /** A control button of a now playing screen. */
    static View control(Fragment nowPlaying, AbsNowPlayingFragment.ControlButton button) {
        // Reaches the button through findControlButton by reflection, since the screen exposes no
        // getter for it.
        return ReflectionHelpers.callInstanceMethod(nowPlaying, "findControlButton",
                ReflectionHelpers.ClassParameter.from(AbsNowPlayingFragment.ControlButton.class, button));
    }

    @Test
    public void podcastEpisodesPlayWithNextThumbsAndFavouriteShow() throws Exception {
        IHeartRadioActivity activity = signedIn();
        tap(open(activity, R.string.IHeartRadio_Podcasts, PodcastCategoriesFragment.class, "Comedy"), "Comedy");
        Fragment shows = screen(activity, PodcastContentsFragment.class, "Laugh Track");
        // Within Comedy, "Stand Up Hour" is listed above "Laugh Track".
        assertTrue(position(list(shows), "Stand Up Hour") < position(list(shows), "Laugh Track"));
        tap(shows, "Laugh Track");
        tap(screen(activity, PodcastDetailsFragment.class, "Second Take"), "Second Take");
        Fragment nowPlaying = screen(activity, NowPlayingCustomTalkFragment.class, null);
        // Playback counts as started only when audio reaches the speaker and the episode title
        // shows.
        await(() -> speaker.audioBytes() > 0 && shows(nowPlaying.getView(), "Second Take"));

        control(nowPlaying, AbsNowPlayingFragment.ControlButton.NEXT_TRACK).performClick();
        await(() -> shows(nowPlaying.getView(), "Third Time Lucky"));
        control(nowPlaying, AbsNowPlayingFragment.ControlButton.THUMBS_UP).performClick();
        // The thumb is recorded for episode 3013, the one that NEXT_TRACK moved to.
        await(() -> IHeartRadioManager.getInstance().isEpisodeThumbedUp(3013));
        control(nowPlaying, AbsNowPlayingFragment.ControlButton.FAVORITE).performClick();
        // Favouriting from an episode adds its show, id "301", and a toast names it.
        await(() -> IHeartRadioManager.getInstance().isFavoriteStation("301")
                && org.robolectric.shadows.ShadowToast.showedToast("Laugh Track was added to your favorite stations"));
    }

    @Test
    public void podcastEpisodesShowTheirLengthInMinutes() throws Exception {
        IHeartRadioActivity activity = signedIn();
        tap(open(activity, R.string.IHeartRadio_Podcasts, PodcastCategoriesFragment.class, "Comedy"), "Comedy");
        tap(screen(activity, PodcastContentsFragment.class, "Laugh Track"), "Laugh Track");
        ListView episodes = list(screen(activity, PodcastDetailsFragment.class, "Pilot"));
        // The episode row shows its length in minutes after a bar, as "| 30 min".
        assertTrue(shows(episodes.getChildAt(position(episodes, "Pilot")), "| 30 min"));
    }

    /** Picks the item of the row's popup menu. */
    static void menu(Fragment fragment, String row, int item) {
        ListView list = list(fragment);
        View rowView = list.getChildAt(position(list, row));
        // The row's menu button builds the popup, which the adapter keeps in its mPopupMenu field.
        rowView.findViewById(R.id.context_menu).performClick();
        android.support.v7.widget.PopupMenu popup = ReflectionHelpers.getField(list.getAdapter(), "mPopupMenu");
        // Runs the menu item directly, without showing the popup.
        popup.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forYouRecommendsStationsAndArtistsAndATapPlays() throws Exception {
        IHeartRadioActivity activity = signedIn();
        Fragment forYou = open(activity, R.string.IHeartRadio_For_You, ForYouFragment.class, "Pop 102");
        // The artists under the station come from later lookups, so the subtitle is awaited after
        // the row itself appears.
        await(() -> position(list(forYou), "Featuring Beacon Street, Echo Valley") >= 0);
        tap(forYou, "Pop 102");
        Fragment nowPlaying = screen(activity, NowPlayingLiveRadioFragment.class, null);
        await(() -> speaker.audioBytes() > 0 && shows(nowPlaying.getView(), "Pop 102"));
        // Tapping the recommendation makes it the current live station.
        assertEquals("Pop 102", IHeartRadioManager.getInstance().getCurrentLiveStation().getName());
    }

    @Test
    public void forYouRowsBuiltAfterTheSimilarArtistLookupsEndedGetTheirArtistsToo() throws Exception {
        IHeartRadioActivity activity = signedIn();
        Fragment forYou = open(activity, R.string.IHeartRadio_For_You, ForYouFragment.class, "Pop 102");
        // The screen's list of background lookups; all of them must finish before the later page
        // is built.
        java.util.List<com.solrovia.playfi.widget.BackgroundTask> lookups = ReflectionHelpers.getField(forYou, "pendingTasks");
        await(() -> position(list(forYou), "Featuring Beacon Street, Echo Valley") >= 0
                && lookups.stream().allMatch(task -> task.getState() == com.solrovia.playfi.widget.BackgroundTask.TaskState.FINISHED));
        // the rows of a further page, as the list builds them once the page has come
        java.util.List<com.solrovia.playfi.widget.ListItem> rows = ReflectionHelpers.callInstanceMethod(forYou, "buildListItems",
                ReflectionHelpers.ClassParameter.from(Object.class, IHeartRadioManager.getInstance().getForYouPage(0, 100)));
        // The subtitle may be filled in after buildListItems returns, so the built rows are polled
        // rather than checked once.
        await(() -> rows.stream().anyMatch(row -> "Featuring Beacon Street, Echo Valley".equals(row.getSubtitle())));
    }

    @Test
    public void myStationsListPlayedAndFavouriteStationsAndTheRowActionsChangeThem() throws Exception {
        IHeartRadioActivity activity = signedIn();
        tap(open(activity, R.string.IHeartRadio_Live_Radio, LiveRadioFragment.class, null), main.getString(R.string.IHeartRadio_Talk_Radio));
        tap(screen(activity, TalkRadioFragment.class, "News & Talk"), "News & Talk");
        tap(screen(activity, GenreContentsFragment.class, "Talk 710"), "Talk 710");
        screen(activity, NowPlayingLiveRadioFragment.class, null);
        // Backs out through every screen until the iHeartRadio main menu shows.
        while (!(top(activity) instanceof MainMenuFragment)) {
            activity.onBackPressed();
        }
        Fragment stations = open(activity, R.string.IHeartRadio_My_Stations, MyStationsFragment.class, "Talk 710");
        // Playing "Talk 710" placed it under the recently listened heading.
        assertTrue(position(list(stations), "RECENTLY LISTENED") >= 0);
        // Adding it to favourites adds a FAVORITES section to the list.
        menu(stations, "Talk 710", R.id.addToFavorite);
        await(() -> position(list(top(activity)), "FAVORITES") >= 0);
        activity.onBackPressed();

        Fragment forYou = open(activity, R.string.IHeartRadio_For_You, ForYouFragment.class, "Echo Valley Radio");
        // "Not for me" drops the recommendation while the other stations stay.
        menu(forYou, "Echo Valley Radio", R.id.notForMe);
        await(() -> list(top(activity)) != null && position(list(top(activity)), "Delta Nine Radio") >= 0
                && position(list(top(activity)), "Echo Valley Radio") < 0);
        activity.onBackPressed();

        tap(open(activity, R.string.IHeartRadio_Live_Radio, LiveRadioFragment.class, null), main.getString(R.string.IHeartRadio_Talk_Radio));
        tap(screen(activity, TalkRadioFragment.class, "News & Talk"), "News & Talk");
        menu(screen(activity, GenreContentsFragment.class, "Talk 710"), "Talk 710", R.id.delete);
        // Deleting the station from its menu leaves getLiveRadioDataSet(1) with no stations.
        await(() -> IHeartRadioManager.getInstance().getLiveRadioDataSet(1).getLiveRadioStations().length == 0);
    }

    @Test
    public void aLiveStationPlaysFromTheStreamThatWorksAndItsSongsCanBeRated() throws Exception {
        IHeartRadioActivity activity = signedIn();
        tap(open(activity, R.string.IHeartRadio_Live_Radio, LiveRadioFragment.class, null), main.getString(R.string.IHeartRadio_Talk_Radio));
        tap(screen(activity, TalkRadioFragment.class, "Sports"), "Sports");
        tap(screen(activity, GenreContentsFragment.class, "Sports 570"), "Sports 570");
        Fragment nowPlaying = screen(activity, NowPlayingLiveRadioFragment.class, null);
        // its HLS stream is off the air: the PLS stream plays
        await(() -> speaker.audioBytes() > 0 && shows(nowPlaying.getView(), "Sports 570"));
        // The station's current stream address is the one that plays.
        assertTrue(IHeartRadioManager.getInstance().getCurrentLiveStation().getNowPlayingUrl().endsWith("/live/1006.wav"));
        // Thumbs up stays off until a song on air is known.
        assertTrue(!control(nowPlaying, AbsNowPlayingFragment.ControlButton.THUMBS_UP).isEnabled());

        // the song on air, as the player hears it in the stream's tags
        ReflectionHelpers.<com.solrovia.playfi.sdk.player.PlaybackHandler>callStaticMethod(
                com.solrovia.playfi.sdk.iheartradio.IHeartRadioPlayback.class, "getInstance")
                .updateNowPlaying(ZoneType.ZONE_0, "Northern Lights", "M", "1006", "111", "KSPT-AM");
        await(() -> IHeartRadioManager.getInstance().getCurrentLiveTrack() != null);
        // back in the list, the playing station opens its now playing screen again, with the song
        activity.onBackPressed();
        // Tapping the station that is already playing opens its now-playing screen again instead
        // of restarting it.
        tap(screen(activity, GenreContentsFragment.class, "Sports 570"), "Sports 570");
        Fragment song = screen(activity, NowPlayingLiveRadioFragment.class, null);
        // The screen shows the song title and the artist for track 111.
        await(() -> shows(song.getView(), "Northern Lights") && shows(song.getView(), "Aurora Lane"));
        control(song, AbsNowPlayingFragment.ControlButton.THUMBS_UP).performClick();
        // the screen takes the next tap once the vote is done
        await(() -> IHeartRadioManager.getInstance().isLiveRadioLiked(111) && !ReflectionHelpers.<Boolean>getField(song, "actionInProgress"));
        control(song, AbsNowPlayingFragment.ControlButton.FAVORITE).performClick();
        // Favouriting from the live screen adds the station id "1006".
        await(() -> IHeartRadioManager.getInstance().isFavoriteStation("1006"));
    }

    @Test
    public void aCreatedArtistStationPlaysSkipsUpToTheHourlyLimitAndTakesThumbs() throws Exception {
        IHeartRadioActivity activity = signedIn();
        open(activity, R.string.IHeartRadio_Create_Station, com.solrovia.playfi.iheartradio.ui.createstation.CreateStationFragment.class, null);
        // Two keystrokes, as in the search test, narrow the results to the artist.
        type(activity, "c");
        type(activity, "co");
        tap(screen(activity, IHeartRadioSearchFragment.class, "Copper Hollow"), "Copper Hollow");
        Fragment nowPlaying = screen(activity, com.solrovia.playfi.iheartradio.ui.customradio.CustomRadioNowPlayingFragment.class, null);
        // The station is playing once the speaker gets audio and a current track is known.
        await(() -> speaker.audioBytes() > 0 && IHeartRadioManager.getInstance().getCurrentCustomTrack() != null);

        // Six skips go through, each waiting until the current track id changes from the one
        // before the tap.
        for (int skip = 1; skip <= 6; skip++) {
            int track = IHeartRadioManager.getInstance().getCurrentCustomTrack().getTrackId();
            control(nowPlaying, AbsNowPlayingFragment.ControlButton.NEXT_TRACK).performClick();
            await(() -> IHeartRadioManager.getInstance().getCurrentCustomTrack().getTrackId() != track);
        }
        int track = IHeartRadioManager.getInstance().getCurrentCustomTrack().getTrackId();
        // The seventh skip is refused: the skip-limit dialog shows and the track does not change.
        control(nowPlaying, AbsNowPlayingFragment.ControlButton.NEXT_TRACK).performClick();
        dialog(activity, "SkipLimitDialogFragment");
        assertEquals(track, IHeartRadioManager.getInstance().getCurrentCustomTrack().getTrackId());

        control(nowPlaying, AbsNowPlayingFragment.ControlButton.THUMBS_UP).performClick();
        // The thumb is recorded for the track the refused skip left playing.
        await(() -> IHeartRadioManager.getInstance().isCustomRadioLiked(track));
    }

    @Test
    public void theExplicitContentSwitchIsSavedAndWhileOffCustomStationsDoNotPlay() throws Exception {
        IHeartRadioActivity activity = signedIn();
        tap(open(activity, R.string.Settings, com.solrovia.playfi.iheartradio.ui.settings.SettingsFragment.class,
                main.getString(R.string.IHeartRadio_Settings_Explicit_Content)), main.getString(R.string.IHeartRadio_Settings_Explicit_Content));
        // The switch starts checked for a new account session.
        await(() -> top(activity) instanceof com.solrovia.playfi.iheartradio.ui.settings.ExplicitContentFragment
                && ((android.widget.CheckBox) top(activity).getView().findViewById(R.id.checkBox)).isChecked());
        // A tap anywhere on the row toggles the switch; the result is saved so AccountGate reports
        // explicit content as not allowed.
        top(activity).getView().findViewById(R.id.rootLayout).performClick();
        await(() -> !AccountGate.isExplicitContentAllowed(activity));
        assertTrue(!((android.widget.CheckBox) top(activity).getView().findViewById(R.id.checkBox)).isChecked());
        // Backs out through every screen until the iHeartRadio main menu shows.
        while (!(top(activity) instanceof MainMenuFragment)) {
            activity.onBackPressed();
        }

        open(activity, R.string.IHeartRadio_Create_Station, com.solrovia.playfi.iheartradio.ui.createstation.CreateStationFragment.class, null);
        type(activity, "c");
        type(activity, "co");
        tap(screen(activity, IHeartRadioSearchFragment.class, "Copper Hollow"), "Copper Hollow");
        ((android.support.v7.app.AlertDialog) dialog(activity, "SettingsDialogFragment:8"))
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> top(activity) instanceof com.solrovia.playfi.iheartradio.ui.settings.ExplicitContentFragment);
        // Nothing was sent to the speaker and zone 0 is not playing.
        assertEquals(0, speaker.audioBytes());
        assertTrue(!PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
    }

    @Test
    public void aPlaybackErrorInTheBackgroundOpensIHeartRadioWithItsDialog() throws Exception {
        IHeartRadioActivity activity = signedIn();
        open(activity, R.string.IHeartRadio_Create_Station, com.solrovia.playfi.iheartradio.ui.createstation.CreateStationFragment.class, null);
        type(activity, "d");
        type(activity, "de");
        tap(screen(activity, IHeartRadioSearchFragment.class, "Delta Nine"), "Delta Nine");
        screen(activity, com.solrovia.playfi.iheartradio.ui.customradio.CustomRadioNowPlayingFragment.class, null);
        await(() -> speaker.audioBytes() > 0);
        // the user goes back to the main menu while the station plays on
        ihr.pause().stop();
        menu.restart().start().resume();

        // With the service out, the next song's stream cannot start.
        stubs.iheartradio.IHeartRadioServer.outage = true;
        speaker.press("next"); // the next song's stream breaks off
        // The error opens iHeartRadio from the main menu, which is now in front.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(IHeartRadioActivity.class.getName(), opened.getComponent().getClassName());
        // Builds the activity from that intent; it shows the error in the dialog tagged
        // "SettingsDialogFragment:9".
        IHeartRadioActivity again = Robolectric.buildActivity(IHeartRadioActivity.class, opened).setup().get();
        android.app.Dialog error = dialog(again, "SettingsDialogFragment:9");
        assertTrue(error.isShowing());
    }
}
