/*
 * Shows a centred progress spinner with the sign-in message; the static builder it uses is shared
 * with the station loading screen, which passes its own message.
 */
package com.solrovia.playfi.iheartradio.ui.signin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrovia.pr5utility.R;

/**
 * Shown while the account signs in and the device registers.
 */
public class SigningInFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is left unused because the view is built in code rather than inflated from
        // a layout.
        return progressView(inflater, R.string.IHeartRadio_Signing_In);
    }

    /**
     * A centred spinner above the message.
     */
    public static View progressView(LayoutInflater inflater, int messageResId) {
        // The inflater only supplies a context here; the layout is returned unattached, and the
        // fragment framework adds it to the container.
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(inflater.getContext()));
        TextView message = new TextView(inflater.getContext());
        message.setText(messageResId);
        message.setGravity(Gravity.CENTER);
        layout.addView(message);
        return layout;
    }
}
