/*
 * Shows one checkbox for the iHeartRadio explicit (custom radio) setting and keeps it in step with
 * the account. When the user is logged in, restoring the view state fetches the profile once
 * through a background task. A tap on the row then saves the inverted value remotely, and the box
 * flips only after the server answers. When logged out, a tap flips the box and stores the value
 * locally only. Each path writes its result to the "is_custom_radio_enabled" app preference, while
 * the single task field, the progress dialog and the row's clickability keep overlapping requests
 * apart.
 */
package com.solrovia.playfi.iheartradio.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.Preferences;
import com.solrovia.playfi.sdk.iheartradio.Profile;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * This {@link android.support.v4.app.Fragment} sub-class is responsible for displaying
 * the Explicit Content settings screen in the iHeartRadio app.
 */
public class ExplicitContentFragment extends Fragment {

    protected ApplicationSingleton playfi;
    
	/**
	 * Set once the profile has been read or the read has failed, and saved with the instance state
	 * so a restored fragment does not fetch again. Stays false if the profile came back without
	 * preferences, which makes the next restore fetch again.
	 */
	private Boolean initialized = false;

    /**
     * GET reads the profile on first display; SAVE writes the toggled value when the row is
     * tapped.
     */
    private enum ExplicitContentAction {
        GET_EXPLICIT_CONTENT, SAVE_EXPLICIT_CONTENT;
    }

    private IHeartRadioManager iHeartRadioManager;

    private CheckBox explicitContentCheckBox;

    private LinearLayout rootLayout;

    private AppPreferences settingsController;

    /**
     * The only request kept; cancelTask clears it before a new one starts, so only the newest task
     * is held.
     */
    private ExplicitContentTask task;

    private ProgressDialog progressDialog;

    /**
     * Theme-wrapped context created in onCreateView; getTitle reads its string through it, so it
     * must be set before the action bar title is assigned.
     */
    private Context themeContext;
    

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        iHeartRadioManager = IHeartRadioManager.getInstance();
        settingsController = AppPreferences.getInstance(getActivity());
        // bindViews looks views up through getView(), which is available here because onCreateView
        // has already returned the inflated layout.
        bindViews();
        // The box itself ignores taps, so every change goes through the row's click listener and
        // the task logic.
        explicitContentCheckBox.setClickable(false);
		playfi = ApplicationSingleton.getInstance();

	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Recorded only when a dialog exists; a missing key reads back as false in
        // onViewStateRestored.
        if (progressDialog != null)
            outState.putBoolean("progress_dialog_is_showing", progressDialog.isShowing());
        outState.putBoolean("initialization_state", initialized);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Block taps on the row while a task is still running so a second request cannot start
        // from the restored view.
        if (task != null && task.getState() == BackgroundTask.TaskState.RUNNING)
            rootLayout.setClickable(false);
        if (savedInstanceState != null) {
            boolean progressIs = savedInstanceState.getBoolean("progress_dialog_is_showing");
            initialized = savedInstanceState.getBoolean("initialization_state", false);
            if (progressIs && task != null && task.getState() == BackgroundTask.TaskState.RUNNING)
                showProgressDialog();
        }

        // Fetch the stored preference once per fragment and only for a logged-in account;
        // logged-out users keep the local value that bindViews already shows.
        if (!initialized) {
    
            if (AccountGate.isLoggedIn(getActivity().getApplicationContext())) {
                // Drop any earlier task and its dialog before starting the fetch.
                cancelTask();
                task = new ExplicitContentTask(ExplicitContentAction.GET_EXPLICIT_CONTENT);
                task.execute();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate with the iHeartRadio home theme rather than the host activity's theme; the same
        // wrapper backs getTitle, so it must be assigned before the title is set below.
        themeContext = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_IHeartRadio_Home);

        final FragmentActivity activity = getActivity();
        // The action bar is customised only when the host is an AppCompatActivity.
        if (activity instanceof AppCompatActivity) {
            ActionBar sab = ((AppCompatActivity) activity).getSupportActionBar();
            sab.setDisplayHomeAsUpEnabled(true);
            sab.setTitle(getTitle());
            sab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            sab.setHomeAsUpIndicator(getHomeIndicator());
        }

        LayoutInflater themeInflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return themeInflater.inflate(R.layout.iheartradio_settings_explicit_content, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Close the dialog along with the view so it is not left showing after the view is gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Get the {@link CharSequence} title to be associated with this fragment.
     */
    protected CharSequence getTitle() {
        return themeContext.getResources().getString(R.string.IHeartRadio_Settings_Explicit_Content);
    }

	private Drawable getHomeIndicator() {
		return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.iheartradio_ab_main_icon);
	}
    /**
     * Bind the explicit content checkbox and layout for clicks;
     * initialize the checkbox to the state stored by {@link AccountGate}.
     */
    private void bindViews() {
        rootLayout = (LinearLayout) getView().findViewById(R.id.rootLayout);
        explicitContentCheckBox = (CheckBox) getView().findViewById(R.id.checkBox);
        explicitContentCheckBox.setChecked(AccountGate.isExplicitContentAllowed(getActivity().getApplicationContext()));
        // Logged in, a tap starts a remote save and leaves the box unchanged until handleResult
        // confirms it; logged out, the box flips at once and "1" or "0" is stored locally.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTask();
	            if (AccountGate.isLoggedIn(getActivity().getApplicationContext())) {
                    task = new ExplicitContentTask(ExplicitContentAction.SAVE_EXPLICIT_CONTENT);
                    task.execute();
                } else {
                    explicitContentCheckBox.toggle();
                    settingsController.setPreference("is_custom_radio_enabled", String.valueOf(explicitContentCheckBox.isChecked() ? 1 : 0));
                }
            }
        });
    }

    /**
     * Cancel and reset any active task.
     */
    private void cancelTask() {
        // A finished task needs no cancel; in every case the field is cleared and any dialog
        // closed.
        if (task != null && task.getState() != BackgroundTask.TaskState.FINISHED) {
            task.cancel(true);
        }
        task = null;
        dismissProgressDialog();
    }


    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // Back and search are swallowed so the dialog stays up during the request; all other keys
        // return false and get default handling.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            /**
             * Override the 'back key' press and 'search key' to prevent
             * disabling of the progress dialog.
             */
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH
                        || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        progressDialog.show();
    }

    /**
     * Dismiss, if present, the progress dialog.
     */
    private void dismissProgressDialog() {
        // Dismiss only while the view exists; the reference is dropped either way, so the next
        // show creates a fresh dialog.
        if (getView() != null && progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private class ExplicitContentTask extends BackgroundTask<Void, Void, IHeartRadioResult> {

        ExplicitContentAction action;

        /**
         * Filled by the save request, or copied from the profile on a fetch, for handleResult to
         * read.
         */
        private Preferences preferences = null;
        private Profile profile;

        public ExplicitContentTask(ExplicitContentAction action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            // Disable the row so no second tap starts another task until handleResult re-enables
            // it.
            rootLayout.setClickable(false);
            showProgressDialog();
        }

        @Override
        protected IHeartRadioResult performRequest(Void... params) {
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;
            try {
                switch (action) {
                    case SAVE_EXPLICIT_CONTENT:
                        // Sends the inverse of the current box, which is the value the tap asks
                        // for: a checked box sends 0, an unchecked one sends 1.
                        int enabled = explicitContentCheckBox.isChecked() ? 0 : 1;
                        preferences = iHeartRadioManager.savePreferences(enabled, 1, 0);
                        break;
                    case GET_EXPLICIT_CONTENT:
                        profile = iHeartRadioManager.getProfile();
                        break;
                }
            } catch (IHeartRadioException e) {
                // Errors from the manager become the result code instead of propagating, and
                // preferences or profile keep their earlier values.
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }

        @Override
        protected void handleResult(IHeartRadioResult result) {
            if (result == IHeartRadioResult.SUCCESS) {
                switch (action) {
                    case SAVE_EXPLICIT_CONTENT:
                        if (preferences != null) {
                            // The box flips only now, after the server has accepted the save, and
                            // the stored value is the server's reply rather than the local guess.
                            explicitContentCheckBox.toggle();
                            settingsController.setPreference("is_custom_radio_enabled", preferences.getCustomRadio());
                            // Example: a checked box sent 0 and the reply is "0", so the box
                            // becomes unchecked. If the current zone is then playing or busy with
                            // custom radio or custom talk, stopStreamReport is called on the
                            // manager.
                            if (Integer.valueOf(preferences.getCustomRadio()) == 0){
                                PlayerManager pm = PlayerManager.getInstance();
                                if ((pm.hasActivePlayer(playfi.getCurrentZone())
                                        || pm.isPlayerBusy(playfi.getCurrentZone()))
                                        && (pm.getMediaType(playfi.getCurrentZone()) == MediaType.IHEARTRADIO_CUSTOM_RADIO 
                                        || pm.getMediaType(playfi.getCurrentZone()) == MediaType.IHEARTRADIO_CUSTOM_TALK)) {
                                    iHeartRadioManager.stopStreamReport();
                                }
                            }
                        }
                        break;
                    case GET_EXPLICIT_CONTENT:
                        // If the profile is missing, has errors or lacks preferences, nothing
                        // changes and initialized stays false, so the fetch runs again on the next
                        // view restore.
                        if (profile != null && profile.getErrors() == null) {
                            if (profile.getPreferences() != null) {
                                preferences = profile.getPreferences();
                                // A missing value counts as enabled; "1" checks the box and any
                                // other number clears it.
                                if (preferences.getCustomRadio() == null) {
                                    explicitContentCheckBox.setChecked(true);
                                    settingsController.setPreference("is_custom_radio_enabled", preferences.getCustomRadio());
                                } else {
                                    if (Integer.valueOf(preferences.getCustomRadio()) == 1) {
                                        explicitContentCheckBox.setChecked(true);
                                    } else {
                                        explicitContentCheckBox.setChecked(false);
                                    }
                                }
                                // Stores the server's string, or "1" when it was absent, so this
                                // write replaces the null written above.
                                settingsController.setPreference("is_custom_radio_enabled", preferences.getCustomRadio() == null ? String.valueOf(1) : preferences.getCustomRadio());
                                initialized  = true;
                            }

                        }
                        break;
                }
            } else {
                // A failed save leaves both the box and the stored value untouched.
                if (ExplicitContentAction.GET_EXPLICIT_CONTENT == action) {
                    // Fall back to enabled when the profile preference can't be read
                    explicitContentCheckBox.setChecked(true);
                    initialized = true;
                    settingsController.setPreference("is_custom_radio_enabled", String.valueOf(1));
                }
            }
            // Runs for every outcome, so the row becomes usable again and the dialog closes.
            rootLayout.setClickable(true);
            dismissProgressDialog();
        }


    }



}
