package com.solrovia.playfi.kkbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.PlayFiSdk;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import stubs.kkbox.KKBoxServer;
import stubs.speaker.SpeakerStandIn;

/**
 * Helpers of the KKBOX tests: the app started with a stand-in speaker and the stand-in KKBOX servers, and the KKBOX
 * screens as a user works them.
 */
final class KKBoxTests {

    static final String USER = "listener@example.com";
    static final String PASSWORD = "Kkbox-密碼2024";

    private KKBoxTests() {
    }

    /** The app's main menu with the speaker paired in zone 0, a fresh KKBOX engine and fresh KKBOX servers. */
    static ActivityController<MainMenuActivity> startApp(SpeakerStandIn speaker) throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        KKBoxServer.start();
        // the engine's singletons outlive a test's application
        Class<?> engine = Class.forName("com.solrovia.playfi.sdk.kkbox.KKBoxPlayer");
        Object live = ReflectionHelpers.callStaticMethod(engine, "getInstance");
        Object fresh = ReflectionHelpers.callConstructor(engine);
        Object favorites = ReflectionHelpers.getField(live, "favorites");
        if (favorites != null) {
            ((SQLiteDatabase) ReflectionHelpers.getField(favorites, "database")).close();
        }
        for (Field field : engine.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.getName().startsWith("__robo")) {
                field.setAccessible(true);
                field.set(live, field.get(fresh));
            }
        }
        ReflectionHelpers.setField(KkboxManager.getInstance(), "service", null);
        KKBoxManager.getInstance().clearStatus();
        ActivityController<MainMenuActivity> main = AppStart.mainMenu(speaker.address);
        PlayFiController controller = PlayFiController.getInstance();
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        return main;
    }

    /** Taps KKBOX in the main menu and waits for its first screen. */
    static KKBoxActivity openKKBox(MainMenuActivity main) throws Exception {
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.KKBOX)));
        Intent next = shadowOf(main).getNextStartedActivity();
        KKBoxActivity activity = Robolectric.buildActivity(KKBoxActivity.class, next).setup().get();
        await(() -> top(activity) != null && top(activity).getView() != null);
        return activity;
    }

    /** Signs in on the login screen. */
    static void signIn(KKBoxActivity activity, String user, String password) throws Exception {
        View login = top(activity).getView();
        ((EditText) login.findViewById(R.id.kkbox_user_edittext)).setText(user);
        ((EditText) login.findViewById(R.id.kkbox_password_edittext)).setText(password);
        login.findViewById(R.id.kkbox_login_button).performClick();
    }

    /** Opens KKBOX with a paying membership, signed in at its main menu. */
    static KKBoxActivity signedIn(MainMenuActivity main) throws Exception {
        KKBoxServer.setMembership(USER, 2);
        KKBoxActivity activity = openKKBox(main);
        signIn(activity, USER, PASSWORD);
        screen(activity, com.solrovia.playfi.kkbox.ui.MainMenuFragment.class, main.getString(R.string.Music_Stations));
        return activity;
    }

    static Fragment top(KKBoxActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the screen of the given class is shown and its list has the given row. */
    static Fragment screen(KKBoxActivity activity, Class<?> type, String row) throws Exception {
        await(() -> type.isInstance(top(activity)) && top(activity).getView() != null
                && (row == null || position(list(top(activity)), row) >= 0));
        return top(activity);
    }

    static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** The title of a row: a ListItem's, or the text of a station row. */
    static String row(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        return item instanceof ListItem ? String.valueOf(((ListItem) item).getTitle())
                : ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text1)).getText().toString();
    }

    /** Position of the row titled so, or -1. */
    static int position(ListView list, String title) {
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (title.equals(row(list, i))) {
                return i;
            }
        }
        return -1;
    }

    static void tap(Fragment fragment, String title) {
        ListView list = list(fragment);
        int position = position(list, title);
        assertTrue("no row " + title, position >= 0);
        shadowOf(list).performItemClick(position);
    }

    /** Taps the favorite star of the station row titled so. */
    static void tapStar(Fragment fragment, String title) {
        ListView list = list(fragment);
        int position = position(list, title);
        assertTrue("no row " + title, position >= 0);
        list.getAdapter().getView(position, null, list).findViewById(R.id.kkbox_favorite_icon).performClick();
    }

    /** The error dialog of that code once it shows. */
    static AlertDialog errorDialog(KKBoxActivity activity, ResultCode code) throws Exception {
        AlertDialog[] dialog = new AlertDialog[1];
        await(() -> {
            DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ErrorDialog" + code);
            dialog[0] = shown == null ? null : (AlertDialog) shown.getDialog();
            return dialog[0] != null && dialog[0].isShowing();
        });
        return dialog[0];
    }

    static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static boolean signedIn() {
        return PlayFiSdk.getInstance().isActive();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }
}
