/*
 * Keeps one process-wide Amazon Music session. Tokens from Login with Amazon go to the SDK
 * wrapper, browse results fill a queue of track instances, and each queued track's audio URI is
 * handed to PlayerManager for one zone. playPlayable loads a chunk and calls playCurrent, which
 * walks the queue and pulls later chunks through the stored next pointer. When the speaker reports
 * the end of a track, onPlaybackEnded sends the stop report and skipFrom, on its own thread, moves
 * to the next track. Reports that fail to send are kept in a PlaybackReportStore and retried after
 * the next success.
 */
package com.solrovia.playfi.sdk.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Amazon Music session behind {@link AmazonService} and {@link PlayerAdapter}: Login with Amazon sign-in, the
 * native SDK (browse, ratings, play reports), the play queue of a track, playlist or station, and its playback on the
 * speakers through {@link PlayerManager}.
 */
class AmazonManager implements RefreshTokenListener, PlayerStateListener {
    private static final String TAG = "AmazonManager";
    /**
     * Scope requested on every getToken call, for sign-in and for refresh alike.
     */
    private static final String[] SCOPES = {"amazon_music:access"};
    /**
     * Name of the private SharedPreferences file that holds the endpoint choice.
     */
    private static final String PREFERENCES = "com.solrovia.playfi.amazon";

    private final AmazonSdkWrapper sdk = new AmazonSdkWrapper();
    /**
     * Copy-on-write so the Login with Amazon callbacks can iterate while listeners are added or
     * removed; addAuthListener keeps entries unique.
     */
    private final List<AuthCallback> authListeners = new CopyOnWriteArrayList<>();
    /**
     * Thumb ratings keyed by track tag, filled from loaded chunks and from rateTrack, and emptied
     * by clearSession.
     */
    private final Map<String, TrackRating> ratings = new HashMap<>();
    /**
     * Holds only the tracks of the current chunk: fetchNextChunk replaces its contents rather than
     * appending, so queueIndex counts within this chunk.
     */
    private final List<TrackInstance> queue = new ArrayList<>();

    private Context context;
    private boolean initialized;
    private String accessToken;
    private PlaybackReportStore reportStore;
    private Station2 station;
    private TrackInstance currentTrack;
    /**
     * Pointer to the chunk after the queued one; null when the container has no more chunks, which
     * ends the walk in playCurrent unless repeat wraps the queue.
     */
    private TrackPointer nextChunk;
    /**
     * Index of the current track in queue; it can reach queue.size() in skipFrom, and playCurrent
     * then fetches the next chunk.
     */
    private int queueIndex;
    /**
     * AMAZON_RADIO when the queue came from the selected station; playback-ended events for
     * another media type are ignored.
     */
    private PlayerTypes.MediaType mediaType = PlayerTypes.MediaType.AMAZON_TRACK;
    /**
     * Zone that playback and listener registration target; null until something is played, which
     * makes skip, pause and stopPlayback do nothing.
     */
    private ControllerEnums.ZoneType zone;
    private PlayerTypes.PlayerResult playerState = PlayerTypes.PlayerResult.NO_ERROR;
    private VoidCallback callback;
    private boolean shuffle;
    private boolean repeat;
    private boolean subscribed;
    /**
     * Wall-clock millis at which playCurrent started the current track, the basis of
     * getPlaybackPosition.
     */
    private long trackStartedAt;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final AmazonManager INSTANCE = new AmazonManager();
    }

    static AmazonManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AmazonManager() {
    }

    // ---------------------------------------------------------------- setup and sign-in

    synchronized void initialize(Context context) {
        // A repeated call with the same application context does nothing; a different context runs
        // the whole setup again.
        if (initialized && this.context == context.getApplicationContext()) {
            return;
        }
        this.context = context.getApplicationContext();
        // Hands the SDK whatever token is already held (null before sign-in) and registers this
        // object so the SDK can ask for a refresh through onAccessTokenRefresh.
        sdk.initialize(accessToken);
        sdk.registerRefreshAccessTokenListener(this);
        sdk.setAcceptLanguage(Locale.getDefault().toLanguageTag());
        // The previous store is closed before it is replaced, so a second setup leaves no open
        // store behind.
        if (reportStore != null) {
            reportStore.close();
        }
        reportStore = new PlaybackReportStore(this.context);
        reportStore.open();
        initialized = true;
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * Asks Login with Amazon for an access token; the auth listeners hear the outcome.
     */
    boolean requestAccessToken(String accountName) {
        // Without initialize there is no context for the authorization manager, so false tells the
        // caller no request was made.
        if (context == null) {
            return false;
        }
        // The outcome arrives later through the listener; the true returned below only means the
        // request was issued.
        new AmazonAuthorizationManager(context, new Bundle()).getToken(SCOPES, new AuthorizationListener() {
            @Override
            public void onSuccess(Bundle response) {
                // The token is stored before listeners are told, so a listener that checks
                // isAuthorized sees true.
                setToken(response.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val));
                for (AuthCallback listener : authListeners) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError(AuthError error) {
                for (AuthCallback listener : authListeners) {
                    listener.onError(error);
                }
            }

            @Override
            public void onCancel(Bundle cause) {
                // Cancellation reaches the listeners as an ordinary error, not as a separate
                // event.
                onError(new AuthError("Sign-in cancelled"));
            }
        });
        return true;
    }

    /**
     * Keeps the token here and in the SDK together, so isAuthorized and SDK requests agree.
     */
    private void setToken(String token) {
        accessToken = token;
        sdk.setAccessToken(token);
    }

    boolean isAuthorized() {
        // Authorization is judged only by holding a token; its expiry is not checked here.
        return accessToken != null;
    }

    boolean isLinked() {
        return isAuthorized();
    }

    String getAccessToken() {
        return accessToken;
    }

    void addAuthListener(AuthCallback callback) {
        if (!authListeners.contains(callback)) {
            authListeners.add(callback);
        }
    }

    void removeAuthListener(AuthCallback callback) {
        authListeners.remove(callback);
    }

    /**
     * Gets a fresh token from Login with Amazon and hands it to the SDK; the auth listeners get it as a token result.
     */
    void refreshToken() {
        if (context == null) {
            return;
        }
        // Same request as requestAccessToken, but success reaches listeners through onTokenResult,
        // failures are only logged and cancellation is dropped.
        new AmazonAuthorizationManager(context, new Bundle()).getToken(SCOPES, new AuthorizationListener() {
            @Override
            public void onSuccess(Bundle response) {
                setToken(response.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val));
                for (AuthCallback listener : authListeners) {
                    listener.onTokenResult(response);
                }
            }

            @Override
            public void onError(AuthError error) {
                AmazonLog.logError(TAG, "token refresh failed: " + error.getMessage());
            }

            @Override
            public void onCancel(Bundle cause) {
            }
        });
    }

    @Override
    public void onAccessTokenRefresh() {
        // Called by the SDK through the listener registered in initialize.
        refreshToken();
    }

    /**
     * Signs out: the SDK forgets the user and the session (token, station, queue) is cleared.
     */
    void clearSession() {
        // reset runs first, while the zone and current track are still known, so the stop report
        // and the player stop happen before the session is cleared.
        reset();
        // A logout failure is only logged; the local state below is cleared regardless.
        try {
            sdk.logout();
        } catch (Exception e) {
            AmazonLog.logError(TAG, "logout failed", e);
        }
        accessToken = null;
        subscribed = false;
        ratings.clear();
    }

    boolean isSubscribed() {
        return subscribed;
    }

    boolean isTrialActive() {
        return false;
    }

    boolean isOffline() {
        return false;
    }

    // ---------------------------------------------------------------- endpoints

    private SharedPreferences preferences() {
        // Needs the context set by initialize.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    AmazonConfig.EndpointType getEndpointType() {
        // Before initialize, and when nothing is saved, the answer is PRODUCTION; a saved name
        // matching no constant makes valueOf throw IllegalArgumentException.
        return context == null ? AmazonConfig.EndpointType.PRODUCTION
                : AmazonConfig.EndpointType.valueOf(preferences().getString("endpoint_type", AmazonConfig.EndpointType.PRODUCTION.name()));
    }

    /**
     * Keeps the chosen endpoint; a typed URL is kept only for USER_ENTERED_ENDPOINT, the others are the SDK's own.
     */
    void setEndpoint(AmazonConfig.EndpointType type, String endPoint) {
        // For every other type the URL comes from the SDK's endpoint map and endPoint is not used.
        String url = type == AmazonConfig.EndpointType.USER_ENTERED_ENDPOINT ? endPoint : sdk.getEndpoints().get(type);
        // apply writes to disk in the background, but SharedPreferences updates its in-memory copy
        // at once, so getEndpointType sees the new type immediately.
        preferences().edit().putString("endpoint_type", type.name()).putString("endpoint", url).apply();
        AmazonLog.logDebug(TAG, "endpoint " + type + " " + url);
    }

    // ---------------------------------------------------------------- browse

    BrowseSuperSet browse(String path, String stationId, boolean unused, String pageChunk) throws AmazonException {
        // The SDK takes the page chunk before the station id, the reverse of this method's
        // parameter order.
        return sdk.browse(path, pageChunk, stationId);
    }

    String getBrowsePathSuffix(String containerId, AtomicReference<String> title) {
        return "";
    }

    boolean getPlaybackOptions() {
        return shuffle;
    }

    // ---------------------------------------------------------------- stations and queue

    void selectStation(String stationSelf) {
        // One string serves as the station's self path, id and first name; playPlayable later
        // replaces the name with the chunk title.
        station = new Station2();
        station.setSelf(stationSelf);
        station.setStationId(stationSelf);
        station.setStationName(stationSelf);
    }

    void selectStationById(String stationId) {
        selectStation(stationId);
    }

    Station2 getStation() {
        return station;
    }

    void resetStation() {
        station = null;
    }

    String getCurrentStationName() {
        return station != null ? station.getStationName() : null;
    }

    String getCurrentStationId() {
        return station != null ? station.getStationId() : null;
    }

    TrackInstance getCurrentTrack() {
        return currentTrack;
    }

    void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    void setCallback(VoidCallback callback) {
        this.callback = callback;
    }

    long getPlaybackPosition() {
        // Wall-clock time since the track started, paused time included; 0 when no track is
        // current.
        return currentTrack == null ? 0 : System.currentTimeMillis() - trackStartedAt;
    }

    ControllerEnums.ZoneType getPlaybackSource() {
        return zone;
    }

    PlaybackController getController() {
        return null;
    }

    PlayerTypes.PlayerResult getPlayerState() {
        return playerState;
    }

    // ---------------------------------------------------------------- playback

    PlayerTypes.PlayerResult playPlayableDefault(Playable playable, ControllerEnums.ZoneType zoneType) {
        return playPlayable(playable, zoneType, false, null);
    }

    /**
     * Loads the playable's tracks (one track, or the chunk its track pointer names, of a playlist or of the selected
     * station) into the queue and plays from the pointed track.
     */
    synchronized PlayerTypes.PlayerResult playPlayable(Playable playable, ControllerEnums.ZoneType zoneType, boolean zoneChange, String volume) {
        // Radio only when the playable's self matches the selected station: after
        // selectStation("s1") a playable with self "s1" is radio, and any other one clears the
        // station further down.
        boolean radio = station != null && playable.getSelf() != null && playable.getSelf().equals(station.getSelf());
        List<TrackInstance> tracks = new ArrayList<>();
        int start = 0;
        TrackPointer next = null;
        // A playable with its own track definition becomes a one-track queue with no next chunk.
        if (playable.getTrackDefinition() != null) {
            TrackInstance track = new TrackInstance();
            track.setSelf(playable.getSelf());
            track.setTrackDefinition(playable.getTrackDefinition());
            tracks.add(track);
        } else {
            // With shuffle on, the shuffle pointer is used when the playable has one; otherwise
            // the natural-order pointer.
            TrackPointer pointer = shuffle && playable.getShuffleTrackPointer() != null ? playable.getShuffleTrackPointer() : playable.getNaturalTrackPointer();
            if (pointer == null) {
                return PlayerTypes.PlayerResult.INVALID_URL;
            }
            TrackContainerChunkDescription chunk = loadChunk(pointer, radio);
            if (chunk == null) {
                return PlayerTypes.PlayerResult.INVALID_URL;
            }
            addAll(tracks, chunk);
            if (radio && chunk.getTitle() != null) {
                station.setStationName(chunk.getTitle());
            }
            // The pointer's index within the chunk picks the first track; index 3 starts at the
            // fourth queued track.
            start = pointer.getIndexWithinChunk();
            next = chunk.getNextTrackPointer();
        }
        // The listener is removed from the old zone before zone is replaced; playCurrent adds it
        // again for the new zone once a track starts.
        stopListening();
        // The queue is replaced only after loading succeeded, so an early INVALID_URL return above
        // leaves the current queue untouched.
        queue.clear();
        queue.addAll(tracks);
        nextChunk = next;
        mediaType = radio ? PlayerTypes.MediaType.AMAZON_RADIO : PlayerTypes.MediaType.AMAZON_TRACK;
        if (!radio) {
            station = null;
        }
        zone = zoneType;
        queueIndex = start;
        playerState = playCurrent(PlaybackReason.USER_SELECT_PLAYABLE);
        return playerState;
    }

    private TrackContainerChunkDescription loadChunk(TrackPointer pointer, boolean radio) {
        BrowseSuperSet set;
        try {
            // Radio chunks are fetched with the selected station's self path, other chunks with an
            // empty station.
            set = sdk.browse(pointer.getChunk(), "", radio ? station.getSelf() : "");
        } catch (Exception e) {
            AmazonLog.logError(TAG, "tracks not loaded", e);
            return null;
        }
        // A server error is passed to ErrorNotifier for the current zone; a null result or an
        // exception only yields null.
        if (set == null || set.getServerError() != null) {
            if (set != null) {
                ErrorNotifier.getInstance().notifyError(set.getServerError(), zone);
            }
            return null;
        }
        return set.getTrackChunkDesc();
    }

    private void addAll(List<TrackInstance> tracks, TrackContainerChunkDescription chunk) {
        if (chunk.getTrackInstances() != null && chunk.getTrackInstances().getInstanceList() != null) {
            for (TrackInstance track : chunk.getTrackInstances().getInstanceList()) {
                TrackDefinition definition = track.getTrackDefinition();
                // Server ratings are cached by track tag so isThumbedUp and isThumbedDown need no
                // request; TrackRating.valueOf requires the thumb rating to name a constant.
                if (definition != null && definition.getThumbRating() != null && definition.getTrackTag() != null) {
                    ratings.put(definition.getTrackTag(), TrackRating.valueOf(definition.getThumbRating()));
                }
                tracks.add(track);
            }
        }
    }

    /**
     * Plays the queue's track at queueIndex; a track whose stream has expired or that carries an error is skipped
     * (an error is reported when it may not be skipped).
     */
    private PlayerTypes.PlayerResult playCurrent(PlaybackReason reason) {
        // Each pass tries the track at queueIndex; once the index runs past the queue,
        // fetchNextChunk swaps in the next chunk at index 0, and the loop ends when no usable
        // chunk follows.
        while (queueIndex < queue.size() || fetchNextChunk()) {
            TrackInstance track = queue.get(queueIndex);
            TrackDefinition definition = track.getTrackDefinition();
            // An error track that may not be skipped stops the walk and is reported; one marked
            // auto-skip goes on and is passed over only if it has no usable stream URL.
            if (definition.getError() != null && !definition.isAutoSkipOnError()) {
                // Errors that ask for a logout clear the whole session before the error is shown.
                if (definition.getError().shouldLogout()) {
                    clearSession();
                }
                ErrorNotifier.getInstance().notifyError(definition.getError(), zone);
                return PlayerTypes.PlayerResult.INVALID_URL;
            }
            // Looks the URL up by this track's tag in the queue; null means no audio URI or an
            // expired stream, and the index moves on.
            String url = fetchStreamUrl(null, new AtomicReference<String>(definition.getTrackTag()));
            if (url != null) {
                PlayerTypes.PlayerResult result = PlayerManager.getInstance().play(url, definition.getTitle(), definition.getArtistName(),
                        definition.getAlbumName(), definition.getImageUrl(), mediaType, zone);
                // Only a successful start sets currentTrack, the start time, the end-of-track
                // listener and the START report; a failure is returned at once without trying the
                // next track.
                if (result == PlayerTypes.PlayerResult.NO_ERROR) {
                    currentTrack = track;
                    trackStartedAt = System.currentTimeMillis();
                    PlayerManager.getInstance().addListener(this, zone);
                    reportPlayback(PlaybackEvent.START.getCode(), reason.getCode(), track.getPlaybackEventCollector(), false, 0);
                    if (callback != null) {
                        // The callback runs on the main thread and is checked again there, since
                        // setCallback may have cleared it before the post runs.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.execute();
                                }
                            }
                        });
                    }
                }
                return result;
            }
            queueIndex++;
        }
        // Nothing left to play: with currentTrack null, later playback-ended events and skipFrom
        // do nothing.
        currentTrack = null;
        return PlayerTypes.PlayerResult.INVALID_URL;
    }

    private boolean fetchNextChunk() {
        if (nextChunk == null) {
            return false;
        }
        TrackContainerChunkDescription chunk = loadChunk(nextChunk, mediaType == PlayerTypes.MediaType.AMAZON_RADIO);
        // A failed load also drops the pointer, so the walk stops instead of loading the same
        // chunk again.
        nextChunk = chunk != null ? chunk.getNextTrackPointer() : null;
        if (chunk == null) {
            return false;
        }
        queue.clear();
        addAll(queue, chunk);
        queueIndex = 0;
        // An empty chunk returns false and ends the walk, though its next pointer stays in
        // nextChunk.
        return !queue.isEmpty();
    }

    /**
     * The stream URL of the track whose tag is in the reference (the current track when it is empty), or null while
     * its stream has expired.
     */
    String fetchStreamUrl(String customerId, AtomicReference<String> jsonObject) {
        TrackDefinition definition = null;
        // Scans the whole queue; if several tracks share a tag, the last one wins.
        for (TrackInstance track : queue) {
            if (track.getTrackDefinition() != null && track.getTrackDefinition().getTrackTag() != null
                    && track.getTrackDefinition().getTrackTag().equals(jsonObject.get())) {
                definition = track.getTrackDefinition();
            }
        }
        // Falls back to the current track only when the tag is null or empty.
        if (definition == null && currentTrack != null && (jsonObject.get() == null || jsonObject.get().isEmpty())) {
            definition = currentTrack.getTrackDefinition();
        }
        if (definition == null || definition.getAudioUri() == null || isExpired(definition)) {
            return null;
        }
        // Handing out a URL marks the account as subscribed.
        subscribed = true;
        return definition.getAudioUri();
    }

    private static boolean isExpired(TrackDefinition definition) {
        try {
            // The expiry is read as epoch milliseconds; no expiry means the stream never expires,
            // and a value that is not a number counts as expired.
            return definition.getAudioExpires() != null && Long.parseLong(definition.getAudioExpires()) < System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * The speaker finished the track or the user skipped it: report the stop and play the next queued track.
     */
    @Override
    public void onPlaybackEnded(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType type, PlayerEvents.PlaybackEndInfo info) {
        // Events for another zone or media type, or after playback has stopped, are ignored.
        if (zoneType != zone || type != mediaType || currentTrack == null) {
            return;
        }
        // END_OF_TRACK is a natural finish (FINISH stop, AUTO_ADVANCE next); any other end counts
        // as a user skip (USER_ADVANCE_STOP, USER_ADVANCE).
        boolean finished = info == PlayerEvents.PlaybackEndInfo.END_OF_TRACK;
        final TrackInstance ended = currentTrack;
        final PlaybackReason reason = finished ? PlaybackReason.AUTO_ADVANCE : PlaybackReason.USER_ADVANCE;
        reportPlayback(PlaybackEvent.STOP.getCode(), (finished ? PlaybackReason.FINISH : PlaybackReason.USER_ADVANCE_STOP).getCode(),
                ended.getPlaybackEventCollector(), false, getPlaybackPosition());
        // The advance runs on its own thread, so the listener callback returns without waiting on
        // SDK and player calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                skipFrom(ended, reason);
            }
        }, "AmazonSkip").start();
    }

    /** Plays the track after the ended one, unless the user has started something else meanwhile. */
    private synchronized void skipFrom(TrackInstance ended, PlaybackReason reason) {
        // If playPlayable or another advance changed currentTrack meanwhile, this advance is
        // dropped.
        if (currentTrack != ended) {
            return;
        }
        queueIndex++;
        // With repeat, the queue wraps only when no further chunk exists: with 5 queued tracks and
        // nextChunk null, index 4 becomes 5 and then 0.
        if (repeat && queueIndex >= queue.size() && nextChunk == null) {
            queueIndex = 0;
        }
        playerState = playCurrent(reason);
        // Stops listening once nothing is playing, so no further ended events reach this object.
        if (currentTrack == null || playerState != PlayerTypes.PlayerResult.NO_ERROR) {
            stopListening();
        }
        // A failed advance is announced through the callback on the main thread, as a successful
        // start is in playCurrent.
        if (playerState != PlayerTypes.PlayerResult.NO_ERROR) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.execute();
                    }
                }
            });
        }
    }

    void skip() {
        if (zone != null) {
            // The skip goes to the speaker; the resulting playback-ended event drives
            // onPlaybackEnded and so the next track.
            PlayerManager.getInstance().skipForward(zone);
        }
    }

    void pause() {
        if (zone != null) {
            PlayerManager.getInstance().pause(zone);
        }
    }

    boolean startPlayback(PlayerTypes.MediaType mediaType, boolean requestFocus) {
        // Resuming needs a zone and a current track; mediaType and requestFocus are not consulted.
        if (zone == null || currentTrack == null) {
            return false;
        }
        PlayerManager.getInstance().resume(zone);
        return true;
    }

    boolean playWithSource(PlayerTypes.MediaType mediaType, boolean requestFocus, ControllerEnums.ZoneType zoneType) {
        zone = zoneType;
        return startPlayback(mediaType, requestFocus);
    }

    boolean prepare(PlayerTypes.MediaType mediaType) {
        return !queue.isEmpty();
    }

    boolean playNext(boolean requestFocus, ControllerEnums.ZoneType zoneType) {
        // zone is set before skip, so the skip is sent to zoneType; the result is true whatever
        // happens.
        zone = zoneType;
        skip();
        return true;
    }

    boolean playQueued(PlayerTypes.MediaType mediaType, ControllerEnums.ZoneType zoneType, boolean showNotification) {
        zone = zoneType;
        // Plays the track at queueIndex in the given zone without reloading the queue.
        playerState = playCurrent(PlaybackReason.USER_SELECT_TRACK);
        return playerState == PlayerTypes.PlayerResult.NO_ERROR;
    }

    void stopPlayback() {
        if (zone != null) {
            if (currentTrack != null) {
                // The USER_STOP report carries the elapsed position and is sent before the player
                // stops.
                reportPlayback(PlaybackEvent.STOP.getCode(), PlaybackReason.USER_STOP.getCode(), currentTrack.getPlaybackEventCollector(), false, getPlaybackPosition());
            }
            stopListening();
            PlayerManager.getInstance().stop(zone);
        }
    }

    private void stopListening() {
        if (zone != null) {
            PlayerManager.getInstance().removeListener(this, zone);
        }
    }

    /**
     * Stops playback and forgets the queue and the station.
     */
    void reset() {
        // stopPlayback needs currentTrack still set to send its report, so it runs before the
        // fields are cleared.
        stopPlayback();
        queue.clear();
        nextChunk = null;
        currentTrack = null;
        station = null;
    }

    boolean isActive() {
        // Active means a track is loaded and the zone's player is either playing or paused.
        return zone != null && currentTrack != null
                && (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone));
    }

    PlayerEvents.TrackStatus getTrackStatus(String trackId) {
        return fetchStreamUrl(null, new AtomicReference<>(trackId)) != null ? PlayerEvents.TrackStatus.PLAYABLE : PlayerEvents.TrackStatus.NOT_PLAYABLE;
    }

    // ---------------------------------------------------------------- ratings and reports

    /**
     * Rates the track with Amazon; a response that asks for it skips the track.
     */
    TrackRatingResponse rateTrack(TrackRating rating, TrackInstance track) throws AmazonException {
        TrackDefinition definition = track.getTrackDefinition();
        // The rating goes to the SDK as its enum ordinal, so reordering TrackRating changes what
        // is sent.
        TrackRatingResponse response = sdk.doTrackRating(rating.ordinal(), definition.getTrackTag(), track.getSelf(), definition.getRatingUri());
        // Cached only after the SDK call returns; if doTrackRating throws, the cache keeps the old
        // rating.
        ratings.put(definition.getTrackTag(), rating);
        // A skip the server asks for is carried out only when the rated track is the one playing.
        if (response != null && response.getShouldSkip() && track.equals(currentTrack)) {
            skip();
        }
        return response;
    }

    /**
     * Whether the track was thumbed up (the rating screen asks before it rates).
     */
    boolean isThumbedUp(String trackTag) {
        return ratings.get(trackTag) == TrackRating.THUMBS_UP;
    }

    /**
     * Whether the track was thumbed down (the rating screen asks before it rates).
     */
    boolean isThumbedDown(String trackTag) {
        return ratings.get(trackTag) == TrackRating.THUMBS_DOWN;
    }

    /**
     * Sends a play report to Amazon; one that cannot be sent is kept and sent with the next one that can.
     */
    void reportPlayback(int event, int reason, String collector, boolean fromStore, long positionMs) {
        AmazonReport report = new AmazonReport();
        report.setReportingEnum(PlaybackEvent.fromCode(event));
        report.setPlaybackReason(PlaybackReason.fromCode(reason));
        // The path is that of currentTrack at the time of the call, or empty when there is none.
        report.setPath(currentTrack != null ? currentTrack.getSelf() : "");
        report.setTrackPosition(String.valueOf(positionMs));
        report.setWallClockTime(String.valueOf(System.currentTimeMillis()));
        report.setPlaybackEventController(collector != null ? collector : "");
        report.setPlaybackDelay("0");
        // A failed send is stored; a successful one is followed by a pass over the stored reports
        // that deletes each one now accepted and keeps the rest.
        if (!send(report)) {
            if (reportStore != null) {
                reportStore.saveReport(report);
            }
        } else if (reportStore != null) {
            List<AmazonReport> stored = reportStore.getAllReports();
            if (stored != null) {
                for (AmazonReport old : stored) {
                    if (send(old)) {
                        reportStore.deleteReport(old);
                    }
                }
            }
        }
    }

    private boolean send(AmazonReport report) {
        try {
            // The position is narrowed from long to int for the SDK; a position that is not a
            // number throws and counts as not sent.
            PlaybackEventReport result = sdk.reportPlaybackEvent(report.getReportingEnum().getCode(), report.getPath(),
                    String.valueOf(report.getPlaybackReason().getCode()), (int) Long.parseLong(report.getTrackPosition()),
                    report.getWallClockTime(), report.getPlaybackEventController(), report.getPlaybackDelay());
            // Sent means the SDK returned a report whose response flag is true.
            return result != null && result.getResponse();
        } catch (Exception e) {
            AmazonLog.logError(TAG, "play report not sent", e);
            return false;
        }
    }
}
