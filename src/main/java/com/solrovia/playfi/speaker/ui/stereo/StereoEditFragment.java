/*
 * Shows the actions for one stereo pair, which is passed in through the fragment arguments: switch
 * left and right, rename, and remove pairing. Rename is handed off by local broadcast. Switch and
 * remove go through a confirmation dialog and then a Loader, with id 2003 for switch and 2002 for
 * remove. While a loader runs a please-wait spinner is shown, and when it finishes the fragment
 * asks by broadcast to be closed. saveState records which loaders were running and which dialog
 * was showing, and restoreState reattaches or restarts those loaders and brings back one dialog.
 * If no pair arrives in the arguments, onAttach shows a toast and pops back to the module screen.
 */
package com.solrovia.playfi.speaker.ui.stereo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.speaker.ui.stereo.loaders.StereoPairDeleteLoader;
import com.solrovia.playfi.speaker.ui.stereo.loaders.StereoPairSwitchLoader;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link BaseListFragment2} subclass that displays a list of options that can be applied to a selected stereo
 * pair. Upon selection, the fragment will send a broadcast with an intent with an action to step into a new fragment.
 */
public class StereoEditFragment extends BaseListFragment2 {
    /**
     * Read from the arguments in onAttach and null if absent, which is why every action checks it
     * again.
     */
    private PlayFiDevice stereoPair;

    /**
     * Set only between showPleaseWait and dismissPleaseWait.
     */
    private ProgressDialog pleaseWaitDialog;
    /**
     * Each confirmation dialog is built on first use and then reused until onDestroy clears it.
     */
    private AlertDialog removePairDialog;
    private AlertDialog removeMissingPairDialog;
    private AlertDialog switchPairDialog;

    /**
     * True from the moment a loader is set up until its onLoadFinished; saved in saveState so
     * restoreState can reconnect to a running operation.
     */
    private boolean deleteLoaderInitialized;
    private boolean switchLoaderInitialized;

    /**
     * createListItems stores one of these as each row's data, and onItemClick switches on it.
     */
    private enum StereoMenuItem {
        SWITCH_LEFT_AND_RIGHT,
        RENAME,
        REMOVE_PAIRING,
        BALANCE
    }

    @Override
    protected String getFragmentTag() {
        return "StereoEditFragment";
    }

    @Override
    protected CharSequence getTitle() {
        // Falls back to an empty title when no pair was received.
        return stereoPair != null?stereoPair.getName():"";
    }

    @Override
    protected boolean hasNavigationIcon() {
        return true;
    }

    @Override
    protected Drawable getNavigationIcon() {
        // The back arrow is combined with the stereo pair icon, and mutate() gives the result its
        // own state so the tint below does not spread to other drawables sharing it.
        Drawable drawable = DrawableCompat.wrap(ApplicationSingleton.getInstance().combineImages(getResources(),
                R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.ic_settings_stereo_pair).mutate());

        DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));

        return drawable;
    }

    @Override
    protected List<ListItem> createListItems() {
        List<ListItem> list = new ArrayList<>();

        // The three rows are built in a fixed order: switch, rename, remove.
        ListItem stereoListItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
        stereoListItem.setTitle(getString(R.string.Switch_Left_and_Right));
        stereoListItem.setData(StereoMenuItem.SWITCH_LEFT_AND_RIGHT);
        list.add(stereoListItem);

        stereoListItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
        stereoListItem.setTitle(getString(R.string.Rename));
        stereoListItem.setData(StereoMenuItem.RENAME);
        list.add(stereoListItem);

        stereoListItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
        stereoListItem.setTitle(getString(R.string.Remove_Pairing));
        stereoListItem.setData(StereoMenuItem.REMOVE_PAIRING);
        list.add(stereoListItem);

        return list;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long rowId, ListItem mListItem) {
        StereoMenuItem which = (StereoMenuItem) mListItem.getData();

        switch(which) {
            case SWITCH_LEFT_AND_RIGHT:
                // Switching needs a pair with exactly two child devices; otherwise only the
                // Device_Missing toast is shown.
                if ((stereoPair == null) || (stereoPair.getChildDevices().size() != 2)) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                } else {
                    showSwitchPairDialog();
                }
                break;
            case RENAME:
                AppLogger.verbose(logTag, "RENAME - mEditDevice: " + stereoPair);
                if ((stereoPair == null) || (stereoPair.getChildDevices().size() != 2)) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                } else {
                    openRenameFragment(stereoPair);
                }
                break;
            case REMOVE_PAIRING:
                // Removal is never refused outright: a pair without exactly two children gets the
                // missing-speaker dialog instead, whose Continue button still calls removePair.
                if ((stereoPair == null) || (stereoPair.getChildDevices().size() != 2)) {
                    showRemoveMissingPairDialog();
                } else {
                    showRemovePairDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Cleared first so that a reattach without arguments does not keep a previous device.
        stereoPair = null;

        // Cache the device that we are going to edit
        Bundle args = getArguments();
        if(args != null) {
            stereoPair = (PlayFiDevice) args.getSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
        }

        // Shows Device_Lost and broadcasts a pop back to the ModuleFragment tag.
        if (stereoPair == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Lost, Toast.LENGTH_SHORT).show();
            popToModuleFragment();
        }
    }

    @Override
    public void onDestroy() {
        // Every dialog is dismissed and nulled here, so none outlives the fragment and the next
        // show builds a fresh one.
        super.onDestroy();

        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }

        if (removePairDialog != null) {
            removePairDialog.dismiss();
            removePairDialog = null;
        }

        if (removeMissingPairDialog != null) {
            removeMissingPairDialog.dismiss();
            removeMissingPairDialog = null;
        }

        if (switchPairDialog != null) {
            switchPairDialog.dismiss();
            switchPairDialog = null;
        }
    }

    @Override
    protected void saveState(Bundle outState, String tag) {
        // Save the state of our loaders and inputs
        outState.putBoolean("delete_loader_initialized", deleteLoaderInitialized);
        // Both loader flags are always written; each dialog flag below is written only when that
        // dialog exists, and a missing key reads back as false on restore.
        outState.putBoolean("switch_loader_initialized", switchLoaderInitialized);

        if(pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
        if(removePairDialog != null) {
            outState.putBoolean("remove_pair_dialog", removePairDialog.isShowing());
        }
        if (removeMissingPairDialog != null) {
            outState.putBoolean("remove_missing_pair_dialog", removeMissingPairDialog.isShowing());
        }
        if (switchPairDialog != null) {
            outState.putBoolean("switch_pair_dialog", switchPairDialog.isShowing());
        }

        // Save the parent fragment's state here
        super.saveState(outState, tag);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String tag) {
        // Restore the parent fragment's state first
        super.restoreState(savedInstanceState, tag);

        // Restore the state processors that were spinning up
        deleteLoaderInitialized = savedInstanceState.getBoolean("delete_loader_initialized");
        // A kept loader is reattached, not started again; one that was not kept is started.
        if(deleteLoaderInitialized && stereoPair != null) {
            initDeleteLoader(getLoaderManager().getLoader(2002) == null, stereoPair);
        }
        switchLoaderInitialized = savedInstanceState.getBoolean("switch_loader_initialized");
        if(switchLoaderInitialized && stereoPair != null) {
            // Same reattach-or-start step for the switch loader, with id 2003.
            initSwitchLoader(getLoaderManager().getLoader(2003) == null, stereoPair);
        }

        // Restore the loading dialog for the process above
        boolean pleaseWaitDialog = savedInstanceState.getBoolean("please_wait_dialog", false);
        boolean removePairDialog = savedInstanceState.getBoolean("remove_pair_dialog", false);
        boolean removeMissingPairDialog = savedInstanceState.getBoolean("remove_missing_pair_dialog", false);
        boolean switchPairDialog = savedInstanceState.getBoolean("switch_pair_dialog", false);
        if(pleaseWaitDialog) {
            showPleaseWait();
        } else if(removePairDialog) {
            showRemovePairDialog();
        } else if (removeMissingPairDialog) {
            showRemoveMissingPairDialog();
        } else if (switchPairDialog) {
            showSwitchPairDialog();
        }
    }

    private void showRemovePairDialog() {
        if(removePairDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Are_you_sure);
            builder.setMessage(R.string.This_will_remove_the_stereo_pair);
            builder.setCancelable(true);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // The first press of the search key is consumed so the dialog ignores it;
                    // other keys keep their default handling.
                    return keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (stereoPair != null) {
                        removePair(stereoPair);
                    }
                }
            });
            // A null listener leaves cancel to the dialog's default dismiss behavior.
            builder.setNegativeButton(android.R.string.cancel, null);
            removePairDialog = builder.create();
        }

        removePairDialog.show();
    }

    private void showRemoveMissingPairDialog() {
        if(removeMissingPairDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Missing_Speaker);
            builder.setMessage(R.string.Both_speakers_should_be_present_to_remove_pairing);
            builder.setCancelable(true);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialogInterface, final int keyCode,
                                     final KeyEvent keyEvent) {
                    return keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
                }
            });
            builder.setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface,final int i) {
                    // Continue takes the same removal path as the normal confirmation.
                    if (stereoPair != null) {
                        removePair(stereoPair);
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            removeMissingPairDialog = builder.create();
        }

        removeMissingPairDialog.show();
    }

    private void showSwitchPairDialog() {
        if(switchPairDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Are_you_sure);
            builder.setMessage(R.string.This_will_switch_the_left_and_right_channels);
            builder.setCancelable(true);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    return keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (stereoPair != null) {
                        // Confirming hands the pair to switchPair, which runs on loader 2003.
                        switchPair(stereoPair);
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            switchPairDialog = builder.create();
        }

        switchPairDialog.show();
    }

    private void openRenameFragment(final PlayFiDevice stereoPair) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_name_fragment");
        intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", stereoPair);
        // The rename screen gets the pair and StereoSetupFragment as its return tag.
        intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", "StereoSetupFragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    private void removePair(final PlayFiDevice stereoPair) {
        // A removal the user asked for always forces a load, unlike one restored from saved state.
        initDeleteLoader(true, stereoPair);
    }

    private void initDeleteLoader(boolean forceLoad, final PlayFiDevice stereoPair) {
        // The flag is set before initLoader, so a saveState during the operation records it.
        deleteLoaderInitialized = true;

        // initLoader calls onCreateLoader only when no loader with id 2002 exists yet; if one
        // does, these callbacks are attached to it instead.
        Loader<Boolean> loader = getLoaderManager().initLoader(2002, null,
                new LoaderManager.LoaderCallbacks<Boolean>() {
                    @Override
                    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                        AppLogger.verbose(logTag, "initializeDeleteLoader - onCreateLoader called - stereoPair: " + stereoPair.getName());
                        // The spinner appears when the loader is created, not when a kept loader
                        // is reattached; restoreState covers that case through its saved flag.
                        showPleaseWait();
                        return new StereoPairDeleteLoader(getActivity(), stereoPair);
                    }

                    @Override
                    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
                        AppLogger.verbose(logTag, "initializeDeleteLoader - onLoadFinished called");
                        // The Boolean result is not examined; success and failure alike dismiss
                        // the spinner and finish the fragment.
                        dismissPleaseWait();
                        deleteLoaderInitialized = false;
                        // Destroying loader 2002 makes a later removal create a new loader,
                        // instead of initLoader handing back the finished one and delivering its
                        // old result.
                        getLoaderManager().destroyLoader(2002);
                        // Pop the stack in the activity via broadcast
                        finishCurrentFragment();
                    }

                    @Override
                    public void onLoaderReset(Loader<Boolean> loader) {
                        AppLogger.verbose(logTag, "initializeDeleteLoader - onLoaderReset called");
                    }
                });

        if(forceLoad) {
            loader.forceLoad();
        }
    }

    private void switchPair(final PlayFiDevice stereoPair) {
        initSwitchLoader(true, stereoPair);
    }

    private void initSwitchLoader(boolean forceLoad, final PlayFiDevice stereoPair) {
        // The flag is set before initLoader, so a saveState during the switch records it.
        switchLoaderInitialized = true;

        // Same flow as the delete loader, using id 2003 and StereoPairSwitchLoader.
        Loader<Boolean> loader = getLoaderManager().initLoader(2003, null,
                new LoaderManager.LoaderCallbacks<Boolean>() {
                    @Override
                    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                        AppLogger.verbose(logTag, "initializeSwitchLoader - onCreateLoader called - stereoPair: " + stereoPair.getName());
                        showPleaseWait();
                        return new StereoPairSwitchLoader(getActivity(), stereoPair);
                    }

                    @Override
                    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
                        AppLogger.verbose(logTag, "initializeSwitchLoader - onLoadFinished called");
                        // As with removal, the result is ignored and the fragment closes either
                        // way.
                        dismissPleaseWait();
                        switchLoaderInitialized = false;
                        // Destroying loader 2003 lets the next switch start a fresh load.
                        getLoaderManager().destroyLoader(2003);
                        // Pop the stack in the activity via broadcast
                        finishCurrentFragment();
                    }

                    @Override
                    public void onLoaderReset(Loader<Boolean> loader) {
                        AppLogger.verbose(logTag, "initializeSwitchLoader - onLoaderReset called");
                    }
                });

        if(forceLoad) {
            loader.forceLoad();
        }
    }

    private void showPleaseWait() {
        // Any existing spinner is dismissed first, so showing it from restoreState and again from
        // onCreateLoader still leaves only one on screen.
        dismissPleaseWait();
        pleaseWaitDialog = new ProgressDialog(getActivity());
        pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        pleaseWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot dismiss the spinner while a loader is still running.
        pleaseWaitDialog.setCancelable(false);
        pleaseWaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
            }
        });

        pleaseWaitDialog.show();
    }

    private void dismissPleaseWait() {
        if(pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    private void popToModuleFragment() {
        // Asks by broadcast for the back stack to be popped to the ModuleFragment tag.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    private void finishCurrentFragment() {
        // Carries no extras; the broadcast's receiver closes the current fragment.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.finish_current_fragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }
}
