/*
 * Shows the edit screen for one surround sound setup: a header image chosen by setup type, rows
 * for channel distances and relative levels with Edit buttons, and a seekbar for the master level.
 * Edit buttons broadcast a local intent naming the distance or level screen. Seekbar changes set
 * masterLevel, send it to the device with up to three attempts, and push the full level map to
 * PlayFiController. Controller callbacks replace setupInfo and rebuild the list, but after a local
 * change one device update is skipped unless commands are pending. onResume registers the
 * listeners and resyncs; onPause removes them and cancels the delayed progress runnables.
 */
package com.solrovia.playfi.surroundsound2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.CommandResult;
import com.solrovia.playfi.sdk.controller.CommandResultListener;
import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.playfi.sdk.controller.ExtendedDevice.SetupType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.SetupChangeListener;
import com.solrovia.playfi.sdk.controller.SetupLevelListener;
import com.solrovia.playfi.sdk.controller.SpeakerChannel;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSetupManager;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Intro page for editing Surround Sound Configurations
 */
public final class RearChannelEditIntroFragment extends BaseListFragment2 implements CommandResultListener, SetupChangeListener, SetupLevelListener, ResultCallback {
    /**
     * The setup being shown. It is replaced whenever the controller reports a copy with the same
     * id, and every list build and send reads it.
     */
    private ExtendedDevice setupInfo;
    private PlayFiController deviceController;
    private LocalBroadcastManager localBroadcastManager;

    private String speakerDistancesLabel;
    private String relativeVolumeLabel;
    private String volumeAllSpeakersTitle;
    private String leftLabel;
    private String rightLabel;
    private String frontLabel;
    private String rearLabel;

    /**
     * Master channel level, parsed by loadMasterLevel or set from the seekbar. sendSpeakerLevels
     * sends this value instead of the master channel's own level, and 255 makes the seekbar row
     * show as muted.
     */
    private int masterLevel;

    /**
     * True while a master level change is waiting for its command result; it is passed into the
     * seekbar row to show progress.
     */
    private boolean frontSpeakerUpdating;
    
    /**
     * Retry state for level commands sent by saveLevel, keyed by device name. Entries are kept and
     * reused after their counts are reset.
     */
    private final Map<String, SpeakerLevelState> levelStates = new HashMap<>();
    /**
     * One delayed progress runnable per speaker type. A new one replaces the map entry, so onPause
     * and setUpdatingSpeaker can only reach the latest.
     */
    private final Map<SpeakerType, LevelProgressRunnable> levelProgressRunnables = new HashMap<>();
    /**
     * Posts onto the main looper, so delayed list rebuilds run on the thread that owns the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last local seekbar change, or -1 when none is pending. shouldRefreshFromDevice
     * consumes it to skip one device update.
     */
    private long lastChangeTime = -1;
    
    private enum ItemType {
        ITEM_TYPE_DISTANCE,
        ITEM_TYPE_LEVEL
    }
    
    /**
     * Attached to each row so edit and seek callbacks know which kind of row fired. deviceName is
     * set only on the master seekbar row and is null on the distance and level rows.
     */
    private static class ListItemTag {
        private final String deviceName;
        private final ItemType itemType;
        
        ListItemTag(String deviceName, ItemType itemType) {
            this.deviceName = deviceName;
            this.itemType = itemType;
        }
    }
    
    /**
     * Holds the last requested level for one device and the number of sends since the last reset.
     * saveLevel increments the count on every send, so it counts attempts, not only failures.
     */
    private static class SpeakerLevelState {
        private final SpeakerType speaker;
        private int level;
        private int failureCount = 0;
        
        SpeakerLevelState(SpeakerType speaker) {
            this.speaker = speaker;
        }
        
        SpeakerType getSpeaker() {
            return speaker;
        }
        
        void setLevel(int level) {
            this.level = level;
        }
        
        int getLevel() {
            return level;
        }
        
        int getFailureCount() {
            return failureCount;
        }
        
        void incrementFailures() {
            failureCount++;
        }
        
        void resetFailures() {
            failureCount = 0;
        }
    }
    
    /**
     * Stores the setup under the "SetupInfo" key, which onCreate reads back.
     */
    public static RearChannelEditIntroFragment newInstance(ExtendedDevice setupInfo) {
        RearChannelEditIntroFragment fragment = new RearChannelEditIntroFragment();

        // Supply setupInfo as an argument.
        Bundle args = new Bundle();
        args.putSerializable("SetupInfo", setupInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its maps and pending state, across activity recreation.
        setRetainInstance(true);

        Bundle args = getArguments();
        deviceController = PlayFiController.getInstance();
        setupInfo = (ExtendedDevice) args.getSerializable("SetupInfo");

        speakerDistancesLabel = getString(R.string.Speaker_Distances);
        relativeVolumeLabel = getString(R.string.Relative_Volume);
        leftLabel = getString(R.string.Left);
        rightLabel = getString(R.string.Right);
        frontLabel = getString(R.string.Front);
        rearLabel = getString(R.string.Rear);

        // The count put into the all-speakers title: 2 for one rear speaker, 3 for both two-rear
        // types, and 0 for any other type.
        int rearCount = 0;
        switch (setupInfo.getSetupType()) {
            case SINGLE_REAR_SETUP:
                rearCount = 2;
                break;
            case TWO_REAR_SETUP:
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                rearCount = 3;
                break;
        }
        volumeAllSpeakersTitle = String.format(getString(R.string.Volume_All_Speakers), rearCount);

        // Must come after setupInfo is read, because it scans that setup's channels.
        loadMasterLevel();
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Kept for onListItemEdit, which broadcasts within the app.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        View view = super.createContentView(context, container, savedInstanceState);

        Integer resId;

        // Any setup type other than the three handled here stops the screen with an exception.
        switch (setupInfo.getSetupType()) {
            case SINGLE_REAR_SETUP:
                resId = R.drawable.surround_sound_one_speaker_edit_settings;
                break;
            case TWO_REAR_SETUP:
                resId = R.drawable.surround_sound_two_speaker_edit_settings;
                break;
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                resId = R.drawable.surround_sound_receiver_two_speaker_edit_settings;
                break;
            default:
                throw new IllegalStateException("Invalid Setup Type");
        }
        
        ImageView header = (ImageView)((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rearchannel_edit_intro_header_layout, null);

        // Consumes every touch so the header image does not react like a list row.
        header.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        header.setImageResource(resId);
        getItemListView().addHeaderView(header);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before the listeners are added. If the controller no longer has this setup, the
        // screen pops instead of refreshing.
        refreshSetupFromController();

        deviceController.addSetupChangeListener((SetupChangeListener) this);
        deviceController.addCommandResultListener((CommandResultListener) this);

        // Levels and distances are sent a second time here, after registration;
        // refreshSetupFromController already sent them once when it found the setup.
        sendSpeakerLevels();
        sendChannelNames();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remove any pending runnables or callbacks to ensure that no screen updates
        // occur while not in a resumed state.
        for (LevelProgressRunnable runnable: levelProgressRunnables.values()) {
            AppLogger.debug(getFragmentTag(), "Removing Level Progress Runnable [" + runnable + "]");
            handler.removeCallbacks(runnable);
        }

        final String setupId = setupInfo.getId();

        // Unregister from setup updates.
        deviceController.removeSetupChangeListener((SetupChangeListener)this);
        deviceController.removeCommandResultListener((CommandResultListener)this);
        // Stops the controller's update and request work for this setup until onResume sends fresh
        // requests.
        deviceController.cancelSetupUpdates(setupId);
        deviceController.cancelSetupRequests(setupId);
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return setupInfo.getName();
    }

    @Override
    protected Drawable getNavigationIcon() {
        // Wraps a mutated copy of the skin drawable, so tinting it does not change other users of
        // the same drawable.
        Drawable d = DrawableCompat.wrap(ApplicationSingleton.getInstance().getSkinDrawable(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.modular_icon_surround_sound).mutate());
        DrawableCompat.setTint(d, getResources().getColor(R.color.modular_menu_icon_color));
        return d;
    }

    @Override
    protected List<ListItem> buildListItems() {
        final List<ListItem> items = new ArrayList<>();
        
        // The names are crossed: locals ending in Level receive channel distances and locals
        // ending in Distance receive channel levels, so createDistanceItem gets distances and
        // createLevelItem gets levels. Each is parsed with Integer.valueOf, which throws on
        // non-numeric text; a channel that is absent stays 0.
        Integer masterLevel = 0;
        Integer leftLevel = 0;
        Integer rightLevel = 0;
        Integer rearLevel = 0;
        
        Integer leftDistance = 0;
        Integer rightDistance = 0;
        Integer rearDistance = 0;

        // Set from the master channel; the seekbar row takes its device id from it.
        SpeakerChannel frontChannel = null;
        
        for (SpeakerChannel c: setupInfo.getChannels()) {
            switch (c.getChannelType()) {
                case MASTER_CHANNEL:
                    masterLevel = Integer.valueOf(c.getDistance());
                    frontChannel = c;
                    break;

                case LEFT_CHANNEL:
                    leftLevel = Integer.valueOf(c.getDistance());
                    leftDistance = Integer.valueOf(c.getLevel());
                    break;
                    
                case RIGHT_CHANNEL:
                    rightLevel = Integer.valueOf(c.getDistance());
                    rightDistance = Integer.valueOf(c.getLevel());
                    break;
                    
                case REAR_CHANNEL:
                    rearLevel = Integer.valueOf(c.getDistance());
                    rearDistance = Integer.valueOf(c.getLevel());
                    break;
            }
        }
        
        SetupType setupType = setupInfo.getSetupType();
        
        // Builds six rows in fixed order: the distance header and row, the level header and row,
        // then the all-speakers header and the master seekbar.
        items.add(createHeaderItem(speakerDistancesLabel));
        items.add(createDistanceItem(masterLevel, leftLevel, rightLevel, rearLevel, setupType));

        items.add(createHeaderItem(relativeVolumeLabel));
        items.add(createLevelItem(leftDistance, rightDistance, rearDistance, setupType));
        
        items.add(createHeaderItem(volumeAllSpeakersTitle));
        // Uses the field masterLevel, not the local of the same name, so a local seekbar change
        // shows before the device confirms it.
        items.add(createSpeakerLevelItem(frontChannel, this.masterLevel, frontSpeakerUpdating));

        return items;
    }

    @Override
    protected void onListItemClick(AdapterView<?> adapterView, View v, int position, long id, ListItem listItem) {}

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RearChannel_Edit_Intro;
    }

    @Override
    protected String getFragmentTag() {
        return "RearChannelEditIntroFragment";
    }

    @Override
    protected boolean onListItemEdit(ListItem listItem, int position) {
        // Broadcasts the setup with an action naming the distance or level edit screen, chosen by
        // the type stored in the row's tag.
        final ListItemTag tag = (ListItemTag) listItem.getTag();
        final Intent intent = new Intent();
        
        intent.putExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg", setupInfo);

        switch (tag.itemType) {
            case ITEM_TYPE_DISTANCE:
                intent.setAction("com.solrovia.playfi.surround_sound.edit_distance_fragment");
                break;
            case ITEM_TYPE_LEVEL:
                intent.setAction("com.solrovia.playfi.surround_sound.edit_level_fragment");
                break;
        }
        
        localBroadcastManager.sendBroadcast(intent);
        return true;
    }

    @Override
    protected boolean onItemLongClick(ListItem listItem, int position, int itemId) {
        return true;
    }

    @Override
    protected boolean onItemSeekStop(ListItem listItem, int position, int seekPosition) {
        ListItemTag tag = (ListItemTag) listItem.getTag();

        // Only a level that passes validation rebuilds the rows and starts the progress indicator.
        // An invalid level or a distance row leaves everything unchanged.
        if (applyLevelChange(listItem, seekPosition, true)) {
            updateListItems(buildListItems());
            handleItemType(tag.itemType);
        }

        return true;
    }

    @Override
    protected void onItemSeekChanged(ListItem listItem, int position) {
        // The position is not read from the bar. An unmuted row sends 255, which the rebuilt row
        // shows as muted, and a muted row sends the level stored under the setup id.
        int seekPosition = 255;
        if (listItem.isMuted()) {
            seekPosition = SurroundSetupManager.getStoredLevel(setupInfo.getId());
        }

        ListItemTag tag = (ListItemTag) listItem.getTag();

        if (applyLevelChange(listItem, seekPosition, true)) {
            updateListItems(buildListItems());
            handleItemType(tag.itemType);
        }
    }
    
    private ListItem createHeaderItem(String headerTitle) {
        final ListItem item = new ListItem(ListItemType.LIST_ITEM_HEADER);
        
        item.setText((CharSequence) headerTitle);
        item.setClickable(false);
        
        return item;
    }
    
    /**
     * When masterLevel is 255, the row shows as muted with the level stored under the front device
     * id. Otherwise that level is stored first, so with masterLevel 40 followed by 255, the bar
     * shows 40.
     */
    private ListItem createSpeakerLevelItem(SpeakerChannel frontChannel, int masterLevel, boolean frontSpeakerUpdating) {
        ListItem item = new ListItem(ListItemType.LIST_ITEM_SPEAKER_SEEKBAR);

        item.setTextColor(Color.BLACK);

        if (masterLevel == 255) {
            item.setMuted(true);
            int seekbarItemLevel = SurroundSetupManager.getStoredLevel(frontChannel.getDeviceId());
            item.setProgress(seekbarItemLevel);
        } else {
            SurroundSetupManager.storeLevel(frontChannel.getDeviceId(), masterLevel);
            item.setProgress(masterLevel);
        }

        item.setTag(new ListItemTag(frontChannel.getDeviceId(), ItemType.ITEM_TYPE_LEVEL));
        item.setShowProgress(frontSpeakerUpdating);
        
        return item;
    }
    
    /**
     * One-rear setups show Front and Rear; the two-rear types show Front, Left and Right; any
     * other type shows only Front.
     */
    private ListItem createDistanceItem(Integer masterDistance, Integer leftDistance, Integer rightDistance, Integer rearDistance, SetupType setupType) {
        final ListItem item = new ListItem(ListItemType.LIST_ITEM_SUBTEXT_SUBTEXT_SUBTEXT_BUTTON);
        
        item.setText(frontLabel + ": " + SurroundSetupManager.formatDistance(masterDistance, getResources()));
        
        switch (setupType) {
            case SINGLE_REAR_SETUP:
                item.setSecondText(rearLabel + ": " + SurroundSetupManager.formatDistance(rearDistance, getResources()));
                break;

            case TWO_REAR_SETUP:
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                item.setSecondText(leftLabel + ": " + SurroundSetupManager.formatDistance(leftDistance, getResources()));
                item.setThirdText(rightLabel + ": " + SurroundSetupManager.formatDistance(rightDistance, getResources()));
                break;
        }

        item.setTag(new ListItemTag(null, ItemType.ITEM_TYPE_DISTANCE));
        item.setButtonText(getString(R.string.Edit));
        
        return item;
    }
    
    /**
     * The two-rear types show Left and Right levels and one-rear shows only Rear; any other type
     * leaves the text unset.
     */
    private ListItem createLevelItem(Integer leftLevel, Integer rightLevel, Integer rearLevel, SetupType setupType) {
        final ListItem item = new ListItem(ListItemType.LIST_ITEM_SUBTEXT_SUBTEXT_BUTTON);

        switch (setupType) {
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
            case TWO_REAR_SETUP:
                item.setText(leftLabel + ": " + SurroundSetupManager.formatLevel(leftLevel));
                item.setSecondText(rightLabel + ": " + SurroundSetupManager.formatLevel(rightLevel));
                break;

            case SINGLE_REAR_SETUP:
                item.setText(rearLabel + ": " + SurroundSetupManager.formatLevel(rearLevel));
                break;
        }
        
        item.setTag(new ListItemTag(null, ItemType.ITEM_TYPE_LEVEL));
        item.setButtonText(getString(R.string.Edit));
        
        return item;
    }

    @Override
    public void onSetupsUpdated(List<ExtendedDevice> setups) {
        if (!isResumed()) {
            return;
        }

        ExtendedDevice updatedSetup = null;

        for(ExtendedDevice d: setups) {
            if (isSameSetup(d)) {
                updatedSetup = d;
                break;
            }
        }

        if (updatedSetup != null) {
            setSetupAndRefresh(updatedSetup);
        }
    }

    @Override
    public void onSetupsAdded(List<ExtendedDevice> setups) {

    }

    @Override
    public void onSetupsRemoved(List<ExtendedDevice> setups) {
        // Matching here relies on the list's contains, and so on ExtendedDevice's equals.
        if (isResumed() && setups.contains(setupInfo)) {
            showSetupDeletedAndPop();
        }
    }

    @Override
    public void onSetupsChanged(List<ExtendedDevice> setups) {

    }

    @Override
    public void onSetupLevelUpdated(ExtendedDevice extendedDevice, String channelName) {
        // shouldRefreshFromDevice is checked last because it clears lastChangeTime; with
        // short-circuiting, only a matching update can use up the skip.
        if (isResumed() && matchesSetup(extendedDevice, channelName) && shouldRefreshFromDevice()) {
            setupInfo = extendedDevice;
            sendChannelNames();
            updateListItems(buildListItems());
        }
    }

    @Override
    public void onResult(ExtendedDevice extendedDevice, String message) {
        if (isResumed() && matchesSetup(extendedDevice, message) && shouldRefreshFromDevice()) {
            setupInfo = extendedDevice;
            // Reloads masterLevel from the new copy before resending levels, so the level map
            // carries the device's value rather than the local one.
            loadMasterLevel();
            sendSpeakerLevels();
            updateListItems(buildListItems());
        }
    }

    @Override
    public void onCommandResult(CommandResult commandResult, String deviceName) {
        // hasSpeaker returns true when no channel of the current setup has this device id, so
        // results for devices outside the setup are dropped.
        boolean ignore = (deviceName != null && hasSpeaker(deviceName));

        if (!isResumed() || deviceName == null || ignore) {
            AppLogger.debug(getFragmentTag(), "Ignore stateChanged for [" + deviceName + "], Resumed [" + isResumed() + "], Ignore [" + ignore + "]");
            return;
        }

        // Only the two level results are handled; any other command result is ignored.
        switch (commandResult) {
            case STATE_REAR_CHANNEL_LEVEL_UPDATE_SUCCEED:
                AppLogger.debug(getFragmentTag(), "Level Update Succeeded for Setup [" + setupInfo.getName() + "] Device [" + deviceName + "]");
                handleLevelUpdateResult(true, deviceName);
                break;

            case STATE_REAR_CHANNEL_LEVEL_UPDATE_FAILED:
                AppLogger.debug(getFragmentTag(), "Level Update Failed for Setup [" + setupInfo.getName() + "] Device [" + deviceName + "]");
                handleLevelUpdateResult(false, deviceName);
                break;
        }
    }

    /**
     * Shows a short toast, then broadcasts a request to pop back to the entry tagged
     * SurroundSoundListFragment.
     */
    private void showSetupDeletedAndPop() {
        // The current setup has been deleted.  Return to the setup list screen.
        final StringBuilder message = new StringBuilder("Rear Channel Setup [" );
        message.append(setupInfo.getName()).append("] has been deleted");

        Toast.makeText(getActivity(), message.toString(), Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundListFragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Sets the current setup to the given setup and refresh the screen data.
     */
    private void setSetupAndRefresh(ExtendedDevice setup) {
        setupInfo = setup;

        loadMasterLevel();
        sendSpeakerLevels();
        sendChannelNames();
        updateListItems(buildListItems());
    }

    /** Checks if the given setup matches the setup currently being displayed. */
    private boolean isSameSetup(ExtendedDevice setup) {
        return matchesSetup(setup, null);
    }

    /**
     * Checks if the given setup matches the setup currently being displayed.
     * @param setup The setup matching.
     * @param deviceName The name of the updated device, or null if this is not device specific.
     */
    private boolean matchesSetup(ExtendedDevice setup, String deviceName) {
        // The ids must match. A device name must also equal the setup id, unless any command is
        // pending, in which case any name passes.
        final String currentSetupId = setupInfo.getId();
        return setup.getId().equals(currentSetupId) &&
                (deviceName == null ||
                deviceName.equals(currentSetupId) ||
                deviceController.getPendingCommandCount() > 0);
    }

    /** Checks if a device update should refresh the screen; a pending local change skips one update. */
    private boolean shouldRefreshFromDevice() {
        // With no local change pending (-1) the result is true. After a seek change it resets to
        // -1 and returns true only if commands are pending; with zero pending commands, one update
        // is skipped and the next is accepted.
        boolean lastChanged = lastChangeTime == -1;

        if (!lastChanged) {
            lastChangeTime = -1;
        }

        return lastChanged || deviceController.getPendingCommandCount() > 0;
    }

    /**
     * Only level rows mark the front speaker as updating, but every call records the time, which
     * arms one skip in shouldRefreshFromDevice.
     */
    private void handleItemType(ItemType type) {
        switch (type) {
            case ITEM_TYPE_LEVEL:
                setUpdatingSpeaker(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, true);
                break;
        }
        lastChangeTime = System.currentTimeMillis();
    }

    private boolean hasSpeaker(String speakerId) {
        // Starts true and becomes false at the first channel whose device id equals speakerId; an
        // empty channel list gives true.
        boolean removed = true;

        for (SpeakerChannel rc : setupInfo.getChannels()) {
            if (speakerId.equals(rc.getDeviceId())) {
                removed = false;
                break;
            }
        }

        return removed;
    }

    /**
     * Handles the result of a level update.
     * @param isSucceeded Whether the update was succeeded or failed.
     * @param deviceName The device name of the level update.
     */
    private void handleLevelUpdateResult(boolean isSucceeded, String deviceName) {
        // Results for a device with no saved state are ignored. Since saveLevel counts each send,
        // the first send leaves the count at 1. Failures at counts 1 and 2 resend, and a failure
        // at count 3 resets the count, clears updating and shows a toast.
        SpeakerLevelState speaker = levelStates.get(deviceName);
        if (speaker != null) {
            boolean maxAttemptsReached = speaker.getFailureCount() >= 3;

            // Reset failures for given device if success or maximum failures reached.
            if (isSucceeded || maxAttemptsReached) {
                speaker.resetFailures();
                setUpdatingSpeaker(speaker.getSpeaker(), false);
            }

            if (maxAttemptsReached) {
                Toast.makeText(getAppContext(), R.string.Unable_To_Change_Setting, Toast.LENGTH_SHORT).show();
            } else if (!isSucceeded) {
                // Failures less than maximum, attempt update again.
                saveLevel(deviceName, speaker.getLevel(), speaker.getSpeaker());
            }
        }
    }

    /**
     * Saves the current level for a speaker.
     * @param deviceName The relevant speaker.
     */
    private void saveLevel(String deviceName, int level, SpeakerType speakerType) {
        // Creates the state on first use. Each call increments the count, so it equals the number
        // of sends since the last reset. The level goes out as a decimal string.
        SpeakerLevelState state = levelStates.get(deviceName);

        if (state == null) {
            state = new SpeakerLevelState(speakerType);
            levelStates.put(deviceName, state);
        }

        state.setLevel(level);
        state.incrementFailures();

        deviceController.setDeviceLevel(setupInfo, deviceName, level + "", 3);
    }

    /**
     * Sets whether a speaker is updating.
     * @param speakerType The relevant speaker.
     * @param updating If the speaker is updating.
     */
    private void setUpdatingSpeaker(SpeakerType speakerType, boolean updating) {
        // Only the front speaker type has a flag, but runnables are still posted for other types.
        switch (speakerType) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                frontSpeakerUpdating = updating;
                break;
        }

        if (updating) {
            // Show the speaker as updating after 500ms.
            LevelProgressRunnable runnable = new LevelProgressRunnable();
            // Replaces any earlier runnable for this type in the map; the earlier one stays posted
            // on the handler.
            levelProgressRunnables.put(speakerType, runnable);
            handler.postDelayed(runnable, 500);
        } else {
            // If the runnable has already occurred, build the list items to reflect that the speaker is done updating.
            // Otherwise, remove the runnable since it is no longer needed.
            LevelProgressRunnable pending = levelProgressRunnables.get(speakerType);
            if (pending.isDone()) {
                updateListItems(buildListItems());
            } else {
                handler.removeCallbacks(pending);
            }
        }
    }

    /**
     * Leaves masterLevel unchanged when the setup has no master channel. A non-numeric level
     * throws from Integer.valueOf.
     */
    private void loadMasterLevel() {
        for (SpeakerChannel rc : setupInfo.getChannels()) {
            switch (rc.getChannelType()) {
                case MASTER_CHANNEL:
                    masterLevel = Integer.valueOf(rc.getLevel());
                    break;
            }
        }
    }

    /** Sends all speaker levels to PlayFiController. */
    private void sendSpeakerLevels() {
        // The master channel sends the in-memory masterLevel, the left, right and rear channels
        // send their own parsed levels, and any other type sends 0. The map is keyed by device id,
        // so two channels of one device keep only the last.
        Map<String, String> idToLevelMap = new HashMap<>();
        String setupId = setupInfo.getId();

        for (SpeakerChannel rc : setupInfo.getChannels()) {
            int level = 0;

            switch (rc.getChannelType()) {
                case MASTER_CHANNEL:
                    level = masterLevel;
                    break;

                case LEFT_CHANNEL:
                case RIGHT_CHANNEL:
                case REAR_CHANNEL:
                    level = Integer.parseInt(rc.getLevel());
                    break;
            }

            idToLevelMap.put(rc.getDeviceId(), level + "");
        }

        deviceController.updateSetupLevels(setupId, (ResultCallback) this, idToLevelMap);
    }

    /**
     * Only the front speaker type changes masterLevel; other types are ignored.
     */
    private void setMasterLevel(SpeakerType speakerType, int level) {
        switch (speakerType) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                masterLevel = level;
                break;
        }
    }

    /**
     * Distance rows never change. A level row changes only when SurroundSetupManager accepts the
     * value for the front speaker.
     */
    private boolean applyLevelChange(ListItem speaker, int level, boolean save) {
        final ListItemTag tag = (ListItemTag) speaker.getTag();
        final String deviceName = tag.deviceName;

        boolean isChanged = false;

        switch (tag.itemType) {
            case ITEM_TYPE_LEVEL:
                if (SurroundSetupManager.isValidLevel(level, SpeakerType.SPEAKER_TYPE_FRONT_DEVICE)) {
                    isChanged = true;
                    setMasterLevel(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, level);

                    if (save) {
                        // Sends the per-device level first, then the full level map, which carries
                        // the new masterLevel set above.
                        saveLevel(deviceName, level, SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
                        sendSpeakerLevels();
                    }
                }
                break;
        }

        return isChanged;
    }

    /**
     * Maps each channel's device id to its distance string and passes the map to
     * updateSetupDistances, with this fragment as the SetupLevelListener.
     */
    private void sendChannelNames() {
        Map<String, String> channelNamesList = new HashMap<>();
        String setupId = setupInfo.getId();

        for (SpeakerChannel c: setupInfo.getChannels()) {
            channelNamesList.put(c.getDeviceId(), c.getDistance());
        }

        deviceController.updateSetupDistances(setupId, (SetupLevelListener) this, channelNamesList);
    }

    /**
     * Looks up the setup by id in the controller's current list. If it is absent, the setup counts
     * as deleted and the screen pops.
     */
    private void refreshSetupFromController() {
        ExtendedDevice updatedSetup = null;
        String setupId = setupInfo.getId();

        for (ExtendedDevice d : deviceController.getSetups()) {
            if (d.getId().equals(setupId)) {
                updatedSetup = d;
                break;
            }
        }

        if (updatedSetup == null) {
            showSetupDeletedAndPop();
        } else {
            setSetupAndRefresh(updatedSetup);
        }
    }

    /**
     * Rebuilds the list once after the delay, so the progress flag appears only for updates slower
     * than 500 ms. done tells setUpdatingSpeaker whether a final rebuild is needed.
     */
    private class LevelProgressRunnable implements Runnable {
        boolean done = false;

        @Override
        public void run() {
            updateListItems(buildListItems());
            done = true;
        }

        boolean isDone() {
            return done;
        }
    }
}
