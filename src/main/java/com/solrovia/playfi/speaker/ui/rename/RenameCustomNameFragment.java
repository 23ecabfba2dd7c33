/*
 * Lets the user type a custom name for one device in a single EditText and renames the device to
 * it when Enter is pressed. The device and the return tag come from the arguments in onAttach, and
 * onCreateView sets up the field, fills it and raises the keyboard. submitName rejects blank
 * input, then either sends the rename command directly when the controller is ready for the
 * current zone or runs a RenameDeviceLoader behind a modal progress dialog. Loader state is saved
 * in onSaveInstanceState and replayed from onCreate, and the screen is left through a local
 * pop-to-tag broadcast.
 */
package com.solrovia.playfi.speaker.ui.rename;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.widget.KeyboardUtils;
import com.solrovia.pr5utility.R;

/**
 * <p>
 * Fragment used for choosing a name to assign to a PlayFi Device.
 * </p>
 * This Fragment is a plain {@link Fragment} that presents an in-line {@link EditText} where a name
 * can be entered.
 */
public class RenameCustomNameFragment extends Fragment {
    /**
     * True from the start of a background rename until onLoadFinished; saved under the same key
     * the list screen uses.
     */
    private boolean loaderRunning;
    /**
     * Created lazily by showPleaseWait and nulled whenever it is dismissed.
     */
    private ProgressDialog progressDialog;
    private PlayFiDevice device;
    private EditText nameEditText;
    /**
     * The name given to the loader, saved so a recreated fragment can restart the rename with it.
     */
    private String pendingName;
    /**
     * Obtained in onAttach before the device check, so returnToFragment can already broadcast from
     * there.
     */
    private LocalBroadcastManager localBroadcastManager;
    private String returnFragmentTag;

    /**
     * Only the ACTION_DOWN of Enter submits, so one press fires submitName once rather than again
     * on key up; returning true keeps that event from reaching the EditText.
     */
    private final View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Check whether this is an actual key down event
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Check if the key that was pressed is the enter key
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    submitName();
                    handled = true;
                }
            }
            return handled;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        device = null;
        Bundle extras = getArguments();
        if( extras != null ) {
            device = (PlayFiDevice) extras.getSerializable("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
            // The return tag defaults to "ModuleFragment" when the arguments do not carry one.
            returnFragmentTag = extras.getString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "ModuleFragment");
        }
        // Missing arguments or a missing device end the screen with a toast and the pop broadcast.
        if( device == null ){
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            returnToFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored here, after onAttach has read the device, so restoreState can restart
        // the loader with it.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            restoreState(savedInstanceState);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug("RenameCustomNameFragment", "onCreateView called");

        View v = inflater.inflate(R.layout.generic_fragment_edittext, container, false);

        FragmentActivity activity = getActivity();
        if ( activity instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if(supportActionBar != null){
                supportActionBar.setHomeAsUpIndicator(getHomeIcon());
            }
        }

        nameEditText = (EditText) v.findViewById(R.id.edittext);
        // Input filters from the controller limit what can be typed into the name.
        nameEditText.setFilters(PlayFiController.getInstance().getNameFilters());
        // Plain text input without suggestions.
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameEditText.setHint(R.string.Enter_Name);
        KeyboardUtils.showKeyboard(getContext(), nameEditText);
        // For a device that isPlayFiDevice does not accept, the field starts with its current name
        // fully selected, so typing replaces it; otherwise it starts empty and shows only the
        // hint.
        if (device!= null && !ApplicationSingleton.getInstance().isPlayFiDevice(device) ) {
            nameEditText.setText(device.getName());
            nameEditText.selectAll();
        }
        nameEditText.setOnKeyListener(enterKeyListener);
        nameEditText.requestFocus();
        // Posting defers showing the soft keyboard until the view is attached; the null check
        // covers a fragment detached before the post runs.
        nameEditText.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if ( activity != null ) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(nameEditText, 1);
                }
            }
        });
        return v;
    }

    protected Drawable getHomeIcon() {
        Drawable homeDrawable = DrawableCompat.wrap(
                ApplicationSingleton
                        .getInstance()
                        .combineImages(
                                getResources(),
                                R.drawable.generic_noskin_ic_arrow_back_small,
                                R.drawable.ic_settings_rename
                        ).mutate());
        DrawableCompat.setTint(homeDrawable, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));
        return homeDrawable;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and up arrow are set only under a PlayFiAppCompatActivity, while the home icon
        // was set in onCreateView under any AppCompatActivity.
        if( getActivity() instanceof PlayFiAppCompatActivity ) {
            ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(R.string.Create_Custom_Name);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard raised in onCreateView using the field's window token, then drops any
        // progress dialog.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("loader_initialized", loaderRunning);
        outState.putString("new_name", pendingName);
        // The dialog flag is written only when a dialog exists; restore reads it with a false
        // default.
        if ( progressDialog != null ) {
            outState.putBoolean("please_wait_dialog" ,progressDialog.isShowing());
        }
    }

    /**
     * A saved in-flight rename is reattached if loader 2021 still exists, or forced to run again
     * from pendingName if it does not; the dialog is shown again if it was visible.
     */
    private void restoreState(Bundle savedInstanceState) {

        loaderRunning = savedInstanceState.getBoolean("loader_initialized");
        pendingName = savedInstanceState.getString("new_name");
        if (loaderRunning && StringUtils.isNotEmpty(pendingName)) {
            if ( device != null) {
                AppLogger.debug("RenameCustomNameFragment", "onRestoreDataSet - RENAME for " + device.getName());
                startRenameLoader(getLoaderManager().getLoader(2021) == null, pendingName, device);
            }
        }
        if ( savedInstanceState.getBoolean("please_wait_dialog", false) ) {
            showPleaseWait();
        }
    }

    private void renameDeviceRemote(final String name, final PlayFiDevice device) {
        AppLogger.debug("RenameCustomNameFragment", "renameDeviceRemote - name: " + name + ", device: " + device.getName());
        // Records the name before starting, so a recreation during the load can restart it with
        // the same name.
        pendingName = name;
        startRenameLoader(true, name, device);
    }

    /**
     * Same flow as the list screen but with loader id 2021, so the two screens never share a
     * loader.
     */
    private void startRenameLoader(boolean forceLoad, final String name, final PlayFiDevice device) {

        loaderRunning = true;
        Loader<Boolean> loader = getLoaderManager().initLoader(2021, null, new LoaderManager.LoaderCallbacks<Boolean>() {

            @Override
            public Loader<Boolean> onCreateLoader(int arg0, Bundle arg1) {
                AppLogger.verbose("RenameCustomNameFragment", "onCreateLoader called" + " - name: " + name + ", device: " + device.getName());
                // The progress dialog appears only when initLoader actually creates a new loader.
                showPleaseWait();
                return new RenameDeviceLoader(getActivity(), name, device);
            }

            /**
             * Called when the RenameDeviceLoader is finished running.
             * @param arg0 The Loader that has finished.
             * @param arg1 The value returned from the RenameDeviceLoader.
             */
            @Override
            public void onLoadFinished(final Loader<Boolean> arg0, final Boolean arg1) {
                AppLogger.verbose("RenameCustomNameFragment", "onLoadFinished called");
                hidePleaseWait();

                // The toast and the return happen only when the rename succeeded. Otherwise the
                // screen stays open.
                loaderRunning = false;
                // Destroying the loader after each result lets a later submit create a fresh
                // loader with the new name.
                getLoaderManager().destroyLoader(2021);
                // Only an explicit TRUE counts as success; FALSE or null keeps the field open for
                // another try, with no message.
                if (Boolean.TRUE.equals(arg1)) {
                    showRenameToast(device.getName(), name);
                    returnToFragment();
                }
            }

            @Override
            public void onLoaderReset(final Loader<Boolean> arg0) {
                AppLogger.verbose("RenameCustomNameFragment", "onLoaderReset called");
            }
        });

        // RenameDeviceLoader does not override onStartLoading, so loadInBackground runs only after
        // forceLoad.
        if ( forceLoad ) {
            loader.forceLoad();
        }
    }

    private void showPleaseWait() {
        if ( progressDialog == null ) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the back key and outside taps cannot close it during the rename.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes the first press of the search key while the dialog is up; repeats
                    // and other keys are left unhandled.
                    if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    private void hidePleaseWait() {
        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void submitName(){
        String validatedName = nameEditText.getText().toString();
        // isNotBlank rejects empty and whitespace-only input with a toast, but accepted text is
        // sent untrimmed; for example, " Den " reaches the device with its spaces.
        if ( StringUtils.isNotBlank(validatedName) ) {
            PlayFiController qSetupCntr = PlayFiController.getInstance();
            // With the controller ready for the current zone, command 4000001 is sent directly and
            // the screen returns at once without looking at the result; otherwise the background
            // loader runs and its Boolean decides.
            if (qSetupCntr.isControllerReady(ApplicationSingleton.getInstance().getCurrentZone())) {
                AppLogger.debug("RenameCustomNameFragment", "renameDevice - name: " + validatedName + ", device: " + device.getName());
                qSetupCntr.sendCommand(4000001, "de23hn2207d99r74hkp169a3fyz035h633t65o94", device, validatedName);
                showRenameToast(device.getName(), validatedName);
                returnToFragment();
            } else {
                loaderRunning = true;
                renameDeviceRemote(validatedName, device);
            }
        }
        else {
            Toast.makeText(getActivity(), R.string.Enter_Name, Toast.LENGTH_SHORT).show();
        }
    }

    private void showRenameToast(String currentName, String newName ){
        // Uses the application context so the toast can still show after this screen is popped.
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Rename_Old_To_New, currentName, newName), Toast.LENGTH_SHORT).show();
    }

    /**
     * Broadcasts the pop action with returnFragmentTag, which is null when there were no
     * arguments.
     */
    private void returnToFragment(){
        Intent returnToIntent = new Intent();
        returnToIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        returnToIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        localBroadcastManager.sendBroadcast(returnToIntent);
    }

}
