/*
 * Signs the user in to KKBOX from a form. A tap starts one LoginTask with the trimmed user id and
 * the password as typed, and the task's result becomes a local broadcast of success, or of failure
 * with the result code. The loginTask field guards against a second sign-in: it is set when a task
 * starts and cleared by onPostExecute or resetLoginState. loggedIn only ever turns true, and
 * isLoggedInSuccessfully reports it.
 */
package com.solrovia.playfi.kkbox.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solrovia.playfi.sdk.kkbox.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.PlayFiSdk;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * The KKBOX sign-in: the KKBOX id and password are checked by the KKBOX servers while the progress screen shows.
 * Only a trial or paying membership signs in; an expired one fails with ERROR_IN_CHECK_TYPE.
 */
public class LoginFragment extends Fragment {

    private EditText userText;
    private EditText passwordText;
    private LoginTask loginTask;
    /**
     * Set only on success and never reset in this class.
     */
    private boolean loggedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kkbox_fragment_login, container, false);
        userText = (EditText) view.findViewById(R.id.kkbox_user_edittext);
        passwordText = (EditText) view.findViewById(R.id.kkbox_password_edittext);
        view.findViewById(R.id.kkbox_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return view;
    }

    private void login() {
        // Taps while a sign-in is still running are ignored, so repeated taps do not start
        // parallel logins.
        if (loginTask == null) {
            // The progress broadcast goes out before the task is built, so the screen switches at
            // once.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.solrovia.playfi.kkbox.login_progress"));
            loginTask = new LoginTask(LocalBroadcastManager.getInstance(getActivity()));
            // Only the user id is trimmed; leading or trailing spaces in the password are kept.
            loginTask.execute(userText.getText().toString().trim(), passwordText.getText().toString());
        }
    }

    /** Drops a sign-in that is still running (the user left the progress screen). */
    public void resetLoginState() {
        if (loginTask != null) {
            loginTask.cancel(true);
            // Clearing the field lets the next tap start a new task right away.
            loginTask = null;
        }
    }

    public boolean isLoggedInSuccessfully() {
        return loggedIn;
    }

    private class LoginTask extends BackgroundTask<String, Void, ResultCode> {

        private final LocalBroadcastManager broadcastManager;

        LoginTask(LocalBroadcastManager broadcastManager) {
            this.broadcastManager = broadcastManager;
        }

        @Override
        protected ResultCode doInBackground(String... params) {
            PlayFiSdk sdk = PlayFiSdk.getInstance();
            try {
                sdk.login(params[0], params[1]);
                // A login that does not throw still fails when isActive is false, and it reports
                // ERROR_IN_CHECK_TYPE.
                return sdk.isActive() ? ResultCode.SUCCESS : ResultCode.ERROR_IN_CHECK_TYPE;
            } catch (KKBoxException e) {
                return e.getErrorCode();
            }
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            // Cleared first, so a tap on the form after the broadcast can start a new attempt.
            loginTask = null;
            Intent intent;
            if (result == ResultCode.SUCCESS) {
                loggedIn = true;
                intent = new Intent("com.solrovia.playfi.kkbox.login_success");
            } else {
                intent = new Intent("com.solrovia.playfi.kkbox.login_fail");
                // The extra holds the result code: ERROR_IN_CHECK_TYPE for an inactive membership,
                // otherwise the KKBoxException's own code.
                intent.putExtra("login_fail_error_code", result);
            }
            broadcastManager.sendBroadcast(intent);
        }
    }
}
