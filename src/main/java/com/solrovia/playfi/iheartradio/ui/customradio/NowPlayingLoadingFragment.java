package com.solrovia.playfi.iheartradio.ui.customradio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.iheartradio.ui.signin.SigningInFragment;
import com.solrovia.pr5utility.R;

/**
 * Shown while a station is created and started, until its now playing screen replaces it.
 */
public class NowPlayingLoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SigningInFragment.progressView(inflater, R.string.IHeartRadio_Loading_Station);
    }
}
