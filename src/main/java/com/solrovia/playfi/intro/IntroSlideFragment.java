/*
 * Shows one intro slide, an image and a text line given as resource ids, and turns taps into
 * previous or next requests to the hosting activity. newInstance puts the ids in the fragment
 * arguments, onCreate reads them back, and onCreateView binds them to the inflated views. The host
 * is stored in onAttach only if it implements IntroSlideListener. Tap handling is installed only
 * when it does.
 */
package com.solrovia.playfi.intro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.pr5utility.R;

/**
 * Fragment containing the content for each "page" of the intro.
 */
public class IntroSlideFragment extends Fragment {

    private static String ARG_TITLE_RES_ID = "ContentFragmentTitleResId";
    private static String ARG_IMAGE_RES_ID = "ContentFragmentImageResId";

    private int titleResId;
    private int imageResId;
    /**
     * X position of the last ACTION_DOWN; ACTION_UP reads it to choose a direction, so the release
     * position plays no part.
     */
    private float touchDownX;

    private IntroSlideListener listener;

    interface IntroSlideListener {
        void onPrevious();
        void onNext();
    }

    public static IntroSlideFragment newInstance(int imageResId, int titleResId) {
        IntroSlideFragment fragment = new IntroSlideFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_IMAGE_RES_ID, imageResId);
        arguments.putInt(ARG_TITLE_RES_ID, titleResId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so the listener is already known when the view
        // decides whether to install the touch handler.
        if (activity instanceof IntroSlideListener) {
            listener = (IntroSlideListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The ids are read from arguments rather than constructor fields, so they come back when
        // the system recreates the fragment.
        titleResId = arguments.getInt(ARG_TITLE_RES_ID);
        imageResId = arguments.getInt(ARG_IMAGE_RES_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_content_fragment, container, false);

        TextView title = (TextView ) view.findViewById(R.id.intro_title);
        ImageView image = (ImageView) view.findViewById(R.id.intro_image);

        title.setText(titleResId);
        image.setImageResource(imageResId);

        // Add touch listener to switch pages by tapping either half of the page.
        if (listener != null) {
            View pageContainer = view.findViewById(R.id.page_container);
            pageContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Get X position of touch.
                            touchDownX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Based on right or left touch on screen, determine whether to switch to next or previous page.
                            if (touchDownX >= v.getWidth() / 2) {
                                listener.onNext();
                            } else {
                                listener.onPrevious();
                            }
                            break;
                    }
                    // Returning true for every event, ACTION_DOWN included, keeps the gesture with
                    // this listener so ACTION_UP arrives; moves and other actions are consumed and
                    // ignored.
                    return true;
                }
            });
        }

        return view;
    }
}
