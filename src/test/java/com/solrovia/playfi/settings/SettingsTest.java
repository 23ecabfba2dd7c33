package com.solrovia.playfi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final List<SpeakerStandIn> speakers = new ArrayList<>();

    @After
    public void stop() {
        AppStart.stop();
        for (SpeakerStandIn speaker : speakers) {
            speaker.close();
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
        MainMenuActivity menu = AppStart.mainMenu(addresses.length() > 0 ? addresses.toString() : "127.0.0.59").get();
        assertTrue(AppStart.await(() -> speakers.stream().allMatch(s -> PlayFiController.getInstance().getDevice(s.id) != null)));
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_settings));
        Intent opened = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
    }

    static Fragment shown(SettingsActivity settings) {
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static List<String> rows(Fragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(String.valueOf(((ListItem) list.getItemAtPosition(i)).getTitle()));
        }
        return titles;
    }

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
        assertEquals(9, rows(menu).size());
        tap(menu, settings.getString(R.string.About));
        Fragment about = shown(settings);
        assertTrue(about instanceof AboutFragment);
        String text = String.join("\n", rows(about));
        assertTrue(text, text.contains("Kitchen") && text.contains("Den"));

        settings.onBackPressed();
        AppStart.wifi(false); // a row that needs the speakers tells that Wi-Fi is off
        tap(shown(settings), settings.getString(R.string.Rename));
        assertEquals(settings.getString(R.string.WiFi_is_Off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensTheEulaAndTheLicencesAndTroubleshootingTheFaq() throws Exception {
        SettingsActivity settings = openSettings("Kitchen");
        tap(shown(settings), settings.getString(R.string.About));
        tap(shown(settings), settings.getString(R.string.End_User_License_Agreement));
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().contains("play-fi-eula"));
        tap(shown(settings), settings.getString(R.string.Licenses));
        assertTrue(shown(settings) instanceof LicensesFragment);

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
        speakers.get(0).announce();
        assertTrue(AppStart.await(() -> "140076".equals(PlayFiController.getInstance().getVersionString(speakers.get(0).id))));
        tap(shown(settings), settings.getString(R.string.Update_System));
        Intent menu = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("com.solrovia.playfi.UpdateAvailable", false));
    }

    @Test
    public void rebootAllRestartsTheSpeakersAndExitsTheApp() throws Exception {
        SettingsActivity settings = openSettings("Kitchen", "Den");
        tap(shown(settings), settings.getString(R.string.Troubleshooting));
        tap(shown(settings), settings.getString(R.string.Reboot_All));
        assertTrue(AppStart.await(settings::isFinishing));
        assertEquals(1, speakers.get(0).received("RESTART_THE_DEVICES_REQUEST_COMMAND").size());
    }

    @Test
    public void advancedTogglesAreKeptAndTipsReset() throws Exception {
        SettingsActivity settings = openSettings("Kitchen");
        tap(shown(settings), settings.getString(R.string.Advanced_Settings));
        Fragment advanced = shown(settings);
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
        assertTrue(ApplicationSingleton.getInstance().getBooleanPreference("com.solrovia.playfi.preference.mcu_updater_notification_preference", false));
        tap(advanced, settings.getString(R.string.Settings_Reset_All_Tips_and_Warnings));
        assertEquals(settings.getString(R.string.Warnings_and_tips_reset), ShadowToast.getTextOfLatestToast());
        // undone, for the other tests
        tap(advanced, settings.getString(R.string.Pause_During_Call));
        tap(advanced, settings.getString(R.string.Keep_Screen_On));
        tap(advanced, settings.getString(R.string.Settings_Module_Expand_Collapse));
        tap(advanced, settings.getString(R.string.Enhanced_Data_Service));
    }
}
