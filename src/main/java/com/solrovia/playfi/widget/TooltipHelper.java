package com.solrovia.playfi.widget;

import android.app.Activity;
import android.view.View;

import java.util.WeakHashMap;

import it.sephiroth.android.library.tooltip.Tooltip;

/**
 * Shows at most one tooltip per activity.
 */
public final class TooltipHelper {

    private static final WeakHashMap<Activity, Tooltip.TooltipView> shown = new WeakHashMap<>();

    private TooltipHelper() {
    }

    /** Shows the tooltip with the given id next to the anchor, in place of the activity's current one. */
    public static void showTooltip(Activity activity, View anchor, int id, Tooltip.Gravity gravity, String text,
                                   TooltipListener listener) {
        Tooltip.TooltipView current = shown.get(activity);
        if (current != null && current.isShown()) {
            if (current.getTooltipId() == id) {
                return;
            }
            current.hide();
        }
        shown.put(activity, Tooltip.show(activity, anchor, id, gravity, text, listener));
    }

    /** Closes the activity's tooltip, if one shows. */
    public static void hideTooltip(Activity activity) {
        Tooltip.TooltipView current = shown.remove(activity);
        if (current != null) {
            current.hide();
        }
    }
}
