package com.solrovia.playfi.vtuner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Adapter;
import android.widget.ListView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.vtuner.ui.VtunerActivity;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.speaker.SpeakerStandIn;
import stubs.vtuner.VtunerServer;

/**
 * Helpers of the vTuner tests: the app started with a stand-in speaker and the stand-in vTuner service, and the
 * screens as a user works them.
 */
final class VtunerTests {

    private VtunerTests() {
    }

    /** The app's main menu with the speaker paired in zone 0, the service as its catalogue has it. */
    static MainMenuActivity startApp(SpeakerStandIn speaker) throws Exception {
        VtunerServer.start();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        MainMenuActivity main = AppStart.mainMenu(speaker.address).get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AsyncTaskExecutorService.class),
                new ComponentName(app, AsyncTaskExecutorService.class), Robolectric.setupService(AsyncTaskExecutorService.class).onBind(null));
        PlayFiController controller = PlayFiController.getInstance();
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        return main;
    }

    /** Taps Internet Radio in the main menu and waits for the top of the directory. */
    static VtunerActivity open(MainMenuActivity main) throws Exception {
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.Internet_Radio)));
        VtunerActivity activity = Robolectric.buildActivity(VtunerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> top(activity) != null && top(activity).getView() != null);
        return activity;
    }

    static Fragment top(VtunerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the screen of the given class shows the row (null: any screen of it). */
    static Fragment screen(VtunerActivity activity, Class<?> type, String row) throws Exception {
        await(() -> type.isInstance(top(activity)) && top(activity).getView() != null
                && (row == null || position(list(top(activity)), row) >= 0));
        return top(activity);
    }

    static ListView list(Fragment fragment) {
        return fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** The rows' titles, in order. */
    static List<String> rows(Fragment fragment) {
        List<String> titles = new ArrayList<>();
        Adapter adapter = list(fragment).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((ListItem) adapter.getItem(i)).getTitle()));
        }
        return titles;
    }

    static ListItem row(Fragment fragment, String title) {
        return (ListItem) list(fragment).getAdapter().getItem(position(list(fragment), title));
    }

    static int position(ListView list, String title) {
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ListItem && title.equals(String.valueOf(((ListItem) adapter.getItem(i)).getTitle()))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row titled so. */
    static void tap(Fragment fragment, String title) {
        ListView list = list(fragment);
        int position = position(list, title);
        assertTrue("no row " + title, position >= 0);
        shadowOf(list).performItemClick(position);
    }

    /** Taps the row in the screen of the given class once it shows, and returns that screen. */
    static Fragment tap(VtunerActivity activity, Class<?> type, String title) throws Exception {
        Fragment screen = screen(activity, type, title);
        tap(screen, title);
        return screen;
    }

    /** Waits for the state of the search screen to show its row, and returns that state's screen. */
    static Fragment child(Fragment parent, String state, String row) throws Exception {
        await(() -> parent.getChildFragmentManager().findFragmentByTag(state) != null
                && position(list(parent.getChildFragmentManager().findFragmentByTag(state)), row) >= 0);
        return parent.getChildFragmentManager().findFragmentByTag(state);
    }

    /** Types the query into the search view of the action bar, as the user types or submitted. */
    static void search(VtunerActivity activity, String query, boolean submit) throws Exception {
        await(() -> activity.getSupportActionBar().getCustomView() != null);
        ((SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.songza_search_query)).setQuery(query, submit);
    }

    /** The first control button of the Now Playing screen. */
    static View control(Fragment nowPlaying) {
        return ((ViewGroup) nowPlaying.getView().findViewById(R.id.playback_controls_layout)).getChildAt(0);
    }

    /** The message of the dialog shown last, once it shows. */
    static String dialogText() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }
}
