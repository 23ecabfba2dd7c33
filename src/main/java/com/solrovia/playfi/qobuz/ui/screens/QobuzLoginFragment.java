/*
 * Reads the username and password, then signs in off the main thread, keeping the sign-in button
 * disabled until the answer comes back. On success the username is saved and the activity starts
 * over, which now opens Discover. On failure an error line appears under the form.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.UserLogin;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * Signs the user in to Qobuz with username (or email) and password.
 */
public class QobuzLoginFragment extends Fragment {

    private EditText username;
    private EditText password;
    private TextView error;
    private View signIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qobuz_login, container, false);
        username = (EditText) view.findViewById(R.id.qobuz_username);
        password = (EditText) view.findViewById(R.id.qobuz_password);
        error = (TextView) view.findViewById(R.id.qobuz_login_error);
        signIn = view.findViewById(R.id.qobuz_sign_in);
        // The name field is prefilled with the username the manager holds.
        username.setText(QobuzManager.getInstance().getUsername());
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        getActivity().setTitle(R.string.Qobuz);
        return view;
    }

    private void signIn() {
        // Only the name is trimmed; the password is sent exactly as typed.
        final String name = username.getText().toString().trim();
        final String secret = password.getText().toString();
        // Disabling the button blocks a second request while one is running, and hiding the error
        // clears the last attempt's message.
        signIn.setEnabled(false);
        error.setVisibility(View.GONE);
        new BackgroundTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The result is either the UserLogin or, on failure, the error code, carried
                    // in one Object so that onPostExecute can tell them apart by type.
                    return QobuzManager.getInstance().login(name, name, secret);
                } catch (QobuzException e) {
                    return e.getErrorEnum();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The fragment may have left its activity while the request ran; its views and
                // getString can't be used then, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                signIn.setEnabled(true);
                if (result instanceof UserLogin) {
                    // The name is stored only after a successful sign-in, just before the activity
                    // swaps this screen out.
                    AppPreferences.getInstance(getContext()).putString("qobuz_username", name);
                    ((QobuzActivity) getActivity()).showStart();
                } else {
                    // An unauthorized error or a null result shows the plain sign-in failure text;
                    // any other code is named in the general error message.
                    error.setText(result == QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_UNAUTH || result == null
                            ? getString(R.string.Qobuz_Sign_In_Failed) : getString(R.string.Qobuz_Error_Message, result));
                    error.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }
}
