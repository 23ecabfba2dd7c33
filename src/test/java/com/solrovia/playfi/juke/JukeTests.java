package com.solrovia.playfi.juke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.juke.ui.discover.JukeDiscoverFragment;
import com.solrovia.playfi.juke.ui.screens.JukeLoginFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.juke.JukeErrorHandler;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.juke.ShadowPlayFiJukeSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * Helpers of the Juke tests: the app started with a stand-in speaker and a fresh stand-in Juke service, and the
 * screens as a user works them.
 */
final class JukeTests {

    private JukeTests() {
    }

    /** Opens Juke from the main menu, with the speaker paired in zone 0 and the stand-in service as its file has it. */
    static JukeActivity openJuke(SpeakerStandIn speaker) throws Exception {
        ShadowPlayFiJukeSDKJNI.reset();
        JukeManager.getInstance().reset();
        JukeErrorHandler.getInstance().clearError();
        // the screens of an earlier test's app still listen on the last app's broadcast manager
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        MainMenuActivity main = AppStart.mainMenu(speaker.address).get();
        PlayFiController controller = PlayFiController.getInstance();
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.Juke)));
        Intent next = shadowOf(main).getNextStartedActivity();
        JukeActivity juke = Robolectric.buildActivity(JukeActivity.class, next).setup().get();
        await(() -> top(juke) != null && top(juke).getView() != null);
        return juke;
    }

    /** Juke opened and the user (with an active subscription or none) signed in: Discover shows. */
    static JukeActivity signedIn(SpeakerStandIn speaker, boolean subscribed) throws Exception {
        JukeActivity juke = openJuke(speaker);
        ShadowPlayFiJukeSDKJNI.setSubscribed(subscribed);
        signIn(juke, "ann@example.com", "secret");
        screen(juke, JukeDiscoverFragment.class, "Morning Mix");
        return juke;
    }

    static void signIn(JukeActivity juke, String email, String password) throws Exception {
        View login = screen(juke, JukeLoginFragment.class, null).getView();
        ((EditText) login.findViewById(R.id.juke_email)).setText(email);
        ((EditText) login.findViewById(R.id.juke_password)).setText(password);
        login.findViewById(R.id.juke_sign_in).performClick();
    }

    static Fragment top(JukeActivity juke) {
        return juke.getCurrentFragment();
    }

    /** Waits until the screen of the class shows, with the row in its list (null: any). */
    static Fragment screen(JukeActivity juke, Class<?> type, String row) throws Exception {
        await(() -> type.isInstance(top(juke)) && top(juke).getView() != null && (row == null || position(list(top(juke)), row) >= 0));
        return top(juke);
    }

    /** The shown child screen (a tab, a search result) of the class, once its list has the row (null: any). */
    static Fragment child(Fragment parent, Class<?> type, String row) throws Exception {
        Fragment[] found = new Fragment[1];
        await(() -> (found[0] = find(parent, type, row)) != null);
        return found[0];
    }

    private static Fragment find(Fragment parent, Class<?> type, String row) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child) && child.getView() != null && (row == null || position(list(child), row) >= 0)) {
                return child;
            }
            Fragment inner = child.isAdded() ? find(child, type, row) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static ListView list(Fragment fragment) {
        return fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    static int position(ListView list, String title) {
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String text = item instanceof ListItem ? String.valueOf(((ListItem) item).getTitle()) : String.valueOf(item);
            if (title.equals(text)) {
                return i;
            }
        }
        return -1;
    }

    static ListItem row(Fragment fragment, String title) {
        return (ListItem) list(fragment).getAdapter().getItem(position(list(fragment), title));
    }

    static List<String> titles(Fragment fragment) {
        List<String> titles = new ArrayList<>();
        Adapter adapter = list(fragment).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((ListItem) adapter.getItem(i)).getTitle()));
        }
        return titles;
    }

    static void tap(Fragment fragment, String title) {
        int position = position(list(fragment), title);
        assertTrue("no row " + title, position >= 0);
        shadowOf(list(fragment)).performItemClick(position);
    }

    /** Opens the context menu of the row and chooses the item once it shows (and is enabled). */
    static void menu(Fragment fragment, String row, int item) throws Exception {
        ListView list = list(fragment);
        int position = position(list, row);
        assertTrue("no row " + row, position >= 0);
        list.getAdapter().getView(position, null, list).findViewById(R.id.context_menu).performClick();
        choose(fragment.getString(item));
    }

    /** Chooses the item of the list dialog shown last, once it shows. */
    static void choose(String item) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && position((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), item) >= 0);
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        shadowOf(items).performItemClick(position(items, item));
    }

    /** The message of the dialog shown last, once it shows. */
    static String dialogMessage() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss(); // the user taps OK
        return message;
    }

    /** Whether a shown text view in the view has the text. */
    static boolean shows(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString());
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }
}
