/*
 * Lists the surround-sound setups known to the controller, sorted by name, and lets the user add,
 * edit, rename or delete them through broadcasts to other screens. It also drives the rear-channel
 * delete flow: mark the setup pending, wait for the rear-channel zone to pair (timing out after
 * about 25 seconds), send the delete request, then finish on a success or failure event. The setup
 * state, pending-delete setup and pairing counter are mirrored into SurroundSetupManager on every
 * change, so onResume can read them back and continue a flow that was interrupted while the
 * fragment was paused. Listeners are registered in onResume and removed in onPause.
 */
package com.solrovia.playfi.surroundsound;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ControllerEventListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.SetupChangeListener;
import com.solrovia.playfi.sdk.controller.SpeakerChannel;
import com.solrovia.playfi.sdk.update.UpdateAvailability;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.SpeakerIconProvider;
import com.solrovia.playfi.speaker.SpeakerIconProvider.ListItemRule;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RearChannelListFragment extends BaseListFragment implements ControllerEventListener, SetupChangeListener {

    /**
     * One on/off flag per icon rule, built once and passed unchanged to
     * SpeakerIconProvider.getIcon for every list item.
     */
    private static final Map<ListItemRule, Boolean> defaultRuleStates = new HashMap<>();

    static {
        defaultRuleStates.put(ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_SPOTIFY_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_BLUETOOTH_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_PAIRED_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_LINKED_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_LINE_IN_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_IN_UPDATE_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_STEREO_RULE, false);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, false);
        defaultRuleStates.put(ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    //Member Variables
    private final PlayFiController playFiController = PlayFiController.getInstance();
    /**
     * Orders setups by name using case-sensitive String.compareTo, so "Zone" sorts before "attic".
     */
    private final SetupComparator setupComparator = new SetupComparator();

    /**
     * Non-null only while a pairing timeout is running; stopPairingTimer saves its count and
     * clears this field.
     */
    private PairingTimerTask pairingTimerTask;

    /**
     * These three fields are local copies of SurroundSetupManager state. They are reloaded in
     * onResume and written back through setSetupState, setPendingDeleteSetup and
     * setPairingCounter.
     */
    private SurroundSetupManager.SetupState setupState;
    private ExtendedDevice pendingDeleteSetup;
    private SpeakerIconProvider speakerIconProvider;

    private int pairingCounter;
    /**
     * Read from the arguments in onCreate and forwarded to the delete screen.
     */
    private boolean updateEntry;

    /**
     * The flag is stored under "UpdateEntry", the key onCreate reads. A fragment built without
     * these arguments has null arguments, and onCreate would throw.
     */
    public static RearChannelListFragment newInstance(boolean updateEntry) {
        RearChannelListFragment rearChannelListFragment = new RearChannelListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("UpdateEntry", updateEntry);
        rearChannelListFragment.setArguments(bundle);
        return rearChannelListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateEntry = this.getArguments().getBoolean("UpdateEntry");
    }

    @Override
    protected String getLogTag() {
        return "RearChannelListFragment";
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // Inflated without a parent, so the padding is applied in code rather than taken from the
        // layout root.
        TextView text = (TextView) layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        text.setText(R.string.Press_The_Add_Button_Below_To_Setup_Surround_Sound);
        int padding = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        text.setPadding(padding, 0, padding, 0);
        return text;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RearChannel_List;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Surround_Sound);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Drawable getNavigationIcon() {
        // The drawable is mutated before tinting so the tint stays on this copy and does not reach
        // other users of the same resource.
        Drawable mutatedDrawable = DrawableCompat.wrap(ApplicationSingleton.getInstance().getSkinDrawable(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.modular_icon_surround_sound).mutate());
        DrawableCompat.setTint(mutatedDrawable, getResources().getColor(R.color.modular_menu_icon_color));
        return mutatedDrawable;
    }

    @Override
    protected boolean isFloatingActionButtonEnabled() {
        return true;
    }

    @Override
    protected View createContentView(Context context, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Created before the list view, so it exists before any call to buildListItems, which
        // needs it for every row.
        speakerIconProvider = new SpeakerIconProvider(context);
        View listView = super.createContentView(context, viewGroup, savedInstanceState);

        setFloatingActionButtonIcon(R.drawable.generic_ic_add);

        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload any flow state left by an earlier instance or by the last pause.
        setupState = SurroundSetupManager.getSetupState();
        pendingDeleteSetup = SurroundSetupManager.getPendingDeleteSetup();
        pairingCounter = SurroundSetupManager.getPairingCounter();

        AppLogger.log("RearChannelListFragment", "onResume State [" + setupState + "], Deleting Setup [" + pendingDeleteSetup + "] Pair Timer ["
                + pairingCounter + "]");

        // Update view
        refreshList();

        // Setup changes are followed while the fragment is resumed. The controller-event listener
        // is only added below when a flow is active, or later by setPendingDeleteSetup.
        playFiController.addSetupChangeListener((SetupChangeListener) this);

        switch (setupState) {
            case IDLE_STATE:
                break;
            case PAIRING_IN_PROGRESS_STATE:
                playFiController.addControllerEventListener((ControllerEventListener) this);
                // If pairing finished while the fragment was paused, the delete request is sent
                // now instead of restarting the timer.
                if (playFiController.isZonePaired(ControllerEnums.ZoneType.REAR_CHANNEL_ZONE)) {
                    AppLogger.log("RearChannelListFragment", "onResume - Paired");
                    onPaired();
                } else {
                    // The timer resumes from the saved count rather than from zero. A count saved
                    // at 10 leaves about 15 more seconds before the timeout.
                    if (pendingDeleteSetup != null && pairingCounter >= 0) {
                        AppLogger.log("RearChannelListFragment", "onResume - Pairing in progress");
                        startPairingTimer(pairingCounter);
                    }
                }
                break;
            case REAR_CHANNEL_DELETE_IN_PROGRESS_STATE:
                // Events that arrived while paused were not delivered, so the last recorded
                // rear-channel event is checked to catch up.
                ControllerEvent lastControllerEvent = playFiController.getLastControllerEvent(ControllerEnums.ZoneType.REAR_CHANNEL_ZONE);
                boolean resumeDeleteRearChannel = true;

                AppLogger.log("RearChannelListFragment", "onResume - Delete in progress, state [" + lastControllerEvent + "]");

                // Reset state if the rear channel connection is gone
                if (lastControllerEvent != null) {
                    // Any of these four events means the rear-channel connection is gone. The flow
                    // drops to idle and the listener is not re-added. Other events fall through
                    // and keep the delete going.
                    switch (lastControllerEvent) {
                        case COMMUNICATION_LOST:
                        case POWER_OFF:
                        case TAKEN_OVER:
                        case STATE_UNPAIRED:
                            resumeDeleteRearChannel = false;
                            onConnectionLost();
                    }
                }

                if (resumeDeleteRearChannel) {
                    playFiController.addControllerEventListener((ControllerEventListener) this);
                    // A non-null result means the delete finished while paused. Null means it is
                    // still running, and the completion event will arrive through
                    // onControllerEvent.
                    Boolean result = playFiController.getRearChannelDeleteResult();

                    AppLogger.log("RearChannelListFragment", "onResume - Delete in progress, Result [" + result + "]");
                    if (result != null) {
                        onDeleteComplete(result);
                    }
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AppLogger.log("RearChannelListFragment", "onPause");

        // Stopping saves the current count to SurroundSetupManager, so onResume can restart the
        // timer where it left off.
        stopPairingTimer();

        playFiController.removeSetupChangeListener((SetupChangeListener) this);
        // Events received from here until onResume are missed. onResume makes up for this by
        // reading the controller's last event and stored delete result.
        playFiController.removeControllerEventListener((ControllerEventListener) this);
    }

    @Override
    protected List<ListItem> buildListItems() {
        List<ListItem> items = new ArrayList<>();
        List<ExtendedDevice> setupList = playFiController.getSetups();
        // Sorted in place by name before the rows are built, so the rows follow name order.
        Collections.sort(setupList, setupComparator);

        // Advances only for setups whose play controls are enabled, so only those rows cycle
        // through the palette. With 4 colors, the fifth such setup gets index 4 % 4 = 0, the first
        // color again.
        int iconColorCounter = 0;
        for (ExtendedDevice setup : setupList) {
            ListItem setupListItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            String subText = null;
            Drawable icon;
            boolean valuesOverridden = false;

            int iconColorListIndex = iconColorCounter % SpeakerIconProvider.iconColors.size();
            int listItemIconColor = SpeakerIconProvider.iconColors.get(iconColorListIndex);

            // These holders are out-parameters that getIcon fills in alongside the returned icon.
            AtomicBoolean playControlsEnabled = new AtomicBoolean(false);
            AtomicBoolean infoTextEnabled = new AtomicBoolean(false);
            StringBuilder infoMessage = new StringBuilder();
            AtomicBoolean showWarning = new AtomicBoolean(false);
            AtomicBoolean showError = new AtomicBoolean(false);

            icon = speakerIconProvider.getIcon(setup, listItemIconColor, playControlsEnabled, infoTextEnabled, infoMessage, showWarning, showError, defaultRuleStates);

            //if an icon was returned from the iconprovider
            if (icon != null) {
                Context context = getFragmentContext();
                // Placeholder colour, used when no warning tint applies
                int speakerIconForegroundColor = -666;

                // Incremented after the color is picked, so the next qualifying row gets the next
                // color.
                if (playControlsEnabled.get()) {
                    iconColorCounter++;
                }

                // Error warnings are tinted dark red, and other warnings black. valuesOverridden
                // then marks the row as showing a warning.
                if (showWarning.get()) {
                    if (showError.get()) {
                        speakerIconForegroundColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                    } else {
                        speakerIconForegroundColor = ContextCompat.getColor(context, android.R.color.black);
                    }
                    valuesOverridden = true;
                }
                setupListItem.setIconForegroundColor(!showWarning.get(), speakerIconForegroundColor);

                // The provider's info message replaces the channel list when it applies. Otherwise
                // the channel names are joined, so "Left" and "Right" give "Left, Right", and an
                // empty channel list gives "".
                if (infoTextEnabled.get()) {
                    subText = infoMessage.toString();
                } else {
                    List<SpeakerChannel> channelList = setup.getChannels();
                    subText = "";
                    int channelListLength = channelList.size();

                    for (int x = 0; x < channelListLength; x++) {
                        SpeakerChannel channel = channelList.get(x);
                        subText += channel.getName();
                        if (x < channelListLength - 1) {
                            subText += ", ";
                        }
                    }
                }
            }

            // When getIcon returns null, the row still appears, but with a null icon and null
            // subtext.
            setupListItem.setText(setup.getName());
            setupListItem.setSubText(subText);
            setupListItem.setIcon(icon);
            // Every row gets the rename/delete menu. The setup itself is stored as row data for
            // the click and menu handlers.
            setupListItem.setContextMenuEnabled(true);
            setupListItem.setWarningShown(valuesOverridden);
            setupListItem.setMenuResId(R.menu.playlist_rename_menu);
            setupListItem.setData(setup);

            items.add(setupListItem);
        }

        return items;
    }

    @Override
    protected void onListItemClicked(AdapterView<?> adapterView, View view, int i, long l, ListItem listItem) {
        ExtendedDevice setup = (ExtendedDevice) listItem.getData();

        // Passing true means a setup with an available update opens the delete-for-update dialog
        // instead of the edit screen.
        if (canModifySetup(setup, true)) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.surround_sound.edit_intro_fragment");
            intent.putExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg", setup);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected void onPreparePopupMenu(PopupMenu popupMenu, ListItem model, int position) {
        // Renaming is hidden for setups with an available update. Delete stays available and
        // removes the setup directly.
        if (hasUpdate((ExtendedDevice) model.getData())) {
            popupMenu.getMenu().findItem(R.id.playlist_rename).setVisible(false);
        }
    }

    @Override
    protected boolean onPopupMenuItemClick(PopupMenu popupMenu, MenuItem menuItem, ListItem model, int position) {
        ExtendedDevice setup = (ExtendedDevice) model.getData();
        boolean intercepted = true;
        Intent intent;

        switch (menuItem.getItemId()) {
            case R.id.playlist_rename:
                if (canModifySetup(setup, false)) {
                    intent = new Intent();
                    intent.setAction("com.solrovia.playfi.surround_sound.rename_fragment");
                    intent.putExtra("com.solrovia.playfi.surround_sound.rename_serializable_arg", setup);
                    getBroadcastManager().sendBroadcast(intent);
                }
                break;
            case R.id.playlist_delete:
                // A setup with an available update skips the confirmation dialog and goes straight
                // to deleteSetup through onDeleteSetupForUpdate.
                if (hasUpdate(setup)) {
                    onDeleteSetupForUpdate((PlayFiDevice) setup);
                } else {
                    if (canModifySetup(setup, false)) {
                        setupDialog(SurroundSetupManager.SetupDialogType.DELETE_SETUP_DIALOG, setup);
                    }
                }
                break;

            default:
                // Returning false leaves other menu items to the caller.
                intercepted = false;
        }
        return intercepted;
    }

    @Override
    protected void onFloatingActionButtonClick(View v) {
        Intent intent;
        // Adding is blocked while any setup is pending deletion, which keeps the delete flow to a
        // single setup.
        if (pendingDeleteSetup != null) {
            Toast.makeText(getActivity(), String.format(getString(R.string.Setup_Being_Deleted), pendingDeleteSetup.getName()), Toast.LENGTH_SHORT).show();
            AppLogger.log("RearChannelListFragment", "onFloatingActionButtonClick - Setup [" + pendingDeleteSetup.getName() + "] is being deleted");
        } else {
            //Add new setup
            intent = new Intent();
            intent.setAction("com.solrovia.playfi.surround_sound.setup_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected final void onDeleteSetupConfirmed(PlayFiDevice zone) {
        // Both delete paths end in deleteSetup, which enforces the one-pending-delete rule.
        deleteSetup((ExtendedDevice) zone);
    }

    @Override
    protected final void onDeleteSetupForUpdate(PlayFiDevice zone) {
        deleteSetup((ExtendedDevice) zone);
    }

    /**
     * SetupChangeListener Interface
     */
    @Override
    public void onSetupsAdded(final List<ExtendedDevice> setups) {
    }

    @Override
    public void onSetupsRemoved(List<ExtendedDevice> setups) {
    }

    @Override
    public void onSetupsUpdated(List<ExtendedDevice> setups) {
    }

    @Override
    public void onSetupsChanged(List<ExtendedDevice> setups) {
        // Only this callback rebuilds the list. The added, removed and updated callbacks above do
        // nothing.
        refreshList();
    }

    private void refreshList() {
        // Rebuilding is skipped unless resumed, because listener callbacks can arrive after
        // onPause. onResume rebuilds anyway.
        if (isResumed()) {
            setListItems(buildListItems());
        }
    }

    private void deleteSetup(ExtendedDevice setup) {
        Intent intent;

        // Only one delete runs at a time. A second request just repeats the message naming the
        // setup already pending.
        if (pendingDeleteSetup != null) {
            Toast.makeText(getActivity(), String.format(getString(R.string.Setup_Being_Deleted), pendingDeleteSetup.getName()), Toast.LENGTH_SHORT).show();
            AppLogger.log("RearChannelListFragment", "deleteSetup - Setup [" + pendingDeleteSetup.getName() + "] is being deleted");
        } else {
            boolean deleteSetup = false;
            try {
                // A thrown exception counts as false, so it takes the same path as a refusal from
                // the controller.
                deleteSetup = playFiController.requestDeleteSetup(setup);
            } catch (PlayFiDevice.PlayFiDeviceException ignored) {
            }

            // When the controller accepts the request directly, only a message is shown. No
            // pending state is recorded and no delete screen is opened.
            if (deleteSetup) {
                Toast.makeText(getActivity(), String.format(getString(R.string.Setup_Being_Deleted), setup.getName()), Toast.LENGTH_SHORT).show();
                AppLogger.log("RearChannelListFragment", "deleteSetup - Pending delete on Setup [" + setup.getName() + "]");
            } else {
                // Marking the setup pending also registers the controller listener, before the
                // delete screen is opened, so pairing events reaching this fragment are handled.
                setPendingDeleteSetup(setup);

                intent = new Intent();
                intent.setAction("com.solrovia.playfi.surround_sound.delete_fragment");
                intent.putExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg", setup);
                intent.putExtra("UpdateEntry", updateEntry);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onControllerEvent(final ControllerEvent event, final String description, ControllerEnums.ZoneType zoneType) {
        // Events are ignored unless resumed. onResume reconstructs anything missed from the
        // controller's stored event and result.
        if (isResumed()) {
            switch (zoneType) {
                case REAR_CHANNEL_ZONE:
                    // Only rear-channel events move the delete flow forward. Events for other
                    // zones can only refresh the list on FOUND_DEVICES.
                    switch (event) {
                        case COMMUNICATION_LOST:
                        case POWER_OFF:
                        case TAKEN_OVER:
                        case STATE_UNPAIRED:
                            AppLogger.log("RearChannelListFragment", "Device Connection Lost [" + event + "], Setup [" + pendingDeleteSetup + "]");
                            onConnectionLost();
                            break;
                        case STATE_PAIRED:
                            AppLogger.log("RearChannelListFragment", "Pairing successfully, Setup [" + pendingDeleteSetup + "]");
                            onPaired();
                            break;
                        case STATE_REAR_CHANNEL_DELETE_SUCCEED:
                            AppLogger.log("RearChannelListFragment", "RCN Delete Successful, Setup [" + pendingDeleteSetup + "]");
                            onDeleteComplete(true);
                            break;
                        case STATE_REAR_CHANNEL_DELETE_FAILED:
                            AppLogger.log("RearChannelListFragment", "RCN Delete Failed, Setup [" + pendingDeleteSetup + "]");
                            onDeleteComplete(false);
                            break;
                        case NETWORK_HAS_CHANGED:
                            refreshList();
                            break;
                    }
                    break;
                default:
                    switch (event) {
                        case FOUND_DEVICES:
                            refreshList();
                            break;
                    }
                    break;
            }
        }
    }

    private void startPairingTimer(int counter) {
        // Any earlier task is stopped first so only one timer runs. Its saved count is not reused,
        // because the new task starts from the counter passed in.
        stopPairingTimer();
        pairingTimerTask = new PairingTimerTask(counter);
        pairingTimerTask.execute();
        AppLogger.log("RearChannelListFragment", "Start Pairing Timer Timeout [" + counter + "], Task Object [" + pairingTimerTask + "]");
    }

    private void stopPairingTimer() {
        if (pairingTimerTask != null) {
            // Cancelling with interruption wakes the task from its one-second sleep, and the loop
            // exits on its isCancelled check. The task's current count is then stored, so an
            // unfinished timeout can resume later.
            boolean result = pairingTimerTask.cancel(true);
            AppLogger.log("RearChannelListFragment", "Stop Pairing Timer at [" + pairingTimerTask.getCounter() + "], Object ["
                    + pairingTimerTask + "] Result [" + result + "]");

            setPairingCounter(pairingTimerTask.getCounter());
            pairingTimerTask = null;
        }
    }

    private void finishRearChannelDelete() {
        // The zone is released on every ending of the flow, whether success, failure or timeout.
        playFiController.releaseZone(ControllerEnums.ZoneType.REAR_CHANNEL_ZONE);

        stopPairingTimer();

        //Start discoveryTimer again if there are no setups
        if (playFiController.getSetupCount() == 0) {
            playFiController.startDiscoveryTimer();
        }
    }

    private void onConnectionLost() {
        // Clearing the pending setup also removes the controller listener. Unlike the other
        // endings, this one does not release the zone.
        setPendingDeleteSetup(null);
        setSetupState(SurroundSetupManager.SetupState.IDLE_STATE);
    }

    private void onPaired() {
        // The timer is stopped first so its timeout cannot fire after a successful pairing.
        stopPairingTimer();
        // The state is saved before the request goes out, so a resume during the request takes the
        // delete-in-progress branch of onResume.
        setSetupState(SurroundSetupManager.SetupState.REAR_CHANNEL_DELETE_IN_PROGRESS_STATE);

        // Send delete request
        playFiController.sendRearChannelDeleteRequest();
    }

    private void onDeleteComplete(boolean result) {
        // The pending setup is cleared and the complete state recorded before the zone is
        // released. The failure message is shown only after that cleanup.
        setPendingDeleteSetup(null);
        setSetupState(SurroundSetupManager.SetupState.REAR_CHANNEL_DELETE_COMPLETE_STATE);
        finishRearChannelDelete();

        if (!result) {
            Toast.makeText(getFragmentContext(), "Rear Channel Delete Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every state change is written through to SurroundSetupManager so it outlives this fragment.
     */
    private void setSetupState(SurroundSetupManager.SetupState state) {
        setupState = state;
        SurroundSetupManager.setSetupState(setupState);
    }

    /**
     * The controller-event listener is tied to having a pending delete: setting a setup adds it
     * and clearing it removes it.
     */
    private void setPendingDeleteSetup(ExtendedDevice setup) {
        // Remove global listener
        if (setup == null) {
            playFiController.removeControllerEventListener((ControllerEventListener) this);
        } else {
            playFiController.addControllerEventListener((ControllerEventListener) this);
        }
        pendingDeleteSetup = setup;
        SurroundSetupManager.setPendingDeleteSetup(pendingDeleteSetup);
    }

    /**
     * Stores the count both here and in SurroundSetupManager for a later resume.
     */
    private void setPairingCounter(int counter) {
        pairingCounter = counter;
        SurroundSetupManager.setPairingCounter(pairingCounter);
    }

    /**
     * Times the wait for rear-channel pairing on a background thread. If the wait runs out,
     * onTaskFinished reports the failure on the UI thread.
     */
    private class PairingTimerTask extends BackgroundTask<Void, Void, Void> {
        private int counter = 0;

        PairingTimerTask(int startCount) {
            counter = startCount;
        }

        int getCounter() {
            return counter;
        }

        /**
         * Blocking method
         *
         * @return Value to pass to onTaskFinished() method
         */
        @Override
        protected Void doBackgroundTask(Void... params) {
            // Counts up once per second until cancelled or the pairing timeout is reached
            while(!isCancelled()) {
                // The loop sleeps one second and then increments, so a task starting at 0 stops
                // after about 25 seconds. A task starting at 20 stops after about 5.
                if (counter >= 25) {
                    break;
                }
                try {
                    AppLogger.log("RearChannelListFragment", "PairingCounterTask - Counter [" + counter + "]");
                    // An interruption during the sleep is swallowed. The counter still increments
                    // once, and the loop then re-checks isCancelled.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    //Do Nothing
                }
                counter++;
            }

            return null;
        }

        /**
         * This method will run on the UI thread.
         *
         * @param o return value of doBackgroundTask() method
         */
        @Override
        protected void onTaskFinished(Void o) {
            AppLogger.log("RearChannelListFragment", "Pairing failed, Object [" + this + "]");
            Toast.makeText(getFragmentContext(), R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
            // The count is reset before stopPairingTimer saves it, so the next pairing attempt
            // starts a full timeout from 0 instead of from 25.
            counter = 0;
            setPendingDeleteSetup(null);
            setSetupState(SurroundSetupManager.SetupState.IDLE_STATE);

            // While this task is still the current one, this call saves the reset count and clears
            // the field. finishRearChannelDelete then releases the zone.
            stopPairingTimer();
            finishRearChannelDelete();
        }
    }

    /**
     * The checks run in order, and the first match shows a message or dialog and returns false: a
     * setting change in progress, then an update running, then an available update (only when
     * checkForUpdate is true), then a recovery or mandatory update. Only a setup that passes all
     * of them returns true.
     */
    private boolean canModifySetup(ExtendedDevice setup, boolean checkForUpdate) {
        boolean result = false;
        UpdateStatus updateStatus = updateChecker.getUpdateStatus((PlayFiDevice) setup);
        if (settingChangeMonitor.isSettingChangeInProgress(setup)) {
            Toast.makeText(getFragmentContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
        } else if(playFiController.isUpdating(setup)) {
            // Updating
            Toast.makeText(getFragmentContext(), R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (checkForUpdate && hasUpdate(setup)) {
            setupDialog(SurroundSetupManager.SetupDialogType.DELETE_SURROUND_SETUP_FOR_UPDATE, setup);
        } else if (updateStatus == UpdateStatus.RECOVERY_UPDATE || updateStatus == UpdateStatus.MANDATORY_UPDATE) {
            setupDialog(SurroundSetupManager.SetupDialogType.MANDATORY_CAPRICA_UPDATE_DIALOG, setup);
        } else {
            result = true;
        }
        return result;
    }

    private boolean hasUpdate(ExtendedDevice setup) {
        // Only the UPDATE availability value counts as having an update.
        return updateChecker.getUpdateAvailability(setup) == UpdateAvailability.UPDATE;
    }

    /**
     * The raw Comparator casts both arguments to ExtendedDevice. A null name on either side throws
     * NullPointerException from getName().compareTo.
     */
    private static class SetupComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareSetups((ExtendedDevice) o1, (ExtendedDevice)o2);
        }

        public int compareSetups(ExtendedDevice p1, ExtendedDevice p2) {
            return p1.getName().compareTo(p2.getName());
        }
    }
}
