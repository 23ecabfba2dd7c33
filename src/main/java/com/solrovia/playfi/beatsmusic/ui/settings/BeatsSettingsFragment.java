/*
 * Signs the user in or out of Beats Music and opens the account pages in a browser. What the
 * sign-in button does follows signedIn, which showState refreshes from the facade each time it
 * runs: once when the view is created and again after every background sign-in or sign-out started
 * by run. A sign-in counts only when the facade then reports the user as logged in; otherwise the
 * status line gives the reason carried by the resulting ResponseCode. A successful sign-in is also
 * broadcast locally.
 */
package com.solrovia.playfi.beatsmusic.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * Beats Music settings: sign in (user name and password) or out, and the account pages (register, reset the
 * password, subscribe). Signed in counts only with a subscription.
 */
public class BeatsSettingsFragment extends Fragment {

    private TextView status;
    private Button signIn;
    /** As shown: the button signs out (true) or in. */
    private boolean signedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beatsmusic_settings, container, false);
        status = (TextView) view.findViewById(R.id.beatsmusic_status);
        signIn = (Button) view.findViewById(R.id.beatsmusic_sign_in);
        final EditText user = (EditText) view.findViewById(R.id.beatsmusic_user_name);
        final EditText password = (EditText) view.findViewById(R.id.beatsmusic_password);
        final BeatsMusicFacade facade = BeatsMusicFacade.getInstance();
        // The click is judged against signedIn as last shown, so a tap signs out only after
        // showState found the user logged in.
        signIn.setOnClickListener(v -> {
            if (signedIn) {
                run(null, null);
            } else {
                run(user.getText().toString(), password.getText().toString());
            }
        });
        view.findViewById(R.id.beatsmusic_register).setOnClickListener(v -> open(facade.getRegisterUrl()));
        view.findViewById(R.id.beatsmusic_reset_password).setOnClickListener(v -> open(facade.getResetPasswordUrl()));
        view.findViewById(R.id.beatsmusic_subscribe).setOnClickListener(v -> open(facade.getSubscribeUrl()));
        showState(null);
        return view;
    }

    private void open(String url) {
        // The URL from the facade opens with ACTION_VIEW in whichever app handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Signs in with the user name and password, or out when they are null. */
    private void run(final String user, final String password) {
        new BackgroundTask<Void, Void, ResponseCode>() {
            @Override
            protected ResponseCode doInBackground(Void... params) {
                BeatsMusicFacade facade = BeatsMusicFacade.getInstance();
                try {
                    if (user == null) {
                        facade.logout();
                    } else {
                        facade.login(user, password);
                    }
                    // A sign-out always counts as success, whatever isLoggedIn then reports.
                    if (facade.isLoggedIn() || user == null) {
                        return ResponseCode.SUCCESS;
                    }
                    // signed in without a subscription (empty fields sign nobody in)
                    return user.isEmpty() || password.isEmpty() ? ResponseCode.PLAYFI_BEATS_INVALID_PARAMS
                            : ResponseCode.PLAYFI_BEATS_NOT_LOGGEDIN;
                } catch (ResultException e) {
                    // Errors from login, logout or isLoggedIn come back as their own code, and
                    // showState maps that code to a message.
                    return e.getErrorCode();
                }
            }

            @Override
            protected void onPostExecute(ResponseCode code) {
                // The task may finish after the fragment has left its activity; then neither its
                // views nor the activity are touched.
                if (isAdded()) {
                    showState(code);
                    // Only a successful sign-in is broadcast; a sign-out just updates the status.
                    if (user != null && code == ResponseCode.SUCCESS) {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                new Intent("com.solrovia.playfi.beatsmusic.signed_in"));
                    }
                }
            }
        }.execute();
    }

    /** Shows whether the user is signed in, or why the last sign-in failed. */
    private void showState(ResponseCode failure) {
        BeatsMusicFacade facade = BeatsMusicFacade.getInstance();
        try {
            signedIn = facade.isLoggedIn();
        } catch (ResultException e) {
            signedIn = false;
            // A failure to read the sign-in state overrides the code passed in, so the status
            // reports this newer error.
            failure = e.getErrorCode();
        }
        signIn.setText(signedIn ? R.string.Beats_Sign_Out : R.string.Beats_Sign_In);
        // For example, PLAYFI_BEATS_NOT_LOGGEDIN from run shows the not-subscribed text, while
        // PLAYFI_BEATS_INVALID_PARAMS, SUCCESS after a sign-out, or null at creation all fall
        // through to the not-signed-in text.
        if (signedIn) {
            status.setText(R.string.Beats_Signed_In);
        } else if (failure == ResponseCode.PLAYFI_BEATS_INVALID_CREDENTIAL) {
            status.setText(R.string.Beats_Invalid_Credentials);
        } else if (failure == ResponseCode.PLAYFI_BEATS_UNAVAILABLE_COUNTRY) {
            status.setText(R.string.Beats_Unavailable_Country);
        } else if (failure == ResponseCode.PLAYFI_BEATS_NOT_LOGGEDIN) {
            status.setText(R.string.Beats_Not_Subscribed);
        } else {
            status.setText(R.string.Beats_Not_Signed_In);
        }
    }
}
