/*
 * Sign-in screen whose button asks AmazonService for an access token. The fragment is an auth
 * listener for as long as its view exists, and reports success or failure in its message text. The
 * hosting AmazonActivity also listens, and on success it pops this screen off the back stack.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.identity.auth.device.AuthError;
import com.solrovia.playfi.sdk.amazon.AuthCallback;
import com.solrovia.playfi.sdk.amazon.AmazonService;
import com.solrovia.pr5utility.R;

/**
 * Sign in with an Amazon account (Login with Amazon); a failed sign-in is shown on the screen.
 */
public class AmazonLoginFragment extends Fragment implements AuthCallback {
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amazon_login_fragment, container, false);
        message = (TextView) view.findViewById(R.id.amazon_login_message);
        view.findViewById(R.id.amazon_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request's outcome arrives through onSuccess or onError.
                AmazonService.getInstance().requestAccessToken(null);
            }
        });
        // Added only after message is bound, so a callback always finds the view. It is removed in
        // onDestroyView, so no callback comes after the view is gone.
        AmazonService.getInstance().addAuthListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        AmazonService.getInstance().removeAuthListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSuccess(Bundle bundle) {
        message.setText(R.string.amazon_login_message);
    }

    @Override
    public void onTokenResult(Bundle bundle) {
    }

    @Override
    public void onError(AuthError authError) {
        // The failure text includes AuthError's own message.
        message.setText(getString(R.string.amazon_login_failed, authError.getMessage()));
    }
}
