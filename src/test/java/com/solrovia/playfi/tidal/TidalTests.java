package com.solrovia.playfi.tidal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.screens.TidalLoginFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalSectionsFragment;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.speaker.SpeakerStandIn;
import stubs.tidal.ShadowPlayFiTidalSDKJNI;

/**
 * Helpers of the TIDAL tests: the app started with a stand-in speaker and a fresh stand-in TIDAL service, and the
 * screens as a user works them.
 */
final class TidalTests {

    private TidalTests() {
    }

    /** The app's main menu with the speaker paired in zone 0, and the stand-in service as its catalogue has it. */
    static MainMenuActivity startApp(SpeakerStandIn speaker) throws Exception {
        ShadowPlayFiTidalSDKJNI.reset();
        TidalManager.getInstance().clearError();
        // the screens of an earlier test's app still listen on the last app's broadcast manager
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        MainMenuActivity main = AppStart.mainMenu(speaker.address).get();
        // Robolectric binds no service by itself: the list screens' task service is bound as Android would
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AsyncTaskExecutorService.class),
                new ComponentName(app, AsyncTaskExecutorService.class), Robolectric.setupService(AsyncTaskExecutorService.class).onBind(null));
        PlayFiController controller = PlayFiController.getInstance();
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        return main;
    }

    /** Taps TIDAL in the main menu and waits for its first screen. */
    static TidalActivity openTidal(MainMenuActivity main) throws Exception {
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.Tidal)));
        TidalActivity activity = open(shadowOf(main).getNextStartedActivity());
        await(() -> top(activity) != null && top(activity).getView() != null);
        return activity;
    }

    /** The TIDAL screens of this run, closed by stop(). */
    private static final List<ActivityController<TidalActivity>> opened = new ArrayList<>();

    /** Starts TIDAL with the intent, as Android does. */
    static TidalActivity open(Intent intent) {
        opened.add(Robolectric.buildActivity(TidalActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** Ends the run (for a test's @After): its TIDAL screens close, so that none hears the next run's playback. */
    static void stop(SpeakerStandIn speaker) {
        try {
            for (ActivityController<TidalActivity> controller : opened) {
                controller.pause().stop().destroy();
            }
        } finally {
            opened.clear();
            PlayerManager.getInstance().release(ZoneType.ZONE_0);
            PlayFiController.getInstance().shutdown();
            speaker.close();
        }
    }

    /** The app started, TIDAL opened and the user (with a subscription or without) signed in: What's New shows. */
    static TidalActivity signedIn(SpeakerStandIn speaker, boolean subscribed) throws Exception {
        TidalActivity tidal = openTidal(startApp(speaker));
        ShadowPlayFiTidalSDKJNI.setSubscribed(subscribed);
        signIn(tidal, "alice", "secret");
        screen(tidal, TidalSectionsFragment.class, "Morning Calm");
        return tidal;
    }

    /** Enters name and password on the sign-in screen and taps Sign in. */
    static void signIn(TidalActivity activity, String user, String password) throws Exception {
        View login = screen(activity, TidalLoginFragment.class, null).getView();
        ((EditText) login.findViewById(R.id.tidal_username)).setText(user);
        ((EditText) login.findViewById(R.id.tidal_password)).setText(password);
        login.findViewById(R.id.tidal_sign_in).performClick();
    }

    /** Types the query into the search screen's search view; submitted or as the user types. */
    static void search(TidalActivity activity, String query, boolean submit) {
        ((android.support.v7.widget.SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.songza_search_query))
                .setQuery(query, submit);
    }

    /** Whether a shown text view of the screen has the text. */
    static boolean shows(View view, String text) {
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return view instanceof android.widget.TextView && view.isShown() && text.equals(((android.widget.TextView) view).getText().toString());
    }

    /** Chooses an item of TIDAL's options menu. */
    static void option(TidalActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
    }

    /** The screen shown in TIDAL. */
    static Fragment top(TidalActivity activity) {
        return activity.getNavigator().getCurrentFragment();
    }

    /** Waits until the screen of the given class is shown and its list has the given row (null: any list). */
    static Fragment screen(TidalActivity activity, Class<?> type, String row) throws Exception {
        await(() -> type.isInstance(top(activity)) && top(activity).getView() != null
                && (row == null || position(list(top(activity)), row) >= 0));
        return top(activity);
    }

    static ListView list(Fragment fragment) {
        return fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** The row titled so, or null. */
    static ListItem row(Fragment fragment, String title) {
        ListView list = list(fragment);
        int position = position(list, title);
        return position < 0 ? null : (ListItem) list.getAdapter().getItem(position);
    }

    /** Position of the row titled so, or -1. */
    static int position(ListView list, String title) {
        return position(list, title, 0);
    }

    /** Position of the first row titled so from the given position on, or -1. */
    static int position(ListView list, String title, int from) {
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = Math.max(0, from); adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ListItem && title.equals(String.valueOf(((ListItem) item).getTitle()))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row titled so in the screen's list. */
    static void tap(Fragment fragment, String title) {
        ListView list = list(fragment);
        int position = position(list, title);
        assertTrue("no row " + title, position >= 0);
        shadowOf(list).performItemClick(position);
    }

    /** Opens the popup menu of the row titled so and chooses the item once it is enabled. */
    static void menu(Fragment fragment, String title, int itemId) throws Exception {
        ListView list = list(fragment);
        int position = position(list, title);
        assertTrue("no row " + title, position >= 0);
        list.getAdapter().getView(position, null, list).findViewById(R.id.context_menu).performClick();
        Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        PopupMenu popup = ReflectionHelpers.getField(adapter, "mPopupMenu");
        MenuItem item = popup.getMenu().findItem(itemId);
        await(item::isEnabled);
        popup.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The dialog shown last, once it shows. */
    static Dialog dialog() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Types the name into the name dialog shown last and confirms it. */
    static void enterName(String name) throws Exception {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) dialog();
        ((EditText) dialog.findViewById(R.id.tidal_name_input)).setText(name);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Chooses the item of the list dialog shown last. */
    static void choose(String item) throws Exception {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) dialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(items).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }
}
