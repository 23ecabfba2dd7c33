package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.settings.ui.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The user's steps through the speaker screens in tests: screens that open one another, taps on rows and views.
 */
public final class SpeakerTestKit {

    private SpeakerTestKit() {
    }

    /** Settings, opened from the main menu's options. */
    public static ActivityController<SettingsActivity> openSettings(MainMenuActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(com.solrovia.pr5utility.R.id.action_settings));
        return next(main, SettingsActivity.class);
    }

    /** The activity that the given one started last, created and shown. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits until the activity has started another one (from any thread). */
    public static void awaitStarted(final Activity from) throws Exception {
        await("a screen after " + from, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
    }

    /**
     * Hands the main menu the screen that a speaker screen's broadcast asked it for; returns what the main menu
     * started in turn, or null.
     */
    public static Intent followRoute(ActivityController<MainMenuActivity> main) {
        idle();
        Intent intent;
        Intent started = null;
        while ((intent = shadowOf(main.get()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainMenuActivity.class.getName())) {
                main.newIntent(intent);
                idle();
            } else {
                started = intent;
            }
        }
        return started;
    }

    /** Taps the row at the position of the first list under the view. */
    public static void tapRow(View root, int position) {
        ListView list = find(root, ListView.class);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The position of the list row showing the text. */
    public static int position(View root, String text) {
        ListView list = find(root, ListView.class);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** Taps the row of the first list under the view that shows the text. */
    public static void tapRow(View root, String text) {
        tapRow(root, position(root, text));
    }

    /** The row of the first list under the view that shows the text. */
    public static View row(View root, String text) {
        return find(root, ListView.class).getChildAt(position(root, text));
    }

    /** The row of a speaker card (the screen's cards list their speakers in a StaticList) that shows the text. */
    public static View cardRow(ViewGroup card, String title) {
        View row = findText(card.findViewById(com.solrovia.pr5utility.R.id.module_list), title);
        while (row.getParent() != card.findViewById(com.solrovia.pr5utility.R.id.module_list)) {
            row = (View) row.getParent();
        }
        return row;
    }

    public static void tapCardRow(ViewGroup card, String title) {
        cardRow(card, title).performClick();
        idle();
    }

    /** Types into the field and presses Enter. */
    public static void typeAndEnter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** Taps the item of the popup menu that the activity shows. */
    public static void tapMenuItem(Activity activity, String title) {
        idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = find(windows.get(w), ListView.class);
            if (list != null && texts(list).contains(title)) {
                int position = position(list, title);
                list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu shows " + title);
    }

    /** Taps the first view showing the text. */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle();
    }

    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown under the view, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof ListView) {
            shadowOf((ListView) root).populateItems();
        }
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, 20 s at most. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        await(what, condition, 20);
    }

    public static void await(String what, Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
