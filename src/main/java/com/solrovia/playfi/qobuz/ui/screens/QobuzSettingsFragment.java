/*
 * Builds the settings screen from the manager singleton. It shows the signed-in user name, adds
 * one radio button for each audio format the account may use, and wires up signing out. Tapping a
 * button writes that format straight to the manager. Signing out logs out on a background thread;
 * then, if the fragment is still attached, it asks the hosting activity to show its start screen.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.qobuz.ui.QobuzManagerProvider;
import com.solrovia.playfi.sdk.qobuz.QobuzAudioFormat;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.UserLogin;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * The account's settings: the streaming quality, of which hi-res only for an account that may
 * stream it, and signing out.
 */
public class QobuzSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qobuz_settings, container, false);
        // The same manager instance is captured by each button's listener, so every choice writes
        // to the shared singleton.
        final QobuzManager manager = QobuzManager.getInstance();
        ((TextView) view.findViewById(R.id.qobuz_account)).setText(getString(R.string.Qobuz_Signed_In_As, manager.getUsername()));

        RadioGroup qualities = (RadioGroup) view.findViewById(R.id.qobuz_quality);
        for (final QobuzAudioFormat format : QobuzAudioFormat.values()) {
            // Formats declared after CD count as hi-res and are skipped unless the account allows
            // them. This depends on the enum's declaration order, so where a new format is placed
            // decides whether it can be hidden.
            if (format.ordinal() > QobuzAudioFormat.CD.ordinal() && !mayStreamHiRes(manager.getUserLogin())) {
                continue;
            }
            RadioButton button = new RadioButton(getContext());
            button.setText(QobuzManagerProvider.getAudioFormatName(getResources(), format, false));
            qualities.addView(button);
            // Only the button that matches the stored quality starts out checked.
            button.setChecked(format == manager.getStreamingQuality());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is saved the moment it is tapped; there is no confirmation step.
                    manager.setStreamingQuality(format);
                }
            });
        }

        view.findViewById(R.id.qobuz_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
        // The title is set each time the view is created, so returning to this screen restores it.
        getActivity().setTitle(R.string.Qobuz_Settings);
        return view;
    }

    private static boolean mayStreamHiRes(UserLogin login) {
        // Walks the login's details, credential and parameters, and treats any missing link as no
        // permission. A signed-out or partial login therefore hides every hi-res format.
        return login != null && login.getUserDetails() != null && login.getUserDetails().getCredential() != null
                && login.getUserDetails().getCredential().getParameters() != null
                && login.getUserDetails().getCredential().getParameters().isHiresPurchasesStreaming();
    }

    private void signOut() {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A failed logout is only logged; the screen still moves on to the start.
                    QobuzManager.getInstance().logout();
                } catch (QobuzException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The task may finish after the user has left this screen; while the fragment is
                // detached, getActivity can be null, so the call is skipped.
                if (isAdded()) {
                    ((QobuzActivity) getActivity()).showStart();
                }
            }
        }.execute();
    }
}
