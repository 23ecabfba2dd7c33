/*
 * Shows the Spotify service groups held by PlayFiController as a list, and rebuilds it on resume
 * and whenever the controller reports a Spotify group change while the fragment is resumed. Item
 * clicks and the rename and add actions hand off to other screens through local broadcasts. Delete
 * asks for confirmation and then runs the controller's delete in a loader, off the main thread,
 * behind a non-cancelable wait dialog. The outcome either refreshes the list or shows one of two
 * failure dialogs. The open dialogs, the group being deleted and whether a delete loader is
 * running are written in saveState and rebuilt in restoreState, so they survive recreation.
 */
package com.solrovia.playfi.spotify.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.NegotiationResultEnum;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.ServiceGroup;
import com.solrovia.playfi.sdk.controller.ServiceGroupChangeListener;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Spotify group fragment displays a list of the available Spotify groups
 * that have previously been configured.
 */

public class SpotifyGroupsFragment extends BaseListFragment2 implements ServiceGroupChangeListener {
    /**
     * Fetched in onAttach, so it is set before onResume, the list build and the listener calls use
     * it.
     */
    private PlayFiController groupManager;                 //Interface to PlayFi SDK API's

    // Saved variables
    private AlertDialog deleteWarningDialog;                    //AlertDialog is instance if showing
    private AlertDialog deleteFailedDialog;                     //AlertDialog is instance if showing
    private AlertDialog deleteFailedRetryDialog;                //AlertDialog is instance if showing
    private ProgressDialog pleaseWaitDialog;                    //ProgressDialog is instance if showing
    /**
     * Replaced on every buildListItems call so that saveState stores the list that is currently
     * displayed.
     */
    private ArrayList<ServiceGroup> groups;                //The Spotify groups shown in the list
    /**
     * Written by both confirmDelete and showDeleteFailedRetry, and saved under one shared key for
     * whichever of those dialogs is open.
     */
    private ServiceGroup pendingDeleteGroup;                    //The Service group shown in the delete warning
    /**
     * Set when a delete starts and never cleared afterwards; restoreState only uses it when
     * loaderInitialized is also true.
     */
    private ServiceGroup groupToDelete;                    //The Service group to delete
    /**
     * True from startGroupLoader until onLoadFinished, so a restore during a running delete knows
     * to reattach to or restart the loader.
     */
    private boolean loaderInitialized;                          //True when async loader is initialized

    @Override
    protected String getLogTag() {
        return "SpotifyGroupsFragment";
    }

    @Override
    public void onAttach(Context activity) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");

        super.onAttach(activity);

        groupManager = PlayFiController.getInstance();
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.createContentView(context,container,savedInstanceState);
        final FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) { // This will be false when not using actionbar
            // The up indicator is one image built from the back arrow drawable and the Spotify
            // icon.
            ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
                ab.setHomeAsUpIndicator(
                        ApplicationSingleton.getInstance().combineImages(
                                getResources(),
                                R.drawable.generic_noskin_ic_arrow_back_small,
                                R.drawable.modular_icon_spotify
                        )
                );
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt here because the change listener is detached while paused, so any change made in
        // that time would otherwise not be shown.
        setListItems(buildListItems());

        // Registered only between onResume and onPause, so onServiceGroupChanged never runs while
        // the fragment is paused.
        groupManager.addServiceGroupChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        groupManager.removeServiceGroupChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pleaseWaitDialog!=null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }

        if (deleteWarningDialog!=null) {
            deleteWarningDialog.dismiss();
            deleteWarningDialog = null;
        }

        if (deleteFailedDialog!=null) {
            deleteFailedDialog.dismiss();
            deleteFailedDialog = null;
        }

        if (deleteFailedRetryDialog!=null) {
            deleteFailedRetryDialog.dismiss();
            deleteFailedRetryDialog = null;
        }
    }

    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.Spotify_Speaker_Groups);
    }

    @Override
    protected boolean isContextMenuEnabled() {
        return true;
    }

    @Override
    protected List<ListItem> buildListItems() {
        List<ListItem> items = new ArrayList<>();
        // Asks the controller for the current Spotify groups each time, and keeps them in groups
        // for saveState.
        groups = (ArrayList<ServiceGroup>) groupManager.getServiceGroups(ServiceGroup.ServiceType.SPOTIFY);

        for (ServiceGroup input : groups)
        {
            ListItem output = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);

            output.setText((CharSequence) input.getName());

            // Joins the member device names with ", ". For example, devices named Kitchen and Den
            // give "Kitchen, Den", one device gives just its name, and a group with no devices
            // gives an empty subtext.
            String subtext = "";
            List<PlayFiDevice> members = input.getDevices();

            if (members.size()>0) {
                subtext += members.get(0).getName();
                for (int i = 1; i < members.size(); i++) {
                    PlayFiDevice member = members.get(i);
                    subtext += ", " + member.getName();
                }
            }

            output.setSubText(subtext);

            // The popup menu is built from the playlist rename menu; onItemMenuClick handles its
            // playlist_rename and playlist_delete ids.
            output.setMenuResId(R.menu.playlist_rename_menu);

            // Attaches the group itself so that both click handlers can get it back from the
            // ListItem.
            output.setData(input);

            items.add(output);
        }

        return items;
    }
    @Override
    protected boolean onItemMenuClick(PopupMenu menu, MenuItem item, ListItem listItem, int position) {
        // Returns true only when the item has a group and the menu id is rename or delete, and
        // false otherwise so the click is not treated as handled.
        ServiceGroup group = (ServiceGroup)listItem.getData();
        if (group!=null) {
            switch (item.getItemId()) {
                case R.id.playlist_rename: {
                    Intent intent = new Intent();
                    // Opens the group name screen, passing the chosen group as the rename
                    // argument.
                    intent.setAction("com.solrovia.playfi.spotify.spotify_group_name_fragment");
                    intent.putExtra("com.solrovia.playfi.spotify.spotify_group_rename_serializable_arg", group);
                    getBroadcastManager().sendBroadcast(intent);

                    return true;
                }
                case R.id.playlist_delete: {
                    // Does not delete at once; the confirmation dialog's positive button is what
                    // starts the delete loader.
                    confirmDelete(group);
                    return true;
                }
            }
        }

        return false;
    }
    @Override
    protected void onItemClick(AdapterView<?> a, View v, int position, long id, ListItem item) {
        // Sends both the displayed name and the group to the device selection screen.
        String title = item.getText().toString();
        ServiceGroup group = (ServiceGroup)item.getData();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.spotify_group_select_device_fragment");
        intent.putExtra("com.solrovia.playfi.spotify.spotify_group_name_string_arg",title);
        intent.putExtra("com.solrovia.playfi.spotify.spotify_group_edit_serializable_arg",group);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        // Inflated with no parent and then cast, so the root of this layout must be a TextView.
        final View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        TextView tv = (TextView)view;
        tv.setText(R.string.Create_Spotify_Group);

        return view;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Spotify;
    }

    @Override
    protected void saveState(Bundle outState, String key) {

        // The groups list goes under the base class's key; the delete state and the dialog flags
        // use fixed keys that restoreState reads back.
        outState.putSerializable(key, groups);
        outState.putSerializable("group_to_delete", groupToDelete);
        outState.putBoolean("loader_initialized", loaderInitialized);

        // A flag is only written when its dialog instance exists, and isShowing records whether it
        // is actually on screen rather than just built.
        if (deleteWarningDialog != null)
        {
            outState.putBoolean("delete_warning_dialog", deleteWarningDialog.isShowing());
            outState.putSerializable("dialog_service_group", pendingDeleteGroup);
        }

        if (deleteFailedDialog != null)
            outState.putBoolean("delete_failed_dialog", deleteFailedDialog.isShowing());

        if (deleteFailedRetryDialog != null)
        {
            outState.putBoolean("delete_failed_retry_dialog", deleteFailedRetryDialog.isShowing());
            // This is pendingDeleteGroup, which showDeleteFailedRetry also sets to the group it
            // was handed.
            outState.putSerializable("dialog_service_group", pendingDeleteGroup);
        }

        if (pleaseWaitDialog != null)
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());

    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        final ArrayList<ServiceGroup> newGroups = new ArrayList<>();

        // Rebuilt through copyGroups instead of a direct cast, so a missing or differently typed
        // saved value gives an empty list.
        copyGroups(savedInstanceState.getSerializable(key), newGroups);

        groups = newGroups;
        groupToDelete = (ServiceGroup)savedInstanceState.getSerializable("group_to_delete");
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");

        // force is true only when no loader with this id exists, for example after the process was
        // recreated, so the delete runs again. Otherwise the kept loader is reattached without
        // forcing.
        if (loaderInitialized && groupToDelete != null)
            startGroupLoader(getLoaderManager().getLoader(1002) == null, groupToDelete);

        if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
            // If the restarted loader already showed a wait dialog in onCreateLoader,
            // showPleaseWait dismisses it first, so only one stays on screen.
            showPleaseWait();
        }

        if (savedInstanceState.getBoolean("delete_warning_dialog", false)) {
            // Both the warning dialog and the retry dialog store their group under this one key.
            final ServiceGroup group = (ServiceGroup) savedInstanceState.getSerializable("dialog_service_group");

            if (group != null)
                confirmDelete(group);
        }

        if (savedInstanceState.getBoolean("delete_failed_dialog", false)) {
            showDeleteFailed();
        }

        if (savedInstanceState.getBoolean("delete_failed_retry_dialog", false)) {
            final ServiceGroup group = (ServiceGroup) savedInstanceState.getSerializable("dialog_service_group");

            assert group != null;
            showDeleteFailedRetry(group);
        }

    }

    private void copyGroups(Serializable source, ArrayList<ServiceGroup> destination)
    {
        // Anything other than an ArrayList, including null, leaves destination unchanged, and
        // elements that are not ServiceGroup are skipped.
        if (source instanceof ArrayList<?>) {
            for (int i=0; i<((List)source).size(); i++) {
                final Object obj = ((List)source).get(i);

                if (obj instanceof ServiceGroup)
                    destination.add((ServiceGroup) obj);
            }
        }
    }

    @Override
    public void onServiceGroupChanged(ServiceGroup.ServiceType serviceType) {
        // Changes to other service types are ignored, because this list only shows Spotify groups.
        if (serviceType == ServiceGroup.ServiceType.SPOTIFY) {
            AppLogger.verbose(logTag, "onServiceGroupChanged");
            setListItems(buildListItems());
        }
    }

    private void startGroupLoader(boolean force, final ServiceGroup group) {
        // Both fields are set before the loader starts, so a saveState during the delete records
        // that it is in progress and for which group.
        loaderInitialized = true;
        groupToDelete = group;

        LoaderManager.LoaderCallbacks<NegotiationResultEnum> callbacks = new LoaderManager.LoaderCallbacks<NegotiationResultEnum>() {
            @Override
            public Loader<NegotiationResultEnum> onCreateLoader(int i, Bundle bundle) {
                AppLogger.verbose(logTag, "onCreateLoader called - group: " + group.getName());
                showPleaseWait();
                return new SpotifyGroupLoader(getActivity(), group);
            }

            @Override
            public void onLoadFinished(Loader<NegotiationResultEnum> loader, NegotiationResultEnum result) {
                AppLogger.verbose(logTag, "onLoadFinished called [" + result + "]");
                // The wait dialog is dismissed first, whatever the result.
                dismissPleaseWait();

                loaderInitialized = false;
                // The loader is destroyed so that the next delete makes a new SpotifyGroupLoader
                // for its own group instead of reusing this finished one.
                getLoaderManager().destroyLoader(1002);

                // SUCCESS reloads the list, FAIL_CONNECTED offers a retry with the same group, and
                // FAIL_NOT_CONNECTED shows the plain failure dialog. Any other value only
                // dismisses the wait dialog.
                switch(result) {
                    case SUCCESS: {
                        List<ListItem> items = buildListItems();
                        setListItems(items);
                        break;
                    }
                    case FAIL_CONNECTED:
                        showDeleteFailedRetry(group);
                        break;
                    case FAIL_NOT_CONNECTED:
                        showDeleteFailed();
                        break;
                }
            }

            @Override
            public void onLoaderReset(Loader<NegotiationResultEnum> loader) {
                AppLogger.verbose(logTag, "onLoaderReset called");
            }
        };

        Loader<NegotiationResultEnum> loader = getLoaderManager().initLoader(1002, null, callbacks);

        // SpotifyGroupLoader does not override onStartLoading, so initLoader alone never runs
        // loadInBackground. Only forceLoad starts the delete; restore passes false only to reattach
        // to a kept loader, so it does not delete again.
        if (force)
            loader.forceLoad();
    }

    private void showPleaseWait() {
        // Dismissing any earlier dialog first keeps at most one wait dialog open and referenced.
        dismissPleaseWait();

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.Please_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the back key cannot close it while the delete is still running.
        dialog.setCancelable(false);
        // Swallow the search key
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returns true, consuming the event, only for the first search key event with
                // repeat count 0; every other key passes through.
                return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
            }
        });

        pleaseWaitDialog = dialog;
        pleaseWaitDialog.show();
    }

    private void dismissPleaseWait() {
        if (pleaseWaitDialog != null)
        {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    private void confirmDelete(final ServiceGroup group) {
        if (deleteWarningDialog != null) {
            deleteWarningDialog.dismiss();
            deleteWarningDialog = null;
        }

        final Context context = getActivity();

        // For example, if R.string.Delete reads "Delete" and the group is named Kitchen, the title
        // is "Delete Kitchen?".
        String title = context.getResources().getString(R.string.Delete) + " " + group.getName() + "?";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(R.string.Are_you_sure);
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
            }
        });

        builder.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // force is true so that initLoader followed by forceLoad actually starts the
                // delete.
                startGroupLoader(true, group);
            }
        });

        // A null listener means Cancel only closes the dialog, and no delete starts.
        builder.setNegativeButton(android.R.string.cancel, null);
        // Recorded so that saveState can bring this dialog back for the same group.
        pendingDeleteGroup = group;
        deleteWarningDialog = builder.create();
        deleteWarningDialog.show();
    }

    private void showDeleteFailedRetry(final ServiceGroup group) {
        if (deleteFailedRetryDialog != null) {
            deleteFailedRetryDialog.dismiss();
            deleteFailedRetryDialog = null;
        }

        final Context context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Unable_To_Delete);
        builder.setMessage(R.string.Please_Try_Again);
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
            }
        });

        builder.setNegativeButton(R.string.Cancel, null);
        // Stored for saveState under the same key as the warning dialog's group.
        pendingDeleteGroup = group;
        builder.setPositiveButton(R.string.Try_Again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tries the same group again through the same loader path as the first attempt.
                startGroupLoader(true, group);
            }
        });

        deleteFailedRetryDialog = builder.create();
        deleteFailedRetryDialog.show();
    }

    private void showDeleteFailed() {
        if (deleteFailedDialog != null) {
            deleteFailedDialog.dismiss();
            deleteFailedDialog = null;
        }

        Context context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Unresponsive_PlayFi_Device);
        builder.setMessage(R.string.Please_Reboot_And_Try_Again);
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
            }
        });

        // OK only closes the dialog; no retry is offered for this failure.
        builder.setPositiveButton(R.string.OK, null);
        deleteFailedDialog = builder.create();
        deleteFailedDialog.show();
    }

    @Override
    protected final boolean shouldShowHomeUp() {
        return true;
    }

    @Override
    protected final boolean usesFloatingButton() {
        return true;
    }

    @Override
    protected void onAddGroupClick(View v) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.spotify_group_name_fragment");
        // Sends a null group, whereas the rename action passes the group that was chosen.
        intent.putExtra("com.solrovia.playfi.spotify.spotify_group_rename_serializable_arg", (ServiceGroup)null);
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Runs the controller's group delete on a worker thread and hands the result to onLoadFinished
     * in startGroupLoader. It keeps only the group it was created with.
     */
    private static class SpotifyGroupLoader extends AsyncTaskLoader<NegotiationResultEnum> {
        private final ServiceGroup group;

        @Override
        public NegotiationResultEnum loadInBackground() {
            return negotiate();
        }

        private SpotifyGroupLoader(Context context, ServiceGroup group) {
            super(context);
            this.group = group;
        }

        public NegotiationResultEnum negotiate() {
            // FAIL_NOT_CONNECTED is the default, so a PlayFiDeviceException leads to the plain
            // failure dialog rather than the retry dialog.
            NegotiationResultEnum result = NegotiationResultEnum.FAIL_NOT_CONNECTED;
            try {
                // Passes 30 as the second argument of deleteServiceGroup, and its result becomes
                // the loader result.
                result = PlayFiController.getInstance().deleteServiceGroup(group, 30);
            } catch (PlayFiDevice.PlayFiDeviceException e) {
                // keep fail code
            }

            return result;
        }
    }
}
