/*
 * Tests PlayFiSeekBar's touch handling on a bare bar 1000 px wide and 40 px tall, with a range of
 * 0 to 100. Raw MotionEvents go straight into onTouchEvent, and the plain Application is
 * configured, so the app's own start code does not run.
 */
package com.solrovia.playfi;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayFiSeekBarTest {

    private static boolean touch(PlayFiSeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        return bar.onTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /**
     * Measure and layout give the bar its 1000 px width; without them the width would be 0 and
     * every touch x would fall off the track. Progress 50 puts the thumb near the middle.
     */
    private static PlayFiSeekBar seekBarAt(int progress) {
        PlayFiSeekBar bar = new PlayFiSeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        bar.setProgress(progress);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 40);
        return bar;
    }

    @Test
    public void aTapFarFromTheThumbIsSwallowedAndADragNearItMovesIt() {
        PlayFiSeekBar bar = seekBarAt(50);
        // The taps at 900 and 100 are each about 400 px from the thumb; onTouchEvent still returns
        // true for them, and the progress stays at 50.
        assertTrue(touch(bar, MotionEvent.ACTION_DOWN, 900));
        assertTrue(touch(bar, MotionEvent.ACTION_DOWN, 100));
        assertEquals(50, bar.getProgress());

        // The down at 550 is near the thumb, so the drag to 620 is taken; stopTrackingTouch ends
        // the drag before the progress is read.
        touch(bar, MotionEvent.ACTION_DOWN, 550);
        touch(bar, MotionEvent.ACTION_MOVE, 620);
        touch(bar, MotionEvent.ACTION_UP, 620);
        bar.stopTrackingTouch();
        assertNotEquals(50, bar.getProgress());
    }
}
