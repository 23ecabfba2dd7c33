/*
 * Shows the speaker groups held by PlayFiController as a list and rebuilds that list each time
 * PollingHandler gets a message from the polling thread, which runs only between onResume and
 * onPause. Adding, renaming and editing a group are handed off by sending broadcasts. Deleting a
 * group goes through a confirmation dialog and then a GroupDeleteLoader with loader id 2002, which
 * clears any zone connecting that group and deletes it off the main thread while a please-wait
 * dialog is shown. The group list, the group being deleted, the loader flag and which dialog was
 * showing are saved with the list state and used on restore to reattach the delete and reopen the
 * dialog.
 */
package com.solrovia.playfi.speaker.ui.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PeriodicHandlerThread;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.PlayFiGroup;
import com.solrovia.playfi.speaker.GroupConnectionManager;
import com.solrovia.playfi.speaker.SpeakerIconProvider;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This fragment displays a list of the existing groups of speakers.
 */
public class PlayFiGroupsFragment extends BaseListFragment2 {

    @Override
    protected String getLogTag() {
        return "PlayFiGroupsFragment";
    }

    /**
     * Holds the fragment only through a WeakReference, so a queued message does not keep a
     * detached fragment alive. Every message, whatever its contents, rebuilds the list; if the
     * fragment has been collected, the message is dropped.
     */
    private static class PollingHandler extends Handler {
        private final WeakReference<PlayFiGroupsFragment> fragmentRef;

        private PollingHandler(PlayFiGroupsFragment fragment) {
            fragmentRef = new WeakReference<PlayFiGroupsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayFiGroupsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onPlayFiGroupChanged();
            }
        }
    }

    /**
     * Its loadInBackground runs on the AsyncTaskLoader's background thread, so the zone and
     * controller calls in removeGroupFromZones stay off the main thread. The Boolean it returns is
     * passed to onLoadFinished in startGroupLoader.
     */
    private static class GroupDeleteLoader extends AsyncTaskLoader {
        private final PlayFiGroup group;

        private GroupDeleteLoader(Context context, PlayFiGroup group) {
            super(context);
            this.group = group;
        }

        @Override
        public Boolean loadInBackground() {
            return removeGroupFromZones();
        }

        /**
         * Returns whatever controller.deleteGroup returns when the group exists.
         */
        public Boolean removeGroupFromZones() {
            String groupName = group.getName();
            PlayFiController controller = PlayFiController.getInstance();
            if (controller.hasGroup(groupName)) {
                GroupConnectionManager groupConnectionManager = GroupConnectionManager.getInstance();
                ApplicationSingleton applicationSingleton = ApplicationSingleton.getInstance();
                // Zones 0 to 3 are checked in turn. The loop stops at the first zone connecting
                // this group, so at most one zone is cleared, and then the group is deleted. If the
                // controller no longer has the group, no zone is touched and the result is still
                // true.
                for (int i = 0; i < 4; i++) {
                    // Each zone is addressed by the module name "ZoneModule - " followed by the
                    // zone that ApplicationSingleton returns for the index.
                    String moduleName = "ZoneModule - " + applicationSingleton.getZoneByIndex(i);
                    try {
                        PlayFiGroup groupZone = groupConnectionManager.getGroupBeingConnected(moduleName);
                        // Zones are matched to the group by name, but the group is deleted below
                        // by its id.
                        if (groupZone != null && groupZone.getName().contentEquals(groupName)) {
                            // Zone has group trying to delete. Let's set it to null.
                            try {
                                groupConnectionManager.setGroupBeingConnected(null, moduleName);
                            } catch (IllegalStateException e) {
                                AppLogger.error("PlayFiGroupsFragment", "Group Delete - Caught IllegalStateException on setGroupBeingConnected for " + moduleName);
                            }
                            break;
                        }
                    } catch (IllegalStateException e) {
                        // A failed lookup is logged and the loop moves on to the next zone instead
                        // of giving up.
                        AppLogger.error("PlayFiGroupsFragment", "Group Delete - Caught IllegalStateException on getGroupBeingConnected for " + moduleName);
                    }
                }
                return controller.deleteGroup(group.getGroupId());
            }
            return true;
        }
    }

    /**
     * Set in onAttach; every group read and add-time Wi-Fi check goes through it.
     */
    private PlayFiController controller;
    private PollingHandler pollingHandler;
    private PeriodicHandlerThread pollingThread;
    /**
     * The latest list read by buildListItems, or the list copied back in restoreListState. It is
     * used for the 20-group limit and is saved with the list state. It is null until one of those
     * two runs.
     */
    private ArrayList<PlayFiGroup> groups;
    private ProgressDialog pleaseWaitDialog;
    private AlertDialog maximumGroupsDialog;
    private AlertDialog deleteGroupDialog;
    /**
     * Set when the delete dialog opens and kept after Cancel. Saved with the state so that both
     * the dialog and a running delete can be rebuilt for the same group.
     */
    private PlayFiGroup groupToDelete;
    /**
     * True from startGroupLoader until onLoadFinished, so it marks a delete still in progress when
     * state is saved.
     */
    private boolean loaderInitialized;

    @Override
    public void onAttach(Context context) {
        AppLogger.debug("PlayFiGroupsFragment", "onAttach this [" + this + "]");
        super.onAttach(context);
        this.controller = PlayFiController.getInstance();
        this.pollingHandler = new PollingHandler(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected final boolean usesFloatingButton() {
        return true;
    }

    /**
     * The checks run in order: Wi-Fi off shows a toast, 20 or more groups shows the limit dialog,
     * and otherwise the group-name screen is requested. With 20 groups listed, size() >= 20 holds
     * and the limit dialog opens. The broadcast uses the same action and extra as rename in
     * onMenuItemSelected, but passes null where rename passes the group.
     */
    @Override
    protected void onAddClicked(View view) {
        // Launch group name fragment
        if (!controller.isWifiEnabled()) {
            Activity activity = this.getActivity();
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(),
                               R.string.WiFi_is_Off,
                               Toast.LENGTH_SHORT).show();
            }
        } else if ((this.groups != null) && (this.groups.size() >= 20)){
            showMaximumGroupsDialog();
        } else {
            Intent dialogIntent = new Intent();
            dialogIntent.setAction("com.solrovia.playfi.speaker.playfi_group_name_fragment");
            dialogIntent.putExtra("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg", (Serializable) null);
            this.getAppContext().sendBroadcast(dialogIntent);
        }
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.createView(context, container, savedInstanceState);
        // mutate() gives this icon its own drawable state, so the tint does not change other users
        // of the same resource.
        Drawable icon = ContextCompat.getDrawable(this.getActivityContext(), R.drawable.generic_ic_action_add_speaker_group).mutate();
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, ContextCompat.getColor(this.getActivityContext(), R.color.modular_fab_icon_color));
        this.setFloatingButtonIcon(icon);
        return rootView;
    }

    @Override
    public void onResume() {
        // The list is filled at once rather than waiting for the first poll.
        super.onResume();

        // Populate the ListView
        setListItems(buildListItems());

        // Create polling thread if it does not exist
        if (this.pollingThread == null) {
            // Created only when none exists. onPause quits the thread and nulls this field, so
            // each resume starts exactly one fresh thread.
            this.pollingThread = new PeriodicHandlerThread(this.pollingHandler, 1000, "MainPollingThread");
            this.pollingThread.start();
        }
    }

    /**
     * Stops the polling thread.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Nulling the field after quit lets the next onResume create a new thread.
        if (this.pollingThread != null) {
            this.pollingThread.quit();
            this.pollingThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismiss dialogs on destroy. They are recreated on state restore if they were showing.
        if (this.pleaseWaitDialog != null) {
            this.pleaseWaitDialog.dismiss();
            this.pleaseWaitDialog = null;
        }
        if (this.maximumGroupsDialog != null) {
            this.maximumGroupsDialog.dismiss();
            this.maximumGroupsDialog = null;
        }
        if (this.deleteGroupDialog != null) {
            this.deleteGroupDialog.dismiss();
            this.deleteGroupDialog = null;
        }
    }

    @Override
    protected CharSequence getTitle() {
        return this.getResources().getString(R.string.Speaker_Groups);
    }

    @Override
    protected boolean isNavigationVisible() {
        return true;
    }

    @Override
    protected Drawable getNavigationIcon() {
        // The back arrow and the groups icon are drawn as one navigation image and tinted with the
        // menu icon color.
        Drawable drawable = ApplicationSingleton.getInstance().combineImages(this.getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.ic_settings_speaker_groups).mutate();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this.getActivity(), R.color.modular_menu_icon_color));
        return drawable;
    }

    @Override
    protected List<ListItem> buildListItems() {
        ListItem tempItem;
        String deviceText;

        // Add the group items
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        // Stored so the add limit and saved state see the same groups that are displayed.
        this.groups = (ArrayList<PlayFiGroup>) this.controller.getGroups();
        int index = 0;
        // The loop index picks each row's icon color, so colors follow list position and not any
        // group's identity.
        for (PlayFiGroup group : this.groups) {
            // Create new list item
            tempItem = new ListItem(ListItemType.LIST_ITEM_ICON_NUMBER_TEXT_SUBTEXT_CONTEXT_MENU);
            tempItem.setTitle(group.getName());
            // Concatenate device names
            deviceText = "";
            // Device names are joined with ", ", for example devices A, B and C give "A, B, C". A
            // group with no devices gets an empty subtitle and a count of "0".
            List<PlayFiDevice> devices = group.getDevices();
            if (devices.size() > 0) {
                deviceText = deviceText.concat(devices.get(0).getName());
                for (int i = 1; i < devices.size(); ++i) {
                    deviceText = deviceText.concat(", " + devices.get(i).getName());
                }
            }
            tempItem.setSubtitle(deviceText);
            tempItem.setIcon(getGroupIcon(index));
            tempItem.setCountText("" + group.getDevices().size());
            tempItem.setMenuResId(R.menu.playlist_rename_menu);
            // The group is kept as the row's tag so that menu and click handlers can get it back.
            tempItem.setTag(group);
            listItems.add(tempItem);
            ++index;
        }

        // The trailing row is added only when at least one group exists, so no groups gives an
        // empty list. Its null tag makes onItemClick and onMenuItemSelected ignore it.
        if (this.groups.size() > 0) {
            // Add an empty, disabled item at the end of the list
            tempItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
            tempItem.setTitle("");
            tempItem.setEnabled(false);
            tempItem.setTag(null);
            listItems.add(tempItem);
        }

        return listItems;
    }

    /**
     * Tints a fresh copy of the group icon with a color chosen by position, wrapping around the
     * color list. If the list held 5 colors, index 7 would give 7 % 5 = 2.
     */
    private Drawable getGroupIcon(int index) {
        // Get image resource
        Drawable icon = ContextCompat.getDrawable(this.getActivityContext(), R.drawable.modular_icon_speaker_group).mutate();
        icon = DrawableCompat.wrap(icon);
        int customizedIndex = index % SpeakerIconProvider.iconColors.size();
        DrawableCompat.setTint(icon, ContextCompat.getColor(this.getActivityContext(), SpeakerIconProvider.iconColors.get(customizedIndex)));
        return icon;
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem menuItem, ListItem listItem, int index) {
        boolean success = false;

        // Get the group
        PlayFiGroup group = (PlayFiGroup) listItem.getTag();
        if (group != null) {
            switch (menuItem.getItemId()) {
                case R.id.playlist_rename:
                    Intent dialogIntent = new Intent();
                    dialogIntent.setAction("com.solrovia.playfi.speaker.playfi_group_name_fragment");
                    dialogIntent.putExtra("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg", group);
                    this.getAppContext().sendBroadcast(dialogIntent);
                    success = true;
                    break;
                case R.id.playlist_delete:
                    showDeleteGroupDialog(group);
                    success = true;
                    break;
            }
        }

        return success;
    }

    /**
     * The title gives the name and the tag gives the group. Nothing happens for the trailing row,
     * whose tag is null.
     */
    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id, ListItem listItem) {
        // Launch group select device fragment
        String groupName = listItem.getTitle().toString();

        // Get the group
        PlayFiGroup group = (PlayFiGroup) listItem.getTag();
        if (group != null) {
            // Launch edit group fragment
            Intent launchIntent = new Intent();
            launchIntent.setAction("com.solrovia.playfi.speaker.playfi_group_select_device_fragment");
            launchIntent.putExtra("com.solrovia.playfi.speaker.playfi_group_name_string_arg", groupName);
            launchIntent.putExtra("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg", group);
            this.getAppContext().sendBroadcast(launchIntent);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The cast relies on the root of generic_emptyview_text being a TextView.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyText = (TextView) emptyView;
        emptyText.setText(R.string.Create_PlayFi_Group_Button_Below);
        return emptyView;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Groups;
    }

    @Override
    protected void saveListState(Bundle outState, String stateKey) {
        outState.putSerializable(stateKey, this.groups);
        outState.putSerializable("group_to_delete", this.groupToDelete);
        outState.putBoolean("loader_initialized", this.loaderInitialized);
        if (this.pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", this.pleaseWaitDialog.isShowing());
        }
        if (this.maximumGroupsDialog != null) {
            outState.putBoolean("maximum_groups_dialog", this.maximumGroupsDialog.isShowing());
        }
        if (this.deleteGroupDialog != null) {
            outState.putBoolean("delete_group_dialog", this.deleteGroupDialog.isShowing());
        }
    }

    @Override
    protected void restoreListState(Bundle savedInstanceState, String stateKey) {
        // Only PlayFiGroup elements of a saved ArrayList are copied, so a missing or wrong-typed
        // entry restores an empty list.
        ArrayList<PlayFiGroup> groups = new ArrayList<PlayFiGroup>();
        copySerializableGroups(savedInstanceState.getSerializable(stateKey), groups);
        this.groups = groups;
        this.groupToDelete = (PlayFiGroup) savedInstanceState.getSerializable("group_to_delete");
        this.loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        // A delete that was still running when state was saved is reattached without being forced
        // to start again, unless no loader was retained, in which case it is started. Both the flag
        // and the group are needed, because the loader is built from the group.
        if (this.loaderInitialized && this.groupToDelete != null) {
            startGroupLoader(getLoaderManager().getLoader(2002) == null, this.groupToDelete);
        }
        // At most one dialog is reopened, with please-wait taking precedence over the limit dialog
        // and the limit dialog over the delete dialog. A delete dialog is reopened only if its
        // group was restored.
        boolean pleaseWaitDialog = savedInstanceState.getBoolean("please_wait_dialog", false);
        boolean maximumGroupDialog = savedInstanceState.getBoolean("maximum_groups_dialog", false);
        boolean deleteGroupDialog = savedInstanceState.getBoolean("delete_group_dialog", false);
        if (pleaseWaitDialog) {
            showPleaseWaitDialog();
        } else if (maximumGroupDialog) {
            showMaximumGroupsDialog();
        } else if (deleteGroupDialog && this.groupToDelete != null) {
            showDeleteGroupDialog(this.groupToDelete);
        }
    }

    /**
     * Adds to listGroups each PlayFiGroup element of groupsObj, in order. Any other element type
     * is skipped. A null or non-ArrayList argument adds nothing.
     */
    private void copySerializableGroups(Serializable groupsObj, List<PlayFiGroup> listGroups) {
        if (groupsObj instanceof ArrayList) {
            Object obj;
            List<?> groups = (List<?>) groupsObj;
            for (int i=0; i<groups.size(); i++) {
                obj = groups.get(i);
                if (obj instanceof PlayFiGroup) {
                    listGroups.add((PlayFiGroup) obj);
                }
            }
        }
    }

    /**
     * Called by PollingHandler on each poll message, so the list follows controller changes made
     * elsewhere.
     */
    public void onPlayFiGroupChanged() {
        AppLogger.verbose("PlayFiGroupsFragment", "onPlayFiGroupChanged");
        setListItems(buildListItems());
    }

    // Shows a please wait dialog to the user
    private void showPleaseWaitDialog() {
        // Remove old dialog
        dismissPleaseWaitDialog();

        // Create the dialog
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.Please_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
                {
                    return true;
                }
                return false;
            }
        });
        this.pleaseWaitDialog = dialog;
        this.pleaseWaitDialog.show();
    }

    // Dismisses the please wait dialog
    private void dismissPleaseWaitDialog() {
        if (this.pleaseWaitDialog != null) {
            this.pleaseWaitDialog.dismiss();
            this.pleaseWaitDialog = null;
        }
    }

    // Shows the maximum groups dialog
    private void showMaximumGroupsDialog() {
        // Not cancelable, and the first Search press is consumed. The OK button has no listener
        // and only closes the dialog. The dialog is kept in a field so that saveListState can
        // record whether it is showing.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setIcon(R.drawable.warning_icon_yellow);
        alertBuilder.setTitle(R.string.Maximum_Groups);
        alertBuilder.setMessage(R.string.Maximum_Groups_Verbose);
        alertBuilder.setCancelable(false);
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
                {
                    return true;
                }
                return false;
            }
        });
        alertBuilder.setPositiveButton(android.R.string.ok, null);
        this.maximumGroupsDialog = alertBuilder.create();
        this.maximumGroupsDialog.show();
    }

    /**
     * groupToDelete is set before the dialog is built, so a state save while the dialog is open
     * can reopen it for the same group. Cancel only closes the dialog. Delete starts the loader
     * with the field value, which matches the argument unless the field changed in between.
     */
    private void showDeleteGroupDialog(final PlayFiGroup group) {
        this.groupToDelete = group;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(R.string.Delete_Group);
        alertBuilder.setMessage(String.format(getString(R.string.Delete_Item), group.getName()));
        alertBuilder.setCancelable(false);
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
                {
                    return true;
                }
                return false;
            }
        });
        alertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertBuilder.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startGroupLoader(true, groupToDelete);
            }
        });
        this.deleteGroupDialog = alertBuilder.create();
        this.deleteGroupDialog.show();
    }

    /**
     * Marks a delete as running and records its group before touching the loader, so a state save
     * from this point on restores the delete.
     */
    private void startGroupLoader(boolean forceLoad, final PlayFiGroup group) {
        this.loaderInitialized = true;
        this.groupToDelete = group;

        Loader forceLoaded;
        // initLoader reuses an existing loader with id 2002 and calls onCreateLoader only when
        // none exists. So the please-wait dialog is shown here only for a new delete, and a
        // reattached one relies on the restored dialog flag.
        forceLoaded = getLoaderManager().initLoader(2002, null, new LoaderManager.LoaderCallbacks<Boolean>() {
            @Override
            public Loader<Boolean> onCreateLoader(int id, Bundle bundle) {
                AppLogger.verbose("PlayFiGroupsFragment", "onCreateLoader called - group: " + group.getName());
                showPleaseWaitDialog();
                return new GroupDeleteLoader(getActivity(), group);
            }

            @Override
            public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
                AppLogger.verbose("PlayFiGroupsFragment", "onLoadFinished called");
                // Runs on the main thread once the loader returns. It clears the dialog and the
                // running flag and reads the groups again so that the deleted one disappears.
                dismissPleaseWaitDialog();

                loaderInitialized = false;
                // Destroying the loader is needed because initLoader would otherwise hand the
                // finished loader, built for the old group, back to the next delete.
                getLoaderManager().destroyLoader(2002);
                List<ListItem> listItems = buildListItems();
                setListItems(listItems);
            }

            @Override
            public void onLoaderReset(Loader<Boolean> loader) {
                AppLogger.verbose("PlayFiGroupsFragment", "onLoaderReset called");
            }
        });

        // The Delete button passes true. Restoring state passes true only when no loader was
        // retained, so a reattached loader is not started a second time.
        if (forceLoad) {
            forceLoaded.forceLoad();
        }
    }
}
