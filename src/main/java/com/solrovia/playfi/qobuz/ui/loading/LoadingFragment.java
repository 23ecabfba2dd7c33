/*
 * Shows a loading indicator under the Qobuz theme and, while its view exists, restyles the host's
 * support action bar with a blank title, a back arrow, a white background and a transparent icon.
 * When the view is destroyed only the background changes, to the accent color; the title, arrow
 * and icon stay as set. Both steps act only when the host is an AppCompatActivity with a support
 * action bar.
 */
package com.solrovia.playfi.qobuz.ui.loading;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.pr5utility.R;

/**
 * A basic loading fragment.
 */
public class LoadingFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wrapping the inflater's context applies the theme to this layout even when the activity
        // uses a different theme.
        final Context wrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Qobuz);

        final FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(getString(R.string.Empty_String));
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setHomeAsUpIndicator(R.drawable.generic_ic_light_arrow_back);

                supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.qobuz_white)));
                // A transparent drawable replaces the icon, so no icon shows.
                supportActionBar.setIcon(new ColorDrawable(ContextCompat.getColor(wrapper, android.R.color.transparent)));
            }
        }

        // The inflater comes from the themed wrapper, not the one passed in, so the inflated views
        // pick up the theme.
        final LayoutInflater layoutInflater = (LayoutInflater) wrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The last argument is false because the fragment manager attaches the returned view to
        // the container itself.
        return layoutInflater.inflate(R.layout.generic_fragment_icon_loading, container, false);
    }

    @Override
    public void onDestroyView() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportActionBar != null) {
                // The background is set to the accent color, not to a value saved earlier.
                supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.qobuz_material_colorAccent)));
            }
        }
        super.onDestroyView();
    }
}
