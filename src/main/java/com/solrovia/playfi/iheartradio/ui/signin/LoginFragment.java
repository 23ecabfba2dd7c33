/*
 * Drives the sign-in screen for a radio streaming service, offering three routes: username and
 * password login, device activation through a code confirmed in the browser, and third-party login
 * by device id. The form's listeners call login(), which runs a LoginTask in the background. A
 * first sign-in runs as the REGISTRATION step and chains into RegistrationTask, while a device
 * that already finished initialization uses the LOG_IN step and broadcasts success itself.
 * Activation steps are chained across onResume calls through stored preferences. Results go out as
 * local progress, success and fail broadcasts, and the last error is kept so it can be shown again
 * when the user returns.
 */
package com.solrovia.playfi.iheartradio.ui.signin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.sdk.iheartradio.CodeDataSet;
import com.solrovia.playfi.sdk.iheartradio.DeviceProfile;
import com.solrovia.playfi.sdk.iheartradio.FavoriteStation;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;
import com.solrovia.playfi.sdk.iheartradio.Login;
import com.solrovia.playfi.sdk.iheartradio.Profile;
import com.solrovia.playfi.sdk.iheartradio.RegisterClient;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PermissionRequest;
import com.solrovia.pr5utility.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import org.apache.commons.lang3.StringUtils;

/**
 * This is the {@link android.support.v4.app.Fragment} for to handle the iHeartRadio signin UI and logic.
 */
public class LoginFragment extends Fragment {
    /**
     * Tag passed to AppLogger for the debug lines written by this fragment and its tasks.
     */
    private final String logTag = "IHeartRadioLoginFragment";

    /**
     * Client singleton, set in onActivityCreated. Every background task reaches the service
     * through it, so no task may start before that callback has run.
     */
    private IHeartRadioManager iHeartRadioClient; // iHeartRadio client object
    /**
     * Used to hide the soft keyboard before progress and after success. Each call passes
     * passwordEditText's window token, so bindViews must have run first.
     */
    private InputMethodManager inputMethodManager; // Android input method manager system service

    private EditText usernameEditText; // text field for login username
    private EditText passwordEditText; // text field for login password
    private CheckBox showPasswordCheckBox; // checkbox to change the way the password is displayed
    private Button loginButton; // button to initiate login
    private Button activateButton; // button to launch iHeartRadio website for activation
    private TextView forgotPasswordTextView; // text view to take user to reset password page
    private ProgressBar progressBar; // progress bar while doing background operations
    private TextView statusTextView; // text view to show status of background operations

    /**
     * Current login task, kept so that a new login() can cancel it and onViewStateRestored can
     * tell whether it is still running; setRetainInstance keeps this reference across activity
     * recreation.
     */
    private LoginTask loginTask; // object to store running login task
    /**
     * Registration started by a successful REGISTRATION-step LoginTask; login() cancels it
     * together with loginTask. ActivationTask starts its own RegistrationTask without storing it
     * here.
     */
    private RegistrationTask registrationTask; // object to store running registration task

    private LocalBroadcastManager broadcastManager; // Android local broadcast manager
    private AppPreferences preferences; // object containing the application preferences

    /**
     * Credentials of the current attempt. onResume treats both being null as the cue to load the
     * saved pair, and onSaveInstanceState carries them across recreation.
     */
    private String username; // string containing logging in username
    private String password; // string containing logging in password
    /**
     * Read only once READ_PHONE_STATE is granted; sent with every activation-code, status and
     * third-party login call.
     */
    private String deviceId; // string containing Android device ID
    /**
     * True when the credentials came from preferences rather than the form. In that case LoginTask
     * broadcasts progress and showError broadcasts credential failures.
     */
    private boolean autoLogin; // boolean to indicate auto login
    /**
     * Set once an activation code is issued or an activation step fails, so that onResume stops
     * loading saved credentials for the rest of this fragment's life.
     */
    private boolean ignoreSavedLogin; // boolean to indicate whether or not to ignore the saved login
    /**
     * Taken from the fragment arguments; when true, onResume skips the saved-credential auto
     * login.
     */
    private boolean isLogout; // boolean to indicate whether or not this is a logout or first time login

    /**
     * Requests READ_PHONE_STATE and reports back through the callbacks built in onActivityCreated.
     */
    private PermissionRequest permissionRequester;

    // This is used to store the result of the last error so that if the user goes away from the login fragment and comes back we can properly inform them about errors
    private IHeartRadioResult lastError = IHeartRadioResult.SUCCESS;

    /**
     * Enums and Constants
     */

    // Enum representing the different login steps
    private enum LoginStep {
        /**
         * Re-login on a device that already finished initialization; when a sync time is stored,
         * LoginTask broadcasts success itself.
         */
        LOG_IN,
        /**
         * First sign-in: a successful login starts RegistrationTask, and that task sends the
         * success broadcast.
         */
        REGISTRATION
    }

    // Enum representing the different activation steps
    private enum ActivationStep {
        /**
         * Asks for an activation code and opens the activation page in the browser.
         */
        GET_CODE,
        /**
         * Checks whether the stored activation code has been confirmed yet.
         */
        GET_STATUS,
        /**
         * Signs in by device id and a hashed signature, without a password; on success
         * registration follows.
         */
        LOGIN_3RD_PARTY
    }

    /**
     * Lifecycle Methods
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Applies the service theme to the host activity before this fragment inflates its layout.
        activity.setTheme(R.style.Theme_IHeartRadio_Home);
        // Both are fetched at attach time because onResume and the tasks use them even when no
        // view has been bound.
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        preferences = AppPreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The action bar is set up only for an AppCompatActivity host: an up arrow combined with
        // the service icon, a transparent logo slot and an empty title.
        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity) {
            ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            ab.setHomeAsUpIndicator(getHomeIcon());
            ab.setTitle("");
        }

        // The layout is shared with other services; bindViews relabels and hides the parts that
        // differ here.
        return inflater.inflate(R.layout.generic_fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps running tasks and the fields they write alive through
        // recreation; onViewStateRestored relies on loginTask surviving.
        setRetainInstance(true); // Keep this Fragment when the Activity is recreated
        iHeartRadioClient = IHeartRadioManager.getInstance();
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Used when the permission is not yet granted. A grant does what the immediate path does,
        // and a denial or a cancelled rationale shows a toast and closes an IHeartRadioActivity
        // host.
        PermissionCallbacks permissionCallbacks = new PermissionCallbacks() {
            @Override
            public void onRuntimePermissionsGranted() {
                AppLogger.debug(logTag, "Permission - onRuntimePermissionsGranted");
                deviceId = AccountGate.getDeviceId(getActivity().getApplicationContext());
                bindViews();
            }

            @Override
            public void onRuntimePermissionsDenied() {
                AppLogger.debug(logTag, "Permission - onRuntimePermissionsDenied");
                Toast.makeText(getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
                if(getActivity() instanceof IHeartRadioActivity){
                    getActivity().finish();
                    ((IHeartRadioActivity) getActivity()).onPermissionDenied();
                }
            }

            @Override
            public void onRuntimePermissionsRationaleCanceled() {
                AppLogger.debug(logTag, "Permission - onRuntimePermissionsRationaleCanceled");
                Toast.makeText(getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
                if(getActivity() instanceof IHeartRadioActivity){
                    getActivity().finish();
                    ((IHeartRadioActivity) getActivity()).onPermissionDenied();
                }
            }
        };
        // The device id needs READ_PHONE_STATE, so view binding waits on this request.
        permissionRequester = new PermissionRequest(this, Manifest.permission.READ_PHONE_STATE, permissionCallbacks, true, "com.solrovia.playfi.iheartradio.LoginFragment");
        // When checkPermission returns true, the id is read and the views are bound here;
        // otherwise only onRuntimePermissionsGranted binds them.
        if(permissionRequester.checkPermission(R.string.Runtime_Permission_Phone_State_Requirement)){
            deviceId = AccountGate.getDeviceId(getActivity().getApplicationContext());

            if(getArguments() != null) {
                // Only this path reads the logout flag; the grant-callback path leaves isLogout at
                // its default of false.
                isLogout = getArguments().getBoolean("com.solrovia.playfi.iheartradio.is_logout", false);
            }
            bindViews();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Form state and a visible status message are saved here and read back in
        // onViewStateRestored.
        outState.putString("com.solrovia.playfi.iheartradio.extra.username", username);
        outState.putString("com.solrovia.playfi.iheartradio.extra.password", password);
        outState.putBoolean("AutoLogin", autoLogin);
        outState.putBoolean("IgnoreSavedLogin", ignoreSavedLogin);
        if (statusTextView != null && statusTextView.getVisibility() == View.VISIBLE) {
            outState.putBoolean("LoginMessageTextViewVisible", true);
            outState.putString("LoginMessage", statusTextView.getText().toString());
        }
        super.onSaveInstanceState(outState); // should be last in method
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            username = savedInstanceState.getString("com.solrovia.playfi.iheartradio.extra.username");
            password = savedInstanceState.getString("com.solrovia.playfi.iheartradio.extra.password");
            autoLogin = savedInstanceState.getBoolean("AutoLogin");
            ignoreSavedLogin = savedInstanceState.getBoolean("IgnoreSavedLogin");
            // The message is restored only if it was visible when saved and the status view is
            // bound.
            if (savedInstanceState.getBoolean("LoginMessageTextViewVisible") && statusTextView != null) {
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(savedInstanceState.getString("LoginMessage"));
            }
        }

        // After recreation the freshly bound views don't carry the disabled state set by
        // onPreExecute, so a retained login that is still RUNNING gets that progress state applied
        // again here.
        if (loginTask != null && loginTask.getStatus() == BackgroundTask.TaskState.RUNNING) {
            // hide the keyboard while showing progress
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
            }
            // disable all the views and show a progress circle
            progressBar.setVisibility(View.VISIBLE);
            usernameEditText.setEnabled(false);
            passwordEditText.setEnabled(false);
            usernameEditText.setFocusable(false);
            passwordEditText.setFocusable(false);
            forgotPasswordTextView.setEnabled(false);
            loginButton.setEnabled(false);
            activateButton.setEnabled(false);
            showPasswordCheckBox.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug(logTag, "onResume() called with: " + " ");
        // if the activationCode is not null then it means we can call getStatus,
        if (preferences.getString("iheartradio_activation_code", null) != null) {
            AppLogger.debug(logTag, "onResume() called with: " + " GET STATUS ");
            new ActivationTask(ActivationStep.GET_STATUS).execute();
        }
        // if the device external id is not null then it means we can call 3rdparty login,
        else if (preferences.getString("iheartradio_device_external_id", null) != null) {
            AppLogger.debug(logTag, "onResume() called with: " + " device external Id ");
            new ActivationTask(ActivationStep.LOGIN_3RD_PARTY).execute();
        }
        // Normal login flow, check if there is no username or password then
        // login normally
        else if (!isLogout && username == null && password == null && !ignoreSavedLogin) {
            AppLogger.debug(logTag, "onResume() called with: " + " Normal Login Flow ");
            username = preferences.getString("iheartradio_username", null);
            password = preferences.getString("iheartradio_password", null);
            autoLogin = true;
            // if the saved password or username is null then start the third party login
            if (username == null || password == null) {
                new ActivationTask(ActivationStep.LOGIN_3RD_PARTY).execute();
            }
            login(username, password);
        }
        // Show the last stored error again when coming back to this fragment
        else if (lastError != IHeartRadioResult.SUCCESS) {
            // The error is cleared before it is shown, so each stored error is shown once on
            // return.
            IHeartRadioResult errorResult = lastError;
            lastError = IHeartRadioResult.SUCCESS;
            if (isCredentialError(errorResult)) {
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(R.string.IHeartRadio_Incorrect_Credentials);
            } else if (errorResult == IHeartRadioResult.IHEARTRADIO_INVALID_USER) {
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(R.string.IHeartRadio_InvalidAccount_message);
                progressBar.setVisibility(View.INVISIBLE);
                usernameEditText.setVisibility(View.INVISIBLE);
                passwordEditText.setVisibility(View.INVISIBLE);
                forgotPasswordTextView.setVisibility(View.INVISIBLE);
                loginButton.setVisibility(View.GONE);
                activateButton.setEnabled(true);
                showPasswordCheckBox.setVisibility(View.INVISIBLE);
            } else {
                // Any other error goes to AccountGate.handleError with the host activity.
                AccountGate.handleError(getActivity(), errorResult);
            }
        }
    }

    /**
     * Initialization Methods
     */

    // Binds the views to the actual class fields
    private void bindViews() {
        // Looks up the shared layout's widgets. It must run after onCreateView has produced the
        // view.
        usernameEditText = (EditText) getView().findViewById(R.id.username_edittext);
        passwordEditText = (EditText) getView().findViewById(R.id.password_edittext);
        showPasswordCheckBox = (CheckBox) getView().findViewById(R.id.sign_in_password_checkbox);
        progressBar = (ProgressBar) getView().findViewById(R.id.status_progress_bar);
        statusTextView = (TextView) getView().findViewById(R.id.status_text);
        loginButton = (Button) getView().findViewById(R.id.button1);
        activateButton = (Button) getView().findViewById(R.id.button2);
        forgotPasswordTextView = (TextView) getView().findViewById(R.id.forgot_password_textview);
        // The shared second button becomes the activation entry point.
        activateButton.setText(R.string.login_activate);
        getView().findViewById(R.id.button3).setVisibility(View.GONE); // the shared layout's account button: not for this service

        // Both watchers apply the same rule to both fields, whichever one changed: the login
        // button is enabled only when neither is blank. StringUtils.isBlank treats whitespace-only
        // text as blank.
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isBlank(usernameEditText.getText().toString()) || StringUtils.isBlank(passwordEditText.getText().toString())) {
                    loginButton.setEnabled(false);
                }
                else {
                    loginButton.setEnabled(true);
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isBlank(usernameEditText.getText().toString()) || StringUtils.isBlank(passwordEditText.getText().toString())) {
                    loginButton.setEnabled(false);
                }
                else {
                    loginButton.setEnabled(true);
                }
            }
        });

        // A click marks the attempt as manual, so credential failures are shown but not broadcast
        // as auto-login failures.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                username = usernameEditText.getText().toString();
                password = passwordEditText.getText().toString();
                autoLogin = false;
                login(username, password);
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // PREVIOUS returns false so the system handles it. DONE, GO or an Enter key-down
                // submit the same way the button does. Any other action is consumed without
                // submitting.
                if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    username = usernameEditText.getText().toString();
                    password = passwordEditText.getText().toString();
                    autoLogin = false;
                    login(username, password);
                }
                return true;
            }
        });

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activation begins by fetching a code; the later steps follow from onResume.
                new ActivationTask(ActivationStep.GET_CODE).execute();
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset-password page address comes from the client and opens in the browser.
                ApplicationSingleton.getInstance().openBrowser(getActivity(), Uri.parse(iHeartRadioClient.getForgotPasswordUrl()));
            }
        });

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordVisible(isChecked);
            }
        });
    }

    /**
     * Key Methods
     */

    // log user in with the given user name and password
    public void login(String username, String password) {
        // cancel any existing running task just in case
        cancelLoginTask();
        cancelRegistrationTask();

        // A stored sync time together with init_finished marks a device that has logged in before,
        // and it gets the LOG_IN step with that time. Otherwise startLoginTask runs the
        // REGISTRATION step. For example, a fresh install has neither key and goes through
        // registration; once RegistrationTask has set init_finished and a sync time exists, later
        // calls take LOG_IN.
        String changedSinceStr = preferences.getString("iheartradio_changed_since_time", null);
        long changedSince = 0;
        if (changedSinceStr != null) {
            changedSince = Long.valueOf(changedSinceStr);
        }
        // make sure we have valid user name and password
        if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password)) {
            // if we have already logged in before then log in without registering
            if (changedSinceStr != null && preferences.getString("init_finished", null) != null) {
                loginTask = new LoginTask(LoginStep.LOG_IN, changedSince);
                loginTask.execute(username, password);
            } else {
                // startLoginTask receives LOG_IN and starts a task with the REGISTRATION step.
                startLoginTask(LoginStep.LOG_IN, changedSince);
            }
        }
    }

    // This cancels the active processing task, if the task is not finish
    public void cancelLoginTask() {
        // A task that has not finished is cancelled. The reference is cleared in every case, so
        // the next login starts from nothing.
        if (loginTask != null && loginTask.getStatus() != BackgroundTask.TaskState.FINISHED) {
            loginTask.cancel(true);
        }
        loginTask = null;
    }

    public void cancelRegistrationTask() {
        if (registrationTask != null && registrationTask.getStatus() != BackgroundTask.TaskState.FINISHED) {
            registrationTask.cancel(true);
        }
        registrationTask = null;
    }

    // Checks if the given result represents any type of credential error or special error
    private boolean isCredentialError(IHeartRadioResult result) {
        // Used by showError, by onResume's replay and by the auto-login failure broadcast to pick
        // the incorrect-credentials message.
        return result == IHeartRadioResult.IHEARTRADIO_BAD_REQUEST || result == IHeartRadioResult.IHEARTRADIO_INVALID_PASSWORD || result == IHeartRadioResult.IHEARTRADIO_INVALID_USER
                || result == IHeartRadioResult.IHEARTRADIO_AUTHORIZATION_ERROR || result == IHeartRadioResult.IHEARTRADIO_JSON_ERROR || result == IHeartRadioResult.IHEARTRADIO_REQ_ERROR_UNAUTH
                || result == IHeartRadioResult.IHEARTRADIO_ACCESS_DENIED;
    }

    // Show or hide the passcode based on the given state
    private void setPasswordVisible(boolean visible) {
        // Changing the input type moves the cursor, so the selection end is saved first and
        // restored afterwards.
        int selectionEnd = passwordEditText.getSelectionEnd();
        if (visible) {
            // The visible-password variation with no transformation shows plain text; the other
            // branch brings back the password variation and dot masking.
            passwordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordEditText.setTransformationMethod(null);
        } else {
            passwordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        }
        passwordEditText.setSelection(selectionEnd);
    }

    private void startLoginTask(LoginStep currentStep, long changedSince) {
        // Only LOG_IN starts anything. The task reads the fragment's username and password fields,
        // which each caller sets before calling login().
        if (LoginStep.LOG_IN == currentStep) {
            loginTask = new LoginTask(LoginStep.REGISTRATION, changedSince);
            loginTask.execute(username, password);
        }
    }

    /**
     * Error handling methods
     */
    // This displays the error to the user based on the given error value
    public void showError(IHeartRadioResult result) {
        // broadcast the failure when auto login failed with a credential error
        if (autoLogin && isCredentialError(result)) {
            // Listeners learn of a failed saved-credential login through this broadcast, with the
            // result attached as the error code.
            Intent loginFailIntent = new Intent();
            loginFailIntent.setAction("com.solrovia.playfi.iheartradio.login_fail");
            loginFailIntent.putExtra("com.solrovia.playfi.iheartradio.login_fail_error_code", result);
            broadcastManager.sendBroadcast(loginFailIntent);
        }

        // The views change only while the view exists. The result is still recorded below, so
        // onResume can show it later.
        if (getView() != null) {
            if (isCredentialError(result)) {
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(R.string.IHeartRadio_Incorrect_Credentials);
            } else if (result == IHeartRadioResult.IHEARTRADIO_INVALID_USER) {
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(R.string.IHeartRadio_InvalidAccount_message);
                progressBar.setVisibility(View.INVISIBLE);
                usernameEditText.setVisibility(View.INVISIBLE);
                passwordEditText.setVisibility(View.INVISIBLE);
                forgotPasswordTextView.setVisibility(View.INVISIBLE);
                loginButton.setVisibility(View.GONE);
                activateButton.setEnabled(true);
                showPasswordCheckBox.setVisibility(View.INVISIBLE);
            } else {
                AccountGate.handleError(getActivity(), result);
            }
        }

        lastError = result;
    }

    /**
     * ***************************** PRIVATE CLASSES ******************************************
     */

    private class LoginTask extends BackgroundTask {
        /**
         * Per-task credentials that shadow the fragment fields; doInBackground fills them from the
         * execute arguments.
         */
        private long changedSince; // for login task this indicates that we already logged in and this is a re-login
        private LoginStep step;
        private String username;
        private String password;

        public LoginTask(LoginStep step, long changedSince) {
            this.step = step;
            this.changedSince = changedSince;
        }

        // Runs in UI Thread
        @Override
        protected void onPreExecute() {
            // Disables the form and shows progress, but only while the view exists. An auto login
            // also broadcasts progress.
            if (getView() != null) {
                // hide the keyboard while showing progress
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                }
                // disable all the views and show a progress circle
                progressBar.setVisibility(View.VISIBLE);
                statusTextView.setVisibility(View.INVISIBLE);
                usernameEditText.setEnabled(false);
                passwordEditText.setEnabled(false);
                usernameEditText.setFocusable(false);
                passwordEditText.setFocusable(false);
                forgotPasswordTextView.setEnabled(false);
                loginButton.setEnabled(false);
                activateButton.setEnabled(false);
                showPasswordCheckBox.setEnabled(false);
                if (autoLogin) {
                    Intent loginProgressIntent = new Intent();
                    loginProgressIntent.setAction("com.solrovia.playfi.iheartradio.login_progress");
                    broadcastManager.sendBroadcast(loginProgressIntent);
                }

            }
        }

        // Runs in background thread
        @Override
        protected Object doInBackground(Object[] params) {
            // Only an IHeartRadioException gives a failure result; its enum is returned to
            // onPostExecute.
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;
            username = (String) params[0];
            password = (String) params[1];
            try {
                Login login = iHeartRadioClient.login(username, password);
                // Credentials are saved, the profile is read and stations are synced only when the
                // login carries no errors.
                if (login != null && login.getErrors() == null) {
                    preferences.putString("iheartradio_username", username);
                    preferences.putString("iheartradio_password", password);
                    // request the profile from the service
                    Profile profile = iHeartRadioClient.getProfile();
                    // The profile email is stored under the oauthuuid key only when the profile
                    // has no errors and an email is present.
                    if (profile != null && profile.getErrors() == null && profile.getEmail() != null) {
                        preferences.putString("iheartradio_oauthuuid", profile.getEmail());
                    }
                    // Station sync runs on this background thread, after the profile request.
                    syncStations();
                }
            } catch (IHeartRadioException e) {
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }

        // Runs in UI Thread
        @Override
        protected void onPostExecute(Object ihrResult) {
            IHeartRadioResult result = (IHeartRadioResult) ihrResult;
            // Clear the stored error for this login attempt
            lastError = IHeartRadioResult.SUCCESS;
            if (result == IHeartRadioResult.SUCCESS) {
                // A LOG_IN with a nonzero sync time is a re-login and broadcasts success here. The
                // REGISTRATION step leaves that broadcast to RegistrationTask.
                if (step == LoginStep.LOG_IN && changedSince != 0) {
                    Intent loginSuccessIntent = new Intent();
                    loginSuccessIntent.setAction("com.solrovia.playfi.iheartradio.login_success");
                    broadcastManager.sendBroadcast(loginSuccessIntent);
                }
                if (step == LoginStep.REGISTRATION) {
                    registrationTask = new RegistrationTask(LoginStep.REGISTRATION);
                    registrationTask.execute();
                }
                // Login succeeded so hide the keyboard
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                }
            } else {
                showError(result);
            }

            // The form is re-enabled whatever the outcome. Focusable-in-touch-mode is set again
            // because setFocusable(false) also clears it.
            if (getView() != null) {
                // enable all the text views since we are done
                progressBar.setVisibility(View.INVISIBLE);
                usernameEditText.setEnabled(true);
                passwordEditText.setEnabled(true);
                usernameEditText.setFocusable(true);
                passwordEditText.setFocusable(true);
                usernameEditText.setFocusableInTouchMode(true);
                passwordEditText.setFocusableInTouchMode(true);
                forgotPasswordTextView.setEnabled(true);
                loginButton.setEnabled(true);
                activateButton.setEnabled(true);
                showPasswordCheckBox.setEnabled(true);
            }
        }
    }

    private class RegistrationTask extends BackgroundTask {
        /**
         * Both values lead to the same success broadcast in onPostExecute.
         */
        private LoginStep step;

        public RegistrationTask(LoginStep step) {
            this.step = step;
        }

        // Runs in UI Thread
        @Override
        protected void onPreExecute() {
            // Progress is always broadcast here, unlike LoginTask, which broadcasts it only for an
            // auto login.
            if (getView() != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
            }
            Intent loginProgressIntent = new Intent();
            loginProgressIntent.setAction("com.solrovia.playfi.iheartradio.login_progress");
            broadcastManager.sendBroadcast(loginProgressIntent);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;
            try {
                // The client is registered at most once. user_registered is written only when the
                // response has no errors and a nonzero client instance id; any other response
                // leaves it unset, so a later run tries again.
                if (preferences.getString("user_registered", null) == null) {
                    if (!isCancelled()) {
                        RegisterClient register = iHeartRadioClient.registerClient(Build.VERSION.RELEASE, "Play-Fi", "Android");
                        if (register != null && register.getErrors() == null && register.getClientInstanceId() != 0) {
                            preferences.putString("user_registered", "true");
                        }
                    }
                }
            } catch (IHeartRadioException e) {
                e.printStackTrace();
                return e.getIHeartRadioErrorEnum();
            }
            // Reached unless the client threw; a cancelled task still gets here.
            AccountGate.getInstance().onRegistrationFinished(getActivity());
            return result;
        }

        // Runs in UI Thread
        @Override
        protected void onPostExecute(Object loginResult) {
            IHeartRadioResult result = (IHeartRadioResult) loginResult;
            if (result == IHeartRadioResult.SUCCESS) {
                // mark as finished so we don't register the next time it attempt to login
                if (!isCancelled()) {
                    // init_finished makes later login() calls take the LOG_IN step, as long as a
                    // sync time is stored.
                    preferences.putString("init_finished", "true");
                }
                // Both steps send the same success broadcast.
                switch (step) {
                    case REGISTRATION:
                    case LOG_IN:
                        Intent loginSuccessIntent = new Intent();
                        loginSuccessIntent.setAction("com.solrovia.playfi.iheartradio.login_success");
                        broadcastManager.sendBroadcast(loginSuccessIntent);
                        break;
                }

                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                }
            } else {
                showError(result);
            }
        }
    }

    /**
     * Each instance runs one activation step. Steps chain either by onPostExecute starting a new
     * instance or by onResume reading the code and external-id preferences.
     */
    private class ActivationTask extends BackgroundTask {
        private ActivationStep action;
        /**
         * The response fields are filled on the background thread and read in onPostExecute.
         */
        private CodeDataSet codeData;
        private DeviceProfile deviceProfile;
        private Login login;

        public ActivationTask(ActivationStep action) {
            this.action = action;
        }

        // Runs in UI Thread
        @Override
        protected void onPreExecute() {
            // GET_CODE sends no progress broadcast because it ends by opening the browser.
            if (action == ActivationStep.GET_STATUS || action == ActivationStep.LOGIN_3RD_PARTY) {
                Intent loginProgressIntent = new Intent();
                loginProgressIntent.setAction("com.solrovia.playfi.iheartradio.login_progress");
                broadcastManager.sendBroadcast(loginProgressIntent);
            }
        }

        // Runs in background thread
        @Override
        protected Object doInBackground(Object[] params) {
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;
            switch (action) {
                case GET_CODE:
                    try {
                        codeData = iHeartRadioClient.getCode(deviceId, "playfi.appliance.us");
                    } catch (IHeartRadioException e) {
                        result = e.getIHeartRadioErrorEnum();
                    }
                    break;
                case GET_STATUS:
                    try {
                        // The empty default applies only when no code is stored; onResume starts
                        // GET_STATUS only after checking that one is present.
                        deviceProfile = iHeartRadioClient.getStatus(deviceId, preferences.getString("iheartradio_activation_code", ""));
                    } catch (IHeartRadioException e) {
                        result = e.getIHeartRadioErrorEnum();
                    }
                    break;
                case LOGIN_3RD_PARTY:
                    try {
                        // The same timestamp string goes into the request and into the hashed
                        // signature, so the two match.
                        String ts = String.valueOf(System.currentTimeMillis());
                        // signature built from the partner secret, the device id and the timestamp
                        login = iHeartRadioClient.loginThirdParty(deviceId, "playfi.appliance.us", ts,
                                AccountGate.hash("IHEARTRADIO_PARTNER_SECRET" + deviceId + ts), false);

                        // A session id counts as signed in. The device id is stored as the
                        // external id, so later resumes go straight to third-party login, and the
                        // activation code is cleared so its status is not polled again.
                        if (login != null && login.getSessionId() != null) {
                            AppLogger.debug(logTag, "Login#rdParty returned. Now going for Registration ");
                            preferences.putString("iheartradio_device_external_id", deviceId);
                            preferences.putString("iheartradio_activation_code", null);
                            Profile profile = iHeartRadioClient.getProfile();
                            if (profile != null && profile.getErrors() == null && profile.getEmail() != null) {
                                preferences.putString("iheartradio_oauthuuid", profile.getEmail());
                            }
                            syncStations();
                        }
                    } catch (IHeartRadioException e) {
                        result = e.getIHeartRadioErrorEnum();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return result;
        }

        // Runs in UI Thread
        @Override
        protected void onPostExecute(Object activationResult) {
            IHeartRadioResult result = (IHeartRadioResult) activationResult;
            if (result == IHeartRadioResult.SUCCESS) {
                if (action == ActivationStep.GET_CODE) {
                    if (codeData != null && codeData.getCode() != null) {
                        Uri.Builder uri = new Uri.Builder();
                        uri.scheme("https");
                        uri.authority(iHeartRadioClient.getHostName()).appendPath("activate").appendQueryParameter("code", codeData.getCode());
                        AppLogger.debug(logTag, "getCode Returned... navigating to browser for activation...");
                        // With the code stored and saved login ignored, the next onResume polls
                        // the status instead of attempting auto login.
                        ignoreSavedLogin = true;
                        preferences.putString("iheartradio_activation_code", codeData.getCode());
                        if (getView() != null && getActivity() != null) {
                            // Hide the soft keyboard if open
                            if (inputMethodManager.isActive()) {
                                inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                            }
                            ApplicationSingleton.getInstance().openBrowser(getActivity(), Uri.parse(uri.toString()));
                        }
                    }
                } else if (action == ActivationStep.GET_STATUS) {
                    // A confirmed status chains into third-party login. Otherwise the code is
                    // dropped, so later resumes stop polling, and a failure carrying the current
                    // result is broadcast.
                    if(deviceProfile != null && deviceProfile.isSuccess()) {
                        AppLogger.debug(logTag, "getStatus Returned... Calling Login3rdParty..");
                        new ActivationTask(ActivationStep.LOGIN_3RD_PARTY).execute();
                    }
                    else {
                        preferences.putString("iheartradio_activation_code", null);
                        Intent loginFailIntent = new Intent();
                        loginFailIntent.setAction("com.solrovia.playfi.iheartradio.login_fail");
                        loginFailIntent.putExtra("com.solrovia.playfi.iheartradio.login_fail_error_code", result);
                        broadcastManager.sendBroadcast(loginFailIntent);
                    }
                }
                else {
                    // Third party login succeeded so register the client
                    if (login != null && login.getErrors() == null) {
                        new RegistrationTask(LoginStep.REGISTRATION).execute();
                    }
                    else {
                        ignoreSavedLogin = true;
                        Intent loginFailIntent = new Intent();
                        loginFailIntent.setAction("com.solrovia.playfi.iheartradio.login_fail");
                        loginFailIntent.putExtra("com.solrovia.playfi.iheartradio.login_fail_error_code", result);
                        broadcastManager.sendBroadcast(loginFailIntent);
                    }
                }
            } else {
                // A thrown error ends the flow with a failure broadcast and turns off
                // saved-credential auto login in onResume.
                ignoreSavedLogin = true;
                Intent loginFailIntent = new Intent();
                loginFailIntent.setAction("com.solrovia.playfi.iheartradio.login_fail");
                loginFailIntent.putExtra("com.solrovia.playfi.iheartradio.login_fail_error_code", result);
                broadcastManager.sendBroadcast(loginFailIntent);
            }
        }
    }

    protected Drawable getHomeIcon() {
        // Draws the back arrow and the service icon as one drawable for the up indicator.
        return ApplicationSingleton.getInstance().combineImages(getResources(),
                R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.iheartradio_ab_main_icon);
    }

    /***************** iHeartRadio Station Synchronization Methods ***************/
    private void syncStations() {
        // Called on the background thread by both LoginTask and ActivationTask. It fetches the
        // favorite stations in pages of 100, then the live stations changed since the stored time.
        int stationCount;
        int favoriteStationOffset = 0;

        String changedSince = preferences.getString("iheartradio_changed_since_time", null);
        long changedSinceTime = 0;
        if (changedSince != null) {
            changedSinceTime = Long.valueOf(changedSince);
        }
        // The loop continues while a full page of 100 comes back. For example, 230 favorites are
        // fetched at offsets 0, 100 and 200, returning 100, 100 and 30, and the loop stops after
        // 30. A null response counts as zero and also ends the loop.
        do {
            FavoriteStation[] favoriteStations = iHeartRadioClient.getFavoriteStations(favoriteStationOffset, 100);
            stationCount = favoriteStations != null ? favoriteStations.length : 0;
            favoriteStationOffset += stationCount;
            if (stationCount > 0) {
                iHeartRadioClient.saveFavoriteStations(favoriteStations);
            }
        } while (stationCount == 100);

        // sync live stations only if a previous sync time is stored
        if (changedSinceTime != 0) {
            int offsetLiveStation = 0;
            do {
                stationCount = 0;
                LiveStationDataSet liveStations = iHeartRadioClient.getLiveStations(100,
                        offsetLiveStation, changedSinceTime);
                // A response with errors leaves the count at 0, which ends the paging loop.
                if (liveStations != null && liveStations.getErrors() == null) {
                    stationCount = liveStations.getLivestations() != null ? liveStations.getLivestations().length : 0;
                    offsetLiveStation += stationCount;
                    if (stationCount > 0) {
                        for (LiveStation currentStation : liveStations.getLivestations()) {
                            iHeartRadioClient.insertLiveStation(currentStation);
                        }
                    }
                }

            } while (stationCount == 100);

            // The sync time is written only on this path, after the live-station pages are done,
            // so the next sync starts from this point.
            preferences.putString("iheartradio_changed_since_time", String.valueOf(System.currentTimeMillis()));
        }
    }
}
