/*
 * Inflates the KKBOX progress layout and has no behaviour of its own; NowPlayingLoadingFragment
 * reuses it while playback starts.
 */
package com.solrovia.playfi.kkbox.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.pr5utility.R;

/**
 * The KKBOX progress screen, shown while a request runs.
 */
public class LoadingProgressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it.
        return inflater.inflate(R.layout.kkbox_fragment_loading, container, false);
    }
}
