/*
 * Drives the app's Settings screens under Robolectric against SpeakerStandIn speakers. Each test
 * starts the app through AppStart with named speakers, opens SettingsActivity from the main menu's
 * options, and taps list rows by their visible titles. shown, rows and tap are the shared steps:
 * shown idles the main looper and returns the fragment in the container, rows reads ListItem
 * titles, and tap clicks one by title. openFromSettings covers screens reached by local broadcast,
 * which the main menu or settings starts. Every activity built is kept in opened so that stop can
 * tear it down before AppStart.stop; the speakers are closed even if that throws.
 */
package com.solrovia.playfi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.alexa.ui.AlexaActivity;
import com.solrovia.playfi.partner.ui.PartnerActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.ServiceGroup;
import com.solrovia.playfi.spotify.ui.SpotifyActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.setup.SetupPowerOnActivity;
import com.solrovia.playfi.settings.ui.AboutFragment;
import com.solrovia.playfi.settings.ui.LicensesFragment;
import com.solrovia.playfi.settings.ui.SettingsActivity;
import com.solrovia.playfi.speaker.GroupConnectionManager;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * This test's speakers; openSettings numbers addresses and ids from the list's size.
     */
    private final List<SpeakerStandIn> speakers = new ArrayList<>();
    /**
     * Controllers built by this test, paused, stopped and destroyed in stop in the order they were
     * added.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Main menu from the latest openSettings; the speaker screens are looked up in its fragment
     * manager, not in settings.
     */
    private MainMenuActivity mainMenu;

    @After
    public void stop() {
        // try/finally so the speakers' sockets are closed even when tearing down an activity or
        // the app throws.
        try {
            for (ActivityController<?> activity : opened) {
                activity.pause().stop().destroy();
            }
            AppStart.stop();
        } finally {
            for (SpeakerStandIn speaker : speakers) {
                speaker.close();
            }
        }
    }

    /** Starts the app with the named speakers (127.0.0.50..) and opens Settings from the main menu's options. */
    private SettingsActivity openSettings(String... names) throws Exception {
        StringBuilder addresses = new StringBuilder();
        for (String name : names) {
            SpeakerStandIn speaker = new SpeakerStandIn("127.0.0." + (50 + speakers.size()), "5e77a900" + speakers.size(), name, "140100");
            speakers.add(speaker);
            addresses.append(addresses.length() > 0 ? "," : "").append(speaker.address);
        }
        MainMenuActivity menu = mainMenu = AppStart.mainMenu(addresses.length() > 0 ? addresses.toString() : "127.0.0.59").get();
        // Waits until the controller knows every speaker; with none this holds at once.
        assertTrue(AppStart.await(() -> speakers.stream().allMatch(s -> PlayFiController.getInstance().getDevice(s.id) != null)));
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_settings));
        // The menu click only records the intent; SettingsActivity is built from it by hand and
        // driven through setup (create, start, resume, visible).
        Intent opened = shadowOf(menu).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, opened);
        this.opened.add(settings);
        return settings.setup().get();
    }

    /**
     * Idles first so that pending fragment transactions commit, then returns whatever fragment is
     * now in the container.
     */
    static Fragment shown(SettingsActivity settings) {
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Reads titles from the adapter items rather than from views, so rows not laid out still
     * count; each item must be a ListItem in a list with id android.R.id.list.
     */
    static List<String> rows(Fragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(String.valueOf(((ListItem) list.getItemAtPosition(i)).getTitle()));
        }
        return titles;
    }

    /**
     * Finds the row by exact title and fails, naming the title, if it is absent. It then clicks by
     * position and idles so the click's effects land before the next step.
     */
    static void tap(Fragment fragment, String title) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        int row = rows(fragment).indexOf(title);
        assertTrue(title, row >= 0);
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSettingsRowsOpenTheirScreensAndAboutListsTheSpeakers() throws Exception {
        SettingsActivity settings = openSettings("Kitchen", "Den");
        Fragment menu = shown(settings);
        // Nine rows on the main settings list.
        assertEquals(9, rows(menu).size());
        tap(menu, settings.getString(R.string.About));
        Fragment about = shown(settings);
        assertTrue(about instanceof AboutFragment);
        String text = String.join("\n", rows(about));
        assertTrue(text, text.contains("Kitchen") && text.contains("Den"));
        ListView aboutRows = (ListView) about.getView().findViewById(android.R.id.list);
        // Subtext of the first About row must be the Version label, ": ", digits, then a dot and
        // anything after.
        assertTrue(((ListItem) aboutRows.getItemAtPosition(0)).getSubtext().matches(settings.getString(R.string.Version) + ": \\d+\\..*")); // the app's version

        // Back to the settings list before tapping the speaker rows.
        settings.onBackPressed();
        String[][] speakerScreens = {{settings.getString(R.string.Rename), "RenameSelectDeviceFragment"},
                {settings.getString(R.string.Music_Services), "MusicServiceFragment"},
                {settings.getString(R.string.Speaker_Groups), "PlayFiGroupsFragment"},
                {settings.getString(R.string.Stereo_Pairs), "StereoSetupFragment"}};
        // Each row is tapped from the settings list, and the screen it opens is found by its tag
        // in the main menu's fragment manager.
        for (String[] screen : speakerScreens) { // the speaker screens open on the main menu
            tap(shown(settings), screen[0]);
            assertTrue(screen[0], mainMenu.getSupportFragmentManager().findFragmentByTag(screen[1]) != null);
        }
        AppStart.wifi(false); // a row that needs the speakers tells that Wi-Fi is off
        tap(shown(settings), settings.getString(R.string.Rename));
        assertEquals(settings.getString(R.string.WiFi_is_Off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensTheEulaAndTheLicencesAndTroubleshootingTheFaq() throws Exception {
        SettingsActivity settings = openSettings("Kitchen");
        tap(shown(settings), settings.getString(R.string.About));
        // The EULA row starts an intent whose data contains "play-fi-eula", not a fragment.
        tap(shown(settings), settings.getString(R.string.End_User_License_Agreement));
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().contains("play-fi-eula"));
        tap(shown(settings), settings.getString(R.string.Licenses));
        assertTrue(shown(settings) instanceof LicensesFragment);

        // Two backs: Licenses to About, then About to the settings list.
        settings.onBackPressed();
        settings.onBackPressed();
        tap(shown(settings), settings.getString(R.string.Troubleshooting));
        tap(shown(settings), settings.getString(R.string.FAQ));
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().contains("trouble_shooting.html"));
    }

    @Test
    public void updateSystemSaysUpToDateOrOpensTheUpdateOnTheMainMenu() throws Exception {
        SettingsActivity settings = openSettings("Kitchen");
        tap(shown(settings), settings.getString(R.string.Update_System));
        assertEquals(settings.getString(R.string.Software_Up_To_Date_Verbose), ShadowToast.getTextOfLatestToast());

        speakers.get(0).firmware = "140076"; // the speaker now runs older software than the app carries
        // announce makes the speaker send its details again; the wait confirms the controller has
        // the new version before the row is tapped.
        speakers.get(0).announce();
        assertTrue(AppStart.await(() -> "140076".equals(PlayFiController.getInstance().getVersionString(speakers.get(0).id))));
        tap(shown(settings), settings.getString(R.string.Update_System));
        // With an update needed, settings starts the main menu with UpdateAvailable true instead
        // of showing a toast.
        Intent menu = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("com.solrovia.playfi.UpdateAvailable", false));
    }

    @Test
    public void rebootAllRestartsTheSpeakersAndExitsTheApp() throws Exception {
        SettingsActivity settings = openSettings("Kitchen", "Den");
        tap(shown(settings), settings.getString(R.string.Troubleshooting));
        tap(shown(settings), settings.getString(R.string.Reboot_All));
        // Reboot All finishes the settings activity; only the first speaker is checked, for
        // exactly one restart request.
        assertTrue(AppStart.await(settings::isFinishing));
        assertEquals(1, speakers.get(0).received("RESTART_THE_DEVICES_REQUEST_COMMAND").size());
    }

    @Test
    public void advancedTogglesAreKeptAndTipsReset() throws Exception {
        SettingsActivity settings = openSettings("Kitchen");
        tap(shown(settings), settings.getString(R.string.Advanced_Settings));
        Fragment advanced = shown(settings);
        // Each toggle is read, tapped and checked for its flipped value in the singleton that
        // holds it.
        boolean pause = PlayerManager.getInstance().isPauseDuringCall();
        tap(advanced, settings.getString(R.string.Pause_During_Call));
        assertEquals(!pause, PlayerManager.getInstance().isPauseDuringCall());
        boolean keepOn = PlayerManager.getInstance().isKeepScreenOn();
        tap(advanced, settings.getString(R.string.Keep_Screen_On));
        assertEquals(!keepOn, PlayerManager.getInstance().isKeepScreenOn());
        boolean expand = GroupConnectionManager.getInstance().isExpandCollapseEnabled();
        tap(advanced, settings.getString(R.string.Settings_Module_Expand_Collapse));
        assertEquals(!expand, GroupConnectionManager.getInstance().isExpandCollapseEnabled());
        boolean enhanced = PlayFiController.getInstance().isEnhancedDataServiceEnabled();
        tap(advanced, settings.getString(R.string.Enhanced_Data_Service));
        assertEquals(!enhanced, PlayFiController.getInstance().isEnhancedDataServiceEnabled());
        tap(advanced, settings.getString(R.string.MCU_Update_Notification));
        // Checked only for true after one tap, so this assumes the preference started false.
        assertTrue(ApplicationSingleton.getInstance().getBooleanPreference("com.solrovia.playfi.preference.mcu_updater_notification_preference", false));
        tap(advanced, settings.getString(R.string.Settings_Reset_All_Tips_and_Warnings));
        assertEquals(settings.getString(R.string.Warnings_and_tips_reset), ShadowToast.getTextOfLatestToast());
        // undone, for the other tests
        tap(advanced, settings.getString(R.string.Pause_During_Call));
        tap(advanced, settings.getString(R.string.Keep_Screen_On));
        tap(advanced, settings.getString(R.string.Settings_Module_Expand_Collapse));
        tap(advanced, settings.getString(R.string.Enhanced_Data_Service));
        tap(advanced, settings.getString(R.string.MCU_Update_Notification));
    }

    /** Sends an action as the settings screen's hidden handlers do; the main menu opens the screen it names. */
    private <T extends android.app.Activity> T openFromSettings(SettingsActivity settings, Intent action, Class<T> screen) {
        LocalBroadcastManager.getInstance(settings).sendBroadcast(action);
        shadowOf(Looper.getMainLooper()).idle();
        // The start may be recorded on the settings activity or on the application; the
        // application's queue is read when settings has none or a different one. Each read takes
        // the intent off its queue.
        Intent next = shadowOf(settings).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Built from the intent and set up by hand, then kept for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(screen, next);
        opened.add(controller);
        return controller.setup().get();
    }

    @Test
    public void aSpeakerIsLinkedToTheVoiceAssistantAfterSignIn() throws Exception {
        SettingsActivity settings = openSettings("Kitchen", "Den");
        AlexaActivity alexa = openFromSettings(settings, new Intent("com.solrovia.playfi.settings.setup_alexa"), AlexaActivity.class);
        // The voice-assistant screen opens on a list of the speakers by name.
        Fragment speakers = alexa.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(rows(speakers).containsAll(java.util.Arrays.asList("Kitchen", "Den")));
        tap(speakers, "Den"); // nobody is signed in
        // Polled, because the failure toast arrives after the tap returns.
        assertTrue(AppStart.await(() -> alexa.getString(R.string.Failed_To_Setup).equals(ShadowToast.getTextOfLatestToast())));

        // The signed-in flag is a static switch, so it is turned on only around the tap and reset
        // in finally for the other tests.
        AmazonAuthorizationManager.setSignedIn(true);
        try {
            tap(speakers, "Kitchen");
            assertTrue(AppStart.await(() -> alexa.getString(R.string.Setup_Complete).equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            AmazonAuthorizationManager.setSignedIn(false);
        }
        // The first speaker, Kitchen, must have been sent a pass-through command whose joined
        // arguments contain the key checked here.
        assertTrue(this.speakers.get(0).received("MCU_DATA_PASS_THROUGH_REQUEST").stream()
                .anyMatch(command -> String.join(",", command).contains("alexa=")));
        assertTrue(shadowOf(alexa).clickMenuItem(R.id.action_debug_logs)); // the steps taken, in a dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theManualSignInTestScreenShowsAndCopiesTheCodeItGot() throws Exception {
        AlexaActivity alexa = openFromSettings(openSettings("Kitchen"), new Intent("com.solrovia.playfi.settings.setup_alexa"), AlexaActivity.class);
        // The test menu item replaces the container's fragment with the manual sign-in screen.
        assertTrue(shadowOf(alexa).clickMenuItem(R.id.action_alexa_test));
        shadowOf(Looper.getMainLooper()).idle();
        View screen = alexa.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        screen.findViewById(R.id.button1).performClick(); // no code challenge typed
        shadowOf(Looper.getMainLooper()).idle();
        // The empty case gives the literal text "Empty Field", not a string resource.
        assertEquals("Empty Field", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edittext3)).setText("challenge-1");
        AmazonAuthorizationManager.setSignedIn(true);
        try {
            screen.findViewById(R.id.button1).performClick();
            TextView result = screen.findViewById(R.id.text1);
            // The result text starts with "authorizationCode: ", and the same full text must be on
            // the clipboard.
            assertTrue(AppStart.await(() -> result.getText().toString().startsWith("authorizationCode: ")));
            ClipboardManager clipboard = (ClipboardManager) alexa.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            assertEquals(result.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            AmazonAuthorizationManager.setSignedIn(false);
        }
    }

    @Test
    public void aSpotifySpeakerGroupIsCreatedFromTheChosenSpeakers() throws Exception {
        SettingsActivity settings = openSettings("Kitchen", "Den");
        for (SpeakerStandIn speaker : speakers) {
            speaker.sourceName = "Spotify"; // both play from the Spotify app
            speaker.announce();
        }
        // The extra opens the activity directly on its groups list.
        SpotifyActivity spotify = openFromSettings(settings, new Intent("com.solrovia.playfi.speaker.spotify_activity")
                .putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", true), SpotifyActivity.class);
        Fragment groups = spotify.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(groups.getView().findViewById(R.id.floating_button).isShown()); // the add button
        // The add button leads to a name screen, submitted by one key-down Enter event; then comes
        // the speaker picker.
        groups.getView().findViewById(R.id.floating_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment name = spotify.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        EditText field = (EditText) name.getView().findViewById(R.id.edittext);
        field.setText("Party");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment select = spotify.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView devices = (ListView) select.getView().findViewById(android.R.id.list);
        // Rows 0 and 1 are checked, so both speakers go into the group.
        devices.setItemChecked(0, true);
        devices.setItemChecked(1, true);
        select.getView().findViewById(R.id.button1).performClick();
        // Waits for three things together: a SPOTIFY service group named Party with two devices,
        // the container back on the original groups fragment, and that list holding only Party.
        assertTrue(AppStart.await(() -> PlayFiController.getInstance().getServiceGroups(ServiceGroup.ServiceType.SPOTIFY).stream().anyMatch(g -> g.getName().equals("Party") && g.getDevices().size() == 2)
                && spotify.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == groups && rows(groups).equals(List.of("Party"))));
    }

    @Test
    public void aSpotifySpeakerGroupIsDeletedOnceConfirmed() throws Exception {
        SettingsActivity settings = openSettings("Kitchen", "Den");
        for (SpeakerStandIn speaker : speakers) {
            speaker.sourceName = "Spotify"; // both play from the Spotify app as one group
            speaker.groupName = "Party";
            speaker.announce();
        }
        SpotifyActivity spotify = openFromSettings(settings, new Intent("com.solrovia.playfi.speaker.spotify_activity")
                .putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", true), SpotifyActivity.class);
        Fragment groups = spotify.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The group shows up only after the speakers' announce has been processed.
        assertTrue(AppStart.await(() -> rows(groups).equals(List.of("Party"))));
        ListView list = (ListView) groups.getView().findViewById(android.R.id.list);
        // Creates the row views so that getChildAt(0) exists for its context-menu button.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.context_menu).performClick();
        com.solrovia.playfi.speaker.SpeakerTestKit.tapMenuItem(spotify, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Delete Party?"
        // Done when the list is empty and every speaker's source reads "off".
        assertTrue(AppStart.await(() -> rows(groups).isEmpty() && speakers.stream().allMatch(s -> s.sourceName.equals("off"))));
    }

    @Test
    public void theDspDelayOfASpeakerIsSent() throws Exception {
        SettingsActivity settings = openSettings("Kitchen", "Den");
        // This broadcast is handled by settings itself, which shows the delay list in its own
        // container.
        LocalBroadcastManager.getInstance(settings).sendBroadcast(new Intent("com.solrovia.playfi.settings.dsp_delay_fragment"));
        Fragment delays = shown(settings);
        tap(delays, "Den");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findPicker(dialog.getWindow().getDecorView()).setValue(80); // +30
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two waits: the success toast with "Den" put into the message, then the second speaker
        // (index 1) receiving a command containing "dspdelay=30".
        assertTrue(AppStart.await(() -> String.format(settings.getString(R.string.Audio_Sync_Sent_Successfully), "Den")
                .equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppStart.await(() -> speakers.get(1).received("MCU_DATA_PASS_THROUGH_REQUEST").stream()
                .anyMatch(command -> String.join(",", command).contains("dspdelay=30"))));
    }

    /**
     * Depth-first search for the first NumberPicker in the tree; a leaf that is not a picker
     * yields null.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker picker = findPicker(((ViewGroup) view).getChildAt(i));
            if (picker != null) {
                return picker;
            }
        }
        return null;
    }

    @Test
    public void thePartnerPageOfEitherBrandRemembersDontShowAgainAndOpensThePartnersStorePage() throws Exception {
        SettingsActivity settings = openSettings("Kitchen");
        PartnerActivity partner = null;
        // Opens the partner screen once for each brand; both must label the button with the same
        // partner_open text, and only the last one opened is used after the loop.
        for (ControllerEnums.SpeakerBrand brand : new ControllerEnums.SpeakerBrand[]{ControllerEnums.SpeakerBrand.POLK_OMNI,
                ControllerEnums.SpeakerBrand.DEFINITIVE}) { // the two partner rows' handlers
            partner = openFromSettings(settings, new Intent("com.solrovia.playfi.speaker.partner_service")
                    .putExtra("com.solrovia.playfi.speaker.partner_service_extra", brand), PartnerActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(partner.getString(R.string.partner_open, partner.getString(R.string.Tidal)),
                    ((TextView) partner.findViewById(R.id.button1)).getText().toString());
        }
        ((CheckBox) partner.findViewById(R.id.checkBox)).setChecked(true);
        partner.findViewById(R.id.button1).performClick();
        assertTrue(shadowOf(partner).getNextStartedActivity().getDataString().contains("com.aspiro.tidal")); // not installed
        assertTrue(partner.isFinishing());
        assertTrue(ApplicationSingleton.getInstance().getBooleanPreference("com.solrovia.playfi.partner.preference.hide_message_tidal", false));
        // Preferences outlive the test, so the flag is cleared again.
        ApplicationSingleton.getInstance().setBooleanPreference("com.solrovia.playfi.partner.preference.hide_message_tidal", false);
    }

    @Test
    public void spotifyConnectOpensTheSpotifyAppAndHandsAnUpdateBackToTheMainMenu() throws Exception {
        SettingsActivity settings = openSettings("Kitchen");
        SpotifyActivity spotify = openFromSettings(settings, new Intent("com.solrovia.playfi.speaker.spotify_activity"), SpotifyActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // button1 starts an intent whose data names the Spotify package.
        spotify.findViewById(R.id.button1).performClick();
        assertTrue(shadowOf(spotify).getNextStartedActivity().getDataString().contains("com.spotify.music"));

        // This broadcast makes the activity start the main menu with UpdateAvailable set.
        LocalBroadcastManager.getInstance(spotify).sendBroadcast(new Intent(
                "com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update_available"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent menu = shadowOf(spotify).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("com.solrovia.playfi.UpdateAvailable", false));
    }

    @Test
    public void setUpDeviceOpensTheSetupFlowOnlyWithSpeakersFound() throws Exception {
        SettingsActivity settings = openSettings("Kitchen");
        tap(shown(settings), settings.getString(R.string.Set_Up_PlayFi_Device));
        // With a speaker known, the row starts SetupPowerOnActivity.
        assertEquals(SetupPowerOnActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        speakers.get(0).close(); // the speaker is gone: the no-speakers dialog instead
        PlayFiController.getInstance().shutdown();
        shadowOf(Looper.getMainLooper()).idle();
        tap(shown(settings), settings.getString(R.string.Set_Up_PlayFi_Device));
        // With the speaker closed and the controller shut down, the same row starts no activity
        // and shows a dialog instead.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
