package com.solrovia.playfi.mediabrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.local.LocalMediaFacade;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.mediabrowser.MediaStoreStandIn;
import stubs.speaker.SpeakerStandIn;

/**
 * The phone's music as a user reaches it: the app started with a stand-in speaker paired and the
 * stand-in MediaStore, then My Music opened from the main menu. Helpers work its screens.
 */
public abstract class MyMusicTest {
    protected final PlayerManager player = PlayerManager.getInstance();
    protected SpeakerStandIn kitchen;
    protected MediaStoreStandIn store;
    protected MediaBrowserActivity music;
    private ActivityController<MainMenuActivity> mainMenu;
    private ActivityController<MediaBrowserActivity> myMusic;

    /** Starts the app and opens My Music, with or without the storage permission given. */
    protected void open(boolean storageAllowed) throws Exception {
        store = MediaStoreStandIn.install();
        if (storageAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        kitchen = new SpeakerStandIn("127.0.0.70", "mb1", "Kitchen", "140100");
        mainMenu = AppStart.mainMenu(kitchen.address);
        MainMenuActivity main = mainMenu.get();
        PlayFiController controller = PlayFiController.getInstance();
        await(() -> controller.getDevice(kitchen.id) != null);
        controller.pair(controller.getDevice(kitchen.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.Music)));
        Intent next = shadowOf(main).getNextStartedActivity();
        myMusic = Robolectric.buildActivity(MediaBrowserActivity.class, next).setup();
        music = myMusic.get();
    }

    @After
    public void close() {
        try {
            // the screens go, so no observer or receiver of this test hears the next one
            if (myMusic != null) {
                myMusic.pause().stop().destroy();
            }
            if (mainMenu != null) {
                mainMenu.pause().stop().destroy();
            }
            // the engine outlives the test's application: its queue and modes go, so no later test's track continues it
            LocalMediaFacade.getInstance().clearQueue();
            LocalMediaFacade.getInstance().setModes(false, false);
            player.release(ZoneType.ZONE_0);
            PlayFiController.getInstance().shutdown();
        } finally {
            if (kitchen != null) {
                kitchen.close();
            }
        }
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** The screen on top of My Music. */
    protected Fragment top() {
        return music.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Selects the tab of the first screen and returns its page once its list shows. */
    protected Fragment tab(int index) throws Exception {
        await(() -> top() != null && top().getView() != null);
        ((ViewPager) top().getView().findViewById(R.id.viewpager)).setCurrentItem(index, false);
        String tag = "android:switcher:" + R.id.viewpager + ":" + index;
        await(() -> {
            Fragment page = top().getChildFragmentManager().findFragmentByTag(tag);
            return page != null && page.getView() != null && list(page).getAdapter() != null;
        });
        return top().getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the screen of the class to be on top with its list shown. */
    protected Fragment screen(Class<?> type) throws Exception {
        await(() -> type.isInstance(top()) && top().getView() != null && list(top()).getAdapter() != null);
        return top();
    }

    protected static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** The rows' titles, in order. */
    protected static List<String> titles(Fragment fragment) {
        List<String> titles = new ArrayList<>();
        Adapter adapter = list(fragment).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ListItem) {
                titles.add(String.valueOf(((ListItem) adapter.getItem(i)).getTitle()));
            }
        }
        return titles;
    }

    /** List position of the row titled so, or -1. */
    protected static int position(ListView list, String title) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ListItem && title.equals(String.valueOf(((ListItem) item).getTitle()))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row titled so, once it shows. */
    protected void tap(Fragment fragment, String title) throws Exception {
        await(() -> position(list(fragment), title) >= 0);
        shadowOf(list(fragment)).performItemClick(position(list(fragment), title));
        idle();
    }

    /** Taps the list position (a header row, e.g. the shuffle row). */
    protected void tapRow(Fragment fragment, int position) {
        shadowOf(list(fragment)).performItemClick(position);
        idle();
    }

    /** Opens the menu of the row titled so and chooses the item. */
    protected void rowMenu(Fragment fragment, String title, int itemId) throws Exception {
        ListView list = list(fragment);
        await(() -> position(list, title) >= 0);
        list.setSelection(position(list, title));
        await(() -> position(list, title) >= list.getFirstVisiblePosition() && position(list, title) <= list.getLastVisiblePosition());
        View row = list.getChildAt(position(list, title) - list.getFirstVisiblePosition());
        row.findViewById(R.id.context_menu).performClick();
        PopupMenu popup = ReflectionHelpers.getField(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "mPopupMenu");
        popup.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected void optionsItem(int itemId) {
        shadowOf(music).clickMenuItem(itemId);
        idle();
    }

    protected static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The message of the dialog showing. */
    protected static String message() {
        return String.valueOf(((TextView) dialog().findViewById(android.R.id.message)).getText());
    }

    /** Chooses the item of the list dialog showing. */
    protected void dialogItem(String item) throws Exception {
        await(() -> dialog() != null && dialog().getListView() != null);
        ListView items = dialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog item " + item);
    }

    /** Types the text into the dialog showing and presses OK. */
    protected void typeAndOk(String text) throws Exception {
        await(() -> dialog() != null);
        editText(dialog().getWindow().getDecorView()).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The titles of the tracks the speaker was sent, in order ("Title - Artist" metadata). */
    protected List<String> played() {
        List<String> titles = new ArrayList<>();
        for (String[] metadata : kitchen.received("METADATA_RESPONSE")) {
            titles.add(metadata[1].substring(0, metadata[1].lastIndexOf(" - ")));
        }
        return titles;
    }

    /** Waits until the speaker was sent the track. */
    protected void assertPlays(String title) throws Exception {
        await(() -> played().contains(title));
    }

    /** The speaker takes a track's first data and then waits (as if its buffer were full), so the track stays on. */
    protected void holdTracks() {
        kitchen.paused = true;
    }

    protected String current() {
        TrackInfo track = player.getCurrentTrack(ZoneType.ZONE_0);
        return track == null ? null : track.getSongName();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
