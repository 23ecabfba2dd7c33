/*
 * Inflates the sign-in form. Tapping sign in checks that both fields are filled, then runs
 * JukeManager.login on a background task. The task hands a JukeErrorCode back to the UI thread:
 * success passes control to the activity's start screen, and any failure shows text in the form.
 * The single message view is hidden when a try begins and shown again with the text of each failed
 * outcome.
 */
package com.solrovia.playfi.juke.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * Signs the user in to Juke with e-mail address and password.
 */
public class JukeLoginFragment extends Fragment {

    private EditText email;
    private EditText password;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.juke_login, container, false);
        email = (EditText) view.findViewById(R.id.juke_email);
        password = (EditText) view.findViewById(R.id.juke_password);
        message = (TextView) view.findViewById(R.id.juke_login_message);
        view.findViewById(R.id.juke_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the e-mail is trimmed; the password is passed exactly as typed, so spaces
                // in it count.
                signIn(email.getText().toString().trim(), password.getText().toString());
            }
        });
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.Juke);
        }
        return view;
    }

    private void showMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    private void signIn(final String user, final String secret) {
        // An empty field ends here with a message and no request; a password made only of spaces
        // passes this check.
        if (user.isEmpty() || secret.isEmpty()) {
            showMessage(getString(R.string.Juke_Login_Missing));
            return;
        }
        // Hides the message of a previous try while the new one runs.
        message.setVisibility(View.GONE);
        new BackgroundTask<Void, Void, JukeErrorCode>() {
            @Override
            protected JukeErrorCode doInBackground(Void... params) {
                // Login errors become their error code, so onPostExecute branches on one value;
                // exceptions other than JukeException are not caught here.
                try {
                    JukeManager.getInstance().login(user, secret);
                    return JukeErrorCode.SUCCESS;
                } catch (JukeException e) {
                    return e.getErrorEnum();
                }
            }

            @Override
            protected void onPostExecute(JukeErrorCode result) {
                // The fragment may have been detached while login ran; past this point getActivity
                // and getString need it attached.
                if (!isAdded()) {
                    return;
                }
                // On success the host activity is cast to JukeActivity, so this fragment must be
                // hosted by one.
                if (result == JukeErrorCode.SUCCESS) {
                    ((JukeActivity) getActivity()).showStart();
                } else if (result == JukeErrorCode.PLAYFI_JUKE_INVALID_CREDENTIAL || result == JukeErrorCode.JUKEBOX_REQ_ERROR_UNAUTH) {
                    // Both bad-credential codes get the same login-failed text; any other code is
                    // shown by its name inside the generic error message.
                    showMessage(getString(R.string.Juke_Login_Failed));
                } else {
                    showMessage(getString(R.string.Juke_Error_Message, String.valueOf(result)));
                }
            }
        }.execute();
    }
}
