package com.solrovia.playfi.qobuz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.qobuz.ui.screens.QobuzDiscoverFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.QobuzManager3;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.qobuz.ShadowPlayFiQobuzSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * Helpers of the Qobuz tests: the app started with a stand-in speaker and the stand-in Qobuz
 * service, and the Qobuz screens as a user works them.
 */
final class QobuzTests {

    static final String USER = "alice";
    static final String PASSWORD = "secret";

    private QobuzTests() {
    }

    /**
     * The stand-in service back in its first state, and a fresh Qobuz engine in place of the one of
     * an earlier test: singletons outlive a test's application.
     */
    static void resetQobuz() throws Exception {
        ShadowPlayFiQobuzSDKJNI.reset();
        Class<?> engineType = Class.forName("com.solrovia.playfi.sdk.qobuz.QobuzManager2");
        Object engine = ReflectionHelpers.getField(QobuzManager.getInstance(), "engine");
        Object reports = ReflectionHelpers.getField(engine, "reportQueue");
        if (reports != null) {
            ReflectionHelpers.callInstanceMethod(reports, "close");
        }
        for (ZoneType zone : ZoneType.values()) {
            PlayerManager.getInstance().removeListener((PlayerStateListener) engine, zone);
        }
        Object fresh = ReflectionHelpers.callConstructor(engineType);
        ReflectionHelpers.setStaticField(Class.forName(engineType.getName() + "$SingletonHolder"), "instance", fresh);
        ReflectionHelpers.setField(QobuzManager.getInstance(), "engine", fresh);
        QobuzManager3.getInstance().reset();
        // The local broadcast manager is a singleton too: the screens of an earlier test would still listen.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** The app's main menu with the speaker paired in zone 0, and a fresh Qobuz service. */
    static MainMenuActivity startApp(SpeakerStandIn speaker) throws Exception {
        resetQobuz();
        ActivityController<MainMenuActivity> main = AppStart.mainMenu(speaker.address);
        PlayFiController controller = PlayFiController.getInstance();
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        return main.get();
    }

    /** Taps Qobuz in the main menu and waits for its first screen. */
    static QobuzActivity openQobuz(MainMenuActivity main) throws Exception {
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.Qobuz)));
        Intent next = shadowOf(main).getNextStartedActivity();
        QobuzActivity activity = Robolectric.buildActivity(QobuzActivity.class, next).setup().get();
        await(() -> top(activity) != null && top(activity).getView() != null);
        return activity;
    }

    /** Types the account into the sign-in screen and taps "Sign in". */
    static void signIn(QobuzActivity activity, String password) {
        View login = top(activity).getView();
        ((EditText) login.findViewById(R.id.qobuz_username)).setText(USER);
        ((EditText) login.findViewById(R.id.qobuz_password)).setText(password);
        login.findViewById(R.id.qobuz_sign_in).performClick();
    }

    /** Opens Qobuz, signs in and waits for Discover with its first section. */
    static QobuzActivity signedIn(MainMenuActivity main) throws Exception {
        QobuzActivity activity = openQobuz(main);
        signIn(activity, PASSWORD);
        screen(activity, QobuzDiscoverFragment.class, "Blue Hours");
        return activity;
    }

    static Fragment top(QobuzActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the screen of the given class is shown and its list has the given row. */
    static Fragment screen(QobuzActivity activity, Class<?> type, String row) throws Exception {
        await(() -> type.isInstance(top(activity)) && top(activity).getView() != null
                && (row == null || position(list(top(activity)), row) >= 0));
        return top(activity);
    }

    static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** Position of the row titled so, or -1. */
    static int position(ListView list, String title) {
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ListItem && title.equals(((ListItem) item).getTitle()) || title.equals(item)) {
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

    /** Opens the context menu of the row titled so, waits for its item to be ready and picks it. */
    static void menu(Fragment fragment, String title, int itemId) throws Exception {
        ListView list = list(fragment);
        int position = position(list, title);
        assertTrue("no row " + title, position >= 0);
        list.getAdapter().getView(position, null, list).findViewById(R.id.context_menu).performClick();
        Object adapter = list.getAdapter();
        PopupMenu popup = ReflectionHelpers.getField(adapter, "mPopupMenu");
        await(() -> popup.getMenu().findItem(itemId).isEnabled());
        popup.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }
}
