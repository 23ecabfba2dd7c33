package com.solrovia.playfi.speaker;

import static com.solrovia.playfi.speaker.SpeakerTestKit.await;
import static com.solrovia.playfi.speaker.SpeakerTestKit.cardRow;
import static com.solrovia.playfi.speaker.SpeakerTestKit.followRoute;
import static com.solrovia.playfi.speaker.SpeakerTestKit.idle;
import static com.solrovia.playfi.speaker.SpeakerTestKit.idleFor;
import static com.solrovia.playfi.speaker.SpeakerTestKit.tapCardRow;
import static com.solrovia.playfi.speaker.SpeakerTestKit.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.PlayFiGroup;
import com.solrovia.playfi.sdk.local.LocalMediaFacade;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.settings.ui.SettingsActivity;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.mediabrowser.MediaStoreStandIn;
import stubs.speaker.SpeakerStandIn;

/**
 * The zone card of the speaker screen, from the main menu on: choosing the speakers that play the phone's zone.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneCardJobsTest {

    private static int run;
    private final List<SpeakerStandIn> speakers = new ArrayList<>();
    private SpeakerStandIn den;
    private SpeakerStandIn kitchen;
    private SpeakerStandIn office;
    /**
     * The main menu that the tests drive; screen() and followRoute() read the activities it has
     * started.
     */
    private ActivityController<MainMenuActivity> main;
    /**
     * Set only by the playback test; stop() checks it for null before tearing down the media
     * browser and the player.
     */
    private ActivityController<MediaBrowserActivity> music;

    /** Den, Kitchen and Office on the network, and the saved group Upstairs of Den and Kitchen. */
    private void start() throws Exception {
        // Incremented before the speakers are built, so all three speakers of one test carry the
        // same run number.
        run++;
        den = speaker("127.0.20.2", "Den");
        kitchen = speaker("127.0.20.3", "Kitchen");
        office = speaker("127.0.20.4", "Office");
        main = AppStart.mainMenu("127.0.20.2,127.0.20.3,127.0.20.4");
        final PlayFiController controller = PlayFiController.getInstance();
        // createGroup below looks Den and Kitchen up through getDevice, so it must wait until
        // discovery has found all three speakers.
        await("the speakers found", new Callable<Boolean>() {
            public Boolean call() {
                return controller.getDevices().size() == 3;
            }
        });
        controller.createGroup("Upstairs", new ArrayList<>(Arrays.asList(controller.getDevice(den.id), controller.getDevice(kitchen.id))));
    }

    private SpeakerStandIn speaker(String address, String name) throws Exception {
        // The id is "00Z", the name's first letter and the run number: Den in the second test gets
        // "00ZD2".
        SpeakerStandIn speaker = new SpeakerStandIn(address, "00Z" + name.charAt(0) + run, name, "140100");
        speakers.add(speaker);
        return speaker;
    }

    @After
    public void stop() {
        // Only the playback test opens the media browser, so the other tests skip this teardown.
        if (music != null) {
            // the engine outlives the test's application: its queue goes, so no later test's track continues it
            music.pause().stop().destroy();
            LocalMediaFacade.getInstance().clearQueue();
            PlayerManager.getInstance().release(com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType.ZONE_0);
        }
        // the controller's groups and the group a zone connects outlive the test's application
        for (PlayFiGroup group : PlayFiController.getInstance().getGroups()) {
            // Groups are deleted by id, one at a time, from the controller's current list.
            PlayFiController.getInstance().deleteGroup(group.getGroupId());
        }
        // Passing null clears the group recorded as being connected under the key "ZoneModule -
        // ZONE_0".
        GroupConnectionManager.getInstance().setGroupBeingConnected(null, "ZoneModule - ZONE_0");
        AppStart.stop();
        for (SpeakerStandIn speaker : speakers) {
            speaker.close();
        }
    }

    /** Main menu → Speakers: the zone card, first on the speaker screen. */
    private ViewGroup openCard() throws Exception {
        // The click handler receives no view here.
        main.get().onSpeakersButtonClicked(null);
        await("the speaker screen", new Callable<Boolean>() {
            public Boolean call() {
                // The speaker screen counts as open only once the fragment tagged "ModuleFragment"
                // is resumed, not just added.
                Fragment screen = main.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment");
                return screen != null && screen.isResumed();
            }
        });
        View screen = main.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment").getView();
        // The zone card is the container's first child; the line-in test later finds a second card
        // at index 1.
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.module_container)).getChildAt(0);
    }

    private static String title(ViewGroup card) {
        // The card's title changes with the zone: Select_Speakers before any choice, and a group's
        // name once a group is tapped.
        return ((TextView) card.findViewById(R.id.module_title)).getText().toString();
    }

    private static boolean ticked(ViewGroup card, String title) {
        // The checkbox sits inside the card row that cardRow finds by its title.
        return ((CheckBox) cardRow(card, title).findViewById(R.id.checkbox)).isChecked();
    }

    /** Waits until the card shows the speakers in the zone, ticked, and the others not. */
    private static void awaitTicked(final ViewGroup card, final String... names) throws Exception {
        // Each name is checked both ways: a listed name must be ticked and any other name
        // unticked, so awaitTicked(card, "Den") keeps waiting while Kitchen is still ticked.
        await("ticked " + Arrays.toString(names), new Callable<Boolean>() {
            public Boolean call() {
                // Advances the looper's clock 500 ms on each poll so that delayed updates of the
                // card get to run.
                idleFor(500);
                for (String name : new String[]{"Den", "Kitchen", "Office"}) {
                    if (ticked(card, name) != Arrays.asList(names).contains(name)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void theCardListsTheSpeakersFoundAndTheGroups() throws Exception {
        start();
        ViewGroup card = openCard();
        assertEquals(main.get().getString(R.string.Select_Speakers), title(card));
        // The rows come in screen order: the speakers found, the groups header, then each group's
        // name followed by its members joined by ", ".
        assertEquals(Arrays.asList("Den", "Kitchen", "Office", main.get().getString(R.string.Speaker_Groups), "Upstairs",
                "Den, Kitchen"), texts(card.findViewById(R.id.module_list)));
    }

    @Test
    public void twoSpeakersTickedPlayTheMusicAndOneUntickedStops() throws Exception {
        start();
        ViewGroup card = openCard();
        tapCardRow(card, "Den");
        tapCardRow(card, "Kitchen");
        awaitTicked(card, "Den", "Kitchen");
        // Kitchen, ticked second, is linked to Den, the speaker ticked first.
        assertEquals(den.id, kitchen.linkedTo);
        assertTrue(cardRow(card, "Kitchen").findViewById(R.id.seekbar).isShown());
        assertTrue(card.findViewById(R.id.module_master_volume).isShown());

        // Music → a song
        MediaStoreStandIn.install();
        // The copy replaces any file already at that path under Music/Copper Lane in external
        // storage.
        java.nio.file.Files.copy(java.nio.file.Paths.get(AppStart.track(10 * 32768)), new java.io.File(
                android.os.Environment.getExternalStorageDirectory(), "Music/Copper Lane/dust_road.wav").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING); // long enough to go on on another speaker
        // The storage permission is granted before the music screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Back leaves the speaker screen so the main menu's list of services is shown again.
        main.get().onBackPressed();
        idle();
        ListView services = (ListView) main.get().findViewById(R.id.main_menu_list);
        // Uses this class's position(), which matches adapter items by ListItem title instead of
        // the kit's version that matches row texts.
        shadowOf(services).performItemClick(position(services, main.get().getString(R.string.Music)));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The main menu's last started intent is expected to be the media browser, which is built
        // from that intent.
        music = Robolectric.buildActivity(MediaBrowserActivity.class, next).setup();
        ListView songs = songs(music.get());
        shadowOf(songs).performItemClick(position(songs, "Harbor Lights"));
        await("the song on both speakers", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return den.audioBytes() > 0 && kitchen.audioBytes() > 0;
            }
        });
        // The speaker bar is refreshed by hand before its text is read.
        music.get().updateControls();
        assertEquals("Den / Kitchen", ((TextView) music.get().findViewById(R.id.speaker_bar_text)).getText().toString());

        // The card is opened again because the back press earlier left the speaker screen.
        card = openCard();
        tapCardRow(card, "Kitchen");
        awaitTicked(card, "Den");
        // Both counts are taken right after Kitchen leaves the zone; later checks compare against
        // them.
        final int kitchenHeard = kitchen.audioBytes();
        final int denHeard = den.audioBytes();
        music.get().onBackPressed();
        songs = songs(music.get());
        den.paused = true; // the song stays playing on Den
        shadowOf(songs).performItemClick(position(songs, "Dust Road"));
        await("the next song on Den alone", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return sent(den, "Dust Road") && den.audioBytes() > denHeard;
            }
        });
        // Kitchen's count is unchanged, so it was sent no audio while outside the zone.
        assertEquals(kitchenHeard, kitchen.audioBytes());

        // Kitchen ticked again, then Den, the zone's primary, unticked: the song goes on on Kitchen
        tapCardRow(card, "Kitchen");
        awaitTicked(card, "Den", "Kitchen");
        tapCardRow(card, "Den");
        awaitTicked(card, "Kitchen");
        await("the song going on on Kitchen", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return sent(kitchen, "Dust Road") && kitchen.audioBytes() > kitchenHeard;
            }
        });
        assertEquals("null", den.pairedHost);
        music.get().onBackPressed(); // the songs, with the speaker bar
        music.get().updateControls();
        assertEquals("Kitchen", ((TextView) music.get().findViewById(R.id.speaker_bar_text)).getText().toString());
    }

    /**
     * Searches every adapter item, not only the rows laid out, and fails the test when no ListItem
     * has the title.
     */
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ListItem && title.equals(String.valueOf(((ListItem) item).getTitle()))) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Whether the speaker was sent the song's track. */
    private static boolean sent(SpeakerStandIn speaker, String song) {
        // Each METADATA_RESPONSE is read as an array whose second entry starts with the song's
        // title and " - ", e.g. "Dust Road - " followed by the rest.
        for (String[] metadata : speaker.received("METADATA_RESPONSE")) {
            if (metadata[1].startsWith(song + " - ")) {
                return true;
            }
        }
        return false;
    }

    /** My Music's Songs tab, once listed. */
    private static ListView songs(final MediaBrowserActivity music) throws Exception {
        // This is the tag that FragmentPagerAdapter gives the fragment of page 0 of the pager,
        // which holds the Songs list.
        final String tag = "android:switcher:" + R.id.viewpager + ":0";
        await("the songs", new Callable<Boolean>() {
            public Boolean call() {
                Fragment top = music.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // The top fragment or its view may not exist yet on an early poll, so page stays
                // null until both do.
                Fragment page = top == null || top.getView() == null ? null : top.getChildFragmentManager().findFragmentByTag(tag);
                return page != null && page.getView() != null
                        && ((ListView) page.getView().findViewById(android.R.id.list)).getCount() > 0;
            }
        });
        Fragment top = music.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((ViewPager) top.getView().findViewById(R.id.viewpager)).setCurrentItem(0, false);
        return (ListView) top.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(android.R.id.list);
    }

    @Test
    public void aGroupTappedPlaysTheZoneAndIsFoundUnderItsKeyWhenRenamedOrDeleted() throws Exception {
        start();
        ViewGroup card = openCard();
        tapCardRow(card, "Upstairs");
        awaitTicked(card, "Den", "Kitchen");
        assertEquals(den.id, kitchen.linkedTo);
        // Once the group is tapped, the card takes the group's name as its title.
        assertEquals("Upstairs", title(card));

        ActivityController<SettingsActivity> settings = SpeakerTestKit.openSettings(main.get());
        // Row 3 of the settings list opens the groups screen, which the main menu shows after
        // screen() delivers the route to it.
        SpeakerTestKit.tapRow(settings.get().getWindow().getDecorView(), 3);
        View groups = screen("PlayFiGroupsFragment");
        SpeakerTestKit.row(groups, "Upstairs").findViewById(R.id.context_menu).performClick();
        // The popup menu is looked up among the main menu's windows, where the groups screen and
        // its context menu appear.
        SpeakerTestKit.tapMenuItem(main.get(), "Rename");
        SpeakerTestKit.typeAndEnter((EditText) screen("GroupNameFragment").findViewById(R.id.edittext), "Loft");
        groups = screen("PlayFiGroupsFragment");
        // The card's title follows the group's new name.
        assertEquals("Loft", title(openCard()));

        // Back leaves the speaker screen; row 3 of the still-open settings list then opens the
        // groups screen again.
        main.get().onBackPressed();
        SpeakerTestKit.tapRow(settings.get().getWindow().getDecorView(), 3);
        groups = screen("PlayFiGroupsFragment");
        SpeakerTestKit.row(groups, "Loft").findViewById(R.id.context_menu).performClick();
        SpeakerTestKit.tapMenuItem(main.get(), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the group deleted", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return PlayFiController.getInstance().getGroups().isEmpty();
            }
        });
        // With the group gone, the title names the zone's speakers, joined by " / ".
        assertEquals("Den / Kitchen", title(openCard()));
    }

    /** The speaker screen with the tag, once the main menu shows it. */
    private View screen(final String tag) throws Exception {
        // Each poll first hands the main menu any screen that a broadcast asked for, then checks
        // whether the fragment with the tag is resumed.
        await(tag, new Callable<Boolean>() {
            public Boolean call() {
                followRoute(main);
                Fragment fragment = main.get().getSupportFragmentManager().findFragmentByTag(tag);
                return fragment != null && fragment.isResumed();
            }
        });
        return main.get().getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void anUpdatingLineInOrStereoPairedSpeakerIsRefused() throws Exception {
        start();
        // Office is announced as updating, and Den and Kitchen as the left and right halves
        // sharing the group name Living and one group id.
        office.updating = true;
        office.announce();
        for (SpeakerStandIn half : new SpeakerStandIn[]{den, kitchen}) {
            half.channel = half == den ? "l" : "r";
            half.capability |= 0x100;
            half.groupName = "Living";
            half.groupId = den.id + "-stereo";
            half.announce();
        }
        final ViewGroup card = openCard();
        // Both parts are awaited together: the pair's row Living on the card and the controller's
        // view of Office as updating.
        await("the pair and the update shown", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(500);
                PlayFiDevice officeDevice = PlayFiController.getInstance().getDevice(office.id);
                return texts(card.findViewById(R.id.module_list)).contains("Living")
                        && PlayFiController.getInstance().isUpdateInProgress(officeDevice);
            }
        });
        tapCardRow(card, "Living");
        // Tapping the pair's row shows a toast instead of adding the pair to the zone.
        assertEquals(main.get().getString(R.string.Break_Stereo_Pair_To_Use_Here), ShadowToast.getTextOfLatestToast());
        tapCardRow(card, "Office");
        assertEquals(main.get().getString(R.string.Update_In_Progress), ShadowToast.getTextOfLatestToast());

        // Office updated, then taken for input streaming: its line-in session is being set up
        office.updating = false;
        // Office is announced again with its update over and an input setting.
        office.auxConfig = "speaker-in1";
        office.announce();
        await("the update over", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(500);
                return !PlayFiController.getInstance().isUpdateInProgress(PlayFiController.getInstance().getDevice(office.id));
            }
        });
        View screen = main.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment").getView();
        // This button adds the line-in card, awaited below as the container's second child listing
        // Office.
        screen.findViewById(R.id.button1).performClick();
        final ViewGroup cards = (ViewGroup) screen.findViewById(R.id.module_container);
        await("the line-in card", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                return cards.getChildCount() == 2 && texts(cards.getChildAt(1)).contains("Office");
            }
        });
        tapCardRow((ViewGroup) cards.getChildAt(1), "Office");
        // The inputs such as Optical In appear on the line-in card once Office is tapped there.
        await("the line-in session's inputs", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                return texts(cards.getChildAt(1)).contains("Optical In");
            }
        });
        tapCardRow(card, "Office");
        assertEquals(main.get().getString(R.string.This_Speaker_Line_In_Session_Is_Being_Edited), ShadowToast.getTextOfLatestToast());
        // The zone card refuses Office while its line-in session is being edited, and leaves its
        // box unticked.
        assertFalse(ticked(card, "Office"));
    }

    @Test
    public void theZonesSpeakerSwitchedOffIsToldOnTheCard() throws Exception {
        start();
        final ViewGroup card = openCard();
        tapCardRow(card, "Den");
        awaitTicked(card, "Den");
        den.powerOff();
        // The expected notice is the word for speaker, a space, then the power message.
        final String off = main.get().getString(R.string.Speaker) + " " + main.get().getString(R.string.Power_Transition_End_Message);
        await("the card telling of it", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(500);
                return texts(card).contains(off);
            }
        });
    }

    @Test
    public void renameListsEverySpeakerFoundBeforeAnyIsChosen() throws Exception {
        start();
        ActivityController<SettingsActivity> settings = SpeakerTestKit.openSettings(main.get());
        // Row 1 of the settings list opens the screen that chooses a speaker to rename.
        SpeakerTestKit.tapRow(settings.get().getWindow().getDecorView(), 1);
        final View rename = screen("RenameSelectDeviceFragment");
        await("the speakers listed", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                // All three names must be listed before any speaker is chosen.
                return texts(rename).containsAll(Arrays.asList("Den", "Kitchen", "Office"));
            }
        });
    }

    @Test
    public void groupRowsShowTheirSpeakersWhenExpandedWithExpandCollapseOn() throws Exception {
        start();
        // The setting is switched on before the card is opened, so the card is built with it.
        GroupConnectionManager.getInstance().setExpandCollapseEnabled(true);
        ViewGroup card = openCard();
        // With the setting on, a group row starts out without its member list.
        assertFalse(texts(card).contains("Den, Kitchen"));
        cardRow(card, "Upstairs").findViewById(R.id.menu_button).performClick();
        SpeakerTestKit.tapMenuItem(main.get(), main.get().getString(R.string.zone_show_group_speakers));
        assertTrue(texts(card).contains("Den, Kitchen"));
        // Opening the card again checks that the shown members are kept across the back press.
        main.get().onBackPressed();
        card = openCard();
        assertTrue(texts(card).contains("Den, Kitchen"));
        cardRow(card, "Upstairs").findViewById(R.id.menu_button).performClick();
        SpeakerTestKit.tapMenuItem(main.get(), main.get().getString(R.string.zone_hide_group_speakers));
        // Hiding the members removes the "Den, Kitchen" line from the card again.
        assertFalse(texts(card).contains("Den, Kitchen"));
    }
}
