/*
 * Runs a six-slide welcome pager and ends by opening the main menu. The title, page indicator,
 * arrows and Done button all follow the selected page. Arrow clicks and the slide fragments' tap
 * callbacks (onPrevious/onNext) go to previousPage and nextPage, which move the pager one step
 * within bounds. Both methods read currentPage, and only the page-change listener writes it, so
 * paging relies on that listener having run. finishIntro stores an intro-finished flag in shared
 * preferences before opening the main menu; a back press opens the main menu with a different
 * result value and stores nothing.
 */
package com.solrovia.playfi.intro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.solrovia.playfi.ActivityNavigator;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.widget.PagerItem;
import com.solrovia.playfi.widget.list.SlidePagerAdapter;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity that shows the user a welcome slideshow explaining basic navigation around the application.
 */
public class IntroActivity extends AppCompatActivity implements IntroSlideFragment.IntroSlideListener {

    /**
     * Both strings are only prefixes passed to AppLogger.debug in the lifecycle log lines.
     */
    private final String packageName = "com.solrovia.playfi";
    private final String logTag = "IntroActivity - ";

    private ViewPager pager;
    /**
     * Index of the visible slide, written only in onPageSelected; it stays 0 until the first page
     * change, which matches the pager's first page.
     */
    private int currentPage = 0;

    // ****************************************** Overridden Methods *************************************************** //

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context here, before any layout is inflated, so every view
        // this activity inflates goes through its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.debug(packageName, logTag + "onCreate() [" + this + "]");

        super.onCreate(savedInstanceState);

        // The action bar is fetched before the layout is set and is then captured by the
        // page-change listener to retitle each page.
        ActionBar actionBar = getSupportActionBar();

        setContentView(R.layout.activity_intro);

        View radioButtonContainer = findViewById(R.id.radio_button_container);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        pager = (ViewPager) findViewById(R.id.viewpager);
        final Button doneButton = (Button) findViewById(R.id.done_button);
        View skipButton = findViewById(R.id.skip_button);

        // The adapter is built before the listeners because its count sets the offscreen limit and
        // the last-page check for Done.
        final FragmentPagerAdapter adapter = createAdapter(getSupportFragmentManager());

        final ImageView leftCarrotButton = (ImageView) findViewById(R.id.left_carrot_button);
        // Java assert statements run only when assertions are enabled, so these lines record what
        // the layout is expected to contain rather than check it at run time.
        assert leftCarrotButton != null;
        final ImageView rightCarrotButton = (ImageView) findViewById(R.id.right_carrot_button);
        assert rightCarrotButton != null;

        assert radioGroup != null;
        assert doneButton != null;
        assert radioButtonContainer != null;
        assert skipButton != null;
        assert actionBar != null;

        // Set the default content for the action bar title, left carrot, and right carrot.
        actionBar.setTitle(R.string.Welcome);
        // Starting state matches page 0: no way back, a way forward. INVISIBLE, unlike GONE, keeps
        // the arrow's space so the layout does not shift.
        leftCarrotButton.setVisibility(View.INVISIBLE);
        rightCarrotButton.setVisibility(View.VISIBLE);

        // Add a click listener to the left arrow icon to go to the previous page.
        leftCarrotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });

        // Add a click listener to the right arrow icon to go to the next page.
        rightCarrotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });

        // Set the current page to display the correct associated content for each page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Save the current page of the pager.
                currentPage = position;

                // Cases follow the slide order built in createAdapter, index for index, so adding
                // or reordering slides needs matching cases here. An index with no case leaves the
                // indicator, title and buttons as the previous page set them.
                switch (position) {
                    case 0:
                        // Set all arrow and call to action visibility.
                        radioGroup.check(R.id.introIndicator1);
                        // On pages 0 to 4 Done stays hidden and the dot indicator shows; only case
                        // 5 swaps them.
                        doneButton.setVisibility(View.GONE);
                        radioButtonContainer.setVisibility(View.VISIBLE);
                        leftCarrotButton.setVisibility(View.INVISIBLE);
                        rightCarrotButton.setVisibility(View.VISIBLE);

                        // Set the title of the action bar.
                        actionBar.setTitle(R.string.Welcome);

                        break;
                    case 1:
                        radioGroup.check(R.id.introIndicator2);
                        doneButton.setVisibility(View.GONE);
                        radioButtonContainer.setVisibility(View.VISIBLE);
                        leftCarrotButton.setVisibility(View.VISIBLE);
                        rightCarrotButton.setVisibility(View.VISIBLE);
                        actionBar.setTitle(R.string.Access_All_Speakers);
                        break;
                    case 2:
                        radioGroup.check(R.id.introIndicator3);
                        doneButton.setVisibility(View.GONE);
                        radioButtonContainer.setVisibility(View.VISIBLE);
                        leftCarrotButton.setVisibility(View.VISIBLE);
                        rightCarrotButton.setVisibility(View.VISIBLE);
                        actionBar.setTitle(R.string.Change_Music_Services);
                        break;
                    case 3:
                        radioGroup.check(R.id.introIndicator4);
                        doneButton.setVisibility(View.GONE);
                        radioButtonContainer.setVisibility(View.VISIBLE);
                        leftCarrotButton.setVisibility(View.VISIBLE);
                        rightCarrotButton.setVisibility(View.VISIBLE);
                        actionBar.setTitle(R.string.Switch_Speakers);
                        break;
                    case 4:
                        radioGroup.check(R.id.introIndicator5);
                        doneButton.setVisibility(View.GONE);
                        radioButtonContainer.setVisibility(View.VISIBLE);
                        leftCarrotButton.setVisibility(View.VISIBLE);
                        rightCarrotButton.setVisibility(View.VISIBLE);
                        actionBar.setTitle(R.string.Add_And_Remove_Speakers);
                        break;
                    case 5:
                        radioGroup.check(R.id.introIndicator6);
                        // On the last page Done takes the indicator's place, and the right arrow
                        // goes INVISIBLE because nextPage cannot go further.
                        doneButton.setVisibility(View.VISIBLE);
                        radioButtonContainer.setVisibility(View.GONE);
                        leftCarrotButton.setVisibility(View.VISIBLE);
                        rightCarrotButton.setVisibility(View.INVISIBLE);
                        actionBar.setTitle(R.string.Return_To_A_Music_Service);
                        break;
                }
            }
        });

        // Set up pager and page limit.
        pager.setOffscreenPageLimit(adapter.getCount() - 1);
        pager.setAdapter(adapter);

        // Add the click listener to the "Done" button to end the Intro.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when the pager is on the last index (5 of 6); a tap on any other
                // page does nothing.
                if (pager.getCurrentItem() == adapter.getCount() - 1) {
                    finishIntro();
                }
            }
        });

        // Add the click listener to the "Skip" button to end the Intro.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip ends the intro from any page and stores the same preference flag as Done.
                finishIntro();
            }
        });
    }

    @Override
    protected void onDestroy() {
        AppLogger.debug(packageName, logTag + "onDestroy() [" + this + "]");

        super.onDestroy();
    }

    /**
     * When back is pressed send to the main menu instead of the previous activity
     */
    @Override
    public void onBackPressed() {
        AppLogger.debug(packageName, logTag + "onBackPressed() [" + this + "]");
        // Uses result value 680 instead of finishIntro's 679 and writes no preference;
        // super.onBackPressed then finishes this activity.
        openMainMenu(680);
        super.onBackPressed();
    }

    // ********************************** IntroSlideFragment.IntroSlideListener Methods ******************************* //

    @Override
    public void onPrevious() {
        // Reached from a slide fragment when the user taps the left half of a page; onNext does
        // the same for the right half.
        previousPage();
    }

    @Override
    public void onNext() {
        nextPage();
    }

    // ************************************************ Methods ************************************************ //

    /**
     * Open the main menu.
     */
    private void openMainMenu(int resultValue) {
        // The result value travels under the key "com.solrovia.playfi.ActivityResultValue" in the
        // extras bundle that ActivityNavigator passes to MainMenuActivity.
        Bundle bundle = new Bundle();
        bundle.putInt("com.solrovia.playfi.ActivityResultValue", resultValue);
        ActivityNavigator.startActivity(this, MainMenuActivity.class, ActivityNavigator.TransitionType.DEVICE_DEFAULT, bundle);
    }

    /**
     * Get the slide pager adapter containing the intro content.
     *
     * @param fragmentManager Fragment Manager
     * @return SlidePagerAdapter
     */
    private SlidePagerAdapter createAdapter(FragmentManager fragmentManager) {
        // The order of the adds below sets the page indices that onPageSelected switches on.
        // newInstance takes the image resource first and the text resource second.
        List<PagerItem> slides = new ArrayList<>();
        IntroSlideFragment slide1 = IntroSlideFragment.newInstance(R.drawable.intro_slide_1, R.string.Start_By_Connecting_Your_Speakers_And_Selecting_Your_Music);
        IntroSlideFragment slide2 = IntroSlideFragment.newInstance(R.drawable.intro_slide_2, R.string.Use_Triangular_PlayFi_To_Switch_Music_Services_Add_Remove_Speakers_Change_Volume);
        IntroSlideFragment slide3 = IntroSlideFragment.newInstance(R.drawable.intro_slide_3, R.string.To_Change_Music_Services_Press_Music_Note_Or_Swipe_Right_To_Left_In_Now_Playing_Area);
        IntroSlideFragment slide4 = IntroSlideFragment.newInstance(R.drawable.intro_slide_4, R.string.To_Switch_To_A_New_Speaker_Or_Group_Of_Speakers_Select_Switch_Button);
        IntroSlideFragment slide5 = IntroSlideFragment.newInstance(R.drawable.intro_slide_5, R.string.Stream_To_More_Speakers_Or_Stop_Listening_To_Others);
        IntroSlideFragment slide6 = IntroSlideFragment.newInstance(R.drawable.intro_slide_6, R.string.Select_The_Album_Art_To_View_The_Now_Playing_Page_Or_The_PlayFi_Button_To_Go_To_Your_Last_Viewed_Page);

        slides.add(new PagerItem(slide1, "Welcome"));
        slides.add(new PagerItem(slide2, "AccessAllSpeakers"));
        slides.add(new PagerItem(slide3, "ChangeMusicServices"));
        slides.add(new PagerItem(slide4, "SwitchSpeakers"));
        slides.add(new PagerItem(slide5, "AddRemoveSpeakers"));
        slides.add(new PagerItem(slide6, "ReturnMusicService"));

        return new SlidePagerAdapter(fragmentManager, slides);
    }

    /**
     * Go to the next page.
     */
    private void nextPage() {
        // Bounds come from currentPage and the adapter count: on page 2 of 6 it scrolls to 3; on
        // page 5, 5 < 5 fails and nothing happens.
        if (currentPage < pager.getAdapter().getCount() - 1)
            pager.setCurrentItem(currentPage + 1, true);
    }

    /**
     * Go to the previous page.
     */
    private void previousPage() {
        // On page 0 the check fails, so a left tap or left arrow there does nothing.
        if (currentPage > 0)
            pager.setCurrentItem(currentPage - 1, true);
    }

    /**
     * End the IntroActivity, set prefs to not show Intro in the future, and send the user to the main menu.
     */
    private void finishIntro() {
        // Get reference to SharedPreferencesEditor.
        SharedPreferences prefs = getSharedPreferences("com.solrovia.pr5utility.applicationpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Store a boolean value to say the User Intro is complete
        editor.putBoolean("userIntroFinished", true);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so openMainMenu is not held up by the write.
        editor.apply();

        // Send to main menu.
        openMainMenu(679);
        // Finishing after starting the main menu takes the intro off the back stack.
        finish();
    }
}
