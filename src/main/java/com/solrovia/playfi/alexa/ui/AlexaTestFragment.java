/*
 * A manual test screen that sends a login request built from typed values and shows the result
 * that comes back. The button handler broadcasts product ID, serial number and code challenge to
 * AlexaActivity's receiver. The activity's authorization listener broadcasts a result message
 * back, which the receiver here shows in mTextView and copies to the clipboard. The receiver lives
 * from onCreate to onDestroy, while the views live from onCreateView to onDestroyView, so a result
 * may arrive when no views are bound.
 */
package com.solrovia.playfi.alexa.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.apache.commons.lang3.StringUtils;

import com.solrovia.playfi.AppLogger;
import com.solrovia.pr5utility.R;

public class AlexaTestFragment extends Fragment {

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;
    private Unbinder unbinder;

    /**
     * Filled by the binder in onCreateView and set to null again in onDestroyView.
     */
    @BindView(R.id.text1) TextView mTextView;
    @BindView(R.id.edittext1) EditText mEditText1;
    @BindView(R.id.edittext2) EditText mEditText2;
    @BindView(R.id.edittext3) EditText mEditText3;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.alexa.ui.intent_action_login_with_amazon_result");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.solrovia.playfi.alexa.ui.intent_action_login_with_amazon_result": {
                        String result = intent.getStringExtra("com.solrovia.playfi.alexa.ui.intent_extra_login_with_amazon_result_message");
                        // The receiver outlives the view, so the text view may already be unbound
                        // when a result arrives.
                        if (mTextView != null) { mTextView.setText(result); }

                        // The copy and its toast still happen when no view is bound.
                        copyToClipboard(result);
                        break;
                    }
                }
            }
        };
        // Registered here rather than with the view, so results still arrive while the fragment
        // sits on the back stack with its view destroyed.
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mLocalBroadcastManager != null) {
            // The manager is process-wide and would keep delivering to this fragment after it is
            // destroyed.
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alexa_activity, container, false);
        // The unbinder is kept so onDestroyView can release the views.
        unbinder = ButterKnife.bind(this, view);

        // Product ID and serial number are prefilled; the code challenge only has a hint and must
        // be typed.
        mEditText1.setText("PlayFi");
        mEditText1.setHint("PRODUCT ID");
        mEditText2.setText("123456");
        mEditText2.setHint("PRODUCT DSN");
        mEditText3.setHint("CODE CHALLENGE");

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound fields, so a fragment kept on the back stack does not hold its old
        // views.
        unbinder.unbind();
    }

    @OnClick(R.id.button1)
    public void loginWithAmazon() {
        String productId = mEditText1.getText().toString();
        String productDsn = mEditText2.getText().toString();
        String codeChallenge = mEditText3.getText().toString();
        AppLogger.verbose("AlexaTestFragment - Amazon", "loginWithAmazon() - PRODUCT_ID: " + productId + ", PRODUCT_DSN: " + productDsn + ", CODE_CHALLENGE: " + codeChallenge);

        // Any empty field shows a toast and sends nothing; the activity's receiver applies the
        // same check.
        if (StringUtils.isEmpty(productId) || StringUtils.isEmpty(productDsn) || StringUtils.isEmpty(codeChallenge)) {
            Toast.makeText(getActivity().getApplicationContext(), "Empty Field", Toast.LENGTH_SHORT).show();

        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.alexa.ui.intent_action_login_with_amazon");
            intent.putExtra("com.solrovia.playfi.alexa.ui.intent_extra_login_with_amazon_product_id", productId);
            intent.putExtra("com.solrovia.playfi.alexa.ui.intent_extra_login_with_amazon_product_dsn", productDsn);
            intent.putExtra("com.solrovia.playfi.alexa.ui.intent_extra_login_with_amazon_code_challenge", codeChallenge);
            // No device is attached on this path, so after sign-in the activity reports setup
            // failed while still sending the result back here.
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            ClipData clipData = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clipData);

            // The confirmation toast is shown only when a clipboard service was found.
            Toast.makeText(getActivity().getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    }
}
