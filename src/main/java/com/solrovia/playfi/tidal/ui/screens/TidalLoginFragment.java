/*
 * Builds the sign-in form and, from one run method, sends either a login or a password recovery to
 * the service in a background task. The result comes back as an object. A TidalException shows its
 * message in the form, a RecoverPassword result confirms that the mail was sent, and any other
 * result counts as signed in and asks TidalActivity to show its start screen. Each attempt first
 * hides the previous message.
 */
package com.solrovia.playfi.tidal.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.sdk.tidal.RecoverPassword;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * Signs the user in to TIDAL with user name (or e-mail) and password, or has the service send
 * password reset instructions to the e-mail address entered as user name.
 */
public class TidalLoginFragment extends Fragment {

    private EditText username;
    private EditText password;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tidal_login, container, false);
        username = (EditText) view.findViewById(R.id.tidal_username);
        password = (EditText) view.findViewById(R.id.tidal_password);
        message = (TextView) view.findViewById(R.id.tidal_login_message);
        view.findViewById(R.id.tidal_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                run(true);
            }
        });
        view.findViewById(R.id.tidal_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                run(false);
            }
        });
        getActivity().setTitle(R.string.Tidal);
        return view;
    }

    /** Signs in (signIn true) or asks for the password reset mail. */
    private void run(final boolean signIn) {
        // The user name is trimmed, but the password is taken exactly as typed, keeping any
        // spaces.
        final String name = username.getText().toString().trim();
        final String secret = password.getText().toString();
        message.setVisibility(View.GONE);
        new BackgroundTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The exception is returned rather than thrown, so that onPostExecute, on the
                    // main thread, can show it in the message view.
                    return signIn ? TidalApiClient.getInstance().login(name, secret) : TidalApiClient.getInstance().recoverPassword(name);
                } catch (TidalException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The fragment may have been removed while the request ran; on a detached
                // fragment, getString would throw and getActivity would return null.
                if (!isAdded()) {
                    return;
                }
                if (result instanceof TidalException) {
                    TidalException e = (TidalException) result;
                    // The service's own user message comes first; when the error or its message is
                    // null, the generic text with the error enum is shown.
                    message.setText(e.getError() != null && e.getError().getUserMessage() != null ? e.getError().getUserMessage()
                            : getString(R.string.Tidal_Error_Message, e.getErrorEnum()));
                    message.setVisibility(View.VISIBLE);
                } else if (result instanceof RecoverPassword) {
                    // The mail goes to the address entered as the user name, and the confirmation
                    // text names it.
                    message.setText(getString(R.string.Tidal_Password_Mail_Sent, name));
                    message.setVisibility(View.VISIBLE);
                } else {
                    ((TidalActivity) getActivity()).showStart();
                }
            }
        }.execute();
    }
}
