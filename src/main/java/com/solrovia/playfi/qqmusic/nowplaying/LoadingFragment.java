/*
 * Shows a plain loading screen by inflating the generic loading layout into the container without
 * attaching it, since a fragment's view is attached by the fragment manager.
 */
package com.solrovia.playfi.qqmusic.nowplaying;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.pr5utility.R;

public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the generic loading layout.
        return inflater.inflate(R.layout.generic_fragment_loading, container, false);
    }

}
