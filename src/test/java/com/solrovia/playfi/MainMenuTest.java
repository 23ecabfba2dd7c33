/*
 * Tests the main menu end to end under Robolectric. Each test makes speakers on loopback addresses
 * with speaker(), starts the app through AppStart pointed at them, and waits for discovery with
 * AppStart.await. It then drives views and checks dialogs, started intents or the speaker's own
 * state. pairTheFirst must come after start, since it looks the device up in PlayFiController. The
 * After method closes every speaker made and stops the app, so the next test begins with a new
 * discovery.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrovia.playfi.intro.IntroActivity;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.sdk.pandora.ErrorCode;
import com.solrovia.playfi.sdk.pandora.ErrorManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.speaker.ModuleFragment;
import com.solrovia.playfi.speaker.ui.startup.SearchFragment;
import com.solrovia.playfi.speaker.ui.startup.WifiFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private static int ids;
    /**
     * Holds the speakers the current test made, in order: start() hands all of them to discovery,
     * and pairTheFirst pairs the one at index 0.
     */
    private final List<SpeakerStandIn> speakers = new ArrayList<>();

    @After
    public void stop() {
        // Closes every speaker and then ends the app, whether the test passed or not, so no
        // speaker or controller state carries into the next test.
        for (SpeakerStandIn speaker : speakers) {
            speaker.close();
        }
        AppStart.stop();
    }

    /** A stand-in speaker on the next loopback address, for the next start. */
    private SpeakerStandIn speaker(String name, String firmware) throws Exception {
        SpeakerStandIn speaker = new SpeakerStandIn("127.0.2." + ++ids, "m" + ids, name, firmware);
        speakers.add(speaker);
        return speaker;
    }

    /** Starts the app with the speakers made so far and waits until the search has found them. */
    private MainMenuActivity start() throws Exception {
        StringBuilder addresses = new StringBuilder();
        for (SpeakerStandIn speaker : speakers) {
            addresses.append(addresses.length() > 0 ? "," : "").append(speaker.address);
        }
        MainMenuActivity menu = AppStart.mainMenu(addresses.toString()).get();
        // Discovery finishes after setup returns, so this polls until PlayFiController knows every
        // speaker by its id; with no speakers made, allMatch holds at once.
        assertTrue(AppStart.await(() -> speakers.stream().allMatch(s -> PlayFiController.getInstance().getDevice(s.id) != null)));
        return menu;
    }

    /**
     * Makes one speaker per name, each with firmware "140100", then starts with all speakers made
     * so far.
     */
    private MainMenuActivity startWithSpeakers(String... names) throws Exception {
        for (String name : names) {
            speaker(name, "140100");
        }
        return start();
    }

    private SpeakerStandIn pairTheFirst() throws Exception {
        PlayFiController controller = PlayFiController.getInstance();
        // Pairing completes asynchronously, so the zone is polled until ZONE_0 reports paired
        // before the speaker is returned.
        controller.pair(controller.getDevice(speakers.get(0).id));
        assertTrue(AppStart.await(() -> controller.weArePaired(ZoneType.ZONE_0)));
        return speakers.get(0);
    }

    private static String title(AlertDialog dialog) {
        // AlertDialog has no getter for its title, so this reads the title view of the appcompat
        // alert layout.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static List<String> rows(MainMenuActivity menu) {
        // Reads the title of each adapter item rather than each child view, so rows scrolled off
        // screen are counted too.
        ListView list = (ListView) menu.findViewById(R.id.main_menu_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(String.valueOf(((ListItem) list.getItemAtPosition(i)).getTitle()));
        }
        return titles;
    }

    @Test
    public void theIntroShowsOnTheFirstStartOnly() throws Exception {
        // Only create runs here, and no prepare has set the intro flag in this test; the activity
        // finishes and starts the intro. startWithSpeakers below sets the flag, so the menu stays
        // open and anything it starts is not the intro.
        MainMenuActivity first = Robolectric.buildActivity(MainMenuActivity.class).create().get(); // a first launch
        assertTrue(first.isFinishing());
        assertEquals(IntroActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        MainMenuActivity menu = startWithSpeakers("Kitchen");
        assertTrue(rows(menu).contains(RuntimeEnvironment.getApplication().getString(R.string.Music)));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertTrue(next == null || !IntroActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void theServicesAreListedAndATapOpensTheService() throws Exception {
        MainMenuActivity menu = startWithSpeakers("Kitchen");
        List<String> titles = rows(menu);
        // More than ten rows means the service list is already filled in by the time setup
        // returns.
        assertTrue(titles.size() > 10);
        ListView list = (ListView) menu.findViewById(R.id.main_menu_list);
        int music = titles.indexOf(menu.getString(R.string.Music));
        // The click passes the Music row's position; using getChildAt with that same index holds
        // only while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(music), music, 0);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(MediaBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theSpeakersButtonAsksForWifiThenOpensTheSpeakersFound() throws Exception {
        MainMenuActivity menu = startWithSpeakers("Kitchen", "Den");
        // Wi-Fi is turned off after discovery, so the button's Wi-Fi check finds it off and shows
        // the dialog that leads to the Wi-Fi settings.
        AppStart.wifi(false);
        menu.findViewById(R.id.masterVolumeButton).performClick();
        assertEquals(menu.getString(R.string.WiFi_Settings),
                String.valueOf(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        ShadowDialog.getLatestDialog().dismiss();

        AppStart.wifi(true);
        menu.findViewById(R.id.masterVolumeButton).performClick(); // none in the zone yet: the screen to choose them
        // The fragment is added asynchronously, so this polls the fragment manager for its tag.
        assertTrue(AppStart.await(() -> menu.getSupportFragmentManager().findFragmentByTag("ModuleFragment") instanceof ModuleFragment));
    }

    @Test
    public void theSpeakersButtonSearchesAgainWhenNoSpeakerIsFound() throws Exception {
        MainMenuActivity menu = AppStart.mainMenu("127.0.2.250").get(); // no speaker answers there
        menu.findViewById(R.id.masterVolumeButton).performClick();
        AlertDialog noSpeakers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.No_PlayFi_Devices), title(noSpeakers));
        noSpeakers.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Search Again
        // Idles the main looper so the new search can show its progress dialog before that dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(menu.getString(R.string.Searching_ellipsis),
                String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }

    @Test
    public void theMasterVolumeAndMuteReachTheZonesSpeaker() throws Exception {
        MainMenuActivity menu = startWithSpeakers("Kitchen");
        SpeakerStandIn kitchen = pairTheFirst();
        // Refreshes the menu's controls after pairing, because the pairing happened outside the
        // activity.
        menu.updateControls();
        SeekBar volume = (SeekBar) menu.findViewById(R.id.masterVolumeSeekBar);
        // Calls the bar's own listener before and after setProgress, as a drag would; the volume
        // reaches the speaker asynchronously, hence the await on kitchen.volume.
        shadowOf(volume).getOnSeekBarChangeListener().onStartTrackingTouch(volume);
        volume.setProgress(70);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertTrue(AppStart.await(() -> kitchen.volume == 70));

        menu.findViewById(R.id.masterVolumeSpeakerIcon).performClick(); // mute: the speakers' mute volume
        assertTrue(AppStart.await(() -> kitchen.volume == 255));
        // The volume bar stays disabled for as long as the zone is muted.
        assertTrue(!volume.isEnabled());
        menu.findViewById(R.id.masterVolumeSpeakerIcon).performClick(); // unmute: back to the volume set
        assertTrue(AppStart.await(() -> kitchen.volume == 70));
    }

    @Test
    public void aTapOnTheMasterVolumeFarFromItsThumbIsIgnored() throws Exception {
        MainMenuActivity menu = startWithSpeakers("Kitchen");
        pairTheFirst();
        menu.updateControls();
        SeekBar volume = (SeekBar) menu.findViewById(R.id.masterVolumeSeekBar);
        int before = volume.getProgress();
        assertTrue(volume.isEnabled() && volume.getWidth() > 0);
        // Taps at 95% of the width when the thumb is below 50 and at 5% otherwise, so the tap
        // always lands far from the thumb; e.g. progress 30 on a 400 px bar taps at x 380.
        float x = volume.getWidth() * (before < 50 ? 0.95f : 0.05f);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart, go through dispatchTouchEvent so that the
        // view's whole touch path runs.
        volume.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        volume.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, volume.getProgress());
    }

    @Test
    public void theFooterShowsWhatPlaysAndItsArtOpensTheServicesNowPlaying() throws Exception {
        MainMenuActivity menu = startWithSpeakers("Kitchen");
        SpeakerStandIn kitchen = pairTheFirst();
        // Plays a silent track with 40,000,000 data bytes, about 227 s at 176,400 bytes a second
        // (44.1 kHz stereo 16 bit), so it is still playing through every check below.
        assertEquals(PlayerResult.NO_ERROR, PlayerManager.getInstance().play(AppStart.track(40000000), "Blue", "Ana",
                "Songs", null, MediaType.LOCAL_MEDIA, ZoneType.ZONE_0));
        View footer = menu.findViewById(R.id.nowPlayingButtonHolderPortrait);
        TextView title = (TextView) footer.findViewById(R.id.track_title);
        // The footer fills in only once playback is under way, so the title and the visibility are
        // polled together.
        assertTrue(AppStart.await(() -> "Blue".contentEquals(title.getText()) && footer.getVisibility() == View.VISIBLE));
        assertEquals("Ana", ((TextView) footer.findViewById(R.id.track_artist)).getText().toString());
        // A selected play/pause button means playing; the tap pauses the speaker and clears the
        // selection.
        assertTrue(footer.findViewById(R.id.play_pause_button).isSelected());

        footer.findViewById(R.id.play_pause_button).performClick();
        assertTrue(AppStart.await(() -> kitchen.paused && !footer.findViewById(R.id.play_pause_button).isSelected()));

        footer.findViewById(R.id.forward_button).performClick(); // asks the player for the next track
        // The progress indicator shows at once, before any next track arrives.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.next_track_progress).getVisibility());

        footer.findViewById(R.id.album_art).performClick();
        assertEquals(MediaBrowserActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOptionalUpdateIsOfferedAtTheStartWithAWayPast() throws Exception {
        // With this firmware the start shows the Update_Required prompt with its neutral button
        // visible; its positive button opens UpdateAvailableFragment.
        speaker("Kitchen", "140076");
        MainMenuActivity menu = start();
        // The prompt appears only after discovery, so this waits for any dialog to exist.
        assertTrue(AppStart.await(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.Update_Required), title(prompt));
        assertEquals(View.VISIBLE, prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility()); // Connect
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.await(() -> menu.getSupportFragmentManager().findFragmentByTag("UpdateAvailableFragment") != null));
    }

    @Test
    public void aSpeakerThatMustBeUpdatedIsBlocked() throws Exception {
        speaker("Kitchen", "140100");
        speaker("Den", "120000"); // mandatory update
        start();
        assertTrue(AppStart.await(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility()); // no way past it
        // The block comes from the second speaker, Den, for which requiresUpdate is true.
        assertTrue(ApplicationSingleton.requiresUpdate(PlayFiController.getInstance().getDevice(speakers.get(1).id)));
    }

    @Test
    public void aPartnerSpeakersMcuUpdateOpensThePartnersUpdater() throws Exception {
        SpeakerStandIn kitchen = speaker("Kitchen", "140100");
        // The product name and model pick out the partner's MCU check, and the preference set
        // below turns its notification on before start.
        kitchen.productName = "Definitive Technology";
        kitchen.model = "DEF-W7"; // its MCU 3.2 is an old (pre-revision) one
        RuntimeEnvironment.getApplication().getSharedPreferences("com.solrovia.pr5utility.applicationpreferences",
                Context.MODE_PRIVATE).edit().putBoolean("com.solrovia.playfi.preference.mcu_updater_notification_preference", true).commit();
        MainMenuActivity menu = start();
        assertTrue(AppStart.await(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.Important_Update), title(prompt));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(menu).getNextStartedActivity(); // the partner's updater app is not installed
        // The started intent's data carries the partner updater's package name.
        assertTrue(store.getDataString().contains("com.soundunited.DefinitiveExtender"));
    }

    @Test
    public void troubleshootingOpensItsPageInTheBrowser() throws Exception {
        // Calls prepare without start so that Wi-Fi can be switched off before the menu is built;
        // the menu then shows WifiFragment in the container.
        AppStart.prepare("127.0.2.99"); // no speaker there
        AppStart.wifi(false);
        MainMenuActivity menu = AppStart.start().get();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WifiFragment);
        AppStart.wifi(true); // the user turns Wi-Fi on: the search starts
        assertTrue(AppStart.await(() -> {
            // Each poll also moves the main looper's clock on by one second, so that delayed
            // posts, such as the one that starts the search, get to run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SearchFragment;
        }));
        Fragment search = menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // On the search screen, button1 is the troubleshooting button, and it starts a browser
        // view intent.
        search.getView().findViewById(R.id.button1).performClick();
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("trouble_shooting_1"));
    }

    @Test
    public void aServicesPlaybackErrorOpensThatServicesScreenWithTheError() throws Exception {
        MainMenuActivity menu = startWithSpeakers("Kitchen");
        ErrorManager.getInstance().setError(null, ZoneType.ZONE_0); // no error: nothing opens
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(menu).getNextStartedActivity());

        // A playback error on zone 0 opens PandoraActivity with the error code and the flag saying
        // it was launched for the general error dialog.
        ErrorManager.getInstance().setError(ErrorCode.PLAYBACK_ERROR, ZoneType.ZONE_0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(PandoraActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ErrorCode.PLAYBACK_ERROR, opened.getSerializableExtra("com.solrovia.playfi.sdk.pandora.error_enum"));
        assertTrue(opened.getBooleanExtra("PandoraLaunchedGeneralErrorDialogExternally", false));
        // ErrorManager is a single instance, so the error is cleared here to keep it from reaching
        // the next test.
        ErrorManager.getInstance().clearError();
    }
}
