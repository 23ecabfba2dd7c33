package com.solrovia.playfi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the app's activities with a transition. The transition travels in the intent under
 * {@link #EXTRA_TRANSITION_TYPE}, so the started activity can apply it too (see ApplicationSingleton.handleTransitionIntent).
 */
public final class ActivityNavigator {

    public static final String EXTRA_TRANSITION_TYPE = "com.solrovia.playfi.extra_transition_type";

    public enum TransitionType {
        ZOOM_IN, ZOOM_OUT, DEVICE_DEFAULT, NO_ANIMATION
    }

    private ActivityNavigator() {
    }

    public static void startActivity(Activity activity, Class<?> activityClass, TransitionType transitionType) {
        startActivity(activity, activityClass, transitionType, null);
    }

    public static void startActivity(Activity activity, Class<?> activityClass, TransitionType transitionType, Bundle extras) {
        Intent intent = new Intent(activity, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_TRANSITION_TYPE, transitionType);
        activity.startActivity(intent);
        applyTransition(activity, transitionType);
    }

    public static void applyTransition(Activity activity, TransitionType transitionType) {
        switch (transitionType) {
            case ZOOM_IN:
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case ZOOM_OUT:
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
                break;
            case NO_ANIMATION:
                activity.overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }
}
