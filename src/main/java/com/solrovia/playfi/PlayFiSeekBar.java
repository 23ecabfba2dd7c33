package com.solrovia.playfi;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * This class is used to customize the PlayFi seekbar behavior. It also allows for the
 * seekbar to be configured in "Pass-Through" mode. The "Pass-Through" mode gives the
 * option to use the seekbar without its PlayFi custom behavior but rather Android's default seekbar behavior.
 *
 */
public class PlayFiSeekBar extends AppCompatSeekBar{

    private final String CONSTANT_LOG_PACKAGE = "com.solrovia.playfi";
    private final String CONSTANT_LOG_PREFIX = "PlayFiSeekbar - ";

    private TouchState getTouchState(){
        return touchState;
    }

    private void setTouchState(TouchState touchState){
        this.touchState = touchState;
    }

    /**
     * TAP lasts only for the duration of one onTouchEvent call. DRAG lasts until
     * stopTrackingTouch() resets it to IDLE.
     */
    private enum TouchState {
        TAP,
        DRAG,
        IDLE
    }

    /**
     * When this boolean is enabled the custom PlayFi seekbar will allow for the super ".onTouchEvent()" method
     * to handle the touch events and therefore use the default Android seekbar behavior. When this is false the
     * special PlayFi seekbar touch behavior is used.
     * */
    private boolean passThrough;

    /**
     * The current touch state of the seekbar.
     * */
    private TouchState touchState = TouchState.IDLE;

    public PlayFiSeekBar(Context context) {
        super(context);
        // The field is false by default in every constructor, so this assignment only restates
        // that.
        passThrough = false;
    }

    public PlayFiSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayFiSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the custom PlayFi seekbar to a "Pass-Through" mode where the default Android seekbar behavior
     * is used.
     */
    public void enablePassThrough(){
        passThrough = true;
    }

    /**
     * Called on a tap far enough ahead of the progress; does nothing.
     */
    private void seekForward() {
    }

    /**
     * Called on a tap far enough behind the progress; does nothing.
     */
    private void seekBackward() {
    }

    /**
     * Handles touch events on this seekbar. Unless a drag is in progress, a touch more than 15 percent
     * ahead of or behind the current progress is taken as a seek tap and consumed; otherwise the touch
     * starts or continues a drag handled by the default seekbar behavior.
     * @param event The event triggered by the onTouch event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        if(passThrough) {
            result = super.onTouchEvent(event);
        } else {
            //Get the width of the progress bar on screen
            final int progressWidth = this.getMeasuredWidth();
            // This is the touch position along the bar, not the position of the thumb.
            final float thumbLocation = event.getX();
            // Assumes the progress range is 0 to 100, because the result is compared directly with
            // getProgress(). For example, width 400 and x 300 give 75; with progress 50 the delta
            // is 25, which counts as a forward tap. A width of 0 makes the division infinite, or
            // NaN at x 0. Infinity counts as a forward tap, while NaN matches neither limit and
            // starts a drag.
            final float percentLocation = (100 * thumbLocation / progressWidth);
            final float percentDeltaFromProgress = percentLocation - this.getProgress();

            // Once a drag has started, every later event goes to the default handling, even one
            // far from the progress. Nothing in this method ends the drag, not even the finger
            // lifting; only stopTrackingTouch() does.
            if (getTouchState() != TouchState.DRAG) {
                // Any action, including a move or a lift, can count as a tap when it lands more
                // than 15 percent away from the progress.
                if (percentDeltaFromProgress > 15) {
                    setTouchState(TouchState.TAP);
                    seekForward();
                    setTouchState(TouchState.IDLE);
                    //The tap is consumed here
                    result = true;
                } else if (percentDeltaFromProgress < -15) {
                    setTouchState(TouchState.TAP);
                    seekBackward();
                    setTouchState(TouchState.IDLE);
                    //The tap is consumed here
                    result = true;
                } else {
                    // A touch within 15 percent of the progress starts a drag. From then on, the
                    // tap checks above are bypassed.
                    setTouchState(TouchState.DRAG);
                    result = super.onTouchEvent(event);
                }
            } else {
                result = super.onTouchEvent(event);
            }
        }
        return result;
    }

    /**
     * This method is called when the user removes their finger from the seekbar.
     */
    public void stopTrackingTouch() {
        AppLogger.info(CONSTANT_LOG_PACKAGE, CONSTANT_LOG_PREFIX + "onStopTrackingTouchCalled()");
        // Must be called from outside, for example from the seek listener, or the bar stays in
        // DRAG. While in DRAG, taps far from the progress are never treated as seek taps.
        setTouchState(TouchState.IDLE);
    }

}
