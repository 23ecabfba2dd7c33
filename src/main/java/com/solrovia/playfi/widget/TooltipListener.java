package com.solrovia.playfi.widget;

import it.sephiroth.android.library.tooltip.Tooltip;

/**
 * Hears a tooltip shown through {@link TooltipHelper} close.
 */
public abstract class TooltipListener implements Tooltip.Callback {

    @Override
    public final void onTooltipClose(Tooltip.TooltipView view, boolean fromUser, boolean containsTouch) {
        onTooltipClosed(view, fromUser, containsTouch);
    }

    /** The tooltip closed: fromUser when the user tapped it away. */
    public void onTooltipClosed(Tooltip.TooltipView view, boolean fromUser, boolean containsTouch) {
    }
}
