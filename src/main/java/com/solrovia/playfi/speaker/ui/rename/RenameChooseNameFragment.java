/*
 * Shows a list of preset room names plus a custom-name entry for one device, and renames the
 * device to the chosen preset. The device and the tag to return to come from the fragment
 * arguments in onAttach. A preset tap either sends the rename command at once when the controller
 * is ready for the current zone, or runs a RenameDeviceLoader in the background behind a modal
 * progress dialog. The custom entry sends its own broadcast instead of renaming. loaderInitialized
 * and pendingName are saved with the state, so a rename in progress can be picked up again after
 * the fragment is recreated, and the screen is left through the pop-to-tag broadcast.
 */
package com.solrovia.playfi.speaker.ui.rename;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.speaker.SpeakerIconTinter;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Fragment used for choosing a name to assign to a PlayFi Device.
 * </p>
 * This Fragment presents predefined names which can be chosen. Each choice is identified by a constant of the
 * {@link RoomType} enum.
 */
public class RenameChooseNameFragment extends BaseListFragment2 {

    /**
     * True from the moment a rename loader is started until onLoadFinished clears it; it is saved,
     * and together with a non-empty pendingName it tells restoreExtraState to reattach or restart
     * the loader.
     */
    private boolean loaderInitialized;
    /**
     * Created lazily by showPleaseWait and set back to null whenever it is dismissed, so null
     * means no dialog is on screen.
     */
    private ProgressDialog progressDialog;
    /**
     * The device being renamed, read from the arguments in onAttach; if they carry none it stays
     * null and the screen pops itself right away.
     */
    private PlayFiDevice deviceRemoteName;
    /**
     * The name handed to the background loader, kept so it survives recreation; it is not cleared
     * when the loader finishes, so restore depends on loaderInitialized being false to skip it.
     */
    private String pendingName;
    /**
     * Tag of the fragment to pop back to; it defaults to "ModuleFragment" when the arguments lack
     * it, and stays null when there are no arguments at all.
     */
    private String returnFragmentTag;

    @Override
    protected String getFragmentTag() {
        return "RenameChooseNameFragment";
    }

    @Override
    protected CharSequence getTitle() {
        // Falls back to an empty name, so without a device the title is the Rename string followed
        // by a trailing space.
        return getString(R.string.Rename) + " " + ((deviceRemoteName != null) ? deviceRemoteName.getName() : "");
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Drawable getHomeIcon() {
        // mutate gives the combined back-arrow-plus-rename drawable its own state, so the tint set
        // below does not spill onto other drawables that share its resources.
        Drawable homeDrawable = DrawableCompat.wrap(
                ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.ic_settings_rename).mutate());
        DrawableCompat.setTint(homeDrawable, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));
        return homeDrawable;
    }

    @Override
    protected List<ListItem> createListItems() {
        // Seven fixed entries in list order; each carries a RoomType tag, which onItemClick reads
        // to tell the custom entry from the presets.
        List<ListItem> listItems = new ArrayList<>();
        Context context = getFragmentContext();

        // The title doubles as the new name: for a preset, onItemClick sends exactly this
        // localized string to the device.
        ListItem bathroomListItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        bathroomListItem.setTitle(getString(R.string.Bathroom));
        bathroomListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_bathroom));
        bathroomListItem.setTag(RoomType.BATHROOM);
        listItems.add(bathroomListItem);

        ListItem bedroomListItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        bedroomListItem.setTitle(getString(R.string.Bedroom));
        bedroomListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_bedroom));
        bedroomListItem.setTag(RoomType.BEDROOM);
        listItems.add(bedroomListItem);

        ListItem kitchenListItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        kitchenListItem.setTitle(getString(R.string.Kitchen));
        kitchenListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_kitchen));
        kitchenListItem.setTag(RoomType.KITCHEN);
        listItems.add(kitchenListItem);

        ListItem livingRoomListItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        livingRoomListItem.setTitle(getString(R.string.Living_Room));
        livingRoomListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_living_room));
        livingRoomListItem.setTag(RoomType.LIVING_ROOM);
        listItems.add(livingRoomListItem);

        ListItem masterBedroomListItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        masterBedroomListItem.setTitle(getString(R.string.Master_Bedroom));
        masterBedroomListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_master_bedroom));
        masterBedroomListItem.setTag(RoomType.MASTER_BEDROOM);
        listItems.add(masterBedroomListItem);

        ListItem officeListItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        officeListItem.setTitle(getString(R.string.Office));
        officeListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_office));
        officeListItem.setTag(RoomType.OFFICE);
        listItems.add(officeListItem);

        ListItem customNameListItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT);
        // The ellipsis only decorates the custom entry; its title is never sent, because the
        // CUSTOM_NAME tag takes the other branch.
        customNameListItem.setTitle(getString(R.string.Custom_Name) + "\u2026");
        customNameListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_custom_name));
        customNameListItem.setTag(RoomType.CUSTOM_NAME);
        listItems.add(customNameListItem);

        return listItems;
    }

    /**
     * Every icon gets the same rename colour from resources, applied through SpeakerIconTinter.
     */
    private Drawable getTintedIcon( Context context, int drawableResId) {
        return SpeakerIconTinter.tint(ContextCompat.getDrawable(context, drawableResId), ContextCompat.getColor(context, R.color.modular_icon_rename_color));
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // The cast holds because createListItems sets a RoomType tag on each item.
        RoomType roomType = (RoomType) item.getTag();

        // The custom entry renames nothing here; it broadcasts the device and the return tag so
        // the naming can go on elsewhere, and this screen does not pop.
        if ( roomType == RoomType.CUSTOM_NAME ) {
            Intent renameIntent = new Intent();
            renameIntent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_custom_name_fragment");
            renameIntent.putExtra("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra", deviceRemoteName);
            renameIntent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
            getBroadcastManager().sendBroadcast(renameIntent);
        }
        else {
            // Any other entry uses its displayed title as the name; for example, tapping the
            // Kitchen row sends the Kitchen string in the current language.
            CharSequence name = item.getTitle();
            if ( name != null ) {
                PlayFiController qSetupCntr = PlayFiController.getInstance();
                // With the controller ready for the current zone, command 4000001 is sent directly
                // and the screen pops at once, with the success toast shown and the result of
                // sendCommand never looked at; otherwise the rename goes through the background
                // loader, which waits for a Boolean result.
                if (qSetupCntr.isControllerReady(ApplicationSingleton.getInstance().getCurrentZone())) {
                    AppLogger.debug("RenameChooseNameFragment", "renameDevice - name: " + name + ", device: " + deviceRemoteName.getName());
                    qSetupCntr.sendCommand(4000001, "de23hn2207d99r74hkp169a3fyz035h633t65o94", deviceRemoteName, name);
                    showRenameToast(deviceRemoteName.getName(), name.toString());
                    popToTag();
                } else {
                    loaderInitialized = true;
                    renameDeviceRemote(name.toString(), deviceRemoteName);
                }
            }
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        deviceRemoteName = null;
        Bundle extras = getArguments();
        if( extras != null ) {
            deviceRemoteName = (PlayFiDevice) extras.getSerializable("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
            // The return tag defaults to "ModuleFragment" when the arguments do not carry one.
            returnFragmentTag = extras.getString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "ModuleFragment");
        }
        // Missing arguments or a missing device end the screen with a short toast and the pop
        // broadcast.
        if( deviceRemoteName == null ){
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            popToTag();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it is not left attached to a window after the
        // fragment is gone.
        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void saveExtraState(Bundle outState, String tag) {
        super.saveExtraState(outState, tag);
        outState.putBoolean("loader_initialized", loaderInitialized);
        outState.putString("new_name", pendingName);
        // The dialog flag is written only when a dialog object exists; restore reads it with a
        // false default, so having no dialog means no dialog after recreation.
        if ( progressDialog != null ) {
            outState.putBoolean("please_wait_dialog" ,progressDialog.isShowing());
        }
    }

    @Override
    protected void restoreExtraState(Bundle outState, String tag) {
        super.restoreExtraState(outState, tag);

        loaderInitialized = outState.getBoolean("loader_initialized");
        pendingName = outState.getString("new_name");
        // A rename is resumed only when one was in flight and a name was saved. forceLoad is true
        // only when the LoaderManager no longer holds loader 2020; if it still does, initLoader
        // just reattaches the new callbacks and the result arrives in onLoadFinished.
        if (loaderInitialized && StringUtils.isNotEmpty(pendingName)) {
            if ( deviceRemoteName != null) {
                AppLogger.debug("RenameChooseNameFragment", "onRestoreDataSet - RENAME for " + deviceRemoteName.getName());
                startRenameLoader(getLoaderManager().getLoader(2020) == null, pendingName, deviceRemoteName);
            }
        }
        // Shows the progress dialog again if it was visible at save time, because the new fragment
        // instance starts with no dialog object.
        if ( outState.getBoolean("please_wait_dialog", false) ) {
            showPleaseWait();
        }
    }

    /**
     * Records the name for state saving before starting, so a recreation during the load can
     * restart it with the same name.
     */
    private void renameDeviceRemote(final String name, final PlayFiDevice device) {
        AppLogger.debug("RenameChooseNameFragment", "renameDeviceRemote - name: " + name + ", device: " + device.getName());
        pendingName = name;
        startRenameLoader(true, name, device);
    }

    /**
     * Shared by a fresh start (forceLoad true) and by restore; id 2020 ties the loader to this
     * screen. The callbacks capture name and device, so the loader and the toast use the values
     * from this call.
     */
    private void startRenameLoader(boolean forceLoad, final String name, final PlayFiDevice device) {

        loaderInitialized = true;
        // initLoader calls onCreateLoader only when no loader 2020 exists; an existing one is kept
        // and given these callbacks.
        Loader<Boolean> loader = getLoaderManager().initLoader(2020, null, new LoaderManager.LoaderCallbacks<Boolean>() {

            @Override
            public Loader<Boolean> onCreateLoader(int arg0, Bundle arg1) {
                AppLogger.verbose("RenameChooseNameFragment", "onCreateLoader called" + " - name: " + name + ", device: " + device.getName());
                // The progress dialog appears only when a new loader is actually created.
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
                AppLogger.verbose("RenameChooseNameFragment", "onLoadFinished called");
                hidePleaseWait();

                // The flag is cleared on every finish. The toast and the return happen only when
                // the rename succeeded. Otherwise the screen stays open.
                loaderInitialized = false;
                // Destroying the loader after each result means a later tap creates a fresh loader
                // with the new name instead of reusing this finished one.
                getLoaderManager().destroyLoader(2020);
                // Only an explicit TRUE counts as success; FALSE or null leaves the list open for
                // another try, with no message.
                if (Boolean.TRUE.equals(arg1)) {
                    showRenameToast(device.getName(), name);
                    popToTag();
                }
            }

            @Override
            public void onLoaderReset(final Loader<Boolean> arg0) {
                AppLogger.verbose("RenameChooseNameFragment", "onLoaderReset called");
            }
        });
        // RenameDeviceLoader does not override onStartLoading, so without forceLoad the
        // AsyncTaskLoader would never call loadInBackground.
        if ( forceLoad ) {
            loader.forceLoad();
        }
    }

    private void showRenameToast(String currentName, String newName ){
        // Uses the application context so the toast can still show after the fragment pops; the
        // old name is read from the device object as it was passed in.
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Rename_Old_To_New, currentName, newName), Toast.LENGTH_SHORT).show();
    }

    private void showPleaseWait() {
        // One dialog is built lazily and then reused by later calls until hidePleaseWait drops it.
        if ( progressDialog == null ) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the back key and outside taps cannot close it while the rename
            // runs.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes the first press of the search key so it cannot act while the dialog
                    // is up; repeated presses and all other keys are left unhandled.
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
            // Nulling it makes the next showPleaseWait build a new dialog.
            progressDialog = null;
        }
    }

    /**
     * Leaving this screen is done by broadcasting the pop action with returnFragmentTag; nothing
     * here pops the back stack directly.
     */
    private void popToTag(){
        Intent returnToIntent = new Intent();
        returnToIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        returnToIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        getBroadcastManager().sendBroadcast(returnToIntent);
    }

    /**
     * Tags for the list items; only CUSTOM_NAME is tested, and every other constant takes the
     * preset path.
     */
    private enum RoomType {
        BATHROOM,
        BEDROOM,
        KITCHEN,
        LIVING_ROOM,
        MASTER_BEDROOM,
        OFFICE,
        CUSTOM_NAME
    }

}
