/*
 * Shows a generic loading layout and prepares the host's action bar for it: an empty title, a
 * transparent icon, and an up arrow drawn with a small back-arrow drawable. The action bar is
 * changed only when the host is an AppCompatActivity; any other host just gets the inflated
 * layout.
 */
package com.solrovia.playfi.siriusxm.nowplaying;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.pr5utility.R;

public class SiriusXmLoadingFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity){
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            assert actionBar != null;
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));
            actionBar.setHomeAsUpIndicator(getBackArrowIcon());
        }

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.generic_fragment_loading, container, false);
    }

    private Drawable getBackArrowIcon(){
        // Resolved through the fragment's current context on each call.
        return ContextCompat.getDrawable(getContext(), R.drawable.generic_noskin_ic_arrow_back_small);
    }
}
