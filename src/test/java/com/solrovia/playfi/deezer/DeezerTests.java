package com.solrovia.playfi.deezer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.deezer.ui.screens.DeezerHomeFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.deezer.DeezerServer;
import stubs.speaker.SpeakerStandIn;

/**
 * Helpers of the Deezer tests: the app started with a stand-in speaker and the stand-in service, and the Deezer
 * screens as a user works them.
 */
final class DeezerTests {

    private DeezerTests() {
    }

    /** The app's main menu with the speaker paired in zone 0, and the stand-in service as the data file has it. */
    static MainMenuActivity startApp(SpeakerStandIn speaker) throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        DeezerServer.start();
        DeezerServer.reset();
        DeezerManager.getInstance().clearCache();
        ActivityController<MainMenuActivity> main = AppStart.mainMenu(speaker.address);
        PlayFiController controller = PlayFiController.getInstance();
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        return main.get();
    }

    /** Taps Deezer in the main menu and waits for its first screen. */
    static DeezerActivity openDeezer(MainMenuActivity main) throws Exception {
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.Deezer)));
        Intent next = shadowOf(main).getNextStartedActivity();
        DeezerActivity activity = Robolectric.buildActivity(DeezerActivity.class, next).setup().get();
        await(() -> top(activity) != null && top(activity).getView() != null && top(activity).getView().findViewById(R.id.deezer_sign_in) != null);
        return activity;
    }

    /** Types the account into the sign-in screen and taps "Sign in". */
    static void signIn(DeezerActivity activity, String login, String password) {
        View screen = top(activity).getView();
        ((EditText) screen.findViewById(R.id.deezer_username)).setText(login);
        ((EditText) screen.findViewById(R.id.deezer_password)).setText(password);
        screen.findViewById(R.id.deezer_sign_in).performClick();
    }

    /** Opens Deezer, signs in as alex and waits for the home screen. */
    static DeezerActivity signedIn(MainMenuActivity main) throws Exception {
        DeezerActivity activity = openDeezer(main);
        signIn(activity, "alex", "secret");
        screen(activity, DeezerHomeFragment.class, activity.getString(R.string.Search));
        return activity;
    }

    /** From the home screen (going back to it), taps its row and waits for the screen of the given class. */
    static Fragment home(DeezerActivity activity, int row, Class<?> type, String rowShown) throws Exception {
        await(() -> {
            if (top(activity) instanceof DeezerHomeFragment) {
                return top(activity).getView() != null;
            }
            if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                activity.onBackPressed();
            }
            return false;
        });
        tap(top(activity), activity.getString(row));
        return screen(activity, type, rowShown);
    }

    static Fragment top(DeezerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the screen of the given class is shown and its list has the given row. */
    static Fragment screen(DeezerActivity activity, Class<?> type, String row) throws Exception {
        await(() -> type.isInstance(top(activity)) && top(activity).getView() != null
                && (row == null || position(list(top(activity)), row) >= 0));
        return top(activity);
    }

    static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** Position of the row titled so (headers counted), or -1. */
    static int position(ListView list, String title) {
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ListItem && ((ListItem) item).getLayoutType() != ListItemType.LIST_ITEM_HEADER
                    && title.equals(String.valueOf(((ListItem) item).getTitle()))) {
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

    /** Opens the context menu of the row titled so and picks its item. */
    static void menu(Fragment fragment, String title, int itemId) throws Exception {
        ListView list = list(fragment);
        int position = position(list, title);
        assertTrue("no row " + title, position >= 0);
        list.getAdapter().getView(position, null, list).findViewById(R.id.context_menu).performClick();
        Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        PopupMenu popup = ReflectionHelpers.getField(adapter, "mPopupMenu");
        await(() -> popup.getMenu().findItem(itemId) != null);
        popup.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The dialog on screen, once it shows. */
    static AlertDialog dialog() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text field of a dialog. */
    static EditText editText(AlertDialog dialog) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof EditText) {
                return (EditText) view;
            }
            for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        throw new AssertionError("no text field");
    }

    /** The message of the dialog on screen. */
    static String dialogMessage() throws Exception {
        return ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }
}
