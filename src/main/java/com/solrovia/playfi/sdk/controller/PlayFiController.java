/*
 * Exposes one shared controller that turns app requests into calls on the PlayerSingleton engine
 * and its device table, and turns engine events into main-thread listener callbacks. Devices,
 * sessions and surround setups are rebuilt from the announced DeviceInfo records on each query,
 * with stereo pairs merged by group id. Zone commands ride a paired zone's command thread, while
 * one-off requests use direct commands whose string-array answers are checked for a grant. Saved
 * groups live as JSON in app preferences, and setup levels are kept in memory by setup id.
 * initialize must come first, since several methods read its context.
 */
package com.solrovia.playfi.sdk.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.ControllerEnums.PairingStatus;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The public face of the speaker SDK: the speakers found, the zones paired to them, volume, linking, groups, stereo
 * pairs, sessions, updates and the events that tell of them. The work is done by {@link PlayerSingleton}.
 * <p>
 * Command codes of {@link #sendCommand}/{@link #executeCommand}: 4000001 rename a speaker (no wait), 4000011 rename a
 * speaker and wait for its answer, 4000005 rename a stereo pair, 4000006 swap a stereo pair's sides, 4000007 undo a
 * stereo pair, 4100000 update, 4100001 recovery update, 4100003 query a speaker's firmware version.
 */
public class PlayFiController {

    /** Receives the update status messages of the speakers ("Downloading:42", "Installing", "Failed:3" ...). */
    public interface UpdateCallback {
        void onUpdateStatus(String deviceId, String status);

        /** The speaker's answer to a recovery update command ("success" when it takes it). */
        void onRecoveryResponse(String deviceId, String response);
    }

    private static final String logTag = "sdk.controller";
    /**
     * Preferences key under which getGroups and saveGroups keep all saved groups as one JSON array
     * string.
     */
    private static final String GROUPS_KEY = "playfi_groups";

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first call to getInstance, without
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final PlayFiController INSTANCE = new PlayFiController();
    }

    public static PlayFiController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Zone, device and command work is delegated here; the controller itself keeps only listener
     * lists, flags and a few caches.
     */
    private final PlayerSingleton engine = PlayerSingleton.getInstance();
    /**
     * Copy-on-write lists let dispatch iterate on the main thread while other threads add or
     * remove listeners, without a ConcurrentModificationException.
     */
    private final List<ControllerEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<CommandResultListener> commandResultListeners = new CopyOnWriteArrayList<>();
    private final List<SetupChangeListener> setupChangeListeners = new CopyOnWriteArrayList<>();
    private final List<ServiceGroupChangeListener> serviceGroupListeners = new CopyOnWriteArrayList<>();
    /**
     * One listener per session id, read by the once-per-second updater; removing an entry is what
     * ends that updater's loop.
     */
    private final Map<String, SessionStatusListener> sessionStatusListeners = new HashMap<>();
    /**
     * Session ids whose updater runnable is scheduled; this stops a second loop from being posted
     * for the same session.
     */
    private final Set<String> sessionUpdaters = new HashSet<>();
    /**
     * Per session, the device volumes handed to startSessionStatusUpdates, read back by
     * getPreviousDeviceVolume and restorePreviousMasterVolume.
     */
    private final Map<String, Map<String, Integer>> previousSessionVolumes = new HashMap<>();
    /**
     * Last metadata fields answered by each session leader, keyed by leader id; worker threads
     * write it, hence the concurrent map.
     */
    private final Map<String, String[]> nowPlaying = new ConcurrentHashMap<>();
    /**
     * Per setup id, channel levels and distances flattened as level0, distance0, level1, distance1
     * and so on; getSetups reapplies them, because every call builds new setup objects.
     */
    private final Map<String, String[]> setupLevels = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Application context set by initialize and null before it; isReady reports that, and the
     * preferences and system-service methods read it.
     */
    private Context context;
    /**
     * Zone used when no zone is passed: by pair(device), pairing status, available devices and the
     * playback device. It starts at ZONE_0.
     */
    private ZoneType currentZone = ZoneType.ZONE_0;
    private ResultListener resultListener;
    private UpdateCallback updateCallback;
    /**
     * String resource shown on a takeover; 0 turns off both the toast and the result listener
     * message.
     */
    private int takeOverMessageId;
    private boolean enhancedDataService;
    private boolean demoMode;
    /**
     * Set when pairing the redistribution zone and cleared when unpairing it; isLineInBeingEdited
     * reads it.
     */
    private boolean redistributionEditInProgress;
    /**
     * Answer of the last input source query, one value shared by all devices.
     */
    private String fetchedInputSources;
    /**
     * Null until a setInputSource attempt ends, then whether an answer came back.
     */
    private Boolean inputSourceSet;
    /**
     * Built on first request and then reused by all three name filter getters.
     */
    private InputFilter[] nameFilters;

    private PlayFiController() {
    }

    // ---- set up ----

    /**
     * Sets the SDK up: the player that streams to the zones, and the message shown when another source takes a
     * speaker over (reconnecting and mini jack messages are not shown by this SDK).
     */
    public void initialize(Context context, PublicPlayer player, boolean withNotifications, int reconnectMessageId,
                           int takeOverMessageId, int miniJackMessageId) {
        // The application context is kept rather than the caller's, so this long-lived instance
        // holds no reference to a screen.
        this.context = context.getApplicationContext();
        this.takeOverMessageId = takeOverMessageId;
        engine.initialize(this.context, player);
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    void onUpdateStatus(String deviceId, String status) {
        // Update progress from the engine is dropped when no callback has been set.
        if (updateCallback != null) {
            updateCallback.onUpdateStatus(deviceId, status);
        }
    }

    void onRecoveryResponse(String deviceId, String response) {
        if (updateCallback != null) {
            updateCallback.onRecoveryResponse(deviceId, response);
        }
    }

    public void setAutoConnectEnabled(boolean enabled) {
        engine.setAutoConnect(enabled);
    }

    /** Logs the SDK's messages to logcat and to the diagnostics file on external storage. */
    public void setDiagnosticsEnabled(boolean enabled) {
        // Console levels and file logging follow the same flag.
        Logger.setAllLevels(enabled);
        Logger.setFileLogging(enabled);
    }

    public void setDemoModeEnabled(boolean enabled) {
        demoMode = enabled;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setEnhancedDataServiceEnabled(boolean enabled) {
        enhancedDataService = enabled;
    }

    public boolean isEnhancedDataServiceEnabled() {
        return enhancedDataService;
    }

    /** Turns the speakers' volume normalization on or off (through the MCU pass-through of each speaker). */
    public void setVolumeNormalization(boolean enabled) {
        // Sends one pass-through command to each known device by its primary id, so true gives
        // "normalization=on"; nothing waits for the answers.
        for (DeviceInfo device : engine.getNetworkInformation().getDevices()) {
            engine.sendDeviceCommand(device.getPrimaryId(), CommandType.MCU_DATA_PASS_THROUGH_REQUEST,
                    "normalization=" + (enabled ? "on" : "off"));
        }
    }

    public boolean isAltLayoutEnabled() {
        // The alternate layout flag simply mirrors the demo mode flag.
        return demoMode;
    }

    // ---- search ----

    public void startSearchingForPlayFiDevices() {
        // startSearchingForPlayFiDevices, startDiscoveryTimer and refresh all start the same
        // engine search.
        engine.startSearchingForDevices();
    }

    public void startDiscoveryTimer() {
        engine.startSearchingForDevices();
    }

    /** Searches again for the speakers. */
    public void refresh() {
        engine.startSearchingForDevices();
    }

    /** Unpairs every zone, stops the search and forgets the speakers found (a new start searches afresh). */
    public void shutdown() {
        // The search ends first, then zones are unpaired, then the device table and cached
        // metadata are emptied. getDevices therefore returns nothing until a new search fills the
        // table.
        engine.endSearch();
        unpairAll();
        engine.getNetworkInformation().clear();
        nowPlaying.clear();
    }

    public void unpairAll() {
        for (ZoneType zone : ZoneType.values()) {
            // Zones without a command thread are skipped.
            if (engine.getZone(zone.ordinal()).thread != null) {
                engine.disconnectDevice(zone.ordinal(), false);
            }
        }
    }

    public boolean getSearchForNotSetupDevices() {
        return engine.isSearching();
    }

    // ---- listeners and events ----

    public void addControllerEventListener(ControllerEventListener listener) {
        // Adding a listener that is already present is ignored, so each listener hears each event
        // once; the other add methods follow the same rule.
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void removeControllerEventListener(ControllerEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addCommandResultListener(CommandResultListener listener) {
        if (!commandResultListeners.contains(listener)) {
            commandResultListeners.add(listener);
        }
    }

    public void removeCommandResultListener(CommandResultListener listener) {
        commandResultListeners.remove(listener);
    }

    public void addSetupChangeListener(SetupChangeListener listener) {
        if (!setupChangeListeners.contains(listener)) {
            setupChangeListeners.add(listener);
        }
    }

    public void removeSetupChangeListener(SetupChangeListener listener) {
        setupChangeListeners.remove(listener);
    }

    public void addServiceGroupChangeListener(ServiceGroupChangeListener listener) {
        if (!serviceGroupListeners.contains(listener)) {
            serviceGroupListeners.add(listener);
        }
    }

    public void removeServiceGroupChangeListener(ServiceGroupChangeListener listener) {
        serviceGroupListeners.remove(listener);
    }

    /** Hands an event to the listeners on the main thread; a takeover is also told to the user. */
    void dispatchEvent(final ControllerEvent event, final String info, final ZoneType zone) {
        // All work runs in a posted runnable, so listeners are called on the main thread, in
        // posting order, from whatever thread the engine reports.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The toast needs both a nonzero message id and a context; the result listener
                // gets the same text.
                if (event == ControllerEvent.TAKEN_OVER && takeOverMessageId != 0 && context != null) {
                    String message = context.getString(takeOverMessageId);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    if (resultListener != null) {
                        resultListener.onMessage(message);
                    }
                }
                // Found devices and network changes first rebuild the setups once for each setup
                // listener. Each service group listener then hears of every service type, before
                // the generic listeners run.
                if (event == ControllerEvent.FOUND_DEVICES || event == ControllerEvent.NETWORK_HAS_CHANGED) {
                    for (SetupChangeListener listener : setupChangeListeners) {
                        listener.onSetupsUpdated(getSetups());
                    }
                    // a service group changes as its speakers announce their new state
                    for (ServiceGroupChangeListener listener : serviceGroupListeners) {
                        for (ServiceGroup.ServiceType type : ServiceGroup.ServiceType.values()) {
                            listener.onServiceGroupChanged(type);
                        }
                    }
                }
                // Generic event listeners run last, after the setup and service group listeners
                // for the same event.
                for (ControllerEventListener listener : eventListeners) {
                    listener.onControllerEvent(event, info, zone);
                }
            }
        });
    }

    /**
     * Results are posted to the main thread because the senders below report from worker threads.
     */
    private void dispatchCommandResult(final CommandResult result, final String id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CommandResultListener listener : commandResultListeners) {
                    listener.onCommandResult(result, id);
                }
            }
        });
    }

    public ControllerEvent getLastControllerEvent(ZoneType zone) {
        return engine.getZoneEvent(zone.ordinal());
    }

    public ControllerEvent getZoneState(ZoneType zone) {
        return getLastControllerEvent(zone);
    }

    // ---- zones ----

    public ZoneType getCurrentZone() {
        return currentZone;
    }

    public void setCurrentZone(ZoneType zone) {
        currentZone = zone;
    }

    /**
     * getSelectedZone and getActiveZone answer the same field as getCurrentZone.
     */
    public ZoneType getSelectedZone() {
        return currentZone;
    }

    public ZoneType getActiveZone() {
        return currentZone;
    }

    public ZoneType getDefaultZone() {
        return ZoneType.ZONE_0;
    }

    public int getZoneIndex(ZoneType zone) {
        return zone.ordinal();
    }

    public ZoneType getZone(int index) {
        // An index outside the enum's range throws ArrayIndexOutOfBoundsException.
        return ZoneType.values()[index];
    }

    /** The name of the zone: its primary speaker's name, or the zone's own name while it is not paired. */
    public String getZoneName(ZoneType zone) {
        // Falls back to the enum constant's name, such as ZONE_1, when the zone is unpaired or the
        // engine has no name for its primary.
        String name = engine.isPaired(zone.ordinal()) ? engine.getNameOfPrimarySpeaker(zone.ordinal()) : null;
        return name != null ? name : zone.name();
    }

    /** The zones (of the four a user can play to) that are paired. */
    public int getZoneCount() {
        int count = 0;
        // Counts ordinals from 0 through ZONE_3's ordinal inclusive, so constants declared after
        // ZONE_3 are not counted. getPairedZoneCount asks the engine instead.
        for (int zone = 0; zone <= ZoneType.ZONE_3.ordinal(); zone++) {
            count += engine.isPaired(zone) ? 1 : 0;
        }
        return count;
    }

    public int getPairedZoneCount() {
        return engine.getPairedZoneCount();
    }

    public boolean weArePaired(ZoneType zone) {
        return engine.isPaired(zone.ordinal());
    }

    public boolean isZonePaired(ZoneType zone) {
        return weArePaired(zone);
    }

    public boolean isZoneActive(ZoneType zone) {
        return weArePaired(zone);
    }

    public boolean isControllerReady(ZoneType zone) {
        return weArePaired(zone);
    }

    /** Whether the zone is playing or paused. */
    public boolean isZoneInUse(ZoneType zone) {
        return engine.isStreaming(zone.ordinal());
    }

    public boolean isPaired() {
        return engine.getPairedZoneCount() > 0;
    }

    public boolean isReady() {
        return context != null;
    }

    /** The zone's connection state, for logs. */
    public ControllerConstants.ConnectionState getCurrentState() {
        return engine.getSystemState(currentZone.ordinal());
    }

    public String getStateLabel(Object state) {
        return String.valueOf(state);
    }

    public boolean hasConnectedDevices(ZoneType zone) {
        // True when the engine lists at least one device id for the zone.
        return !engine.getZoneDeviceIds(zone.ordinal()).isEmpty();
    }

    /** Stops what the zone plays: the speaker is asked to pause. */
    public void stopZone(ZoneType zone) {
        engine.pausePlayback(zone.ordinal());
    }

    public void releaseZone(ZoneType zone) {
        unpair(zone);
    }

    // ---- devices ----

    /** Every speaker found, stereo pairs as one device. */
    public List<PlayFiDevice> getDevices() {
        // Built from the device table on each call, so every call returns new PlayFiDevice objects
        // in table order.
        List<DeviceInfo> infos = engine.getNetworkInformation().getDevices();
        List<PlayFiDevice> devices = new ArrayList<>();
        Map<String, List<DeviceInfo>> pairs = new LinkedHashMap<>();
        for (DeviceInfo info : infos) {
            // A member joins a pair only with a real group id; a null group id or the text "null"
            // makes it a single device.
            if (info.isStereoPaired() && info.getGroupId() != null && !info.getGroupId().equalsIgnoreCase("null")) {
                List<DeviceInfo> pair = pairs.get(info.getGroupId());
                if (pair == null) {
                    pair = new ArrayList<>();
                    pairs.put(info.getGroupId(), pair);
                    // The first member seen for a group id creates the list and the device at that
                    // position in the result; later members with that id go into the same list.
                    devices.add(new PlayFiDevice(pair));
                }
                // A left-side member is inserted at index 0 and any other member at the end, so
                // right seen before left still gives [left, right].
                pair.add(info.getStereoMode() == ControllerEnums.StereoMode.STEREO_LEFT ? 0 : pair.size(), info);
            } else {
                devices.add(new PlayFiDevice(Collections.singletonList(info)));
            }
        }
        return devices;
    }

    /** The speaker holding the device id, or null. */
    public PlayFiDevice getDevice(String id) {
        // Linear search over a freshly built list; either member's id finds a stereo pair.
        for (PlayFiDevice device : getDevices()) {
            if (device.getDeviceIds().contains(id)) {
                return device;
            }
        }
        return null;
    }

    public List<PlayFiDevice> getDevices(InputType input) {
        List<PlayFiDevice> devices = new ArrayList<>();
        for (PlayFiDevice device : getDevices()) {
            if (device.hasInput(input)) {
                devices.add(device);
            }
        }
        return devices;
    }

    public List<PlayFiDevice> getDevicesWithInput(InputType input) {
        return getDevices(input);
    }

    /** Every speaker, in the given order; CONNECTED_TO_ZONE puts the zone's speakers first. */
    public List<PlayFiDevice> getDevices(final ZoneType zone, ZoneSortOrder order) {
        List<PlayFiDevice> devices = getDevices();
        // Both ALPHABETICAL and CONNECTED_TO_ZONE sort by name, ignoring case. Any other order
        // keeps table order.
        if (order == ZoneSortOrder.ALPHABETICAL || order == ZoneSortOrder.CONNECTED_TO_ZONE) {
            Collections.sort(devices, new Comparator<PlayFiDevice>() {
                @Override
                public int compare(PlayFiDevice a, PlayFiDevice b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }
        if (order == ZoneSortOrder.CONNECTED_TO_ZONE) {
            // The zone's devices come first in engine order, then the remaining sorted devices,
            // skipping any already added.
            List<PlayFiDevice> sorted = new ArrayList<>(getLinkedDevices(zone));
            for (PlayFiDevice device : devices) {
                if (!sorted.contains(device)) {
                    sorted.add(device);
                }
            }
            return sorted;
        }
        return devices;
    }

    /** The zone's speakers when inZoneOnly, else every speaker. */
    public List<PlayFiDevice> getDevices(ZoneType zone, boolean inZoneOnly) {
        return inZoneOnly ? getLinkedDevices(zone) : getDevices();
    }

    public List<PlayFiDevice> getDevicesForZone(ZoneType zone) {
        return getDevices(zone, ZoneSortOrder.DEFAULT);
    }

    /**
     * Every speaker that the zone can see, the ones it plays to and the ones it may take (the speaker screen offers
     * them, Rename lists them, the update looks for a restarted one among them).
     */
    public List<PlayFiDevice> getDevicesInZone(ZoneType zone) {
        return getDevices();
    }

    /** The zone's primary and linked speakers. */
    public List<PlayFiDevice> getLinkedDevices(ZoneType zone) {
        List<PlayFiDevice> devices = new ArrayList<>();
        // Ids map through getDevice, so both sides of a stereo pair in the zone collapse into one
        // entry. Ids missing from the table are dropped.
        for (String id : engine.getZoneDeviceIds(zone.ordinal())) {
            PlayFiDevice device = getDevice(id);
            if (device != null && !devices.contains(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    public List<PlayFiDevice> getDevicesInZone(ZoneType zone, ZoneSortOrder order) {
        List<PlayFiDevice> devices = getDevicesInZone(zone);
        if (order == ZoneSortOrder.ALPHABETICAL) {
            Collections.sort(devices, new Comparator<PlayFiDevice>() {
                @Override
                public int compare(PlayFiDevice a, PlayFiDevice b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }
        return devices;
    }

    public List<PlayFiDevice> getZoneDevices(ZoneType zone) {
        return getDevicesInZone(zone);
    }

    /** The speakers connected to the network, as found (the setup screens look for a newly set-up one here). */
    public List<PlayFiDevice> getConnectedDevices() {
        return getDevices();
    }

    /** The speakers the current zone can pair or link to. */
    public List<PlayFiDevice> getAvailableDevices() {
        List<PlayFiDevice> devices = new ArrayList<>();
        for (PlayFiDevice device : getDevices()) {
            // Filters against currentZone, the zone set on the controller.
            if (getPairingStatus(device, currentZone) == PairingStatus.AVAILABLE_TO_PAIR_OR_LINK) {
                devices.add(device);
            }
        }
        return devices;
    }

    public PlayFiDevice getPairedDevice(ZoneType zone) {
        // Null when the zone is unpaired or its primary's id is not among the devices found.
        return engine.isPaired(zone.ordinal()) ? getDevice(engine.getIdOfPrimarySpeaker(zone.ordinal())) : null;
    }

    /** The primary speaker of the current zone, or null. */
    public PlayFiDevice getPlaybackDevice() {
        return getPairedDevice(currentZone);
    }

    public int getPairedDeviceCount() {
        // Sums the per-zone lists, so a device linked into two zones is counted twice.
        int count = 0;
        for (ZoneType zone : ZoneType.values()) {
            count += getLinkedDevices(zone).size();
        }
        return count;
    }

    public PairingStatus getPairingStatus(PlayFiDevice device) {
        return getPairingStatus(device, currentZone);
    }

    public PairingStatus getPairingStatus(PlayFiDevice device, ZoneType zone) {
        // The primary member works out the status from this phone's local address, its device
        // identity and the zone index.
        return device.getPrimary().getPairingStatus(engine.getLocalAddress().getHostAddress(), DeviceIdentity.getId(),
                zone.ordinal());
    }

    public SpeakerState getSpeakerState(PlayFiDevice device) {
        return device.getPrimary().getDisplayState();
    }

    public boolean isDeviceInZone(PlayFiDevice device, ZoneType zone) {
        // One member id in the zone is enough, so a stereo pair counts as in the zone when either
        // side is.
        List<String> ids = engine.getZoneDeviceIds(zone.ordinal());
        for (String id : device.getDeviceIds()) {
            if (ids.contains(id)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInZone(PlayFiDevice device, ZoneType zone) {
        return isDeviceInZone(device, zone);
    }

    /** Whether the device is linked (not primary) in the zone. */
    public boolean isLinked(PlayFiDevice device, ZoneType zone) {
        // Only the zone's linkedIds list is searched, by the device's id.
        return engine.getZone(zone.ordinal()).linkedIds.contains(device.getId());
    }

    /** Whether the device belongs to a stereo pair. */
    public boolean isGrouped(PlayFiDevice device) {
        return device.getCategory() == PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES;
    }

    /** Whether this phone may unpair the device: it is the primary of a zone of this phone. */
    public boolean isUnpairable(PlayFiDevice device) {
        for (ZoneType zone : ZoneType.values()) {
            // Counts only a paired zone whose primary id equals the device's id, so a device that
            // is only linked does not qualify.
            if (device.getId().equals(engine.getIdOfPrimarySpeaker(zone.ordinal())) && weArePaired(zone)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAuxInConnected(PlayFiDevice device) {
        return device.getPrimary().isAuxiliaryToSpeaker();
    }

    public boolean hasAuxIn(PlayFiDevice device) {
        return isAuxInConnected(device);
    }

    public boolean isMiniJackInserted(PlayFiDevice device) {
        return isAuxInConnected(device);
    }

    public boolean isUpdateInProgress(PlayFiDevice device) {
        return device.getPrimary().isUpdating();
    }

    public boolean isUpdating(ExtendedDevice device) {
        // A setup counts as updating while any one of its member speakers does.
        for (DeviceInfo member : device.members) {
            if (member.isUpdating()) {
                return true;
            }
        }
        return false;
    }

    public boolean isBeingSetup(PlayFiDevice device) throws PlayFiDevice.PlayFiDeviceException {
        // requireOnNetwork throws before the engine is asked whenever a member is missing from the
        // table.
        requireOnNetwork(device);
        return engine.isLinkPending(device.getId());
    }

    public boolean isLineInBeingEdited(PlayFiDevice device) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        // True only while the redistribution flag is set and the device has a member in that zone.
        return redistributionEditInProgress && isDeviceInZone(device, ZoneType.REDISTRIBUTION_ZONE);
    }

    public boolean isRedistributionEditInProgress() {
        return redistributionEditInProgress;
    }

    /** Whether the device has announced itself since it came back from an update. */
    public boolean isDeviceReady(ExtendedDevice device) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        for (String id : device.getDeviceIds()) {
            if (!engine.getNetworkInformation().containsDevice(id)) {
                throw new PlayFiDevice.PlayFiDeviceException("Device " + id + " is not on the network");
            }
        }
        // Reached only when every member is in the table; ready then means no member reports an
        // update in progress.
        return !isUpdating(device);
    }

    public boolean canBeRearDevice(PlayFiDevice device) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        // All three must hold: the device offers the rear channel input, is not a stereo pair, and
        // its primary is not already active as a rear.
        return device.hasInput(InputType.REAR_CHANNEL) && !isGrouped(device) && !device.getPrimary().isRearChannelActive();
    }

    public int getSignalStrength(PlayFiDevice device) {
        return engine.getSignalStrength(device.getId());
    }

    public String getIpAddress(PlayFiDevice device) {
        return device.getPrimary().getIpAddress();
    }

    public String getPlayerIpAddress(String id) {
        return engine.getNetworkInformation().getIpAddress(id);
    }

    /** Model, firmware and network of the device, for its information dialog. */
    public String getDeviceDetails(PlayFiDevice device) {
        DeviceInfo info = device.getPrimary();
        // Two lines: model and firmware joined by a space, then the network name.
        return info.getModelNumber() + " " + info.getFirmwareVersion() + "\n" + info.getNetworkName();
    }

    public String getVersionString(String id) {
        DeviceInfo info = engine.getNetworkInformation().getDevice(id);
        // An unknown id gives an empty string rather than null.
        return info == null ? "" : info.getFirmwareVersion();
    }

    /** The speaker's software version as numbers ("3.7" gives {3, 7}); null when it has none. */
    public int[] getVersionNumbers(String id) {
        DeviceInfo info = engine.getNetworkInformation().getDevice(id);
        return info == null ? null : versionNumbers(info.getSoftwareVersion());
    }

    /**
     * Splits on dots and parses each trimmed part, so " 3 . 7" gives {3, 7}. A non-numeric part,
     * an empty string or a null version raises a RuntimeException that becomes null; "3.7b" gives
     * null.
     */
    static int[] versionNumbers(String version) {
        try {
            String[] parts = version.split("\\.");
            int[] numbers = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i].trim());
            }
            return numbers;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** This phone's address on the speakers' network. */
    public String getIpAddress() {
        return engine.getLocalAddress().getHostAddress();
    }

    public boolean isAmazonDevice() {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("Amazon");
    }

    public boolean isWifiEnabled() {
        // Both Wi-Fi checks read the context set by initialize.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    public boolean isWifiConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the active network of whatever type the connectivity service reports; a missing
        // service or no active network counts as not connected.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isConnected() {
        return isWifiConnected();
    }

    /** Android's Wi-Fi settings screen is the wireless settings screen on older systems. */
    public boolean usesWirelessSettings() {
        return android.os.Build.VERSION.SDK_INT < 14;
    }

    public boolean shouldUseWirelessSettings() {
        return usesWirelessSettings();
    }

    public InputFilter[] getNameFilters() {
        // The single filter caps names at 40 characters, and all three getters return this same
        // array.
        if (nameFilters == null) {
            nameFilters = new InputFilter[]{new InputFilter.LengthFilter(40)};
        }
        return nameFilters;
    }

    public InputFilter[] getInputFilters() {
        return getNameFilters();
    }

    public InputFilter[] getNameInputFilters() {
        return getNameFilters();
    }

    // ---- pairing and linking ----

    public void pair(PlayFiDevice device) throws PlayFiDevice.PlayFiDeviceException {
        // Checks the network, then delegates to the three-argument pair, which checks again.
        requireOnNetwork(device);
        pair(device, currentZone, InputType.PLAY_FI);
    }

    public void pairWithInput(PlayFiDevice device, InputType input) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        // The input picks the zone: line-in and critical listening go to the redistribution zone,
        // rear channel to the rear channel zone, and anything else to the current zone.
        pair(device, input == InputType.LINE_IN || input == InputType.CRITICAL_LISTENING ? ZoneType.REDISTRIBUTION_ZONE
                : input == InputType.REAR_CHANNEL ? ZoneType.REAR_CHANNEL_ZONE : currentZone, input);
    }

    /** Pairs the zone with the device as its primary; STATE_PAIRED (or STATE_PAIRING_FAILED) follows. */
    public void pair(PlayFiDevice device, ZoneType zone, InputType input) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        if (zone == ZoneType.REDISTRIBUTION_ZONE) {
            // Set before the engine is asked, so isLineInBeingEdited is true as soon as pairing
            // starts, even if pairing then fails.
            redistributionEditInProgress = true;
        }
        engine.pair(zone.ordinal(), device.getId(), input);
    }

    /** Pairs the current zone with the device; a device no longer on the network is left alone. */
    public void pairWithDevice(int command, String key, PlayFiDevice device) {
        // A device whose id is no longer announced is skipped without an exception.
        if (engine.getNetworkInformation().containsDevice(device.getId())) {
            engine.pair(currentZone.ordinal(), device.getId(), InputType.PLAY_FI);
        }
    }

    public void unpair(ZoneType zone) {
        if (zone == ZoneType.REDISTRIBUTION_ZONE) {
            // The edit flag clears before the disconnect request goes out.
            redistributionEditInProgress = false;
        }
        engine.disconnectDevice(zone.ordinal(), false);
    }

    /** Links the device to the zone's primary; LINK_ATTEMPT_COMPLETE follows with its id. */
    public boolean linkDevice(PlayFiDevice device, ZoneType zone) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        // Linking needs the zone's command thread. Without one the zone isn't paired, and an
        // exception is thrown rather than false returned.
        CommandSslSenderReceiverThread thread = engine.getCommandThread(zone.ordinal());
        if (thread == null) {
            throw new PlayFiDevice.PlayFiDeviceException("Zone " + zone + " is not paired");
        }
        ArrayList<String> argument = new ArrayList<>();
        argument.add(device.getId());
        // One target id goes in the argument list, with the zone primary's id as the next
        // parameter. The answer arrives later as an event, so true means only that the request was
        // handed to the thread.
        thread.sendCommand(CommandType.LINK_REQUEST_TO_GATEWAY, 1, argument, engine.getIdOfPrimarySpeaker(zone.ordinal()), null);
        return true;
    }

    public boolean unlinkDevice(PlayFiDevice device, ZoneType zone) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        CommandSslSenderReceiverThread thread = engine.getCommandThread(zone.ordinal());
        if (thread == null) {
            throw new PlayFiDevice.PlayFiDeviceException("Zone " + zone + " is not paired");
        }
        ArrayList<String> argument = new ArrayList<>();
        argument.add(device.getId());
        // Unlike linking, no primary id is passed along.
        thread.sendCommand(CommandType.UNLINK_REQUEST_TO_GATEWAY, 1, argument, null, null);
        return true;
    }

    public List<String> getLinkResponses() {
        // Both getters take the engine's collected responses; the flag picks link (true) or unlink
        // (false).
        return engine.takeLinkResponses(true);
    }

    public List<String> getUnlinkResponses() {
        return engine.takeLinkResponses(false);
    }

    /** Links the target to a primary that this phone doesn't stream to (e.g. a Spotify session). */
    public boolean remoteLinkDevice(PlayFiDevice primary, PlayFiDevice target) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(primary);
        // A direct request answered by a link response, true only when its verdict field says
        // granted or success.
        return isGranted(engine.sendDirectCommand(primary.getId(), CommandType.LINK_DEVICE_RESPONSE,
                CommandType.LINK_REQUEST_TO_GATEWAY, target.getId(), primary.getId()));
    }

    public boolean remoteUnlinkDevice(PlayFiDevice primary, PlayFiDevice target) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(primary);
        return isGranted(engine.sendDirectCommand(primary.getId(), CommandType.UNLINK_DEVICE_RESPONSE,
                CommandType.UNLINK_REQUEST_TO_GATEWAY, target.getId()));
    }

    /** Ends a session that another source leads on the primary. */
    public boolean stopRemoteSession(PlayFiDevice primary) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(primary);
        // Any answer counts as stopped, whatever it says; null means no answer came.
        return engine.sendDirectCommand(primary.getId(), null, CommandType.UNPAIR_REQUEST_COMMAND, DeviceIdentity.getId()) != null;
    }

    private void requireOnNetwork(PlayFiDevice device) throws PlayFiDevice.PlayFiDeviceException {
        // Every member id must be announced; the message names the device as a whole.
        for (String id : device.getDeviceIds()) {
            if (!engine.getNetworkInformation().containsDevice(id)) {
                throw new PlayFiDevice.PlayFiDeviceException("Device " + device.getName() + " is not on the network");
            }
        }
    }

    private static boolean isGranted(String[] response) {
        // The verdict is field 2, compared ignoring case: a three-field answer whose third field
        // is "Granted" passes, while null or a two-field answer fails.
        return response != null && response.length > 2
                && (response[2].equalsIgnoreCase("granted") || response[2].equalsIgnoreCase("success"));
    }

    // ---- volume ----

    /** Sets the zone's volume (0..100; 255 mutes, remembering the volume for unmute). */
    public void setVolume(int volume, ZoneType zone) {
        PlayerSingleton.Zone z = engine.getZone(zone.ordinal());
        // The level is remembered only when muting from an unmuted state, so muting twice keeps
        // the first one. Volume 40 then 255 stores 40, and a second 255 keeps it.
        if (volume == 255 && getVolume(zone) != 255) {
            z.mutedVolume = getVolume(zone);
        }
        engine.setVolume(volume, zone.ordinal());
    }

    /** The zone's volume: the loudest of its speakers (255 when muted). */
    public int getVolume(ZoneType zone) {
        // Starts at -1, meaning no value yet. An unmuted speaker raises it to the maximum and
        // resets a 255 to -1 first; a muted one sets 255 only while nothing was seen. So muted
        // then 30 gives 30, 30 then muted keeps 30, and all muted gives 255.
        int volume = -1;
        for (String id : engine.getZoneDeviceIds(zone.ordinal())) {
            DeviceInfo device = engine.getNetworkInformation().getDevice(id);
            if (device != null && !device.isVolumeMuted()) {
                volume = Math.max(volume == 255 ? -1 : volume, (int) device.getVolume());
            } else if (device != null && volume < 0) {
                volume = 255;
            }
        }
        // With no known device in the zone, the engine's stored zone volume is answered.
        return volume < 0 ? engine.getZoneVolume(zone.ordinal()) : volume;
    }

    public int getMutedVolume(ZoneType zone) {
        // A negative stored value means nothing was remembered, so the engine's zone volume is
        // used.
        int muted = engine.getZone(zone.ordinal()).mutedVolume;
        return muted >= 0 ? muted : engine.getZoneVolume(zone.ordinal());
    }

    public void unmute(ZoneType zone) {
        // The remembered level goes back through setVolume; since it isn't 255, the memory stays
        // as it was.
        setVolume(getMutedVolume(zone), zone);
    }

    public boolean setDeviceVolume(PlayFiDevice device, int volume) {
        boolean sent = false;
        for (String id : device.getDeviceIds()) {
            // |= keeps going after a failed send, so every member gets the level; true when at
            // least one send went out.
            sent |= engine.setDeviceVolume(id, volume);
        }
        return sent;
    }

    public int getDeviceVolume(PlayFiDevice device) {
        // Only the primary member is read, and muted reports 255.
        return device.getPrimary().isVolumeMuted() ? 255 : (int) device.getPrimary().getVolume();
    }

    // ---- speaker commands ----

    /** Plays the speaker's identify tone. */
    public boolean playAudioCue(PlayFiDevice device, int duration) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        boolean sent = false;
        for (String id : device.getDeviceIds()) {
            // The duration is sent as decimal text to each member, and the result is true if any
            // send went out.
            sent |= engine.sendDeviceCommand(id, CommandType.DEVICE_AUDIO_CUE_REQUEST, Integer.toString(duration));
        }
        return sent;
    }

    public boolean rebootDevices(List<PlayFiDevice> devices) {
        boolean sent = false;
        for (PlayFiDevice device : devices) {
            for (String id : device.getDeviceIds()) {
                sent |= engine.sendDeviceCommand(id, CommandType.RESTART_THE_DEVICES_REQUEST_COMMAND, null);
            }
        }
        return sent;
    }

    /** 4000013: whether a rename of the device must go to it directly (it is in no paired zone). */
    public Object sendCommand(int command, String key, PlayFiDevice device) {
        return engine.findZoneOfDevice(device.getId()) < 0;
    }

    public Object sendCommand(int command, String key, PlayFiDevice device, CharSequence name) {
        // Renames by the device's own id; the CharSequence becomes a String first.
        return sendCommand(command, key, device, name.toString(), device.getId());
    }

    /**
     * Renames the device's member: 4000001 sends and returns at once, 4000011 waits for the speaker's answer
     * (SET_DEVICE_NAME follows either way when the speaker answers).
     */
    public Object sendCommand(int command, String key, PlayFiDevice device, String name, String deviceId) {
        if (command == 4000011) {
            // 4000011 waits on a direct request. The name event is raised only when an answer
            // came, and the result is whether one came.
            String[] response = engine.sendDirectCommand(deviceId, CommandType.CHANGE_DEVICE_NAME_RESPONSE_FROM_GATEWAY,
                    CommandType.CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY, deviceId, name);
            if (response != null) {
                engine.sendEvent(ControllerEvent.SET_DEVICE_NAME, deviceId, currentZone.ordinal());
            }
            return response != null;
        }
        // Any other code sends without waiting and answers whether the send went out.
        return engine.sendDeviceCommand(deviceId, CommandType.CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY, name);
    }

    /** Stereo pair commands: 4000005 rename, 4000006 swap sides, 4000007 undo the pair. */
    public Object executeCommand(int command, String key, PlayFiDevice device, String name, String oldName) {
        List<String> ids = device.getDeviceIds();
        // A single speaker has no pair to act on, so the answer is false at once.
        if (ids.size() < 2) {
            return Boolean.FALSE;
        }
        // Ids are joined with a comma in stored order; the swap code reverses them, so {A, B}
        // sends "B,A".
        String pair = command == 4000006 ? ids.get(1) + "," + ids.get(0) : ids.get(0) + "," + ids.get(1);
        // The undo code uses the unmultichannel request and response. Rename and swap both resend
        // the multichannel request with the order and name.
        CommandType type = command == 4000007 ? CommandType.UNMULTICHANNEL_REQUEST : CommandType.MULTICHANNEL_REQUEST;
        CommandType answer = command == 4000007 ? CommandType.UNMULTICHANNEL_RESPONSE : CommandType.MULTICHANNEL_RESPONSE;
        // The request goes to the first id, which is the left side in the order getDevices builds.
        return isGranted(engine.sendDirectCommand(ids.get(0), answer, type, pair, name));
    }

    /** Makes the two speakers a stereo pair (left first) under the name; they announce themselves as a pair. */
    public boolean createStereoPair(PlayFiDevice left, PlayFiDevice right, String name) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(left);
        // Only the left device is checked for the network; it receives the request with
        // "left,right" ids and the name.
        return isGranted(engine.sendDirectCommand(left.getId(), CommandType.MULTICHANNEL_RESPONSE,
                CommandType.MULTICHANNEL_REQUEST, left.getId() + "," + right.getId(), name));
    }

    /** The speaker's MCU version as {minor, major}, asked through the MCU pass-through; null without an answer. */
    public int[] getMcuVersion(String id) {
        String version = getMcuVersionString(id);
        if (version == null) {
            return null;
        }
        String[] parts = version.split("\\.");
        try {
            // The order is reversed, so "2.5" gives {5, 2}. Fewer than two parts, or a non-numeric
            // part, gives null through the caught exception.
            return new int[]{Integer.parseInt(parts[1]), Integer.parseInt(parts[0])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    String getMcuVersionString(String id) {
        String[] response = engine.sendDirectCommand(id, CommandType.MCU_DATA_PASS_THROUGH_QUERY_RESPONSE,
                CommandType.MCU_DATA_PASS_THROUGH_QUERY_REQUEST, "version");
        // Field 1 of the answer holds the version text.
        return response != null && response.length > 1 ? response[1] : null;
    }

    /** Firmware update commands: 4100000 with the devices and the update file's URL. */
    public boolean sendUpdateCommand(int command, String key, ArrayList<String> deviceIds, String url) {
        // Updates, recoveries and reboots all use ZONE_0's command thread, so each returns false,
        // sending nothing, while ZONE_0 has none.
        CommandSslSenderReceiverThread thread = engine.getCommandThread(ZoneType.ZONE_0.ordinal());
        if (thread == null) {
            return false;
        }
        thread.sendCommand(CommandType.UPDATE_THE_DEVICE_REQUEST, 2, deviceIds, url, null);
        return true;
    }

    public boolean sendRecoveryCommand(int command, String key, String deviceId, String url, String version) {
        CommandSslSenderReceiverThread thread = engine.getCommandThread(ZoneType.ZONE_0.ordinal());
        if (thread == null) {
            return false;
        }
        ArrayList<String> argument = new ArrayList<>();
        argument.add(deviceId);
        // One device id, then the URL and the version, for a recovery of that single device.
        thread.sendCommand(CommandType.UPDATE_THE_DEVICE_RECOVERY_REQUEST, 1, argument, url, version);
        return true;
    }

    public boolean sendRebootCommand(int command, String key, ArrayList<String> deviceIds) {
        CommandSslSenderReceiverThread thread = engine.getCommandThread(ZoneType.ZONE_0.ordinal());
        if (thread == null) {
            return false;
        }
        thread.sendCommand(CommandType.RESTART_THE_DEVICES_REQUEST_COMMAND, 2, deviceIds, null, null);
        return true;
    }

    /** 4100003: the speaker's firmware version as it last announced it. */
    public Object sendQueryCommand(int command, String key, String deviceId) {
        DeviceInfo device = engine.getNetworkInformation().getDevice(deviceId);
        // Read from the last announcement in the table; the speaker is not asked.
        return device == null ? null : device.getFirmwareVersion();
    }

    public List<ExtendedDevice> getExtendedDevices() {
        return getSetups();
    }

    // ---- groups ----

    public List<PlayFiGroup> getGroups() {
        List<PlayFiGroup> groups = new ArrayList<>();
        try {
            // The groups are stored as one JSON array string; the "[]" default makes a first read
            // an empty list.
            JSONArray array = new JSONArray(AppPreferences.getInstance(context).getString(GROUPS_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject group = array.getJSONObject(i);
                List<String> ids = new ArrayList<>();
                JSONArray devices = group.getJSONArray("devices");
                for (int d = 0; d < devices.length(); d++) {
                    ids.add(devices.getString(d));
                }
                groups.add(new PlayFiGroup(group.getString("id"), group.getString("name"), ids));
            }
        } catch (JSONException e) {
            Logger.error(logTag, "groups unreadable: " + e);
        }
        return groups;
    }

    private void saveGroups(List<PlayFiGroup> groups) {
        JSONArray array = new JSONArray();
        try {
            for (PlayFiGroup group : groups) {
                // Each group becomes an object with id, name and a devices array, the shape
                // getGroups reads back.
                array.put(new JSONObject().put("id", group.getGroupId()).put("name", group.getName())
                        .put("devices", new JSONArray(group.getDeviceIds())));
            }
        } catch (JSONException e) {
            // A JSON error is rethrown unchecked, and nothing is written to preferences.
            throw new IllegalStateException(e);
        }
        AppPreferences.getInstance(context).putString(GROUPS_KEY, array.toString());
    }

    private static List<String> idsOf(List<PlayFiDevice> devices) {
        List<String> ids = new ArrayList<>();
        for (PlayFiDevice device : devices) {
            // Member ids are flattened, so a stereo pair contributes both of its speakers' ids.
            ids.addAll(device.getDeviceIds());
        }
        return ids;
    }

    public boolean hasGroup(String name) {
        for (PlayFiGroup group : getGroups()) {
            // Names compare ignoring case here, while renameGroup matches the old name exactly.
            if (group.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean createGroup(String name, ArrayList<PlayFiDevice> devices) throws PlayFiDevice.PlayFiDeviceException {
        // Refuses a name already used or an empty device list; a new random UUID becomes the group
        // id.
        if (hasGroup(name) || devices.isEmpty()) {
            return false;
        }
        List<PlayFiGroup> groups = getGroups();
        groups.add(new PlayFiGroup(UUID.randomUUID().toString(), name, idsOf(devices)));
        saveGroups(groups);
        return true;
    }

    public boolean editGroup(PlayFiGroup group, ArrayList<PlayFiDevice> devices) throws PlayFiDevice.PlayFiDeviceException {
        List<PlayFiGroup> groups = getGroups();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroupId().equals(group.getGroupId())) {
                // Matched by group id; the stored name is kept and only the device ids are
                // replaced.
                groups.set(i, new PlayFiGroup(group.getGroupId(), groups.get(i).getName(), idsOf(devices)));
                saveGroups(groups);
                return true;
            }
        }
        return false;
    }

    public boolean renameGroup(String oldName, String name) {
        List<PlayFiGroup> groups = getGroups();
        for (PlayFiGroup saved : groups) {
            if (saved.getName().equals(oldName)) {
                // Renames the first exact match in the freshly read list, then writes the whole
                // list back.
                saved.setName(name);
                saveGroups(groups);
                return true;
            }
        }
        return false;
    }

    public boolean deleteGroup(String groupId) {
        List<PlayFiGroup> groups = getGroups();
        for (PlayFiGroup group : groups) {
            if (group.getGroupId().equals(groupId)) {
                // Returning right after the removal ends the for-each loop before it could step
                // past a changed list.
                groups.remove(group);
                saveGroups(groups);
                return true;
            }
        }
        return false;
    }

    /** The speakers playing a service now, by the name of the group they play in. */
    public List<ServiceGroup> getServiceGroups(ServiceGroup.ServiceType type) {
        Map<String, List<PlayFiDevice>> byName = new LinkedHashMap<>();
        for (PlayFiDevice device : getDevices()) {
            String source = device.getPrimary().getSourceName();
            // The service type's enum name is compared with the primary's announced source name,
            // ignoring case.
            if (source != null && source.equalsIgnoreCase(type.name())) {
                String name = device.getPrimary().getGroupName();
                // Devices are bucketed by group name in first-seen order, and each bucket becomes
                // one ServiceGroup.
                if (!byName.containsKey(name)) {
                    byName.put(name, new ArrayList<PlayFiDevice>());
                }
                byName.get(name).add(device);
            }
        }
        List<ServiceGroup> groups = new ArrayList<>();
        for (Map.Entry<String, List<PlayFiDevice>> entry : byName.entrySet()) {
            groups.add(new ServiceGroup(type, entry.getKey(), entry.getValue()));
        }
        return groups;
    }

    /** Makes the devices one service group under the name: the first leads and the others link to it. */
    public NegotiationResultEnum createServiceGroup(String name, List<PlayFiDevice> devices, ServiceGroup.ServiceType type,
                                                    int timeoutSeconds) {
        return linkServiceGroup(type, name, devices);
    }

    public NegotiationResultEnum updateServiceGroup(ServiceGroup group, List<PlayFiDevice> devices, int timeoutSeconds) {
        for (PlayFiDevice device : group.getDevices()) {
            // Members missing from the new list are unlinked through the group's first device. The
            // first refused unlink ends with FAIL_CONNECTED before any linking.
            if (!devices.contains(device) && !isGranted(engine.sendDirectCommand(group.getDevices().get(0).getId(),
                    CommandType.UNLINK_DEVICE_RESPONSE, CommandType.UNLINK_REQUEST_TO_GATEWAY, device.getId()))) {
                return NegotiationResultEnum.FAIL_CONNECTED;
            }
        }
        return linkServiceGroup(group.getType(), group.getName(), devices);
    }

    public NegotiationResultEnum renameServiceGroup(ServiceGroup group, String name, int timeoutSeconds) {
        // Renaming links the same devices again under the new name.
        return linkServiceGroup(group.getType(), name, group.getDevices());
    }

    /** Links every device to the first under the group's name (LINK_REQUEST_TO_GATEWAY carries the name). */
    private NegotiationResultEnum linkServiceGroup(ServiceGroup.ServiceType type, String name, List<PlayFiDevice> devices) {
        // An empty list has no leader, so nothing is sent.
        if (devices.isEmpty()) {
            return NegotiationResultEnum.FAIL_NOT_CONNECTED;
        }
        String leader = devices.get(0).getId();
        for (PlayFiDevice device : devices) {
            // Identity check against the first element: [A, B, C] sends links for B and C to A,
            // while [A] sends one link of A to A.
            if (device == devices.get(0) && devices.size() > 1) {
                continue; // the leader takes the name with its first member (a leader linked to itself leads TV multiroom)
            }
            // Each link goes to the leader with the target's id and the name. The first refusal
            // ends with FAIL_CONNECTED, and links already granted stay.
            if (!isGranted(engine.sendDirectCommand(leader, CommandType.LINK_DEVICE_RESPONSE,
                    CommandType.LINK_REQUEST_TO_GATEWAY, device.getId(), name))) {
                return NegotiationResultEnum.FAIL_CONNECTED;
            }
        }
        return NegotiationResultEnum.SUCCESS;
    }

    /** Ends a service group: each of its speakers is asked to stop; FAIL_NOT_CONNECTED when one can't be reached. */
    public NegotiationResultEnum deleteServiceGroup(ServiceGroup group, int timeoutSeconds) throws PlayFiDevice.PlayFiDeviceException {
        for (PlayFiDevice device : group.getDevices()) {
            // Stops at the first device without an answer; devices already asked stay stopped. A
            // device not on the network throws instead.
            if (!stopRemoteSession(device)) {
                return NegotiationResultEnum.FAIL_NOT_CONNECTED;
            }
        }
        return NegotiationResultEnum.SUCCESS;
    }

    // ---- sessions (redistribution, TV multiroom, remote streams) ----

    private SessionType sessionTypeOf(DeviceInfo info) {
        // The checks run in a fixed order, so a speaker with line-in active is a redistribution
        // session even when it also leads multiroom. No match gives null, meaning it leads no
        // session.
        String source = info.getSourceName();
        if (info.isLineInActive()) {
            return SessionType.PLAYFI_REDISTRIBUTION_SESSION;
        } else if (info.isTvMultiroomActive()) {
            return SessionType.PLAYFI_TV_MULTIROOM_SESSION;
        } else if (source != null && source.equalsIgnoreCase("Spotify")) {
            return SessionType.PLAYFI_SPOTIFY_SESSION;
        } else if (info.isMultiroomLeader()) {
            // A multiroom leader whose media source is "direct", in any case, is a direct stream;
            // any other source, null included, gives a remote volume session.
            return "direct".equalsIgnoreCase(info.getMediaSource()) ? SessionType.PLAYFI_DIRECT_STREAM_SESSION
                    : SessionType.PLAYFI_REMOTE_VOLUME_SESSION;
        }
        return null;
    }

    /**
     * Collects the sessions the speakers lead: all by id, the groups, and by kind (multiroom, direct stream, and
     * remote volume sessions).
     */
    public void getSessions(TreeMap<String, PlayFiSession> sessions, List<PlayFiSession> groups,
                            ArrayList<PlayFiSession> multiroomSessions, ArrayList<PlayFiSession> directSessions,
                            ArrayList<PlayFiSession> remoteSessions) {
        // Every device is a possible leader. Members are the devices whose primary lists the
        // leader's id as linked, so n devices cost n passes over n devices.
        List<PlayFiDevice> devices = getDevices();
        for (PlayFiDevice leader : devices) {
            SessionType type = sessionTypeOf(leader.getPrimary());
            if (type == null) {
                continue;
            }
            List<PlayFiDevice> members = new ArrayList<>();
            members.add(leader);
            for (PlayFiDevice device : devices) {
                if (device != leader && device.getPrimary().containsLinkedDevice(leader.getId())) {
                    members.add(device);
                }
            }
            // Cached metadata for the leader; null until a fetch has answered.
            PlayFiSession session = new PlayFiSession(type, leader, members, nowPlaying.get(leader.getId()));
            // The caller chooses the map's key order; findSession uses case-insensitive keys.
            sessions.put(session.getId(), session);
            groups.add(session);
            // Sessions of any other type go to remoteSessions.
            if (type == SessionType.PLAYFI_TV_MULTIROOM_SESSION || type == SessionType.PLAYFI_REDISTRIBUTION_SESSION) {
                multiroomSessions.add(session);
            } else if (type == SessionType.PLAYFI_DIRECT_STREAM_SESSION) {
                directSessions.add(session);
            } else {
                remoteSessions.add(session);
            }
        }
    }

    private PlayFiSession findSession(String sessionId) {
        // Case-insensitive keys let an id that differs only in letter case still find its session;
        // all sessions are rebuilt on each call.
        TreeMap<String, PlayFiSession> sessions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        getSessions(sessions, new ArrayList<PlayFiSession>(), new ArrayList<PlayFiSession>(),
                new ArrayList<PlayFiSession>(), new ArrayList<PlayFiSession>());
        return sessions.get(sessionId);
    }

    /** Tells the listener the session's state every second until stopped; idle once the session has ended. */
    public void startSessionStatusUpdates(final String sessionId, SessionStatusListener listener, int masterVolume,
                                          Map<String, Integer> deviceVolumes) {
        // Listener and volumes are replaced on every call, even while an updater runs, so a
        // restart swaps in the new listener.
        sessionStatusListeners.put(sessionId, listener);
        // A copy, so later changes to the caller's map leave the remembered volumes as they were.
        previousSessionVolumes.put(sessionId, new HashMap<>(deviceVolumes));
        // One updater a session: a listener that starts the updates again from its callback (as the
        // session card does) keeps the one that runs.
        if (!sessionUpdaters.add(sessionId)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read anew on each tick. Once stopSessionStatusUpdates has
                // removed it, the loop drops the id and ends without rescheduling.
                SessionStatusListener current = sessionStatusListeners.get(sessionId);
                if (current == null) {
                    sessionUpdaters.remove(sessionId);
                    return;
                }
                // findSession rebuilds every session once a second on the main thread.
                PlayFiSession session = findSession(sessionId);
                if (session == null) {
                    current.onSessionIdle();
                } else {
                    // The fetch runs on its own thread and fills nowPlaying for later ticks, so
                    // the status given now uses the previous answer.
                    fetchNowPlaying(sessionId);
                    current.onSessionStatusChanged(session.getPlaybackState());
                }
                // Reschedules itself one second later for as long as the listener stays
                // registered, so onSessionIdle keeps coming each second after a session ends.
                mainHandler.postDelayed(this, 1000);
            }
        });
    }

    /** Asks the session's leader what it plays: it answers with the fields of a METADATA_UPDATE_REQUEST. */
    private void fetchNowPlaying(final String leaderId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new thread per call keeps the direct request off the main thread, which
                // triggers it every second.
                String[] fields = engine.sendDirectCommand(leaderId, CommandType.METADATA_UPDATE_REQUEST,
                        CommandType.METADATA_REQUEST);
                // A missing answer leaves the previous metadata in place.
                if (fields != null) {
                    nowPlaying.put(leaderId, fields);
                }
            }
        }, "NowPlaying").start();
    }

    public void stopSessionStatusUpdates(String sessionId) {
        // Only the listener goes; the updater notices on its next tick. The remembered volumes
        // stay for restorePreviousMasterVolume.
        sessionStatusListeners.remove(sessionId);
    }

    public int getMasterVolume(String sessionId) {
        PlayFiSession session = findSession(sessionId);
        int volume = 0;
        if (session != null) {
            for (PlayFiDevice device : session.getDevices()) {
                // The master volume is the loudest member, with muted members counting as 0; an
                // unknown session gives 0.
                volume = Math.max(volume, getDeviceVolume(device) == 255 ? 0 : getDeviceVolume(device));
            }
        }
        return volume;
    }

    public int getMaxMasterVolume(String sessionId) {
        return 100;
    }

    public void setMasterVolume(String sessionId, int volume) {
        PlayFiSession session = findSession(sessionId);
        if (session != null) {
            for (PlayFiDevice device : session.getDevices()) {
                // Each member id is set separately, so both sides of a stereo pair get the level.
                for (String id : device.getDeviceIds()) {
                    setDeviceVolume(sessionId, id, volume);
                }
            }
        }
    }

    /** A device in none of this phone's zones (another source's session) gets the level through the session's leader. */
    public void setDeviceVolume(final String sessionId, final String deviceId, final int volume) {
        // When the engine sends it, nothing more happens. Otherwise the table copy changes first,
        // so reads show the new level before any answer.
        if (engine.setDeviceVolume(deviceId, volume)) {
            return;
        }
        DeviceInfo device = engine.getNetworkInformation().getDevice(deviceId);
        if (device != null) {
            device.setVolume(volume);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Addressed by the session id, carrying the device id and the level as text; the
                // answer is not checked.
                engine.sendDirectCommand(sessionId, CommandType.VOLUME_CHANGE_RESPONSE, CommandType.VOLUME_CHANGE_REQUEST,
                        deviceId, Integer.toString(volume));
            }
        }, "SessionVolume").start();
    }

    public int getDeviceVolume(String sessionId, String deviceId) {
        DeviceInfo device = engine.getNetworkInformation().getDevice(deviceId);
        // An unknown device gives 0, and mute is not considered.
        return device == null ? 0 : (int) device.getVolume();
    }

    /** The device's volume when the session's volume updates started. */
    public int getPreviousDeviceVolume(String sessionId, String deviceId) {
        Map<String, Integer> volumes = previousSessionVolumes.get(sessionId);
        Integer volume = volumes == null ? null : volumes.get(deviceId);
        // Falls back to the current volume when updates were never started for the session or the
        // device wasn't in the map.
        return volume == null ? getDeviceVolume(sessionId, deviceId) : volume;
    }

    public void restorePreviousMasterVolume(String sessionId) {
        Map<String, Integer> volumes = previousSessionVolumes.get(sessionId);
        if (volumes != null) {
            for (Map.Entry<String, Integer> entry : volumes.entrySet()) {
                // Sends through the engine only, without the session fallback that setDeviceVolume
                // uses.
                engine.setDeviceVolume(entry.getKey(), entry.getValue());
            }
        }
    }

    /** The input channels of the redistribution primary, comma-separated. */
    public String getInputChannels() {
        // The primary of the redistribution zone; the result is empty when that zone has no known
        // primary.
        DeviceInfo primary = engine.getNetworkInformation().getDevice(engine.getIdOfPrimarySpeaker(ZoneType.REDISTRIBUTION_ZONE.ordinal()));
        return primary == null ? "" : primary.getSourceLabel();
    }

    public void switchInputChannel(String channel) {
        engine.sendZoneCommand(ZoneType.REDISTRIBUTION_ZONE.ordinal(), CommandType.SWITCH_INPUT_CHANNEL_REQUEST, channel);
    }

    public Boolean getChannelSwitchResult() {
        return engine.getInputChannelSwitched();
    }

    /** Starts playing the primary's input on the linked speakers (localAudio: this phone's audio instead). */
    public void startRedistribution(boolean localAudio) {
        engine.sendZoneCommand(ZoneType.REDISTRIBUTION_ZONE.ordinal(), CommandType.START_AUDIO_REDISTRIBUTION_REQUEST,
                localAudio ? "local" : "input");
    }

    public Boolean getStartRedistributionResult() {
        return engine.getRedistributionStarted();
    }

    /** Unpairs an edit in progress and asks the leader to end its redistribution (an unpair request marked so). */
    public void stopRedistribution(final PlayFiDevice device) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        // The zone is unpaired at once, which also clears the edit flag, before the leader is
        // asked. The answer comes later as a command result.
        unpair(ZoneType.REDISTRIBUTION_ZONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any answer counts as stopped.
                boolean stopped = engine.sendDirectCommand(device.getId(), null, CommandType.UNPAIR_REQUEST_COMMAND,
                        DeviceIdentity.getId(), "redistribution") != null;
                dispatchCommandResult(stopped ? CommandResult.STATE_REDISTRIBUTION_STOP_SUCCEED
                        : CommandResult.STATE_REDISTRIBUTION_STOP_FAILED, device.getId());
            }
        }, "StopRedistribution").start();
    }

    /** Asks a TV multiroom speaker for its input sources (MCU pass-through); the result comes as a CommandResult. */
    public void fetchInputSources(final PlayFiDevice device) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] response = engine.sendDirectCommand(device.getId(), CommandType.MCU_DATA_PASS_THROUGH_QUERY_RESPONSE,
                        CommandType.MCU_DATA_PASS_THROUGH_QUERY_REQUEST, "inputs");
                // One field shared by all devices, so a later fetch overwrites an earlier one
                // whichever device asked.
                fetchedInputSources = response != null && response.length > 1 ? response[1] : null;
                // On success the sources text is sent as the result's id; on failure null is.
                dispatchCommandResult(fetchedInputSources == null ? CommandResult.STATE_TV_MULTIROOM_INPUT_SOURCE_FETCH_FAILED
                        : CommandResult.STATE_TV_MULTIROOM_INPUT_SOURCE_FETCH_SUCCEED, fetchedInputSources);
            }
        }).start();
    }

    public String getFetchedInputSources(String deviceId) {
        return fetchedInputSources;
    }

    public Boolean getInputSourceSetResult(String deviceId) {
        return inputSourceSet;
    }

    public void setInputSource(final PlayFiDevice device, final String source) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] response = engine.sendDirectCommand(device.getId(), CommandType.MCU_DATA_PASS_THROUGH_RESPONSE,
                        CommandType.MCU_DATA_PASS_THROUGH_REQUEST, "input=" + source);
                // True once any answer arrived, false when none did.
                inputSourceSet = response != null;
                dispatchCommandResult(response != null ? CommandResult.STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED
                        : CommandResult.STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED, device.getId());
            }
        }).start();
    }

    public void addMultiroomDevice(final PlayFiDevice primary, final PlayFiDevice secondary, final String inputChannel) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(primary);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The input channel goes in the parameter that linkServiceGroup uses for the group
                // name.
                boolean linked = isGranted(engine.sendDirectCommand(primary.getId(), CommandType.LINK_DEVICE_RESPONSE,
                        CommandType.LINK_REQUEST_TO_GATEWAY, secondary.getId(), inputChannel));
                dispatchCommandResult(linked ? CommandResult.STATE_TV_MULTIROOM_CONNECT_SUCCEED
                        : CommandResult.STATE_TV_MULTIROOM_CONNECT_FAILED, secondary.getId());
            }
        }).start();
    }

    public void removeMultiroomDevice(final PlayFiDevice primary, final PlayFiDevice secondary) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(primary);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean unlinked = isGranted(engine.sendDirectCommand(primary.getId(), CommandType.UNLINK_DEVICE_RESPONSE,
                        CommandType.UNLINK_REQUEST_TO_GATEWAY, secondary.getId()));
                dispatchCommandResult(unlinked ? CommandResult.STATE_TV_MULTIROOM_DISCONNECT_SUCCEED
                        : CommandResult.STATE_TV_MULTIROOM_DISCONNECT_FAILED, secondary.getId());
            }
        }).start();
    }

    // ---- surround setups (a speaker with rear channel speakers) ----

    /** The setups: a speaker that has rear channels (0x200) with the rear speakers (0x400) of its group. */
    public List<ExtendedDevice> getSetups() {
        List<ExtendedDevice> setups = new ArrayList<>();
        List<DeviceInfo> infos = engine.getNetworkInformation().getDevices();
        for (DeviceInfo front : infos) {
            // Each front with rear channel pairing starts a setup. Rears join when they are active
            // as rear channels and their group id equals the front's exactly.
            if (front.isRearChannelPaired()) {
                List<DeviceInfo> members = new ArrayList<>();
                members.add(front);
                for (DeviceInfo rear : infos) {
                    if (rear != front && rear.isRearChannelActive() && rear.getGroupId().equals(front.getGroupId())) {
                        members.add(rear);
                    }
                }
                ExtendedDevice setup = new ExtendedDevice(members);
                String[] levels = setupLevels.get(setup.getId());
                // Stored pairs are reapplied by position, up to the smaller of the channel count
                // and the number of stored pairs. Three channels with four stored values apply two
                // pairs.
                for (int i = 0; levels != null && i < setup.getChannels().size() && i < levels.length / 2; i++) {
                    setup.getChannels().get(i).setLevel(levels[2 * i]);
                    setup.getChannels().get(i).setDistance(levels[2 * i + 1]);
                }
                setups.add(setup);
            }
        }
        return setups;
    }

    public int getSetupCount() {
        return getSetups().size();
    }

    private ExtendedDevice findSetup(String setupId) {
        for (ExtendedDevice setup : getSetups()) {
            if (setup.getId().equals(setupId)) {
                return setup;
            }
        }
        return null;
    }

    /** Whether a level or distance change of the setup is still being sent. */
    public boolean isSettingChangeInProgress(ExtendedDevice device) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        // Uses the engine's global pending count, so a pending command of any setup counts.
        return engine.getPendingCommandCount() > 0;
    }

    public int getPendingCommandCount() {
        return engine.getPendingCommandCount();
    }

    /**
     * Sends the rear channel connect request for the front speaker and its rears (pairing the rear channel zone to the
     * front first); the STATE_REAR_CHANNEL_CONNECT_* event follows.
     */
    public boolean connectRearChannels(PlayFiDevice front, PlayFiDevice leftRear, PlayFiDevice rightRear) {
        // Needs a command thread on the rear channel zone; without one nothing is sent and the
        // answer is false.
        CommandSslSenderReceiverThread thread = engine.getCommandThread(ZoneType.REAR_CHANNEL_ZONE.ordinal());
        if (thread == null) {
            return false;
        }
        // Arguments come as id and role pairs: left rear, right rear (blank strings when there is
        // none), then the front.
        thread.sendCommand(CommandType.REAR_CHANNEL_CONNECT_REQUEST, 0, null, leftRear.getId(), "rear-left",
                rightRear == null ? "" : rightRear.getId(), rightRear == null ? "" : "rear-right", front.getId(), "front", null);
        return true;
    }

    public boolean sendRearChannelDeleteRequest() {
        return engine.sendZoneCommand(ZoneType.REAR_CHANNEL_ZONE.ordinal(), CommandType.REAR_CHANNEL_DELETE_REQUEST, null);
    }

    public Boolean getRearChannelDeleteResult() {
        return engine.getRearChannelDeleted();
    }

    /** Asks the setup's front speaker to drop its rear channels. */
    public boolean requestDeleteSetup(ExtendedDevice setup) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(setup);
        // Addressed by the front member's primary id; listeners hear of the removal only after a
        // grant.
        boolean granted = isGranted(engine.sendDirectCommand(setup.getPrimary().getPrimaryId(), CommandType.REAR_CHANNEL_DELETE_RESPONSE,
                CommandType.REAR_CHANNEL_DELETE_REQUEST));
        if (granted) {
            setupDeleted(setup);
        }
        return granted;
    }

    private boolean setupDeleted(ExtendedDevice setup) {
        for (SetupChangeListener listener : setupChangeListeners) {
            // Listeners get the removed setup; the return value then tells whether a fresh scan no
            // longer finds it.
            listener.onSetupsRemoved(Collections.singletonList(setup));
        }
        return findSetup(setup.getId()) == null;
    }

    /**
     * Sets a channel's level on the setup, sent to the speaker through the MCU pass-through with up to the given
     * retries; STATE_REAR_CHANNEL_LEVEL_UPDATE_SUCCEED or _FAILED follows with the device id.
     */
    public void setDeviceLevel(final ExtendedDevice setup, String deviceId, final String level, final int retries) {
        // An unknown channel returns without counting a pending command or dispatching a result.
        final SpeakerChannel channel = setup.getChannel(deviceId);
        if (channel == null) {
            return;
        }
        // Counted before the thread starts, so isSettingChangeInProgress is true at once;
        // sendLevel releases it when done, answered or not.
        engine.addPendingCommand();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendLevel(setup, channel, level, retries);
            }
        }).start();
    }

    /** Sends the level; true when the speaker took a level other than the one it had. */
    private boolean sendLevel(ExtendedDevice setup, SpeakerChannel channel, String level, int retries) {
        // Compared before sending, against the level last stored on the channel.
        boolean changed = !level.equals(channel.getLevel());
        String[] response = null;
        // At least one try and up to retries, stopping at the first answer: retries 0 still sends
        // once, and 3 allows three tries.
        for (int attempt = 0; response == null && attempt < Math.max(1, retries); attempt++) {
            response = engine.sendDirectCommand(channel.getDeviceId(), CommandType.MCU_DATA_PASS_THROUGH_RESPONSE,
                    CommandType.MCU_DATA_PASS_THROUGH_REQUEST, "level=" + level);
        }
        if (response != null) {
            // The level is stored only after an answer, then all of the setup's levels and
            // distances are saved under its id.
            channel.setLevel(level);
            storeLevels(setup);
        }
        engine.removePendingCommand();
        dispatchCommandResult(response != null ? CommandResult.STATE_REAR_CHANNEL_LEVEL_UPDATE_SUCCEED
                : CommandResult.STATE_REAR_CHANNEL_LEVEL_UPDATE_FAILED, channel.getDeviceId());
        // A change counts only when the speaker answered.
        return response != null && changed;
    }

    /** Sends the levels one after another; the callback (main thread) follows once all were answered, if one changed. */
    public void updateSetupLevels(String setupId, final ResultCallback callback, final Map<String, String> levels) {
        final ExtendedDevice setup = findSetup(setupId);
        if (setup == null) {
            return;
        }
        // One pending command per entry is counted up front. Entries that name no channel release
        // theirs in the loop, so the count returns to where it started.
        for (int i = 0; i < levels.size(); i++) {
            engine.addPendingCommand();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean changed = false;
                for (Map.Entry<String, String> entry : levels.entrySet()) {
                    SpeakerChannel channel = setup.getChannel(entry.getKey());
                    if (channel != null) {
                        changed |= sendLevel(setup, channel, entry.getValue(), 3);
                    } else {
                        engine.removePendingCommand();
                    }
                }
                // When nothing changed, or no answer came, the callback is never called.
                if (!changed) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(setup, "levels");
                    }
                });
            }
        }).start();
    }

    /** Sends the distances in the background; the listener hears of each channel changed (main thread). */
    public void updateSetupDistances(String setupId, final SetupLevelListener listener, final Map<String, String> distances) {
        final ExtendedDevice setup = findSetup(setupId);
        if (setup == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Distances are sent on this worker thread; one runnable is posted per changed
                // channel.
                for (final String key : applyDistances(setup, distances)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSetupLevelUpdated(setup, key);
                        }
                    });
                }
            }
        }).start();
    }

    /** Sends the distances; answers the channels whose distance changed. */
    private List<String> applyDistances(ExtendedDevice setup, Map<String, String> distances) {
        List<String> changed = new ArrayList<>();
        for (Map.Entry<String, String> entry : distances.entrySet()) {
            SpeakerChannel channel = setup.getChannel(entry.getKey());
            if (channel != null) {
                // The distance is stored and sent even when unchanged; only changed ones are
                // reported.
                if (!entry.getValue().equals(channel.getDistance())) {
                    changed.add(entry.getKey());
                }
                channel.setDistance(entry.getValue());
                storeLevels(setup);
                // Sent without waiting for an answer, unlike levels.
                engine.sendDeviceCommand(channel.getDeviceId(), CommandType.MCU_DATA_PASS_THROUGH_REQUEST,
                        "distance=" + entry.getValue());
            }
        }
        return changed;
    }

    private void storeLevels(ExtendedDevice setup) {
        // Two slots per channel in channel order, level then distance; getSetups reads them back
        // by the same layout.
        String[] levels = new String[setup.getChannels().size() * 2];
        for (int i = 0; i < setup.getChannels().size(); i++) {
            levels[2 * i] = setup.getChannels().get(i).getLevel();
            levels[2 * i + 1] = setup.getChannels().get(i).getDistance();
        }
        setupLevels.put(setup.getId(), levels);
    }

    public boolean updateSetupLevels(ExtendedDevice setup, Map<String, Integer> levels) {
        for (Map.Entry<String, Integer> entry : levels.entrySet()) {
            // Each level starts its own thread with 3 tries, so the true result means only that
            // the requests were started.
            setDeviceLevel(setup, entry.getKey(), entry.getValue().toString(), 3);
        }
        return true;
    }

    public boolean updateSetupDistances(ExtendedDevice setup, Map<String, Integer> distances) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Integer> entry : distances.entrySet()) {
            values.put(entry.getKey(), entry.getValue().toString());
        }
        // Applied to a freshly found setup with the same id. Distances go out on the calling
        // thread here, and no listener is told.
        ExtendedDevice stored = findSetup(setup.getId());
        if (stored != null) {
            applyDistances(stored, values);
        }
        return stored != null;
    }

    public void cancelSetupUpdates(String setupId) {
        // Clears every pending command in the engine, not only this setup's; cancelSetupRequests
        // does the same.
        engine.clearPendingCommands();
    }

    public void cancelSetupRequests(String setupId) {
        engine.clearPendingCommands();
    }

    /** Sets the DSP delay (ms) of the device through the MCU pass-through. */
    public boolean setDspDelay(PlayFiDevice device, int delay) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        // The delay is sent as "dspdelay=" followed by the decimal number.
        return engine.sendDeviceCommand(device.getId(), CommandType.MCU_DATA_PASS_THROUGH_REQUEST, "dspdelay=" + delay);
    }

    // ---- voice assistant ----

    /** The speaker's product id, serial number and code challenge for the voice assistant sign-in. */
    public String[] getAlexaProductMetadata(PlayFiDevice device) throws PlayFiDevice.PlayFiDeviceException {
        requireOnNetwork(device);
        String[] response = engine.sendDirectCommand(device.getId(), CommandType.MCU_DATA_PASS_THROUGH_QUERY_RESPONSE,
                CommandType.MCU_DATA_PASS_THROUGH_QUERY_REQUEST, "alexa");
        // Field 1 is split on commas and must give exactly three values; a value like "a,b", or no
        // answer at all, throws.
        String[] metadata = response != null && response.length > 1 ? response[1].split(",") : new String[0];
        if (metadata.length != 3) {
            throw new PlayFiDevice.PlayFiDeviceException("No voice assistant metadata from " + device.getName());
        }
        return metadata;
    }

    /** Hands the sign-in's authorization code to the speaker. */
    public boolean authorizeAlexaProduct(PlayFiDevice device, String code, String clientId, String redirectUri)
            throws PlayFiDevice.PlayFiDeviceException {
        String[] response = engine.sendDirectCommand(device.getId(), CommandType.MCU_DATA_PASS_THROUGH_RESPONSE,
                CommandType.MCU_DATA_PASS_THROUGH_REQUEST, "alexa=" + code + "," + clientId + "," + redirectUri);
        if (response == null) {
            throw new PlayFiDevice.PlayFiDeviceException("No answer from " + device.getName());
        }
        // The answer counts as authorized only when field 1 reads success, in any case.
        return response.length > 1 && response[1].equalsIgnoreCase("success");
    }

    // ---- logs and analytics ----

    /** The SDK log: 3917392 debug, 3917393 warning, 3917394 error, 3917395 verbose, 3917396 info. */
    public void log(int unused, int code, String tag, String message) {
        log(unused, code, tag, message, null);
    }

    public void log(int unused, int code, String tag, String message, Throwable throwable) {
        // Any code not listed falls through to debug.
        switch (code) {
            case 3917393:
                Logger.warning(tag, message, throwable);
                break;
            case 3917394:
                Logger.error(tag, message, throwable);
                break;
            case 3917395:
                Logger.verbose(tag, message, throwable);
                break;
            case 3917396:
                Logger.info(tag, message, throwable);
                break;
            default:
                Logger.debug(tag, message, throwable);
                break;
        }
    }

    public void logThrowable(int unused, int code, String tag, String message, Throwable throwable) {
        log(unused, code, tag, message, throwable);
    }

    public void logException(int unused, int code, String tag, String message, Throwable throwable) {
        log(unused, code, tag, message, throwable);
    }

    public void logAnalyticsEvent(String category, String source, String action, int value) {
        engine.reportEvent(category, source, action, value);
    }

    public void sendAnalyticsEvent(String category, String source, String action, int value) {
        engine.reportEvent(category, source, action, value);
    }

    public void logEvent(String category, String action, String source, String label) {
        // Action and label are joined with a colon into the action slot, with value 0; reportEntry
        // does the same with the zone name.
        engine.reportEvent(category, source, action + ":" + label, 0);
    }

    public void reportEntry(String service, String action, String source, String zoneName) {
        engine.reportEvent(service, source, action + ":" + zoneName, 0);
    }

    /** A service reports that playback in the zone failed; the zone may then take a new track. */
    public void reportPlaybackError(ZoneType zone, ControllerEnums.PlaybackError error) {
        engine.reportEvent("playback-error", zone.name(), error.name(), 0);
        // The error is reported first, then the zone is freed to take a new track.
        engine.allowTrackChange(zone.ordinal());
    }

    /** Lets the current zone take a new track after a failed one. */
    public void resetPlayback() {
        // The same release as after a playback error, applied to the current zone.
        engine.allowTrackChange(currentZone.ordinal());
    }
}
