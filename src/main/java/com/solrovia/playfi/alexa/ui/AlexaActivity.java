/*
 * Runs the setup flow that links a device to an account through the Amazon authorization library,
 * together with a manual test screen and an in-memory debug log. A local broadcast from the device
 * list starts RequestMetadataTask, whose product ID, serial number and code challenge feed
 * loginWithAmazon. The AuthorizeListener callback then passes the returned code, client ID and
 * redirect URI to AuthorizeProductTask, which reports the outcome by toast. The test fragment
 * enters the same flow at loginWithAmazon with no device, so it only gets the result broadcast
 * back. Most steps append to mDebugLogs, which the options menu can display.
 */
package com.solrovia.playfi.alexa.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import org.json.JSONObject;

public class AlexaActivity extends PlayFiAppCompatActivityWithOptions {

    private final static String TAG = "AlexaActivity - Amazon";

    /**
     * The only scope requested from authorize; its per-product data goes in the options bundle
     * under the same "alexa:all" key, built in loginWithAmazon.
     */
    private static final String[] SCOPES = {"alexa:all"};

    /**
     * Registered in onCreate and unregistered in onDestroy, so setup requests are handled for the
     * activity's whole life, not only while it is in front.
     */
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private FragmentManager mFragmentManager;
    /**
     * Null whenever no dialog is open; showProgress creates it lazily and hideProgress clears it,
     * so the next show builds a fresh one.
     */
    private ProgressDialog mProgressDialog;

    // AMAZON - alexa
    private com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager mAuthManager;
    /**
     * Grows for the life of the activity and is never trimmed; only showDebugLogs reads it.
     */
    private String mDebugLogs = "";

    @Override
    protected boolean hasFooter() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.debug(TAG, "onCreate() + " + savedInstanceState);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        mFragmentManager = getSupportFragmentManager();

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        // On recreation the fragment manager restores the existing fragments itself, so adding the
        // list again would stack a second copy.
        if (savedInstanceState == null) {
            showInitialFragment();
        }

        // register broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.alexa.ui.intent_action_setup_device");
        filter.addAction("com.solrovia.playfi.alexa.ui.intent_action_login_with_amazon");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the two actions added to the filter reach this switch.
                switch (intent.getAction()) {
                    case "com.solrovia.playfi.alexa.ui.intent_action_setup_device": {
                        PlayFiDevice device = (PlayFiDevice) intent.getSerializableExtra("com.solrovia.playfi.alexa.ui.intent_extra_setup_device");
                        // A missing extra drops the request without feedback.
                        if (device != null) {
                            requestProductMetadata(device);
                        }
                        break;
                    }

                    case "com.solrovia.playfi.alexa.ui.intent_action_login_with_amazon": {
                        String productId = intent.getStringExtra("com.solrovia.playfi.alexa.ui.intent_extra_login_with_amazon_product_id");
                        String productDsn = intent.getStringExtra("com.solrovia.playfi.alexa.ui.intent_extra_login_with_amazon_product_dsn");
                        String codeChallenge = intent.getStringExtra("com.solrovia.playfi.alexa.ui.intent_extra_login_with_amazon_code_challenge");
                        AppLogger.verbose(TAG, "INTENT_ACTION_LOGIN_WITH_AMAZON - productId: " + productId + ", productDsn: " + productDsn + ", codeChallenge: " + codeChallenge);

                        // All three values must be non-empty, or the request is dropped silently.
                        // The device is passed as null, so after sign-in the listener only
                        // broadcasts the result and reports failure instead of authorizing a
                        // device.
                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(productId) && org.apache.commons.lang3.StringUtils.isNotEmpty(productDsn) && org.apache.commons.lang3.StringUtils.isNotEmpty(codeChallenge)) {
                            loginWithAmazon(null, productId, productDsn, codeChallenge);
                        }
                        break;
                    }
                }
            }
        };

        mLocalBroadcastManager.registerReceiver(mReceiver, filter);

        // AMAZON - alexa
        mAuthManager = new com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager(this, Bundle.EMPTY);
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(TAG, "onDestroy()");

        super.onDestroy();

        if (mLocalBroadcastManager != null) {
            // The manager is process-wide and would keep delivering to this destroyed activity if
            // the receiver stayed registered.
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }

        // Dismissing any open dialog here keeps its window from leaking after the activity is
        // gone.
        hideProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alexa_debug_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_debug_logs: {
                showDebugLogs();
                return true;
            }

            case R.id.action_alexa_test: {
                // Pushed onto the back stack, so Back returns to the device list.
                replaceFragment(new AlexaTestFragment(), "AlexaTestFragment");
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The device list is not on the back stack, so Back on the list finishes the activity;
        // onBackNavigation then runs only after a pushed fragment, such as the test screen, was
        // popped.
        super.onBackPressed();

        if(!isFinishing()){
            onBackNavigation("super.onBackPressed()");
        }
    }

    /**
     * Replace the current fragment with the new one.
     */
    private void replaceFragment(Fragment fragment, String fragmentName) {
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        trans.replace(R.id.fragment_container, fragment, fragmentName);
        trans.addToBackStack(fragmentName);
        trans.setTransition(FragmentTransaction.TRANSIT_NONE);
        trans.commit();
    }

    /**
     * Show device list fragment.
     */
    private void showInitialFragment() {
        Fragment deviceListFragment = new AlexaDeviceListFragment();
        // Not added to the back stack, so Back on the list closes the activity.
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        trans.replace(R.id.fragment_container, deviceListFragment, "AlexaFragment");
        trans.setTransition(FragmentTransaction.TRANSIT_NONE);
        trans.commit();
    }

    /**
     * Synchronized because += on a String reads and then writes, so concurrent callers could
     * otherwise lose an entry.
     */
    private synchronized void appendLog(String log) {
        // Each entry starts with the raw millisecond clock value and ends with a blank line; a
        // clock of 1500 and the text "x" give "1500 - x" followed by two newlines.
        String time = String.valueOf(System.currentTimeMillis());
        mDebugLogs += time + " - " + log + "\n\n";
    }

    /**
     * Start login process with Amazon.
     *
     * @param device The PlayFi device of the login process.
     * @param productId The product ID of the PlayFi device.
     * @param deviceSerialNumber The device serial number of the PlayFi device.
     * @param codeChallenge The code challenge of the login process.
     */
    public void loginWithAmazon(PlayFiDevice device, String productId, String deviceSerialNumber, String codeChallenge){

        // device is null on the test-screen path, so its name is logged as null.
        appendLog("loginWithAmazon - device: " + (device != null ? device.getName() : null) + ", productId: " + productId + ", deviceSerialNumber: " + deviceSerialNumber + ", codeChallenge: " + codeChallenge);

        final Bundle options = new Bundle();
        // values are quoted and escaped so they cannot break the JSON structure
        String scope_data = "{\"alexa:all\":{\"productID\":" + JSONObject.quote(productId) + ", \"productInstanceAttributes\":{\"deviceSerialNumber\":" + JSONObject.quote(deviceSerialNumber) + "}}}";
        appendLog("loginWithAmazon - scope_data: " + scope_data);

        AppLogger.debug(TAG, "loginWithAmazon() - ." + scope_data + ".");
        options.putString(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.SCOPE_DATA.val, scope_data);
        // Asks the library for an authorization code rather than a token, so onSuccess receives a
        // code that AuthorizeProductTask passes on to the device.
        options.putBoolean(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, true);
        options.putString(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.CODE_CHALLENGE.val, codeChallenge);
        // S256 tells the server that the challenge is the SHA-256 form defined by PKCE, whether it
        // came from the device metadata or was typed on the test screen.
        options.putString(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.CODE_CHALLENGE_METHOD.val, "S256");

        // The result arrives asynchronously in a new listener that carries the device, so its
        // success path knows which device to authorize.
        mAuthManager.authorize(SCOPES, options, new AuthorizeListener(device));
    }

    /**
     * Request the product metadata (product id, serial number and code challenge) from the PlayFi device.
     * <p>
     * After receiving the data, {@link #loginWithAmazon(PlayFiDevice, String, String, String)} is called.
     */
    private void requestProductMetadata(PlayFiDevice device) {
        // device must not be null; the receiver checks this before calling.
        appendLog("requestAlexaProductMetadata - " + device.getName());
        AppLogger.debug(TAG, "requestAlexaProductMetadata - " + device.getName());
        new RequestMetadataTask(device).execute();
    }

    /**
     * Authorize PlayFi device product.
     *
     * @param device The PlayFi device to be authorized.
     * @param authorizationCode The authorization code.
     * @param clientId The client ID associated with the authorization session.
     * @param redirectUri The redirect URI used during authorization.
     */
    private void authorizeAlexaServiceProduct(PlayFiDevice device, String authorizationCode, String clientId, String redirectUri) {
        appendLog("AuthorizeListener - device: " + device.getName() + ", authorizationCode: " + authorizationCode + ", clientId: " + clientId + ", redirectUri: " + redirectUri);
        AppLogger.debug(TAG, "authorizeAlexaServiceProduct - device: " + device.getName() + ", authorizationCode: " + (authorizationCode != null ? "<hidden>" : null) + ", clientId: " + clientId + ", redirectUri: " + redirectUri);
        // The argument order must match the casts in AuthorizeProductTask.authorize: device, code,
        // client ID, redirect URI.
        new AuthorizeProductTask().execute(device, authorizationCode, clientId, redirectUri);
    }

    private void showSetupComplete(){
        // The application context is used so the toast holds no reference to the activity.
        Toast.makeText(this.getApplicationContext(), R.string.Setup_Complete, Toast.LENGTH_SHORT).show();
        appendLog("Authorization Success!");
    }

    private void showSetupFailed(){
        Toast.makeText(this.getApplicationContext(), R.string.Failed_To_Setup, Toast.LENGTH_SHORT).show();
        appendLog("Authorization Failed...");
    }

    private void showProgress() {

        if (mProgressDialog == null) {

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.Please_Wait));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Consumes only the first press of the search key, so a search cannot start
                    // behind the spinner; every other key falls through, and Back cannot close the
                    // dialog because it is not cancelable.
                    return keyCode == KeyEvent.KEYCODE_SEARCH
                        && event.getRepeatCount() == 0;
                }
            });

        }
        // A call while a dialog already exists reuses it instead of building a second one.
        mProgressDialog.show();
    }

    private void hideProgress() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showDebugLogs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Debug Logs");
        builder.setMessage(mDebugLogs);
        builder.setCancelable(false);
        // The only button just closes the dialog, which is the only way out because the dialog is
        // not cancelable.
        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Authorizes the product with the device in the background and shows the spinner until the
     * Boolean result arrives.
     */
    private class AuthorizeProductTask extends BackgroundTask <Object, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Posted to the UI thread so the dialog is always created there, whichever thread runs
            // onPreExecute.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            return authorize(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {

            handleAuthorizeResult(success);
        }

        /**
         * Authorize a product.
         *
         * @param params Parameters required for authorization. Should be device, authorization code, client ID, and redirect URI.
         * @return True if authorization was successful, false if not.
         */
        protected Boolean authorize(Object... params) {

            boolean success = false;

            // A null array or any length other than four yields false without calling the
            // controller.
            if (params != null && params.length == 4) {

                PlayFiDevice device = (PlayFiDevice) params[0];
                String authorizationCode = (String) params[1];
                String clientId = (String) params[2];
                String redirectUri = (String) params[3];

                // All four values must be present; the empty-string checks also reject values that
                // onSuccess's null checks let through.
                if (device != null && org.apache.commons.lang3.StringUtils.isNotEmpty(authorizationCode) && org.apache.commons.lang3.StringUtils.isNotEmpty(redirectUri) && org.apache.commons.lang3.StringUtils.isNotEmpty(clientId)) {

                    try {
                        // mController comes from the base activity; an exception leaves success
                        // false.
                        success = mController.authorizeAlexaProduct(device, authorizationCode, clientId, redirectUri);
                    } catch (PlayFiDevice.PlayFiDeviceException e) {
                        // Authorization failed.
                    }
                }
            }

            AppLogger.debug(TAG, "AuthorizeProductTask - success(1): " + success);

            return success;
        }

        //==========================================================================================
        /**
         * Handle the result of the AuthorizeProductTask.
         *
         * @param success If the task was successful or not.
         */
        protected void handleAuthorizeResult(Boolean success) {

            // If the activity is finishing, nothing is shown and the dialog is left to onDestroy's
            // hideProgress.
            if (!isFinishing()) {

                hideProgress();

                AppLogger.debug(TAG, "AuthorizeProductTask - success(2): " + success);

                // Unboxing is safe here because authorize always returns a non-null value.
                if (success) {
                    // Success! notify user
                    showSetupComplete();
                } else {
                    // Uh oh! notify user
                    showSetupFailed();
                }
            }
        }
    }

    /**
     * Fetches the device's three-part metadata and, on success, continues into loginWithAmazon
     * with the same device.
     */
    private class RequestMetadataTask extends BackgroundTask<Void, Void, String[]> {

        private final PlayFiDevice mDevice;

        public RequestMetadataTask(PlayFiDevice device) {
            mDevice = device;
        }

        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return fetchMetadata(params);
        }

        @Override
        protected void onPostExecute(String[] productMetadata) {

            if (!isFinishing()) {

                hideProgress();

                // Exactly three entries are expected, in the order product ID, serial number, code
                // challenge; a null result or one of another size counts as failure.
                if (productMetadata != null && productMetadata.length == 3) {

                    String productId = productMetadata[0];
                    String productDsn = productMetadata[1];
                    String codeChallenge = productMetadata[2];

                    AppLogger.debug(TAG, "RequestMetadataTask - productId: " + productId + ", deviceSerialNumber: " + productDsn + ", codeChallenge: " + codeChallenge);

                    // If any entry is empty, nothing more happens: no login and no failure toast.
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(productId) && org.apache.commons.lang3.StringUtils.isNotEmpty(productDsn) && org.apache.commons.lang3.StringUtils.isNotEmpty(codeChallenge)) {
                        loginWithAmazon(mDevice, productId, productDsn, codeChallenge);
                    }

                } else {
                    // Uh oh! notify user
                    showSetupFailed();
                }
            }
        }

        //==========================================================================================
        /**
         * Fetch product metadata needed to login with Amazon. The metadata includes product id, DSN and code challenge.
         */
        protected String[] fetchMetadata(Void... params) {
            AppLogger.debug(TAG, "RequestMetadataTask - mDevice: " + mDevice.getName() + ", ID: " + mDevice.getId());

            String[] productMetadata = null;
            try {
                // An exception leaves the result null, which onPostExecute reports as a failure.
                productMetadata = mController.getAlexaProductMetadata(mDevice);
            } catch (PlayFiDevice.PlayFiDeviceException e) {
                // metadata stays null
            }

            // Only the length is logged, not the values.
            AppLogger.debug(TAG, "RequestMetadataTask - productMetadata: " + (productMetadata != null ? productMetadata.length : null));

            return productMetadata;
        }
    }

    /**
     * Receives the authorize result for one login attempt; device is null on the test-screen path.
     */
    public class AuthorizeListener implements com.amazon.identity.auth.device.authorization.api.AuthorizationListener {

        private final PlayFiDevice device;

        public AuthorizeListener(PlayFiDevice device) {
            this.device = device;
        }

        /* Authorization was completed successfully. */
        @Override
        public void onSuccess(Bundle response) {

            String authorizationCode = response.getString(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val);
            AppLogger.debug(TAG, "AuthorizeListener - onSuccess - " + (authorizationCode != null ? "<hidden>" : null));

            String clientId = null;
            String redirectUri = null;
            // Read from the authorization manager rather than from the response; an AuthError
            // leaves both null, which sends the flow to the failure branch below.
            try {
                clientId = mAuthManager.getClientId();
                redirectUri = mAuthManager.getRedirectUri();
            } catch (AuthError authError) {
                authError.printStackTrace();
            }

            appendLog("AuthorizeListener - authorizationCode: " + authorizationCode + ", clientId: " + clientId + ", redirectUri: " + redirectUri);
            // the manual sign-in test screen shows (and copies) what came back
            mLocalBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.alexa.ui.intent_action_login_with_amazon_result")
                    .putExtra("com.solrovia.playfi.alexa.ui.intent_extra_login_with_amazon_result_message",
                            "authorizationCode: " + authorizationCode + ", clientId: " + clientId + ", redirectUri: " + redirectUri));

            // All four values are needed, so a null device (the test path) always ends in the
            // failure toast, even after a successful sign-in.
            if (device != null && authorizationCode != null && clientId != null && redirectUri != null) {
                // Successfully authorized with the device, authorize with Amazon service (Alexa)
                authorizeAlexaServiceProduct(device, authorizationCode, clientId, redirectUri);
            } else {
                // Failed to authorize user, notify user of failure
                showSetupFailed();
            }
        }

        /* There was an error during the attempt to authorize the application. */
        @Override
        public void onError(final AuthError ae) {
            AppLogger.debug(TAG, "AuthorizeListener - onError: " + ae);
            appendLog("AuthorizeListener - onError: " + ae);

            // Notify user of failure
            showSetupFailed();
        }

        /* Authorization was cancelled before it could be completed. */
        @Override
        public void onCancel(final Bundle cause) {
            // Cancel only logs: no toast is shown, and no dialog needs closing because the
            // metadata task hid it before authorize was called.
            AppLogger.debug(TAG, "AuthorizeListener - onCancel");
        }
    }
}
