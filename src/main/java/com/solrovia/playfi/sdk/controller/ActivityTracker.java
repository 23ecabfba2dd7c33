package com.solrovia.playfi.sdk.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * This singleton provides a mechanism to send the latest foreground activity to the PlayFi Controller (to support displaying dialogs, zone controller,
 * etc).  {@link #setActivity(Activity)} should be called whenever the application an activity requiring a dialog / zone controller to be displayed (see
 * {@link #clearActivity()} for how to clear it). Doing so will notify any onActivity callback already previously given in {@link #setListener(ActivityListener)}.
 *
 */
@Deprecated
public class ActivityTracker {

    private static class InstanceHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    public static ActivityTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ActivityListener listener;
    private WeakReference<Activity> activityRef;

    /**
     * Notified on the main thread whenever an activity is set as the latest tracked activity.
     */
    @Deprecated
    public interface ActivityListener {
        /**
         * @param activity the currently active activity (i.e. onResume has been called and onPause has not.
         */
        void onActivity(Activity activity);
    }

    /**
     * Sets the listener callback that will be thrown when an activity has become active and set as the latest tracked activity.
     *
     * @param listener the listener to notify
     */
    public void setListener(ActivityListener listener) {
        this.listener = listener;
    }

    public void setActivityListener(ActivityListener listener) {
        setListener(listener);
    }

    /**
     * Sets the latest activity (i.e. sets the current activity when resumed and clears it when paused).
     *
     * @param activity the latest activity that has been resumed (or the same activity if resumed again after returning dialog)
     */
    public void setActivity(final Activity activity) {
        if (activity != null) {
            activityRef = new WeakReference<Activity>(activity);
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityListener current = listener;
                        if (current != null) {
                            current.onActivity(activity);
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears the latest activity (for safety reasons, it is recommended that this is called when an activity has been paused).
     */
    public void clearActivity() {
        activityRef = null;
    }

    /**
     * Returns the latest activity, may be null if the application has multiple activities and the tracker has not been notified of them.
     *
     * @return the latest activity, or null if none is present.
     */
    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public Activity getCurrentActivity() {
        return getActivity();
    }
}
