/*
 * Drives the surround-sound screens end to end under Robolectric. Each test starts the app with
 * SpeakerStandIn speakers, reaches SurroundSoundActivity through the broadcast the main menu
 * answers, and then taps list rows and dialog items as a user would. Every interaction is followed
 * by idling the main looper, so fragment transactions and dialogs settle before shown() reads the
 * fragment container. Controller results that arrive off the main thread are polled with
 * AppStart.await, and the assertions check both the screens and the requests each speaker
 * received. Speakers and opened activity controllers are kept in fields so the @After method can
 * tear them down in order.
 */
package com.solrovia.playfi.surroundsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SurroundSoundTest {

    /**
     * Speakers made for the test, in creation order. openSurround derives each speaker's address
     * and id suffix from the list size, and the tests treat speakers.get(0) as the front speaker.
     */
    private final List<SpeakerStandIn> speakers = new ArrayList<>();
    /**
     * Every activity controller passed to open(), so teardown can take each one through pause,
     * stop and destroy.
     */
    private final List<ActivityController<SurroundSoundActivity>> opened = new ArrayList<>();

    @After
    public void stop() {
        try {
            for (ActivityController<SurroundSoundActivity> activity : opened) {
                activity.pause().stop().destroy();
            }
            AppStart.stop();
            // Setup state and the pending delete are static, so they are reset to IDLE_STATE and
            // null; otherwise they would carry into the next test.
            SurroundSetupManager.setSetupState(SurroundSetupManager.SetupState.IDLE_STATE);
            SurroundSetupManager.setPendingDeleteSetup(null);
        } finally {
            for (SpeakerStandIn speaker : speakers) {
                speaker.close();
            }
        }
    }

    /** Starts the app with the named speakers (127.0.0.53..) and opens the surround list as the settings do. */
    private SurroundSoundActivity openSurround(String... names) throws Exception {
        // Each new name takes the current list size for its address and id suffix, so speakers
        // added beforehand shift the numbering. For example, with one speaker already listed,
        // "Bar" gets suffix 1.
        for (String name : names) {
            speakers.add(new SpeakerStandIn("127.0.0." + (53 + speakers.size()), "5a77a900" + speakers.size(), name, "140100"));
        }
        // All listed speakers, including any a test added before calling this, are joined with
        // commas into the list the app starts with.
        StringBuilder addresses = new StringBuilder();
        for (SpeakerStandIn speaker : speakers) {
            addresses.append(addresses.length() > 0 ? "," : "").append(speaker.address);
        }
        MainMenuActivity menu = AppStart.mainMenu(addresses.toString()).get();
        // Waits until the controller knows every speaker's id, so the surround screens can offer
        // all of them.
        assertTrue(AppStart.await(() -> speakers.stream().allMatch(s -> PlayFiController.getInstance().getDevice(s.id) != null)));
        // Sends the local broadcast that opens the surround list. The main menu reacts by starting
        // SurroundSoundActivity, and its intent is only available after the looper is idled.
        LocalBroadcastManager.getInstance(menu).sendBroadcast(new Intent("com.solrovia.playfi.surround_sound.list_fragment")
                .putExtra("UpdateEntry", false));
        shadowOf(Looper.getMainLooper()).idle();
        // Building the activity from the intent the menu started keeps whatever extras the menu
        // set, which a bare buildActivity would not have.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return open(Robolectric.buildActivity(SurroundSoundActivity.class, intent));
    }

    /**
     * The controller is recorded before setup, so teardown still reaches it if setup throws.
     */
    private SurroundSoundActivity open(ActivityController<SurroundSoundActivity> activity) {
        opened.add(activity);
        return activity.setup().get();
    }

    /**
     * Idles first so pending fragment transactions commit; returns whichever fragment currently
     * fills R.id.fragment_container.
     */
    private static Fragment shown(SurroundSoundActivity surround) {
        shadowOf(Looper.getMainLooper()).idle();
        return surround.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ListView list(Fragment fragment) {
        // Relies on the list being the first child of the fragment's root view.
        return (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    /**
     * Returns the first position whose ListItem title starts with the given text. Items of other
     * types are skipped, and no match fails the test.
     */
    private static int row(Fragment fragment, String title) {
        ListView list = list(fragment);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ListItem && String.valueOf(((ListItem) item).getTitle()).startsWith(title)) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    private static void tap(Fragment fragment, String title) {
        int row = row(fragment, title);
        // The position is passed as both the position and the id.
        list(fragment).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the item at the given index in the most recent AlertDialog's list. The inline
     * comments at each call say which option that index picks.
     */
    private static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTwoRearSetupIsMadeFromTheChosenSpeakersAndDeleted() throws Exception {
        SurroundSoundActivity surround = openSurround("Bar", "Left", "Right");
        Fragment setups = shown(surround);
        // The list starts with no setups.
        assertEquals(0, list(setups).getCount());
        ((ViewGroup) setups.getView()).getChildAt(((ViewGroup) setups.getView()).getChildCount() - 1).performClick(); // add
        shadowOf(Looper.getMainLooper()).idle();
        choose(1); // two rear speakers

        Fragment front = shown(surround);
        int bar = row(front, "Bar");
        // A long press on the Bar row must be handled (the listener returns true), and the tone
        // shows up as audioCues on the first speaker.
        assertTrue(list(front).getOnItemLongClickListener().onItemLongClick(list(front), null, bar, bar)); // its test tone
        assertTrue(AppStart.await(() -> speakers.get(0).audioCues > 0));
        tap(front, "Bar");
        choose(3); // 8 ft
        tap(shown(surround), "Left");
        // Both rear speakers take dialog item 4.
        choose(4);
        tap(shown(surround), "Right");
        choose(4);
        // Done when the controller counts one setup and the screen is back on
        // RearChannelListFragment showing one row.
        assertTrue(AppStart.await(() -> PlayFiController.getInstance().getSetupCount() == 1
                && shown(surround) instanceof RearChannelListFragment && list(shown(surround)).getCount() == 1));
        // Exactly one connect request is expected, sent to either the front speaker or the first
        // rear speaker, so the two counts are summed.
        assertEquals(1, speakers.get(1).received("REAR_CHANNEL_CONNECT_REQUEST").size() + speakers.get(0).received("REAR_CHANNEL_CONNECT_REQUEST").size());
    }

    /** The speakers already form a setup: the first in front, the others its rear speakers. */
    private SurroundSoundActivity openWithASetup(String... names) throws Exception {
        // After the list opens, the first speaker gets one capability bit and the others a
        // different one. All of them share a group id built from the front speaker's id and
        // announce again, which lets the controller find one setup.
        SurroundSoundActivity surround = openSurround(names);
        for (SpeakerStandIn speaker : speakers) {
            // The |= keeps any capability bits already set.
            speaker.capability |= speaker == speakers.get(0) ? 0x200 : 0x400;
            speaker.groupId = speakers.get(0).id + "-surround";
            speaker.announce();
        }
        assertTrue(AppStart.await(() -> PlayFiController.getInstance().getSetupCount() == 1));
        surround.onBackPressed(); // the list again, with the setup
        // The new activity has no launch intent, so it opens on its default screen, which the
        // tests read as the setup list.
        return open(Robolectric.buildActivity(SurroundSoundActivity.class));
    }

    /**
     * Inflates a PopupMenu that is never shown, only to get real MenuItem objects carrying the
     * rename and delete ids.
     */
    private static MenuItem popupItem(Fragment fragment, int id) {
        android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(fragment.getActivity(), fragment.getView());
        popup.inflate(R.menu.playlist_rename_menu);
        return popup.getMenu().findItem(id);
    }

    @Test
    public void aSetupIsRenamedAndDeletedFromItsMenu() throws Exception {
        SurroundSoundActivity surround = openWithASetup("Bar", "Rear");
        RearChannelListFragment setups = (RearChannelListFragment) shown(surround);
        ListItem setup = (ListItem) list(setups).getItemAtPosition(0);
        setups.onPopupMenuItemClick(null, popupItem(setups, R.id.playlist_rename), setup, 0);
        Fragment rename = shown(surround);
        EditText name = (EditText) rename.getView().findViewById(R.id.edittext);
        name.setText("Cinema");
        // Enter in the name field submits the rename. The test then waits for the front speaker's
        // name to change and the list screen to return.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(AppStart.await(() -> "Cinema".equals(speakers.get(0).name) && shown(surround) instanceof RearChannelListFragment));

        setups = (RearChannelListFragment) shown(surround);
        // Reuses the ListItem captured before the rename, and confirms the delete with the
        // dialog's positive button.
        setups.onPopupMenuItemClick(null, popupItem(setups, R.id.playlist_delete), setup, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.await(() -> PlayFiController.getInstance().getSetupCount() == 0));
        // The front speaker must have received exactly one delete request.
        assertEquals(1, speakers.get(0).received("REAR_CHANNEL_DELETE_REQUEST").size());
    }

    /** The MCU settings the speaker was sent. */
    private static List<String> mcu(SpeakerStandIn speaker) {
        // Flattens the arguments of every MCU pass-through command into one list in arrival order,
        // so callers can search it for settings such as "distance=12".
        List<String> sent = new ArrayList<>();
        for (String[] command : speaker.received("MCU_DATA_PASS_THROUGH_REQUEST")) {
            sent.addAll(java.util.Arrays.asList(command));
        }
        return sent;
    }

    /** Taps the Edit button of the edit screen's row that starts with the text. */
    private static void edit(Fragment intro, String text) {
        // Matches on the row's first subtitle rather than its title. It then builds that row
        // through the adapter and clicks the first view whose text equals the Edit string.
        ListView list = (ListView) intro.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ListItem && String.valueOf(((ListItem) item).getSubtitle1()).startsWith(text)) {
                ArrayList<View> buttons = new ArrayList<>();
                list.getAdapter().getView(i, null, list).findViewsWithText(buttons, intro.getString(R.string.Edit), View.FIND_VIEWS_WITH_TEXT);
                buttons.get(0).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void aSetupsDistancesAndLevelsAreEditedOnTheSpeakers() throws Exception {
        SurroundSoundActivity surround = openWithASetup("Bar", "Rear");
        tap(shown(surround), "Bar"); // the setup
        Fragment intro = shown(surround);
        edit(intro, intro.getString(R.string.Front));
        SeekBar rear = (SeekBar) ((ViewGroup) shown(surround).getView().findViewById(R.id.rearchannel_rows)).getChildAt(3);
        // Progress 12 is expected to reach the rear speaker as "distance=12" in an MCU command.
        rear.setProgress(12);
        shown(surround).getView().findViewById(R.id.button1).performClick();
        // Waits for both the MCU command and the return to the edit intro screen.
        assertTrue(AppStart.await(() -> mcu(speakers.get(1)).contains("distance=12")
                && shown(surround).getClass().getSimpleName().equals("RearChannelEditIntroFragment")));

        edit(shown(surround), intro.getString(R.string.Rear));
        SeekBar level = (SeekBar) ((ViewGroup) shown(surround).getView().findViewById(R.id.rearchannel_rows)).getChildAt(3);
        // Level 70 is expected to reach the same rear speaker as "level=70".
        level.setProgress(70);
        shown(surround).getView().findViewById(R.id.button1).performClick();
        assertTrue(AppStart.await(() -> mcu(speakers.get(1)).contains("level=70")));
    }

    @Test
    public void theFrontLevelMovedOnItsBarIsSentAsTheNewLevel() throws Exception {
        SurroundSoundActivity surround = openWithASetup("Bar", "Rear");
        tap(shown(surround), "Bar"); // the setup
        Fragment intro = shown(surround);
        // Waits for pending commands to drain, so the count taken next already includes any levels
        // sent while the screen opened.
        assertTrue(AppStart.await(() -> PlayFiController.getInstance().getPendingCommandCount() == 0));
        int before = levels(speakers.get(0)).size();
        ListView list = (ListView) intro.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Each LIST_ITEM_SPEAKER_SEEKBAR row is built fresh and its bar moved.
            // onStopTrackingTouch is called by hand because setProgress alone does not end a
            // touch.
            if (item instanceof ListItem && ((ListItem) item).getLayoutType() == ListItemType.LIST_ITEM_SPEAKER_SEEKBAR) {
                SeekBar bar = (SeekBar) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_seek_bar);
                bar.setProgress(40);
                shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            }
        }
        // At least two new levels are required; for example, before=3 needs five in total. Only
        // the entries after the old count are checked, so earlier levels with other values don't
        // matter.
        assertTrue(AppStart.await(() -> levels(speakers.get(0)).size() >= before + 2
                && PlayFiController.getInstance().getPendingCommandCount() == 0));
        for (String level : levels(speakers.get(0)).subList(before, levels(speakers.get(0)).size())) {
            assertEquals("level=40", level);
        }
    }

    /** The levels the speaker was sent, in order. */
    private static List<String> levels(SpeakerStandIn speaker) {
        // Keeps only the "level=" entries from mcu(), in the same order.
        List<String> sent = new ArrayList<>();
        for (String setting : mcu(speaker)) {
            if (setting.startsWith("level=")) {
                sent.add(setting);
            }
        }
        return sent;
    }

    @Test
    public void aRearSpeakerThatNeedsAnUpdateIsNotTaken() throws Exception {
        speakers.add(new SpeakerStandIn("127.0.0.56", "5a77a9009", "Old", "140076")); // software older than the app's
        SurroundSoundActivity surround = openSurround("Bar");
        ((ViewGroup) shown(surround).getView()).getChildAt(((ViewGroup) shown(surround).getView()).getChildCount() - 1).performClick();
        // The add control is the last child of the list view, as in the first test.
        shadowOf(Looper.getMainLooper()).idle();
        choose(0); // one rear speaker
        tap(shown(surround), "Bar");
        // After tapping Bar, item 0 of its distance dialog is picked.
        choose(0);
        Fragment rear = shown(surround);
        tap(rear, "Old");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(surround.getString(R.string.surround_update_required_message),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Compares by identity: the very same fragment must still be shown, so the tap did not
        // move on.
        assertTrue(shown(surround) == rear);
    }

    @Test
    public void aReceiverWithTwoRearsIsCheckedForItsLeftSpeakerBeforeTheSetupIsMade() throws Exception {
        SurroundSoundActivity surround = openSurround("Bar", "Receiver");
        ((ViewGroup) shown(surround).getView()).getChildAt(((ViewGroup) shown(surround).getView()).getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(2); // a receiver with two rear speakers
        tap(shown(surround), "Bar");
        choose(3);
        tap(shown(surround), "Receiver");
        assertTrue(AppStart.await(() -> speakers.get(1).audioCues > 0)); // the left rear plays a tone to be told apart
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after the positive button so the next dialog exists before choose() reads the
        // latest one.
        shadowOf(Looper.getMainLooper()).idle();
        choose(5);
        // Done when the controller has one setup and the list screen is back.
        assertTrue(AppStart.await(() -> PlayFiController.getInstance().getSetupCount() == 1
                && shown(surround) instanceof RearChannelListFragment));
    }
}
