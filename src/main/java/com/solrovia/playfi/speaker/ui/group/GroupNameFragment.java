/*
 * Shows a single text field for naming a speaker group, used both to name a new group and to
 * rename an existing group passed in the fragment arguments. Pressing Enter checks Wi-Fi, a blank
 * name and duplicates against the controller's groups. For a new group it sends a local broadcast
 * that moves on to device selection. For a rename it starts loader 2003, which renames off the
 * main thread behind a wait dialog, moves any in-progress zone connection onto the renamed group,
 * and then broadcasts a pop back to the groups screen. The pending name, the loader flag and the
 * dialog state are saved so that onCreate can resume both after recreation.
 */
package com.solrovia.playfi.speaker.ui.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiGroup;
import com.solrovia.playfi.speaker.GroupConnectionManager;
import com.solrovia.pr5utility.R;

/**
 * Fragment that handles setting name for groups.
 */
public class GroupNameFragment extends Fragment {
    private static String logTag = "PlayFiGroupNameFragment";

    /** Singleton PlayFiController */
    private PlayFiController controller;

    /**
     * Bound in onCreateView, then configured in onActivityCreated and used in onDestroyView to
     * hide the keyboard.
     */
    private EditText nameField;
    /**
     * Null whenever no wait dialog is up; showWaitDialog and dismissWaitDialog keep it that way.
     */
    private ProgressDialog waitDialog;
    /**
     * Read from the arguments in onAttach; null means the fragment is naming a new group.
     */
    private PlayFiGroup groupToRename;

    /**
     * Last name passed to startRename, saved so a rename cut off by recreation can be restarted
     * with it.
     */
    private String newName;
    /**
     * True from startRename until the load finishes; saved so onCreate knows a rename was in
     * flight.
     */
    private boolean loaderInitialized;

    /**
     * True exactly when groupToRename is non-null; it selects rename rather than create on Enter.
     */
    private boolean renaming;

    private LocalBroadcastManager broadcastManager;


    /**
     * Runs before onCreate, so groupToRename and renaming are already set when onCreate decides
     * whether to resume a rename. Both are reset on each attach, so a missing argument falls back
     * to create mode.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.controller = PlayFiController.getInstance();
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        this.renaming = false;
        this.groupToRename = null;

        final Bundle extras = getArguments();
        if (extras != null) {
            // A missing key yields null here, which leaves the fragment in create mode.
            this.groupToRename = (PlayFiGroup) extras.getSerializable("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg");
        }
        if (this.groupToRename != null) {
            this.renaming = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.debug(logTag, "onCreate [" + this  + "]");
        super.onCreate(savedInstanceState);

        // Init values from the saved instance state.
        if (savedInstanceState != null) {
            newName = savedInstanceState.getString("new_name");
            this.loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
            // Resumes only if a rename was in flight when the state was saved; groupToRename comes
            // from the arguments, which are restored with the fragment.
            if(this.loaderInitialized && this.groupToRename != null && this.newName != null) {
                // A loader lost with the process is created anew and has to be started here.
                boolean loaderExists = getLoaderManager().getLoader(2003) != null;
                // Force is the negation of loaderExists. A surviving loader gets the new callbacks
                // without running the rename a second time, while a new loader must be forced
                // because it does not start on its own.
                this.startRename(!loaderExists, this.groupToRename, this.newName);
            }

            // The dialog is not kept across recreation, so it is rebuilt from the saved flag. If
            // startRename just showed one, showWaitDialog first dismisses it, so only one remains.
            if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
                showWaitDialog();
            }
        }

        AppLogger.verbose(logTag, "onCreate - mbRenaming: " + this.renaming + ", mGroupToRename: " + this.groupToRename
                + ", mNewName: " + this.newName + ", mbLoaderInitialized: " + this.loaderInitialized);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug(logTag, "onCreateView called");
        View view = inflater.inflate(R.layout.generic_fragment_edittext, container, false);

        this.nameField = (EditText) view.findViewById(R.id.edittext);

        if (this.getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // The title shows the group's current name when renaming, otherwise the generic
                // groups title.
                if(this.groupToRename != null) {
                    actionBar.setTitle(this.groupToRename.getName());
                } else {
                    actionBar.setTitle(R.string.Speaker_Groups);
                }
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setHomeAsUpIndicator(createHomeIcon());
            }
        }

        return view;
    }

    /**
     * Create the correct back icon to show on the top left corner for their respected PUIs
     */
    protected Drawable createHomeIcon() {
        // mutate keeps the tint applied below from changing other drawables that share the same
        // constant state.
        Drawable drawable = ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.ic_settings_speaker_groups).mutate();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));
        return drawable;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.debug(logTag, "onActivityCreated called");
        super.onActivityCreated(savedInstanceState);

        this.nameField.setHint(R.string.Name_Speaker_Group);
        // The controller supplies the input filters, so group names follow the same rules as other
        // names it accepts.
        this.nameField.setFilters(PlayFiController.getInstance().getNameFilters());

        this.nameField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean processed = false;
                // Only the key-down of Enter is handled. Other keys return false so the EditText
                // still processes normal typing.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String name = GroupNameFragment.this.nameField.getText().toString();
                    AppLogger.debug(logTag, "onKey - name: " + name);

                    // Checks run in a fixed order: Wi-Fi first, then a blank name, then
                    // duplicates. For example, "   " with Wi-Fi on shows Enter_Name and never
                    // reaches the duplicate loop.
                    if (controller.isWifiConnected()) {
                        if (StringUtils.isNotBlank(name)) {
                            boolean duplicate = false;
                            for (PlayFiGroup otherGroup : GroupNameFragment.this.controller.getGroups()) {
                                // contentEquals is an exact, case-sensitive match, so "Kitchen"
                                // and "kitchen" are not treated as duplicates.
                                if (otherGroup.getName().contentEquals(name)) {
                                    duplicate = true;
                                    break;
                                }
                            }

                            if (duplicate) {
                                Toast.makeText(GroupNameFragment.this.getActivity().getApplicationContext(), R.string.Name_Already_Exists, Toast.LENGTH_SHORT).show();
                            } else if (GroupNameFragment.this.renaming) {
                                startRename(true, GroupNameFragment.this.groupToRename, name);
                            } else {
                                // In create mode nothing is saved here; the name travels in the
                                // broadcast, with a null edit group because no group exists yet.
                                Intent intent = new Intent();
                                intent.setAction("com.solrovia.playfi.speaker.playfi_group_select_device_fragment");
                                intent.putExtra("com.solrovia.playfi.speaker.playfi_group_name_string_arg", name);
                                intent.putExtra("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg", (PlayFiGroup) null);
                                GroupNameFragment.this.broadcastManager.sendBroadcast(intent);
                            }
                        } else {
                            Toast.makeText(GroupNameFragment.this.getActivity(), R.string.Enter_Name, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Activity activity = GroupNameFragment.this.getActivity();
                        // The toast is shown only while the fragment is still attached to an
                        // activity.
                        if (null != activity) {
                            Toast.makeText(activity.getApplicationContext(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Every Enter key-down is consumed whatever the outcome, so the key goes no
                    // further.
                    processed = true;
                }

                return processed;
            }
        });

        // Focus on text field
        this.nameField.clearFocus();
        View view = this.getView();
        if (view != null) {
            // Posting defers the focus request and keyboard until the view is attached and laid
            // out, when showSoftInput can take effect.
            view.post(new Runnable() {
                public void run() {
                    GroupNameFragment.this.nameField.requestFocus();
                    InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.showSoftInput(GroupNameFragment.this.nameField, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A String is stored, so onCreate can read it back with getString.
        outState.putSerializable("new_name", newName);
        outState.putBoolean("loader_initialized", loaderInitialized);

        // Written only while a dialog object exists; otherwise onCreate reads the default of
        // false.
        if (waitDialog != null) {
            outState.putBoolean("please_wait_dialog", waitDialog.isShowing());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Close the Soft Input
        InputMethodManager mgr = (InputMethodManager) GroupNameFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.nameField != null) {
            mgr.hideSoftInputFromWindow(this.nameField.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog window from outliving the fragment.
        if(this.waitDialog != null) {
            this.waitDialog.dismiss();
            this.waitDialog = null;
        }
    }

    /**
     * Starts the {@link android.support.v4.app.Loader} to perform a group rename.
     * @param force True to force renaming immediately, false to only queue the job
     * @param group The group being renamed
     * @param newName The new name for the group
     */
    private void startRename(boolean force, final PlayFiGroup group, final String newName) {
        // Set before initLoader so that a state save during the load records the rename as in
        // flight.
        loaderInitialized = true;
        this.newName = newName;

        // If a loader with id 2003 already exists, initLoader reuses it and only swaps in these
        // callbacks. In that case onCreateLoader is not called, and the group and newName captured
        // here go unused.
        Loader loader = getLoaderManager().initLoader(2003, null, new LoaderManager.LoaderCallbacks() {
            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                AppLogger.verbose(logTag, "onCreateLoader called - group: " + group.getName() + ", newName: " + newName);

                // The dialog is shown only when a new loader is built; a reused loader relies on
                // onCreate restoring the dialog.
                showWaitDialog();
                return new RenameGroupLoader(getActivity(), group, newName);
            }

            @Override
            public void onLoadFinished(Loader loader, Object data) {
                // The loader always returns true, so the success value is not inspected.
                handleLoadFinished(loader, (Boolean) data);
            }

            @Override
            public void onLoaderReset(Loader loader) {
                AppLogger.verbose(logTag, "onLoaderReset called");
            }

            public void handleLoadFinished(Loader<Boolean> loader, Boolean success) {
                AppLogger.verbose(logTag, "onLoadFinished called");

                dismissWaitDialog();
                loaderInitialized = false;
                // Destroying the loader after the result means a later startRename builds a fresh
                // loader instead of receiving this result again.
                getLoaderManager().destroyLoader(2003);

                // Return to GroupsFragment
                Intent intent = new Intent();
                // Pops the back stack to the groups screen whether or not the rename succeeded.
                intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
                intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "PlayFiGroupsFragment");
                broadcastManager.sendBroadcast(intent);
            }
        });

        if(force) {
            // RenameGroupLoader does not override onStartLoading, so nothing runs until forceLoad
            // is called.
            loader.forceLoad();
        }
    }

    /** Displays the "Please Wait" dialog */
    private void showWaitDialog() {
        // Dismissing any current dialog first means repeated calls never stack dialogs.
        this.dismissWaitDialog();

        this.waitDialog = new ProgressDialog(getActivity());
        this.waitDialog.setMessage(getString(R.string.Please_Wait));
        this.waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled, so it stays until the load finishes or the fragment is
        // destroyed.
        this.waitDialog.setCancelable(false);
        this.waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consume = false;
                // Only the first press of the search key is consumed; repeats and other keys pass
                // through.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if(event.getRepeatCount() == 0) {
                        consume = true;
                    }
                }

                return consume;
            }
        });

        this.waitDialog.show();
    }

    /**
     * Dismisses the "Please Wait" dialog.
     */
    private void dismissWaitDialog() {
        if ((this.waitDialog != null)) {
            this.waitDialog.dismiss();
            // Clearing the field lets onSaveInstanceState skip the dialog flag once the dialog is
            // gone.
            this.waitDialog = null;
        }
    }


    /**
     * The {@link android.support.v4.app.Loader} that performs the renaming of a group from the name edit screen
     */
    private static class RenameGroupLoader extends AsyncTaskLoader {
        private final PlayFiGroup group;
        private final String newName;

        private RenameGroupLoader(Context context, PlayFiGroup group, String newName) {
            super(context);
            this.group = group;
            this.newName = newName;
        }

        @Override
        public Boolean loadInBackground() {
            // Runs on a background thread; the LoaderManager delivers the Boolean to
            // onLoadFinished on the main thread.
            return renameGroup();
        }

        public Boolean renameGroup() {
            // Save off the old name
            final String oldName = this.group.getName();

            // Rename the group
            final PlayFiController controller = PlayFiController.getInstance();
            // The rename is keyed by the group's current name, and oldName is captured before it,
            // so the comparisons below use the pre-rename name even if the controller updates this
            // group object.
            controller.renameGroup(this.group.getName(), this.newName);

            final ApplicationSingleton app = ApplicationSingleton.getInstance();
            final GroupConnectionManager connMgr = GroupConnectionManager.getInstance();

            AppLogger.debug(logTag, "Group Rename - oldName: " + oldName + ", new name: " + this.newName);

            // Look through all zones to determine if the group being renamed is actively being connected.
            // If so, continue the connection attempt using the group having the new name.
            for (int i = 0; i < 4; i++) {
                // Zone ids are built for indexes 0 to 3, one per zone the app tracks.
                final String zoneId = "ZoneModule - " + app.getZoneByIndex(i);

                PlayFiGroup groupBeingConnected;
                try {
                    groupBeingConnected = connMgr.getGroupBeingConnected(zoneId);
                } catch(IllegalStateException e) {
                    AppLogger.error(logTag, "Group Rename - Caught IllegalStateException on getGroupBeingConnected for " + zoneId);
                    // A failure reading one zone skips only that zone; the scan goes on to the
                    // next index.
                    continue;
                }

                // Only a zone whose connecting group still carries the old name needs to be moved
                // onto the renamed group.
                if (groupBeingConnected != null && groupBeingConnected.getName().contentEquals(oldName)) {
                    // If the controller renamed this same object, the connection is pointed at it.
                    // Otherwise the group list is searched for one bearing the new name.
                    if (this.group.getName().contentEquals(newName)) {
                        // First check the group being edited
                        AppLogger.info(logTag, "Group Rename (1) - found group with new name: " + this.newName);
                        try {
                            connMgr.setGroupBeingConnected(this.group, zoneId);
                        } catch(IllegalStateException e) {
                            AppLogger.error(logTag, "Group Rename - Caught IllegalStateException on setGroupBeingConnected for " + zoneId);
                            // A failure while setting the edited group ends the zone scan
                            // altogether.
                            break;
                        }
                    } else {
                        // Otherwise find the group with the new name so the connection proceeds on it
                        for (PlayFiGroup likelyNewGroup : controller.getGroups()) {
                            if (likelyNewGroup != null && likelyNewGroup.getName().contentEquals(this.newName)) {
                                AppLogger.info(logTag, "Group Rename (2) - found group with new name: " + this.newName);
                                try {
                                    connMgr.setGroupBeingConnected(likelyNewGroup, zoneId);
                                    // The search stops at the first group that is set
                                    // successfully. If setting fails, it tries any later group
                                    // with the same name.
                                    break;
                                } catch(IllegalStateException e) {
                                    AppLogger.error(logTag, "Group Rename - Caught IllegalStateException on setGroupBeingConnected for " + zoneId);
                                }
                            }
                        }
                    }
                    // After the first matching zone is handled, no further zones are examined, so
                    // at most one zone is moved.
                    break;
                }
            }

            // Returns true on every path; exceptions from renameGroup itself are not caught here.
            return true;
        }
    }
}
