package com.solrovia.playfi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a service's screens in one container: the screens ask for the next one (or a dialog) by broadcast, locally
 * or app-wide, with the broadcast's extras as its arguments. A broadcast that arrives while the activity is paused
 * is handled when it resumes.
 */
public abstract class ScreenHostActivity extends PlayFiAppCompatActivityWithMasterVolume {

    /** Broadcasts that arrive while the activity is paused, handled when it resumes. */
    private final List<Intent> pendingIntents = new ArrayList<>();
    private boolean resumed;
    private boolean appWide;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (resumed || !holdsWhilePaused()) {
                handle(intent);
            } else {
                pendingIntents.add(intent);
            }
        }
    };

    /** Opens the screen, or does what else, that the broadcast asks for. */
    protected abstract void handle(Intent intent);

    /** Shows the error, or the screen, that the activity was opened (again) for. */
    protected void handleLaunch(Intent intent) {
    }

    /** False: broadcasts are handled as they come, also while the activity is paused. */
    protected boolean holdsWhilePaused() {
        return true;
    }

    /** Called before another screen takes the place of the current one. */
    protected void onLeaveScreen() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
    }

    /** Handles the broadcasts of the local filter's actions, and app-wide those of the other (if any). */
    protected void listen(IntentFilter local, IntentFilter global) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, local);
        if (global == null) {
            return;
        }
        appWide = true;
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, global, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // below API 33 only senders that hold the app's signature permission (the app itself) reach it
            registerReceiver(receiver, global, getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }

    /** A filter of the actions. */
    protected static IntentFilter filterOf(Iterable<String> actions, String... more) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        for (String action : more) {
            filter.addAction(action);
        }
        return filter;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunch(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        List<Intent> intents = new ArrayList<>(pendingIntents);
        pendingIntents.clear();
        for (Intent intent : intents) {
            handle(intent);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (appWide) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragments = getSupportFragmentManager();
        if (fragments.getBackStackEntryCount() > 1) {
            onLeaveScreen();
            fragments.popBackStackImmediate();
        } else {
            finish();
        }
    }

    /** The screen shown. */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Shows the screen in place of the current one, on the back stack under its class's name. */
    public void show(Fragment screen) {
        show(screen, screen.getClass().getSimpleName());
    }

    /** Shows the screen in place of the current one, on the back stack under the tag. */
    protected void show(Fragment screen, String tag) {
        onLeaveScreen();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, screen, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** Shows the screen alone on the back stack. */
    protected void showAlone(Fragment screen) {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        show(screen);
    }

    /** The screen with the arguments. */
    protected static <T extends Fragment> T withArgs(T screen, Bundle args) {
        screen.setArguments(args);
        return screen;
    }

    /** A new screen of the type, with the arguments. */
    protected static Fragment newScreen(Class<? extends Fragment> type, Bundle args) {
        try {
            return withArgs(type.newInstance(), args);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
