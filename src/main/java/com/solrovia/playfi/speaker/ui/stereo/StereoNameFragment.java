/*
 * Lets the user name a stereo pair of PlayFi speakers, either renaming an existing pair or
 * creating a new pair from a left and a right device, depending on which devices arrive in the
 * fragment arguments. Pressing Enter in the single text field starts a background loader that
 * calls PlayFiController, while a non-cancelable progress dialog covers the screen. When the
 * loader finishes, the fragment sends a local broadcast asking the host to pop back to the return
 * tag, and for the settings tag a second broadcast opens stereo setup. The in-flight flag, the
 * entered name and the dialog state are saved so a recreated fragment can rejoin or restart the
 * request.
 */
package com.solrovia.playfi.speaker.ui.stereo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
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

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.widget.KeyboardUtils;
import com.solrovia.pr5utility.R;

public class StereoNameFragment extends Fragment {
    /**
     * Separate IDs keep the rename and create loaders apart in the fragment's LoaderManager, and
     * restoreState looks each one up by ID to decide whether a running load survived recreation.
     */
    private static final int LOADER_ID_STEREO_NAME_FRAGMENT_RENAME_STEREO_PAIR = 2015;
    private static final int LOADER_ID_STEREO_NAME_FRAGMENT_CREATE_STEREO_PAIR = 2016;

    /**
     * Set while a rename or create request is outstanding and cleared in onLoadFinished. It stops
     * a second Enter press from starting another request, and it is saved so restoreState knows a
     * request was running.
     */
    private boolean mbLoaderInitialized = false;
    /**
     * Last name submitted for a request, kept so restoreState can restart the same loader after
     * recreation; it stays null until Enter is pressed with a non-blank name.
     */
    private String newName;
    private EditText nameEditText;

    /**
     * Set for a rename, while leftDevice and rightDevice are set together for a create. When both
     * kinds are present, playfiDevice wins in onKey, onAttach and restoreState.
     */
    private PlayFiDevice playfiDevice;
    private LocalBroadcastManager localBroadcastManager;
    private ProgressDialog progressDialog;
    private PlayFiDevice leftDevice;
    private PlayFiDevice rightDevice;
    /**
     * The tag of the {@link Fragment} we should pop back to; further behavior depends on its value.
     */
    private String returnFragmentTag;

    /**
     * The {@link View.OnKeyListener} to register to the {@link EditText}. When the "Enter" key is
     * pressed with a valid name specified, the stereo pair is renamed or created per parameterization.
     */
    private final View.OnKeyListener nameKeyListener = new View.OnKeyListener() {
        // Only the ACTION_DOWN event of Enter is consumed. Every other key, and the Enter key-up,
        // returns false so normal typing reaches the field.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean returnValue = true;
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                String name = nameEditText.getText().toString();
                AppLogger.debug("StereoNameFragment - ", "onKey - name: " +
                        name + ", mbLoaderInitialized: " + mbLoaderInitialized);
                // A blank name, or Enter pressed while a request is already running, falls through
                // to the toast below instead of starting a request. The flag is raised before
                // either call, so a repeated Enter during start-up is ignored.
                if (StringUtils.isNotBlank(name) && !mbLoaderInitialized) {
                    mbLoaderInitialized = true;
                    // It'll be either a rename for an existing stereo pair or a create one
                    if (null != playfiDevice) {
                        renameStereoPair(name, playfiDevice);
                    } else if (null != leftDevice && null != rightDevice) {
                        createStereoPair(name, leftDevice, rightDevice);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.Enter_Name, Toast.LENGTH_SHORT).show();
                }
            } else {
                returnValue = false;
            }
            return returnValue;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        playfiDevice = null;
        leftDevice = null;
        rightDevice = null;
        Bundle extras = getArguments();
        if (extras != null) {
            playfiDevice = (PlayFiDevice) extras.getSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
            leftDevice = (PlayFiDevice) extras.getSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra");
            rightDevice = (PlayFiDevice) extras.getSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra");
            // When arguments exist but lack the tag, it defaults to SettingsFragment, which makes
            // proceedToPreviousScreen also open stereo setup. Without any arguments it stays null,
            // and only the pop broadcast is sent.
            returnFragmentTag = extras.getString("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra",
                    "SettingsFragment");
        }
        if (null != playfiDevice) {
            AppLogger.debug("StereoNameFragment - ", "RENAME for " + playfiDevice.getName());
        } else if (null != leftDevice && null != rightDevice) {
            AppLogger.debug("StereoNameFragment - ", "CREATE for " +
                    leftDevice.getName() + " and " + rightDevice.getName());
        } else {
            // With no usable devices the user is told and the fragment asks to leave at once;
            // localBroadcastManager is set above, which that broadcast needs.
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            proceedToPreviousScreen();
        }
    }

    /**
     * Builds the enhanced home menu indicator.
     *
     * @return The {@link Drawable} that will house and display the enhanced home menu indicator.
     */
    protected Drawable buildHomeIndicator() {
        ApplicationSingleton application = ApplicationSingleton.getInstance();
        final int generic_menu_icon = R.drawable.generic_noskin_ic_arrow_back_small;
        int overlayIcon = R.drawable.ic_settings_stereo_pair;
        // mutate() gives the combined drawable its own state, so the tint below applies to this
        // instance only.
        Drawable combined = application.combineImages(getResources(), generic_menu_icon, overlayIcon).mutate();

        // Tint our up indicator.
        final Drawable tintedDrawable = DrawableCompat.wrap(combined);
        DrawableCompat.setTint(tintedDrawable, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));

        return tintedDrawable;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null only after recreation, and the device arguments were
        // already read in onAttach.
        if (null != savedInstanceState) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug("StereoNameFragment - ", "onCreateView called");
        View rootView = inflater.inflate(R.layout.generic_fragment_edittext, container, false);

        // Grab our support ActionBar and register the custom home indicator
        final FragmentActivity activity = getActivity();
        // Only AppCompat hosts get the custom back arrow with the stereo pair overlay; other hosts
        // keep their default indicator.
        if(activity instanceof AppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (null != actionBar) {
                actionBar.setHomeAsUpIndicator(buildHomeIndicator());
            }
        }

        nameEditText = (EditText) rootView.findViewById(R.id.edittext);
        nameEditText.setFilters(PlayFiController.getInstance().getInputFilters());
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameEditText.setHint(R.string.Enter_Name);
        KeyboardUtils.applyKeyboardBehavior(getContext(), nameEditText);
        // A create prefills the left speaker's name as a starting point. A rename shows the pair's
        // current name fully selected, so typing replaces it.
        if (null != leftDevice) {
            nameEditText.setText(leftDevice.getName());
        } else if (null != playfiDevice) {
            nameEditText.setText(playfiDevice.getName());
            nameEditText.selectAll();
        }
        nameEditText.setOnKeyListener(nameKeyListener);
        nameEditText.requestFocus();
        // Showing the keyboard is posted so it runs after the field is attached and has taken the
        // focus requested just above.
        nameEditText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() instanceof PlayFiAppCompatActivity) {
            ActionBar myActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (myActionBar != null) {
                // Set on each resume so the title and up arrow come back whenever this fragment
                // returns to the front.
                myActionBar.setTitle(R.string.Name_Stereo_Pair);
                myActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard the field opened and drops any dialog still showing, so it does not
        // outlive the fragment.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("loader_initialized", mbLoaderInitialized);
        savedInstanceState.putString("new_name", newName);
        // The dialog flag is written only when a dialog exists; restoreState reads it with a false
        // default.
        if (null != progressDialog) {
            savedInstanceState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    /**
     * Restores the {@link Bundle}.
     *
     * @param savedInstanceState The supplied {@link Bundle} to restore.
     */
    private void restoreState(Bundle savedInstanceState) {
        mbLoaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        newName = savedInstanceState.getString("new_name");
        // A true flag means a request was running when state was saved; a loader kept under the
        // same ID is joined again, and only where none was kept is it started with the saved name.
        // Nothing restarts if the saved name is empty.
        if (mbLoaderInitialized) {
            if (StringUtils.isNotEmpty(newName)) {
                if (null != playfiDevice) {
                    AppLogger.debug("StereoNameFragment - ", "onRestoreInstanceState - RENAME for " + playfiDevice.getName());
                    startRenameLoader(null == getLoaderManager().getLoader(LOADER_ID_STEREO_NAME_FRAGMENT_RENAME_STEREO_PAIR),
                            newName, playfiDevice);
                } else if (null != leftDevice && null != rightDevice) {
                    AppLogger.debug("StereoNameFragment - ", "onRestoreInstanceState - CREATE for " +
                            leftDevice.getName() + " and " + rightDevice.getName());
                    startCreateLoader(null == getLoaderManager().getLoader(LOADER_ID_STEREO_NAME_FRAGMENT_CREATE_STEREO_PAIR),
                            newName, leftDevice, rightDevice);
                }
            }
        }
        // A kept loader does not call onCreateLoader again, so the dialog shown there would not
        // reappear; this flag brings it back. If a new loader was started above,
        // showPleaseWaitDialog already ran there and this call reuses that dialog.
        final boolean pleaseWait = savedInstanceState.getBoolean("please_wait_dialog", false);
        if (pleaseWait) {
            showPleaseWaitDialog();
        }
    }

    private void createStereoPair(final String name, final PlayFiDevice leftDevice, final PlayFiDevice rightDevice) {
        AppLogger.debug("StereoNameFragment - ", "createStereoPair - name: " + name +
                ", leftDevice: " + leftDevice.getName() + ", rightDevice: " + rightDevice.getName());
        // Recorded before the loader starts so a state save during the request can carry the name.
        newName = name;
        startCreateLoader(true, name, leftDevice, rightDevice);
    }

    private void startCreateLoader(boolean forceLoad, final String stereoName, final PlayFiDevice leftDevice,
                                   final PlayFiDevice rightDevice) {
        mbLoaderInitialized = true;
        // initLoader reuses a loader already held under this ID and calls onCreateLoader only when
        // none exists. Passing forceLoad false therefore joins a kept loader, whose result reaches
        // these new callbacks, without starting the work a second time.
        final Loader<Boolean> loader = getLoaderManager().initLoader(LOADER_ID_STEREO_NAME_FRAGMENT_CREATE_STEREO_PAIR, null,
                new LoaderManager.LoaderCallbacks<Boolean>() {
                    @Override
                    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                        AppLogger.verbose("StereoNameFragment - ", "onCreateLoader called - name: " + stereoName + ", " +
                                "leftDevice: " + leftDevice.getName() + ", rightDevice: " + rightDevice.getName());
                        // The dialog appears only when a new loader is built, which is why
                        // restoreState handles it separately for a kept loader.
                        showPleaseWaitDialog();
                        return new CreateStereoPairLoader(getActivity(), stereoName, leftDevice, rightDevice);
                    }

                    @Override
                    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
                        AppLogger.verbose("StereoNameFragment - ", "onLoadFinished called - " + success);
                        dismissPleaseWaitDialog();
                        // Clearing the flag and destroying the loader lets a later request under
                        // the same ID build a fresh loader instead of receiving this finished
                        // result again.
                        mbLoaderInitialized = false;
                        getLoaderManager().destroyLoader(LOADER_ID_STEREO_NAME_FRAGMENT_CREATE_STEREO_PAIR);
                        // On failure no message is shown, and the screen is left either way.
                        if (success) {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.Stereo_Pair_Created, Toast.LENGTH_SHORT).show();
                        }
                        proceedToPreviousScreen();
                    }

                    @Override
                    public void onLoaderReset(Loader<Boolean> loader) {
                        AppLogger.verbose("StereoNameFragment - ", "onLoaderReset called");
                    }
                });
        if (forceLoad) {
            loader.forceLoad();
        }
    }

    /**
     * Static, so the background work holds no reference to the fragment and can keep running while
     * the LoaderManager retains it across recreation.
     */
    private static class CreateStereoPairLoader extends AsyncTaskLoader<Boolean> {

        private final String stereoName;
        private final PlayFiDevice leftDevice;
        private final PlayFiDevice rightDevice;

        private CreateStereoPairLoader(Context context, String name, PlayFiDevice leftDevice, PlayFiDevice rightDevice) {
            super(context);

            stereoName = name;
            this.leftDevice = leftDevice;
            this.rightDevice = rightDevice;
        }

        public Boolean loadInBackground() {
            return createInBackground();
        }

        /**
         * Any PlayFiDeviceException leaves success false, so onLoadFinished receives false rather
         * than an exception.
         */
        public Boolean createInBackground() {
            boolean success = false;
            final PlayFiController controller = PlayFiController.getInstance();
            try {
                success = controller.createStereoPair(leftDevice, rightDevice, stereoName);
            } catch (PlayFiDevice.PlayFiDeviceException e) {
                // Treated as a failed creation.
            }
            return success;
        }
    }

    private void renameStereoPair(final String name, final PlayFiDevice stereoPair) {
        AppLogger.debug("StereoNameFragment - ", "renameStereoPair - name: " + name + ", stereoPairForRename: " +
                stereoPair.getName());
        // As in createStereoPair, the name is stored before the loader starts so it survives a
        // state save.
        newName = name;
        startRenameLoader(true, name, stereoPair);
    }

    private void startRenameLoader(boolean forceLoad, final String deviceName, final PlayFiDevice device) {
        mbLoaderInitialized = true;
        final Loader<Boolean> loader = getLoaderManager().initLoader(LOADER_ID_STEREO_NAME_FRAGMENT_RENAME_STEREO_PAIR, null,
                new LoaderManager.LoaderCallbacks<Boolean>() {
                    @Override
                    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                        AppLogger.verbose("StereoNameFragment - ", "onCreateLoader called - name: " + deviceName + ", " +
                                "stereoPairForRename: " + device.getName());
                        showPleaseWaitDialog();
                        return new RenameStereoPairLoader(getActivity(), deviceName, device);
                    }

                    @Override
                    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
                        AppLogger.verbose("StereoNameFragment - ", "onLoadFinished called");
                        dismissPleaseWaitDialog();
                        // Unlike the create path, the result is not checked; success and failure
                        // both return to the previous screen.
                        mbLoaderInitialized = false;
                        getLoaderManager().destroyLoader(LOADER_ID_STEREO_NAME_FRAGMENT_RENAME_STEREO_PAIR);
                        proceedToPreviousScreen();
                    }

                    @Override
                    public void onLoaderReset(Loader<Boolean> loader) {
                        AppLogger.verbose("StereoNameFragment - ", "onLoaderReset called");
                    }
                });
        if (forceLoad) {
            loader.forceLoad();
        }
    }

    /**
     * Same shape as the create loader, holding the new name and the device to rename.
     */
    private static class RenameStereoPairLoader extends AsyncTaskLoader<Boolean> {

        private final String deviceName;
        private final PlayFiDevice device;

        private RenameStereoPairLoader(Context context, String name, PlayFiDevice device) {
            super(context);

            deviceName = name;
            this.device = device;
        }

        public Boolean loadInBackground() {
            return renameInBackground();
        }

        public Boolean renameInBackground() {
            final PlayFiController controller = PlayFiController.getInstance();
            // Rename command: passes the device, its new name and its current name
            return ((Boolean) controller.executeCommand(4000005, "YOUR_AUTHORIZATION_KEY",
                    device, deviceName, device.getName())).booleanValue();
        }
    }

    /**
     * Builds the dialog once and reuses it while it exists, so calls from onCreateLoader and
     * restoreState show a single dialog.
     */
    private void showPleaseWaitDialog() {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            // Not cancelable, so Back cannot dismiss it while the request runs.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Consumes the first press of the Search key so it cannot act on the dialog;
                    // every other key, and repeats of Search, are left to default handling.
                    return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
                }
            });
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    private void dismissPleaseWaitDialog() {
        // Nulling the field after dismiss makes the next showPleaseWaitDialog build a new dialog
        // and keeps onDestroy from dismissing it again.
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Navigation is left to whatever receiver listens for these local broadcasts; this method only
     * announces where to go.
     */
    private void proceedToPreviousScreen() {
        // Pop back to the fragment we were opened from
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        localBroadcastManager.sendBroadcast(intent);
        // If we're returning to speaker settings...
        if ("SettingsFragment".equals(returnFragmentTag)) {
            AppLogger.debug("StereoNameFragment - ", "proceedToPreviousScreen() - launching stereo setup fragment after creating first stereo pair");
            Intent stereoSetupIntent = new Intent();
            // ...open the stereo setup screen
            stereoSetupIntent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment");
            localBroadcastManager.sendBroadcast(stereoSetupIntent);
        }
    }
}
