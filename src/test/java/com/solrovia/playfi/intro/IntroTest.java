/*
 * Checks the first-start intro: a fresh main menu launches IntroActivity, whose six slides are
 * paged with the right arrow until Done appears on the last one. Done must open the main menu with
 * a result extra and record in shared preferences that the intro was finished.
 */
package com.solrovia.playfi.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.pr5utility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void theSixSlidesEndWithDoneWhichOpensTheMainMenuOnce() {
        // With no intro-finished preference yet, creating the main menu starts the intro, whose
        // intent is taken from the shadow.
        MainMenuActivity first = Robolectric.buildActivity(MainMenuActivity.class).create().get(); // the first start
        Intent intro = shadowOf(first).getNextStartedActivity();
        // setup runs the activity up to visible, so views are laid out and the size checks below
        // can see non-zero dimensions.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, intro).setup();
        IntroActivity slides = controller.get();
        ViewPager pager = (ViewPager) slides.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(pager.getHeight() > 0 && slides.findViewById(R.id.right_carrot_button).getWidth() > 0); // the slides and arrows show
        assertEquals(View.GONE, slides.findViewById(R.id.done_button).getVisibility()); // Done on the last slide only
        // Five taps move the pager from slide 0 to slide 5; idling the main looper after each lets
        // the page change settle before the check.
        for (int slide = 1; slide < 6; slide++) {
            slides.findViewById(R.id.right_carrot_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(slide, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, slides.findViewById(R.id.done_button).getVisibility());
        slides.findViewById(R.id.done_button).performClick();
        Intent menu = shadowOf(slides).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        // A default of 0 makes a missing extra fail the check.
        assertEquals(679, menu.getIntExtra("com.solrovia.playfi.ActivityResultValue", 0));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.solrovia.pr5utility.applicationpreferences",
                Context.MODE_PRIVATE).getBoolean("userIntroFinished", false));
        // The intro activity is taken down through its lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
