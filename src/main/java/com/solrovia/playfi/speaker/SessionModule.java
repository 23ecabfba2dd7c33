/*
 * Runs one module card for a speaker session, in one of two modes. With a live PlayFiSession and
 * no edit in progress, it shows the session: a header per session type, track metadata and one
 * volume row per device. Otherwise it runs a wizard driven by SessionState. The line-in path pairs
 * a primary speaker, switches its input channel, picks linked speakers, starts redistribution,
 * waits for link and unlink acknowledgements, unpairs and settles in WAITING_STATE. The TV
 * multiroom path picks a source speaker, fetches and sets an input source, adds destination
 * speakers and settles in LISTENING_STATE. Controller events and command results come back through
 * onControllerEvent and onCommandResult, which move the state and end in updateModule, which
 * rebuilds header and list. A static per-color usage count is shared by every instance, and wizard
 * data, timer counters and open dialogs round-trip through the saved-state Bundle.
 */
package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.CommandResult;
import com.solrovia.playfi.sdk.controller.CommandResultListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ControllerEventListener;
import com.solrovia.playfi.sdk.controller.InputType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.SessionStatusListener;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.ZoneSortOrder;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.listitem.ListItem;
import com.solrovia.playfi.speaker.listitem.ListItemLayout;
import com.solrovia.playfi.speaker.service.ServiceEntry;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ImageManager;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The three listener roles are registered at different times: controller events only while a
 * line-in edit is running (startPairing, resumeModule) until pauseModule or resetToWaitingState;
 * command results while a stop or a multiroom fetch is pending and on restore of an edit; and
 * status updates each time saveDeviceVolumes restarts them.
 */
class SessionModule extends BaseModule implements CommandResultListener, SessionStatusListener, ControllerEventListener {

    //region Fields
    private static boolean useCustomColors = false;
    /**
     * Holds one usage count per entry of SpeakerIconProvider.iconColors, in the same order, and is
     * shared by every SessionModule. acquireColor and the primary and source selections in
     * onItemClick add one to a slot, and cleanUp takes one away again, so a slot's count tells how
     * many live modules use that color.
     */
    private static final List<Integer> colorUsageCounts = new ArrayList<>();

    static {
        // Adds one zero per icon color so that slot i of colorUsageCounts lines up with entry i of
        // iconColors; the loop variable is not read, only the number of entries matters.
        for (int i : SpeakerIconProvider.iconColors) {
            colorUsageCounts.add(0);
        }
    }

    /**
     * Both singletons are fetched once per module; every pair, link, volume and listener call in
     * this class goes through sessionController.
     */
    private final PlayFiController sessionController = PlayFiController.getInstance();
    private final UpdateManager updateManager = UpdateManager.getInstance();
    /**
     * Written as a side effect of getThemeResId; resumeModule compares the old value with a fresh
     * call to decide whether the header must be cleared and rebuilt under a new theme.
     */
    private int themeResId;
    // ID used to distinguish one session from another
    private String sessionId;
    /**
     * The hosting activity, used as the LocalBroadcastManager context and handed to the MCU update
     * dialog builder.
     */
    protected final Activity activity;
    // Reference to singleton helper class
    protected final ApplicationSingleton deviceHelper;
    // Reference to GroupConnectionManager
    private final GroupConnectionManager sessionManager;
    // Session state
    private SessionState state;
    // Editing status for session wizard
    private boolean editStatus;
    // Active redistribution input channel
    private String activeInputChannel;
    // Selected input channel by user
    private String selectedInputChannel;
    // PlayFi device name used for pairing
    private String primaryDeviceName;
    // Redistribution session input channel list
    private ArrayList<String> inputChannels = new ArrayList<>();
    // List of linked devices selected either to link or remove
    private List<PlayFiDevice> selectedSpeakers = new ArrayList<>();
    // Pairing expiry timer instance
    private PairingCounterTask pairingTimer;
    // Linking or unlinking request timeout timer
    private LinkingCounterTask linkingTimer;
    // List of pending link or unlink request ID's
    private ArrayList<String> pendingLinkDeviceIds = new ArrayList<>();
    // Pair color for icons etc
    private int pairColor = -666;
    // Pairing start times
    private final HashMap<String, Long> pairingStartTimes = new HashMap<>();
    // Linking start times
    private final HashMap<String, Long> linkingStartTimes = new HashMap<>();
    // Dialog displayed when session edit is in progress
    private AlertDialog editInProgressDialog;
    // Dialog displayed when linked speaker is not selected
    private AlertDialog linkedSpeakerRequiredDialog;
    // Dialog displayed when input channel is not selected
    private AlertDialog inputChannelRequiredDialog;
    // Dialog displayed when speaker update is required
    private AlertDialog speakerUpdateDialog;
    // Dialog displayed when a device is not compatible with this app
    private AlertDialog appUpdateDialog;
    // Dialog displayed when max linked devices are selected
    private AlertDialog maxDevicesDialog;
    // Max allowed linked devices shown in the dialog
    private int maxDevicesLimit;
    // Dialog displayed when taking over a speaker that's in use
    private AlertDialog takeOverDialog;
    // Dialog displayed when a new redistribution session is being closed
    private AlertDialog closeRedistributionDialog;
    // Dialog displayed when a remote session is being closed
    private AlertDialog stopRemoteSessionDialog;
    // Discovery list item info dialog
    private AlertDialog deviceInfoDialog;
    // Dialog displayed when amp needs mcu update
    private AlertDialog mcuUpdateDialog;
    // Dialog displayed when an update is required to add or remove speakers
    private AlertDialog groupBuilderUpdateDialog;
    // Dialog displayed when a redistribution session is being stopped
    private AlertDialog stopRedistributionDialog;
    // Dialog displayed when playback is limited to one speaker
    private AlertDialog limitedOneSpeakerDialog;
    /**
     * The command that an update, take-over or confirm dialog replays when the user accepts; it is
     * written by each show method and saved under "DialogCommand" so a dialog restored after
     * recreation runs the same action.
     */
    private SessionCommand dialogCommand;
    /**
     * The compatibility value last shown by appUpdateDialog, kept only so onSaveInstanceState can
     * store it and the dialog can be rebuilt with the same message.
     */
    private PlayFiDevice.DeviceCompatibility deviceCompatibility;
    /**
     * The flag last passed to a close or stop dialog. It is saved and restored before the dialogs
     * are re-shown, so a restored dialog passes the same value on as isAppUpdated in
     * checkBeforeCommand.
     */
    private boolean checkCompatibility;
    /**
     * The device of the most recent device-specific dialog; the show methods share this one field,
     * so every dialog block in onSaveInstanceState writes the same value under "DialogDevice".
     */
    private PlayFiDevice dialogDevice;
    /**
     * The update status shown by speakerUpdateDialog, saved so the restored dialog offers the same
     * Update path and the same rule for showing its Connect button.
     */
    private UpdateStatus dialogUpdateType;
    // Time of the last device list refresh on found devices
    private long lastDeviceFoundTime;

    /**
     * Produces the speaker icons for the wizard lists and fills the label, subtitle and icon flags
     * that buildListItems passes in.
     */
    private SpeakerIconProvider speakerInfoBuilder;

    // Wizard session close state
    private boolean sessionClosed;
    // Multiroom linking device list
    private ArrayList<String> linkingDeviceIds = new ArrayList<>();
    // Multiroom unlinking device list
    private ArrayList<String> unlinkingDeviceIds = new ArrayList<>();
    // Multiroom linked device list
    private ArrayList<String> linkedDeviceIds = new ArrayList<>();
    // Group builder state
    private GroupBuilderState groupBuilderState;
    // Primary speaker selection
    private PlayFiDevice primaryDevice;
    // Status text view
    private TextView statusText;
    // Album art view
    private ImageView albumArt;
    // Remote session object
    private PlayFiSession remoteSession;
    // Remove from module destroy request
    private boolean moduleDestroyed;
    //endregion

    //region Constructors
    /**
     * @param speakerList       List view of speakers
     * @param oldSession        Session Id
     * @param state             Wizard state to restore
     */
    SessionModule(Activity activity, ViewGroup speakerList,
                  ModuleParams moduleParams, String oldSession, SessionState state,
                  Bundle savedInstanceState, Integer color) {
        // Must run first; it supplies the context field that the restore step and
        // SpeakerIconProvider below depend on.
        super(activity, speakerList, moduleParams);
        // May be a temporary id; resetToWaitingState and resetToListening later replace ids
        // starting with REDIST_TEMP_ID_ or TV_MULTIROOM_TEMP_ID_ with the primary device id.
        sessionId = oldSession;
        this.activity = activity;
        deviceHelper = ApplicationSingleton.getInstance();
        this.sessionManager = GroupConnectionManager.getInstance();
        // cleanUp later removes one usage count for whatever pairColor holds, so a color passed in
        // here is treated as already counted; without one, pairColor stays -666 and cleanUp
        // returns nothing.
        if (color != null) {
            pairColor = color;
        }
        // Restore runs before the state argument is applied: it sets editStatus from the bundle,
        // and a non-null state below then forces editStatus to true whatever the bundle held.
        if (savedInstanceState != null) {
            // Restore timer properties, dialogs etc
            onRestoreInstanceState(savedInstanceState);
        }
        // A non-null state means a wizard is being resumed; registering the session id with
        // GroupConnectionManager is what lets onControllerEvent accept REDISTRIBUTION_ZONE events
        // for this module.
        if (state != null) {
            // Restoring wizard state
            this.state = state;
            // Set restore flag
            editStatus = true;
            // Mark module is being edited
            sessionManager.setEditingSessionId(sessionId);
        }
        // Created last because buildListItems needs it, and that only runs once createModule or
        // updateModule is called after construction.
        speakerInfoBuilder = new SpeakerIconProvider(context);
    }

    /**
     * Resolves each icon color resource and compares it with the ARGB value, returning the first
     * matching position; if none matches the loop runs out and the result equals the list size, so
     * pairColor must be one of the resolved icon colors when this is called.
     */
    private static int findColorIndex(Context context, int pairColor) {
        int index = 0;
        for (int c : SpeakerIconProvider.iconColors) {
            if (ContextCompat.getColor(context, c) == pairColor) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Collections.min finds the lowest count and indexOf returns its first position, so ties go to
     * the lowest index. For counts [2,1,1,3] the minimum is 1, index 1 is chosen, counts become
     * [2,2,1,3] and the resolved color of iconColors[1] is returned, not its resource id.
     */
    static int acquireColor(Context context) {
        // Pick the least used color to pair
        int index = colorUsageCounts.indexOf(Collections.min(colorUsageCounts));
        colorUsageCounts.set(index, colorUsageCounts.get(index) + 1);
        return ContextCompat.getColor(context, SpeakerIconProvider.iconColors.get(index));
    }

    /**
     * Builds a display-mode module for an existing session: state is passed as null so editStatus
     * comes only from a restored bundle, then updateModuleState copies the session's primary
     * device, input channel and id.
     */
    SessionModule(Activity activity, ViewGroup speakerList,
                  ModuleParams moduleParams, PlayFiSession redistSession, Integer color, Bundle savedInstanceState) {
        this(activity, speakerList, moduleParams, redistSession.getId(), null, savedInstanceState, color);
        updateModuleState(redistSession);
    }
    //endregion

    //region Module Lifecycle
    @Override
    protected int getThemeResId() {
        // Starts from the brandable session theme and lets the session type override it; with no
        // session and an edit running, the theme comes from the current SessionState, which
        // carries either the redistribution or the multiroom theme.
        themeResId = R.style.Theme_Brandable_Modular_Session;
        if (remoteSession != null) {
            switch (remoteSession.getType()) {
                case PLAYFI_REDISTRIBUTION_SESSION:
                    themeResId = R.style.Theme_Modular_Redistribution;
                    break;
                case PLAYFI_REMOTE_VOLUME_SESSION:
                    themeResId = R.style.Theme_Modular_RemoteVolume;
                    break;
                case PLAYFI_TV_MULTIROOM_SESSION:
                    themeResId = R.style.Theme_Modular_Multiroom;
                    break;
                case PLAYFI_DIRECT_STREAM_SESSION:
                    themeResId = R.style.Theme_Modular_DirectStream;
                    break;
                case PLAYFI_SPOTIFY_SESSION:
                    themeResId = R.style.Theme_Modular_Spotify;
                    break;
            }
        } else if (editStatus) {
            // Only reached when no session exists, so a new wizard's header follows its state:
            // redistribution states give the redistribution theme, TV multiroom states the
            // multiroom theme.
            themeResId = state.getThemeResId();
        }

        return themeResId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public ViewGroup createModule() {
        // The base module builds the frame; a progress and text view is then added as content, and
        // statusText is kept because rebuildHeader writes search messages to it in every wizard
        // state.
        AppLogger.debug(SessionModule.class.getSimpleName(), "createModule Session Id [" + sessionId + "] Instance [" + this + "]");
        ViewGroup view = super.createModule();

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.generic_emptyview_progressbar_textview, this.getContentContainer(),
                false);
        statusText = (TextView) layout.findViewById(R.id.text);
        // The initial text is the device search message; wizard states later replace or blank it
        // in rebuildHeader.
        statusText.setText(R.string.Search_For_Devices);

        addContent(layout);

        return view;
    }

    @Override
    public void resumeModule() {

        AppLogger.debug(SessionModule.class.getSimpleName(), "resumeModule Session Id [" + sessionId + "] Instance [" + this + "]");

        // The left operand is read before getThemeResId runs and overwrites themeResId, so this
        // compares the previous theme with the new one; true makes rebuildHeader clear the old
        // header first.
        boolean theme = this.themeResId != getThemeResId();
        updateModule(theme);

        // pauseModule removed the controller event listener, so events fired while paused never
        // reached this module; after re-subscribing, the switch below pulls cached outcomes from
        // the controller and replays them through the same handlers the events would have used.
        if (editStatus) {
            // Subscribe for group session events
            sessionController.addControllerEventListener(this);

            // Restore session state
            AppLogger.debug(SessionModule.class.getSimpleName(), "resumeModule Moving to state [" + state + "]");
            // Passing linked=false keeps a restored LINKED_SPEAKER_SELECTION_STATE from adding the
            // currently linked speakers on top of the selection restored from the bundle.
            enterState(state, false);

            switch (state) {
                case PAIRING_IN_PROGRESS_STATE:
                    // Pairing may have completed while paused; if the zone is already paired the
                    // wizard continues exactly as a STATE_PAIRED event would.
                    if (sessionController.isZonePaired(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE)) {
                        onPairingSucceeded();
                    }
                    break;
                case INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE:
                    // checkStateOnResume returns false after it has already closed the module or
                    // reported the lost zone, so nothing further may act on this state.
                    if (!checkStateOnResume()) {
                        break;
                    }
                    if (sessionController.isZonePaired(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE)) {
                        // A null Boolean means the controller has no result yet, and the module
                        // stays in the switch state waiting for the event; true or false replays
                        // the success or failure handler.
                        Boolean success = sessionController.getChannelSwitchResult();
                        if (success != null) {
                            if (success)
                                onChannelSwitchSucceeded();
                            else
                                onChannelSwitchFailed();
                        }
                    }
                    break;
                case LINK_UNLINK_IN_PROGRESS_STATE:
                    if (!checkStateOnResume()) {
                        break;
                    }
                    if (sessionController.isZonePaired(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE)) {
                        notifyPendingLinkResponses();
                    }
                    break;
                case START_REDISTRIBUTION_IN_PROGRESS_STATE:
                    if (!checkStateOnResume()) {
                        break;
                    }
                    if (sessionController.isZonePaired(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE)) {
                        notifyPendingLinkResponses();
                        Boolean success = sessionController.getStartRedistributionResult();
                        if (success != null) {
                            if (success) {
                                onStartRedistributionSucceeded();
                            } else {
                                onStartRedistributionFailed();
                            }
                        }
                    }
                    break;
                case INPUT_SOURCE_FETCH_PROGRESS_STATE:
                    // primaryDevice comes back from the bundle here. A null string means the fetch
                    // is still pending, the literal "NULL" is treated as a failed fetch, and any
                    // other value is the comma-separated source list parsed by
                    // onInputSourceFetched.
                    String sources = sessionController.getFetchedInputSources(primaryDevice.getId());
                    if (sources != null) {
                        if (sources.equals("NULL")) {
                            onInputSourceFetchFailed();
                        } else {
                            onInputSourceFetched(sources);
                        }
                    }
                    break;
                case INPUT_SOURCE_SET_PROGRESS_STATE:
                    // Same three-way result as the channel switch: null leaves the state waiting,
                    // true and false replay the success and failure handlers.
                    Boolean setResult = sessionController.getInputSourceSetResult(primaryDevice.getId());
                    if (setResult != null) {
                        if (setResult) {
                            onInputSourceSetSucceeded();
                        } else {
                            onInputSourceSetFailed();
                        }
                    }
                    break;
                case INPUT_CHANNEL_SELECTION_STATE:
                case LINKED_SPEAKER_SELECTION_STATE:
                    // The selection states have no pending command to replay; only the zone check
                    // runs, so a lost or taken-over zone still closes the module.
                    checkStateOnResume();
                    break;
            }
        }
    }

    @Override
    public void pauseModule() {

        AppLogger.debug(SessionModule.class.getSimpleName(), "pauseModule Session Id [" + sessionId + "] Instance [" + this + "]");
        // Stops the status polling started by saveDeviceVolumes and detaches from controller
        // events; the command result listener stays registered across a pause.
        sessionController.stopSessionStatusUpdates(sessionId);
        sessionController.removeControllerEventListener(this);
    }

    /**
     * Releases what the module holds outside itself. A running edit stops both timers and unpairs
     * the primary; the color count is returned; and any pending album art load, keyed by the URL
     * stored as the view's tag, is cancelled.
     */
    void cleanUp() {
        AppLogger.debug(SessionModule.class.getSimpleName(), "cleanUp Session Id [" + sessionId
            + "], Edit Status [" + editStatus + "], Instance [" + this + "]");
        if (editStatus) {
            stopPairingTimer();
            stopLinkingTimer();
            unpairPrimary();
        }
        // Returns this module's usage count and resets pairColor so a second call returns nothing.
        // If pairColor is the resolved color of iconColors[2], slot 2 drops by one.
        if (pairColor != -666) {
            int index = findColorIndex(context, pairColor);
            colorUsageCounts.set(index, colorUsageCounts.get(index) - 1);
            pairColor = -666;
        }
        if (albumArt != null) {
            String tag = (String) albumArt.getTag();
            if (!TextUtils.isEmpty(tag)) {
                ImageManager.getInstance().cancelPendingLoads(tag);
            }
        }
    }

    @Override
    public void destroyModule(boolean deleteSession) {
        AppLogger.debug(SessionModule.class.getSimpleName(), "destroyModule Session Id [" + sessionId + "] Instance [" + this + "]");
        // Set before anything else so that onControllerEvent ignores any event delivered while the
        // module is being torn down.
        moduleDestroyed = true;
        sessionController.removeCommandResultListener(this);

        // Each dialog below is dismissed and then nulled, so none outlives the module and
        // onSaveInstanceState, which checks these fields for null, no longer reports them.
        stopPairingTimer();

        if (speakerUpdateDialog != null) {
            speakerUpdateDialog.dismiss();
            speakerUpdateDialog = null;
        }

        if (takeOverDialog != null) {
            takeOverDialog.dismiss();
            takeOverDialog = null;
        }

        if (mcuUpdateDialog != null) {
            mcuUpdateDialog.dismiss();
            mcuUpdateDialog = null;
        }

        if (stopRedistributionDialog != null) {
            stopRedistributionDialog.dismiss();
            stopRedistributionDialog = null;
        }

        if (stopRemoteSessionDialog != null) {
            stopRemoteSessionDialog.dismiss();
            stopRemoteSessionDialog = null;
        }

        if (closeRedistributionDialog != null) {
            closeRedistributionDialog.dismiss();
            closeRedistributionDialog = null;
        }

        if (editInProgressDialog != null) {
            editInProgressDialog.dismiss();
            editInProgressDialog = null;
        }

        if (linkedSpeakerRequiredDialog != null) {
            linkedSpeakerRequiredDialog.dismiss();
            linkedSpeakerRequiredDialog = null;
        }

        if (inputChannelRequiredDialog != null) {
            inputChannelRequiredDialog.dismiss();
            inputChannelRequiredDialog = null;
        }

        if (appUpdateDialog != null) {
            appUpdateDialog.dismiss();
            appUpdateDialog = null;
        }

        if (maxDevicesDialog != null) {
            maxDevicesDialog.dismiss();
            maxDevicesDialog = null;
        }

        if (deviceInfoDialog != null) {
            deviceInfoDialog.dismiss();
            deviceInfoDialog = null;
        }

        if (groupBuilderUpdateDialog != null) {
            groupBuilderUpdateDialog.dismiss();
            groupBuilderUpdateDialog = null;
        }

        if (limitedOneSpeakerDialog != null) {
            limitedOneSpeakerDialog.dismiss();
            limitedOneSpeakerDialog = null;
        }

        // When the session itself is being deleted, the helper is asked to refresh the multiroom
        // session keyed by the primary device id.
        if (deleteSession && this.primaryDevice != null) {
            this.sessionHelper.refreshMultiroomSession(primaryDevice.getId());
        }
    }

    @Override
    public void onSessionIdle() {

    }

    @Override
    protected void onItemClick(ViewGroup parent, View view, int position, long id, ListItem item) {

        if (editStatus) {
            switch (state) {
                // The guards run in order and the first failing one shows a toast and stops:
                // speaker device, setting change in progress, update in progress.
                case DESTINATION_SPEAKER_SELECTION_STATE:
                    PlayFiDevice device = (PlayFiDevice) item.getTag();
                    if (ApplicationSingleton.isSpeakerDevice(device)) {
                        Toast.makeText(context, R.string.Unplug_mini_jack_to_use,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (this.deviceHelper.isSettingChangeInProgress(device)) {
                        Toast.makeText(context, R.string.Setting_Change_In_Progress,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (sessionController.isUpdateInProgress(device)) {
                        Toast.makeText(context, R.string.Update_In_Progress,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // When isMultiroomCapable is true the tap goes through
                    // showDeviceCommandDialog, whose confirm button re-checks compatibility and
                    // then runs selectDestinationSpeaker; flagged devices are refused; otherwise,
                    // after a compatibility check, the device is selected directly.
                    if (isMultiroomCapable(device)) {
                        showDeviceCommandDialog(device, SessionCommand.SOLROVIA_MULTIROOM_DESTINATION_SPEAKER_COMMAND);
                    } else if (ApplicationSingleton.isDeviceFlagged(device)) {
                        Toast.makeText(context, "Device is not powerful enough to be a output speaker.",
                                Toast.LENGTH_SHORT).show();
                    } else if (checkDeviceCompatible(device)) {
                        // selectDestinationSpeaker calls addMultiroomDevice with an empty input
                        // channel, which toggles: a linked device is unlinked and an unlinked one
                        // is linked.
                        selectDestinationSpeaker(device);
                    }
                    break;

                // Toggles membership in selectedSpeakers after the same three guards as the
                // destination state; nothing is sent to the speakers until the Done button in the
                // linked speaker header.
                case LINKED_SPEAKER_SELECTION_STATE:
                    device = (PlayFiDevice) item.getTag();
                    if (ApplicationSingleton.isSpeakerDevice(device)) {
                        Toast.makeText(context, R.string.Unplug_mini_jack_to_use,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (this.deviceHelper.isSettingChangeInProgress(device)) {
                        Toast.makeText(context, R.string.Setting_Change_In_Progress,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (sessionController.isUpdateInProgress(device)) {
                        Toast.makeText(context, R.string.Update_In_Progress,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    boolean alreadySelected = selectedSpeakers.contains(device);
                    // The primary counts as linked here, so selecting or deselecting it never runs
                    // the update checks.
                    boolean isLinked = device.equals(primaryDevice);

                    if (!isLinked) {
                        isLinked = getLinkedSpeakers().contains(device);
                    }

                    // Deselecting an unlinked speaker or the primary is immediate, and so is
                    // selecting an already linked one. Otherwise checkBeforeCommand may show a
                    // dialog and return false; that dialog's action then adds or removes the
                    // speaker itself, using the SPEAKER_SELECTION command passed here.
                    if (alreadySelected) {
                        if (!isLinked || device.equals(primaryDevice) || checkBeforeCommand(device, false, true, SessionCommand.SOLROVIA_UNLINK_SPEAKER_SELECTION)) {
                            selectedSpeakers.remove(device);
                        }
                    } else if (isLinked || checkBeforeCommand(device, true, true, SessionCommand.SOLROVIA_LINK_SPEAKER_SELECTION)) {
                        selectedSpeakers.add(device);
                    }

                    // The rebuilt list is what moves the checkbox, since each item's checked look
                    // is derived from selectedSpeakers.
                    setListItems(buildListItems());
                    break;

                case PRIMARY_SPEAKER_SELECTION_STATE:

                    // While any redistribution edit is running, no new primary may be picked; the
                    // toast differs depending on whether this tapped device is the one being
                    // edited.
                    if (sessionController.isRedistributionEditInProgress()) {
                        device = ((ColoredDevice) item.getTag()).device;

                        if (isBeingEdited(device)) {
                            Toast.makeText(context, R.string.This_Speaker_Line_In_Session_Is_Being_Edited,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.Redistribution_Edit_Progress,
                                    Toast.LENGTH_SHORT).show();
                        }

                        return;
                    }

                    // In the primary and source states buildListItems tags each item with a
                    // ColoredDevice, so the color the row was drawn with travels with the tap.
                    ColoredDevice coloredDevice = (ColoredDevice) item.getTag();
                    device = coloredDevice.device;

                    // Stereo-paired devices and devices with a setting change, an update or a
                    // line-in edit in progress are refused with a toast before any color count is
                    // taken.
                    if (device.getCategory() == PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES){
                        Toast.makeText(context, R.string.Break_Stereo_Pair_To_Use_Here,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (this.deviceHelper.isSettingChangeInProgress(device)) {
                        Toast.makeText(context, R.string.Setting_Change_In_Progress,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (sessionController.isUpdateInProgress(device)) {
                        Toast.makeText(context, R.string.Update_In_Progress,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isBeingEdited(device)) {
                        Toast.makeText(context, R.string.This_Speaker_Line_In_Session_Is_Being_Edited,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // colorIndex holds the iconColors entry itself, a color resource, which is
                    // resolved here to the ARGB pairColor used by the header and list.
                    pairColor = ContextCompat.getColor(context, coloredDevice.colorIndex);

                    // indexOf recovers the entry's position so its usage count can be raised; the
                    // count is taken here whether or not startPairing then passes its checks.
                    final int index = SpeakerIconProvider.iconColors.
                            indexOf(coloredDevice.colorIndex);
                    colorUsageCounts.set(index, colorUsageCounts.get(index) + 1);
                    // checkForUpdate and isAppUpdated are both true, so startPairing runs
                    // checkBeforeCommand before pairing the device for LINE_IN input.
                    startPairing(device, true, true, SessionCommand.SOLROVIA_PAIR_COMMAND);

                    break;

                case SOURCE_SPEAKER_SELECTION_STATE:

                    // Same guards as the primary state except the redistribution-edit check; the
                    // source speaker starts a TV multiroom fetch rather than a pairing.
                    coloredDevice = (ColoredDevice) item.getTag();
                    device = coloredDevice.device;
                    if (device.getCategory() == PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES){
                        Toast.makeText(context, R.string.Break_Stereo_Pair_To_Use_Here,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (this.deviceHelper.isSettingChangeInProgress(device)) {
                        Toast.makeText(context, R.string.Setting_Change_In_Progress,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (sessionController.isUpdateInProgress(device)) {
                        Toast.makeText(context, R.string.Update_In_Progress,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isBeingEdited(device)) {
                        Toast.makeText(context, R.string.This_Speaker_Line_In_Session_Is_Being_Edited,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The count is taken before the compatibility or update dialogs decide whether
                    // the source is actually selected. A count taken by an earlier tap is returned
                    // first.
                    if (pairColor != -666) {
                        // Returns the count held for the color of an earlier tap before taking one
                        // for the new color. If the earlier tap took iconColors[1] and this one
                        // taps an item drawn in iconColors[3], slot 1 drops and slot 3 rises.
                        int oldIndex = findColorIndex(context, pairColor);
                        colorUsageCounts.set(oldIndex, colorUsageCounts.get(oldIndex) - 1);
                    }
                    pairColor = ContextCompat.getColor(context, coloredDevice.colorIndex);

                    final int newIndex = SpeakerIconProvider.iconColors.
                            indexOf(coloredDevice.colorIndex);
                    colorUsageCounts.set(newIndex, colorUsageCounts.get(newIndex) + 1);
                    // A device for which isMultiroomCapable is true goes through the command
                    // dialog, which runs selectSourceSpeaker on confirm; otherwise it is selected
                    // after the compatibility check.
                    if (isMultiroomCapable(device)) {
                        showDeviceCommandDialog(device, SessionCommand.SOLROVIA_MULTIROOM_SOURCE_SPEAKER_COMMAND);
                    } else if (checkDeviceCompatible(device)) {
                        selectSourceSpeaker(device);
                    }
                    break;

                case INPUT_CHANNEL_SELECTION_STATE:

                case INPUT_SOURCE_SELECTION_STATE:
                    // Channel and source lists tag each radio item with its string; the choice is
                    // only stored here and is sent by the header's Next button.
                    selectedInputChannel = (String) item.getTag();
                    setListItems(buildListItems());
                    break;
            }
        } else if (isRemoteLinkable() && item.getTag() instanceof PlayFiDevice) {
            // A remote session's speaker leaves it on a tap, another speaker joins it.
            PlayFiDevice device = (PlayFiDevice) item.getTag();
            // A tapped device outside the session is linked and one inside it is unlinked, each
            // after checkBeforeCommand with isAppUpdated true.
            if (!remoteSession.getDevices().contains(device)) {
                if (checkBeforeCommand(device, true, true, SessionCommand.SOLROVIA_REMOTE_LINK_COMMAND)) {
                    remoteLinkDevice(device);
                }
            } else if (!device.equals(primaryDevice)
                    && checkBeforeCommand(device, false, true, SessionCommand.SOLROVIA_REMOTE_UNLINK_COMMAND)) {
                remoteUnlinkDevice(device);
            }
        }
    }

    /** Spotify and remote volume sessions take speakers in and out through remoteLinkDevice/remoteUnlinkDevice. */
    private boolean isRemoteLinkable() {
        // Only these two session types list the other discovered speakers as add targets and react
        // to taps outside an edit.
        return remoteSession != null && (remoteSession.getType() == SessionType.PLAYFI_SPOTIFY_SESSION
                || remoteSession.getType() == SessionType.PLAYFI_REMOTE_VOLUME_SESSION);
    }

    @Override
    protected boolean isSessionReady() {
        // The session is ready only outside an edit, with a session present that passes
        // hasSessionDevices.
        return !editStatus && this.remoteSession != null && hasSessionDevices(remoteSession);
    }

    private boolean hasSessionDevices(PlayFiSession session) {
        // Only a redistribution session that is not playing a local stream needs at least one
        // linked device; every other type, and a local-stream redistribution, counts as having
        // devices. A non-local redistribution with zero devices gives false.
        return session.getType() != SessionType.PLAYFI_REDISTRIBUTION_SESSION || session.isLocalStream()
                || session.getDevices().size() != 0;
    }

    @Override
    protected boolean hasPlaybackControls() {
        return false;
    }

    @Override
    protected boolean hasSpeakerVolumeSlider() {
        return false;
    }

    @Override
    protected SpeakerIconTinter.BackgroundStyle getBackgroundStyle() {
        return SpeakerIconTinter.BackgroundStyle.DARK_BACKGROUND;
    }

    @Override
    protected boolean isVolumeLocked() {
        return false;
    }
    //endregion

    //region Volume Control
    @Override
    protected void onMasterVolumeChanged(int level) {
        // The base class updates the slider first; the new level is then sent unchanged for this
        // session id.
        super.onMasterVolumeChanged(level);
        AppLogger.debug(SessionModule.class.getSimpleName(), "onMasterVolumeChanged Volume [" + level
                + "] Session Id [" + sessionId + "] Instance [" + this + "]");
        sessionController.setMasterVolume(sessionId, level);
    }

    @Override
    protected boolean allDevicesAbsoluteVolume() {
        // False when the list is null or empty, and false as soon as one device uses a mode other
        // than ABSOLUTE; remoteSession must be set before this is called.
        List<PlayFiDevice> sessionDeviceList = this.remoteSession.getDevices();
        if(sessionDeviceList == null || sessionDeviceList.size() <= 0){
            return false;
        }

        for(PlayFiDevice device : sessionDeviceList){
            if(!(device.getVolumeMode() == PlayFiDevice.VolumeMode.ABSOLUTE)){
                return false;
            }
        }

        return true;
    }

    @Override
    protected void setMasterVolumeLevelToItsPreviousLevel() {
        super.setMasterVolumeLevelToItsPreviousLevel();
        AppLogger.debug(SessionModule.class.getSimpleName(), "setMasterVolumeLevelToItsPreviousLevel Session Id [" + sessionId + "] Instance [" + this + "]");
        // Every volume call is keyed by sessionId, so once resetToWaitingState or resetToListening
        // switches it to the primary id, later calls use that id.
        sessionController.restorePreviousMasterVolume(sessionId);
    }

    @Override
    protected int getMasterVolume() {
        return sessionController.getMasterVolume(sessionId);
    }

    @Override
    protected int getMasterMaxVolume() {
        return sessionController.getMaxMasterVolume(sessionId);
    }

    @Override
    protected void onSpeakerVolumeChanged(PlayFiDevice device, int level) {
        super.onSpeakerVolumeChanged(device, level);
        AppLogger.debug(SessionModule.class.getSimpleName(), "onSpeakerVolumeChanged Volume [" + level
                + "] Session Id [" + sessionId + "] Instance [" + this + "]");
        // The device id picks which speaker of the session changes; the level is passed through as
        // given.
        sessionController.setDeviceVolume(sessionId, device.getId(), level);
    }

    @Override
    protected int getSpeakerVolume(PlayFiDevice device) {
        return sessionController.getDeviceVolume(sessionId, device.getId());
    }

    @Override
    protected int getPreviousVolumeOfDevice(PlayFiDevice device) {
        AppLogger.debug(SessionModule.class.getSimpleName(), "getPreviousVolumeOfDevice Session Id [" + sessionId + "] Instance [" + this + "]");
        return sessionController.getPreviousDeviceVolume(sessionId, device.getId());
    }
    //endregion

    //region SessionStatusListener Methods
    @Override
    public void onSessionStatusChanged(String newStatus) {
        // Rebuilds header and list, then restarts status updates with a fresh snapshot of master
        // and device volumes.
        updateModule(false);
        saveDeviceVolumes();
    }
    //endregion

    //region PlayFi Session Updates
    void updateSession(PlayFiSession session) {
        // Decides whether the header must be cleared and rebuilt: no previous session, a type
        // change, a redistribution session while waiting, a multiroom session while listening, or
        // hasSessionDevices flipping for either type. A non-local redistribution session going
        // from zero to one device flips that test, so the theme is rebuilt. A null remoteSession
        // stops the test at the first clause.
        boolean theme = remoteSession == null || remoteSession.getType() != session.getType()
                || (session.getType() == SessionType.PLAYFI_REDISTRIBUTION_SESSION && state == SessionState.WAITING_STATE)
                || (session.getType() == SessionType.PLAYFI_TV_MULTIROOM_SESSION && state == SessionState.LISTENING_STATE)
                || ((session.getType() == SessionType.PLAYFI_REDISTRIBUTION_SESSION
                        || session.getType() == SessionType.PLAYFI_TV_MULTIROOM_SESSION)
                        && hasSessionDevices(session) != hasSessionDevices(remoteSession));
        // The theme test above reads the old remoteSession, so it has to be worked out before
        // updateModuleState replaces it.
        updateModuleState(session);
        updateModule(theme);
    }
    //endregion

    //region Private Methods
    private boolean checkStateOnResume() {
        // Reads the zone's last recorded event; any of the terminal events below closes or resets
        // the module and returns false, while null or any other event returns true and lets the
        // caller replay results.
        ControllerEvent commandState = sessionController.getZoneState(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE);
        AppLogger.debug(SessionModule.class.getSimpleName(), "checkStateOnResume - State ["
                + commandState + "]");
        if (commandState != null) {
            final String id = getSessionId();
            switch (commandState) {
                case COMMUNICATION_LOST:
                    dismissOnCommunicationLost(id);
                    return false;
                case POWER_OFF:
                    dismissOnPowerOff(id);
                    return false;
                case STATE_UNPAIRED:
                    dismissOnUnpaired();
                    return false;
                case TAKEN_OVER_MCU:
                    dismissOnMcuTakeover(id);
                    return false;
                case TAKEN_OVER:
                    dismissOnTakeOver(id);
                    return false;
                case REDISTRIBUTION_STOPPED:
                    // The module is closed first and the helper is then told redistribution
                    // stopped, the same order onControllerEvent uses.
                    this.sessionHelper.closeModule(id);
                    this.sessionHelper.onRedistributionStopped(id);
                    return false;
            }
        }
        return true;
    }

    /**
     * Each dismiss helper notifies sessionHelper where needed and then closes the module by id;
     * dismissOnUnpaired is the exception and keeps the module open.
     */
    private void dismissOnCommunicationLost(String id) {
        this.sessionHelper.onCommunicationLost(id);
        this.sessionHelper.closeModule(id);
    }

    private void dismissOnTakeOver(String id) {
        this.sessionHelper.onTakenOver(id);
        this.sessionHelper.closeModule(id);
    }

    private void dismissOnPowerOff(String id) {

        // Builds the toast from two strings joined by a space.
        String toStr = context.getText(R.string.Speaker) + " "
                + context.getText(R.string.Power_Transition_End_Message);
        Toast.makeText(context, toStr, Toast.LENGTH_SHORT).show();
        this.sessionHelper.closeModule(id);
    }

    private void dismissOnUnpaired() {
        // An unpaired zone is reported to the helper and the pairing timer is stopped, so its
        // timeout cannot fire later and unpair again; the module itself stays.
        this.sessionHelper.onZoneUnpaired(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE);
        stopPairingTimer();
    }

    private void dismissOnMcuTakeover(String id) {
        this.sessionHelper.closeModule(id);
    }

    private void saveDeviceVolumes() {
        // Snapshots the master volume and each session device's volume, then restarts status
        // updates with this module as listener; remoteSession must be non-null.
        int masterVolume = sessionController.getMasterVolume(sessionId);
        Map<String, Integer> deviceVolumes = new HashMap<>();
        for (PlayFiDevice redistDevice : remoteSession.getDevices()) {
            int volume = sessionController.getDeviceVolume(sessionId, redistDevice.getId());
            deviceVolumes.put(redistDevice.getId(), volume);
        }
        sessionController.startSessionStatusUpdates(sessionId, this, masterVolume, deviceVolumes);
    }

    private void updateModule(boolean themeChanged) {
        // Every state change ends here; rebuildHeader also rebuilds the list, so header and list
        // are redrawn together with controls left visible.
        rebuildHeader(themeChanged, false);
    }

    /**
     * Display mode (not editing, session present) picks title, colors, sub header, close button
     * and metadata by session type; otherwise they are picked by wizard state. The shared tail
     * then sets the header, applies colors, rebuilds the list and hides the list area when it is
     * empty. hideControls is passed on to hidePlaybackControls.
     */
    private void rebuildHeader(boolean themeChanged, boolean hideControls) {
        // color1 starts as the default header color and is the value used when a case does not
        // override it; at the end of the display path it is swapped for the lighter color2.
        int color1 = ContextCompat.getColor(context, R.color.modular_header_background_color);
        List<View> accessories = new ArrayList<>();
        boolean isCircle = true;
        boolean filterCloseIcon = false;
        // Left at -666 by cases with no hairline color, and the tail then skips setHairlineColor
        // so the current hairline stays.
        int hairlineColor = -666;

        // clearHeaders removes the old header so a new one can be built under the theme that
        // changed.
        if (themeChanged) {
            // Theme changed, so the existing header is cleared and recreated with the new theme
            clearHeaders(activity);
        }

        int iconRes;
        String title;
        int headerColor;
        int playbackRes;

        // Display mode needs both conditions; a running edit always takes the wizard path, even
        // when a session already exists.
        if (!editStatus && this.remoteSession != null) {
            final SessionType type = remoteSession.getType();
            title = remoteSession.getName();

            LayoutInflater inflater = LayoutInflater.from(context);
            View view;

            // The sub header is cleared on every rebuild, so types without one do not keep the
            // previous type's view.
            clearSubHeader();

            int color2;
            switch (type) {
                case PLAYFI_SPOTIFY_SESSION:
                    // Load header sub view
                    view = inflater.inflate(R.layout.modular_spotify_discovery_sub_header,
                            this.getSubHeaderContainer(), false);
                    // Both PLAYFI_SPOTIFY_SESSION buttons send the same local broadcast action and
                    // differ only in the boolean extra: true from this sub header button, false
                    // from the info accessory below.
                    view.findViewById(R.id.header_action_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                    new Intent().setAction("com.solrovia.playfi.speaker.spotify_activity")
                                    .putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", true));
                        }
                    });

                    // Add sub header
                    addSubHeader(view);
                    color1 = ContextCompat.getColor(context, R.color.modular_spotify_header_footer_background);
                    color2 = ContextCompat.getColor(context, R.color.modular_spotify_header_footer_background);
                    playbackRes = ContextCompat.getColor(context, R.color.spotify_green_color);
                    hairlineColor = ContextCompat.getColor(context, R.color.modular_spotify_hairline);
                    view = inflater.inflate(R.layout.modular_spotify_main_header_info_button, null);
                    view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                        new Intent().setAction("com.solrovia.playfi.speaker.spotify_activity")
                                        .putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", false));
                            }
                        });
                    accessories.add(view);
                    iconRes = R.drawable.modular_icon_spotify;
                    isCircle = false;
                    break;

                case PLAYFI_REDISTRIBUTION_SESSION:
                    // Load header sub view
                    view = inflater.inflate(R.layout.modular_redistribution_discovery_sub_header,
                            this.getSubHeaderContainer(), false);
                    // For a redistribution session the sub header button starts an edit: it is
                    // refused while any redistribution edit is running, and otherwise pairDevice
                    // pairs the session's primary speaker with the checks turned on.
                    TextView nextButton = (TextView) view.findViewById(R.id.header_action_button);

                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(sessionController.isRedistributionEditInProgress()){
                                Toast.makeText(context, R.string.Redistribution_Edit_Progress,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                pairDevice(remoteSession.getPrimaryDevice(), true);
                            }
                        }
                    });
                    nextButton.setTextColor(pairColor);
                    // Add sub header
                    addSubHeader(view);
                    // The title gets the active input channel, so a session named "Den" on channel
                    // "Aux" reads "Den - Aux".
                    title += " - " + activeInputChannel;
                    // Header and body both take the pair color, so a redistribution session keeps
                    // the color picked when it was set up.
                    color1 = color2 = pairColor;
                    hairlineColor = ContextCompat.getColor(context, R.color.modular_redist_hairline);
                    playbackRes = -666;
                    iconRes = R.drawable.modular_icon_aux_in_rebroadcast;
                    break;

                case PLAYFI_REMOTE_VOLUME_SESSION:
                    title = getRemoteZoneTitle();
                    color1 = ContextCompat.getColor(context, R.color.modular_remote_header_footer_background);
                    color2 = ContextCompat.getColor(context, R.color.modular_remote_header_footer_background);
                    hairlineColor = ContextCompat.getColor(context,R.color.modular_remote_hairline);
                    filterCloseIcon = true;
                    playbackRes = -666;
                    iconRes = R.drawable.modular_icon_remote_volume;
                    break;

                case PLAYFI_TV_MULTIROOM_SESSION:
                    // Load header sub view
                    view = inflater.inflate(R.layout.modular_redistribution_discovery_sub_header,
                            this.getSubHeaderContainer(), false);
                    // For TV multiroom the sub header button starts an edit of the input source,
                    // unless stopRemoteSession has already marked the session closed.
                    view.findViewById(R.id.header_action_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sessionClosed) {
                                Toast.makeText(context, "Session is being closed",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                startSourceFetch(primaryDevice);
                            }
                        }
                    });
                    color1 = ContextCompat.getColor(context, R.color.modular_remote_header_footer_background);
                    color2 = ContextCompat.getColor(context, R.color.modular_remote_header_footer_background);
                    hairlineColor = ContextCompat.getColor(context, R.color.modular_remote_hairline);
                    filterCloseIcon = true;
                    // Add sub header
                    addSubHeader(view);
                    playbackRes = -666;
                    iconRes = R.drawable.modular_icon_header_tv_multiroom;
                    title = "TV Multiroom";
                    break;

                case PLAYFI_DIRECT_STREAM_SESSION:
                    title = context.getString(R.string.Remote_Zone);
                    color1 = ContextCompat.getColor(context, R.color.modular_direct_stream_header_footer_background);
                    color2 = ContextCompat.getColor(context, R.color.modular_direct_stream_header_footer_background);
                    hairlineColor = ContextCompat.getColor(context,R.color.modular_direct_stream_hairline);
                    filterCloseIcon = true;
                    playbackRes = -666;
                    iconRes = R.drawable.modular_icon_driver_remote_zone;
                    break;

                default:
                    // Unknown types keep the default header color for both header and body, with
                    // the remote volume icon.
                    iconRes = R.drawable.modular_icon_remote_volume;
                    playbackRes = -666;
                    color2 = color1;
                    break;
            }

            // "Close session" button
            ImageButton closeButton = (ImageButton) inflater.inflate(
                    R.layout.modular_header_layout_close_button, null, false);
            // The close icon is tinted against color1 as it stands here, the header color, before
            // color1 is swapped for color2 at the end of this branch.
            Drawable d = SpeakerIconTinter.tintForBackground(context, color1, closeButton.getDrawable(), getBackgroundStyle());
            closeButton.setImageDrawable(d);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type is captured when the header is built; a redistribution session asks to
                    // stop redistribution and every other type asks to close the session, each
                    // passing true so the device checks run.
                    switch (type) {
                        case PLAYFI_REDISTRIBUTION_SESSION:
                            showStopRedistributionDialog(true);
                            break;
                        default:
                            showCloseSessionDialog(true);
                    }

                }
            });
            accessories.add(closeButton);

            // Works out whether the metadata view must be added, removed or kept. Needed and
            // absent: inflate and attach it. Not needed but present: remove it. Needed and
            // present: reuse the existing view and only refresh its text and art.
            boolean hasMetaData = false;
            boolean addMetaData = false;
            boolean removeMetaData = false;

            ViewGroup headerLayout = getHeaderContainer();
            View metaLayout = headerLayout.findViewById(R.id.metadata_control_container);

            if (metaLayout != null) {
                hasMetaData = true;
            }
            boolean mustHaveMetaData = remoteSession.hasMetadata();

            // In the add case removeMetaData is also set, so removeMetaDataView runs before a
            // fresh view is inflated.
            if (mustHaveMetaData && !hasMetaData) {
                addMetaData = true;
                removeMetaData = true;
            } else if (!mustHaveMetaData && hasMetaData) {
                removeMetaData = true;
            }

            if(removeMetaData){
                // Metadata view presence changed, remove it before rebuilding
                removeMetaDataView();
            }

            // When nothing is added, metaLayout is still the view found in the header above, so
            // the updates below go to the existing views.
            if (mustHaveMetaData) {
                if (addMetaData) {
                    int layoutId;
                    switch (type) {
                        case PLAYFI_SPOTIFY_SESSION:
                            layoutId = R.layout.modular_spotify_header_track_metadata;
                            break;
                        default:
                            layoutId = R.layout.modular_remote_session_header_track_metadata;
                    }
                    // Inflated with headerLayout only as the layout-parameters parent; it is not
                    // attached at this point.
                    metaLayout = inflater.inflate(layoutId, headerLayout, false);
                }

                // Set track metadata
                String trackId = remoteSession.getTrack();
                // A null artist, album or track leaves that text view as it was; it is not
                // cleared.
                String album = remoteSession.getAlbum();
                String artist = remoteSession.getArtist();
                String artUrl = remoteSession.getArtUrl();

                // Set Artist
                if (artist != null) {
                    ((TextView) metaLayout.findViewById(R.id.text1)).setText(artist);
                }
                // Set Album
                if (album != null) {
                    ((TextView) metaLayout.findViewById(R.id.text2)).setText(album);
                }
                // Set track
                if (trackId != null) {
                    ((TextView) metaLayout.findViewById(R.id.text3)).setText(trackId);
                }
                // Set album art
                albumArt = ((ImageView) metaLayout.findViewById(R.id.album_art));
                // The art view is stored in the albumArt field so cleanUp can cancel a pending
                // load by its tag; a tap opens the app only for PLAYFI_SPOTIFY_SESSION sessions.
                albumArt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (type) {
                            case PLAYFI_SPOTIFY_SESSION:
                                ApplicationSingleton.launchSpotifyApp(context);
                                break;
                            default:
                        }
                    }
                });

                // The view's tag holds the URL of the image it shows, so an unchanged URL with a
                // drawable already present starts no new load; a changed URL or an empty view
                // starts one.
                if (!TextUtils.isEmpty(artUrl) && URLUtil.isValidUrl(artUrl)) {
                    if (albumArt.getDrawable() == null || !artUrl.equals(albumArt.getTag())) {
                        ImageManager imageManager = ImageManager.getInstance();
                        albumArt.setTag(artUrl);
                        PlayerTypes.MediaType mediaType = PlayerTypes.MediaType.fromValue(remoteSession.getMediaType());
                        // VTUNER_RADIO art gets a fixed background and FIT_CENTER scaling before
                        // the load starts.
                        if (mediaType != null && mediaType == PlayerTypes.MediaType.VTUNER_RADIO) {
                            albumArt.setBackgroundColor(ContextCompat.getColor(context, R.color.pandora_now_playing_info_header_background_color));
                            albumArt.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        imageManager.displayImage(artUrl, albumArt,
                                 R.drawable.generic_noskin_now_playing_art);
                    }
                } else {
                    // An empty or invalid URL shows the placeholder and clears the tag, so
                    // cleanUp's isEmpty check finds nothing to cancel.
                    albumArt.setImageResource(R.drawable.generic_noskin_now_playing_art);
                    albumArt.setTag(null);
                }

                hidePlaybackControls(metaLayout, hideControls);

                if (addMetaData) {
                    applyDefaultPadding(metaLayout);
                }
            }

            // Remote volume and direct stream sessions may take their icon and colors from the
            // music service entry matching the media type; a value of -1 from the entry means that
            // resource is not given.
            if (type == SessionType.PLAYFI_REMOTE_VOLUME_SESSION || type == SessionType.PLAYFI_DIRECT_STREAM_SESSION) {
                final PlayerTypes.MediaType activeMedia = PlayerTypes.MediaType.fromValue(remoteSession.getMediaType());
                if (activeMedia != null) {
                    final ApplicationSingleton.MusicService musicType = deviceHelper.getMusicService(activeMedia);
                    if (musicType != null) {
                        ServiceEntry serviceEntry = this.deviceHelper.getServiceEntry(musicType);
                        int logoId = serviceEntry.getLogoResId();
                        int primaryColorId = serviceEntry.getPrimaryColorResId();
                        int primaryColorLightId = serviceEntry.getPrimaryColorLightResId();
                        int accentColorId = serviceEntry.getAccentColorResId();
                        int textColorId = serviceEntry.getTextColorResId();
                        // A service logo replaces the type icon, and tinting and the circle frame
                        // are turned off so the logo keeps its own look.
                        if (logoId != -1) {
                            filterCloseIcon = false;
                            isCircle = false;
                            iconRes = logoId;
                        }
                        if (useCustomColors && primaryColorId != -1) {
                            color1 = ContextCompat.getColor(context, primaryColorId);
                        }
                        if (useCustomColors && primaryColorLightId != -1) {
                            color2 = ContextCompat.getColor(context, primaryColorLightId);
                        }
                        if (useCustomColors && accentColorId != -1) {
                            hairlineColor = ContextCompat.getColor(context, accentColorId);
                        }
                        if (useCustomColors && textColorId != -1) {
                        }

                    }
                }
                // Remote session sub header
                this.clearSubHeader();
                this.addSubHeader(inflater.inflate(R.layout.modular_remote_session_sub_header,
                        this.getSubHeaderContainer(), false));
            }

            // finishHeader completes the header, volume polling restarts, headerColor keeps the
            // primary color and color1 becomes the lighter color2 used for the body by
            // applyColors.
            this.finishHeader();
            saveDeviceVolumes();
            headerColor = color1;
            color1 = color2;
        } else {
            // The wizard path. Each case sets title, colors, the sub header through one of the
            // show*Header methods, and statusText, which createModule must already have made.
            iconRes = R.drawable.modular_icon_aux_in_rebroadcast;
            switch (state) {
                // While pairing, a wizard editing an existing session uses the pair color and
                // redistribution hairline; a new wizard keeps the default header color.
                case PAIRING_IN_PROGRESS_STATE:
                    this.showSearchingHeader();
                    title = context.getString(R.string.Input_Streaming);
                    if (remoteSession != null) {
                        headerColor = pairColor;
                        color1 = pairColor;
                        hairlineColor = ContextCompat.getColor(context, R.color.modular_redist_hairline);
                    } else {
                        headerColor = color1;
                    }
                    statusText.setText("");
                    iconRes = R.drawable.modular_icon_aux_in_rebroadcast;
                    filterCloseIcon = true;
                    break;

                case INPUT_CHANNEL_SELECTION_STATE:
                case INPUT_SOURCE_SELECTION_STATE:
                    // Input channels (line-in) and input sources (TV multiroom) share this header
                    // and list layout; the source state titles with the primary device's name and
                    // the multiroom icon.
                    this.showInputSelectionHeader();

                    title = primaryDeviceName;
                    if (state == SessionState.INPUT_SOURCE_SELECTION_STATE) {
                        title = primaryDevice.getName();
                        iconRes = R.drawable.modular_icon_header_tv_multiroom;
                    }
                    if (remoteSession != null) {
                        headerColor = pairColor;
                        color1 = pairColor;
                        hairlineColor = ContextCompat.getColor(context, R.color.modular_redist_hairline);
                        // The chosen channel is added to the title only when there is a real
                        // choice; with channels "Aux" and "Optical" and "Optical" picked, "Den"
                        // becomes "Den - Optical".
                        if (inputChannels.size() > 1) {
                            title += " - " + selectedInputChannel;
                        }
                    } else {
                        headerColor = color1;
                        hairlineColor = -666;
                    }

                    statusText.setText(R.string.Searching_Input_Channels);
                    filterCloseIcon = true;
                    break;

                case LINKED_SPEAKER_SELECTION_STATE:
                    this.showLinkedSpeakerHeader();
                    if (remoteSession != null) {
                        headerColor = pairColor;
                        color1 = pairColor;
                        hairlineColor = ContextCompat.getColor(context, R.color.modular_redist_hairline);
                    } else {
                        headerColor = color1;
                    }

                    // primaryDeviceName is the name stored by startPairing when pairing began.
                    title = primaryDeviceName;
                    if (inputChannels.size() > 1) {
                        title += " - " + selectedInputChannel;
                    }

                    statusText.setText(R.string.Searching_Linked_Speakers);
                    filterCloseIcon = true;
                    iconRes = R.drawable.modular_icon_aux_in_rebroadcast;
                    break;

                case INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE:
                case INPUT_SOURCE_SET_PROGRESS_STATE:
                    this.showInputSelectionHeader();
                    title = primaryDeviceName;
                    if (remoteSession != null) {
                        headerColor = pairColor;
                        color1 = pairColor;
                        hairlineColor = ContextCompat.getColor(context, R.color.modular_redist_hairline);
                        if (inputChannels.size() > 1) {
                            title += " - " + selectedInputChannel;
                        }
                    } else {
                        headerColor = color1;
                    }
                    statusText.setText("");
                    filterCloseIcon = true;
                    iconRes = R.drawable.modular_icon_aux_in_rebroadcast;
                    break;

                case LINK_UNLINK_IN_PROGRESS_STATE:
                case START_REDISTRIBUTION_IN_PROGRESS_STATE:
                    // During link and unlink or the redistribution start there is no sub header to
                    // build; only the title and colors change, and the list area stays in its
                    // current visibility.
                    title = primaryDeviceName;
                    if (inputChannels.size() > 1) {
                        title += " - " + selectedInputChannel;
                    }
                    if (remoteSession != null) {
                        headerColor = pairColor;
                        color1 = pairColor;
                        hairlineColor = ContextCompat.getColor(context, R.color.modular_redist_hairline);
                    } else {
                        headerColor = color1;
                    }

                    statusText.setText("");
                    filterCloseIcon = true;
                    iconRes = R.drawable.modular_icon_aux_in_rebroadcast;
                    break;

                case INPUT_SOURCE_FETCH_PROGRESS_STATE:
                case SOURCE_SPEAKER_SELECTION_STATE:
                    // The TV multiroom fetch and source picking show the search header with the
                    // multiroom title and icon, and the close icon is not tinted.
                    this.showSearchingHeader();
                    statusText.setText(R.string.Search_For_Devices);
                    hairlineColor = ContextCompat.getColor(context, R.color.modular_spotify_hairline);
                    headerColor = color1;
                    iconRes = R.drawable.modular_icon_header_tv_multiroom;
                    filterCloseIcon = false;
                    title = "TV Multiroom";
                    break;

                case PRIMARY_SPEAKER_SELECTION_STATE:
                    this.showSearchingHeader();
                    title = context.getString(R.string.Input_Streaming);
                    statusText.setText(R.string.Search_For_Devices);
                    hairlineColor = ContextCompat.getColor(context, R.color.modular_spotify_hairline);
                    headerColor = color1;
                    iconRes = R.drawable.modular_icon_aux_in_rebroadcast;
                    filterCloseIcon = false;
                    break;

                case DESTINATION_SPEAKER_SELECTION_STATE:
                    this.showDestinationHeader();
                    // The destination state titles with the source speaker's name and its own sub
                    // header with Back and Done.
                    title = primaryDevice.getName();
                    if (remoteSession != null) {
                        headerColor = pairColor;
                        color1 = pairColor;
                        hairlineColor = ContextCompat.getColor(context, R.color.modular_redist_hairline);
                    } else {
                        headerColor = color1;
                    }
                    filterCloseIcon = true;
                    statusText.setText("Searching for output speakers");
                    iconRes = R.drawable.modular_icon_header_tv_multiroom;
                    break;

                default:
                    if (remoteSession != null) {
                        headerColor = pairColor;
                        color1 = pairColor;
                        hairlineColor = ContextCompat.getColor(context, R.color.modular_redist_hairline);
                    } else {
                        headerColor = color1;
                    }
                    statusText.setText("");
                    iconRes = R.drawable.modular_icon_aux_in_rebroadcast;
                    filterCloseIcon = true;
                    // Any other state, such as WAITING_STATE or DISCOVERED_STATE, gets an empty
                    // title and the line-in icon.
                    title = "";
                    break;
            }

            ImageButton closeButton = (ImageButton) LayoutInflater.from(context).inflate(
                    R.layout.modular_header_layout_close_button, null, false);
            // The wizard close icon is tinted against headerColor, which is the pair color when a
            // session exists and the default color otherwise.
            Drawable d = SpeakerIconTinter.tintForBackground(context, headerColor, closeButton.getDrawable(), getBackgroundStyle());
            closeButton.setImageDrawable(d);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // state is read when the button is tapped, not when the header was built, so
                    // the action follows the current step.
                    boolean hasSession = remoteSession != null;

                    switch (state) {
                        case WAITING_STATE:
                            // In WAITING_STATE a wizard that edited an existing session asks to
                            // stop that session's redistribution; a new one asks to confirm
                            // stopping redistribution on its primary. Both pass false, so no
                            // device checks run.
                            if (hasSession) {
                                showStopRedistributionDialog(false);
                            } else {
                                showStopConfirmDialog(primaryDevice, false, SessionCommand.SOLROVIA_STOP_REDISTRIBUTION);
                            }
                            break;


                        case PAIRING_IN_PROGRESS_STATE:
                        case INPUT_CHANNEL_SELECTION_STATE:
                        case INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE:
                        case LINKED_SPEAKER_SELECTION_STATE:
                        case START_REDISTRIBUTION_IN_PROGRESS_STATE:
                        case LINK_UNLINK_IN_PROGRESS_STATE:
                            // Mid-wizard in line-in setup, closing offers either stopping the
                            // existing session or, for a new setup, an unpair followed by closing
                            // the module.
                            if (hasSession) {
                                showStopRedistributionDialog(false);
                            } else {
                                showStopConfirmDialog(null, false, SessionCommand.SOLROVIA_UNPAIR_COMMAND);
                            }
                            break;

                        case PRIMARY_SPEAKER_SELECTION_STATE:
                        case SOURCE_SPEAKER_SELECTION_STATE:
                        case INPUT_SOURCE_FETCH_PROGRESS_STATE:
                        case INPUT_SOURCE_SET_PROGRESS_STATE:
                        case INPUT_SOURCE_SELECTION_STATE:
                        case LISTENING_STATE:
                        case DESTINATION_SPEAKER_SELECTION_STATE:
                            // For TV multiroom steps and primary selection, the close-session
                            // dialog is shown first only when a session exists or any multiroom id
                            // list is non-empty; the command listener is then removed and the
                            // module closed in every case.
                            if (remoteSession != null || linkedDeviceIds.size() > 0
                                    || unlinkingDeviceIds.size() > 0 || linkingDeviceIds.size() > 0) {
                                showCloseSessionDialog(false);
                            }
                            sessionController.removeCommandResultListener(SessionModule.this);
                            sessionHelper.closeModule(getSessionId());
                            break;
                    }
                }
            });

            accessories.add(closeButton);

            // The wizard path passes no playback color to applyColors.
            playbackRes = -666;
        }

        // With filterCloseIcon set, sessions other than remote volume and TV multiroom keep their
        // icon untinted, and direct stream drops the circle. Otherwise the icon is tinted: with
        // the remote paired icon color when a session has no metadata, else with pairColor. A new
        // wizard with no session gets a pair-colored icon without a circle.
        Drawable d = ContextCompat.getDrawable(context, iconRes);
        if (filterCloseIcon) {
            if (remoteSession != null && remoteSession.getType() != SessionType.PLAYFI_REMOTE_VOLUME_SESSION
                    && remoteSession.getType() != SessionType.PLAYFI_TV_MULTIROOM_SESSION) {
                if (remoteSession.getType() == SessionType.PLAYFI_DIRECT_STREAM_SESSION) {
                    isCircle = false;
                }
            } else {
                d = SpeakerIconTinter.tint(d, remoteSession != null && !remoteSession.hasMetadata()
                        ? ContextCompat.getColor(context, R.color.modular_remote_paired_icon_color) : pairColor);
                isCircle = false;
            }
        }

        // The shared tail: header, colors and list are refreshed on every rebuild, whichever path
        // ran above.
        setHeader(headerColor, d, isCircle, title, accessories);
        applyColors(color1, playbackRes, false);
        setListItems(buildListItems());
        if (hairlineColor != -666) {
            setHairlineColor(hairlineColor);
        }

        // An empty list hides the list area and shows the header area instead.
        if (getListItemCount() == 0) {
            hideSpeakerList();
        }
    }
    //endregion

    @Override
    public void onCommandResult(CommandResult result, String id) {
        // For multiroom results id carries the device id, except FETCH_SUCCEED, where it carries
        // the comma-separated source list. Editing results are ignored once editStatus is false.
        switch (result) {
            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED:
                if (editStatus) {
                    // Set results only count while the module is waiting for them, so a late
                    // result after leaving that state changes nothing.
                    if (state == SessionState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                        onInputSourceSetSucceeded();
                    }
                }
                break;

            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED:
                if (editStatus) {
                    if (state == SessionState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                        onInputSourceSetFailed();
                    }
                }
                break;

            case STATE_TV_MULTIROOM_INPUT_SOURCE_FETCH_SUCCEED:
                if (editStatus) {
                    // The id parameter is the raw source list here and is parsed by
                    // onInputSourceFetched.
                    onInputSourceFetched(id);
                }
                break;

            case STATE_TV_MULTIROOM_INPUT_SOURCE_FETCH_FAILED:
                if (editStatus) {
                    onInputSourceFetchFailed();
                }
                break;

            case STATE_TV_MULTIROOM_CONNECT_FAILED:
                if (editStatus) {
                    // A failed connect drops the device from the linking list. During the source
                    // set it means the primary's own connect failed, so the whole set fails;
                    // otherwise the list is redrawn so the row loses its progress look.
                    linkingDeviceIds.remove(id);
                    if (state == SessionState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                        onInputSourceSetFailed();
                    } else {
                        setListItems(buildListItems());
                    }
                }
                break;
            case STATE_TV_MULTIROOM_CONNECT_SUCCEED:
                if (editStatus) {
                    // While the source is being set, the connect success is the primary joining,
                    // which opens destination selection.
                    if (state == SessionState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                        setDestinationSpeakerState();
                    }
                }
                break;

            case STATE_TV_MULTIROOM_DISCONNECT_FAILED:
                if (editStatus) {
                    // A failed disconnect drops the device from the unlinking list, so the rebuilt
                    // list shows it as linked again.
                    unlinkingDeviceIds.remove(id);
                    // Update speaker list
                    setListItems(buildListItems());
                }

                break;
            case STATE_REDISTRIBUTION_STOP_SUCCEED:
                // Either stop result ends the wait, so the listener added in stopRedistribution is
                // removed; a failure also shows a toast and hides the list area.
                sessionController.removeCommandResultListener(this);
                break;

            case STATE_REDISTRIBUTION_STOP_FAILED:
                Toast.makeText(context, "Stop Redistribution failed", Toast.LENGTH_SHORT).show();
                sessionController.removeCommandResultListener(this);
                this.hideSpeakerList();
                break;

            // RTC command results are only logged
            case STATE_RTC_PLAY_SUCCEED: // fall-through
            case STATE_RTC_PAUSE_SUCCEED:
            case STATE_RTC_NEXT_TRACK_SUCCEED:
            case STATE_RTC_PREVIOUS_TRACK_SUCCEED:
            case STATE_RTC_REPEAT_SUCCEED:
            case STATE_RTC_SHUFFLE_SUCCEED:
                AppLogger.debug(SessionModule.class.getSimpleName(), "Command [" + result
                        + "] Succeed [" + this + "]");
                break;

            case STATE_RTC_PLAY_FAILED: // fall-through
            case STATE_RTC_PAUSE_FAILED:
            case STATE_RTC_NEXT_TRACK_FAILED:
            case STATE_RTC_PREVIOUS_TRACK_FAILED:
            case STATE_RTC_REPEAT_FAILED:
            case STATE_RTC_SHUFFLE_FAILED:
                AppLogger.debug(SessionModule.class.getSimpleName(), "Command [" + result
                        + "] Failed [" + this + "]");
                // A failed playback command rebuilds the header with hideControls set; success is
                // only logged.
                rebuildHeader(false, true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onControllerEvent(ControllerEvent event, String id, ControllerEnums.ZoneType zoneType) {
        // After destroyModule every event is ignored. Redistribution-zone events reach the first
        // branch only when this module's session is the one marked as being edited; every other
        // event reaches the discovery branch.
        if (!moduleDestroyed) {
            if (zoneType == ControllerEnums.ZoneType.REDISTRIBUTION_ZONE
                    && sessionId.equalsIgnoreCase(sessionManager.getEditingSessionId())) {
                final String sid = getSessionId();
                switch (event) {
                    case COMMUNICATION_LOST:
                        AppLogger.debug(SessionModule.class.getSimpleName(),
                                "Communication Lost, Dismiss Redistribution Module [" + event
                                        + "]");
                        dismissOnCommunicationLost(sid);
                        break;
                    case POWER_OFF:
                        AppLogger.debug(SessionModule.class.getSimpleName(),
                                "Speaker Powered Off, Dismiss Redistribution Module [" + event
                                        + "]");
                        dismissOnPowerOff(sid);
                        break;
                    case STATE_UNPAIRED:
                        dismissOnUnpaired();
                        break;
                    case TAKEN_OVER_MCU:
                        AppLogger.debug(SessionModule.class.getSimpleName(),
                                "Redistribution stopped by MCU, Dismiss Redistribution Module [" + event
                                        + "]");
                        dismissOnMcuTakeover(sid);
                        break;
                    case TAKEN_OVER:
                        AppLogger.debug(SessionModule.class.getSimpleName(),
                                "Speaker Taken Over, Dismiss Redistribution Module [" + event
                                        + "]");
                        dismissOnTakeOver(sid);
                        break;
                    case REDISTRIBUTION_STOPPED:
                        AppLogger.debug(SessionModule.class.getSimpleName(),
                                "Redistribution stopped, Dismiss Redistribution Module [" + event
                                        + "]");
                        this.sessionHelper.closeModule(sid);
                        this.sessionHelper.onRedistributionStopped(sid);
                        break;

                    case STATE_PAIRED:
                        // Pairing finished: the helper is told the zone is paired, and the wizard
                        // moves on to channel selection.
                        this.sessionHelper.onZonePaired(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE);
                        onPairingSucceeded();
                        break;

                    case LINK_ATTEMPT_COMPLETE:
                        AppLogger.debug(SessionModule.class.getSimpleName(), "Link attempt success [" + sessionId + "]");
                        // Link and unlink completions feed the same pending-id list through
                        // onLinkResponse; an event without an id is ignored.
                        if (id != null) {
                            onLinkResponse(id);
                        }
                        break;

                    case UNLINK_ATTEMPT_COMPLETE:
                        AppLogger.debug(SessionModule.class.getSimpleName(), "Unlink attempt success [" + sessionId + "]");
                        if (id != null) {
                            onLinkResponse(id);
                        }
                        break;

                    case STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED:
                        onChannelSwitchSucceeded();
                        break;

                    case STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED:
                        onChannelSwitchFailed();
                        break;

                    case STATE_REDISTRIBUTION_START_SUCCEED:
                        onStartRedistributionSucceeded();
                        break;

                    case STATE_REDISTRIBUTION_START_FAILED:
                        onStartRedistributionFailed();
                        break;

                    // A linked speaker taken over while speakers are being chosen is dropped from
                    // the selection. The loop breaks right after the removal, because removing
                    // from an ArrayList and then continuing a for-each over it throws
                    // ConcurrentModificationException.
                    case LINKED_DEVICE_TAKE_OVER:
                        AppLogger.debug(SessionModule.class.getSimpleName(), "Linked device taken over [" + sessionId + "]");
                        if (state == SessionState.LINKED_SPEAKER_SELECTION_STATE) {
                            if (id != null) {
                                for (PlayFiDevice device : selectedSpeakers) {
                                    if (device.getId().equals(id)) {
                                        selectedSpeakers.remove(device);
                                        break;
                                    }
                                }
                            }
                            this.updateModule(false);
                        }
                        break;
                    case NETWORK_HAS_CHANGED:
                    case SET_DEVICE_NAME:
                        // Network or name changes only redraw the list while linked speakers are
                        // being chosen.
                        if (state == SessionState.LINKED_SPEAKER_SELECTION_STATE) {
                            updateModule(false);
                        }
                        break;
                }
            } else {
                switch (event) {
                    case NETWORK_HAS_CHANGED:
                    case SET_DEVICE_NAME:
                    case FOUND_DEVICES:
                        if (state == SessionState.PRIMARY_SPEAKER_SELECTION_STATE
                                || state == SessionState.SOURCE_SPEAKER_SELECTION_STATE
                                || state == SessionState.DESTINATION_SPEAKER_SELECTION_STATE) {
                            boolean needsRefresh = true;

                            // FOUND_DEVICES redraws the list at most once every 3000 ms, while
                            // other events always redraw. With the last redraw at 8000, an event
                            // at 10000 is skipped (2000 ms) and one at 11500 redraws and sets the
                            // mark to 11500. The mark starts at 0, so the first event redraws.
                            if (event == ControllerEvent.FOUND_DEVICES) {
                                final long now = System.currentTimeMillis();
                                needsRefresh = false;
                                if (now - lastDeviceFoundTime > 3000) {
                                    needsRefresh = true;
                                    lastDeviceFoundTime = now;
                                }
                            }

                            // In destination selection the id lists are synced with the
                            // controller's TV multiroom group keyed by the primary id, even when
                            // this event does not redraw the list.
                            if (state == SessionState.DESTINATION_SPEAKER_SELECTION_STATE) {
                                TreeMap<String, PlayFiSession> treeMap = new TreeMap<>();
                                List<PlayFiSession> groups = new ArrayList<>();
                                ArrayList<PlayFiSession> dlna_sessions = new ArrayList<>();
                                ArrayList<PlayFiSession> multiroomSessions = new ArrayList<>();
                                ArrayList<PlayFiSession> environmentalMode = new ArrayList<>();

                                // getSessions fills the containers passed in; only groups is read
                                // here.
                                sessionController.getSessions(treeMap, groups, multiroomSessions, dlna_sessions, environmentalMode);
                                boolean sessionFound = false;

                                // This local hides the sessionId field: multiroom groups are keyed
                                // by the primary device id, not by this module's id.
                                String sessionId = primaryDevice.getId();

                                for (final PlayFiSession group : groups) {
                                    if (group.getType() == SessionType.PLAYFI_TV_MULTIROOM_SESSION && group.getId().equalsIgnoreCase(sessionId)) {

                                        // Current group members become the linked list and leave
                                        // the linking list; unlinking ids that are no longer
                                        // members count as done and are removed.
                                        linkedDeviceIds.clear();
                                        for (final PlayFiDevice device : group.getDevices()) {
                                            linkingDeviceIds.remove(device.getId());
                                            linkedDeviceIds.add(device.getId());
                                        }

                                        List<String> toBeRemoved = new ArrayList<>();
                                        for(final String unlinkingId : unlinkingDeviceIds) {
                                            if(!linkedDeviceIds.contains(unlinkingId)){
                                                toBeRemoved.add(unlinkingId);
                                            }
                                        }

                                        unlinkingDeviceIds.removeAll(toBeRemoved);

                                        sessionFound = true;
                                        break;
                                    }
                                }

                                // TV Multiroom session has gone away
                                if (!sessionFound) {
                                    linkedDeviceIds.clear();
                                    unlinkingDeviceIds.clear();
                                }
                            }

                            // Without a redraw, the synced lists show on the next rebuild.
                            if (needsRefresh) {
                                // Update speaker list
                                setListItems(buildListItems());
                            }
                        }
                        break;
                }
            }
        }
    }

    //region Activity Lifecycle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Wizard fields are saved only during an edit; the restore side reads the same keys only
        // when "RedistEditStatus" comes back true.
        if (editStatus) {
            outState.putString("SelectedInputChannel", selectedInputChannel);
            outState.putString("RedistPrimaryDeviceName", primaryDeviceName);
            outState.putStringArrayList("InputChannelList", inputChannels);
            outState.putSerializable("RedistPrimaryDevice", primaryDevice);
            outState.putSerializable("RedistSession", remoteSession);
            outState.putBoolean("RedistEditStatus", editStatus);
            outState.putStringArrayList("RedistLinkProgressDeviceIds", pendingLinkDeviceIds);

            // PlayFiDevice is stored through putSerializable elsewhere, so each selected device is
            // wrapped in PlayFiDeviceWrapper to fit putParcelableArrayList.
            ArrayList<PlayFiDeviceWrapper> selectedSpeakerWrappers = new ArrayList<>();

            for (PlayFiDevice device : selectedSpeakers) {
                selectedSpeakerWrappers.add(new PlayFiDeviceWrapper(device));
            }

            outState.putParcelableArrayList("SelectedSpeakersList", selectedSpeakerWrappers);

            // The timers count elapsed seconds up to their limit, so saving the counter and
            // stopping the timer lets restore resume the same deadline. A pairing timer saved at
            // 10 restarts at 10 and runs about 15 more seconds of its 25.
            if (pairingTimer != null) {
                outState.putInt("PairingCounter", pairingTimer.getCounter());
                stopPairingTimer();
            }
            if (linkingTimer != null) {
                outState.putInt("LinkingCounter", linkingTimer.getCounter());
                stopLinkingTimer();
            }
            outState.putStringArrayList("MultiroomLinkingDevices", linkingDeviceIds);
            outState.putStringArrayList("MultiroomUnlinkingDevices", unlinkingDeviceIds);
            outState.putStringArrayList("MultiroomLinkedDevices", linkedDeviceIds);
        }
        // These fields are saved whether or not an edit is running, because display mode uses them
        // too.
        outState.putBoolean("SessionCloseStatus", sessionClosed);
        outState.putBoolean("CheckCompatibility", checkCompatibility);
        outState.putString("RedistSessionActiveInputChannel", activeInputChannel);

        // Persist group builder state
        outState.putSerializable("GroupBuilderState", groupBuilderState);
        // Each dialog saves whether it is showing, and some also save the fields their rebuild
        // needs; since every show method sets the shared fields, all blocks write the values of
        // the most recent dialog.
        if (speakerUpdateDialog != null) {
            outState.putBoolean("SpeakerNeedsUpdate", speakerUpdateDialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
            outState.putSerializable("DialogCommand", dialogCommand);
            outState.putSerializable("DialogUpdateType", dialogUpdateType);
        }
        if (takeOverDialog != null) {
            outState.putBoolean("TaveOverDevice", takeOverDialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
            outState.putSerializable("DialogCommand", dialogCommand);
        }
        if (mcuUpdateDialog != null) {
            outState.putBoolean("McuNeedsUpdate", mcuUpdateDialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
            outState.putSerializable("DialogCommand", dialogCommand);
        }
        if (stopRedistributionDialog != null) {
            outState.putBoolean("StopRedistribution", stopRedistributionDialog.isShowing());

        }
        if (stopRemoteSessionDialog != null) {
            outState.putBoolean("StopRemoteSession", stopRemoteSessionDialog.isShowing());
        }
        if (closeRedistributionDialog != null) {
            outState.putBoolean("CloseNewRedistribution", closeRedistributionDialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
            outState.putSerializable("DialogCommand", dialogCommand);
        }
        if (editInProgressDialog != null) {
            outState.putBoolean("RedistEditProgress", editInProgressDialog.isShowing());
        }
        if (linkedSpeakerRequiredDialog != null) {
            outState.putBoolean("LinkedSpeakerMandatory", linkedSpeakerRequiredDialog.isShowing());
        }
        if (inputChannelRequiredDialog != null) {
            outState.putBoolean("InputChannelMandatory", inputChannelRequiredDialog.isShowing());
        }
        if (appUpdateDialog != null) {
            outState.putBoolean("AppNeedsUpdate", appUpdateDialog.isShowing());
            outState.putSerializable("DialogDeviceCompatibility", deviceCompatibility);
        }
        if (maxDevicesDialog != null) {
            outState.putBoolean("MaxLinkedDevicesDialog", maxDevicesDialog.isShowing());
            outState.putInt("MaxLinkedDevicesDialogNumber", maxDevicesLimit);
        }
        if (deviceInfoDialog != null) {
            outState.putBoolean("DeviceInfo", deviceInfoDialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
        }
        if (groupBuilderUpdateDialog != null) {
            outState.putBoolean("GroupBuilderNeedUpdateDialog", groupBuilderUpdateDialog.isShowing());
        }
        if (limitedOneSpeakerDialog != null) {
            outState.putBoolean("LimitedOneSpeakerDialog", limitedOneSpeakerDialog.isShowing());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Called from the constructor before the state argument is applied; a missing key reads
        // back as false, 0 or null.
        super.onRestoreInstanceState(savedInstanceState);
        sessionClosed = savedInstanceState.getBoolean("SessionCloseStatus");
        editStatus = savedInstanceState.getBoolean("RedistEditStatus");

        if (editStatus) {
            selectedInputChannel = savedInstanceState.getString("SelectedInputChannel");
            primaryDeviceName = savedInstanceState.getString("RedistPrimaryDeviceName");
            primaryDevice = (PlayFiDevice) savedInstanceState.getSerializable("RedistPrimaryDevice");
            AppLogger.debug(SessionModule.class.getSimpleName(), "restoreModuleState Primary Device [" + primaryDevice
                + "]");
            remoteSession = (PlayFiSession) savedInstanceState.getSerializable("RedistSession");
            ArrayList<String> ids = savedInstanceState.getStringArrayList("InputChannelList");
            // The channel list is replaced only when present, so an empty list from the field
            // initializer stays otherwise.
            if (ids != null) {
                inputChannels = ids;
            }
            pendingLinkDeviceIds = savedInstanceState.getStringArrayList("RedistLinkProgressDeviceIds");

            // Rebuilds the selection from the wrappers; clear first so a second restore does not
            // duplicate devices.
            ArrayList<PlayFiDeviceWrapper> devices = savedInstanceState.getParcelableArrayList("SelectedSpeakersList");
            if (devices != null) {
                selectedSpeakers.clear();
                for (PlayFiDeviceWrapper w : devices) {
                    selectedSpeakers.add(w.device);
                }
            }

            // getInt returns 0 for a missing key, so only a saved positive count restarts a timer.
            // The pairing timer is also skipped when the zone is already paired, since
            // resumeModule will then replay the pairing success.
            int timerCounter = savedInstanceState.getInt("PairingCounter");
            if (timerCounter > 0 && !sessionController.isZonePaired(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE)) {
                startPairingTimer(timerCounter);
            }
            timerCounter = savedInstanceState.getInt("LinkingCounter");
            if (timerCounter > 0) {
                startLinkingTimer(timerCounter);
            }

            // These three lists replace the field initializers; the command result listener is
            // registered again after them so multiroom results reach this module after recreation.
            linkedDeviceIds = savedInstanceState.getStringArrayList("MultiroomLinkedDevices");
            linkingDeviceIds = savedInstanceState.getStringArrayList("MultiroomLinkingDevices");
            unlinkingDeviceIds = savedInstanceState.getStringArrayList("MultiroomUnlinkingDevices");

            // Register for command result callbacks
            sessionController.addCommandResultListener(this);
        }

        // Restored before the dialogs below, so a re-shown stop or close dialog gets the same flag
        // it had when it was saved.
        checkCompatibility = savedInstanceState.getBoolean("CheckCompatibility");
        activeInputChannel = savedInstanceState.getString("RedistSessionActiveInputChannel");

        // Restore group builder state
        groupBuilderState = (GroupBuilderState) savedInstanceState.getSerializable("GroupBuilderState");
        final boolean speakerNeedsUpdate = savedInstanceState.getBoolean("SpeakerNeedsUpdate");
        final boolean taveOverDeviceb = savedInstanceState.getBoolean("TaveOverDevice");
        final boolean mcuNeedsUpdb = savedInstanceState.getBoolean("McuNeedsUpdate");
        final boolean stopRedists = savedInstanceState.getBoolean("StopRedistribution");
        final boolean stopDlna = savedInstanceState.getBoolean("StopRemoteSession");
        final boolean linkedSpeakerMandatory = savedInstanceState.getBoolean("LinkedSpeakerMandatory");
        final boolean inputChannelManadatory = savedInstanceState.getBoolean("InputChannelMandatory");
        final boolean appNeedsUpdate = savedInstanceState.getBoolean("AppNeedsUpdate");
        final boolean redistEditProg = savedInstanceState.getBoolean("RedistEditProgress");
        final boolean maxDevicesDialog = savedInstanceState.getBoolean("MaxLinkedDevicesDialog");
        final int maxDevicesDigit = savedInstanceState.getInt("MaxLinkedDevicesDialogNumber");
        final boolean isDeviceInfo = savedInstanceState.getBoolean("DeviceInfo");
        final boolean groupBuilerUpdateDialog = savedInstanceState.getBoolean("GroupBuilderNeedUpdateDialog");
        final boolean limitedOneSpeakerDialog = savedInstanceState.getBoolean("LimitedOneSpeakerDialog");
        final boolean closeNewRedistDialogShowing = savedInstanceState.getBoolean("CloseNewRedistribution");

        // Each saved-as-showing dialog is shown again with its saved device, command or status;
        // the show methods set the dialog fields again so a later save finds them.
        if (speakerNeedsUpdate) {
            PlayFiDevice device = (PlayFiDevice) savedInstanceState.getSerializable("DialogDevice");
            final SessionCommand command = (SessionCommand) savedInstanceState.getSerializable("DialogCommand");
            showUpdateRequiredDialog(device, (UpdateStatus) savedInstanceState.getSerializable("DialogUpdateType"), command);
        }
        if (taveOverDeviceb) {
            PlayFiDevice device = (PlayFiDevice) savedInstanceState.getSerializable("DialogDevice");
            SessionCommand command = (SessionCommand) savedInstanceState.getSerializable("DialogCommand");
            showDeviceInUseDialog(device, command);
        }
        if (mcuNeedsUpdb) {
            PlayFiDevice device = (PlayFiDevice) savedInstanceState.getSerializable("DialogDevice");
            SessionCommand command = (SessionCommand) savedInstanceState.getSerializable("DialogCommand");
            showDeviceCommandDialog(device, command);
        }
        if (stopRedists) {
            showStopRedistributionDialog(checkCompatibility);

        }
        if (stopDlna) {
            showCloseSessionDialog(checkCompatibility);
        }
        if (closeNewRedistDialogShowing) {
            PlayFiDevice device = (PlayFiDevice) savedInstanceState.getSerializable("DialogDevice");
            SessionCommand command = (SessionCommand) savedInstanceState.getSerializable("DialogCommand");
            showStopConfirmDialog(device, checkCompatibility, command);
        }
        if (appNeedsUpdate) {
            showDeviceCompatibilityDialog((PlayFiDevice.DeviceCompatibility) savedInstanceState
                    .getSerializable("DialogDeviceCompatibility"));
        }
        if (linkedSpeakerMandatory) {
            showSpeakerNotSelectedDialog();
        }

        if (inputChannelManadatory) {
            showInputChannelNotSelectedDialog();
        }

        if (redistEditProg) {
            showSessionBeingEditedDialog();
        }

        if (maxDevicesDialog) {
            showMaxDevicesDialog(maxDevicesDigit);
        }

        if (isDeviceInfo) {
            showDeviceInfoDialog((PlayFiDevice) savedInstanceState.getSerializable("DialogDevice"));
        }

        if (groupBuilerUpdateDialog) {
            showUpdateAddRemoveDialog();
        }

        if (limitedOneSpeakerDialog) {
            showLimitedOneSpeakerDialog();
        }
    }
    //endregion

    //region Commands
    boolean isEditing() {
        // Used by callers to tell a running wizard from display mode.
        return this.editStatus;
    }

    SessionState getState() {
        return state;
    }

    int getPairColor() {
        return pairColor;
    }

    private boolean isMultiroomCapable(PlayFiDevice device) {
        // True when deviceHelper reports an update for the device; callers then route the command
        // through the MCU update dialog instead of running it.
        return deviceHelper.isUpdateAvailable(device);
    }
    //endregion

    //region ListItem Helpers
    private List<ListItem> buildListItems() {
        // The four flags and the builder are filled by SpeakerIconProvider for each device and
        // reused for every device; they are not reset here between devices.
        List<ListItem> newList = new ArrayList<>();

        AtomicBoolean withLabel = new AtomicBoolean(false);
        AtomicBoolean hasSubtext = new AtomicBoolean(false);
        AtomicBoolean hasIcon = new AtomicBoolean(false);
        AtomicBoolean hasText = new AtomicBoolean(false);
        StringBuilder sBuilder = new StringBuilder();
        Resources rsrc = context.getResources();

        // Display-mode rows: per-type icon and slider colors, an optional header row for the
        // primary, one row per session device, then unlinked speakers for linkable sessions.
        if (!editStatus && remoteSession != null) {
            int progressRes = ContextCompat.getColor(context, R.color.modular_redist_list_item_icon);
            int progressOffset = ContextCompat.getColor(context, R.color.modular_remote_volume_slider);
            int progressSecondary = ContextCompat.getColor(context, R.color.modular_remote_header_footer_background);
            boolean addHeader = false;
            switch (remoteSession.getType()) {
                case PLAYFI_REDISTRIBUTION_SESSION:
                    progressRes = ContextCompat.getColor(context, R.color.modular_redist_list_item_icon);
                    progressOffset = pairColor;
                    // The header row, which shows the primary with an edit hint, appears only for
                    // a redistribution session that is not a local stream.
                    addHeader = !remoteSession.isLocalStream();
                    break;
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_REMOTE_VOLUME_SESSION:
                    progressRes = ContextCompat.getColor(context, R.color.modular_remote_list_item_icon);
                    PlayerTypes.MediaType mediaType = PlayerTypes.MediaType.fromValue(remoteSession.getMediaType());
                    if (mediaType != null) {
                        ApplicationSingleton.MusicService musicService = deviceHelper.getMusicService(mediaType);
                        if (musicService != null) {
                            ServiceEntry config = this.deviceHelper.getServiceEntry(musicService);
                            int activePlayer = config.getVolumeSliderColorResId();
                            int playPauseButton = config.getTextColorResId();
                            // The break exits the switch early, so a service slider color is used
                            // only when custom colors are on; otherwise the default slider colors
                            // are set.
                            if (useCustomColors && activePlayer != -1) {
                                progressOffset = ContextCompat.getColor(context, activePlayer);
                                progressSecondary = ContextCompat.getColor(context, playPauseButton);
                                break;
                            }
                            progressOffset = ContextCompat.getColor(context, R.color.modular_remote_volume_slider);
                            progressSecondary = ContextCompat.getColor(context, R.color.modular_remote_header_footer_background);
                        }
                    }
                    break;
                case PLAYFI_SPOTIFY_SESSION:
                    progressRes = ContextCompat.getColor(context, R.color.modular_spotify_list_item_icon);
                    progressOffset = ContextCompat.getColor(context, R.color.modular_spotify_volume_slider);
                    progressSecondary = ContextCompat.getColor(context, R.color.spotify_green_color);
                    break;
                case PLAYFI_DIRECT_STREAM_SESSION:
                    progressRes = ContextCompat.getColor(context, R.color.modular_direct_stream_list_item_icon);
                    progressOffset = ContextCompat.getColor(context, R.color.modular_direct_stream_volume_slider);
                    break;
            }
            if (addHeader) {
                PlayFiDevice device = remoteSession.getPrimaryDevice();
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                item.setTitle(device.getName());
                item.setSubtitle(context.getString(R.string.Select_Edit_To_Enable));
                item.setIconResId(R.menu.module_zone_control_menu);
                item.setRange(progressRes, progressRes);
                item.setTag(device);
                newList.add(item);
            }
            for (PlayFiDevice device : remoteSession.getDevices()) {
                // NONE and STEP devices get a text row saying volume is not supported. ABSOLUTE
                // devices get a volume row whose current volume goes through setTextResId and
                // previous volume through setSubtextResId. Other modes get no row.
                switch (device.getVolumeMode()) {
                    case NONE:
                    case STEP: {
                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                        item.setTitle(device.getName());
                        item.setSubtitle(ApplicationSingleton.buildSpannedText(
                            ContextCompat.getColor(context,
                                R.color.modular_list_item_secondary_inuse_text_color),
                            new CharSequence[]{context.getString(R.string.Volume_Not_Supported_Message)}));
                        item.setIconResId(R.menu.module_zone_control_menu);
                        item.setTag(device);
                        newList.add(item);
                        break;
                    }
                    case ABSOLUTE: {
                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU);
                        item.setTitle(device.getName());
                        item.setTextResId(this.sessionController.getDeviceVolume(this.sessionId, device.getId()));
                        item.setSubtextResId(this.sessionController.getPreviousDeviceVolume(this.sessionId, device.getId()));
                        item.setSelected(false);
                        item.setVolume(progressOffset);
                        item.setRange(progressRes, progressRes);
                        item.setIconResId(R.menu.module_zone_control_menu);
                        item.setTag(device);
                        newList.add(item);
                        break;
                    }
                    default:
                        break;
                }
            }
            // For linkable sessions every discovered redistribution-zone speaker not in the
            // session follows as a row; onItemClick links it on a tap.
            if (isRemoteLinkable()) {
                // The other speakers follow unticked: a tap adds them (onItemClick).
                for (PlayFiDevice device : sessionController.getDevices(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE, ZoneSortOrder.ALPHABETICAL)) {
                    if (!remoteSession.getDevices().contains(device)) {
                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
                        item.setTitle(device.getName());
                        item.setTag(device);
                        newList.add(item);
                    }
                }
            }
        } else {
            switch (state) {
                case INPUT_CHANNEL_SELECTION_STATE:
                case INPUT_SOURCE_SELECTION_STATE:
                    // One radio row per channel or source, in parsed order.
                    for (String input : inputChannels) {
                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_RADIO_BUTTON);
                        item.setTitle(input);
                        item.setChecked(false);
                        item.setEnabled(true);
                        // The mark comes from setCheckable, true only for the entry equal to
                        // selectedInputChannel ignoring case, while setChecked stays false for
                        // every row.
                        item.setCheckable(selectedInputChannel != null && selectedInputChannel.equalsIgnoreCase(input));
                        item.setProgress(pairColor);
                        item.setTag(input);
                        newList.add(item);
                    }
                    break;

                case LINKED_SPEAKER_SELECTION_STATE:
                case DESTINATION_SPEAKER_SELECTION_STATE:
                    // Both states list every redistribution-zone device alphabetically; a null
                    // list leaves the list empty.
                    List<PlayFiDevice> devices = sessionController.getDevices(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE, ZoneSortOrder.ALPHABETICAL);

                    if (devices != null) {
                        // Advances only for devices whose icon got a label, and wraps over
                        // iconColors. With five colors, the sixth labelled device gets 5 % 5 = 0,
                        // the first color again.
                        int color = 0; // Zero-indexed
                        boolean isMultiroomSession = state == SessionState.DESTINATION_SPEAKER_SELECTION_STATE;
                        for (PlayFiDevice device : devices) {

                            boolean disabled = false;
                            ListItemLayout layoutType = ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX;

                            // Multiroom members that are linked or in progress are shown differently
                            if (isMultiroomSession) {
                                String deviceId = device.getId();
                                // Multiroom rows: linked and not being unlinked shows as checked,
                                // being linked or unlinked switches the row to a progress layout,
                                // anything else is a plain checkbox.
                                if (linkedDeviceIds.contains(deviceId) && !unlinkingDeviceIds.contains(deviceId)) {
                                    disabled = true;
                                } else if (linkingDeviceIds.contains(deviceId) || unlinkingDeviceIds.contains(deviceId)) {
                                    layoutType = ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_PROGRESS;
                                }
                            }
                            ListItem item = new ListItem(layoutType);

                            String text = device.getName();

                            // Flagged devices are shown as unsupported with a blocking icon;
                            // onItemClick refuses to select them.
                            if (isMultiroomSession && ApplicationSingleton.isDeviceFlagged(device)) {
                                item.setExpanded(true);
                                item.setSubtitle(context.getString(R.string.Unsupported_Device));
                                item.setProgressOffset(ContextCompat.getColor(context,R.color.modular_disabled_checkbox));
                                item.setIcon(context.getResources().getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));
                                item.setIconLevel(ContextCompat.getColor(context,android.R.color.black));

                            } else {

                                int colorIndex = color % SpeakerIconProvider.iconColors.size();
                                int index = SpeakerIconProvider.iconColors.get(colorIndex);
                                Drawable icon = speakerInfoBuilder.getIconForGroup(device, index, withLabel, hasSubtext, sBuilder,
                                        hasIcon, hasText, ControllerEnums.ZoneType.REDISTRIBUTION_ZONE);
                                item.setIcon(icon);
                                // Checked when chosen in the linked speaker step, or already
                                // linked in the destination step.
                                if (selectedSpeakers.contains(device) || disabled) {
                                    item.setCheckable(true);
                                }
                                item.setEnabled(true);
                                item.setProgressOffset(pairColor);
                                item.setSecondaryProgress(true);

                                if (withLabel.get()) {
                                    color += 1;
                                }

                                // A status icon expands the row, is drawn red when status text
                                // came with it and black otherwise, and the checkbox is greyed.
                                if (hasIcon.get()) {
                                    int iconColor = hasText.get() ?
                                            ContextCompat.getColor(context, android.R.color.holo_red_dark)
                                            : ContextCompat.getColor(context, android.R.color.black);
                                    item.setExpanded(true);
                                    item.setIconLevel(iconColor);
                                    item.setProgressOffset(ContextCompat.getColor(context, R.color.modular_disabled_checkbox));
                                }
                                // Status text becomes the subtitle when flagged as subtext, and is
                                // otherwise added to the name, so "Den" with status "x" reads "Den
                                // (x)".
                                if (hasSubtext.get()) {
                                    item.setSubtitle(sBuilder.toString());
                                } else if (sBuilder.length() > 0) {
                                    // Secondary string appended to the title
                                    text += " (" + sBuilder + ")";
                                }
                            }
                            item.setTag(device);
                            item.setTitle(text);
                            newList.add(item);
                        }
                    }
                    break;

                case PRIMARY_SPEAKER_SELECTION_STATE:
                case SOURCE_SPEAKER_SELECTION_STATE:

                    // Primary selection lists devices with line-in input; source selection lists
                    // devices with TV multiroom input.
                    InputType inputType = InputType.LINE_IN;
                    if (state == SessionState.SOURCE_SPEAKER_SELECTION_STATE) {
                        inputType = InputType.TV_MULTIROOM;
                    }
                    int index = 0;

                    for (PlayFiDevice device : sessionController.getDevicesWithInput(inputType)) {
                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT);
                        String text = device.getName();
                        // Same labelled-device color cycle as above; the chosen color resource
                        // goes into the ColoredDevice tag, and onItemClick turns it into
                        // pairColor.
                        int color = index % SpeakerIconProvider.iconColors.size();
                        int iconColor = SpeakerIconProvider.iconColors.get(color);

                        // Stereo-paired and already-edited devices are drawn blocked here and
                        // refused in onItemClick with matching toasts.
                        if (device.getCategory() == PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES){
                            item.setExpanded(true);
                            item.setSubtitle(rsrc.getString(R.string.Break_Stereo_Pair_To_Use_Here));
                            item.setIconLevel(ContextCompat.getColor(context,android.R.color.black));
                            item.setIcon(rsrc.getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));
                        } else if (isBeingEdited(device)) {
                            item.setExpanded(true);
                            item.setSubtitle(rsrc.getString(R.string.Line_In_Already_Active));
                            item.setIconLevel(ContextCompat.getColor(context,android.R.color.black));
                            item.setIcon(rsrc.getDrawable(R.drawable.modular_icon_speaker_in_use_line_in));

                        } else {
                            Drawable icon = speakerInfoBuilder.getIcon(device, iconColor,
                                    withLabel, hasSubtext, sBuilder, hasIcon, hasText);
                            item.setIcon(icon);

                            if (withLabel.get()) {
                                index += 1;
                            }

                            if (hasIcon.get()) {
                                int vectorColor = hasText.get() ?
                                        ContextCompat.getColor(context, android.R.color.holo_red_dark)
                                        : ContextCompat.getColor(context, android.R.color.black);
                                item.setExpanded(true);
                                item.setIconLevel(vectorColor);
                            }
                            if (hasSubtext.get()) {
                                item.setSubtitle(sBuilder.toString());
                            } else if (sBuilder.length() > 0) {
                                // Secondary string appended to the title
                                text += " (" + sBuilder + ")";
                            }
                        }

                        item.setEnabled(true);
                        item.setSecondaryProgress(true);
                        // Every row, blocked ones included, is tagged with its device and color
                        // resource.
                        item.setTag(new ColoredDevice(device, iconColor));

                        item.setTitle(text);
                        newList.add(item);
                    }
                    break;
            }
        }

        return newList;
    }

    @Override
    protected boolean onListItemAction(ListItem item, int command) {
        return super.onListItemAction(item, command);
    }
    //endregion

    //region PopupMenu Helpers

    @Override
    protected boolean onPopupMenuItemClick(PopupMenu menu, MenuItem item, ListItem listItem, int index) {
        // Only the info action of rows tagged with a PlayFiDevice is handled; everything else
        // returns false so the base class may act.
        Object tag = listItem.getTag();
        if (tag instanceof PlayFiDevice) {
            PlayFiDevice device = (PlayFiDevice) tag;
            switch (item.getItemId()) {
                case R.id.action_info:
                    showDeviceInfoDialog(device);
                    return true;
            }
        }
        return false;
    }
    //endregion

    @Override
    protected boolean weArePlaying() {
        // Logging only; remoteSession must be non-null when the base class asks.
        AppLogger.debug(SessionModule.class.getSimpleName(), sessionId
                + " weArePlaying - " + remoteSession.getPlaybackState() + ", getGroupBuilderState(): "
                + getGroupBuilderState());
        return super.weArePlaying();
    }

    //region Property Getters
    private GroupBuilderState getGroupBuilderState() {
        return groupBuilderState;
    }

    private String getRemoteZoneTitle() {
        return context.getString(R.string.Remote_Zone);
    }
    //endregion

    //region Device Selectors
    private void unlinkSpeakerFromPrimary(PlayFiDevice secondary) {
        try {
            // Any controller exception is dropped; the caller marks the device as unlinking right
            // after.
            sessionController.removeMultiroomDevice(primaryDevice, secondary);
        } catch (PlayFiDevice.PlayFiDeviceException e) {
        }
    }

    private void linkSpeakerToPrimary(PlayFiDevice secondary, String inputchannel) {
        try {
            // addMultiroomDevice adds the device to linkingDeviceIds before calling here, so a
            // thrown exception takes it back out and the row does not stay in progress.
            sessionController.addMultiroomDevice(primaryDevice, secondary, inputchannel);
        } catch (PlayFiDevice.PlayFiDeviceException e) {
            linkingDeviceIds.remove(secondary.getId());
        }
    }
    //endregion

    //region UpdateDialogs
    private void showDeviceInfoDialog(PlayFiDevice device) {

        // Recorded so the dialog can be rebuilt after recreation; the icon comes from the signal
        // strength.
        dialogDevice = device;
        int signalStrength = sessionController.getSignalStrength(device);
        AppLogger.verbose(getSessionId(), "showDeviceInfoDialog " + device.getName() + ", signalStrength: " + signalStrength);
        int drawableId = SpeakerIconTinter.getSignalStrengthIcon(signalStrength);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(drawableId);
        alert.setTitle(device.getName());
        // The first of the device's ids is shown without its first six characters; a null id shows
        // empty.
        String fullDeviceID = device.getIds().get(0);
        String trimmedDeviceID;
        if (fullDeviceID != null) {
            trimmedDeviceID = fullDeviceID.substring(6);
        } else {
            trimmedDeviceID = "";
        }
        String toStr = context.getString(R.string.IP_Address) + ": " + sessionController.getIpAddress(device) + "\n"
                + context.getString(R.string.ID) + ": " + trimmedDeviceID + "\n" + sessionController.getDeviceDetails(device);
        alert.setMessage(toStr);
        alert.setCancelable(true);
        alert.setPositiveButton(android.R.string.ok, null);
        deviceInfoDialog = alert.create();
        deviceInfoDialog.show();
    }

    private void showSpeakerNotSelectedDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.Speaker_Not_Selected);
        alert.setMessage(R.string.Select_At_Least_One_Speaker_For_Redistribution);
        alert.setCancelable(true);
        // Consumes the first search-key press so it does not act on the dialog; repeated presses
        // and every other key pass through.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event
                        .getRepeatCount() == 0;
            }
        });
        alert.setPositiveButton(android.R.string.ok, null);

        // An existing instance is dismissed before it is replaced, so at most one of each dialog
        // kind shows; the other show methods do the same with their own field.
        if (linkedSpeakerRequiredDialog != null) {
            linkedSpeakerRequiredDialog.dismiss();
        }

        linkedSpeakerRequiredDialog = alert.create();
        linkedSpeakerRequiredDialog.show();
    }

    private void showInputChannelNotSelectedDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.Input_Channel_Not_Selected);
        alert.setMessage(R.string.Select_A_Input_Channel_Source_For_Redistribution);
        alert.setCancelable(true);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event
                        .getRepeatCount() == 0;
            }
        });
        alert.setPositiveButton(android.R.string.ok, null);

        if (inputChannelRequiredDialog != null) {
            inputChannelRequiredDialog.dismiss();
        }

        inputChannelRequiredDialog = alert.create();
        inputChannelRequiredDialog.show();
    }

    /**
     * OK stops the remote session with flag as isAppUpdated; the flag is also kept in
     * checkCompatibility for restore.
     */
    private void showCloseSessionDialog(final boolean flag) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.Are_you_sure);
        alert.setMessage(R.string.Closing_will_stop_playback);
        alert.setCancelable(true);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event
                        .getRepeatCount() == 0;
            }
        });
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopRemoteSession(flag);
            }
        });
        alert.setNegativeButton(android.R.string.cancel, null);

        if (stopRemoteSessionDialog != null) {
            stopRemoteSessionDialog.dismiss();
        }
        checkCompatibility = flag;
        stopRemoteSessionDialog = alert.create();
        stopRemoteSessionDialog.show();
    }

    /**
     * OK stops redistribution on the session's primary device; remoteSession must be set when the
     * button is pressed.
     */
    private void showStopRedistributionDialog(final boolean flag) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.Are_you_sure);
        alert.setMessage(R.string.Closing_This_Would_Stop_Redistribution);
        alert.setCancelable(true);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event
                        .getRepeatCount() == 0;
            }
        });
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopRedistribution(remoteSession.getPrimaryDevice(), flag);
            }
        });
        alert.setNegativeButton(android.R.string.cancel, null);

        if (stopRedistributionDialog != null) {
            stopRedistributionDialog.dismiss();
        }
        checkCompatibility = flag;
        stopRedistributionDialog = alert.create();
        stopRedistributionDialog.show();
    }

    /**
     * OK runs the command (an unpair, or a stop of redistribution on the given device) and then
     * closes the module; the device is null for the unpair case. Cancel leaves everything as it
     * was.
     */
    private void showStopConfirmDialog(final PlayFiDevice device, final boolean flag, final SessionCommand command) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.Are_you_sure);
        alert.setMessage(R.string.Closing_This_Would_Stop_Redistribution);
        alert.setCancelable(true);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event
                        .getRepeatCount() == 0;
            }
        });
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (command) {
                    case SOLROVIA_UNPAIR_COMMAND:
                        unpairPrimary();
                        break;
                    case SOLROVIA_STOP_REDISTRIBUTION:
                        stopRedistribution(device, flag);
                        break;
                    default:
                        break;
                }
                sessionHelper.closeModule(getSessionId());
            }
        });
        alert.setNegativeButton(android.R.string.cancel, null);

        if (closeRedistributionDialog != null) {
            closeRedistributionDialog.dismiss();
        }
        dialogDevice = device;
        dialogCommand = command;
        checkCompatibility = flag;
        closeRedistributionDialog = alert.create();
        closeRedistributionDialog.show();
    }

    private void showSessionBeingEditedDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.Redistribution_Session_Being_Edited);
        alert.setMessage(R.string.Redistribution_Session_Being_Edited_Please_Try_Again_Later);
        alert.setCancelable(true);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event
                        .getRepeatCount() == 0;
            }
        });
        alert.setPositiveButton(android.R.string.ok, null);

        if (editInProgressDialog != null) {
            editInProgressDialog.dismiss();
        }

        editInProgressDialog = alert.create();
        editInProgressDialog.show();
    }

    private void unpairPrimary() {
        // Unpairs the redistribution zone and stops the pairing timer so it cannot fire
        // afterwards; discovery restarts when no paired device remains, and the helper is told.
        sessionController.unpair(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE);
        stopPairingTimer();

        if (sessionController.getPairedDeviceCount() == 0) {
            AppLogger.verbose(SessionModule.class.getSimpleName(), sessionId + " unpair() - startSearchingForPlayFiDevices()");
            sessionController.startSearchingForPlayFiDevices();
        }
        this.sessionHelper.onZoneUnpaired(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE);
    }
    //endregion

    //region Private Methods
    private void updateModuleState(PlayFiSession session) {
        // Copies the session's primary device, input channel and id into the module;
        // redistribution and multiroom sessions reset the wizard state to DISCOVERED_STATE while
        // other types keep theirs. editStatus is not changed.
        this.remoteSession = session;
        primaryDevice = remoteSession.getPrimaryDevice();
        AppLogger.debug(SessionModule.class.getSimpleName(), "updateModuleState Primary Device [" + primaryDevice
                + "]");
        activeInputChannel = remoteSession.getInputChannel();
        this.sessionId = remoteSession.getId();
        final SessionType type = session.getType();
        if (type == SessionType.PLAYFI_REDISTRIBUTION_SESSION || type == SessionType.PLAYFI_TV_MULTIROOM_SESSION) {
            state = SessionState.DISCOVERED_STATE;
        }
    }

    /**
     * The positive button only cancels; Take Control replays the pair, link or selection command
     * without the update checks.
     */
    private void showDeviceInUseDialog(final PlayFiDevice device, final SessionCommand command) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        alert.setTitle(R.string.Device_In_Use);
        alert.setMessage(R.string.Device_In_Use_Verbose);
        alert.setCancelable(true);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event
                        .getRepeatCount() == 0;
            }
        });

        alert.setPositiveButton(android.R.string.cancel, null);

        alert.setNegativeButton(R.string.Take_Control, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (command) {
                    case SOLROVIA_PAIR_COMMAND:
                        startPairing(device, false, true, SessionCommand.SOLROVIA_PAIR_COMMAND);
                        break;

                    case SOLROVIA_LINK_COMMAND:
                        linkDevice(device, false, true);
                        break;

                    case SOLROVIA_LINK_SPEAKER_SELECTION:
                        selectedSpeakers.add(device);
                        setListItems(buildListItems());
                        break;
                }
            }
        });

        if (takeOverDialog != null) {
            takeOverDialog.dismiss();
        }

        dialogDevice = device;
        dialogCommand = command;
        takeOverDialog = alert.create();
        takeOverDialog.show();
    }

    /**
     * Update starts the extended update when one is pending for the device and the normal update
     * with this status otherwise.
     */
    private void showUpdateRequiredDialog(final PlayFiDevice device, final UpdateStatus status, final SessionCommand command){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        alert.setTitle(R.string.Update_Required);
        alert.setMessage(R.string.Update_Required_Verbose);
        alert.setCancelable(true);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event
                        .getRepeatCount() == 0;
            }
        });


        alert.setPositiveButton(android.R.string.cancel, null);

        alert.setNegativeButton(R.string.Update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ApplicationSingleton.hasPendingExtendedUpdate(device)) {
                    sessionHelper.startExtendedUpdate(getSessionId());
                } else {
                    sessionHelper.startUpdate(status, getSessionId());
                }
            }
        });

        // Connect is offered only for a known command and an optional update; it replays the
        // command with the checks turned off so this dialog does not reappear.
        // checkDeviceCompatible passes null, so its dialogs have no Connect button.
        if (command != null && status != UpdateStatus.MANDATORY_UPDATE  &&
                status != UpdateStatus.NO_LONGER_SUPPORTED && status != UpdateStatus.RECOVERY_UPDATE) {
            alert.setNeutralButton(R.string.Connect, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (command) {
                        case SOLROVIA_STOP_REDISTRIBUTION:
                            stopRedistribution(device, false);
                            break;
                        case SOLROVIA_PAIR_COMMAND:
                        case SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL:
                            startPairing(device, false, false, command);
                            break;
                        case SOLROVIA_LINK_COMMAND:
                            linkDevice(device, false, false);
                            break;

                        case SOLROVIA_LINK_SPEAKER_SELECTION:
                            selectedSpeakers.add(device);
                            setListItems(buildListItems());
                            break;

                        case SOLROVIA_UNLINK_SPEAKER_SELECTION:
                            selectedSpeakers.remove(device);
                            setListItems(buildListItems());
                            break;
                        case SOLROVIA_UNLINK_COMMAND:
                            unlinkDevice(device, false);
                            break;
                        case SOLROVIA_STOP_REMOTE_SESSION_COMMAND:
                            stopRemoteSession(false);
                            break;

                        case SOLROVIA_REMOTE_LINK_COMMAND:
                            remoteLinkDevice(device);
                            setListItems(buildListItems());
                            break;

                        case SOLROVIA_REMOTE_UNLINK_COMMAND:
                            remoteUnlinkDevice(device);
                            setListItems(buildListItems());
                            break;
                    }
                }
            });
        }

        if (speakerUpdateDialog != null) {
            speakerUpdateDialog.dismiss();
        }

        dialogDevice = device;
        dialogCommand = command;
        dialogUpdateType = status;
        speakerUpdateDialog = alert.create();
        speakerUpdateDialog.show();
    }

    private void showDeviceCommandDialog(final PlayFiDevice device, final SessionCommand command) {
        // The MCU update dialog comes from deviceHelper; on confirm, compatibility is checked
        // again and, if it passes, the pending command is run.
        AlertDialog alert = this.deviceHelper.getMcuUpdateDialog(activity, device,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkDeviceCompatible(device)) {

                            switch (command) {
                                case SOLROVIA_STOP_REDISTRIBUTION:
                                    stopRedistribution(device, false);
                                    break;
                                case SOLROVIA_PAIR_COMMAND:
                                case SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL:
                                    startPairing(device, false, false, command);
                                    break;
                                case SOLROVIA_LINK_COMMAND:
                                    linkDevice(device, false, false);
                                    break;

                                case SOLROVIA_LINK_SPEAKER_SELECTION:
                                    selectedSpeakers.add(device);
                                    setListItems(buildListItems());
                                    break;

                                case SOLROVIA_UNLINK_SPEAKER_SELECTION:
                                    selectedSpeakers.remove(device);
                                    setListItems(buildListItems());
                                    break;
                                case SOLROVIA_UNLINK_COMMAND:
                                    unlinkDevice(device, false);
                                    break;
                                case SOLROVIA_STOP_REMOTE_SESSION_COMMAND:
                                    stopRemoteSession(false);
                                    break;

                                case SOLROVIA_REMOTE_LINK_COMMAND:
                                    remoteLinkDevice(device);
                                    setListItems(buildListItems());
                                    break;
                                case SOLROVIA_REMOTE_UNLINK_COMMAND:
                                    remoteUnlinkDevice(device);
                                    setListItems(buildListItems());
                                    break;

                                case SOLROVIA_MULTIROOM_SOURCE_SPEAKER_COMMAND:
                                    selectSourceSpeaker(device);
                                    break;

                                case SOLROVIA_MULTIROOM_DESTINATION_SPEAKER_COMMAND:
                                    selectDestinationSpeaker(device);
                                    break;
                            }
                        }
                    }
                });

        // deviceHelper may return null; then nothing is shown and mcuUpdateDialog becomes null, so
        // save and destroy skip it.
        if (mcuUpdateDialog != null) {
            mcuUpdateDialog.dismiss();
        }
        mcuUpdateDialog = alert;
        if (mcuUpdateDialog != null) {
            dialogDevice = device;
            dialogCommand = command;
            mcuUpdateDialog.show();
        }
    }

    private void showDeviceCompatibilityDialog(PlayFiDevice.DeviceCompatibility compatibility) {
        int msgId;
        // Picks the message by compatibility value; unknown values get the generic not-compatible
        // text.
        switch (compatibility) {
            case INCOMPATIBLE_SDK_NEEDS_UPDATE:
                msgId = R.string.Please_Update_Application_To_Latest_Version;
                break;
            case INCOMPATIBLE_DEVICE_NO_LONGER_SUPPORTED:
                msgId = R.string.Device_No_Longer_Supported_By_This_App_Version;
                break;
            default:
                msgId = R.string.Device_Not_Compatible;
                break;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        alert.setTitle(R.string.Device_Not_Compatible);
        alert.setMessage(msgId);
        alert.setCancelable(true);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event
                        .getRepeatCount() == 0;
            }
        });
        alert.setPositiveButton(android.R.string.ok, null);

        if (appUpdateDialog != null) {
            appUpdateDialog.dismiss();
        }

        deviceCompatibility = compatibility;
        appUpdateDialog = alert.create();
        appUpdateDialog.show();
    }

    private void showMaxDevicesDialog(int max) {
        // The limit is kept so the restored dialog shows the same number; it is put into the
        // format string as its only argument.
        maxDevicesLimit = max;
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        alert.setTitle(R.string.Max_Devices_in_Use);
        final String suffix = context.getText(R.string.Max_Devices_in_Use_Verbose).toString();
        alert.setMessage(String.format(suffix, max));
        alert.setCancelable(true);
        alert.setPositiveButton(android.R.string.ok, null);

        if (maxDevicesDialog != null) {
            maxDevicesDialog.dismiss();
        }

        maxDevicesDialog = alert.create();
        maxDevicesDialog.show();
    }

    private void showUpdateAddRemoveDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        alert.setTitle(R.string.Update_Required);
        alert.setMessage(R.string.Update_Required_Add_Remove);
        alert.setCancelable(true);
        alert.setNegativeButton(android.R.string.cancel, null);
        alert.setPositiveButton(R.string.Update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts a plain update for this session.
                sessionHelper.startUpdate(UpdateStatus.UPDATE, getSessionId());
            }
        });

        if (groupBuilderUpdateDialog != null) {
            groupBuilderUpdateDialog.dismiss();
        }

        groupBuilderUpdateDialog = alert.create();
        groupBuilderUpdateDialog.show();
    }

    private void showLimitedOneSpeakerDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        alert.setTitle(R.string.Limited_to_One_Speaker);
        alert.setMessage(R.string.Limited_to_One_Speaker_Video_Or_Critical_Listening);
        alert.setCancelable(true);
        alert.setPositiveButton(android.R.string.ok, null);

        if (limitedOneSpeakerDialog != null) {
            limitedOneSpeakerDialog.dismiss();
        }

        limitedOneSpeakerDialog = alert.create();
        limitedOneSpeakerDialog.show();
    }
    //endregion

    //region PlayFi Session States
    private void setPrimarySpeakerState() {
        // Each state setter stores the state and rebuilds header and list.
        state = SessionState.PRIMARY_SPEAKER_SELECTION_STATE;
        updateModule(false);
    }

    private void setSourceSpeakerState() {
        state = SessionState.SOURCE_SPEAKER_SELECTION_STATE;
        updateModule(false);
    }

    private void selectInputChannel() {
        // Parses the controller's comma list of channels. None unpairs and restarts, one is chosen
        // and switched to at once, and more go to the selection list: "Aux,Optical" gives two
        // entries and the user picks.
        parseInputChannels(sessionController.getInputChannels());
        int size = inputChannels.size();

        if (size == 0) {
            Toast.makeText(this.context, "Speaker doesn't have any input channels",
                    Toast.LENGTH_SHORT).show();
            unpairToFacilitatePair();
        } else if (size == 1) {
            selectedInputChannel = inputChannels.get(0);
            switchInputChannel(selectedInputChannel);
        } else {
            setInputChannelSelectionState();
        }
    }

    private void switchInputChannel(String channel) {
        // If the channel is already active, no switch is sent; the wizard goes straight to linked
        // speaker selection with the linked speakers pre-checked.
        if (activeInputChannel != null && activeInputChannel.equalsIgnoreCase(channel)) {
            // Channel already active, go straight to speaker selection
            setLinkedSpeakerState(true);
        } else {
            // Switch Input Channel
            sessionController.switchInputChannel(channel);
            // Waits for the switch result event; setState only shows the header area and does not
            // rebuild.
            setState(SessionState.INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE);
        }
    }

    private void unpairToFacilitatePair() {
        // Goes back to the start of the line-in wizard: unpairs, forgets channels, and then either
        // returns to primary selection for a new setup or to waiting for an existing session.
        AppLogger.debug(SessionModule.class.getSimpleName(), "Unpair from Input Channel/Linked Speaker selection state to facilitate pair");
        unpairPrimary();
        selectedInputChannel = null;
        inputChannels.clear();
        showSpeakerList();
        if (remoteSession == null) {
            // Move to PrimarySpeakerSelectionState
            primaryDevice = null;
            activeInputChannel = null;
            // enterState with linked false only runs setPrimarySpeakerState here.
            enterState(SessionState.PRIMARY_SPEAKER_SELECTION_STATE, false);
        } else {
            // Move to WaitingState
            resetToWaitingState();
        }
    }
    //endregion

    //region Headers
    private void showInputSelectionHeader() {
        // Builds the Back and Next sub header shared by channel and source selection; both buttons
        // read state at tap time.
        clearSubHeader();
        // Load header sub view
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.modular_redistribution_edit_sub_header,
                this.getSubHeaderContainer(), false);
        // Get reference to back button
        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        // Get reference to "NEXT" button
        TextView nextButton = (TextView) view.findViewById(R.id.header_action_button);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.Next);
        nextButton.setTextColor(pairColor);

        // Populate meta text in header
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.Select_Input_Stream);

        // Set image button back drawable
        Drawable d = context.getResources().getDrawable(R.drawable.modular_icon_back);
        assert d != null : "modular_icon_back is missing";
        d = SpeakerIconTinter.tint(d, pairColor);
        backButton.setImageDrawable(d);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next needs a selection. For channels it switches the channel. For sources, a new
                // multiroom setup links the primary with that source, while an existing session
                // sets its input source.
                if (selectedInputChannel == null) {
                    showInputChannelNotSelectedDialog();
                } else {
                    switch (state) {
                        case INPUT_CHANNEL_SELECTION_STATE:
                            switchInputChannel(selectedInputChannel);
                            break;
                        case INPUT_SOURCE_SELECTION_STATE:

                            setState(SessionState.INPUT_SOURCE_SET_PROGRESS_STATE);
                            if (remoteSession == null) {
                                addMultiroomDevice(primaryDevice, selectedInputChannel);
                            } else {
                                setInputSource(primaryDevice, selectedInputChannel);
                            }
                            break;
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from channels unpairs and restarts. Back from sources forgets the choice,
                // refreshes the multiroom session and returns to source selection for a new setup,
                // or leaves the edit for an existing one.
                switch (state) {
                    case INPUT_CHANNEL_SELECTION_STATE:
                        unpairToFacilitatePair();
                        break;
                    case INPUT_SOURCE_SELECTION_STATE:
                        selectedInputChannel = null;
                        sessionHelper.refreshMultiroomSession(primaryDevice.getId());
                        if (remoteSession == null) {
                            setSourceSpeakerState();
                        } else {
                            showSpeakerList();
                            resetToListening();
                        }
                        break;
                }
            }
        });

        this.addSubHeader(view);
    }

    private void showLinkedSpeakerHeader() {
        // Builds the Back and Done sub header for the linked speaker step.
        clearSubHeader();
        // Load header sub view
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.modular_redistribution_edit_sub_header,
                this.getSubHeaderContainer(), false);
        // Get reference to back button
        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        // Get reference to "DONE" button
        TextView nextButton = (TextView) view.findViewById(R.id.header_action_button);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.Done);
        nextButton.setTextColor(pairColor);
        // Set image button back drawable
        Drawable d = context.getResources().getDrawable(R.drawable.modular_icon_back);
        assert d != null : "modular_icon_back is missing";
        d = SpeakerIconTinter.tint(d, pairColor);
        backButton.setImageDrawable(d);
        // Populate meta text in header
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.Select_Output_Speakers);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done needs at least one selected speaker and at most four besides the primary.
                // Primary plus four others counts 4 and passes; primary plus five counts 5 and
                // shows the limit dialog.
                boolean continueExec = false;
                int selectedSpeakersCount = selectedSpeakers.size();
                if (selectedSpeakersCount == 0) {
                    showSpeakerNotSelectedDialog();
                } else {
                    boolean excludePrimary = selectedSpeakers.contains(primaryDevice);
                    if (excludePrimary) {
                        selectedSpeakersCount -= 1;
                    }
                    if (selectedSpeakersCount > 4) {
                        showMaxDevicesDialog(4);
                    } else {
                        continueExec = true;
                    }
                }

                if (continueExec) {
                    // Play LINE-IN audio
                    sessionController.sendAnalyticsEvent("line-in", "play", "pcm", 0);

                    // Resets the pending list and shows the header area before sending requests,
                    // so every request sent below is tracked from empty.
                    pendingLinkDeviceIds.clear();
                    statusText.setText("");
                    clearSubHeader();
                    showSpeakerList();
                    List<PlayFiDevice> linkedSpeakers = getLinkedSpeakers();
                    // Linked speakers no longer selected are unlinked, and selected ones not yet
                    // linked are linked; every id of each such device is added to the pending
                    // list, which onLinkResponse shrinks by one id per response.
                    for (PlayFiDevice linkedDevice : linkedSpeakers) {
                        if (!selectedSpeakers.contains(linkedDevice)) {
                            AppLogger.debug(SessionModule.class.getSimpleName(),
                                    "Redistribution: About to unlink Speaker ["
                                            + linkedDevice.getName() + "]");
                            unlinkDevice(linkedDevice, false);
                            pendingLinkDeviceIds.addAll(linkedDevice.getIds());
                        }
                    }

                    // Selecting the primary itself means playing the input locally on it as well.
                    boolean localAudio = false;
                    for (PlayFiDevice selectedDevice : selectedSpeakers) {
                        if (selectedDevice.equals(primaryDevice)) {
                            localAudio = true;
                        } else if (!linkedSpeakers.contains(selectedDevice)) {
                            AppLogger.debug(SessionModule.class.getSimpleName(),
                                    "Redistribution: About to link to Speaker ["
                                            + selectedDevice.getName() + "]");
                            linkDevice(selectedDevice, false, false);
                            pendingLinkDeviceIds.addAll(selectedDevice.getIds());
                        }
                    }

                    // An existing session whose local-stream setting already matches needs no
                    // restart and goes straight to waiting for link responses. Otherwise
                    // redistribution is started with the new setting and the state is set
                    // directly, without a rebuild, until the start result arrives.
                    if (remoteSession != null && remoteSession.isLocalStream() == localAudio) {
                        beginLinkUnlinkPhase();
                    } else {
                        AppLogger.debug(SessionModule.class.getSimpleName(),
                                "Redistribution: Start Redistribution session, Local Stream ["
                                        + localAudio + "]");
                        sessionController.startRedistribution(localAudio);
                        state = SessionState.START_REDISTRIBUTION_IN_PROGRESS_STATE;
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back drops the choice; with several channels it returns to channel selection,
                // with one it unpairs and restarts.
                selectedSpeakers.clear();
                if (inputChannels.size() > 1) {
                    showSpeakerList();
                    setInputChannelSelectionState();
                } else {
                    unpairToFacilitatePair();
                }
            }
        });

        this.addSubHeader(view);
    }

    private void showDestinationHeader() {
        // Builds the Back and Done sub header for choosing TV multiroom output speakers.
        clearSubHeader();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.modular_redistribution_edit_sub_header,
                this.getSubHeaderContainer(), false);
        // Get reference to back button
        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        // Get reference to "DONE" button
        TextView nextButton = (TextView) view.findViewById(R.id.header_action_button);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.Done);
        nextButton.setTextColor(pairColor);
        // Set image button back drawable
        Drawable d = context.getResources().getDrawable(R.drawable.modular_icon_back);
        assert d != null : "modular_icon_back is missing";
        d = SpeakerIconTinter.tint(d, pairColor);
        backButton.setImageDrawable(d);
        // Populate meta text in header
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.Select_Output_Speakers);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With several sources Back returns to source selection. With one, the multiroom
                // session is refreshed, all three id lists are cleared, and the module goes to
                // source speaker selection for a new setup or leaves the edit for an existing one.
                if(inputChannels.size() > 1){
                    setInputSourceSelectionState();
                } else {
                    sessionHelper.refreshMultiroomSession(primaryDevice.getId());
                    linkedDeviceIds.clear();
                    linkingDeviceIds.clear();
                    unlinkingDeviceIds.clear();

                    if (remoteSession == null) {
                        setSourceSpeakerState();
                    } else {
                        showSpeakerList();
                        resetToListening();
                    }
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done requires the live multiroom group to have at least one device; it then
                // leaves the edit and settles in LISTENING_STATE.
                if (hasMultiroomSpeakers()) {
                    showSpeakerList();
                    resetToListening();
                } else {
                    Toast.makeText(context, "Select at least one speaker for TV Multiroom", Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSubHeader(view);
    }

    private void showSearchingHeader() {
        // Used while searching or picking a first device: both buttons are hidden and only the
        // prompt shows.
        clearSubHeader();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.modular_redistribution_edit_sub_header,
                this.getSubHeaderContainer(), false);
        // Hide back button
        view.findViewById(R.id.back_button).setVisibility(View.GONE);
        // Hide "NEXT" button
        view.findViewById(R.id.header_action_button).setVisibility(View.GONE);

        // Populate meta text in header
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.Select_Device_To_Get_Started);

        this.addSubHeader(view);
    }

    //endregion

    private void setInputChannelSelectionState() {
        // The active channel is pre-selected, so pressing Next without a change leads
        // switchInputChannel to skip the switch.
        selectedInputChannel = activeInputChannel;
        state = SessionState.INPUT_CHANNEL_SELECTION_STATE;
        updateModule(false);
    }

    private void setInputSourceSelectionState() {
        // An existing session pre-selects its current input; a new setup keeps whatever
        // selectedInputChannel holds.
        if(remoteSession != null) {
            selectedInputChannel = remoteSession.getInputChannel();
        }

        state = SessionState.INPUT_SOURCE_SELECTION_STATE;
        updateModule(false);
    }

    private void setLinkedSpeakerState(boolean session) {
        // With session true, the currently linked speakers are pre-checked, and so is the primary
        // when there is no session or the session streams locally. Speakers already in the
        // selection are not added twice.
        state = SessionState.LINKED_SPEAKER_SELECTION_STATE;

        if (session) {
            List<PlayFiDevice> linkedSpeakers = getLinkedSpeakers();
            for (PlayFiDevice linkedDevice : linkedSpeakers) {
                if (!selectedSpeakers.contains(linkedDevice)) {
                    selectedSpeakers.add(linkedDevice);
                }
            }
            if ((remoteSession == null || remoteSession.isLocalStream()) && !selectedSpeakers.contains(primaryDevice)) {
                selectedSpeakers.add(primaryDevice);
            }
        }
        updateModule(false);
    }

    private void setDestinationSpeakerState() {
        // Seeds the linked list from the session's devices, so the destination list shows existing
        // members as checked.
        if(remoteSession != null){
            for (final PlayFiDevice linkedDevice : remoteSession.getDevices()) {
                linkedDeviceIds.add(linkedDevice.getId());
            }
        }

        state = SessionState.DESTINATION_SPEAKER_SELECTION_STATE;
        updateModule(false);
    }

    //region List View Helpers
    private void setState(SessionState state) {
        // Stores the state and shows the header area without rebuilding; used for in-progress
        // states where the header is not redrawn.
        this.state = state;
        showSpeakerList();
    }

    private void showSpeakerList() {
        // Makes the header area visible in the pair color and hides the list view.
        this.setHeaderVisibility(View.VISIBLE);
        this.setHeaderColor(this.pairColor);
        this.setListVisibility(View.GONE);
    }

    private void hideSpeakerList() {
        // Hides the header area and shows the list view.
        this.setHeaderVisibility(View.GONE);
        this.setListVisibility(View.VISIBLE);
    }

    private void resetToWaitingState() {
        // Ends a line-in edit: the edit marker and controller events are dropped, and a temporary
        // REDIST_TEMP_ID_ session id is swapped for the primary device id in the helper before the
        // module takes that id too; primaryDevice must be set.
        clearSubHeader();
        this.state = SessionState.WAITING_STATE;
        this.editStatus = false;
        this.sessionManager.setEditingSessionId(null);
        selectedInputChannel = null;
        selectedSpeakers.clear();
        inputChannels.clear();
        this.sessionController.removeControllerEventListener(this);
        if (this.sessionId.startsWith("REDIST_TEMP_ID_")) {
            this.sessionHelper.replaceSessionId(this.sessionId, primaryDevice.getId());
        }
        sessionId = primaryDevice.getId();
    }
    //endregion

    //region Pair/Unpair Helpers
    private void pairDevice(PlayFiDevice device, boolean isAppUpdated){

        // Pairs with the checks turned on; a device whose line-in is already being edited gets the
        // edit-in-progress dialog instead.
        if(checkBeforeCommand(device, false, isAppUpdated, SessionCommand.SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL)) {

            boolean isBeingEdited = false;
            try {
                isBeingEdited = sessionController.isLineInBeingEdited(device);
            } catch (PlayFiDevice.PlayFiDeviceException e1) {
            }

            if(isBeingEdited){
                showSessionBeingEditedDialog();
            } else {
                startPairing(device, false, false, SessionCommand.SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL);
            }
        }
    }

    private void startPairing(PlayFiDevice device, boolean checkForUpdate, boolean isAppUpdated,
                              SessionCommand sessionCommand) {

        // Only the two pair commands go through. checkBeforeCommand may show a dialog that replays
        // the command later, so nothing starts when it returns false.
        if ((sessionCommand == SessionCommand.SOLROVIA_PAIR_COMMAND
                || sessionCommand == SessionCommand.SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL) &&
                checkBeforeCommand(device, checkForUpdate, isAppUpdated, sessionCommand)) {
            // The edit starts before the pair request: the session is marked as edited and
            // controller events are subscribed so STATE_PAIRED can reach onControllerEvent, and
            // the timer starts at 0 seconds.
            editStatus = true;
            this.sessionManager.setEditingSessionId(this.sessionId);
            // Subscribe for group session events
            sessionController.addControllerEventListener(this);
            // Persist device name, used as the header title
            primaryDeviceName = device.getName();
            // Start pairing timer
            startPairingTimer(0);
            // Pair request
            try {
                AppLogger.debug(SessionModule.class.getSimpleName(), "Pair with Device ["
                        + device.getName() + "] ID [" + device.getId() + "] Command ["
                        + sessionCommand + "] Module [" + device.getModule() + "] Caprica "
                        +  device.getCapricaVersion() + "] Product ["
                        + device.getProduct() + "] Partner [" + device.getPartner() + "]");

                // SOLROVIA_PAIR_COMMAND pairs for line-in input. The without-cancel variant, used
                // from a running session's header, does a plain pair of the redistribution zone,
                // whose events this module follows.
                if(sessionCommand == SessionCommand.SOLROVIA_PAIR_COMMAND){
                    // Line-in pairing is used from primary selection; the plain zone pair, used
                    // from a running session's header, is the other path.
                    sessionController.pairWithInput(device, InputType.LINE_IN);
                } else {
                    sessionController.pair(device, ControllerEnums.ZoneType.REDISTRIBUTION_ZONE, InputType.PLAY_FI);
                }
            } catch (PlayFiDevice.PlayFiDeviceException e) {
            }

            // The module then waits for STATE_PAIRED or for the pairing timer to run out.
            setState(SessionState.PAIRING_IN_PROGRESS_STATE);
        }
    }

    private void linkDevice(PlayFiDevice device, boolean isAppUpdated,
                            boolean checkForUpdate) {
        // The second argument reaches checkBeforeCommand's checkForUpdate slot and the third its
        // isAppUpdated slot, so the third argument decides whether the checks run.
        if (checkBeforeCommand(device, isAppUpdated, checkForUpdate, SessionCommand.SOLROVIA_LINK_COMMAND)) {
            // Link the selected device to our group
            try {
                sessionController.linkDevice(device, ControllerEnums.ZoneType.REDISTRIBUTION_ZONE);
            } catch (PlayFiDevice.PlayFiDeviceException e) {
            }
        }
    }

    private void unlinkDevice(PlayFiDevice device, boolean isAppUpdated) {

        // Checks run only when isAppUpdated is true; a controller exception is dropped.
        if (checkBeforeCommand(device, false, isAppUpdated, SessionCommand.SOLROVIA_UNLINK_COMMAND)) {
            // Unlink from our group
            try {
                sessionController.unlinkDevice(device, ControllerEnums.ZoneType.REDISTRIBUTION_ZONE);
            } catch (PlayFiDevice.PlayFiDeviceException e) {
            }
        }
    }

    private void stopRedistribution(PlayFiDevice device, boolean isAppUpdated) {
        if (checkBeforeCommand(device, false, isAppUpdated, SessionCommand.SOLROVIA_STOP_REDISTRIBUTION)) {
            try {
                // The listener is added before the stop command, so both stop results reach
                // onCommandResult, which removes it again.
                this.sessionController.addCommandResultListener(this);
                this.sessionController.stopRedistribution(device);
                showSpeakerList();
            } catch (PlayFiDevice.PlayFiDeviceException e) {
            }
        }
    }

    private boolean checkBeforeCommand(PlayFiDevice device, boolean checkForUpdate, boolean
            isAppUpdated, SessionCommand command) {
        // With isAppUpdated false the command always proceeds without checks. With it true,
        // isMultiroomCapable sends the user to the command dialog, which replays the command, and
        // returns false; otherwise the compatibility check decides.
        boolean success = true;
        if (isAppUpdated) {
            if (isMultiroomCapable(device)) {
                showDeviceCommandDialog(device, command);
                success = false;
            } else {
                success = checkDeviceCompatible(device);
            }
        }
        return success;
    }
    //endregion

    //region Update Helpers
    private boolean checkDeviceCompatible(PlayFiDevice device) {
        boolean compatible = true;

        // An update-required device gets the update dialog without a command, so no Connect button
        // is offered and the caller stops.
        if (ApplicationSingleton.requiresUpdate(device)) {
            showUpdateRequiredDialog(device, this.updateManager.getUpdateStatus(device), null);
            compatible = false;
        }
        return compatible;
    }
    //endregion

    //region Timers
    private void startPairingTimer(int counter) {
        // Stop any timers running in background
        stopPairingTimer();
        // Create timer process
        pairingTimer = new PairingCounterTask(counter);
        // Start timer process
        pairingTimer.execute();
        // counter is the number of seconds already elapsed; the task counts on from it to 25.
        AppLogger.debug(SessionModule.class.getSimpleName(),
                "Start Pairing Timer Session Id [" + sessionId
                        + "] Instance [" + this + "], Timeout [" + counter + "], Object ["
                        + pairingTimer + "]");
    }

    private void stopPairingTimer() {
        // cancel(true) also interrupts the sleeping task; the field is nulled so repeated calls
        // are harmless.
        if (pairingTimer != null) {
            boolean result = pairingTimer.cancel(true);
            AppLogger.debug(SessionModule.class.getSimpleName(), "Stop Pairing Timer Session Id [" + sessionId + "] at [" + pairingTimer.getCounter() + "] Instance [" + this + "], Object [" + pairingTimer + "] Result [" + result + "]");
            pairingTimer = null;
        }
    }

    private void enterState(SessionState moduleState, boolean linked) {
        // Restores the view for a state: in-progress and settled states only show the header area,
        // and selection states run their setters, which rebuild.
        switch (moduleState) {

            // ------------------ List view state ----------------------------
            case PAIRING_IN_PROGRESS_STATE:
            case INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE:
            case LINK_UNLINK_IN_PROGRESS_STATE:
            case START_REDISTRIBUTION_IN_PROGRESS_STATE:
            case INPUT_SOURCE_FETCH_PROGRESS_STATE:
            case INPUT_SOURCE_SET_PROGRESS_STATE:
            case WAITING_STATE:
            case LISTENING_STATE:
                showSpeakerList();
                break;

            case INPUT_CHANNEL_SELECTION_STATE:
                setInputChannelSelectionState();
                break;

            case LINKED_SPEAKER_SELECTION_STATE:
                setLinkedSpeakerState(linked);
                break;

            case PRIMARY_SPEAKER_SELECTION_STATE:
                setPrimarySpeakerState();
                break;

            case SOURCE_SPEAKER_SELECTION_STATE:
                setSourceSpeakerState();
                break;

            case INPUT_SOURCE_SELECTION_STATE:
                setInputSourceSelectionState();
                break;

            case DESTINATION_SPEAKER_SELECTION_STATE:
                setDestinationSpeakerState();
                break;
        }
    }

    private void beginLinkUnlinkPhase() {
        // Waits for link and unlink acknowledgements with a timeout when any are pending; with
        // none pending the primary is unpaired at once and the module goes to waiting.
        state = SessionState.LINK_UNLINK_IN_PROGRESS_STATE;
        // Check for pending request
        if (pendingLinkDeviceIds.size() > 0) {
            // The linking timer gives up after 60 seconds in total if responses are missing.
            AppLogger.debug(SessionModule.class.getSimpleName(), "Start Linking Timeout Timer and wait for link request response");
            // Start timer to track request timeout
            startLinkingTimer(0);
        } else {// All requests accounted for, unpair primary device
            AppLogger.debug(SessionModule.class.getSimpleName(), "No pending response for linking/unlinking requests, unpair from primary speaker");
            unpairPrimary();
            resetToWaitingState();
        }
    }

    /**
     * @param linkResponseId The device id of device that responded to request
     */
    private void onLinkResponse(String linkResponseId) {
        AppLogger.debug(SessionModule.class.getSimpleName(), "Link/Unlink Response received for device ["
                + linkResponseId + "] in State [" + state + "]");

        // Responses arriving in any other state are ignored.
        switch (state) {
            case START_REDISTRIBUTION_IN_PROGRESS_STATE:
            case LINK_UNLINK_IN_PROGRESS_STATE:
                // Removes one occurrence of the id; the edit ends only when the pending list is
                // empty.
                pendingLinkDeviceIds.remove(linkResponseId);

                // Check for pending request
                if (pendingLinkDeviceIds.size() == 0) { // All link/unlink requests accounted for
                    // All acknowledged: the timeout is stopped before unpairing so it cannot fire
                    // afterwards, then the module moves to waiting.
                    AppLogger.debug(SessionModule.class.getSimpleName(), "Received Link/Unlink Response for all devices, about to unpair to facilitate re-edit");
                    // Close link response timeout timer
                    stopLinkingTimer();
                    // Unpair primary device
                    unpairPrimary();
                    resetToWaitingState();
                }
                break;
        }
    }

    /**
     * @param counter Timeout value to start timer with
     */
    private void startLinkingTimer(int counter) {
        // counter is elapsed seconds; the task counts on from it to 60.
        AppLogger.debug(SessionModule.class.getSimpleName(),
                "Start Link/Unlink Timer Session Id [" + sessionId
                        + "] Instance [" + this + "], Timeout [" + counter + "]");
        // Stop any timers running in background
        stopLinkingTimer();
        // Create timer process
        linkingTimer = new LinkingCounterTask(counter);
        // Start timer process
        linkingTimer.execute();
    }

    private void stopLinkingTimer() {
        // cancel(true) interrupts the sleeping task and the field is nulled so the call can
        // repeat.
        if (linkingTimer != null) {
            AppLogger.debug(SessionModule.class.getSimpleName(), "Stop Link/Unlink Timer Session Id [" + sessionId + "] at [" + linkingTimer.getCounter() + "] Instance[ " + this + " ]");
            linkingTimer.cancel(true);
            linkingTimer = null;
        }
    }
    //endregion

    //region PlayFi State handlers
    private void onPairingSucceeded() {
        // The header is rebuilt with the theme forced, the primary is read from the paired zone,
        // and the timer is stopped before channel selection so its timeout cannot unpair a
        // finished pairing.
        updateModule(true);
        primaryDevice = sessionController.getPairedDevice(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE);
        AppLogger.debug(SessionModule.class.getSimpleName(), "Paired successfully with device [" + primaryDevice
                + "] for redistribution setup [" + sessionId + "]");
        stopPairingTimer();
        // Pair completed select channel
        selectInputChannel();
    }

    private void onChannelSwitchSucceeded() {
        AppLogger.debug(SessionModule.class.getSimpleName(), "Redistribution to [" + selectedInputChannel
                + "] successful");
        // The selected channel is now active, and the linked step starts with the current links
        // pre-checked.
        activeInputChannel = selectedInputChannel;
        enterState(SessionState.LINKED_SPEAKER_SELECTION_STATE, true);
    }

    private void setInputSource(PlayFiDevice device, String selectedInputSource) {
        try {
            // A thrown exception is treated like a failed set and handled at once.
            sessionController.setInputSource(device, selectedInputSource);
        } catch (PlayFiDevice.PlayFiDeviceException e) {
            onInputSourceSetFailed();
        }
    }

    private void onChannelSwitchFailed() {
        AppLogger.error(SessionModule.class.getSimpleName(), "Redistribution to [" + selectedInputChannel
                + "] failed");
        // The active channel is cleared and the module stays in the switch state.
        activeInputChannel = null;
        Toast.makeText(context, "Redistribution to [" + selectedInputChannel + "] failed",
                Toast.LENGTH_SHORT).show();
    }

    private void onInputSourceFetched(String id) {
        // Tells the helper, then parses the comma list. None returns to source selection. One is
        // used directly: a new setup links the primary with it and waits, while an existing
        // session goes straight to destination selection. More open the source list.
        sessionHelper.onInputSourcesFetched(primaryDevice.getId());
        parseInputChannels(id);
        if (inputChannels.isEmpty()) {
            Toast.makeText(this.context, "Device [" + primaryDevice.getName()
                    + "]doesn't have any input source", Toast.LENGTH_SHORT).show();
            setSourceSpeakerState();
        } else if (inputChannels.size() == 1) {
            selectedInputChannel = inputChannels.get(0);

            if (remoteSession == null) {
                addMultiroomDevice(primaryDevice, selectedInputChannel);
                setState(SessionState.INPUT_SOURCE_SET_PROGRESS_STATE);
            } else {
                setDestinationSpeakerState();
            }

        } else {
            setInputSourceSelectionState();
        }

    }

    private void onInputSourceSetSucceeded() {
        // After the source is set, speakers are picked.
        setDestinationSpeakerState();
    }

    private void onInputSourceSetFailed() {
        // Shows a retry toast, shows the list view, and returns to source selection when several
        // sources exist or to source speaker selection otherwise.
        Toast.makeText(this.context, "Unable to set input source, please retry", Toast
                .LENGTH_SHORT).show();
        hideSpeakerList();

        if (inputChannels.size() > 1) {
            setInputSourceSelectionState();
        } else {
            setSourceSpeakerState();
        }
    }

    private void onInputSourceFetchFailed() {
        // A new setup returns to source speaker selection; an existing session leaves the edit.
        Toast.makeText(this.context, "Unable to fetch input channel list for device [" + this
                .primaryDevice.getName() + "]", Toast.LENGTH_SHORT).show();
        if (remoteSession == null) {
            setSourceSpeakerState();
        } else {
            showSpeakerList();
            resetToListening();
        }
    }

    private void onStartRedistributionSucceeded() {
        // The link and unlink requests sent with the start are now awaited.
        AppLogger.debug(SessionModule.class.getSimpleName(), "Redistribution started, about to check for link/unlink " +
            "response and unpair");
        // Transition to stop pending event
        beginLinkUnlinkPhase();
    }

    private void onStartRedistributionFailed() {
        // Only a toast and a log; the state stays on the start step.
        AppLogger.error(SessionModule.class.getSimpleName(), "Start Redistribution from Channel ["
                + selectedInputChannel + "] failed");
        Toast.makeText(context, "Start Redistribution failed", Toast.LENGTH_SHORT)
                .show();
    }

    private void notifyPendingLinkResponses() {
        // Replays link and unlink acknowledgements that the controller kept while this module was
        // paused, in that order.
        List<String> addRequests = sessionController.getLinkResponses();
        List<String> removeRequests = this.sessionController.getUnlinkResponses();

        for (String linkId : addRequests) {
            onLinkResponse(linkId);
        }

        for (String linkId : removeRequests) {
            onLinkResponse(linkId);
        }
    }

    private List<PlayFiDevice> getLinkedSpeakers() {
        // Linked devices of the redistribution zone, without the primary and only those the
        // controller still reports as linked; a null list gives an empty result.
        List<PlayFiDevice> linkedSpeakers = new ArrayList<>();
        List<PlayFiDevice> devices = sessionController.getLinkedDevices(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE);
        if (devices != null) {
            for (PlayFiDevice device : devices) {
                if (!device.equals(primaryDevice)
                        && sessionController.isLinked(device, ControllerEnums.ZoneType.REDISTRIBUTION_ZONE)) {
                    linkedSpeakers.add(device);
                }
            }
        }
        return linkedSpeakers;
    }
    //endregion

    //region Timer Tasks
    private class PairingCounterTask extends BackgroundTask<Void, Void, Void> {
        /** Elapsed pairing time in seconds */
        private int counter = 0;

        /**
         * The counter starts where a saved timer stopped, or at 0 for a new pairing.
         */
        PairingCounterTask(int counter) {
            this.counter = counter;
        }

        int getCounter() {
            return this.counter;
        }

        @Override
        protected Void runInBackground(Void... params) {

            // Ticks once a second until 25 or until cancelled. cancel(true) interrupts the sleep;
            // the exception is caught, the counter still advances and the loop ends on
            // isCancelled. Started at 0 it runs about 25 seconds.
            while (!isCancelled() && counter < 25) {
                try {
                    AppLogger.verbose(getSessionId(),
                            "PairingCounterTask - Counter ["
                                    + counter + "] Instance [" + SessionModule.this + "]"
                    );
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Ignore interrupted exception
                }
                this.counter++;
            }

            return null;
        }

        @Override
        protected void onResult(Void result) {
            // Reaching the limit counts as a failed pairing: the user is told, the primary is
            // unpaired, channels are forgotten, and the module goes back to primary selection for
            // a new setup or to waiting for an existing session.
            AppLogger.debug(SessionModule.class.getSimpleName(), "Pairing failed [" + sessionId + "], Instance [" + this + "], Object [" + this + "]");
            Toast.makeText(SessionModule.this.context, R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
            counter = 0;
            stopPairingTimer();
            unpairPrimary();
            selectedInputChannel = null;
            inputChannels.clear();

            if (remoteSession == null) {
                primaryDevice = null;
                enterState(SessionState.PRIMARY_SPEAKER_SELECTION_STATE, false);
            } else {
                resetToWaitingState();
            }
        }
    }

    private class LinkingCounterTask extends BackgroundTask<Void, Void, Void> {
        /** Elapsed link/unlink wait time in seconds */
        private int counter = 0;

        LinkingCounterTask(int counter) {
            this.counter = counter;
        }

        int getCounter() {
            return this.counter;
        }

        @Override
        protected Void runInBackground(Void... params) {
            // Same loop as the pairing timer, up to 60 ticks of one second.
            while (!isCancelled() && counter < 60) {
                try {
                    AppLogger.verbose(getSessionId(), "LinkingCounterTask - Thread.sleep: " + counter);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Ignore interrupted exception
                }

                this.counter++;
            }

            return null;
        }

        @Override
        protected void onResult(Void result) {
            // Not every acknowledgement arrived in time; the pending list is dropped and the
            // primary unpaired anyway so redistribution can go on, and the module goes to waiting.
            AppLogger.debug(SessionModule.class.getSimpleName(), "Didn't receive ack for all link/unlink requests, force unpair to enable redistribution");
            counter = 0;
            pendingLinkDeviceIds.clear();
            stopLinkingTimer();
            unpairPrimary();
            resetToWaitingState();
        }
    }
    //endregion

    private void hidePlaybackControls(View view, boolean hidePlayback) {
        view.findViewById(R.id.playback_controls_layout).setVisibility(View.GONE);
    }

    //region Property Getters
    private boolean isBeingEdited(PlayFiDevice device) {
        // A controller exception leaves the answer false.
        boolean isBeingEdited = false;

        try {
            isBeingEdited = sessionController.isLineInBeingEdited(device);
        } catch (PlayFiDevice.PlayFiDeviceException e1) {
        }
        return isBeingEdited;
    }
    //endregion

    //region Private Classes
    private static class PlayFiDeviceWrapper implements Parcelable {
        final PlayFiDevice device;

        PlayFiDeviceWrapper(PlayFiDevice device) {
            this.device = device;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The whole device is written as one serializable value; createFromParcel reads it
            // back the same way.
            dest.writeSerializable(device);
        }

        public static final Parcelable.Creator<PlayFiDeviceWrapper> CREATOR
                = new Parcelable.Creator<PlayFiDeviceWrapper>() {
            @Override
            public PlayFiDeviceWrapper createFromParcel(Parcel in) {
                PlayFiDevice device = (PlayFiDevice) in.readSerializable();
                return new PlayFiDeviceWrapper(device);
            }

            @Override
            public PlayFiDeviceWrapper[] newArray(int size) {
                return new PlayFiDeviceWrapper[size];
            }
        };
    }
    //endregion

    //region Timer Helpers
    private void markPairingStart(PlayFiDevice device) {
        // The start-time maps are also cleared from RemoteLinkingTask's background work, so each
        // access holds the map's lock.
        synchronized (pairingStartTimes) {
            pairingStartTimes.put(device.getId(), System.currentTimeMillis());
        }
    }

    private void clearPairingStart(PlayFiDevice device) {
        synchronized (pairingStartTimes) {
            pairingStartTimes.remove(device.getId());
        }
    }

    private void markLinkingStart(PlayFiDevice device) {
        synchronized (linkingStartTimes) {
            linkingStartTimes.put(device.getId(), System.currentTimeMillis());
        }
    }

    private void clearLinkingStart(PlayFiDevice device) {
        synchronized (linkingStartTimes) {
            linkingStartTimes.remove(device.getId());
        }
    }
    //endregion

    //region Other Helpers
    private void sendRemoteSessionAnalytic(String reason) {
        // Sends the session's device count and a service name for the analytics event; types
        // without a case, and remote volume sessions with no matching service, send "Unknown".
        int numZones = remoteSession.getDevices().size();
        String sessionName = "Unknown";
        switch (remoteSession.getType()) {
            case PLAYFI_SPOTIFY_SESSION:
                sessionName = "Spotify Connect";
                break;
            case PLAYFI_REMOTE_VOLUME_SESSION:
                PlayerTypes.MediaType mediaType = PlayerTypes.MediaType.fromValue(remoteSession.getMediaType());
                if (mediaType != null) {
                    ApplicationSingleton.MusicService musicService = this.deviceHelper.getMusicService(mediaType);
                    if (musicService != null) {
                        sessionName = this.deviceHelper.getServiceEntry(musicService).getName();
                    }
                }
                break;
            case PLAYFI_TV_MULTIROOM_SESSION:
                sessionName = "TV Multiroom";
                break;
            case PLAYFI_DIRECT_STREAM_SESSION:
                sessionName = "Direct Stream";
                break;
        }
        AppLogger.verbose(SessionModule.class.getSimpleName(), sessionId + " sendRemoteSessionAnalytic for " + reason
                + " and " + sessionName + " with " + numZones + " devices.");
        this.sessionController.sendAnalyticsEvent("remote-session", reason, sessionName, numZones);
    }
    //endregion

    //region Linking
    private void remoteLinkDevice(PlayFiDevice device) {
        AppLogger.debug(SessionModule.class.getSimpleName(), sessionId
                + " remoteLinkDevice: " + device.getName());
        // Nothing happens without a primary device. Otherwise a start time is recorded, the link
        // runs in the background and an analytics event is sent.
        if (primaryDevice != null) {
            markPairingStart(device);
            new RemoteLinkingTask(true, primaryDevice, device).execute();
            sendRemoteSessionAnalytic("link");
        }
    }

    private void remoteUnlinkDevice(PlayFiDevice device) {
        AppLogger.debug(SessionModule.class.getSimpleName(), sessionId
                + " remoteUnlinkDevice: " + device.getName());
        // Same as linking, with the unlink start time and an "unlink" event.
        if (primaryDevice != null) {
            markLinkingStart(device);
            new RemoteLinkingTask(false, primaryDevice, device).execute();
            sendRemoteSessionAnalytic("unlink");
        }
    }

    /**
     * Background task that remotely links or unlinks a device to the primary device.
     */
    private class RemoteLinkingTask extends BackgroundTask<Void, Void, Boolean> {

        /**
         * The target is linked when true and unlinked when false, always against the primary
         * captured at creation.
         */
        private final boolean isLinking;
        private final PlayFiDevice primaryDevice;
        private final PlayFiDevice targetDevice;

        RemoteLinkingTask(boolean isLinking, PlayFiDevice primaryDevice, PlayFiDevice targetDevice){
            this.isLinking = isLinking;
            this.primaryDevice = primaryDevice;
            this.targetDevice = targetDevice;
        }

        @Override
        protected Boolean runInBackground(Void... params) {
            // False on a controller exception or when the controller refuses. The start time is
            // cleared when the controller returns false; after an exception it is left as it was.
            boolean success = false;
            if (isLinking) {
                try{
                    success = sessionController.remoteLinkDevice(primaryDevice, targetDevice);
                    AppLogger.debug(SessionModule.class.getSimpleName(), sessionId +
                            " - remoteLinkDevice success: " + success);
                    if (!success) {
                        clearPairingStart(targetDevice);
                    }
                }catch(PlayFiDevice.PlayFiDeviceException e){
                    AppLogger.error(SessionModule.class.getSimpleName(), sessionId
                            + " - Exception on RemoteLinkingTask - remoteLinkDevice", e);
                }

            } else {
                try{
                    success = sessionController.remoteUnlinkDevice(primaryDevice, targetDevice);
                    AppLogger.debug(SessionModule.class.getSimpleName(), sessionId +
                            " - remoteUnlinkDevice success: " + success);
                    if (!success) {
                        clearLinkingStart(targetDevice);
                    }
                } catch (PlayFiDevice.PlayFiDeviceException e){
                    AppLogger.error(SessionModule.class.getSimpleName(), sessionId +
                            " - Exception on RemoteLinkingTask - remoteUnlinkDevice", e);
                }
            }
            return success;
        }

        @Override
        protected void onResult(Boolean response) {
            super.onResult(response);
            // Only a failure redraws the list here.
            if (!response /* failed */) {
                setListItems(buildListItems());
            }
        }
    }
    //endregion

    //region Remote session control
    private void stopRemoteSession(boolean isAppUpdated) {
        // Stops the session on its primary after the checks; sessionClosed then blocks the TV
        // multiroom edit button and is saved with the state.
        if (checkBeforeCommand(primaryDevice, false, isAppUpdated, SessionCommand.SOLROVIA_STOP_REMOTE_SESSION_COMMAND)) {
            try {
                sessionController.stopRemoteSession(primaryDevice);
                showSpeakerList();
                sessionClosed = true;
            } catch (PlayFiDevice.PlayFiDeviceException e) {
            }
        }
    }
    //endregion

    private void selectSourceSpeaker(PlayFiDevice device) {
        // The tapped source becomes the primary, and its inputs are fetched.
        this.primaryDevice = device;
        startSourceFetch(device);
    }

    private void startSourceFetch(PlayFiDevice device) {
        // A TV multiroom edit starts here, not in startPairing, so controller events are not
        // subscribed; the result comes back through onCommandResult.
        editStatus = true;
        setState(SessionState.INPUT_SOURCE_FETCH_PROGRESS_STATE);
        fetchInputSources(device);
    }

    private void fetchInputSources(PlayFiDevice device) {
        try {
            // The listener is added before the request so the fetch result is not missed; a thrown
            // exception counts as a failed fetch.
            sessionController.addCommandResultListener(this);
            sessionController.fetchInputSources(device);
        } catch (PlayFiDevice.PlayFiDeviceException e) {
            onInputSourceFetchFailed();
        }
    }

    private void selectDestinationSpeaker(PlayFiDevice device) {
        // Destination speakers are linked with an empty input channel.
        addMultiroomDevice(device, "");
    }

    private void addMultiroomDevice(PlayFiDevice device, String inputChannel) {
        // Toggles a device for the multiroom group. Devices mid-link or mid-unlink are refused
        // with a toast, and linked devices are unlinked. A new link is refused once linked plus
        // linking reaches 4: with 3 linked and 1 linking, a fifth tap only shows the toast.
        String deviceId = device.getId();
        if (unlinkingDeviceIds.contains(deviceId)) {
            Toast.makeText(context, "Device ["+ device.getName() + "] is being unlinked",
                    Toast.LENGTH_SHORT).show();
        } else if (linkingDeviceIds.contains(deviceId)) {
            Toast.makeText(context, "Device ["+ device.getName() + "] is being linked",
                    Toast.LENGTH_SHORT).show();
        } else if (linkedDeviceIds.contains(deviceId)) {
            unlinkSpeakerFromPrimary(device);
            unlinkingDeviceIds.add(device.getId());
            setListItems(buildListItems());
        } else if ((linkedDeviceIds.size() + linkingDeviceIds.size()) >= 4) {
            Toast.makeText(context, "Tv Multiroom feature supports only 4 devices",
                    Toast.LENGTH_SHORT).show();
        } else {
            linkingDeviceIds.add(deviceId);
            linkSpeakerToPrimary(device, inputChannel);
            setListItems(buildListItems());
        }
    }

    private void setInputSource(PlayFiDevice device, String selectedInputSource, boolean unused) {
        setInputSource(device, selectedInputSource);
    }

    private void parseInputChannels(String inputFetchResponse) {
        // Splits on commas; StringTokenizer skips empty tokens and does not trim, so "A,,B" gives
        // [A, B] and "A, B" gives "A" and " B".
        inputChannels.clear();
        StringTokenizer st = new StringTokenizer(inputFetchResponse, ",");
        while (st.hasMoreTokens()) {
            inputChannels.add(st.nextToken());
        }
    }

    private boolean hasMultiroomSpeakers() {
        // Looks up the controller's TV multiroom group with the primary device's id (ignoring
        // case); true only when it exists and has at least one device.
        TreeMap<String, PlayFiSession> sessionsMap = new TreeMap<>();
        List<PlayFiSession> groups = new ArrayList<>();
        ArrayList<PlayFiSession> dlna_sessions = new ArrayList<>();
        ArrayList<PlayFiSession> mutliroom_sessions = new ArrayList<>();
        ArrayList<PlayFiSession> environmentalMode = new ArrayList<>();

        sessionController.getSessions(sessionsMap, groups, mutliroom_sessions, dlna_sessions, environmentalMode);

        String sessionId = primaryDevice.getId();
        for (final PlayFiSession group : groups) {
            if (group.getType() == SessionType.PLAYFI_TV_MULTIROOM_SESSION && group.getId().equalsIgnoreCase(sessionId)) {
                return group.getDevices().size() > 0;
            }
        }
        return false;
    }

    private void resetToListening() {
        // Ends a TV multiroom edit: every id list is cleared and command results stop. A
        // TV_MULTIROOM_TEMP_ID_ session id is swapped for the primary device id in the helper, the
        // module takes that id, and the session is refreshed.
        clearSubHeader();
        this.state = SessionState.LISTENING_STATE;
        this.editStatus = false;
        this.selectedInputChannel = null;
        this.inputChannels.clear();
        this.linkingDeviceIds.clear();
        this.unlinkingDeviceIds.clear();
        this.linkedDeviceIds.clear();
        this.sessionController.removeCommandResultListener(this);

        if (this.sessionId.startsWith("TV_MULTIROOM_TEMP_ID_")) {
            this.sessionHelper.replaceSessionId(this.sessionId, primaryDevice.getId());
        }

        sessionId = primaryDevice.getId();
        this.sessionHelper.refreshMultiroomSession(sessionId);
    }

    @Override
    public String toString() {
        // Adds the session type for logging; empty when no session is attached.
        String type = remoteSession != null ? "" + remoteSession.getType() : "";
        return super.toString() + " Type : " + type;
    }

    private static class ColoredDevice {
        /**
         * The device a primary or source selection row stands for.
         */
        private final PlayFiDevice device;
        /**
         * Holds the iconColors entry itself, a color resource, which onItemClick resolves to
         * pairColor and looks up to raise its usage count.
         */
        private final int colorIndex;

        ColoredDevice(PlayFiDevice device, int colorIndex) {
            this.device = device;
            this.colorIndex = colorIndex;
        }
    }

    /**
     * Each wizard state carries the theme getThemeResId uses during an edit without a session: the
     * first nine states use the redistribution theme and the last six the multiroom theme.
     */
    enum SessionState {
        PRIMARY_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Redistribution),
        PAIRING_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),
        INPUT_CHANNEL_SELECTION_STATE(R.style.Theme_Modular_Redistribution),
        INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),
        LINKED_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Redistribution),
        START_REDISTRIBUTION_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),
        LINK_UNLINK_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),
        WAITING_STATE(R.style.Theme_Modular_Redistribution),
        DISCOVERED_STATE(R.style.Theme_Modular_Redistribution),
        SOURCE_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Multiroom),
        INPUT_SOURCE_FETCH_PROGRESS_STATE(R.style.Theme_Modular_Multiroom),
        INPUT_SOURCE_SELECTION_STATE(R.style.Theme_Modular_Multiroom),
        INPUT_SOURCE_SET_PROGRESS_STATE(R.style.Theme_Modular_Multiroom),
        DESTINATION_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Multiroom),
        LISTENING_STATE(R.style.Theme_Modular_Multiroom);
        private final int themeResId;

        SessionState(int resId) {
            themeResId = resId;
        }

        int getThemeResId(){
            return this.themeResId;
        }
    }

    /**
     * Tags the action a dialog or checkBeforeCommand should run or replay once the user confirms.
     */
    private enum SessionCommand {
        SOLROVIA_PAIR_COMMAND,
        SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL,
        SOLROVIA_LINK_COMMAND,
        SOLROVIA_UNLINK_COMMAND,
        SOLROVIA_STOP_REDISTRIBUTION,
        SOLROVIA_LINK_SPEAKER_SELECTION,
        SOLROVIA_UNLINK_SPEAKER_SELECTION,
        SOLROVIA_UNPAIR_COMMAND,

        SOLROVIA_REMOTE_LINK_COMMAND,
        SOLROVIA_REMOTE_UNLINK_COMMAND,
        SOLROVIA_MULTIROOM_SOURCE_SPEAKER_COMMAND,
        SOLROVIA_MULTIROOM_DESTINATION_SPEAKER_COMMAND,
        SOLROVIA_STOP_REMOTE_SESSION_COMMAND
    }

    /**
     * Only saved, restored and logged in this class.
     */
    private enum GroupBuilderState {
        CONTROL_STATE,
        EDIT_STATE
    }
}
