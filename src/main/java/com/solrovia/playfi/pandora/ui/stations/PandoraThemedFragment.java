package com.solrovia.playfi.pandora.ui.stations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrovia.pr5utility.R;

/**
 * A skeleton holder fragment that allows fragments to extend this one in order to
 * avoid duplicating actionbar and background layout code.
 *
 * Subclasses only supply a layout through getLayoutResId(); the background image and action bar
 * setup are handled here.
 */
public abstract class PandoraThemedFragment extends Fragment {

    protected LocalBroadcastManager broadcastManager;

    /**
     * Default title is empty; it is applied to the action bar in onCreateView.
     */
    protected String getTitle() {
        return "";
    }

    protected abstract void setupContent();
    protected abstract int getLayoutResId();

    private ContextThemeWrapper themeWrapper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * abc_action_bar_default_height_material is a support library private resource, which lint
     * flags without this suppression.
     */
    @SuppressLint("PrivateResource")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Get a reference to the action bar
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();

            if (actionBar != null) {
                //Make sure to clear the focus of a search view in the action bar
                View view = actionBar.getCustomView();
                // Clearing focus stops a search view left in the action bar from keeping focus
                // after the custom view is hidden below.
                if (view instanceof SearchView) {
                    view.clearFocus();
                }

                //Setup the action bar with a transparent background and the title
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getTitle());
            }
        }

        //Use theme wrapper to grab layout
        themeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Pandora_SignIn);
        // Inflating through the wrapper resolves theme attributes in the subclass layout against
        // Theme_Pandora_SignIn instead of the host activity's theme. The wrapper is kept in a
        // field because onDestroy reads a color through it.
        final LayoutInflater customFlater = (LayoutInflater) themeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childLayout = customFlater.inflate(getLayoutResId(), container, false);

        //Setup the background image
        ImageView img = new ImageView(themeWrapper);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        img.setLayoutParams(lp);
        img.setImageDrawable(ContextCompat.getDrawable(themeWrapper, R.drawable.pandora_sign_in_bg));
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //Create background layout and apply to view
        RelativeLayout backgroundLayout = new RelativeLayout(themeWrapper);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backgroundLayout.setLayoutParams(backgroundParams);
        // Later children of a RelativeLayout draw on top, so the image at index 0 sits behind the
        // content added at index 1.
        backgroundLayout.addView(img, 0);

        //Add padding for the action bar
        childLayout.setBackgroundDrawable(null);
        // The action bar is made transparent above, so the content is pushed down by the standard
        // action bar height, added to whatever top padding the layout already had. Its own
        // background is cleared first so the image shows through.
        childLayout.setPadding(childLayout.getPaddingLeft(),
                childLayout.getPaddingTop() + (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material),
                childLayout.getPaddingRight(),
                childLayout.getPaddingBottom());

        backgroundLayout.addView(childLayout, 1);
        return backgroundLayout;
    }

    @Override
    public void onDestroy() {
        //Get a reference to the action bar
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;

            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null && themeWrapper != null) {
                // Restores the primary colored background and Pandora title that onCreateView
                // replaced.
                actionBar.setBackgroundDrawable(new ColorDrawable(
                        ContextCompat.getColor(themeWrapper, R.color.pandora_material_colorPrimary)));
                actionBar.setTitle(getResources().getString(R.string.Pandora));
            }
        }

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupContent runs after onCreateView, so subclasses can look up views in the inflated
        // layout.
        super.onActivityCreated(savedInstanceState);
        //Defer setup work to the subclass
        setupContent();
    }

}
