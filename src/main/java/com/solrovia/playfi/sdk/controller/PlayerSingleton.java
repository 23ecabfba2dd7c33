/*
 * Holds the process-wide controller state as one lazily created instance. That state is a Zone
 * record per ZoneType, the merged network information from announcements, and shared maps for
 * links and signal strengths. Discovery runs a listener thread and a pulse thread that sends the
 * listen port over UDP; merged announcements may reconnect a zone to its previous primary. Zones
 * move through ConnectionState values via setSystemState, which starts a connectivity checker on
 * entering a paired state. Commands go through the zone's command thread or a one-shot SSL
 * connection, and events are handed to PlayFiController.
 */
package com.solrovia.playfi.sdk.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The controller engine: the known devices, the zones with their pairing, command connection, keep-alive and volume,
 * the discovery of speakers and the events that follow.
 * <p>
 * Discovery: while searching, a datagram holding the announce listener's port is sent every few seconds to port
 * 10109 of each discovery target. The targets are the comma-separated hosts of the system property
 * {@code playfi.discovery} (default: the LAN broadcast address); the start and the tests point it at the stand-in
 * speakers on loopback.
 */
public class PlayerSingleton {

    /**
     * Comma-separated discovery hosts; read on every pulse and by getLocalAddress.
     */
    static final String DISCOVERY_PROPERTY = "playfi.discovery";
    /**
     * Used both for the UDP discovery pulse and for direct SSL command connections.
     */
    static final int SPEAKER_PORT = 10109;
    /**
     * One Zone slot per ZoneType constant; a zone index is the type's ordinal, as getZoneId and
     * sendEvent assume.
     */
    private static final int ZONES = ControllerEnums.ZoneType.values().length;
    /**
     * Pulses go out every 3 s once a listen port is known; before that the pulse thread polls
     * every 50 ms.
     */
    private static final long DISCOVERY_INTERVAL_MS = 3000;
    /**
     * A paired zone with no keep-alive for more than 10 s is reported lost by checkConnectivity.
     */
    private static final long KEEP_ALIVE_TIMEOUT_MS = 10000;
    /**
     * Starting zone volume on the 0..100 scale; pair replaces it with the speaker's announced
     * volume unless that speaker is muted.
     */
    private static final int DEFAULT_VOLUME = 30;
    private static final String logTag = "sdk.playersingleton";

    /**
     * Holder idiom: the JVM initializes INSTANCE once, on the first getInstance call, and does so
     * thread-safely.
     */
    private static class InstanceHolder {
        private static final PlayerSingleton INSTANCE = new PlayerSingleton();
    }

    public static PlayerSingleton getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** The pairing and connection of one zone. */
    static class Zone {
        ControllerConstants.ConnectionState state;
        CommandSslSenderReceiverThread thread;
        ConnectivityCheckerThread checker;
        String primaryAddress;
        String primaryId;
        String primaryName;
        /**
         * Copied from primaryId on each move into a paired state; with autoConnect, the zone
         * reconnects to it when it announces again.
         */
        String previousPrimaryId;
        int remotePort = -1;
        long pairedTime;
        boolean pairingFailed;
        boolean connectionClosed;
        int volume = DEFAULT_VOLUME;
        int mutedVolume = -1;
        /**
         * Milliseconds of the last keep-alive. It is reset on pairing and by resetKeepAliveTimer,
         * and compared against KEEP_ALIVE_TIMEOUT_MS.
         */
        long lastKeepAlive;
        String keepAliveValue;
        ControllerEvent event;
        String takeoverSource;
        String linkResult;
        String unlinkResult;
        InputType input;
        /**
         * Ids linked to the primary, not including the primary; getZoneDeviceIds puts the primary
         * first, then these.
         */
        final List<String> linkedIds = new ArrayList<>();

        int getVolume() {
            return volume;
        }
    }

    private final Zone[] zones = new Zone[ZONES];
    private final NetworkInformation networkInformation = new NetworkInformation();
    private final Map<String, Integer> signalStrengths = new HashMap<>();
    /**
     * Device id to the pending direction (true to link, false to unlink) while a request awaits
     * its answer.
     */
    private final Map<String, Boolean> pendingLinks = new HashMap<>();
    /**
     * Guarded by locking the list itself; filled by setLinkResult and drained by
     * takeLinkResponses, as unlinkResponses is by setUnlinkResult.
     */
    private final List<String> linkResponses = new ArrayList<>();
    private final List<String> unlinkResponses = new ArrayList<>();
    /**
     * Cached pool for short blocking jobs: pairing requests, thread termination, the listener join
     * and direct commands.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private Context context;
    private PublicPlayer publicPlayer;
    private AnnouncementListenerThread announcementListener;
    private Thread announcementThread;
    private Thread discoveryThread;
    /**
     * searching says the pulse thread should run; searchWanted says discovery should restart after
     * a pairing is cleared.
     */
    private volatile boolean searching;
    private volatile boolean searchWanted;
    /**
     * The announce listener's port; 0 until setListenPort, and no pulse goes out until it is
     * positive.
     */
    private volatile int listenPort;
    private volatile boolean announcementActive;
    private long lastAnnouncementTime;
    private InetAddress localAddress;
    private String pairingStatus;
    private int bluetoothState;
    private String bluetoothPrimaryId;
    private boolean networkUpdateNeeded;
    private boolean autoConnect;
    private Boolean inputChannelSwitched;
    private Boolean redistributionStarted;
    private Boolean rearChannelDeleted;
    private String mcuResponse;
    private int pendingCommands;

    private PlayerSingleton() {
        for (int zone = 0; zone < ZONES; zone++) {
            zones[zone] = new Zone();
            // Zone 0 starts searching and the others start unpaired; clearPairing later sets zone
            // 0 to found-not-paired instead.
            zones[zone].state = zone == 0 ? ControllerConstants.ConnectionState.SEARCHING_FOR_PLAYFI_DEVICES_STATE
                    : ControllerConstants.ConnectionState.ZONE_NOT_PAIRED;
        }
    }

    void initialize(Context context, PublicPlayer publicPlayer) {
        this.context = context;
        this.publicPlayer = publicPlayer;
    }

    Context getContext() {
        return context;
    }

    void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    // ---- discovery ----

    /** Starts the announce listener and the discovery pulse, unless they run already. */
    synchronized void startSearchingForDevices() {
        searchWanted = true;
        // The listener is created only when none exists; stopSearchingForDevices nulls it so a
        // later start creates a fresh one.
        if (announcementListener == null) {
            announcementListener = new AnnouncementListenerThread();
            announcementThread = new Thread(announcementListener, "AnnouncementListener");
            announcementThread.start();
        }
        startDiscoveryTimer();
    }

    synchronized void startDiscoveryTimer() {
        // The guard makes repeated calls harmless; searching is volatile, so the loop sees a stop
        // without locking.
        if (searching) {
            return;
        }
        searching = true;
        discoveryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (searching) {
                    if (listenPort > 0) {
                        sendDiscoveryPulse();
                    }
                    try {
                        // The 50 ms wait while the port is unknown lets the first pulse follow
                        // soon after the listener binds.
                        Thread.sleep(listenPort > 0 ? DISCOVERY_INTERVAL_MS : 50);
                    } catch (InterruptedException e) {
                        // stopSearchingForDevices interrupts this sleep, so the thread ends at
                        // once instead of after up to 3 s.
                        return;
                    }
                }
            }
        }, "DiscoveryPulse");
        discoveryThread.start();
    }

    synchronized void stopSearchingForDevices() {
        searching = false;
        if (discoveryThread != null) {
            discoveryThread.interrupt();
            discoveryThread = null;
        }
        if (announcementListener != null) {
            final AnnouncementListenerThread listener = announcementListener;
            final Thread thread = announcementThread;
            listener.terminate2();
            announcementListener = null;
            // a listener stopped while it was still opening its server socket closes that socket on a second call
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The join runs on the worker, so the synchronized stop does not block its
                        // caller for up to 1 s.
                        thread.join(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (thread.isAlive()) {
                        listener.terminate2();
                    }
                }
            });
        }
    }

    /** Stops the search for good (until it is asked for again). */
    synchronized void endSearch() {
        // Clearing searchWanted keeps clearPairing from restarting discovery.
        searchWanted = false;
        stopSearchingForDevices();
    }

    boolean isSearching() {
        return searching;
    }

    static String[] getDiscoveryTargets() {
        // Defaults to the limited broadcast address. Splitting "a, b" gives "a" and " b", which is
        // why callers trim each target.
        return System.getProperty(DISCOVERY_PROPERTY, "255.255.255.255").split(",");
    }

    /** Sends the broadcast pulse: the listen port, to the speaker port of every discovery target. */
    private void sendDiscoveryPulse() {
        // The payload is the port as decimal text; for example, port 40123 becomes the five
        // characters "40123".
        byte[] pulse = Integer.toString(listenPort).getBytes();
        // A new socket per pulse, closed by try-with-resources. Broadcast must be enabled to reach
        // the broadcast target, and a failing target is logged while the others still get the
        // pulse.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            for (String target : getDiscoveryTargets()) {
                try {
                    socket.send(new DatagramPacket(pulse, pulse.length, new InetSocketAddress(target.trim(), SPEAKER_PORT)));
                } catch (IOException e) {
                    Logger.warning(logTag, "discovery pulse to " + target + " failed: " + e);
                }
            }
        } catch (IOException e) {
            Logger.error(logTag, "discovery pulse failed: " + e);
        }
    }

    void setListenPort(int port) {
        listenPort = port;
    }

    void markAnnouncementReceived() {
        lastAnnouncementTime = System.currentTimeMillis();
    }

    void setAnnouncementActive(boolean active) {
        announcementActive = active;
    }

    void onConnectionAccepted() {
        Logger.verbose(logTag, "announce connection accepted");
    }

    /** The address of this phone on the speakers' network: the one that reaches the first discovery target. */
    synchronized InetAddress getLocalAddress() {
        // Computed once and cached. Connecting a UDP socket sends nothing but makes the OS pick
        // the outgoing interface, whose address is then read.
        if (localAddress == null) {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.connect(new InetSocketAddress(getDiscoveryTargets()[0].trim(), SPEAKER_PORT));
                localAddress = socket.getLocalAddress();
            } catch (IOException e) {
                Logger.error(logTag, "no local address: " + e);
            }
            // Falls back to loopback when no route was found or the wildcard address came back.
            if (localAddress == null || localAddress.isAnyLocalAddress()) {
                localAddress = InetAddress.getLoopbackAddress();
            }
        }
        return localAddress;
    }

    /** Takes the announced devices in; a device that had been paired to a zone before may be reconnected. */
    void processAnnouncement(NetworkInformation information, boolean fromGateway) {
        // Announcements are merged whatever the autoConnect setting.
        networkInformation.merge(information);
        if (autoConnect) {
            for (int zone = 0; zone < ZONES; zone++) {
                Zone z = zones[zone];
                // Reconnects only a zone that still has a command thread, is not paired, and whose
                // previous primary appears in this announcement.
                if (z.thread != null && !isPaired(zone) && information.containsDevice(z.previousPrimaryId)) {
                    z.thread.reconnectToPreviousSpeaker(z.previousPrimaryId);
                }
            }
        }
    }

    NetworkInformation getNetworkInformation() {
        return networkInformation;
    }

    void setNetworkInformation(NetworkInformation information, boolean fromGateway) {
        processAnnouncement(information, fromGateway);
    }

    void setNetworkUpdateNeeded(boolean needed) {
        networkUpdateNeeded = needed;
    }

    // ---- zones and state ----

    Zone getZone(int zone) {
        return zones[zone];
    }

    int getZoneId(ControllerEnums.ZoneType zoneType) {
        // The index is the ordinal; every per-zone array here assumes this mapping.
        return zoneType.ordinal();
    }

    ControllerConstants.ConnectionState getSystemState(int zone) {
        return zones[zone].state;
    }

    ControllerConstants.ConnectionState getState(int zone) {
        return getSystemState(zone);
    }

    void setState(ControllerConstants.ConnectionState state, int zone) {
        setSystemState(state, zone);
    }

    static boolean isPairedState(ControllerConstants.ConnectionState state) {
        return state == ControllerConstants.ConnectionState.PAIRED_NOT_STREAMING_STATE
                || state == ControllerConstants.ConnectionState.PAIRED_CURRENTLY_STREAMING_STATE
                || state == ControllerConstants.ConnectionState.PAIRED_STREAMING_PAUSED_STATE;
    }

    /** Sets a zone's state; entering a paired state starts the zone's connectivity check, and a failed pairing ends. */
    void setSystemState(ControllerConstants.ConnectionState state, int zone) {
        Zone z = zones[zone];
        ControllerConstants.ConnectionState previous = z.state;
        z.state = state;
        // Only transitions count. Moving from unpaired to paired starts a checker and sends
        // STATE_PAIRED. Moving between paired states, such as not streaming to streaming, only
        // changes the field.
        if (!isPairedState(previous) && isPairedState(state)) {
            // Resetting the keep-alive clock here keeps the new checker from reading an old
            // timestamp and reporting loss at once.
            z.lastKeepAlive = System.currentTimeMillis();
            z.connectionClosed = false;
            z.previousPrimaryId = z.primaryId;
            // Scans every announced device and adds, once each, those that name the primary as a
            // linked device.
            for (DeviceInfo device : networkInformation.getDevices()) {
                // the speakers that the primary already leads (as they announce) belong to the zone
                if (device.containsLinkedDevice(z.primaryId) && !z.linkedIds.contains(device.getPrimaryId())) {
                    z.linkedIds.add(device.getPrimaryId());
                }
            }
            z.checker = new ConnectivityCheckerThread(zone);
            z.checker.start();
            setZoneEvent(zone, ControllerEvent.STATE_PAIRED);
            sendEvent(ControllerEvent.STATE_PAIRED, z.primaryId, zone);
        } else if (previous == ControllerConstants.ConnectionState.ATTEMPTING_TO_PAIR_STATE && !isPairedState(state)) {
            endPairingAttempt(zone);
        }
    }

    private void endPairingAttempt(final int zone) {
        // The thread is detached and the failure event sent before terminate3 runs on the worker,
        // so the caller does not wait for it.
        final CommandSslSenderReceiverThread thread = zones[zone].thread;
        zones[zone].thread = null;
        zones[zone].primaryAddress = null;
        setZoneEvent(zone, ControllerEvent.STATE_PAIRING_FAILED);
        sendEvent(ControllerEvent.STATE_PAIRING_FAILED, zones[zone].primaryId, zone);
        if (thread != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    thread.terminate3();
                }
            });
        }
    }

    boolean isPaired(int zone) {
        return isPairedState(zones[zone].state);
    }

    boolean isPlaying(int zone) {
        return zones[zone].state == ControllerConstants.ConnectionState.PAIRED_CURRENTLY_STREAMING_STATE;
    }

    boolean isPaused(int zone) {
        return zones[zone].state == ControllerConstants.ConnectionState.PAIRED_STREAMING_PAUSED_STATE;
    }

    boolean isStreaming(int zone) {
        return isPlaying(zone) || isPaused(zone);
    }

    int getPairedZoneCount() {
        int count = 0;
        for (int zone = 0; zone < ZONES; zone++) {
            if (isPaired(zone)) {
                count++;
            }
        }
        return count;
    }

    /** The devices linked to the zone besides its primary. */
    int getPairedDeviceCount(int zone) {
        // Counts linked devices only, so a lone paired primary gives 0.
        return zones[zone].linkedIds.size();
    }

    /** The zone's primary, then its linked devices. */
    List<String> getZoneDeviceIds(int zone) {
        List<String> ids = new ArrayList<>();
        Zone z = zones[zone];
        // An unpaired zone gives an empty list even when primaryId or linkedIds still hold values.
        if (z.primaryId != null && isPaired(zone)) {
            ids.add(z.primaryId);
            ids.addAll(z.linkedIds);
        }
        return ids;
    }

    void setZoneEvent(int zone, ControllerEvent event) {
        zones[zone].event = event;
    }

    ControllerEvent getZoneEvent(int zone) {
        return zones[zone].event;
    }

    void setTakeoverSource(int zone, String source) {
        zones[zone].takeoverSource = source;
    }

    int getHardwareIndex(int zone) {
        return zone;
    }

    int getDefaultVolume(int zone) {
        return DEFAULT_VOLUME;
    }

    boolean isRearChannelSupported() {
        return true;
    }

    boolean isTvMultiroomSupported() {
        return true;
    }

    int getTrafficClass() {
        // IPTOS_LOWDELAY
        return 0x10;
    }

    String getClientVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    // ---- pairing ----

    /**
     * Connects the zone to a speaker as its primary and sends the pairing request; the answer arrives on the zone's
     * command thread.
     */
    void pair(final int zone, final String deviceId, final InputType input) {
        final Zone z = zones[zone];
        // An existing thread is torn down first, which clears the zone and sends STATE_UNPAIRED if
        // it was paired.
        if (z.thread != null) {
            disconnectDevice(zone, false);
        }
        DeviceInfo device = networkInformation.getDevice(deviceId);
        // A muted speaker keeps the stored zone volume rather than its mute value. The float is
        // truncated, so 42.7 becomes 42.
        if (device != null && !device.isVolumeMuted()) {
            z.volume = (int) device.getVolume();
        }
        z.input = input;
        z.pairingFailed = false;
        z.event = null;
        final CommandSslSenderReceiverThread thread = new CommandSslSenderReceiverThread(publicPlayer, zone);
        z.thread = thread;
        // The state must be ATTEMPTING_TO_PAIR before the thread runs, because setPairingHasFailed
        // and setSystemState end an attempt only from that state.
        setSystemState(ControllerConstants.ConnectionState.ATTEMPTING_TO_PAIR_STATE, zone);
        new Thread(thread, "CommandThread" + zone).start();
        // The pairing request runs on the worker, off the caller's thread, and reads z.volume when
        // the job runs.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                thread.pairWithPrimarySpeaker(deviceId, z.volume, true, input);
            }
        });
    }

    void setPairedTime(long time, int zone) {
        zones[zone].pairedTime = time;
    }

    long getPairedTime(int zone) {
        return zones[zone].pairedTime;
    }

    void setPairingHasFailed(boolean failed, int zone) {
        zones[zone].pairingFailed = failed;
        // A failure reported after the attempt already ended changes only the flag.
        if (failed && zones[zone].state == ControllerConstants.ConnectionState.ATTEMPTING_TO_PAIR_STATE) {
            setSystemState(zone == 0 ? ControllerConstants.ConnectionState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE
                    : ControllerConstants.ConnectionState.ZONE_NOT_PAIRED, zone);
        }
    }

    void setPairingStatus(String status) {
        pairingStatus = status;
    }

    String getPairingStatus() {
        return pairingStatus;
    }

    void setAddressOfPrimarySpeaker(String address, int zone) {
        zones[zone].primaryAddress = address;
    }

    String getAddressOfPrimarySpeaker(int zone) {
        return zones[zone].primaryAddress;
    }

    void setIdOfPrimarySpeaker(String id, int zone) {
        zones[zone].primaryId = id;
    }

    String getIdOfPrimarySpeaker(int zone) {
        return zones[zone].primaryId;
    }

    void setNameOfPrimarySpeaker(String name, int zone) {
        zones[zone].primaryName = name;
    }

    String getNameOfPrimarySpeaker(int zone) {
        return zones[zone].primaryName;
    }

    void setRemotePort(int port, int zone) {
        zones[zone].remotePort = port;
    }

    String getStreamAddress(int zone) {
        return zones[zone].primaryAddress;
    }

    int getStreamPort(int zone) {
        return zones[zone].remotePort;
    }

    void prepareTrack(int zone) {
        if (publicPlayer != null) {
            publicPlayer.prepareTrack(zone);
        }
    }

    void openStream(String address, int port, int zone) {
        if (publicPlayer != null) {
            publicPlayer.openStream(address, port, zone);
        }
    }

    /** Clears the zone's pairing after an unpair, a takeover or a loss; the search starts again. */
    void clearPairing(int zone) {
        Zone z = zones[zone];
        if (z.checker != null) {
            z.checker.terminate();
            z.checker = null;
        }
        z.primaryAddress = null;
        z.remotePort = -1;
        z.pairedTime = 0;
        // The state is written directly, bypassing setSystemState, so no pairing-failure handling
        // or events run here.
        z.state = zone == 0 ? ControllerConstants.ConnectionState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE
                : ControllerConstants.ConnectionState.ZONE_NOT_PAIRED;
        if (publicPlayer != null) {
            publicPlayer.onZoneReleased(zone);
        }
        // Discovery restarts only if the search was not ended with endSearch.
        if (searchWanted) {
            startSearchingForDevices();
        }
    }

    /**
     * Unlike clearPairing, this leaves the state, address and checker untouched.
     */
    void clearZone(int zone) {
        zones[zone].thread = null;
        zones[zone].linkedIds.clear();
    }

    /** Unpairs the zone: the unpair request goes out (unless the speaker was lost) and the pairing is cleared. */
    void disconnectDevice(int zone, boolean lost) {
        Zone z = zones[zone];
        CommandSslSenderReceiverThread thread = z.thread;
        // Detaching first makes getCommandThread give null while terminate3 runs.
        z.thread = null;
        if (thread != null) {
            if (lost) {
                z.primaryAddress = null;
            }
            thread.terminate3();
        }
        // Read before clearPairing resets the state; a lost speaker or a zone that wasn't paired
        // sends no STATE_UNPAIRED.
        boolean wasPaired = isPaired(zone);
        clearPairing(zone);
        z.linkedIds.clear();
        if (wasPaired && !lost) {
            setZoneEvent(zone, ControllerEvent.STATE_UNPAIRED);
            sendEvent(ControllerEvent.STATE_UNPAIRED, null, zone);
        }
    }

    // ---- keep-alive and connectivity ----

    void resetKeepAliveTimer(int zone) {
        zones[zone].lastKeepAlive = System.currentTimeMillis();
    }

    void setKeepAliveValue(int zone, String value) {
        zones[zone].keepAliveValue = value;
    }

    void onConnectionClosed(int zone) {
        zones[zone].connectionClosed = true;
    }

    boolean needsConnectivityCheck(int zone) {
        return isPaired(zone);
    }

    /** The primary is lost when its connection closed or no keep-alive came for a while. */
    ConnectivityStatus checkConnectivity(boolean quick, int zone) {
        Zone z = zones[zone];
        // Wi-Fi loss is checked first, so it is reported even when the keep-alive has also
        // expired.
        if (!PlayFiController.getInstance().isWifiConnected()) {
            return ConnectivityStatus.WIFI_LOST_OR_ACCESS_POINT_CHANGED;
        }
        // With the last keep-alive at time t, a check at t+10001 ms reports loss, while one at
        // exactly t+10000 still reports paired.
        if (z.connectionClosed || System.currentTimeMillis() - z.lastKeepAlive > KEEP_ALIVE_TIMEOUT_MS) {
            return ConnectivityStatus.PRIMARY_PLAYFI_DEVICE_LOST;
        }
        return ConnectivityStatus.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE;
    }

    void handleLostConnectivity(int zone) {
        Logger.warning(logTag, zone + " lost the connection to " + zones[zone].primaryName);
        zones[zone].checker = null;
        // the speaker is gone from the network until it announces itself again
        networkInformation.removeDevice(zones[zone].primaryId);
        setZoneEvent(zone, ControllerEvent.COMMUNICATION_LOST);
        sendEvent(ControllerEvent.COMMUNICATION_LOST, zones[zone].primaryId, zone);
    }

    // ---- commands ----

    /** The command thread of a paired zone, or null. */
    CommandSslSenderReceiverThread getCommandThread(int zone) {
        // Returns the thread only while paired, so nothing is sent through these helpers during a
        // pairing attempt.
        return isPaired(zone) ? zones[zone].thread : null;
    }

    /** The paired zone that holds the device as primary or linked device, or -1. */
    int findZoneOfDevice(String deviceId) {
        // Zones are scanned in index order and the first match wins; unpaired zones never match
        // because their id list is empty.
        for (int zone = 0; zone < ZONES; zone++) {
            if (getZoneDeviceIds(zone).contains(deviceId)) {
                return zone;
            }
        }
        return -1;
    }

    void setVolume(int volume, int zone) {
        Zone z = zones[zone];
        z.volume = volume;
        // Local DeviceInfo copies of all zone devices are updated before the request, so reads see
        // the new value at once.
        for (String id : getZoneDeviceIds(zone)) {
            DeviceInfo device = networkInformation.getDevice(id);
            if (device != null) {
                device.setVolume(volume);
            }
        }
        CommandSslSenderReceiverThread thread = getCommandThread(zone);
        if (thread != null) {
            thread.sendCommand(CommandType.VOLUME_CHANGE_REQUEST, 0, null, null, null);
        }
    }

    int getZoneVolume(int zone) {
        return zones[zone].volume;
    }

    /** Sets one device's volume (0..100, or 255 for muted) through the zone that holds it. */
    boolean setDeviceVolume(String deviceId, int volume) {
        int zone = findZoneOfDevice(deviceId);
        DeviceInfo device = networkInformation.getDevice(deviceId);
        // Fails without sending when the device is in no paired zone or is not in the network
        // information.
        if (zone < 0 || device == null) {
            return false;
        }
        device.setVolume(volume);
        ArrayList<String> argument = new ArrayList<>();
        argument.add(deviceId);
        // Mode 1 carries the target id as argument and the volume as decimal text, for example
        // "255" for muted.
        zones[zone].thread.sendCommand(CommandType.VOLUME_CHANGE_REQUEST, 1, argument, Integer.toString(volume), null);
        return true;
    }

    void updateDeviceVolume(String deviceId, String volume) {
        DeviceInfo device = networkInformation.getDevice(deviceId);
        if (device != null) {
            // A malformed volume string throws NumberFormatException to the caller.
            device.setVolume(Float.parseFloat(volume));
            int zone = findZoneOfDevice(deviceId);
            // The zone volume follows the device unless the device reports muted, so the zone
            // keeps its last unmuted level.
            if (zone >= 0 && !device.isVolumeMuted()) {
                zones[zone].volume = (int) device.getVolume();
            }
        }
    }

    String getMacAddress(String deviceId) {
        return deviceId;
    }

    /** The speakers take volumes on the 0..100 scale as is. */
    int toRawVolume(String macAddress, int volume) {
        return volume;
    }

    void pausePlayback(int zone) {
        sendZoneCommand(zone, CommandType.PAUSE_THE_AUDIO_REQUEST, null);
    }

    void resumePlayback(int zone) {
        sendZoneCommand(zone, CommandType.RESUME_THE_AUDIO_REQUEST, null);
    }

    /** Sends a command without device argument to the zone's primary; false when the zone is not paired. */
    boolean sendZoneCommand(int zone, CommandType command, String info) {
        CommandSslSenderReceiverThread thread = getCommandThread(zone);
        if (thread == null) {
            return false;
        }
        // these two go the way of the commands with an argument (mode 1), the others the generic way (mode 0)
        boolean withArgument = command == CommandType.SWITCH_INPUT_CHANNEL_REQUEST
                || command == CommandType.START_AUDIO_REDISTRIBUTION_REQUEST;
        // info may be null; the repeat and shuffle updates pass their state text here.
        thread.sendCommand(command, withArgument ? 1 : 0, null, info, null);
        return true;
    }

    /**
     * Sends a command about one device through the zone that holds it, else straight to the device on a connection
     * of its own; false when the device is unknown or can't be reached.
     */
    boolean sendDeviceCommand(final String deviceId, final CommandType command, final String info) {
        int zone = findZoneOfDevice(deviceId);
        // A device in a paired zone goes through that zone's thread with its id as argument.
        // Otherwise an announced device gets a one-shot connection on the worker, and true then
        // only means the job was queued.
        if (zone >= 0) {
            ArrayList<String> argument = new ArrayList<>();
            argument.add(deviceId);
            zones[zone].thread.sendCommand(command, 1, argument, info, null);
            return true;
        }
        if (!networkInformation.containsDevice(deviceId)) {
            return false;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                sendDirectCommand(deviceId, null, command, deviceId, info);
            }
        });
        return true;
    }

    /**
     * Sends one command straight to a device on a connection of its own and, when a response type is given, waits up
     * to 3 s for it. Gives the response (an empty array when none is awaited), or null when there was none.
     */
    String[] sendDirectCommand(String deviceId, CommandType expected, CommandType command, Object... arguments) {
        String address = networkInformation.getIpAddress(deviceId);
        SSLSocketJNI socket = new SSLSocketJNI();
        // A null address or a failed connect gives null before anything is sent.
        if (address == null || !socket.connectSSLSocket(address, SPEAKER_PORT, 32768, false, getTrafficClass(), -1)) {
            return null;
        }
        try {
            socket.send(command, arguments);
            long end = System.currentTimeMillis() + 3000;
            // Polls every 20 ms until the 3 s deadline and discards messages of other types. When
            // expected is null the loop is skipped and an empty array reports that the command was
            // sent.
            while (expected != null && System.currentTimeMillis() < end) {
                if (!socket.ready(-1)) {
                    Thread.sleep(20);
                    continue;
                }
                String[] message = socket.receiveParsedMessage(-1);
                if (message == null) {
                    break;
                }
                // The first field is the numeric command code; a non-numeric value is caught below
                // and gives null.
                if (socket.getCommandType(Integer.parseInt(message[0])) == expected) {
                    return message;
                }
            }
            return expected == null ? new String[0] : null;
        } catch (IOException | InterruptedException | NumberFormatException e) {
            Logger.error(logTag, "direct " + command + " to " + deviceId + " failed: " + e);
            return null;
        } finally {
            // Runs in every case, including after a successful return.
            try {
                socket.close(-1);
            } catch (IOException e) {
                Logger.error(logTag, "close failed: " + e);
            }
        }
    }

    /** Sends the ack of a chunk the player streamed (0: all data sent). */
    void sendTrackDataAck(int zone, int bytes) {
        // Uses the zone's thread even when the zone is not paired, unlike the commands that go
        // through getCommandThread.
        CommandSslSenderReceiverThread thread = zones[zone].thread;
        if (thread != null) {
            ArrayList<String> emptyList = new ArrayList<>();
            // A single empty argument fills the mode-1 argument slot when no device id applies.
            emptyList.add("");
            thread.sendCommand(CommandType.TRACK_DATA_ACK, 1, emptyList, Integer.toString(bytes), null);
        }
    }

    /** Starts the zone's current track on the speaker: it asks for the metadata, then for the data. */
    public boolean sendTrackChanged(int zone) {
        return sendZoneCommand(zone, CommandType.TRACK_CHANGED_COMMAND, null);
    }

    public boolean sendTrackSeek(int zone, int positionMs) {
        CommandSslSenderReceiverThread thread = getCommandThread(zone);
        if (thread == null) {
            return false;
        }
        ArrayList<String> emptyList = new ArrayList<>();
        emptyList.add("");
        thread.sendCommand(CommandType.TRACK_SEEK_COMMAND_TO_GATEWAY, 1, emptyList, Integer.toString(positionMs), null);
        return true;
    }

    public boolean sendMetadataUpdate(int zone, String title, String artist, String album, String genre, String artUrl,
                                      int durationMs, int positionMs) {
        CommandSslSenderReceiverThread thread = getCommandThread(zone);
        if (thread == null) {
            return false;
        }
        // Mode 0 with seven fields in order: title, artist, album, genre, art URL, then duration
        // and position in ms as decimal text.
        thread.sendCommand(CommandType.METADATA_UPDATE_REQUEST, 0, null, title, artist, album, genre, artUrl,
                Integer.toString(durationMs), Integer.toString(positionMs));
        return true;
    }

    /** Reports the repeat ("repeat=all|one|off") or shuffle ("shuffle=on|off") mode to the speaker. */
    public boolean sendPlayMode(int zone, String state) {
        // Any state not starting with "shuffle" goes out as a repeat update.
        return sendZoneCommand(zone, state.startsWith("shuffle") ? CommandType.SHUFFLE_MODE_UPDATE_REQUEST
                : CommandType.REPEAT_MODE_UPDATE_REQUEST, state);
    }

    public boolean pause(int zone) {
        return sendZoneCommand(zone, CommandType.PAUSE_THE_AUDIO_REQUEST, null);
    }

    public boolean resume(int zone) {
        return sendZoneCommand(zone, CommandType.RESUME_THE_AUDIO_REQUEST, null);
    }

    public boolean isZonePaired(int zone) {
        return isPaired(zone);
    }

    public boolean isZonePlaying(int zone) {
        return isPlaying(zone);
    }

    public boolean isZonePaused(int zone) {
        return isPaused(zone);
    }

    public String getSpeakerAddress(int zone) {
        return getStreamAddress(zone);
    }

    public int getSpeakerAudioPort(int zone) {
        return getStreamPort(zone);
    }

    /** Allows a new track change although no ack went out for the last track (e.g. after an error). */
    public void allowTrackChange(int zone) {
        CommandSslSenderReceiverThread thread = zones[zone].thread;
        if (thread != null) {
            thread.setTrackChangedErrorFlag();
        }
    }

    synchronized void clearPendingCommands() {
        pendingCommands = 0;
    }

    synchronized void addPendingCommand() {
        pendingCommands++;
    }

    synchronized void removePendingCommand() {
        // Floors at zero, so an extra remove can't make the count negative.
        pendingCommands = Math.max(0, pendingCommands - 1);
    }

    int getPendingCommandCount() {
        return pendingCommands;
    }

    // ---- linking ----

    void updateLinkingState(String deviceId, boolean pending, boolean add) {
        // With pending true, the direction is recorded. With pending false, the entry is forgotten
        // and the device leaves every zone's linked list.
        if (pending) {
            pendingLinks.put(deviceId, add);
        } else {
            pendingLinks.remove(deviceId);
            for (Zone z : zones) {
                z.linkedIds.remove(deviceId);
            }
        }
    }

    boolean isLinkPending(String deviceId) {
        return pendingLinks.containsKey(deviceId);
    }

    /** The link response for a device: it joins the zone unless the speaker refused. */
    void setLinkResult(int zone, String deviceId) {
        zones[zone].linkResult = deviceId;
        pendingLinks.remove(deviceId);
        DeviceInfo device = networkInformation.getDevice(deviceId);
        // Checked first, so a repeated response keeps one entry.
        if (!zones[zone].linkedIds.contains(deviceId)) {
            zones[zone].linkedIds.add(deviceId);
        }
        if (device != null) {
            // Marks the device, in the shared network information, as led by this zone's primary.
            device.updateLinkedDevice(zones[zone].primaryId, true);
        }
        synchronized (linkResponses) {
            linkResponses.add(deviceId);
        }
    }

    void setUnlinkResult(int zone, String deviceId) {
        zones[zone].unlinkResult = deviceId;
        pendingLinks.remove(deviceId);
        zones[zone].linkedIds.remove(deviceId);
        DeviceInfo device = networkInformation.getDevice(deviceId);
        if (device != null) {
            device.clearLinkedDevices();
            device.updateLinkedDevice("null", true);
        }
        synchronized (unlinkResponses) {
            unlinkResponses.add(deviceId);
        }
    }

    /** The link responses collected since the last call. */
    List<String> takeLinkResponses(boolean link) {
        List<String> responses = link ? linkResponses : unlinkResponses;
        synchronized (responses) {
            // Copy and clear under the list's lock, so a response added at the same time lands in
            // this batch or the next one, not in neither.
            List<String> taken = new ArrayList<>(responses);
            responses.clear();
            return taken;
        }
    }

    // ---- results of session commands ----

    void setInputChannelSwitched(boolean switched) {
        inputChannelSwitched = switched;
    }

    /**
     * These Boolean results stay null until a first answer is recorded, then keep the latest
     * value.
     */
    Boolean getInputChannelSwitched() {
        return inputChannelSwitched;
    }

    void setRedistributionStarted(boolean started) {
        redistributionStarted = started;
    }

    Boolean getRedistributionStarted() {
        return redistributionStarted;
    }

    void setRearChannelDeleted(boolean deleted) {
        rearChannelDeleted = deleted;
    }

    Boolean getRearChannelDeleted() {
        return rearChannelDeleted;
    }

    void setMcuResponse(String response) {
        mcuResponse = response;
    }

    void setSignalStrength(String deviceId, int rssi) {
        signalStrengths.put(deviceId, rssi);
    }

    int getSignalStrength(String deviceId) {
        Integer rssi = signalStrengths.get(deviceId);
        // Devices with no recorded reading give 0.
        return rssi == null ? 0 : rssi;
    }

    void onUpdateStatus(String deviceId, String status) {
        PlayFiController.getInstance().onUpdateStatus(deviceId, status);
    }

    void onRecoveryResponse(String deviceId, String response) {
        PlayFiController.getInstance().onRecoveryResponse(deviceId, response);
    }

    // ---- bluetooth ----

    int getBluetoothState() {
        return bluetoothState;
    }

    void setBluetoothState(int state) {
        bluetoothState = state;
    }

    String getBluetoothPrimaryId() {
        return bluetoothPrimaryId;
    }

    // ---- events ----

    /** Hands an event to the controller's listeners on the main thread. */
    void sendEvent(ControllerEvent event, String info, int zone) {
        // Maps the index back to ZoneType by ordinal; an index outside the array throws.
        PlayFiController.getInstance().dispatchEvent(event, info, ControllerEnums.ZoneType.values()[zone]);
    }

    void postEvent(ControllerEvent event, String info, int zone) {
        sendEvent(event, info, zone);
    }

    /** Usage analytics: no collector is known, so the event is logged. */
    void reportEvent(String category, String source, String action, int value) {
        // Logged under its own tag as category/source/action=value.
        Logger.info("sdk.analytics", category + "/" + source + "/" + action + "=" + value);
    }
}
