/*
 * Drives the SiriusXM sign-in screen. It reads the username and password fields, runs the sign-in
 * through SxmManager on a LoginTask, and reports each outcome to the host as a local broadcast
 * rather than changing screens itself. A manual login starts from the login button or from Done,
 * Go or Enter in the password field. onResume starts an automatic login from saved details once
 * the manager is ready. The autoLogin flag set by each path decides whether failures are
 * broadcast, and bypassMode, set by the optional bypass checkbox, is passed on to every later
 * login.
 */
package com.solrovia.playfi.siriusxm.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmCallback;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmSessionManager;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.SxmTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;

public class LoginFragment extends Fragment {
	/**
	 * Shared SxmManager singleton, fetched in onAttach; it performs the login, holds the saved
	 * credentials and account URLs, and selects the config environment.
	 */
	private SxmManager accountManager;

	private InputMethodManager inputMethodManager;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private TextView statusText;
	private Button loginButton;
	/**
	 * The only login in flight; it is replaced on each start and set to null by
	 * cancelLoginIfNeeded, so at most one task is tracked.
	 */
	private LoginTask loginTask;
	private LocalBroadcastManager broadcastManager;

	private String userNameInvalidMessage;
	private String passwordInvalidMessage;
	private String invalidAccountMessage;
	private String maxLoginExceededMessage;
	private String incorrectLoginMessage;
	private String urlNotAvailableMessage;

	private String userName;
	private String password;
	/**
	 * True while the current login came from saved details; it blocks another automatic attempt in
	 * onResume and silences failure broadcasts.
	 */
	private boolean autoLogin;
	/**
	 * Set once the bypass checkbox is toggled in either direction and never cleared here, so every
	 * login after that passes true to SxmManager.login.
	 */
	private boolean bypassMode;
	private boolean ignoreSavedLogin;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		getActivity().setTheme(R.style.Theme_SiriusXM);
		broadcastManager = LocalBroadcastManager.getInstance(context);
		accountManager = SxmManager.getInstance();
	}

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			final ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
			assert supportActionBar != null;
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setIcon(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));
			supportActionBar.setHomeAsUpIndicator(0);
			supportActionBar.setTitle(getString(R.string.Siriusxm_Log_in));
		}
		return inflater.inflate(R.layout.generic_fragment_login, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("UserName", userName);
		outState.putString("Password", password);

		// The flags are saved alongside the fields so that a restored fragment does not repeat an
		// auto login that already ran; the status text is saved only while it is visible.
		outState.putBoolean("AutoLogin", autoLogin);
		outState.putBoolean("IgnoreSavedLogin", ignoreSavedLogin);
		if (statusText != null) {
			if (statusText.getVisibility() == View.VISIBLE) {
				outState.putBoolean("LoginMessageTextViewVisible", true);
				outState.putString("LoginMessage", statusText.getText().toString());
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// statusText was already bound by onActivityCreated, which runs before this callback, so a
		// saved visible message is shown again.
		if (savedInstanceState != null) {
			userName = savedInstanceState.getString("UserName");
			password = savedInstanceState.getString("Password");

			autoLogin = savedInstanceState.getBoolean("AutoLogin");
			ignoreSavedLogin = savedInstanceState.getBoolean("IgnoreSavedLogin");

			if (savedInstanceState.getBoolean("LoginMessageTextViewVisible")) {
				if (statusText != null) {
					statusText.setVisibility(View.VISIBLE);
					statusText.setText(savedInstanceState.getString("LoginMessage"));
				}
			}
		}
		// If a login is still running, the keyboard is hidden and login_progress is sent again so
		// the host can put its progress screen back.
		if (loginTask != null && loginTask.getState() == BackgroundTask.TaskState.RUNNING) {
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
			}
			final Intent intent = new Intent();
			intent.setAction("com.solrovia.playfi.siriusxm.login_progress");
			broadcastManager.sendBroadcast(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		AppLogger.debug("SiriusXmLogin", "onResume() ");

		// Auto login needs all of these: a ready manager, saved details, no current session, no
		// earlier auto attempt, both credentials present, and sameConfigUrl equal to the string
		// "true". For example, saved details of UserName a, Password b and sameConfigUrl false
		// start nothing, and the form waits for manual entry.
		if (accountManager.isReady()) {
			HashMap<String, String> savedLoginDetails = accountManager.getSavedLoginDetails();
			if (savedLoginDetails != null &&
					!accountManager.isLoggedIn() &&
					!autoLogin) {
				String username = savedLoginDetails.get("UserName");
				String pw = savedLoginDetails.get("Password");
				boolean sameConfigUrl = savedLoginDetails.get("sameConfigUrl") != null && savedLoginDetails.get("sameConfigUrl").equals("true");
				if (username != null && pw != null && sameConfigUrl) {
					AppLogger.debug("SiriusXmLogin", "  === savedLoginDetails != null  === :" + username);
					AppLogger.debug("SiriusXmLogin", "  === savedLoginDetails != null  === : ********");
					// Set before starting so that a later onResume does not start the saved login
					// again, and so that a failure of this attempt raises no login_fail broadcast.
					autoLogin = true;
					cancelLoginIfNeeded();
					loginTask = new LoginTask();
					loginTask.execute(new String[]{username, pw});
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLogger.debug("SiriusXmLogin", "onActivityCreated() called with: ");
		bindViews();

		Resources resources = getActivity().getResources();
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		userNameInvalidMessage = resources.getString(R.string.User_Name_Is_Not_Valid);
		passwordInvalidMessage = resources.getString(R.string.Password_Is_Not_Valid);
		invalidAccountMessage = resources.getString(R.string.Invalid_Sirius_Account);
		maxLoginExceededMessage = resources.getString(R.string.Max_Login_Exceeded);
		incorrectLoginMessage = resources.getString(R.string.Incorrect_Login);
		urlNotAvailableMessage = resources.getString(R.string.Url_Not_Available);
	}

	private void bindViews() {
		if (this.getView() != null) {
			usernameEditText = (EditText) this.getView().findViewById(R.id.username_edittext);
			passwordEditText = (EditText) this.getView().findViewById(R.id.password_edittext);
			statusText = (TextView) this.getView().findViewById(R.id.status_text);
			loginButton = (Button) this.getView().findViewById(R.id.button1);
			CheckBox showPasswordCheckBox = (CheckBox) this.getView().findViewById(R.id.sign_in_password_checkbox);
			final Button signUpButton = (Button) this.getView().findViewById(R.id.button2);
			final Button myAccountButton = (Button) this.getView().findViewById(R.id.button3);
			final TextView forgetPasswordButton = (TextView) this.getView().findViewById(R.id.forgot_password_textview);

			statusText.setText("");

			if (accountManager.getServerUrl() != null) {
				usernameEditText.setText(accountManager.getServerUrl());
			}

			// The bypass checkbox is added only when the manager is ready and its config is not
			// locked; otherwise bypassMode stays false.
			if (accountManager.isReady() && !accountManager.isConfigLocked()) {
				addBypassCheckbox();
			}

			usernameEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {


					// Both watchers apply the same rule: the login button is enabled only while
					// both fields hold text. For example, user a with an empty password leaves the
					// button disabled.
					if (StringUtils.isEmpty(usernameEditText.getText().toString()) || StringUtils.isEmpty(passwordEditText.getText().toString())) {
						loginButton.setEnabled(false);
					} else {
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


					if (StringUtils.isEmpty(usernameEditText.getText().toString()) || StringUtils.isEmpty(passwordEditText.getText().toString())) {
						loginButton.setEnabled(false);
					} else {
						loginButton.setEnabled(true);
					}

				}

			});

			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Reads the fields at click time and clears autoLogin so that any failure of
					// this manual attempt is broadcast to the host.
					userName = usernameEditText.getText().toString();
					password = passwordEditText.getText().toString();
					autoLogin = false;
					startLogin(userName, password);

				}
			});

			passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
					boolean handled = false;
					// Every action except IME_ACTION_PREVIOUS is consumed, including actions such
					// as Next that start no login. PREVIOUS is returned unhandled so the
					// TextView's default handling runs.
					if (actionId != EditorInfo.IME_ACTION_PREVIOUS) {
						// Done, Go or a hardware enter key press starts the login
						if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
								|| event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							userName = usernameEditText.getText().toString();
							password = passwordEditText.getText().toString();
							autoLogin = false;
							startLogin(userName, password);
						}
						handled = true;
					}
					return handled;
				}
			});

			signUpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The host decides what to show; this fragment only announces the sign-up
					// request.
					intent.setAction("com.solrovia.playfi.siriusxm.sign_up_fragment");
					broadcastManager.sendBroadcast(intent);
				}
			});

			myAccountButton.setOnClickListener((new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String accountURL = accountManager.getManageAccountUrl();
					// A null or empty account URL shows a toast instead of opening a browser.
					if (!StringUtils.isEmpty(accountURL)) {
						ApplicationSingleton.getInstance().openBrowser(getActivity(), Uri.parse(accountURL));
					} else {
						Toast.makeText(getActivity(), urlNotAvailableMessage, Toast.LENGTH_LONG).show();
					}
				}
			}));

			forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String forgotPasswordUrl = accountManager.getForgotPasswordUrl();
					// The click is ignored once the fragment has no activity; otherwise a missing
					// URL falls back to a toast.
					if (getActivity() != null) {
						if (!StringUtils.isEmpty(forgotPasswordUrl)) {
							ApplicationSingleton.getInstance().openBrowser(getActivity(), Uri.parse(forgotPasswordUrl));
						} else {
							Toast.makeText(getActivity().getApplicationContext(), urlNotAvailableMessage, Toast.LENGTH_LONG).show();
						}
					}
				}
			});

			showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					togglePasswordVisibility(b);
				}
			});

			// Checking the box after the listener is attached runs togglePasswordVisibility(true)
			// when the box starts unchecked, so the password begins masked. Checked means hidden,
			// which matches the hide-password label.
			showPasswordCheckBox.setText(R.string.login_hide_password);
			showPasswordCheckBox.setChecked(true);

		}

	}

	private void addBypassCheckbox() {
		// Expects a RelativeLayout with id rootLayout in the inflated layout; the checkbox is
		// centred below the forgot-password link.
		final RelativeLayout rootLayout = (RelativeLayout) this.getView().findViewById(R.id.rootLayout);

		CheckBox bypassCheckbox = new CheckBox(getActivity());
		bypassCheckbox.setId(android.R.id.checkbox);

		bypassCheckbox.setText(R.string.SiriusXm_Bypass_and_Failover_mode);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(25, 0, 0, 0);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.forgot_password_textview);
		rootLayout.addView(bypassCheckbox, layoutParams);

		// The box shows checked only for CONFIG_PPROD; any other environment shows unchecked.
		bypassCheckbox.setChecked(accountManager.getConfigEnvironment() == SxmTypes.ConfigEnvironment.CONFIG_PPROD);
		bypassCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Unchecking switches the environment back to CONFIG_PROD but still leaves
				// bypassMode true.
				bypassMode = true;
				accountManager.setConfigEnvironment(isChecked ? SxmTypes.ConfigEnvironment.CONFIG_PPROD : SxmTypes.ConfigEnvironment.CONFIG_PROD);
			}
		});
	}

	private void startLogin(String userName, String password) {
		// The previous task is cancelled even when the new input is empty, so an empty submit
		// stops a running login and starts none.
		cancelLoginIfNeeded();
		if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)) {
			loginTask = new LoginTask();
			loginTask.execute(new String[]{userName, password});
		}
	}

	private void togglePasswordVisibility(boolean checked) {
		// Changing the input type and transformation can move the cursor, so its end position is
		// saved here and restored afterwards.
		int cursor = passwordEditText.getSelectionEnd();
		if (!checked) {
			passwordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordEditText.setTransformationMethod(null);
		} else {
			passwordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
		}
		passwordEditText.setSelection(cursor);
	}

	private void cancelLoginIfNeeded()
	{
		// A task not yet FINISHED is cancelled with interruption. The field is cleared in every
		// case so that callers can assign a fresh task.
		if ( loginTask != null )
		{
			if( loginTask.getState() != BackgroundTask.TaskState.FINISHED )
			{
				AppLogger.debug("SiriusXmLogin", "cancelLoginIfNeeded() called ");
				loginTask.cancel(true);
			}
		}
		loginTask = null;
	}

	private void broadcastLoginFailure(SiriusXmError error) {
		// Failures of an auto login are dropped without a broadcast. Errors without a case below
		// keep the empty message, although onPostExecute2 only passes the five handled errors.
		String errorMessage = "";

		if (!autoLogin) {
			switch (error) {
				case INVALID_USERNAME:
					errorMessage = userNameInvalidMessage;
					break;
				case INVALID_PASSWORD:
					errorMessage = passwordInvalidMessage;
					break;
				case INVALID_ACCOUNT:
					// The account error is prefixed with the current session id, giving the id,
					// then ". ", then the invalid-account text.
					errorMessage = accountManager.getSessionId() + ". " + invalidAccountMessage;
					break;
				case MAX_LOGIN_EXCEEDED:
					errorMessage = maxLoginExceededMessage;
					break;
				case UNSUCCESSFUL_REQUEST:
					errorMessage = incorrectLoginMessage;
					break;
			}

			final Intent intent = new Intent();
			intent.setAction("com.solrovia.playfi.siriusxm.login_fail");
			intent.putExtra("com.solrovia.playfi.siriusxm.login_fail_error_message", errorMessage);
			broadcastManager.sendBroadcast(intent);
		}
	}

	public void showStatusMessage(String message) {
		// Does nothing when the fragment has no view, since statusText is only bound when a view
		// exists.
		if (this.getView() != null) {
			statusText.setText(message);
			statusText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * doInBackground receives the username at index 0 and the password at index 1; onPreExecute2
	 * and onPostExecute2 handle the broadcasts before and after the request.
	 */
	private class LoginTask extends BackgroundTask<String, Void, SiriusXmError>
	{
		@Override
		protected SiriusXmError doInBackground(String... params)
		{
			return performLogin(params);
		}

		@Override
		protected void onPreExecute2()
		{
			AppLogger.debug("SiriusXmLogin", "AsyncLoginTask : onPreExecute() called with: ");

			// Hides the keyboard and broadcasts login_progress so the host can switch to its
			// progress screen before the request starts.
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
			}
			final Intent intent = new Intent();
			intent.setAction("com.solrovia.playfi.siriusxm.login_progress");
			broadcastManager.sendBroadcast(intent);
		}

		protected SiriusXmError performLogin(String... params) {
			// SUCCESS is kept unless login returns false, which maps to UNSUCCESSFUL_REQUEST, or
			// throws, in which case the exception's own error is returned.
			SiriusXmError error = SiriusXmError.SUCCESS;

			try {
				if (!accountManager.login(params[0], params[1], bypassMode, new SiriusXmCallback() {
					@Override
					public void onResponse(SxmTypes.AuthStage status, SiriusXmException e) {
						AppLogger.debug("SiriusXmLogin", "currentLoadingStatus() called with: status = [" + status + "], exception = [" + e + "]");
						Intent intent = new Intent();
						intent.setAction("com.solrovia.playfi.siriusxm.loading_progress_update");
						intent.putExtra("com.solrovia.playfi.siriusxm.extra.login_callback_status", status);
						broadcastManager.sendBroadcast(intent);
					}
				})) {
					error = SiriusXmError.UNSUCCESSFUL_REQUEST;
				}
			} catch (SiriusXmException e) {
				error = e.getError();
			}
			return error;
		}

		@Override
		protected void onPostExecute2(final SiriusXmError siriusXmError)
		{
			AppLogger.debug("SiriusXmLogin", "onPostExecute() called with: result = [" + siriusXmError + "]");
			// release() is called before the result is sorted, whatever the outcome.
			accountManager.release();
			if (siriusXmError == SiriusXmError.SUCCESS) {
				final Intent intent = new Intent();
				intent.setAction("com.solrovia.playfi.siriusxm.login_success");
				broadcastManager.sendBroadcast(intent);
			} else if (siriusXmError == SiriusXmError.CONNECTION_FAILED ||
					siriusXmError == SiriusXmError.CONNECTION_TIMEOUT ||
					siriusXmError == SiriusXmError.SOCKET_TIMEOUT ||
					siriusXmError == SiriusXmError.SSL_PEER_UNVERIFIED ||
					siriusXmError == SiriusXmError.SSL_PROTOCOL_EXCEPTOION ||
					siriusXmError == SiriusXmError.UNKNOWN_HOST ||
					siriusXmError == SiriusXmError.INTERNAL_ERROR) {
				AppLogger.debug("SiriusXmLogin", "Throwing SiriusXmGeneralError : " + siriusXmError.name());
				SiriusXmSessionManager.getInstance().setCurrentChannel(siriusXmError, SxmManager.getInstance().getCurrentSource());
			} else if (siriusXmError == SiriusXmError.INVALID_USERNAME ||
					siriusXmError == SiriusXmError.INVALID_PASSWORD ||
					siriusXmError == SiriusXmError.INVALID_ACCOUNT ||
					siriusXmError == SiriusXmError.MAX_LOGIN_EXCEEDED ||
					siriusXmError == SiriusXmError.UNSUCCESSFUL_REQUEST) {
				broadcastLoginFailure(siriusXmError);
			}
			// The bypass-mode toast follows only a successful login, while the manager reports
			// live and the fragment still has an activity.
			if (accountManager.isLive() && siriusXmError == SiriusXmError.SUCCESS && getActivity() != null) {
				Toast.makeText(getActivity(), R.string.Server_In_Bypass_Mode, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected int getPriority() {
			return 4;
		}
	}
}
