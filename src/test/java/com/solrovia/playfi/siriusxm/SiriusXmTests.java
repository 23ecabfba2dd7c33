package com.solrovia.playfi.siriusxm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmSessionManager;
import com.solrovia.playfi.siriusxm.channels.AbsEpisodeFragment;
import com.solrovia.playfi.siriusxm.shows.ShowsByChannelFragment;
import com.solrovia.playfi.siriusxm.ui.shows.CategoryDetailsFragment;
import com.solrovia.playfi.siriusxm.ui.shows.ShowsAndOnDemandFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import stubs.siriusxm.SxmServer;
import stubs.speaker.SpeakerStandIn;

/**
 * Helpers of the SiriusXM tests: the app started with a stand-in speaker and the stand-in SiriusXM
 * service, and the screens as a user works them.
 */
final class SiriusXmTests {

    static final String USER = "listener@example.com";
    static final String PASSWORD = "Radio-2024";

    private SiriusXmTests() {
    }

    /**
     * Puts the SiriusXM engine and its session back to their first state: their singletons outlive
     * a test's application.
     */
    static void resetEngine() throws Exception {
        for (String name : new String[]{"SxmService", "AuthenticationSession"}) {
            Class<?> type = Class.forName("com.solrovia.playfi.sdk.siriusxm." + name);
            Object live = ReflectionHelpers.callStaticMethod(type, "getInstance");
            Object fresh = ReflectionHelpers.callConstructor(type);
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && !field.getName().startsWith("__robo")) {
                        field.setAccessible(true);
                        field.set(live, field.get(fresh));
                    }
                }
            }
        }
        SiriusXmSessionManager.getInstance().clearCurrentChannel();
        InteractionState.getInstance().setTimeoutEnabled(false);
    }

    /** The app's main menu with the speaker paired in zone 0, and a fresh SiriusXM service. */
    static ActivityController<MainMenuActivity> startApp(SpeakerStandIn speaker) throws Exception {
        // The broadcast manager is a singleton too: receivers of a former test's screens go.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        SxmServer.start();
        resetEngine();
        ActivityController<MainMenuActivity> main = AppStart.mainMenu(speaker.address);
        PlayFiController controller = PlayFiController.getInstance();
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        return main;
    }

    /** Taps SiriusXM in the main menu and waits for its first screen. */
    static SiriusXmActivity openSiriusXm(MainMenuActivity main) throws Exception {
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.SiriusXm)));
        Intent next = shadowOf(main).getNextStartedActivity();
        SiriusXmActivity activity = Robolectric.buildActivity(SiriusXmActivity.class, next).setup().get();
        await(() -> top(activity) != null && !(top(activity) instanceof com.solrovia.playfi.siriusxm.login.LoginProgressFragment));
        return activity;
    }

    /** Signs in on the login screen and waits for the SiriusXM main menu. */
    static void signIn(SiriusXmActivity activity, String password) throws Exception {
        View login = top(activity).getView();
        ((EditText) login.findViewById(R.id.username_edittext)).setText(USER);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(R.id.button1).performClick();
    }

    /** The screen shown in SiriusXM. */
    static Fragment top(SiriusXmActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the screen of the given class is shown and its list has the given row. */
    static Fragment screen(SiriusXmActivity activity, Class<?> type, String row) throws Exception {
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
            if (item instanceof ListItem && title.equals(((ListItem) item).getTitle())) {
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

    /** Goes from the SiriusXM main menu through Shows by Channel to a show's episodes, with the given episode listed. */
    static Fragment episodes(SiriusXmActivity activity, String channel, String show, String episode) throws Exception {
        tap(top(activity), activity.getString(R.string.SiriusXm_Shows_And_On_Demand));
        tap(screen(activity, ShowsAndOnDemandFragment.class, activity.getString(R.string.Shows_by_Channel)), activity.getString(R.string.Shows_by_Channel));
        tap(screen(activity, ShowsByChannelFragment.class, channel), channel);
        tap(screen(activity, CategoryDetailsFragment.class, show), show);
        return screen(activity, AbsEpisodeFragment.class, episode);
    }

    /** Taps the context menu icon of the row titled so. */
    static void tapMenu(Fragment fragment, String title) {
        ListView list = list(fragment);
        int position = position(list, title);
        assertTrue("no row " + title, position >= 0);
        list.getAdapter().getView(position, null, list).findViewById(R.id.context_menu).performClick();
    }

    /** The generic dialog of that type once it shows. */
    static AlertDialog dialog(SiriusXmActivity activity, String tag) throws Exception {
        AlertDialog[] dialog = new AlertDialog[1];
        await(() -> {
            DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GenericDialogFragment:" + tag);
            dialog[0] = shown == null ? null : (AlertDialog) shown.getDialog();
            return dialog[0] != null && dialog[0].isShowing();
        });
        return dialog[0];
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }
}
