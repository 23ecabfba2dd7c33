/*
 * Shows the stereo-paired devices of the current zone as a list, and lets the user add, open,
 * rename or delete a pair. Between onResume and onPause a PeriodicHandlerThread is given
 * RefreshHandler and REFRESH_PERIOD; each message that reaches the handler runs refreshItems,
 * which rebuilds the rows with buildListItems and hands them to setListItems. A delete goes from
 * the context menu into deleteDevice, through one of two dialogs, then to startDeviceLoader, where
 * a StereoPairDeleteLoader runs behind a please-wait dialog and onLoadFinished clears the state
 * and refreshes the list. Adding, opening and renaming a pair send broadcasts with fixed action
 * strings. The loader flag, the chosen pair and the dialogs' visibility are saved and restored, so
 * a delete in progress survives recreation.
 */
package com.solrovia.playfi.speaker.ui.stereo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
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
import com.solrovia.playfi.speaker.SpeakerIconProvider;
import com.solrovia.playfi.speaker.ui.stereo.loaders.StereoPairDeleteLoader;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StereoSetupFragment extends BaseListFragment2{

    /**
     * Loader id shared by initLoader, getLoader in restoreState and destroyLoader in
     * onLoadFinished; all three must use the same value for a running delete to be found again.
     */
    private static final int LOADER_DELETE_STEREO_PAIR =  2003;
    private static final long REFRESH_PERIOD = 2000L;
    /**
     * Static and shared by every instance; filled once at class load and passed unchanged to
     * getIconForRules for every row.
     */
    private static final Map<SpeakerIconProvider.ListItemRule, Boolean> ruleStates = new HashMap<>();
    private PeriodicHandlerThread refreshThread;
    private RefreshHandler refreshHandler;
    private PlayFiController controller;
    private ApplicationSingleton themeManager;
    /**
     * True from startDeviceLoader until onLoadFinished; saved so restoreState knows whether a
     * delete was in flight.
     */
    private boolean loaderInitialized;
    /**
     * Pair chosen from the context menu, read by both dialogs' positive buttons when they are
     * clicked, serialized in saveState and cleared once the delete loader finishes.
     */
    private PlayFiDevice deleteDevice;
    private ProgressDialog pleaseWaitDialog;
    private AlertDialog removePairDialog;
    private AlertDialog removeMissingPairDialog;
    private static final String SAVED_KEY_REMOVE_PAIR_DIALOG = "remove_pair_dialog";
    private static final String SAVED_KEY_REMOVE_MISSING_PAIR_DIALOG = "remove_missing_pair_dialog";
    private static final String SAVED_KEY_DELETE_DEVICE = "delete_device";
    private static final String SAVED_KEY_PLEASE_WAIT_DIALOG = "please_wait_dialog";
    private static final String SAVED_KEY_LOADER_INITIALIZED = "loader_initialized";
    private SpeakerIconProvider rowRenderer;


    /**
     * Holds the fragment only through a WeakReference, so pending periodic messages do not keep a
     * destroyed fragment alive; the message's contents are ignored and any message triggers a
     * refresh.
     */
    private static final class RefreshHandler extends Handler {

        private final WeakReference<StereoSetupFragment> fragmentRef;

        private RefreshHandler(StereoSetupFragment fragment) {
            this.fragmentRef = new WeakReference<StereoSetupFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            StereoSetupFragment fragment = fragmentRef.get();
            // When the fragment has already been collected, the message is dropped.
            if (fragment != null) {
                // Refresh the list contents
                fragment.refreshItems();
            }
        }
    }

    static {
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        // Only the name-based, stereo, stereo-missing-speaker and default rules are set to true;
        // every other listed rule is set to false.
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleStates.put(SpeakerIconProvider.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    @Override
    protected String getFragmentTag() {
        return "StereoSetupFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Stereo_Pairs);
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected Drawable getNavigationIcon() {
        // Combines the back arrow and the stereo-pair icon into one drawable; mutate() before
        // tinting keeps the tint from reaching other users of the same drawable state.
        Drawable d = DrawableCompat.wrap(ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.ic_settings_stereo_pair).mutate());
        DrawableCompat.setTint(d, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));
        return d;
    }

    @Override
    protected final boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected View onCreateContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Created before the base view is built, because buildListItems calls rowRenderer without
        // a null check.
        rowRenderer = new SpeakerIconProvider(context);
        View rootView = super.onCreateContentView(context, container, savedInstanceState);
        setActionIcon(R.drawable.generic_ic_add);
        return rootView;
    }

    @Override
    protected void onAddClicked(View v) {
        Intent intent = new Intent();
        // Navigation is requested by broadcast; the action string must match the filter of
        // whichever receiver shows the selection screen.
        intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_select_device_fragment");
        getAppContext().sendBroadcast(intent);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout's root must be a TextView, or the cast below throws ClassCastException.
        View rootView =  inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView textDisplay = (TextView) rootView;
        textDisplay.setText(R.string.Create_a_stereo_pair_Message);
        return rootView;
    }

    @Override
    protected List<ListItem> buildListItems() {
        ArrayList<ListItem> listItems = new ArrayList<>();
        // A null device list yields an empty list, which the base class shows as the empty view.
        List<PlayFiDevice> devices = controller.getDevicesForZone(themeManager.getCurrentZone());
        int iconPosition = 0;

        if (devices != null) {
            for (PlayFiDevice device : devices) {
                // Null entries and devices of any other category are skipped.
                if (device != null && device.getCategory() == PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES){
                    ListItem item = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CONTEXT_MENU);
                    // Cycles through the palette by position. iconPosition only advances when the
                    // renderer reports a reserved colour: with rows A, B, C where only B reserves,
                    // A and B get colour 0 and C gets colour 1.
                    int currentIconPosition = iconPosition % SpeakerIconProvider.iconColors.size();

                    int iconColor = SpeakerIconProvider.iconColors.get(currentIconPosition);
                    String listItemSubText;
                    // getIconForRules fills these holders as out-parameters: a reserved-colour
                    // flag, a subtext flag with its text, and two tint flags.
                    AtomicBoolean reservedColor = new AtomicBoolean(false);
                    AtomicBoolean hasSubText = new AtomicBoolean(false);
                    StringBuilder subText = new StringBuilder();
                    AtomicBoolean blackF = new AtomicBoolean(false);
                    AtomicBoolean redF = new AtomicBoolean(false);

                    Drawable drawable = rowRenderer.getIconForRules(device, iconColor, reservedColor, hasSubText, subText, blackF, redF, ruleStates);
                    if (drawable != null) {
                        if (reservedColor.get()) {
                            iconPosition = iconPosition + 1;
                        }
                        // Kept only when blackF is false. In that case setTintState receives true
                        // as its first argument.
                        int iconTint = -666;
                        if(blackF.get()){
                            // Red needs both flags; redF without blackF leaves the default tint.
                            if(redF.get()){
                                iconTint = ContextCompat.getColor(getContext(), android.R.color.holo_red_dark);
                            }else{
                                iconTint = ContextCompat.getColor(getContext(), android.R.color.black);
                            }
                        }
                        item.setTintState(!blackF.get(),iconTint);

                        // The renderer's subtext is used only when it reports one. Otherwise null
                        // here falls through to the member-name subtitle below.
                        if(hasSubText.get()){
                            listItemSubText = subText.toString();
                        }else{
                            listItemSubText = null;
                        }
                    }else{
                        // Without an icon no tint state is set, and the subtitle comes from the
                        // member names.
                        listItemSubText = null;
                    }

                    item.setTitle(device.getName());
                    item.setIcon(drawable);
                    List<String> memberIds = device.getMemberIds();
                    // memberIds must hold at least one id, since index 0 is read unconditionally.
                    CharSequence sb = device.getMemberName(memberIds.get(0));

                    // Example: members "Left" and "Right" give "Left, Right"; a single member
                    // gives just its name; ids after the second are not shown.
                    if(memberIds.size() > 1){
                        sb = TextUtils.concat(device.getMemberName(memberIds.get(0)), ", ", device.getMemberName(memberIds.get(1)));
                    }

                    if(listItemSubText == null){
                        listItemSubText = sb.toString();
                    }

                    item.setSubtitle(listItemSubText);
                    // The device is stored as row data so onItemClick and onContextMenuItemClick
                    // can read it back with an instanceof check.
                    item.setData(device);
                    item.setMenuResId(R.menu.stereo_setup_menu);
                    listItems.add(item);
                }
            }
        }

        return listItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        AppLogger.debug(TAG, "onItemClick " + position);
        // instanceof also rejects null data, so a row without a device does nothing.
        if (listItem.getData() instanceof PlayFiDevice) {
            PlayFiDevice stereoPair = (PlayFiDevice) listItem.getData();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_edit_fragment");
            intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", stereoPair);
            getAppContext().sendBroadcast(intent);
        }
    }

    @Override
    protected boolean onContextMenuItemClick(PopupMenu menu, MenuItem item, ListItem listItem, int position) {
        AppLogger.verbose(TAG, "onContextMenuItemClick - position clicked: " + position);
        PlayFiDevice device;

        switch (item.getItemId()) {
            case R.id.action_stereo_rename:
                if (listItem.getData() instanceof PlayFiDevice) {
                    device = (PlayFiDevice) listItem.getData();
                    AppLogger.verbose(TAG, "onContextMenuItemClick - RENAME - device: " + device);
                    // Renaming needs exactly two members; a pair that lists one member, for
                    // example, gets a toast.
                    if(device != null && device.getMemberIds().size() == 2){
                        openRenameScreen(device);
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            case R.id.action_stereo_delete:
                if (listItem.getData() instanceof PlayFiDevice) {
                    // Stored before any dialog opens, because both dialogs' buttons read the field
                    // when clicked rather than when built.
                    deleteDevice = (PlayFiDevice) listItem.getData();
                    AppLogger.verbose(TAG, "onContextMenuItemClick - DELETE - mDeleteDevice: " + deleteDevice);
                    // A full pair gets the plain confirmation. Any other member count gets the
                    // missing-speaker warning, whose Continue button also deletes.
                    if(deleteDevice != null && deleteDevice.getMemberIds().size() == 2){
                        showDeleteConfirmDialog();
                    }else{
                        showMissingSpeakerDialog();
                    }
                }

                return true;
        }

        // Unknown menu ids return false so the click is not reported as handled.
        return false;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Fragment;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        controller = PlayFiController.getInstance();
        themeManager = ApplicationSingleton.getInstance();
        // Created with the default Handler constructor on the thread that runs onAttach, so its
        // messages, and the refreshes they trigger, run on that thread's looper.
        refreshHandler = new RefreshHandler(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.debug(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        AppLogger.debug(TAG, "onResume()");
        super.onResume();

        // Create the thread if null
        if (refreshThread == null) {
            // Initialize that refresh thread
            refreshThread = new PeriodicHandlerThread(refreshHandler, REFRESH_PERIOD, "StereoSetupFragment Thread");
            // At most one refresh thread runs at a time: onPause terminates it and clears the
            // field, so the next onResume creates a new one.
            refreshThread.start();
        }
    }

    @Override
    public void onPause() {
        AppLogger.debug(TAG, "onPause()");
        // Stop the thread while the fragment isn't active if its active
        if (refreshThread != null) {
            refreshThread.terminate();
            refreshThread = null;
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(TAG, "onDestroy()");
        // Does nothing when onPause has already cleared the field.
        if (refreshThread != null) {
            refreshThread.terminate();
            refreshThread = null;
        }

        // Dismissing here keeps dialogs from outliving the activity's window. Clearing the fields
        // makes the show methods build new dialogs against the next activity instead of reusing
        // these.
        if(pleaseWaitDialog != null){
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }

        if(removePairDialog != null){
            removePairDialog.dismiss();
            removePairDialog = null;
        }

        if(removeMissingPairDialog != null){
            removeMissingPairDialog.dismiss();
            removeMissingPairDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void saveState(Bundle savedInstanceState, String basePrefix) {
        // deleteDevice is saved even when null, which restoreState reads back as null.
        savedInstanceState.putBoolean(SAVED_KEY_LOADER_INITIALIZED, loaderInitialized);
        savedInstanceState.putSerializable(SAVED_KEY_DELETE_DEVICE, deleteDevice);

        // A dialog's key is written only when that dialog object exists; restoreState reads a
        // missing key as false.
        if (pleaseWaitDialog != null) {
            savedInstanceState.putBoolean(SAVED_KEY_PLEASE_WAIT_DIALOG, pleaseWaitDialog.isShowing());
        }

        if (removePairDialog != null) {
            savedInstanceState.putBoolean(SAVED_KEY_REMOVE_PAIR_DIALOG, removePairDialog.isShowing());
        }

        if (removeMissingPairDialog != null) {
            savedInstanceState.putBoolean(SAVED_KEY_REMOVE_MISSING_PAIR_DIALOG, removeMissingPairDialog.isShowing());
        }

        super.saveState(savedInstanceState, basePrefix);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, final String basePrefix) {
        super.restoreState(savedInstanceState, basePrefix);

        // Whether the delete loader was running
        loaderInitialized = savedInstanceState.getBoolean(SAVED_KEY_LOADER_INITIALIZED);

        // Fetch the delete device if one is present
        deleteDevice = (PlayFiDevice) savedInstanceState.getSerializable(SAVED_KEY_DELETE_DEVICE);

        // If the loader was initialized and the delete device is not null, then re-connect
        // to the previously running loader if it is still active
        if (loaderInitialized && deleteDevice != null) {
            // An existing loader is reattached without starting a second delete for the same
            // pair; only where none was kept is the delete started again.
            startDeviceLoader(getLoaderManager().getLoader(LOADER_DELETE_STEREO_PAIR) == null, deleteDevice);
        }

        // All three default to false, so a bundle without these keys restores no dialog.
        boolean pleaseWaitDialogCache = savedInstanceState.getBoolean(SAVED_KEY_PLEASE_WAIT_DIALOG, false);
        boolean removePairDialogCache = savedInstanceState.getBoolean(SAVED_KEY_REMOVE_PAIR_DIALOG, false);
        boolean removeMissingPairDialogCache = savedInstanceState.getBoolean(SAVED_KEY_REMOVE_MISSING_PAIR_DIALOG, false);

        // At most one dialog is restored, with please-wait taking priority. If the delete loader
        // was just created above, it has already shown please-wait, and showPleaseWaitDialog
        // dismisses that one before showing another, so only one is visible.
        if (pleaseWaitDialogCache) {
            showPleaseWaitDialog();
        } else if (removePairDialogCache) {
            showDeleteConfirmDialog();
        } else if (removeMissingPairDialogCache) {
            showMissingSpeakerDialog();
        }
    }

    /**
     * Display the delete stereo pair dialog confirmation
     */
    private void showDeleteConfirmDialog() {
        // The dialog is built once and reused; deleteDevice is read at click time, so a reused
        // dialog deletes whichever pair is currently stored.
        if (removePairDialog == null) {

            AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
            adBuilder.setTitle(R.string.Are_you_sure);
            adBuilder.setMessage(R.string.This_will_remove_the_stereo_pair);
            adBuilder.setCancelable(true);

            // Consume the search key
            adBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                // Returns true only for the first press of the search key, consuming it; repeats
                // and all other keys go on to the dialog's default handling.
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Search key
                    return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
                }
            });

            adBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                // Do the delete
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (deleteDevice != null) {
                        deleteStereoPair(deleteDevice);
                    }
                }
            });

            // Cancel only dismisses; deleteDevice stays set until the next menu choice replaces
            // it.
            adBuilder.setNegativeButton(android.R.string.cancel, null);

            removePairDialog = adBuilder.create();
        }
        removePairDialog.show();
    }


    private void showMissingSpeakerDialog() {
        if (removeMissingPairDialog == null) {
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
            adBuilder.setTitle(R.string.Missing_Speaker);
            adBuilder.setMessage(R.string.Both_speakers_should_be_present_to_remove_pairing);
            adBuilder.setCancelable(true);

            // Consume the search key
            adBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Search key
                    return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
                }
            });

            // Continue starts the same delete as the confirmation dialog, even though the pair
            // does not have both members.
            adBuilder.setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {

                // Do the delete
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (deleteDevice != null) {
                        deleteStereoPair(deleteDevice);
                    }
                }
            });

            adBuilder.setNegativeButton(android.R.string.cancel, null);

            removeMissingPairDialog = adBuilder.create();
        }
        removeMissingPairDialog.show();
    }

    private void openRenameScreen(PlayFiDevice device) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_name_fragment");
        intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", device);
        // Gives the rename screen this fragment's tag, the same string getFragmentTag returns.
        intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", "StereoSetupFragment");
        getAppContext().sendBroadcast(intent);
    }

    private void deleteStereoPair(PlayFiDevice stereoPair) {
        // A delete started by the user always forces the load.
        startDeviceLoader(true, stereoPair);
    }

    private void startDeviceLoader(boolean forceLoad, final PlayFiDevice stereoPair) {
        // Set before initLoader so a state save during the delete records it.
        loaderInitialized = true;
        // initLoader creates a loader only when none exists for this id; otherwise it reattaches
        // the existing loader to these callbacks without calling onCreateLoader.
        Loader<Boolean> loader = getLoaderManager().initLoader(LOADER_DELETE_STEREO_PAIR, null, new LoaderManager.LoaderCallbacks<Boolean>() {

            @Override
            public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                AppLogger.verbose(TAG, "onCreateLoader called - stereoPair: " + stereoPair.getName());
                // Please-wait is shown only when a new loader is created; a reattached loader
                // relies on restoreState to show the dialog again.
                showPleaseWaitDialog();
                return new StereoPairDeleteLoader(getActivity(), stereoPair);
            }

            @Override
            public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
                AppLogger.verbose(TAG, "onLoadFinished called");

                dismissPleaseWaitDialog();

                // Destroy the loader
                loaderInitialized = false;
                // Destroying the loader matters: otherwise the next initLoader would reuse this
                // finished loader, bound to the old pair, instead of creating one for the new
                // pair.
                getLoaderManager().destroyLoader(LOADER_DELETE_STEREO_PAIR);
                deleteDevice = null;

                // The list is rebuilt from the controller whatever the Boolean result.
                refreshItems();
            }

            @Override
            public void onLoaderReset(Loader<Boolean> loader) {
                AppLogger.verbose(TAG, "onLoaderReset called");
            }
        });

        // When false, as in restoreState with a kept loader, the existing loader is only
        // reattached to these callbacks and not started again.
        if (forceLoad) {
            loader.forceLoad();
        }
    }

    /**
     * Show the please wait dialog
     */
    private void showPleaseWaitDialog() {
        // Dismiss the dialog if already showing
        dismissPleaseWaitDialog();

        // Any earlier dialog was dismissed just above, so only one please-wait dialog exists at a
        // time.
        pleaseWaitDialog = new ProgressDialog(getActivity());
        pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        pleaseWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so back cannot hide it while the delete loader runs; only
        // dismissPleaseWaitDialog removes it.
        pleaseWaitDialog.setCancelable(false);
        pleaseWaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Search key
                return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
            }
        });
        pleaseWaitDialog.show();
    }

    /**
     * Dismiss the please wait dialog
     */
    private void dismissPleaseWaitDialog() {
        // Safe to call repeatedly; clearing the field also stops saveState from recording a
        // dismissed dialog.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    private void refreshItems() {
        // Refresh the list contents
        List<ListItem> listItems = buildListItems();
        setListItems(listItems);
    }

}
