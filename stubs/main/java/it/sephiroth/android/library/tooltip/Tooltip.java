/*
 * Stand-in for the tooltip library (it.sephiroth.android.library.tooltip), which no registry serves: only what the
 * app calls. A tooltip is a text bubble in a PopupWindow next to its anchor; a tap closes it (by the user).
 */
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    /** A tooltip on screen. */
    public interface TooltipView {
        int getTooltipId();

        boolean isShown();

        void hide();
    }

    /** Hears a tooltip close: by the user's tap or by hide(). */
    public interface Callback {
        void onTooltipClose(TooltipView view, boolean fromUser, boolean containsTouch);
    }

    private Tooltip() {
    }

    /** Shows the text next to the anchor (above it for TOP, else below). */
    public static TooltipView show(Activity activity, View anchor, int id, Gravity gravity, CharSequence text,
                                   Callback callback) {
        TextView bubble = new TextView(activity);
        bubble.setText(text);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(0xE0303030);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        bubble.setPadding(padding, padding, padding, padding);
        final PopupWindow window = new PopupWindow(bubble, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        final TooltipViewImpl view = new TooltipViewImpl(id, window, callback);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.close(true);
            }
        });
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int yOffset = gravity == Gravity.TOP ? -(anchor.getHeight() + bubble.getMeasuredHeight()) : 0;
        window.showAsDropDown(anchor, 0, yOffset);
        return view;
    }

    private static final class TooltipViewImpl implements TooltipView {
        private final int id;
        private final PopupWindow window;
        private final Callback callback;

        TooltipViewImpl(int id, PopupWindow window, Callback callback) {
            this.id = id;
            this.window = window;
            this.callback = callback;
        }

        @Override
        public int getTooltipId() {
            return id;
        }

        @Override
        public boolean isShown() {
            return window.isShowing();
        }

        @Override
        public void hide() {
            close(false);
        }

        void close(boolean fromUser) {
            if (window.isShowing()) {
                window.dismiss();
                if (callback != null) {
                    callback.onTooltipClose(this, fromUser, fromUser);
                }
            }
        }
    }
}
