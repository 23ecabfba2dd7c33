/*
 * Signs in to Pandora from the email and password fields. A tap disables the button and runs the
 * login in the background. On success the fragment announces it by local broadcast, which the
 * hosting activity answers with the start screen. On failure it puts the error's message under the
 * form and enables the button again.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.stations.PandoraThemedFragment;
import com.solrovia.playfi.sdk.pandora.ErrorCode;
import com.solrovia.playfi.sdk.pandora.PandoraException;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * Signs the user in to Pandora with email and password; the saved stations follow, or the error shows here.
 */
public class SignInFragment extends PandoraThemedFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.pandora_sign_in;
    }

    @Override
    protected void setupContent() {
        final View view = getView();
        view.findViewById(R.id.pandora_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // The button is disabled so a second login can't start while one runs, and it is
                // re-enabled only on failure.
                button.setEnabled(false);
                // The email is trimmed, while the password is taken exactly as typed.
                new SignInTask(((EditText) view.findViewById(R.id.pandora_email)).getText().toString().trim(),
                        ((EditText) view.findViewById(R.id.pandora_password)).getText().toString()).execute();
            }
        });
    }

    private class SignInTask extends BackgroundTask<Void, Void, ErrorCode> {

        private final String email;
        private final String password;

        SignInTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected ErrorCode runInBackground(Void... params) {
            try {
                PandoraManager.getInstance().login(email, password);
                return ErrorCode.SUCCESS;
            } catch (PandoraException e) {
                // A Pandora failure is returned as its code rather than thrown.
                return e.getErrorCode();
            }
        }

        @Override
        protected void onTaskComplete(ErrorCode result) {
            // The fragment may have left its activity while the login ran, in which case there is
            // no view to update.
            if (!isAdded()) {
                return;
            }
            if (result == ErrorCode.SUCCESS) {
                broadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.pandora.sign_in_success"));
            } else {
                getView().findViewById(R.id.pandora_sign_in_button).setEnabled(true);
                ((TextView) getView().findViewById(R.id.pandora_sign_in_error)).setText(PandoraErrorMessages.messages.get(result.getValue()));
            }
        }
    }
}
