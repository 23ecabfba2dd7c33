/*
 * Plays each zone's track by decoding it in a per-zone MediaRecorderGst and pushing it over TCP to
 * the zone's speaker, one chunk each time the controller asks. A zone moves from STOPPED to
 * STARTING in play(), to PLAYING on onPlaybackStarted and to PAUSED on onPlaybackPaused, then back
 * to STOPPED in stop() or at the end of a track. play, sendNextChunk and stop synchronize on the
 * singleton, so a chunk request waits until a recorder reset has finished. Services register
 * PlaybackHandlers through invoke(391747), and getHandler finds them again by media type, so a
 * service can take over next, previous and shuffle. State, end, position and audio-source events
 * are posted to the main thread.
 */
package com.solrovia.playfi.sdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayerSingleton;
import com.solrovia.playfi.sdk.controller.PublicPlayer;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.player.PlaybackSettings.PlaybackMode;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEndInfo;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player: plays a service's track (a file or a URL) in a zone. The track is decoded by the
 * GStreamer recorder (one pipeline per zone) and streamed to the zone's speaker chunk by chunk, as
 * the speaker asks for it through the controller (track changed, metadata, track data and acks).
 * The controller hands its streaming requests to this class, which it knows as its
 * {@link PublicPlayer}.
 */
public class PlayerManager extends PublicPlayer {

    private static final String TAG = "sdk.player";
    /**
     * There is one Zone per ZoneType constant, indexed by the constant's ordinal throughout the
     * class.
     */
    private static final int ZONES = ZoneType.values().length;
    /**
     * Only zones whose ordinal is below 4 can play. play() returns UNSUPPORTED for the rest, and
     * validateTrack clamps their index to 3.
     */
    private static final int PIPELINES = 4;
    /**
     * This many bytes are streamed and acked per chunk, and the same value is passed to
     * setOutputHost, so the recorder's output and the acks agree.
     */
    static final int CHUNK_SIZE = 32768;

    /**
     * The zone states: play() sets STARTING, onPlaybackStarted sets PLAYING, onPlaybackPaused sets
     * PAUSED, and stop() or an unhandled end of track sets STOPPED.
     */
    private static final int STOPPED = 0, STARTING = 1, PLAYING = 2, PAUSED = 3;

    /**
     * Class initialization creates the single instance once, the first time getInstance runs.
     */
    private static class InstanceHolder {
        private static final PlayerManager INSTANCE = new PlayerManager();
    }

    public static PlayerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** A zone's player. */
    private static class Zone {
        int state = STOPPED;
        TrackInfo track;
        MediaType mediaType = MediaType.NO_MEDIA;
        MediaRecorderGst recorder;
        /**
         * These hold the host and port from openStream; while they are null or -1, play() asks
         * PlayerSingleton for the speaker's address and audio port.
         */
        String streamHost;
        int streamPort = -1;
        boolean shuffle;
        /**
         * This indexes repeat=off, repeat=all and repeat=one, so it stays in the range 0 to 2.
         */
        int repeat;
        /**
         * The list is copy-on-write, so add and remove may run while a posted runnable iterates it
         * on the main thread.
         */
        final List<PlayerStateListener> listeners = new CopyOnWriteArrayList<>();
    }

    private final Zone[] zones = new Zone[ZONES];
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AudioSourceListener> audioSourceListeners = new CopyOnWriteArrayList<>();
    private final List<WebServerCallback> webServerCallbacks = new CopyOnWriteArrayList<>();
    private final List<PlaybackHandler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Until initialize() runs, this list is empty, so getHandler finds no handler and each service
     * hook falls back to the player's own behaviour.
     */
    private List<MediaSource> sources = new ArrayList<>();
    private Context context;
    private ZoneType activeZone = ZoneType.ZONE_0;
    private boolean keepScreenOn;
    private boolean pauseDuringCall;
    private boolean timedOut;
    /**
     * Opcode 391811 writes this value and opcode 391812 reads it; it starts at 10.
     */
    private int opusComplexity = 10;
    private Object[] bigRemoteViewResources;
    private boolean bigRemoteViewEnabled;

    private PlayerManager() {
        for (int zone = 0; zone < ZONES; zone++) {
            zones[zone] = new Zone();
        }
    }

    // ---------------------------------------------------------------- setup

    public void initialize(Context context, List<MediaSource> capabilities) {
        // The singleton keeps the application context, which lives as long as the process, rather
        // than whatever context the caller passed.
        this.context = context.getApplicationContext();
        // The caller's list is kept as it is rather than copied, so later changes to it affect
        // getHandler.
        this.sources = capabilities;
    }

    /**
     * The streaming side that the controller calls: this player.
     */
    public PublicPlayer getControllerCallback() {
        return this;
    }

    public void setNotificationResources(int layout, int bigLayout, int kindleLayout, int timeoutLayout,
                                         int kindleTimeoutLayout, int trackNameView, int subTextView, int subTextView2,
                                         int smallIcon, int albumArtView, int defaultArt, int defaultNoSkinArt,
                                         int timeoutTextView, int timeoutString, int nextButton, int previousButton,
                                         int playPauseButton, int closeButton, int play, int bigPlay, int pause,
                                         int bigPause, int next, int bigNext, int nextUnavailable, int bigNextUnavailable,
                                         int bigPrevious, int bigPreviousUnavailable, Class<?> activityClass) {
        // The ids reach the helper as one positional array in this fixed order, so the order of
        // the parameters and of the array entries must change together. The context is null if
        // initialize() has not run yet.
        PlayerNotificationHelper.getInstance().setResources(context, new int[]{layout, bigLayout, kindleLayout,
                timeoutLayout, kindleTimeoutLayout, trackNameView, subTextView, subTextView2, smallIcon, albumArtView,
                defaultArt, defaultNoSkinArt, timeoutTextView, timeoutString, nextButton, previousButton, playPauseButton,
                closeButton, play, bigPlay, pause, bigPause, next, bigNext, nextUnavailable, bigNextUnavailable,
                bigPrevious, bigPreviousUnavailable}, activityClass);
    }

    public void setBigRemoteViewResources(int opcode, Object[] resources) {
        // Runs through invoke, so the opcode picks the branch; only 391814 stores the array.
        invoke(opcode, resources);
    }

    public void setBigRemoteViewEnabled(boolean enabled) {
        bigRemoteViewEnabled = enabled;
    }

    // ---------------------------------------------------------------- listeners

    public void addAudioSourceListener(AudioSourceListener listener) {
        audioSourceListeners.add(listener);
    }

    public void removeAudioSourceListener(AudioSourceListener listener) {
        audioSourceListeners.remove(listener);
    }

    public void addWebServerCallback(WebServerCallback callback) {
        webServerCallbacks.add(callback);
    }

    public void removeWebServerCallback(WebServerCallback callback) {
        webServerCallbacks.remove(callback);
    }

    public void addListener(PlayerStateListener listener, ZoneType zone) {
        // The contains check ignores a second add of the same listener, so each listener hears
        // each event of a zone only once.
        List<PlayerStateListener> listeners = zones[zone.ordinal()].listeners;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerStateListener listener, ZoneType zone) {
        zones[zone.ordinal()].listeners.remove(listener);
    }

    /**
     * Listens to every zone.
     */
    public void addListener(PlayerStateListener listener) {
        // Each zone gets the listener through the duplicate-checked add, so zones it already
        // listens to are not doubled.
        for (ZoneType zone : ZoneType.values()) {
            addListener(listener, zone);
        }
    }

    public void removeListener(PlayerStateListener listener) {
        for (ZoneType zone : ZoneType.values()) {
            removeListener(listener, zone);
        }
    }

    /**
     * From here down to registerPlayErrorCallback, each method is another name for adding or
     * removing one listener on one zone.
     */
    public void addPlayerListener(PlayerStateListener listener, ZoneType zone) {
        addListener(listener, zone);
    }

    public void removePlayerListener(PlayerStateListener listener, ZoneType zone) {
        removeListener(listener, zone);
    }

    public void registerListener(PlayerStateListener listener, ZoneType zone) {
        addListener(listener, zone);
    }

    public void unregisterListener(PlayerStateListener listener, ZoneType zone) {
        removeListener(listener, zone);
    }

    /**
     * Despite its name, this adds the listener; listeners registered earlier stay.
     */
    public void setPlayerListener(PlayerStateListener listener, ZoneType zone) {
        addListener(listener, zone);
    }

    public void addPlaybackListener(PlayerStateListener listener, ZoneType zone) {
        addListener(listener, zone);
    }

    public void addPlaybackPositionListener(PlayerStateListener listener, ZoneType zone) {
        addListener(listener, zone);
    }

    public void setPlaybackPositionListener(PlayerStateListener listener, ZoneType zone) {
        addListener(listener, zone);
    }

    public void registerPlayErrorCallback(PlayerStateListener listener, ZoneType zone) {
        addListener(listener, zone);
    }

    /**
     * The listeners hear the zone's events on the main thread.
     */
    private void notifyState(final int zone, final PlaybackEvent event) {
        // The media type is read when the event is posted, not when it runs, so listeners get the
        // type that was current at the event. The listener list is read when the runnable runs.
        final MediaType mediaType = zones[zone].mediaType;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerStateListener listener : zones[zone].listeners) {
                    listener.onPlayerStateChanged(ZoneType.values()[zone], mediaType, event);
                }
            }
        });
    }

    private void notifyEnded(final int zone, final MediaType mediaType, final PlaybackEndInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerStateListener listener : zones[zone].listeners) {
                    // A stream error goes to onMediaError; an end of track or a stop goes to
                    // onPlaybackEnded.
                    if (info == PlaybackEndInfo.STREAM_ERROR) {
                        listener.onMediaError(ZoneType.values()[zone], mediaType, info);
                    } else {
                        listener.onPlaybackEnded(ZoneType.values()[zone], mediaType, info);
                    }
                }
            }
        });
    }

    private void setMediaType(final int zone, final MediaType mediaType) {
        final MediaType previous = zones[zone].mediaType;
        zones[zone].mediaType = mediaType;
        // Audio-source listeners hear only real changes; for example, two tracks of the same type
        // played in a row give one notice.
        if (previous != mediaType) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AudioSourceListener listener : audioSourceListeners) {
                        listener.onAudioContentSourceChanged(ZoneType.values()[zone], previous, mediaType);
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------- playing

    /**
     * Plays a track in the zone: checks that the recorder can read it, sets it up for the zone's
     * speaker and tells the speaker that the track changed. A null uri stops the zone and clears its
     * track.
     */
    public PlayerResult play(String uri, String title, String artist, String album, String artUrl,
                             MediaType mediaType, ZoneType zone) {
        return play(new TrackInfo(uri, title, artist, album, artUrl), mediaType, zone);
    }

    /**
     * Plays a stream URL (radio); the album field carries the station.
     */
    public PlayerResult playUrl(String url, String album, String title, String artist, String genre, String artUrl,
                                MediaType mediaType, ZoneType zone) {
        TrackInfo track = new TrackInfo(genre, null, artist, null, album, null, artUrl, 0, title, url);
        // A URL takes the same path as a queued track, including the recorder's type check.
        return play(track, mediaType, zone);
    }

    /**
     * Plays a track of a service's queue as it is, so the zone's track keeps its ids and the list
     * (genre name and id) it comes from.
     */
    public synchronized PlayerResult play(TrackInfo track, MediaType mediaType, ZoneType zoneType) {
        int zone = zoneType.ordinal();
        Zone z = zones[zone];
        // A null URI works as a stop command: the zone stops, its track is cleared, and the result
        // is still NO_ERROR.
        if (track.getSongURI() == null) {
            stop(zoneType);
            z.track = null;
            return PlayerResult.NO_ERROR;
        }
        // For example, a zone with ordinal 4 returns UNSUPPORTED before any recorder is created or
        // reset.
        if (zone >= PIPELINES) {
            return PlayerResult.UNSUPPORTED;
        }
        // Validation runs before the reset, so a URI the recorder rejects leaves the zone's
        // current stream untouched.
        PlayerResult result = validateTrack(track.getSongURI(), zoneType);
        if (result != PlayerResult.NO_ERROR) {
            return result;
        }
        MediaRecorderGst recorder = getRecorder(zone);
        recorder.reset(zone);
        recorder.setAudioFileLocation(zone, track.getSongURI());
        // Values from openStream take precedence over the speaker address and port known to
        // PlayerSingleton.
        String host = z.streamHost != null ? z.streamHost : PlayerSingleton.getInstance().getSpeakerAddress(zone);
        int port = z.streamPort > 0 ? z.streamPort : PlayerSingleton.getInstance().getSpeakerAudioPort(zone);
        // With no address or port, nothing can be sent, so the zone is stopped; the previous track
        // object stays in the zone.
        if (host == null || port <= 0) {
            stop(zoneType);
            return PlayerResult.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
        }
        // The recorder's own channel count, sample rate, depth and bitrate are used as PCM output
        // towards host:port over tcp. If this setup or prepare fails, the zone stops.
        if (!recorder.setOutputHost(zone, "tcp", host + ":" + port, MediaRecorderGst.ENCODING_PCM,
                recorder.getChannels(zone), recorder.getSampleRate(zone), recorder.getDepth(zone),
                recorder.getBitrate(zone), 0, 5000, 1500, CHUNK_SIZE, false, 3)
                || !recorder.prepare(zone)) {
            stop(zoneType);
            return PlayerResult.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
        }
        // The track, state and media type are only updated once the output is ready, so every
        // failure above leaves them as they were.
        z.track = track;
        z.state = STARTING;
        setMediaType(zone, mediaType);
        // The three end-of-data flags are cleared for the new track, so flags left by the previous
        // track do not end it at its first chunk request.
        setTranscodingCompleted(false, zone);
        setAlreadySentAllTheData(false, zone);
        setTrackDataRequestDeferred(false, zone);
        // Track changes are allowed before the speaker is told of one. The speaker then asks for
        // data, which arrives through sendFirstChunk and sendNextChunk.
        PlayerSingleton.getInstance().allowTrackChange(zone);
        PlayerSingleton.getInstance().sendTrackChanged(zone);
        return PlayerResult.NO_ERROR;
    }

    /**
     * The recorder is created lazily, once per zone index, and its listeners are attached only at
     * creation, so they are never added twice. Without a context, the recorder gets an empty files
     * path.
     */
    private MediaRecorderGst getRecorder(final int zone) {
        Zone z = zones[zone];
        if (z.recorder == null) {
            z.recorder = new MediaRecorderGst(zone, context == null ? "" : context.getFilesDir().getPath());
            z.recorder.setOnCompletionListener(new MediaRecorderGst.OnCompletionListener() {
                @Override
                public void onCompletion(int index, MediaRecorderGst recorder) {
                    // A finished decode only sets the completed flag; the end of the track is
                    // detected when streamData later returns false.
                    setTranscodingCompleted(true, index);
                }
            });
            z.recorder.setOnErrorListener(new MediaRecorderGst.OnErrorListener() {
                @Override
                public boolean onError(int index, MediaRecorderGst recorder, int what, int extra, String message) {
                    SdkLogger.d(TAG, "recorder error " + what + "/" + extra + ": " + message);
                    // A recorder error reaches the zone's listeners as STREAM_ERROR, through
                    // onMediaError, with the zone's current media type.
                    notifyEnded(index, zones[index].mediaType, PlaybackEndInfo.STREAM_ERROR);
                    return false;
                }
            });
            // the stream's Icecast tags (its title as it changes) go to the zone's service
            z.recorder.setOnGotIcecastTagsListener(new MediaRecorderGst.OnGotIcecastTagsListener() {
                @Override
                public void onGotIcecastTags(int index, String name, String genre, String url, String title, String description) {
                    // The handler is looked up from the zone's media type when the tags arrive, so
                    // a zone that has changed service sends them to the new service.
                    PlaybackHandler handler = getHandler(zones[index].mediaType);
                    if (handler != null) {
                        handler.updateNowPlaying(ZoneType.values()[index], name, genre, url, title, description);
                    }
                }
            });
        }
        return z.recorder;
    }

    /**
     * Checks that the recorder can play the file or URL: NO_ERROR or the reason it cannot.
     */
    public PlayerResult validateTrack(String uri, ZoneType zone) {
        // A null or empty URI is rejected without touching or creating a recorder.
        if (uri == null || uri.isEmpty()) {
            return PlayerResult.INVALID_URL;
        }
        // For example, zone ordinal 5 is checked with recorder 3, and an unused zone 2 gets its
        // recorder created here.
        int index = Math.min(zone.ordinal(), PIPELINES - 1);
        int code = getRecorder(index).checkType(index, uri);
        // A code that is a valid PlayerResult ordinal becomes that constant; any other code, such
        // as -1, becomes ERROR_IN_CHECKTYPE.
        return code >= 0 && code < PlayerResult.values().length ? PlayerResult.values()[code] : PlayerResult.ERROR_IN_CHECKTYPE;
    }

    public PlayerResult checkStreamUrl(String url, ZoneType zone) {
        return validateTrack(url, zone);
    }

    @Override
    public void openStream(String host, int port, int zone) {
        // These values apply to the next play() in this zone and are cleared by onZoneReleased.
        zones[zone].streamHost = host;
        zones[zone].streamPort = port;
    }

    @Override
    public void sendFirstChunk(int zone) {
        // The first request also sets the data-requested flag; after that, it streams exactly like
        // the following requests.
        setDataRequested(true, zone);
        sendNextChunk(zone);
    }

    /**
     * Streams the next chunk of the zone's track to its speaker and acks it; at the end of the
     * track acks 0. It waits while play() or stop() resets the recorder, so a chunk that the speaker
     * asks for then is not taken for the end of the track.
     */
    @Override
    public synchronized void sendNextChunk(int zone) {
        // Because this method is synchronized, a request arriving during play() or stop() waits
        // until the reset is done, instead of reading a recorder in mid-reset.
        MediaRecorderGst recorder = zones[zone].recorder;
        // The in-stream flag brackets only the read, so others can tell when a chunk is being
        // produced.
        setInStreamData(true, zone);
        boolean streamed = recorder != null && zones[zone].track != null && recorder.streamData(zone, CHUNK_SIZE);
        setInStreamData(false, zone);
        // No recorder, no track, or a failed read all count as the end of data and set both end
        // flags.
        if (!streamed) {
            setTranscodingCompleted(true, zone);
            setAlreadySentAllTheData(true, zone);
        } else {
            notifyPosition(zone, recorder.getDuration(zone), recorder.getCurrentPosition(zone));
        }
        // The ack is 32768 after a streamed chunk and 0 at the end, whatever number of bytes the
        // recorder actually wrote.
        sendTrackDataAck(zone, streamed ? CHUNK_SIZE : 0);
    }

    private void notifyPosition(final int zone, final long duration, final long position) {
        final MediaType mediaType = zones[zone].mediaType;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerStateListener listener : zones[zone].listeners) {
                    listener.onPlaybackPosition(ZoneType.values()[zone], mediaType, duration, position);
                }
            }
        });
    }

    /**
     * Moves the zone's track to the position (ms) and tells the speaker.
     */
    public boolean seekTo(ZoneType zoneType, int positionMs) {
        int zone = zoneType.ordinal();
        MediaRecorderGst recorder = zones[zone].recorder;
        // A stopped zone or one without a recorder refuses the seek and tells the speaker nothing.
        if (recorder == null || zones[zone].state == STOPPED) {
            return false;
        }
        setInSeekTo(true, zone);
        boolean seeked = recorder.seekTo(zone, positionMs);
        setInSeekTo(false, zone);
        // The speaker is told of the seek only when the recorder's seek succeeded, because the &&
        // stops at false.
        return seeked && PlayerSingleton.getInstance().sendTrackSeek(zone, positionMs);
    }

    @Override
    public void onPlaybackStarted(int zone) {
        Zone z = zones[zone];
        // Leaving PAUSED counts as RESUMED; any other state counts as a fresh start, and only a
        // fresh start sends the track's metadata.
        boolean resumed = z.state == PAUSED;
        z.state = PLAYING;
        // The zone that started last becomes the active zone, so the notification follows it.
        activeZone = ZoneType.values()[zone];
        notifyState(zone, resumed ? PlaybackEvent.RESUMED : PlaybackEvent.PLAY_STARTED);
        if (!resumed) {
            sendMetadataUpdate(zone);
        }
        updateNotification(zone);
        if (keepScreenOn && context != null) {
            PlayerNotificationHelper.getInstance().scheduleScreenWake(context);
        }
    }

    @Override
    public void onPlaybackPaused(int zone) {
        // A pause that arrives after a stop is ignored, so a stopped zone never turns into PAUSED.
        if (zones[zone].state != STOPPED) {
            zones[zone].state = PAUSED;
        }
    }

    @Override
    public void notifyPaused(int zone) {
        // Listeners and the notification learn of the pause here, separately from the state change
        // in onPlaybackPaused.
        notifyState(zone, PlaybackEvent.PAUSED);
        updateNotification(zone);
    }

    @Override
    public void onZoneReleased(int zone) {
        // A zone still playing is released first; the stream host and port are cleared either way,
        // so the next play asks PlayerSingleton again.
        if (zones[zone].state != STOPPED) {
            release(ZoneType.values()[zone]);
        }
        zones[zone].streamHost = null;
        zones[zone].streamPort = -1;
    }

    /**
     * Tells the speaker the track's title, artist, album and the web-server address of its art.
     */
    private void sendMetadataUpdate(int zone) {
        Zone z = zones[zone];
        TrackInfo track = z.track;
        if (track == null) {
            return;
        }
        String artUrl = track.getAlbumArtURI();
        for (WebServerCallback callback : webServerCallbacks) {
            // Each web-server callback in turn can turn a local art path into a hosted URL, or
            // supply default art when there is none. For example, a path /x.jpg is replaced by the
            // first callback, while an http URL passes through every callback unchanged. With no
            // callbacks, a local path is sent as it is.
            if (artUrl != null && !artUrl.isEmpty() && !artUrl.startsWith("http")) {
                artUrl = callback.getHostedFileUrl(ZoneType.values()[zone], artUrl);
            }
            if (artUrl == null || artUrl.isEmpty()) {
                artUrl = callback.getDefaultArtUrl(z.mediaType);
            }
        }
        MediaRecorderGst recorder = z.recorder;
        // A missing art URL is sent as an empty string, and the duration and position are sent as
        // 0 when the zone has no recorder.
        PlayerSingleton.getInstance().sendMetadataUpdate(zone, track.getSongName(), track.getArtistName(),
                track.getAlbumName(), track.getGenreName(), artUrl == null ? "" : artUrl,
                recorder == null ? 0 : recorder.getDuration(zone), recorder == null ? 0 : recorder.getCurrentPosition(zone));
    }

    private void updateNotification(int zone) {
        // Only the active zone drives the single notification; events in other zones leave it
        // alone.
        if (ZoneType.values()[zone] == activeZone) {
            PlayerNotificationHelper.getInstance().showNotification(activeZone, zones[zone].track,
                    zones[zone].state == PLAYING, canSkipTrack(zone), timedOut);
        }
    }

    /**
     * The speaker reached the end of the track, or the user skips: the zone's service is told, and
     * plays its next track (through its listener or its playback handler).
     */
    @Override
    public boolean playNextTrack(int zone, boolean userSkip, boolean endOfTrack, boolean fromSpeaker) {
        Zone z = zones[zone];
        MediaType mediaType = z.mediaType;
        // A speaker reporting the end of a track that was already stopped neither notifies anyone
        // nor asks a service for more.
        if (endOfTrack && z.state == STOPPED) {
            // the end of a track that was stopped: nothing goes on
            return false;
        }
        PlaybackHandler handler = getHandler(mediaType);
        // The service gets the first say; if gotoNext returns true, the service is playing the
        // next track and the player does nothing more.
        if (handler != null && handler.gotoNext(mediaType, userSkip, ZoneType.values()[zone])) {
            return true;
        }
        // Only a real end of track marks the zone STOPPED and sends END_OF_TRACK; a user skip that
        // no handler takes leaves the state as it is and reports STOPPED to the end listeners.
        if (endOfTrack) {
            z.state = STOPPED;
            notifyState(zone, PlaybackEvent.END_OF_TRACK);
        }
        notifyEnded(zone, mediaType, endOfTrack ? PlaybackEndInfo.END_OF_TRACK : PlaybackEndInfo.STOPPED);
        // The result is true when the zone has listeners, that is, someone who might start the
        // next track after the end notice.
        return !z.listeners.isEmpty();
    }

    @Override
    public boolean playPreviousTrack(int zone, boolean rewind) {
        Zone z = zones[zone];
        PlaybackHandler handler = getHandler(z.mediaType);
        ZoneType zoneType = ZoneType.values()[zone];
        // Both calls must succeed; the rewind flag is passed on as the boolean of each.
        if (handler != null && handler.canGoPrevious(z.mediaType, rewind, zoneType)
                && handler.skipPrevious(z.mediaType, rewind, zoneType)) {
            return true;
        }
        // without a service step back, the track starts again
        return z.track != null && play(z.track, z.mediaType, zoneType) == PlayerResult.NO_ERROR;
    }

    public void skipForward(ZoneType zone) {
        // A skip from the app counts as a user skip that is not an end of track.
        playNextTrack(zone.ordinal(), true, false, false);
    }

    /**
     * Whether the zone's service lets the user go to the next (forward) or previous track.
     */
    private boolean canChangeTrack(ZoneType zone, boolean forward) {
        Zone z = zones[zone.ordinal()];
        PlaybackHandler handler = getHandler(z.mediaType);
        if (handler != null) {
            // Note the fixed true passed to the handler. Without a handler, any zone that is not
            // stopped may change track.
            return forward ? handler.canGoNext(z.mediaType, true, zone) : handler.canGoPrevious(z.mediaType, true, zone);
        }
        return z.state != STOPPED;
    }

    @Override
    public boolean canSkipTrack(int zone) {
        return canChangeTrack(ZoneType.values()[zone], true);
    }

    public boolean isReadyForSkip(ZoneType zone) {
        // A zone stays not ready while it is STARTING, that is, between play() and the speaker's
        // start.
        return zones[zone.ordinal()].state != STARTING;
    }

    /**
     * The playback handler that the service of the media type handed in (the one of its package).
     */
    private PlaybackHandler getHandler(MediaType mediaType) {
        for (MediaSource source : sources) {
            for (PlaybackHandler handler : handlers) {
                // The first source whose media type matches decides, and the handler must have
                // been loaded in that source's class's package. Sources are searched in the order
                // given to initialize, and handlers in the order they registered.
                if (source.getMediaType() == mediaType && handler.getClass().getPackage() == source.getClass().getPackage()) {
                    return handler;
                }
            }
        }
        return null;
    }

    @Override
    public void pause(int zone) {
        // This is the controller's pause, which pauses the recorder. The ZoneType form below goes
        // through PlayerSingleton instead.
        MediaRecorderGst recorder = zones[zone].recorder;
        if (recorder != null) {
            recorder.pause(zone);
        }
    }

    public void pause(ZoneType zone) {
        PlayerSingleton.getInstance().pause(zone.ordinal());
    }

    public void resume(ZoneType zone) {
        PlayerSingleton.getInstance().resume(zone.ordinal());
    }

    /**
     * Pauses the zone because its playback timed out (the user was away): the notification says
     * so until the timeout is cleared.
     */
    public void pausePlayback(ZoneType zone) {
        // The timeout flag is shared by all zones and is set before pausing, so the notification
        // drawn for the pause already shows the timeout.
        timedOut = true;
        pause(zone);
    }

    public void resumePlayback(ZoneType zone) {
        // The flag is cleared, and the notification redrawn, before resuming.
        clearTimeoutState();
        resume(zone);
    }

    @Override
    public void resumeRemotePlayback(int zone, boolean fromSpeaker) {
        resume(ZoneType.values()[zone]);
    }

    /**
     * The phone streams every track itself (the speaker never fetches one by URL).
     */
    @Override
    public boolean isLocalPlayback(int zone) {
        // A zone with a track counts as local playback, even while it is stopped.
        return zones[zone].track != null;
    }

    @Override
    public boolean isRemotePlayback(int zone) {
        return false;
    }

    @Override
    public void toggleShuffle(int zone) {
        Zone z = zones[zone];
        // The player's flag flips even when no handler exists; the speaker always gets the
        // resulting mode.
        z.shuffle = !z.shuffle;
        PlaybackHandler handler = getHandler(z.mediaType);
        if (handler != null) {
            handler.toggleShuffle();
        }
        PlayerSingleton.getInstance().sendPlayMode(zone, z.shuffle ? "shuffle=on" : "shuffle=off");
    }

    @Override
    public void toggleRepeat(int zone) {
        Zone z = zones[zone];
        // The modes cycle in order: 0 off, then 1 all, then 2 one, then back to 0.
        z.repeat = (z.repeat + 1) % 3;
        PlayerSingleton.getInstance().sendPlayMode(zone, new String[]{"repeat=off", "repeat=all", "repeat=one"}[z.repeat]);
    }

    public void setShuffleEnabled(MediaType mediaType, boolean enabled) {
        for (int zone = 0; zone < ZONES; zone++) {
            // Only zones of that type whose flag differs are changed and told; handlers are not
            // called here.
            if (zones[zone].mediaType == mediaType && zones[zone].shuffle != enabled) {
                zones[zone].shuffle = enabled;
                PlayerSingleton.getInstance().sendPlayMode(zone, enabled ? "shuffle=on" : "shuffle=off");
            }
        }
    }

    /**
     * Stops the zone's stream; its track stays as the now-playing one until the next track.
     */
    public synchronized void stop(ZoneType zoneType) {
        int zone = zoneType.ordinal();
        Zone z = zones[zone];
        // The recorder is reset, and transcoding marked complete, on every call; the STOPPED event
        // only on the first call, so a repeated stop does not notify twice.
        if (z.recorder != null) {
            z.recorder.reset(zone);
        }
        setTranscodingCompleted(true, zone);
        if (z.state != STOPPED) {
            z.state = STOPPED;
            notifyState(zone, PlaybackEvent.STOPPED);
            if (zoneType == activeZone) {
                // The notification belongs to the active zone, so only stopping that zone
                // dismisses it.
                PlayerNotificationHelper.getInstance().dismissNotification();
            }
        }
    }

    /**
     * Stops the zone and forgets its track and service.
     */
    public void release(ZoneType zone) {
        // After stopping, the track is cleared and the media type set to NO_MEDIA, which tells
        // audio-source listeners if the type changed.
        stop(zone);
        zones[zone.ordinal()].track = null;
        setMediaType(zone.ordinal(), MediaType.NO_MEDIA);
    }

    public void activateZone(ZoneType zone) {
        activeZone = zone;
        updateNotification(zone.ordinal());
    }

    // ---------------------------------------------------------------- activity hooks

    public void onResume() {
        updateNotification(activeZone.ordinal());
    }

    public void onStop() {
        // Each zone that is not stopped lets its service know the app is closing, then is
        // released; the notification is dismissed even if no zone was playing.
        for (int zone = 0; zone < ZONES; zone++) {
            if (zones[zone].state != STOPPED) {
                PlaybackHandler handler = getHandler(zones[zone].mediaType);
                if (handler != null) {
                    handler.onAppClosed();
                }
                release(ZoneType.values()[zone]);
            }
        }
        PlayerNotificationHelper.getInstance().dismissNotification();
    }

    /**
     * The user touched a screen; the player keeps no inactivity timer of its own.
     */
    public void onUserInteraction() {
    }

    public void clearTimeoutState() {
        timedOut = false;
        updateNotification(activeZone.ordinal());
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public boolean isPauseDuringCall() {
        return pauseDuringCall;
    }

    public void setPauseDuringCall(boolean pauseDuringCall) {
        this.pauseDuringCall = pauseDuringCall;
    }

    // ---------------------------------------------------------------- state

    public boolean isPlaying(ZoneType zone) {
        int state = zones[zone.ordinal()].state;
        // STARTING counts as playing here, so a track counts as playing from the moment play()
        // accepts it.
        return state == PLAYING || state == STARTING;
    }

    /** Where the zone's track is (ms). */
    public long getPosition(ZoneType zone) {
        MediaRecorderGst recorder = zones[zone.ordinal()].recorder;
        // A zone without a recorder is at position 0.
        return recorder == null ? 0 : recorder.getCurrentPosition(zone.ordinal());
    }

    public boolean isPaused(ZoneType zone) {
        return zones[zone.ordinal()].state == PAUSED;
    }

    public boolean isIdle(ZoneType zone) {
        return zones[zone.ordinal()].state == STOPPED;
    }

    /**
     * The methods down to hasActivePlayer are other names for isPlaying, isPaused and not isIdle.
     */
    public boolean isZonePlaying(ZoneType zone) {
        return isPlaying(zone);
    }

    public boolean isPlayingInZone(ZoneType zone) {
        return isPlaying(zone);
    }

    public boolean isZonePaused(ZoneType zone) {
        return isPaused(zone);
    }

    public boolean isZoneActive(ZoneType zone) {
        return !isIdle(zone);
    }

    public boolean hasActivePlayer(ZoneType zone) {
        return !isIdle(zone);
    }

    public boolean isPlayerBusy(ZoneType zone) {
        return zones[zone.ordinal()].state == STARTING;
    }

    boolean isAnyZonePlaying() {
        for (Zone z : zones) {
            // Unlike isPlaying, this counts only PLAYING; a zone that is still STARTING does not
            // count.
            if (z.state == PLAYING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a zone plays (or, with paused, has paused) media of the type.
     */
    boolean isMediaTypeInState(MediaType mediaType, boolean paused) {
        for (Zone z : zones) {
            // MediaSource.isPlaybackPlaying and isPlaybackPaused rely on this: paused asks for
            // PAUSED, otherwise PLAYING or STARTING qualifies.
            if (z.mediaType == mediaType && (paused ? z.state == PAUSED : z.state == PLAYING || z.state == STARTING)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The zone's connection state in the controller's numbering: 4 streaming, 5 paused, 3 paired.
     */
    public int getZoneStatus(ZoneType zone) {
        // Paused is checked first: a PAUSED zone gives 5, PLAYING or STARTING gives 4, an idle
        // paired zone gives 3, and anything else gives 0.
        return isPaused(zone) ? 5 : isPlaying(zone) ? 4 : PlayerSingleton.getInstance().isZonePaired(zone.ordinal()) ? 3 : 0;
    }

    public PlaybackMode getPlaybackMode(ZoneType zone) {
        return isIdle(zone) ? PlaybackMode.STANDARD : PlaybackMode.LOCAL;
    }

    public MediaType getMediaType(ZoneType zone) {
        // A null zone gives null rather than an exception; the getters down to getAudioSource are
        // other names for this one.
        return zone == null ? null : zones[zone.ordinal()].mediaType;
    }

    public MediaType getCurrentMediaType(ZoneType zone) {
        return getMediaType(zone);
    }

    public MediaType getSystemMediaType(ZoneType zone) {
        return getMediaType(zone);
    }

    public MediaType getZoneMediaType(ZoneType zone) {
        return getMediaType(zone);
    }

    public MediaType getAudioSource(ZoneType zone) {
        return getMediaType(zone);
    }

    @Override
    public TrackInfo getCurrentTrack(int zone) {
        // This returns the zone's own TrackInfo, the object that updateNowPlayingSource changes in
        // place.
        return zones[zone].track;
    }

    public TrackInfo getCurrentTrack(ZoneType zone) {
        return getCurrentTrack(zone.ordinal());
    }

    public TrackInfo getNowPlayingTrack(ZoneType zone) {
        return getCurrentTrack(zone.ordinal());
    }

    public TrackInfo getMetadata(ZoneType zone) {
        return getCurrentTrack(zone.ordinal());
    }

    /**
     * The now-playing track's art: its file when it is one on the phone, else the default art when
     * asked for.
     */
    public Bitmap getAlbumArt(boolean defaultIfNone, ZoneType zone) {
        TrackInfo track = getCurrentTrack(zone.ordinal());
        // An art URI that is not a readable file, such as an http URL, decodes to null and falls
        // through to the default art.
        Bitmap art = track == null || track.getAlbumArtURI() == null ? null : BitmapFactory.decodeFile(track.getAlbumArtURI());
        // A default art id of 0 means no default, so null is returned.
        if (art == null && defaultIfNone && context != null && PlayerNotificationHelper.getInstance().getDefaultArt() != 0) {
            art = BitmapFactory.decodeResource(context.getResources(), PlayerNotificationHelper.getInstance().getDefaultArt());
        }
        return art;
    }

    /**
     * Renames the now-playing track's source (the playlist id it plays from).
     */
    public void updateNowPlayingSource(String sourceId, ZoneType zone) {
        TrackInfo track = getCurrentTrack(zone.ordinal());
        if (track != null) {
            // The zone's TrackInfo is changed in place, so anyone holding it from getCurrentTrack
            // sees the new id.
            track.setGenreId(sourceId);
        }
    }

    // ---------------------------------------------------------------- keyed calls

    /**
     * The keyed calls of the services and screens (the first argument of most is the caller's key).
     */
    public Object invoke(int opcode, Object[] args) {
        // Each opcode expects its arguments at fixed positions and of fixed types: a handler at
        // args[0], a ZoneType at args[1], then a Boolean or an Integer at args[2] or args[1]. A
        // wrong type makes the cast throw. Unknown opcodes are only logged.
        switch (opcode) {
            case 391747:
                // a service hands in its playback handler
                if (args[0] instanceof PlaybackHandler && !handlers.contains(args[0])) {
                    // Registering the same handler twice keeps a single copy.
                    handlers.add((PlaybackHandler) args[0]);
                }
                return null;
            case 391802:
                // may the zone go to the next (true) or previous (false) track
                return canChangeTrack((ZoneType) args[1], (Boolean) args[2]);
            case 391808:
                // the service is not supported with this partner: its zone stops
                stop((ZoneType) args[1]);
                return null;
            case 391811:
                opusComplexity = (Integer) args[1];
                return null;
            case 391812:
                return opusComplexity;
            case 391814:
                // The whole array is stored, key included.
                bigRemoteViewResources = args;
                return null;
            default:
                SdkLogger.d(TAG, "invoke " + opcode);
                return null;
        }
    }

    /**
     * Both sendEvent and postEvent run invoke at once on the caller's thread; neither posts to a
     * handler.
     */
    public void sendEvent(int opcode, Object[] args) {
        invoke(opcode, args);
    }

    public void postEvent(int opcode, Object[] args) {
        invoke(opcode, args);
    }

    /**
     * A zone's event: 9932694 brings the now-playing info of a stream that changes on its own (a
     * live station), 9932691 clears the zone's now-playing info; others are keyed calls.
     */
    public void sendEvent(ZoneType zone, int opcode, Object[] args) {
        Zone z = zones[zone.ordinal()];
        switch (opcode) {
            case 9932694:
                // The zone keeps its stream URI and takes the rest from the incoming info, as a
                // new TrackInfo; a zone without a track ignores the event.
                if (z.track != null && args[0] instanceof TrackInfo) {
                    TrackInfo info = (TrackInfo) args[0];
                    z.track = new TrackInfo(z.track.getSongURI(), info.getStationName(), info.getSongName(),
                            info.getArtistName(), info.getAlbumName(), info.getAlbumArtURI());
                    // The speaker and the notification hear the new info only while the zone is
                    // PLAYING.
                    if (z.state == PLAYING) {
                        sendMetadataUpdate(zone.ordinal());
                        updateNotification(zone.ordinal());
                    }
                }
                break;
            case 9932691:
                // A zone that is playing keeps its track; only a stopped zone loses it.
                if (z.state == STOPPED) {
                    z.track = null;
                }
                break;
            default:
                // Any other opcode goes to invoke without the zone.
                invoke(opcode, args);
                break;
        }
    }

    public void sendZoneEvent(ZoneType zone, int opcode, Object[] args) {
        sendEvent(zone, opcode, args);
    }

    public void postZoneEvent(ZoneType zone, int opcode, Object[] args) {
        sendEvent(zone, opcode, args);
    }

    /**
     * Usage events of the services (entry into a service, end of a session).
     */
    public void logPlaybackEvent(ZoneType zone, int opcode, Object[] args) {
        // args must not be null, since its length is read; only the first argument is logged.
        SdkLogger.d(TAG, "playback event " + opcode + " in " + zone + (args.length > 0 ? ": " + args[0] : ""));
    }
}
