/*
 * Checks that both fields hold text, then signs in on a BackgroundTask; on success it saves the
 * account and asks DeezerActivity to show its start screen. The sign-in button is disabled for the
 * length of the attempt and enabled again only on failure, so a second tap cannot start a parallel
 * login. A DeezerException from either login or saving becomes false and shows the Login_Failed
 * message.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Signs the user in with the account's e-mail and password; the account is saved for the next start.
 */
public class DeezerLoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.deezer_login, container, false);
        final TextView error = (TextView) view.findViewById(R.id.deezer_login_error);
        view.findViewById(R.id.deezer_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time so the current field contents are used; final because the
                // background task captures them.
                final String username = ((EditText) view.findViewById(R.id.deezer_username)).getText().toString();
                final String password = ((EditText) view.findViewById(R.id.deezer_password)).getText().toString();
                // Blank means empty or whitespace only, e.g. "   "; no sign-in is attempted then.
                if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
                    error.setText(R.string.Deezer_Enter_Account);
                    return;
                }
                v.setEnabled(false);
                new BackgroundTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            DeezerManager.getInstance().login(username, password);
                            // Reached only when login returned without throwing, so a rejected
                            // account is never saved.
                            DeezerManager.getInstance().saveCredentials(username, password);
                            return true;
                        } catch (DeezerException e) {
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean signedIn) {
                        // The task may finish after the fragment has left its activity; the
                        // getActivity and isAdded checks keep the result from touching a detached
                        // fragment.
                        if (signedIn && getActivity() != null) {
                            ((DeezerActivity) getActivity()).showStart();
                        } else if (isAdded()) {
                            error.setText(R.string.Login_Failed);
                            // Re-enabled so the user can retry; on success the button stays
                            // disabled.
                            view.findViewById(R.id.deezer_sign_in).setEnabled(true);
                        }
                    }
                }.execute();
            }
        });
        return view;
    }
}
