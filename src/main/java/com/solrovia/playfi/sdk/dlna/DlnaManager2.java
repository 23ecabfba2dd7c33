/*
 * Keeps a single DLNA engine behind getInstance. initialize starts the native control point
 * through the bridge, getMediaServers and refreshServers fill the server list, and selectServer
 * connects the server whose content browseContent then reads. playItems copies a list into the
 * play queue and hands the current item's stream URL to PlayerManager for a zone, and skipNext and
 * skipPrevious move the queue index and start playback again. Most state is guarded by the
 * instance's monitor, but player calls run outside it. The content listener is registered once per
 * zone and passes playback ends and media errors to the media event listeners.
 */
package com.solrovia.playfi.sdk.dlna;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The DLNA engine: the native control point (through DlnaSdkBridge), the media servers it finds,
 * the selected server, and the play queue of DLNA tracks that the speaker plays one after another.
 */
class DlnaManager2 {

    /** Local broadcast sent when the server list was searched again (Wi-Fi reconnect). */
    static final String SERVERS_REFRESHED_ACTION = "com.solrovia.playfi.dlna.media_servers_refreshed";

    private final DlnaSdkBridge bridge = new DlnaSdkBridge();
    private Context context;
    /**
     * Result of the last initSdk; while false, searchServers finds nothing.
     */
    private boolean initialized;
    /**
     * Filled only by searchServers; callers only ever get copies.
     */
    private final ArrayList<MediaServer> servers = new ArrayList<>();
    private MediaServer selectedServer;
    /**
     * True only after selectMediaServer returned without throwing; getCurrentServer and
     * isContentModified depend on it.
     */
    private boolean serverConnected;
    /**
     * Items stored by queueItems for getItemIds, kept apart from the play queue.
     */
    private List<ItemId> loadedItems = new ArrayList<>();
    private final List<ItemId> queue = new ArrayList<>();
    /**
     * -1 until playItems sets it; getSelectedItemId treats any out-of-range value as no selection.
     */
    private int queueIndex = -1;
    /**
     * Zone of the last started playback; setPlaying, isPlaying, the zone-less skips and
     * stopPlayback act on it.
     */
    private ControllerEnums.ZoneType zone = ControllerEnums.ZoneType.ZONE_0;
    private DlnaEvents.MediaEventType lastEvent = DlnaEvents.MediaEventType.MEDIA_SERVER_IDLE;
    private final List<MediaEventListener> mediaEventListeners = new ArrayList<>();
    /**
     * Zones whose player already has contentListener, so each zone gets it at most once.
     */
    private final Set<ControllerEnums.ZoneType> listenedZones = new HashSet<>();

    /**
     * Passes both a normal end and a media error on unchanged, whatever the media type.
     */
    private final PlayerStateListener contentListener = new PlayerStateListener() {
        @Override
        public void onPlaybackEnded(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEndInfo info) {
            notifyMediaChanged(zoneType, mediaType, info);
        }

        @Override
        public void onMediaError(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEndInfo info) {
            notifyMediaChanged(zoneType, mediaType, info);
        }
    };

    private DlnaManager2() {
    }

    /**
     * Holder-class idiom: the instance is built on first use, and class initialisation makes that
     * thread safe.
     */
    static DlnaManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    synchronized void initialize(Context context) {
        // Only the application context is kept, and it is replaced on every call, even after
        // initialization.
        this.context = context.getApplicationContext();
        if (!initialized) {
            // A failed init leaves initialized false, so a later call tries again and sends the
            // event below again.
            initialized = bridge.initSdk(getClass().getClassLoader(), this.context.getFilesDir().getPath());
            PlayerManager.getInstance().sendEvent(391747, new Object[]{DlnaPlayback.getInstance()});
        }
    }

    // ------------------------------------------------------------ servers

    synchronized ArrayList<MediaServer> getMediaServers(boolean refresh) {
        // Searches only on request or when the list is empty, so an empty result is searched again
        // on every call.
        if (refresh || servers.isEmpty()) {
            searchServers();
        }
        return new ArrayList<>(servers);
    }

    private void searchServers() {
        // Cleared first, so a failed or uninitialized search leaves an empty list rather than the
        // old servers.
        servers.clear();
        if (!initialized || !bridge.searchMediaServers()) {
            return;
        }
        try {
            ArrayList<MediaServer> found = bridge.getMediaServers();
            if (found != null) {
                servers.addAll(found);
            }
        } catch (DlnaException e) {
            DlnaLogger.logInfo("sdk.dlna", "DLNA no media server: " + e.getErrorEnum());
        }
    }

    synchronized void selectServer(MediaServer server) {
        selectedServer = server;
        // Reset before the attempt, so a failed selection leaves the server selected but not
        // connected.
        serverConnected = false;
        // deviceUrl is read by position: location at 0, URL base at 1, control URL at 2, the last
        // two falling back to the location. A one-entry array gives all three the same URL; a null
        // or empty array passes null for all.
        String[] urls = server.getDeviceUrl() != null ? server.getDeviceUrl() : new String[0];
        String location = urls.length > 0 ? urls[0] : null;
        String urlBase = urls.length > 1 ? urls[1] : location;
        String controlUrl = urls.length > 2 ? urls[2] : location;
        try {
            bridge.selectMediaServer(server.getDeviceName(), server.getDeviceUdn(), server.getDeviceSid(), server.getDeviceType(),
                    controlUrl, server.getContentServiceType(), urlBase, location,
                    server.getSinFamily(), server.getSinPort(), server.getSAddress());
            serverConnected = true;
            notifyEvent(DlnaEvents.MediaEventType.MEDIA_SERVER_CONNECTED);
        } catch (DlnaException e) {
            DlnaLogger.logInfo("sdk.dlna", "DLNA server selection failed: " + e.getErrorEnum());
            // The failure is recorded as MEDIA_SERVER_LOST and swallowed; selectedServer still
            // holds the server, so resetConnection can try it again.
            notifyEvent(DlnaEvents.MediaEventType.MEDIA_SERVER_LOST);
        }
    }

    synchronized MediaServer getSelectedServer() {
        return selectedServer;
    }

    synchronized MediaServer getCurrentServer() {
        return serverConnected ? selectedServer : null;
    }

    synchronized boolean isServerConnected() {
        return serverConnected;
    }

    boolean isContentModified() {
        return serverConnected && bridge.isContentModified();
    }

    BrowseContentSuperSet browseContent(String id, int startIndex, int count) throws DlnaException {
        // Not synchronized and not checked against serverConnected; bridge errors reach the
        // caller.
        return bridge.getMediaContent(id, startIndex, count);
    }

    boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing ConnectivityManager or Wi-Fi info counts as disconnected.
        return wifi != null && wifi.isConnected();
    }

    /** Restarts the native control point on a new connection; the selected server is selected again. */
    synchronized void resetConnection() {
        // Recorded before cleanup so getLastEvent reports the network change while the control
        // point restarts; context must already be set by initialize.
        notifyEvent(DlnaEvents.MediaEventType.WIFI_NETWORK_CHANGED);
        bridge.cleanup();
        initialized = bridge.initSdk(getClass().getClassLoader(), context.getFilesDir().getPath());
        if (selectedServer != null) {
            // Reconnects to the same server; on failure it stays selected and lastEvent becomes
            // MEDIA_SERVER_LOST.
            selectServer(selectedServer);
        }
    }

    synchronized void refreshServers() {
        searchServers();
        // Sent even when the search found nothing.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SERVERS_REFRESHED_ACTION));
    }

    // ------------------------------------------------------------ events

    synchronized void notifyEvent(DlnaEvents.MediaEventType event) {
        lastEvent = event;
    }

    synchronized DlnaEvents.MediaEventType getLastEvent() {
        return lastEvent;
    }

    synchronized void addMediaEventListener(MediaEventListener listener) {
        if (!mediaEventListeners.contains(listener)) {
            mediaEventListeners.add(listener);
        }
    }

    /** Hears the zone's player, so that the media event listeners learn when DLNA playback ends. */
    synchronized void addContentListener(ControllerEnums.ZoneType zoneType) {
        // Set.add is false for a known zone, so registration happens once per zone; nothing in
        // this class removes it.
        if (listenedZones.add(zoneType)) {
            PlayerManager.getInstance().addListener(contentListener, zoneType);
        }
    }

    private void notifyMediaChanged(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEndInfo info) {
        List<MediaEventListener> listeners;
        synchronized (this) {
            // Copied under the lock and called outside it, so a listener can call back into the
            // manager without blocking other threads or changing the list being iterated.
            listeners = new ArrayList<>(mediaEventListeners);
        }
        for (MediaEventListener listener : listeners) {
            listener.onMediaChanged(zoneType, mediaType, info);
        }
    }

    // ------------------------------------------------------------ playback

    synchronized void queueItems(List<ItemId> items) {
        loadedItems = new ArrayList<>(items);
    }

    synchronized ItemId[] getItemIds() {
        return loadedItems.toArray(new ItemId[0]);
    }

    synchronized ItemId getSelectedItemId() {
        // Null for the initial -1, an index past the end and an empty queue.
        return queueIndex >= 0 && queueIndex < queue.size() ? queue.get(queueIndex) : null;
    }

    /** The tracks become the play queue and the speaker plays the one at startIndex. */
    PlayerTypes.PlayerResult playItems(List<ItemId> items, int startIndex, ControllerEnums.ZoneType zoneType) {
        synchronized (this) {
            queue.clear();
            queue.addAll(items);
            // startIndex is not checked here; an out-of-range value makes startPlayback return
            // INVALID_URL.
            queueIndex = startIndex;
        }
        // Registered before playback starts so the end of this track reaches the media event
        // listeners.
        addContentListener(zoneType);
        return startPlayback(zoneType);
    }

    PlayerTypes.PlayerResult startPlayback(ControllerEnums.ZoneType zoneType) {
        ItemId item = getSelectedItemId();
        if (item == null) {
            // No selected item maps to INVALID_URL, and zone stays unchanged.
            return PlayerTypes.PlayerResult.INVALID_URL;
        }
        zone = zoneType;
        return PlayerManager.getInstance().play(item.getStreamUrl(), item.getTitleName(), item.getArtist(), item.getAlbum(),
                item.getAlbumArtUri(), PlayerTypes.MediaType.DLNA_MEDIA, zoneType);
    }

    boolean play(ControllerEnums.ZoneType zoneType) {
        return startPlayback(zoneType) == PlayerTypes.PlayerResult.NO_ERROR;
    }

    boolean prepare(PlayerTypes.MediaType mediaType, ControllerEnums.ZoneType zoneType, boolean queued) {
        // Ready only for DLNA media with a selected track; the zone and queued flag are not used.
        return mediaType == PlayerTypes.MediaType.DLNA_MEDIA && getSelectedItemId() != null;
    }

    boolean setPlaybackState(boolean playing, ControllerEnums.ZoneType zoneType) {
        if (playing) {
            PlayerManager.getInstance().resume(zoneType);
        } else {
            PlayerManager.getInstance().pause(zoneType);
        }
        return true;
    }

    void setPlaying(boolean playing) {
        setPlaybackState(playing, zone);
    }

    boolean isPlaying() {
        return PlayerManager.getInstance().isPlaying(zone)
                && PlayerManager.getInstance().getMediaType(zone) == PlayerTypes.MediaType.DLNA_MEDIA;
    }

    /** The next track of the queue plays; false at the end of the queue. */
    boolean skipNext(ControllerEnums.ZoneType zoneType) {
        synchronized (this) {
            // Check and increment share one lock, so concurrent skips can't pass the end: with 3
            // tracks at index 2, 3 >= 3 returns false and the index stays.
            if (queueIndex + 1 >= queue.size()) {
                return false;
            }
            queueIndex++;
        }
        // Runs outside the lock; the index has already moved even if playback fails.
        return startPlayback(zoneType) == PlayerTypes.PlayerResult.NO_ERROR;
    }

    /** The previous track of the queue plays; false at its start. */
    boolean skipPrevious(ControllerEnums.ZoneType zoneType) {
        synchronized (this) {
            // Index 0, or -1 before any play, has no previous track.
            if (queueIndex <= 0) {
                return false;
            }
            queueIndex--;
        }
        return startPlayback(zoneType) == PlayerTypes.PlayerResult.NO_ERROR;
    }

    void skipNext() {
        skipNext(zone);
    }

    void skipPrevious() {
        skipPrevious(zone);
    }

    void stopPlayback() {
        PlayerManager.getInstance().stop(zone);
    }

    PlaybackController getPlaybackController() {
        return null;
    }

    synchronized void release() {
        // Native cleanup comes first; the play queue, loaded items and listeners survive, and
        // initialize is needed before servers can be found again.
        bridge.cleanup();
        initialized = false;
        serverConnected = false;
        selectedServer = null;
        servers.clear();
    }

    private static class InstanceHolder {
        private static final DlnaManager2 INSTANCE = new DlnaManager2();
    }
}
