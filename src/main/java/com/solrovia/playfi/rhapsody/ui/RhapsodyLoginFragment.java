/*
 * Signs the user in with an access token and a refresh token typed into two fields. The sign-in
 * button trims both and hands them to signIn, which runs the login off the main thread. Back on
 * the main thread, it either moves the host to its start screen, shows an inline message for
 * rejected credentials, or opens the shared error dialog for any other status.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * Signs in with the tokens that the user's Rhapsody account gives the app; then the host starts
 * over with the main menu.
 */
public class RhapsodyLoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.rhapsody_login, container, false);
        // The title is set only when the host is an AppCompatActivity that has a support action
        // bar, so another host or a bar-less theme skips it instead of failing on the cast or on
        // null.
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.Rhapsody);
        }
        view.findViewById(R.id.rhapsody_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // The fields are read when the button is tapped, so the text present at that
                // moment is sent. Trimming drops spaces around a pasted token that would otherwise
                // become part of it.
                signIn(((EditText) view.findViewById(R.id.rhapsody_access_token)).getText().toString().trim(),
                        ((EditText) view.findViewById(R.id.rhapsody_refresh_token)).getText().toString().trim(),
                        (TextView) view.findViewById(R.id.rhapsody_login_error));
            }
        });
        return view;
    }

    private void signIn(final String accessToken, final String refreshToken, final TextView error) {
        // Clears the message of an earlier failed attempt before the new one starts.
        error.setText(null);
        new BackgroundTask<Void, Void, RhapsodyStatus>() {
            @Override
            protected RhapsodyStatus doInBackground(Void... params) {
                try {
                    // The login can block on the network, so it runs in doInBackground. A
                    // RhapsodyException is turned into its status, so onPostExecute branches on
                    // one value.
                    RhapsodyService.getInstance().login(accessToken, refreshToken);
                    return RhapsodyStatus.SUCCESS;
                } catch (RhapsodyException e) {
                    return e.getErrorEnum();
                }
            }

            @Override
            protected void onPostExecute(RhapsodyStatus status) {
                // The task can finish after the fragment has left its activity, when getActivity
                // would be null; the result is then dropped.
                if (!isAdded()) {
                    return;
                }
                // On success the host must be a RhapsodyActivity, since the cast would otherwise
                // throw.
                if (status == RhapsodyStatus.SUCCESS) {
                    ((RhapsodyActivity) getActivity()).showStart();
                } else if (status == RhapsodyStatus.PLAYFI_RHAPSODY_INVALID_CREDENTIAL) {
                    // Only a rejected credential stays inline under the fields; every other
                    // failing status goes to the dialog.
                    error.setText(R.string.Rhapsody_Sign_In_Failed);
                } else {
                    RhapsodyUiManager.showError(getActivity(), status);
                }
            }
        }.execute();
    }
}
