/*
 * Connects app code, the IHeartRadioApi client and PlayerManager through one shared instance. Thin
 * wrappers pass catalog, rating and report calls to the api, and several of them retry
 * host-resolution and timeout failures. playLiveStation, playCustomRadio and playTalkStation start
 * playback in a zone. Live stations walk a fallback chain of stream kinds through
 * resolveStreamUrl, while custom radio and talk keep a queue of prefetched tracks or episodes that
 * gotoNext consumes. Player callbacks send the start, progress and end reports and drive a
 * periodic tracking ping. Rating and favourite id lists cache server state locally, and initialize
 * must run first to create them.
 */
package com.solrovia.playfi.sdk.iheartradio;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder.CatalogType;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder.ImageSize;
import com.solrovia.playfi.sdk.player.PlaybackListener;
import com.solrovia.playfi.sdk.player.PlaybackPositionListener;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import org.apache.commons.lang3.StringUtils;

/**
 * Implements the three player listener interfaces so that PlayerManager can call back into this
 * instance once registerPlayerListener, registerStateListener and updateListening have added it
 * for a zone; onMediaError, onPlayerStateChanged and onPlaybackPosition are the callbacks that
 * arrive.
 */
public class IHeartRadioSingleton implements PlaybackListener, PlaybackPositionListener, PlayerStateListener {

    private static String LOG_TAG = "sdk.iheartradio";

    private static String SINGLETON_LOG_PREFIX = "PlayFiIHeartRadioSingleton - ";

    private static String PLAYBACK_LOG_PREFIX = "IHR_PLAYBACK - ";

    private static String ANDO_LOG_PREFIX = "IHR_ANDO - ";

    private static String AKAMAI_LOG_PREFIX = "IHR_AKAMAI - ";

    private Context context;
    /**
     * Null until an initialize call gets past api.init without an exception.
     */
    private String sessionKey;

    /**
     * Zone of the last successful play, set through setZone. It is null before that, when
     * getActiveZone falls back to the controller's default zone and onMediaError substitutes
     * ZONE_0. Several checks read this field rather than the zone argument they receive.
     */
    private ControllerEnums.ZoneType zone;

    /**
     * Set when a playback response reports no hourly or daily skips left. Reset when a different
     * custom station starts, in stopAndReset and on app close. While either is true, canGoNext and
     * gotoNext refuse custom radio skips but still allow automatic advances.
     */
    private boolean skipHourLimitReached;
    private boolean skipDayLimitReached;

    /**
     * Cursor of the live radio fallback chain. resolveStreamUrl writes the kind it just returned,
     * or INVALID when none is left, and the next call continues from it. onMediaError resumes the
     * chain from whatever value the last successful play left here.
     */
    private StreamType streamType;

    /**
     * Media type of the last stream that started successfully. onPlaybackPosition only tracks
     * callbacks for this type, and stopPlayback, stopAndReset and onAppClosed use it to decide
     * whether an end report is due.
     */
    private PlayerTypes.MediaType nowPlayingType;

    /**
     * Local caches of rated ids. The live and custom radio lists are filled from the server by the
     * liked and disliked checks while they are empty; the talk lists are filled by setTalkRatings
     * and rateTalkEpisode. All start null and are created by initialize.
     */
    private ArrayList<Integer> liveRadioLikedTrackIds;
    private ArrayList<Integer> liveRadioDislikedTrackIds;
    private ArrayList<Integer> talkLikedIds;
    private ArrayList<Integer> talkDislikedIds;
    private ArrayList<Integer> customRadioLikedTrackIds;
    private ArrayList<Integer> customRadioDislikedTrackIds;

    /**
     * Station ids that gotoNext cycles through for live radio scanning. recommendationIndex is the
     * position last returned by nextRecommendedStationId. The list is cleared when a different
     * live station starts, so scanning then fetches recommendations for the new station.
     */
    private ArrayList<Integer> recommendedLiveStationIds;
    private int recommendationIndex;

    /**
     * Favourite station ids as strings. addFavoriteStations, checkFavoriteStation and
     * updateFavorite fill it, and isFavoriteStation reads it.
     */
    private ArrayList<String> favoriteStationIds;

    /**
     * Receives onComplete on the main thread after a reset or app close; set through the
     * synchronized setListener.
     */
    private Callback listener;

    /**
     * Items currently playing for each media type. They are set after a play succeeds and all
     * cleared by clearPlayback. The reporting methods read them at the moment they run, so a
     * report sent after a change describes the new item.
     */
    private CustomRadio currentCustomRadio;
    private Track liveRadioTrack;
    private LiveStation currentLiveStation;
    private TalkStation currentTalkStation;
    private Track customRadioTrack;

    private Episode currentEpisode;

    /**
     * Prefetched items waiting to play. The play methods fill these queues, up to five items per
     * request, and play the head. gotoNext removes and plays the next one and refills the queue
     * from the server when it is empty.
     */
    protected ArrayList<Track> queuedTracks = new ArrayList<>();
    protected ArrayList<Episode> queuedEpisodes = new ArrayList<>();

    private boolean sameCustomRadio;
    private boolean sameLiveStation;
    private boolean sameTalkStation;

    /**
     * RTMP streams enter the live fallback chain only while this is true; when false,
     * resolveStreamUrl goes straight from SHOUTCAST to PLS.
     */
    private boolean allowSecureRtmp = true;

    /**
     * Media type recorded just before a custom radio or talk play and reset by onAppClosed. On
     * PLAY_STARTED, onPlayerStateChanged starts listener tracking only when the new type differs
     * from it, and then stores the new type.
     */
    private PlayerTypes.MediaType lastPlayerType;

    /**
     * Entries of the last downloaded PLS playlist not yet tried; resolveStreamUrl takes them one
     * at a time from the front. Cleared after any successful live play and before a new station
     * starts.
     */
    private ArrayList<String> plsUrls = new ArrayList<>();

    /**
     * Listener tracking state. startListenerTracking stores the ping URL and interval from the
     * server's reply, and startTrackingPing runs trackingTimer with them. trackingStarted tells
     * the pause handler that a timer has been started.
     */
    private String trackingUrl;
    private int trackingIntervalSeconds;
    private Timer trackingTimer;
    private boolean trackingStarted;

    /**
     * elapsedSeconds keeps the latest position value for the playing type and goes into the end
     * report. pausedTime is the wall-clock millisecond of a pause taken while tracking runs, and 0
     * when no such pause is pending.
     */
    private long elapsedSeconds;
    private long pausedTime = 0;

    /**
     * Monitor shared by gotoNext and stopAndReset, so a skip and a reset do not run at the same
     * time. gotoNext's recursive calls reenter it, because Java monitors are reentrant.
     */
    private final Object lock = new Object();
    private IHeartRadioApi api = new IHeartRadioApi();

    /**
     * Posts listener callbacks to the main looper, whatever thread triggered them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * errorCount holds consecutive playback failures, shared by all media types; canRetry stops
     * retrying at 5 and each successful play resets it. pendingTalkStationId, when set, is used
     * instead of the current talk station for the next episode fetch and is cleared when an
     * episode starts.
     */
    private int errorCount;
    private String pendingTalkStationId;

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the single instance, on
     * the first getInstance call. Class initialization makes concurrent first calls see the same
     * object.
     */
    private static class SingletonHolder {
        private static final IHeartRadioSingleton instance = new IHeartRadioSingleton();
    }

    protected IHeartRadioSingleton() {

    }

    static IHeartRadioSingleton getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. Masking with 0x0F after the
     * shift drops the sign extension of negative bytes. For example, 0xA7 gives (b >> 4) & 0x0F =
     * 10 and b & 0x0F = 7, so the output is "a7".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(hexDigit((b >> 4) & 0x0F)).append(hexDigit(b & 0x0F));
        }
        return sb.toString();
    }

    /**
     * Maps 0 to 9 onto '0' to '9' and 10 to 15 onto 'a' to 'f'. For example, 12 gives 12 + 'a' -
     * 10 = 'c'.
     */
    private static char hexDigit(int x) {
        return (char) (x > 9 ? x + 'a' - 10 : x + '0');
    }

    /**
     * Hashes the ISO-8859-1 bytes of s with SHA-1 and hex-encodes the 20-byte digest into 40
     * lowercase characters. A null s throws NullPointerException.
     */
    public static String sha1Hex(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        md.update(s.getBytes("iso-8859-1"), 0, s.length());
        byte[] sha1hash = md.digest();
        return toHex(sha1hash);
    }

    /**
     * Must run before the playback and rating methods. It initializes the api session, reports
     * entry and sends event 391747 with the playback object to the default zone. It stores the
     * context only while none is held, and it creates the id lists that clearLists and the rating
     * methods dereference. Lists that already exist keep their contents on later calls.
     */
    protected void initialize(Context context, String personalizationToken, String tokenType, String sessionKey, String deviceId) {
        try {
            api.init(personalizationToken, tokenType, sessionKey, deviceId);
            // Runs only when init did not throw. The field stores the
            // personalization token, not the sessionKey argument, and resolveStreamUrl hashes it.
            this.sessionKey = personalizationToken;
        } catch (IHeartRadioException ex) {
            // A failed init is only printed; entry reporting and list creation below still run.
            ex.printStackTrace();
        }

        IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "reporting iHeartRadio entry ");
        // context may be null here, and the package name is then passed as null.
        PlayFiController.getInstance().reportEntry("iHeartRadio", "entry", context != null ? context.getPackageName() : null, PlayFiController.getInstance().getZoneName(PlayFiController.getInstance().getDefaultZone()));
        PlayerManager.getInstance().sendEvent(PlayFiController.getInstance().getDefaultZone(), 391747, new Object[] {IHeartRadioPlayback.getInstance()});

        // Only fills an empty slot, so a later call cannot replace a held context. onAppClosed can
        // null it, after which the next initialize stores a new one.
        if (this.context == null) {
            this.context = context;
        }

        // Each list is created once and then reused, so a second initialize keeps cached ratings
        // and favourites.
        if (liveRadioLikedTrackIds == null) {
            liveRadioLikedTrackIds = new ArrayList<>();
        }

        if (liveRadioDislikedTrackIds == null) {
            liveRadioDislikedTrackIds = new ArrayList<>();
        }

        if (talkLikedIds == null) {
            talkLikedIds = new ArrayList<>();
        }

        if (talkDislikedIds == null) {
            talkDislikedIds = new ArrayList<>();
        }

        if (recommendedLiveStationIds == null) {
            recommendedLiveStationIds = new ArrayList<>();
        }

        if (favoriteStationIds == null) {
            favoriteStationIds = new ArrayList<>();
        }

        if (customRadioLikedTrackIds == null) {
            customRadioLikedTrackIds = new ArrayList<>();
        }
        if (customRadioDislikedTrackIds == null) {
            customRadioDislikedTrackIds = new ArrayList<>();
        }

    }

    protected RegisterClient registerClient(String personalizationToken, String tokenType, String deviceId) {
        return api.registerClient(personalizationToken, tokenType, deviceId);
    }

    /**
     * Retries only COULDNT_RESOLVE_HOST and OPERATION_TIMEDOUT failures, at most five times with a
     * 100 ms pause. A host that keeps failing costs six attempts and about half a second before
     * the last exception is rethrown. Every other error is rethrown at once.
     */
    protected GenreDataSet getGenres() throws IHeartRadioException {
        GenreDataSet genreDataSet = null;
        int retries = 0;
        do {
            try {
                genreDataSet = api.getGenres();
            } catch (IHeartRadioException ex) {
                if ((ex.getIHeartRadioErrorEnum() == IHeartRadioResult.COULDNT_RESOLVE_HOST || ex.getIHeartRadioErrorEnum() == IHeartRadioResult.OPERATION_TIMEDOUT) && retries < 5) {
                    retries++;
                    try {
                        // An interrupt ends the pause early, and the next attempt starts.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                } else {
                    throw ex;
                }
            }
        } while (genreDataSet == null);
        return genreDataSet;
    }

    protected Login login(String personalizationToken, String tokenType) {
        return api.login(personalizationToken, tokenType);
    }

    public Preferences savePreferences(int size, int offset, int version) {
        return api.savePreferences(size, offset, version);
    }

    public DeviceProfile removeDeviceProfile(String personalizationToken, String tokenType) {
        return api.removeDeviceProfile(personalizationToken, tokenType);
    }

    public DeviceProfile getUserDeviceProfile(String personalizationToken, String tokenType) {
        return api.getStatus(personalizationToken, tokenType);
    }

    protected String getForgotPasswordUrl() {
        return "http://www.iheart.com/account/forgot-password/";
    }

    protected String getHostName() {
        return "www.iheart.com";
    }

    protected Login loginWithCredentials(String userName, String password, String clientKey, String clientSecret, boolean isHttps) {
        return api.loginWithCredentials(userName, password, clientKey, clientSecret, isHttps);
    }

    protected FavoriteStation[] getFavoriteStations(int size, int offset) {
        return api.getFavoriteStations(size, offset);
    }

    protected ArtistDataSet getArtists(String smartProfile, String limit, String offset, int artistId, int trackId) {
        return api.getArtists(smartProfile, limit, offset, artistId, trackId);
    }

    protected ArtistDataSet getArtist(int artistId) {
        return api.getSimilarArtistByArtistId(artistId);
    }

    protected AlbumDataSet getAlbums(String smartProfile, int size, int offset) {
        return api.getAlbums(smartProfile, size, offset);
    }

    protected TrackDataSet getTracks(String smartProfile, int size, int offset) {
        return api.getTracks(smartProfile, size, offset);
    }

    protected StationDataSet getStations(String smartProfile, int size, int offset) {
        return api.getStations(smartProfile, size, offset);
    }

    protected StationDataSet getRadioStations(String smartProfile, int size, int offset) {
        return api.searchFeaturedMoodStationByKeyword(smartProfile, size, offset);
    }

    protected ShowRestValue[] getShows(String smartProfile, int size, int offset) {
        return api.getShows(smartProfile, size, offset);
    }

    protected SearchSuperSet search(String searchString, int max) {
        return api.search(searchString, max);
    }

    protected ForYouDataSet getForYou(int size, int offset) {
        return api.getForYou(size, offset);
    }

    /**
     * Same retry rule as getGenres: six attempts at most for host-resolution and timeout errors,
     * and other errors are rethrown at once.
     */
    protected LiveStationDataSet getLiveStationsFiltered(int limit, int offset, String markets, String states, String cities, String countries, String zips, String genres, String includeFacets, boolean includeHidden, String mobile) throws IHeartRadioException {
        LiveStationDataSet liveStationDataSet = null;
        int retries = 0;
        do {
            try {
                liveStationDataSet = api.getLiveStations(limit, offset, markets, states, cities, countries, zips, genres, includeFacets, includeHidden, mobile);
            } catch (IHeartRadioException ex) {
                if ((ex.getIHeartRadioErrorEnum() == IHeartRadioResult.COULDNT_RESOLVE_HOST || ex.getIHeartRadioErrorEnum() == IHeartRadioResult.OPERATION_TIMEDOUT) && retries < 5) {
                    retries++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                } else {
                    throw ex;
                }
            }
        } while (liveStationDataSet == null);
        return liveStationDataSet;
    }

    protected LiveStationDataSet getLiveStationsSince(int limit, int offset, long since) {
        return api.getLiveStationsByTime(limit, offset, since);
    }

    protected CategoryDataSet getCategories(int parent) {
        return api.getCategories(parent);
    }

    public CategoryDataSet getCategoriesPage(int size, int offset) {
        return api.getCategoriesPage(size, offset);
    }

    /**
     * Same six-attempt retry for host-resolution and timeout errors as the other lookups.
     */
    protected StateDataSet getStates() throws IHeartRadioException {
        StateDataSet stateDataSet = null;
        int retries = 0;
        do {
            try {
                stateDataSet = api.getStates();
            } catch (IHeartRadioException ex) {
                if ((ex.getIHeartRadioErrorEnum() == IHeartRadioResult.COULDNT_RESOLVE_HOST || ex.getIHeartRadioErrorEnum() == IHeartRadioResult.OPERATION_TIMEDOUT) && retries < 5) {
                    retries++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                } else {
                    throw ex;
                }
            }
        } while (stateDataSet == null);
        return stateDataSet;
    }

    protected TalkStationDataSet getAllTalkStations(int sortField) {
        return api.getTalkStations(sortField);
    }

    /**
     * Adds id only when api.isStationFavorite(id) returns true and the id is not already listed.
     * Returns the api result in either case.
     */
    protected boolean checkFavoriteStation(String id) {
        boolean result = api.isStationFavorite(id);
        if (result) {
            if (favoriteStationIds != null && !favoriteStationIds.contains(id)) {
                favoriteStationIds.add(id);
            }
        }
        return result;
    }

    protected String getStationNameById(int id) {
        return api.isSeedFavorite(id);
    }

    public CustomRadioDataSet resetThumbsCustomRadioTrack(String stationId, int trackId) {
        return api.resetThumbsCustomRadioTrack(stationId, trackId);
    }

    public LiveRadioDataSet resetThumbsLiveRadioTracks(String trackId, String stationId) {
        return api.resetThumbsLiveRadioTracks(trackId, stationId);
    }

    /**
     * Requests playback data for a track or episode id, with the same six-attempt retry for host
     * and timeout errors. An error from the last attempt reaches callers such as gotoNext, which
     * treat host and timeout errors differently from the rest.
     */
    protected PlayBack getTrackPlayback(int contentType, int trackIdOrShowId, boolean resume, boolean includeReportTime, int playedFrom, String source) throws IHeartRadioException {
        PlayBack playback = null;
        int retries = 0;
        do {
            try {
                playback = api.getPlayback(contentType, trackIdOrShowId, resume, includeReportTime, playedFrom, source);
            } catch (IHeartRadioException ex) {
                if ((ex.getIHeartRadioErrorEnum() == IHeartRadioResult.COULDNT_RESOLVE_HOST || ex.getIHeartRadioErrorEnum() == IHeartRadioResult.OPERATION_TIMEDOUT) && retries < 5) {
                    retries++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                } else {
                    throw ex;
                }
            }
        } while (playback == null);
        return playback;
    }

    protected LiveRadioDataSet getAllLiveRadio(int sortField) {
        return api.getAllLiveRadio(sortField);
    }

    protected CustomRadioDataSet getAllCustomRadio(int sortField) {
        return api.getAllCustomRadio(sortField);
    }

    protected CustomRadioDataSet createCustomRadio(int artistId, int trackId, int featuredStationId, String stationId) {
        return api.createCustomRadio(artistId, trackId, featuredStationId, stationId);
    }

    /**
     * Same six-attempt retry for host-resolution and timeout errors as the other lookups.
     */
    protected CitiesDataSet getCities() throws IHeartRadioException {
        CitiesDataSet citiesDataSet = null;
        int retries = 0;
        do {
            try {
                citiesDataSet = api.getCities();
            } catch (IHeartRadioException ex) {
                if ((ex.getIHeartRadioErrorEnum() == IHeartRadioResult.COULDNT_RESOLVE_HOST || ex.getIHeartRadioErrorEnum() == IHeartRadioResult.OPERATION_TIMEDOUT) && retries < 5) {
                    retries++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                } else {
                    throw ex;
                }
            }
        } while (citiesDataSet == null);
        return citiesDataSet;
    }

    protected LiveRadioDataSet getLiveRadioThumbsUpTracks() {
        return api.getLiveRadioThumbsUpTracks();
    }

    protected LiveRadioDataSet addLiveRadio(int stationId, String stationName) {
        return api.addLiveRadio(stationId, stationName);
    }

    protected LiveRadioDataSet getLiveRadioThumbsDownTracks() {
        return api.getLiveRadioThumbsDownTracks();
    }

    /**
     * Returns the next id from the cached recommendations, moving the index on modulo the list
     * size. With list [11, 22, 33] and index 0 it returns 22, then 33, then wraps to 11. With an
     * empty cache it asks the api for recommendations for stationId, resets the index to 0 and
     * returns the first. Returns -1 when nothing is available or the request fails.
     */
    protected int nextRecommendedStationId(int stationId) {
        int newId;
        if (recommendedLiveStationIds != null && !recommendedLiveStationIds.isEmpty()) {
            // Wrapping past the end makes scanning cycle through the recommendations.
            recommendationIndex = (recommendationIndex + 1) % recommendedLiveStationIds.size();
            newId = recommendedLiveStationIds.get(recommendationIndex);
        } else {
            newId = -1;
            try {
                LiveRadioStationRecommendation recommendation = api.getLiveRadioRecommendation(stationId);
                if (recommendation.getLiveRadioStationRecs() != null && recommendation.getLiveRadioStationRecs().length > 0) {
                    for (Integer rec : recommendation.getLiveRadioStationRecs()) {
                        // Appends to the list created by initialize.
                        recommendedLiveStationIds.add(rec);
                    }
                }
                if (!recommendedLiveStationIds.isEmpty()) {
                    recommendationIndex = 0;
                    newId = recommendedLiveStationIds.get(recommendationIndex);
                }
            } catch (IHeartRadioException e) {
                // A failed request leaves newId at -1, which gotoNext treats as no next station.
                e.printStackTrace();
            }
        }
        return newId;
    }

    protected LiveRadioStationRecommendation getLiveRadioRecommendations(int stationId) {
        return api.getLiveRadioRecommendation(stationId);
    }

    protected CustomRadioDataSet getCustomRadioThumbsUpTracks() {
        return api.getCustomRadioThumbsUpTracks();
    }

    protected CustomRadioDataSet getCustomRadioThumbsDownTracks() {
        return api.getCustomRadioThumbsDownTracks();
    }

    public CustomRadio getCurrentCustomRadio() {
        return currentCustomRadio;
    }

    private void setCurrentCustomRadio(CustomRadio currentCustomRadio) {
        this.currentCustomRadio = currentCustomRadio;
    }

    public LiveStation getCurrentLiveStation() {
        return currentLiveStation;
    }

    private void setCurrentLiveStation(LiveStation currentLiveStation) {
        this.currentLiveStation = currentLiveStation;
    }

    public Track getCurrentLiveTrack() {
        return liveRadioTrack;
    }

    private void setCurrentLiveTrack(Track liveRadioTrack) {
        this.liveRadioTrack = liveRadioTrack;
    }

    public TalkStation getCurrentTalkStation() {
        return currentTalkStation;
    }

    private void setCurrentTalkStation(TalkStation currentTalkStation) {
        this.currentTalkStation = currentTalkStation;
    }

    private void setSameCustomRadio(boolean sameCustomRadio) {
        this.sameCustomRadio = sameCustomRadio;
    }

    private void setSameLiveStation(boolean sameLiveStation) {
        this.sameLiveStation = sameLiveStation;
    }

    private void setSameTalkStation(boolean sameTalkStation) {
        this.sameTalkStation = sameTalkStation;
    }

    public Track getCurrentCustomTrack() {
        return customRadioTrack;
    }

    private void setCurrentCustomTrack(Track customRadioTrack) {
        this.customRadioTrack = customRadioTrack;
    }

    public Episode getCurrentEpisode() {
        return currentEpisode;
    }

    private void setCurrentEpisode(Episode currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    /**
     * Resolves to the controller's default zone until a successful play has called setZone.
     */
    protected ControllerEnums.ZoneType getActiveZone() {
        return zone == null ? PlayFiController.getInstance().getDefaultZone() : zone;
    }

    private void setZone(ControllerEnums.ZoneType zone) {
        this.zone = zone;
    }

    /**
     * Starts a live station in zone and returns the player result. If that station is already
     * playing or paused as live radio in the zone, the method only marks it as the same station
     * and returns NO_ERROR. Otherwise it plays the first URL from resolveStreamUrl. If that fails,
     * it tries later stream kinds in order until one plays, and returns INVALID_URL when the chain
     * runs out. A null station or an id of -1 also gives INVALID_URL.
     */
    protected PlayerTypes.PlayerResult playLiveStation(LiveStation station, ControllerEnums.ZoneType zone) {

        PlayerTypes.PlayerResult error = PlayerTypes.PlayerResult.NO_ERROR;

        if (station != null && station.getId() != -1) {

            if (getCurrentLiveStation() != null &&
                    getCurrentLiveStation().getId() == station.getId() &&
                    (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone)) &&
                    PlayerManager.getInstance().getMediaType(zone) == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO) {

                setSameLiveStation(true);
            } else {
                setSameLiveStation(false);

                // Checks the stored zone of the previous play, not the requested one. A custom
                // radio or talk stream there gets its end report before live radio replaces it.
                if (PlayerManager.getInstance().getMediaType(this.zone) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO ||
                        PlayerManager.getInstance().getMediaType(this.zone) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
                    reportStreamEnded(PlayerManager.getInstance().getMediaType(this.zone), StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED, false);
                }

                // Cached playlist entries and recommendations belong to the previous station, so
                // both are dropped before the new one is resolved.
                if (!plsUrls.isEmpty()) {
                    plsUrls.clear();
                }

                if (!recommendedLiveStationIds.isEmpty()) {
                    recommendedLiveStationIds.clear();
                }
                // INIT starts the chain at HLS and leaves streamType at the kind it returned; the
                // retry loop below continues from that kind.
                String playbackUrl = resolveStreamUrl(StreamType.INIT, station);
                if (playbackUrl == null) {
                    error = PlayerTypes.PlayerResult.INVALID_URL;
                } else {
                    IHeartRadioLog.logInfo(LOG_TAG, PLAYBACK_LOG_PREFIX + "Live Radio : " + station.getName() + ", id= " + station.getId() + ", URL= " + playbackUrl + " type: " + streamType.getLabel());
                    String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(station.getId()), CatalogType.TYPE_LIVE_STATION, ImageSize.SIZE_LARGE);
                    IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO Nowplaying LiveRadio after getPlaybackURL : URL = " +  playbackUrl + " and Name = " + station.getName() + " description= " + station.getDescription() + " CoverUrl = " + coverUrl);
                    // Registers for position, player and state callbacks in this zone before the
                    // stream starts.
                    updateListening(true, zone);
                    registerPlayerListener(zone);
                    registerStateListener(zone);
                    String album = station.getName();
                    // Goes through this class's playUrl, which returns a live radio failure
                    // without counting errors or advancing. The retry is left to the loop below.
                    error = playUrl(playbackUrl, album, album, station.getDescription(), "", coverUrl, PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO, zone);

                    if (error != PlayerTypes.PlayerResult.NO_ERROR) {
                        IHeartRadioLog.logInfo(LOG_TAG, PLAYBACK_LOG_PREFIX + "Live Radio :  CHECKTYPE ERROR  = " + error);
                        PlayerManager playerManager = PlayerManager.getInstance();

                        // Walks the fallback chain: each resolveStreamUrl call returns the kind
                        // after streamType. Take a station with only HLS and SHOUTCAST URLs: after
                        // HLS fails, SHOUTCAST is tried. If that fails too, the next call returns
                        // null with INVALID and the method returns INVALID_URL. These later
                        // attempts call PlayerManager directly.
                        do {
                            String nextUrl = resolveStreamUrl(streamType, station);
                            IHeartRadioLog.logInfo(LOG_TAG, PLAYBACK_LOG_PREFIX + "Live Radio : " + station.getName() + ", id= " + station.getId() + ", URL= " + nextUrl + " type: " + streamType.getLabel());
                            if (nextUrl == null ||
                                    streamType == StreamType.INVALID) {
                                return PlayerTypes.PlayerResult.INVALID_URL;
                            }

                            PlayerTypes.PlayerResult nextError = playerManager.playUrl(nextUrl, album, album, station.getDescription(), "", coverUrl, PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO, zone);
                            IHeartRadioLog.logInfo(LOG_TAG, "============================= FORMAT ERROR = " + nextError);
                            if (PlayerTypes.PlayerResult.NO_ERROR == nextError) {
                                IHeartRadioLog.logInfo(LOG_TAG, PLAYBACK_LOG_PREFIX + "playback started with , URL= " + nextUrl);
                                IHeartRadioLog.logInfo(LOG_TAG, PLAYBACK_LOG_PREFIX + "type: " + streamType.getLabel());
                                // On success the station keeps the URL that played, its unused PLS
                                // entries are dropped, and recommendations load so that scanning
                                // can be enabled.
                                nowPlayingType = PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO;
                                resetErrorCount();
                                plsUrls.clear();
                                station.setNowPlayingUrl(nextUrl);
                                setCurrentLiveTrack(null);
                                setCurrentLiveStation(station);
                                loadRecommendations(station);
                                setZone(zone);
                                return nextError;
                            } else {
                                IHeartRadioLog.logDebug(LOG_TAG, SINGLETON_LOG_PREFIX + "Failed! Try next url ");
                            }
                        } while (streamType != StreamType.INVALID);

                        if (streamType == StreamType.INVALID) {
                            setCurrentLiveStation(null);
                            error = PlayerTypes.PlayerResult.INVALID_URL;
                        }
                    } else {
                        // The first URL played, so the same bookkeeping as a fallback success
                        // runs, and the INIT result is recorded as the playing URL.
                        nowPlayingType = PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO;
                        setCurrentLiveStation(station);
                        plsUrls.clear();
                        resetErrorCount();
                        station.setNowPlayingUrl(playbackUrl);
                        setCurrentLiveTrack(null);
                        setZone(zone);
                        loadRecommendations(station);
                    }
                }
            }
        } else {
            error = PlayerTypes.PlayerResult.INVALID_URL;
        }
        return error;
    }


    /**
     * canGoNext and gotoNext need the station's scan flag before live radio can advance. With
     * cached recommendations the flag is set at once. Otherwise a background thread fetches them
     * and sets it only if at least one comes back, so the caller returns without waiting for the
     * request.
     */
    private void loadRecommendations(final LiveStation station) {
        // Enables scanning once recommendations for the station are known
        final LiveStation currentStation = station;
        if (!recommendedLiveStationIds.isEmpty()) {
            currentStation.setScanEnabled(true);
            setCurrentLiveStation(currentStation);
        } else {
            // The fetch runs off the calling thread. A station with no recommendations keeps
            // scanning disabled.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LiveRadioStationRecommendation recommendation = getLiveRadioRecommendations(currentStation.getId());
                        if (recommendation != null && recommendation.getLiveRadioStationRecs() != null && recommendation.getLiveRadioStationRecs().length > 0) {
                            for (Integer rec : recommendation.getLiveRadioStationRecs()) {
                                recommendedLiveStationIds.add(rec);
                            }
                            currentStation.setScanEnabled(true);
                            // Stores the station object again now that its scan flag is set.
                            setCurrentLiveStation(currentStation);
                        }
                    } catch (IHeartRadioException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns the next playable URL after the given stream kind. The preference order is HLS,
     * SHOUTCAST, secure RTMP (only while allowSecureRtmp is true), then PLS. A kind is passed over
     * when its stream field is null or StringUtils.isEmpty returns true for it. Sets this.streamType to
     * the kind it returns, or to INVALID with a null result, so each call moves the caller's
     * fallback one step on.
     */
    private String resolveStreamUrl(StreamType streamType, LiveStation station) {
        String playbackUrl = null;
        switch (streamType) {
            case INIT:
                if (station.getHlsStream() != null && !StringUtils.isEmpty(station.getHlsStream())) {
                    playbackUrl = station.getHlsStream();
                    this.streamType = StreamType.HLS;
                } else if (station.getShoutcastStream() != null && !StringUtils.isEmpty(station.getShoutcastStream())) {
                    playbackUrl = station.getShoutcastStream();
                    this.streamType = StreamType.SHOUTCAST;
                } else if (allowSecureRtmp && station.getSecureRtmpStream() != null && !StringUtils.isEmpty(station.getSecureRtmpStream())) {
                    playbackUrl = station.getSecureRtmpStream();
                    this.streamType = StreamType.RTMP;
                } else if (station.getPlsStream() != null && !StringUtils.isEmpty(station.getPlsStream())) {
                    // Downloads the playlist, takes its first entry and keeps the rest in plsUrls
                    // for later PLS calls. A playlist without entries ends the chain with INVALID.
                    plsUrls = fetchPlaylistEntries(station.getPlsStream());
                    if (plsUrls != null && plsUrls.size() > 0) {
                        playbackUrl = plsUrls.remove(0);
                        this.streamType = StreamType.PLS;
                    } else {
                        this.streamType = StreamType.INVALID;
                        return null;
                    }
                } else {
                    this.streamType = StreamType.INVALID;
                    return null;
                }
                break;
            case HLS:
                if (station.getShoutcastStream() != null && !StringUtils.isEmpty(station.getShoutcastStream())) {
                    playbackUrl = station.getShoutcastStream();
                    this.streamType = StreamType.SHOUTCAST;
                } else if (allowSecureRtmp && station.getSecureRtmpStream() != null && !StringUtils.isEmpty(station.getSecureRtmpStream())) {
                    playbackUrl = station.getSecureRtmpStream();
                    this.streamType = StreamType.RTMP;
                } else if (station.getPlsStream() != null && !StringUtils.isEmpty(station.getPlsStream())) {
                    plsUrls = fetchPlaylistEntries(station.getPlsStream());
                    if (plsUrls != null && plsUrls.size() > 0) {
                        playbackUrl = plsUrls.remove(0);
                        this.streamType = StreamType.PLS;
                    } else {
                        this.streamType = StreamType.INVALID;
                        return null;
                    }
                } else {
                    this.streamType = StreamType.INVALID;
                    return null;
                }
                break;
            case SHOUTCAST:
                if (allowSecureRtmp && station.getSecureRtmpStream() != null && !StringUtils.isEmpty(station.getSecureRtmpStream())) {
                    playbackUrl = station.getSecureRtmpStream();
                    this.streamType = StreamType.RTMP;
                } else if (station.getPlsStream() != null && !StringUtils.isEmpty(station.getPlsStream())) {
                    plsUrls = fetchPlaylistEntries(station.getPlsStream());
                    if (plsUrls != null && plsUrls.size() > 0) {
                        playbackUrl = plsUrls.remove(0);
                        this.streamType = StreamType.PLS;
                    } else {
                        this.streamType = StreamType.INVALID;
                        return null;
                    }
                } else {
                    this.streamType = StreamType.INVALID;
                    return null;
                }
                break;
            case RTMP:
                if (station.getPlsStream() != null && !StringUtils.isEmpty(station.getPlsStream())) {
                    plsUrls = fetchPlaylistEntries(station.getPlsStream());
                    if (plsUrls != null && plsUrls.size() > 0) {
                        playbackUrl = plsUrls.remove(0);
                        this.streamType = StreamType.PLS;
                    } else {
                        this.streamType = StreamType.INVALID;
                        return null;
                    }
                } else {
                    this.streamType = StreamType.INVALID;
                    return null;
                }
                break;
            case PLS:
                // Uses the entries cached by the earlier download. A playlist with three entries
                // gives the first from the download call, then the second and third from here,
                // then INVALID.
                if (plsUrls.size() > 0) {
                    playbackUrl = plsUrls.remove(0);
                    this.streamType = StreamType.PLS;
                } else {
                    this.streamType = StreamType.INVALID;
                    return null;
                }
                break;
        }

        // Needs the context stored by initialize, so after onAppClosed has cleared it this lookup
        // cannot work until initialize runs again. The network operator name, or an empty string
        // when it is null, goes into the URL rewrite.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier;
        carrier = tm.getNetworkOperatorName() != null ? tm.getNetworkOperatorName() : "";
        String callSign = station.getCallLetters() != null ? station.getCallLetters() : "";
        String stationId = String.valueOf(station.getId());
        // Fixed request fields passed unchanged to buildStreamUrl, together with the station's
        // call letters and id and the OS release.
        int diceroll = 8169;
        int amid = 341;
        String os = "Android";
        String version = String.valueOf(Build.VERSION.RELEASE);

        String partnerId = "4.0";
        String userKey = "1";

        String reginfo = "false";
        String functHash_1_0_11 = "";

        // api.buildStreamUrl rewrites the resolved URL using the session key and its SHA-1. If it
        // throws one of the exceptions caught below, the URL is returned without that rewrite.
        // A null sessionKey, left when initialize failed, also returns the URL without that
        // rewrite, because sha1Hex(null) would throw a NullPointerException.
        if (playbackUrl != null && sessionKey != null) {
            try {
                String functId = "NowPlayingLiveRadioFragment";
                String partnerPlayKey = sha1Hex(sessionKey);
                // partnerHashTime is the current time in milliseconds as a decimal string, so each
                // resolved URL carries the moment it was built.
                String partnerHashTime = String.valueOf(System.currentTimeMillis());
                String appId = "iHeartRadioPlay-FiApp";
                playbackUrl = api.buildStreamUrl(sessionKey,playbackUrl,
                        callSign, os, carrier, partnerId, version, functId,
                        reginfo, stationId, amid, diceroll, userKey,
                        partnerPlayKey, appId, partnerHashTime, functHash_1_0_11);
            } catch (IHeartRadioException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO Nowplaying Live Radio : URL = " +  playbackUrl);
        return playbackUrl;
    }

    /**
     * Opens a connection with 10-second connect and read timeouts and with automatic redirects
     * off. fetchPlaylistEntries then follows a redirect itself, including one between http and
     * https, which HttpURLConnection does not follow on its own.
     */
    private HttpsURLConnection openHttpsConnection(String urlString) throws IOException {

        HttpsURLConnection connection = (HttpsURLConnection) new URL(urlString).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setInstanceFollowRedirects(false);

        return connection;
    }

    /**
     * Plain counterpart of openHttpsConnection, with the same timeouts and redirect setting.
     */
    private HttpURLConnection openHttpConnection(String urlString) throws IOException {

        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setInstanceFollowRedirects(false);

        return connection;
    }

    /**
     * Takes the charset parameter from the Content-Type header. The name is matched without regard
     * to case, the value is kept as written, the last match wins and UTF-8 is the default.
     * "audio/x-scpls; charset=ISO-8859-1" gives "ISO-8859-1", and "audio/x-scpls" gives "UTF-8".
     */
    protected String getCharset(URLConnection conn) {
        if (conn == null) {
            throw new IllegalArgumentException("URLConnection may not be null");
        }

        String charset = null;
        for (String param : conn.getContentType().split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.getDefault()).startsWith("charset=")) {
                charset = param.substring("charset=".length());
            }
        }
        return charset != null ? charset : "UTF-8";

    }

    /**
     * Downloads a .pls playlist and returns its File entries in order. Returns an empty list when
     * the body does not start with "[playlist]", when an error occurs, or when the body grows past
     * the size limit.
     */
    private ArrayList<String> fetchPlaylistEntries(String pls) {

        ArrayList<String> entries = new ArrayList<>();
        boolean fetchError = false;
        HttpURLConnection connection = null;
        InputStreamReader isr = null;

        try {

            URL url = new URL(pls);

            if (pls.startsWith("https://")) {
                connection = openHttpsConnection(pls);
            } else {
                connection = openHttpConnection(pls);
            }

            // Follows a single redirect, and only for a 301 or 302 with a non-blank Location
            // header; the new URL gets a fresh connection with the same settings. A further
            // redirect is not followed, so its body is read as the playlist and yields no entries
            // unless it starts with [playlist].
            if (connection.getResponseCode() != 301 && connection.getResponseCode() != 302 || (connection.getHeaderField("Location") == null || StringUtils.isBlank(connection.getHeaderField("Location")))) {

            } else {
                url = new URL(connection.getHeaderField("Location"));
                connection.disconnect();
                IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + url.toExternalForm());
                if (url.toString().startsWith("https://")) {

                    connection = openHttpsConnection(url.toString());
                } else {
                    connection = openHttpConnection(url.toString());
                }
            }
            // The charset of the final response decodes the body and is passed on to
            // parsePlaylist.
            String charset = getCharset(connection);

            isr = new InputStreamReader(connection.getInputStream(), charset);

            StringBuilder sb = new StringBuilder();
            int length = 0;
            char[] buf = new char[1024];

            while ((length = isr.read(buf)) != -1) {
                sb.append(buf, 0, length);
                // 1024 * 100 = 102,400 chars. Reading stops there and an empty list is returned,
                // so an endless or oversized body is never read in full.
                if (sb.length() > 1024 * 100) { // 100K
                    isr.close();
                    return new ArrayList<>();
                }
            }

            String content = sb.toString();

            // Only a body that begins with [playlist], compared in lower case, is parsed; anything
            // else returns the empty list.
            if (content != null && content.toLowerCase(Locale.getDefault()).startsWith("[playlist]")) {
                entries = parsePlaylist(content, charset);
            }

            isr.close();

        } catch (UnknownHostException ex) {
            // Network-level failures set fetchError. After cleanup this sends event 9932691 to the
            // active zone and resets playback through the controller. The method still returns the
            // empty list, so resolveStreamUrl ends the chain with INVALID.
            fetchError = true;
        } catch (SSLPeerUnverifiedException ex) {
            fetchError = true;
        } catch (SSLProtocolException ex) {
            fetchError = true;
        } catch (SocketException ex) {
            fetchError = true;
        } catch (ConnectTimeoutException e) {
            fetchError = true;
        } catch (SocketTimeoutException ex) {
            fetchError = true;
        } catch (Exception ex) {
            // Any other exception is printed, and neither the event nor the reset is sent.
            fetchError = false;
            ex.printStackTrace();
        } finally {
            // Under the Closeable contract, closing an already closed reader has no effect, and an
            // IOException here is ignored. The connection is disconnected on every path, including
            // the early return for an oversized body.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ex) {
                    // Do nothing
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (fetchError) {
            PlayerManager.getInstance().sendEvent(getActiveZone(), 9932691, new Object[0]);
            PlayFiController.getInstance().resetPlayback();
        }

        return entries;
    }

    /**
     * Keeps the text after the first '=' of each line that starts with "file" in any case, in the
     * order of the file; other lines, such as titles and counts, are skipped. "File1=stream-a"
     * gives "stream-a". A File line without '=' is kept whole, because indexOf returns -1.
     */
    private ArrayList<String> parsePlaylist(String playlist, String charsetName) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new ByteArrayInputStream(playlist.getBytes()), charsetName));

        ArrayList<String> entries = new ArrayList<>();
        String line = null;

        while ((line = reader.readLine()) != null) {
            if (line.toLowerCase(Locale.getDefault()).startsWith("file")) {
                int pos = line.indexOf('=');
                entries.add(line.substring(pos + 1));
            }
        }

        reader.close();
        return entries;
    }

    /**
     * Starts a talk station in zone. The same station and start episode already playing or paused
     * as talk only sets the same-station flag. Otherwise the previous custom stream gets its end
     * report, up to five episodes from the station's start episode replace the queue, and the
     * first is requested and played; the rest wait for gotoNext. A failed episode fetch returns
     * COULD_NOT_CONNECT_TO_STREAMING_SERVER.
     */
    protected PlayerTypes.PlayerResult playTalkStation(TalkStation station, ControllerEnums.ZoneType zone) throws IHeartRadioException {

        PlayerTypes.PlayerResult error = PlayerTypes.PlayerResult.NO_ERROR;

        if (station != null && station.getTalkStationId() != null) {

            if (getCurrentTalkStation() != null &&
                    getCurrentTalkStation().getTalkStationId().contentEquals(station.getTalkStationId()) &&
                    getCurrentEpisode().getEpisodeId() == station.getStartEpisodeId() &&
                    (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone)) &&
                    PlayerManager.getInstance().getMediaType(zone) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {

                setSameTalkStation(true);
            } else {
                setSameTalkStation(false);

                // Reads the type in the previous play's zone. A talk-to-talk switch is reported as
                // a station change and a switch from custom radio as a stop. onPlayerStateChanged
                // later compares PLAY_STARTED against this value.
                lastPlayerType = PlayerManager.getInstance().getMediaType(this.zone);
                if (lastPlayerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
                    reportStreamEnded(PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK, StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STATION_CHANGED, false);
                } else if (lastPlayerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) {
                    reportStreamEnded(PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO, StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED, false);
                }

                updateListening(true, zone);
                registerPlayerListener(zone);
                registerStateListener(zone);

                String playbackUrl;

                IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO Nowplaying Custom Talk : showId = "
                        + station.getTalkStationId() + " name: " + station.getName());

                if (!queuedEpisodes.isEmpty()) {
                    queuedEpisodes.clear();
                }

                // Asks for five episodes beginning at the station's start episode, with the
                // six-attempt retry for host and timeout errors.
                TalkStationDataSet talkDataSet = getTalkStationEpisodes(station.getTalkStationId(), 5, false, station.getStartEpisodeId());
                if (talkDataSet == null || talkDataSet.getErrors() != null || talkDataSet.getTalkStations().length <= 0) {
                    IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO Nowplaying Custom Talk : Error while getting next episodes ");
                    return PlayerTypes.PlayerResult.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                }

                Episode[] eps = talkDataSet.getTalkStations()[0].getEpisodes();
                Collections.addAll(queuedEpisodes, eps);
                if (!queuedEpisodes.isEmpty()) {
                    Episode episode = queuedEpisodes.remove(0);
                    // Requests the URL and player key for the head episode. The key is stored on
                    // the episode so that the stream reports can identify this play.
                    PlayBack playback = getTrackPlayback(1, episode.getEpisodeId(), true, true, PlayedFromType.PLAYED_FROM_TYPE_CUSTOM_TALK.getValue(), station.getTalkStationId());
                    if (playback == null) {
                        return PlayerTypes.PlayerResult.INVALID_URL;
                    }
                    playbackUrl = playback.getUrl();
                    if (playbackUrl == null) {
                        resetErrorCount();
                    } else {
                        String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(episode.getShowId()), CatalogType.TYPE_PODCASTS, ImageSize.SIZE_LARGE);
                        IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO Nowplaying CustomTalk : episode Id = " + episode.getEpisodeId() + " Url = " + playbackUrl + " and ArtistName = " + episode.getDescription() + "Album Name = " + episode.getShowName() + " CoverUrl = " +
                                coverUrl);
                        updateListening(true, zone);
                        registerPlayerListener(zone);
                        registerStateListener(zone);

                        String episodeName = episode.getTitle();

                        String albumName = episode.getShowName();
                        // Calls PlayerManager directly, so a failure bypasses the error counter
                        // and retry in this class's playUrl; the else branch stops playback
                        // instead.
                        error = PlayerManager.getInstance().playUrl(playbackUrl, station.getName(), episodeName, albumName, "", coverUrl, PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK, zone);
                        if (error == PlayerTypes.PlayerResult.NO_ERROR) {
                            nowPlayingType = PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK;
                            pendingTalkStationId = null;
                            resetErrorCount();
                            setCurrentTalkStation(station);
                            episode.setPlayerKey(playback.getPlayerKey());
                            setCurrentEpisode(episode);
                            setZone(zone);
                        } else {
                            stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED);
                        }
                    }
                }
            }

        } else {
            error = PlayerTypes.PlayerResult.NO_ERROR;
        }
        return error;
    }

    /**
     * Starts a custom radio station in zone. If the station is already playing or paused as custom
     * radio, only the same-station flag is set. Otherwise the skip limits are reset and the
     * previous custom stream gets its end report. The station's own tracks, or five fetched ones,
     * replace the queue, and the head track is requested and played through this class's playUrl.
     * A null station or id gives INVALID_URL.
     */
    protected PlayerTypes.PlayerResult playCustomRadio(CustomRadio station, ControllerEnums.ZoneType zone) throws IHeartRadioException {
        PlayerTypes.PlayerResult result = PlayerTypes.PlayerResult.NO_ERROR;
        if (station != null && station.getRadioStationID() != null) {

            if (getCurrentCustomRadio() != null &&
                    getCurrentCustomRadio().getRadioStationID().contentEquals(station.getRadioStationID()) &&
                    (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone)) &&
                    PlayerManager.getInstance().getMediaType(zone) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) {
                setSameCustomRadio(true);
            } else {
                setSameCustomRadio(false);

                lastPlayerType = PlayerManager.getInstance().getMediaType(this.zone);
                // A new station starts with fresh skip allowances, and the playback response below
                // sets them again.
                skipHourLimitReached = false;
                skipDayLimitReached = false;

                if (lastPlayerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) {
                    reportStreamEnded(PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO, StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STATION_CHANGED, false);
                } else if (lastPlayerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
                    reportStreamEnded(PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK, StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED, false);
                }

                IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO Nowplaying Custom Radio : Id = "
                        + station.getRadioStationID());

                Track[] tracks = null;
                if (station.getTracks() != null && station.getTracks().length > 0) {
                    tracks = station.getTracks();
                } else {
                    tracks = getCustomRadioTracks(station.getRadioStationID());
                }
                // getCustomRadioTracks returns null both for missing tracks and for server errors,
                // and that null becomes COULD_NOT_CONNECT_TO_STREAMING_SERVER.
                if (tracks != null) {
                    if (!queuedTracks.isEmpty()) queuedTracks.clear();
                    Collections.addAll(queuedTracks, tracks);
                    if (!queuedTracks.isEmpty()) {
                        // The head leaves the queue here, and gotoNext plays the rest. A null head
                        // gives INVALID_URL and one shorter than 5 gives FILE_SIZE_TOO_SMALL,
                        // without trying the next track.
                        Track track = queuedTracks.remove(0);
                        if (track == null) {
                            IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHeartRadio Nowplaying : getCustomRadioTrack returned NULL track");
                            return PlayerTypes.PlayerResult.INVALID_URL;
                        } else if (track.getTrackDuration() < 5) {
                            IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHeartRadio Nowplaying : track duration is < 5 ");
                            return PlayerTypes.PlayerResult.FILE_SIZE_TOO_SMALL;
                        } else {
                            try {
                                // Requests the stream URL, player key and remaining skip counts
                                // for the head track, retrying host and timeout errors. A thrown
                                // error is printed and rethrown to the caller.
                                PlayBack playback = getTrackPlayback(1, track.getTrackId(), true, true, PlayedFromType.PLAYED_FROM_TYPE_TRACK.getValue(), station.getRadioStationID());
                                if (playback != null) {
                                    // Zero or fewer remaining skips set the limit flag, and
                                    // canGoNext and gotoNext then refuse user skips on this
                                    // station.
                                    if (playback.getHourSkipsRemaining() <= 0) {
                                        skipHourLimitReached = true;
                                    }
                                    if (playback.getDaySkipsRemaining() <= 0) {
                                        skipDayLimitReached = true;
                                    }

                                    String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(track.getTrackId()), CatalogType.TYPE_TRACK, ImageSize.SIZE_LARGE);
                                    IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO Nowplaying CustomRadio after getTrackPlaybackURL : Track Id = " + track.getTrackId() + " Url = " + playback + " and ArtistName = " + track.getArtistName() + "Album Name = " + track.getAlbum() + " CoverUrl = " +
                                            coverUrl);

                                    String stationName = station.getRadioStationName();
                                    String[] split;
                                    // Appends " Radio" to a one-word name, or to one whose last
                                    // word is not exactly "Radio", and stores the result back on
                                    // the station. "Classic Rock" becomes "Classic Rock Radio",
                                    // and "Classic Rock Radio" stays as it is.
                                    split = stationName.split(" ");

                                    if (split.length == 1 || !split[split.length - 1].contentEquals("Radio")) {
                                        stationName += " Radio";
                                        station.setRadioStationName(stationName);
                                    }
                                    String trackName = track.getTitle();
                                    String artistName = track.getArtistName();
                                    // Through this class's playUrl, a custom radio failure counts
                                    // an error and can move straight to the next queued track
                                    // through gotoNext.
                                    result = playUrl(playback.getUrl(), stationName, stationName, trackName, artistName, coverUrl, PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO, zone);
                                    if (result == PlayerTypes.PlayerResult.NO_ERROR) {
                                        nowPlayingType = PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO;
                                        // Listeners are added only after the stream has started,
                                        // unlike the live and talk paths, which add them before
                                        // playing.
                                        updateListening(true, zone);
                                        registerPlayerListener(zone);
                                        registerStateListener(zone);
                                        setZone(zone);
                                        resetErrorCount();
                                        // Seed priority is the track seed, then the featured seed,
                                        // then the artist seed, else 0. Artist 12, track 0 and
                                        // featured 7 give 7; artist 12 alone gives 12.
                                        int seed = 0;
                                        if (station.getArtistSeed() > 0) {
                                            seed = station.getArtistSeed();
                                        }
                                        if (station.getTrackSeed() > 0) {
                                            seed = station.getTrackSeed();
                                        } else if (station.getFeaturedSeed() > 0) {
                                            seed = station.getFeaturedSeed();
                                        }
                                        station.setNowPlayingSeed(seed);
                                        setCurrentCustomRadio(station);
                                        track.setPlayerKey(playback.getPlayerKey());
                                        setCurrentCustomTrack(track);
                                    } else {
                                        IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "  IHEARTRADIO Nowplaying CUSTOM_TALK :  CHECKTYPE ERROR  = " + result);
                                        result = PlayerTypes.PlayerResult.NO_ERROR;
                                    }
                                } else {
                                    return result;
                                }
                            } catch (IHeartRadioException e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }
                    } else {
                        return result;
                    }
                } else {
                    result = PlayerTypes.PlayerResult.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                }
            }
        } else {
            result = PlayerTypes.PlayerResult.INVALID_URL;
        }
        return result;
    }

    /**
     * With isPlaying false it tears playback down through clearPlayback. With true it only adds
     * the position listener, which is the source of onPlaybackPosition calls. The result is always
     * true.
     */
    private boolean updateListening(boolean isPlaying, ControllerEnums.ZoneType zone) {
        if (!isPlaying) {
            clearPlayback(zone);
        } else {
            PlayerManager.getInstance().addPlaybackPositionListener(this, zone);
        }
        return true;
    }

    private void registerPlayerListener(ControllerEnums.ZoneType zone) {
        PlayerManager.getInstance().addPlayerListener(this, zone);
    }

    private void registerStateListener(ControllerEnums.ZoneType zone) {
        PlayerManager.getInstance().addPlaybackListener(this, zone);

    }

    /**
     * Plays a URL through PlayerManager and handles a failure according to the media type. A null
     * URL gives INVALID_URL without calling the player. A live radio failure is returned
     * unchanged, so callers can walk the stream fallback chain. Any other failure counts an error.
     * While canRetry allows, gotoNext moves to the next queued item and NO_ERROR is returned;
     * otherwise playback stops and the controller gets a playback error.
     */
    PlayerTypes.PlayerResult playUrl(String playbackUrl, String album, String track, String artist, String genre, String art, PlayerTypes.MediaType nowPlayingType, ControllerEnums.ZoneType zone) {
        PlayerTypes.PlayerResult error = PlayerTypes.PlayerResult.NO_ERROR;

        if (playbackUrl == null) {
            error = PlayerTypes.PlayerResult.INVALID_URL;
        } else {
            error = PlayerManager.getInstance().playUrl(playbackUrl, album, track, artist, genre, art, nowPlayingType, zone);

            if (error != PlayerTypes.PlayerResult.NO_ERROR) {
                if (nowPlayingType != PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO) {
                    incrementErrorCount();
                    if (canRetry(zone)) {
                        gotoNext(nowPlayingType, false, zone);
                        // The count is reset after the advance, whatever its outcome, so the next
                        // failure counts from one again.
                        resetErrorCount();
                        error = PlayerTypes.PlayerResult.NO_ERROR;
                    } else {
                        stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED);
                        PlayFiController.getInstance().reportPlaybackError(zone, ControllerEnums.PlaybackError.PLAYFI_PLAYBACK_ERROR);
                    }
                }
            }
        }
        return error;
    }

    /**
     * An empty list is filled from the first station of getLiveRadioThumbsUpTracks(). While it stays empty,
     * every call repeats that request.
     */
    protected boolean isLiveRadioLiked(int trackId) {
        if (liveRadioLikedTrackIds != null && liveRadioLikedTrackIds.isEmpty()) {
            LiveRadioDataSet liveRadioDataSet = getLiveRadioThumbsUpTracks();
            if (liveRadioDataSet != null && liveRadioDataSet.getLiveRadioStations() != null && liveRadioDataSet.getLiveRadioStations().length > 0) {
                for (Track track : liveRadioDataSet.getLiveRadioStations()[0].getTracks()) {
                    liveRadioLikedTrackIds.add(track.getTrackId());
                }
            }
        }
        return liveRadioLikedTrackIds != null && liveRadioLikedTrackIds.contains(trackId);
    }

    /**
     * Reads only the local list, which setTalkRatings and rateTalkEpisode fill; unlike the live
     * and custom radio checks, it never asks the server.
     */
    protected boolean isTalkLiked(int episodeId) {
        return talkLikedIds != null && talkLikedIds.contains(episodeId);
    }

    /**
     * Appends each given episode id to the liked or disliked list; null or empty arrays are
     * skipped. Needs the lists created by initialize.
     */
    protected void setTalkRatings(int thumbsUp[], int thumbsDown[]) {
        if (thumbsUp != null && thumbsUp.length > 0) {
            for (int episodeId : thumbsUp) {
                talkLikedIds.add(episodeId);
            }
        }
        if (thumbsDown != null && thumbsDown.length > 0) {
            for (int episodeId : thumbsDown) {
                talkDislikedIds.add(episodeId);
            }
        }

    }

    protected boolean isTalkDisliked(int episodeId) {
        return talkDislikedIds != null && talkDislikedIds.contains(episodeId);
    }

    /**
     * An empty list is filled from the first station of getLiveRadioThumbsDownTracks(), and the request
     * repeats on each call while it stays empty. Needs the list created by initialize.
     */
    protected boolean isLiveRadioDisliked(int trackId) {

        if (liveRadioDislikedTrackIds.isEmpty()) {
            LiveRadioDataSet liveRadioDataSet = getLiveRadioThumbsDownTracks();
            if (liveRadioDataSet != null && liveRadioDataSet.getLiveRadioStations() != null && liveRadioDataSet.getLiveRadioStations().length > 0) {
                for (Track track : liveRadioDataSet.getLiveRadioStations()[0].getTracks()) {
                    liveRadioDislikedTrackIds.add(track.getTrackId());
                }
            }
        }
        return liveRadioDislikedTrackIds.contains(trackId);
    }

    /**
     * An empty list is filled from the first entry of getCustomRadioThumbsUpTracks(), and the request
     * repeats on each call while it stays empty.
     */
    protected boolean isCustomRadioLiked(int trackId) {
        if (customRadioLikedTrackIds.isEmpty()) {
            CustomRadioDataSet customRadioDataSet = getCustomRadioThumbsUpTracks();
            if (customRadioDataSet != null && customRadioDataSet.getCustomRadio() != null && customRadioDataSet.getCustomRadio().length > 0) {
                for (Track track : customRadioDataSet.getCustomRadio()[0].getTracks()) {
                    customRadioLikedTrackIds.add(track.getTrackId());
                }
            }
        }
        return customRadioLikedTrackIds.contains(trackId);
    }

    /**
     * An empty list is filled from the first entry of getCustomRadioThumbsDownTracks(), and the
     * request repeats on each call while it stays empty.
     */
    protected boolean isCustomRadioDisliked(int trackId) {
        if (customRadioDislikedTrackIds.isEmpty()) {
            CustomRadioDataSet customRadioDataSet = getCustomRadioThumbsDownTracks();
            if (customRadioDataSet != null && customRadioDataSet.getCustomRadio() != null && customRadioDataSet.getCustomRadio().length > 0) {
                for (Track track : customRadioDataSet.getCustomRadio()[0].getTracks()) {
                    customRadioDislikedTrackIds.add(track.getTrackId());
                }
            }
        }
        return customRadioDislikedTrackIds.contains(trackId);
    }

    /**
     * Applies a thumbs rating as a toggle. If the track already has that rating, the rating is
     * reset on the server and the id is dropped locally. Otherwise the rating is sent and the id
     * moves into the matching local list and out of the opposite one. Returns false when the
     * server call fails or the rating is neither up nor down. The already-rated check may itself
     * fetch the server's list.
     */
    protected boolean rateCustomRadioTrack(int trackId, String stationId, ThumbsRating rating) {
        // Boxing the id makes list.remove(id) remove the value; remove with a plain int would
        // remove by index.
        Integer id = trackId;
        if (rating == ThumbsRating.THUMBS_UP) {
            if (isCustomRadioLiked(trackId)) {
                CustomRadioDataSet customRadioDataSet = resetThumbsCustomRadioTrack(stationId, trackId);
                if (customRadioDataSet != null && customRadioDataSet.getErrors() == null) {
                    if (customRadioLikedTrackIds.contains(id)) {
                        customRadioLikedTrackIds.remove(id);
                    }
                } else {
                    return false;
                }
            } else {
                boolean saved = api.thumbsUpCustomRadio(trackId, stationId);
                if (saved) {
                    if (customRadioDislikedTrackIds.contains(id)) {
                        customRadioDislikedTrackIds.remove(id);
                    }
                    if (!customRadioLikedTrackIds.contains(id)) {
                        customRadioLikedTrackIds.add(id);
                    }
                } else {
                    return false;
                }
            }
        } else if (rating == ThumbsRating.THUMBS_DOWN) {
            if (isCustomRadioDisliked(trackId)) {
                CustomRadioDataSet customRadioDataSet = resetThumbsCustomRadioTrack(stationId, trackId);
                if (customRadioDataSet != null && customRadioDataSet.getErrors() == null) {
                    if (customRadioDislikedTrackIds.contains(id)) {
                        customRadioDislikedTrackIds.remove(id);
                    }
                } else {
                    return false;
                }
            } else {
                boolean saved = api.thumbsDownCustomRadio(trackId, stationId);
                if (saved) {
                    if (!customRadioDislikedTrackIds.contains(id)) {
                        customRadioDislikedTrackIds.add(id);
                    }
                    if (customRadioLikedTrackIds.contains(id)) {
                        customRadioLikedTrackIds.remove(id);
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same toggle as rateCustomRadioTrack, for live radio tracks. It uses the live radio lists and
     * the live reset call, which takes the track id as a string.
     */
    protected boolean rateLiveRadioTrack(int trackId, String stationId, ThumbsRating rating) {
        Integer id = trackId;
        if (rating == ThumbsRating.THUMBS_UP) {
            if (isLiveRadioLiked(trackId)) {
                LiveRadioDataSet liveRadioDataSet = resetThumbsLiveRadioTracks(String.valueOf(trackId), stationId);
                if (liveRadioDataSet != null && liveRadioDataSet.getErrors() == null) {
                    if (liveRadioLikedTrackIds.contains(id)) {
                        liveRadioLikedTrackIds.remove(id);
                    }
                } else {
                    return false;
                }
            } else {
                boolean saved = api.thumbsUpLiveRadio(trackId, stationId);
                if (saved) {
                    if (liveRadioDislikedTrackIds.contains(id)) {
                        liveRadioDislikedTrackIds.remove(id);
                    }
                    if (!liveRadioLikedTrackIds.contains(id)) {
                        liveRadioLikedTrackIds.add(id);
                    }
                } else {
                    return false;
                }
            }
        } else if (rating == ThumbsRating.THUMBS_DOWN) {

            if (isLiveRadioDisliked(trackId)) {
                LiveRadioDataSet liveRadioDataSet = resetThumbsLiveRadioTracks(String.valueOf(trackId), stationId);
                if (liveRadioDataSet != null && liveRadioDataSet.getErrors() == null) {
                    if (liveRadioDislikedTrackIds.contains(id)) {
                        liveRadioDislikedTrackIds.remove(id);
                    }
                } else {
                    return false;
                }
            } else {
                boolean saved = api.thumbsDownLiveRadio(trackId, stationId);
                if (saved) {
                    if (liveRadioLikedTrackIds.contains(id)) {
                        liveRadioLikedTrackIds.remove(id);
                    }
                    if (!liveRadioDislikedTrackIds.contains(id)) {
                        liveRadioDislikedTrackIds.add(id);
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Thumbs up toggles like the radio ratings and resets through the custom radio reset call with
     * the show id. Thumbs down is always sent, even for an episode already disliked. Success means
     * the result has no errors.
     */
    protected boolean rateTalkEpisode(int episodeId, String showId, ThumbsRating rating) {
        Integer id = episodeId;
        if (rating == ThumbsRating.THUMBS_UP) {
            if (isTalkLiked(episodeId)) {
                CustomRadioDataSet customRadioDataSet = resetThumbsCustomRadioTrack(showId, episodeId);
                if (customRadioDataSet != null && customRadioDataSet.getErrors() == null) {
                    if (talkLikedIds.contains(id)) {
                        talkLikedIds.remove(id);
                    }
                } else {
                    return false;
                }
            } else {
                EpisodeThumbsResult thumbsPost = api.thumbsUpEpisode(showId, episodeId);
                if (thumbsPost.getErrors() == null) {
                    if (talkDislikedIds.contains(id)) {
                        talkDislikedIds.remove(id);
                    }
                    if (!talkLikedIds.contains(id)) {
                        talkLikedIds.add(id);
                    }
                } else {
                    return false;
                }
            }
        } else if (rating == ThumbsRating.THUMBS_DOWN) {
            // Remove thumbs up - Add thumbs down
            EpisodeThumbsResult thumbsDown = api.thumbsDownEpisode(showId, episodeId);
            if (thumbsDown.getErrors() == null) {
                if (talkLikedIds.contains(id)) {
                    talkLikedIds.remove(id);
                }
                if (!talkDislikedIds.contains(id)) {
                    talkDislikedIds.add(id);
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads only the local list, so the result reflects what addFavoriteStations,
     * checkFavoriteStation and updateFavorite have recorded.
     */
    protected boolean isFavoriteStation(String stationId) {
        return favoriteStationIds != null && favoriteStationIds.contains(stationId);
    }

    /**
     * Appends the id of each non-null entry. Needs the list created by initialize.
     */
    protected void addFavoriteStations(FavoriteStation[] favoriteStations) {
        if (favoriteStations != null && favoriteStations.length > 0) {
            for (FavoriteStation station : favoriteStations) {
                if (station != null) {
                    favoriteStationIds.add(station.getId());
                }
            }
        }
    }

    /**
     * A null id, or an id that is not listed, leaves the list unchanged.
     */
    protected void removeFavoriteStation(String stationId) {
        if (stationId != null) {
            if (favoriteStationIds != null && favoriteStationIds.contains(stationId)) {
                favoriteStationIds.remove(stationId);
            }
        }
    }

    /**
     * Toggles id in favoriteStationIds. A listed id triggers api.removeStationFromFavorite and is removed when
     * that returns true; an unlisted id triggers api.addStationToFavorite and is added when that returns
     * true. A false result leaves the list unchanged and returns false.
     */
    protected boolean updateFavorite(String id, String callLetters, StationTypeCode stationType) {
        if (isFavoriteStation(id)) {
            boolean hasFavorite = api.removeStationFromFavorite(id, stationType.getValue());
            if (hasFavorite) {
                if (favoriteStationIds.contains(id)) {
                    favoriteStationIds.remove(id);
                }
            } else {
                return false;
            }
        } else {
            boolean hasFavorite = api.addStationToFavorite(id, callLetters, stationType.getValue());
            if (hasFavorite) {
                if (!favoriteStationIds.contains(id)) {
                    favoriteStationIds.add(id);
                }
            } else {
                return false;
            }

        }
        return true;
    }

    protected boolean notForMe(String id, String type) {
        return api.notForMe(id, type);
    }

    /**
     * Fetches custom radio tracks with the six-attempt retry for host and timeout errors.
     * getCustomRadioTracks calls it with offset "1" and limit "5".
     */
    protected CustomRadioDataSet getCustomRadioByIds(String id, String offset, String limit) {
        CustomRadioDataSet customRadioDataSet = null;
        int retries = 0;
        do {
            try {
                customRadioDataSet = api.getCustomRadioTrack(id, offset, limit);
            } catch (IHeartRadioException ex) {
                if ((ex.getIHeartRadioErrorEnum() == IHeartRadioResult.COULDNT_RESOLVE_HOST || ex.getIHeartRadioErrorEnum() == IHeartRadioResult.OPERATION_TIMEDOUT) && retries < 5) {
                    retries++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                } else {
                    throw ex;
                }
            }
        } while (customRadioDataSet == null);
        return customRadioDataSet;
    }

    protected ShowRestValue getShowRestValue(int artistSeed, int skip, int end) {
        return api.getShow(artistSeed, skip, end);
    }

    protected Profile getProfile() {
        return api.getProfile();
    }

    /**
     * Adds a talk station, with the six-attempt retry for host and timeout errors used by the
     * other lookups.
     */
    protected TalkStationDataSet addTalkStation(int stationId, boolean topStations) throws IHeartRadioException {
        TalkStationDataSet talkStationDataSet = null;
        int retries = 0;
        do {
            try {
                talkStationDataSet = api.addTalkStation(stationId, topStations);
            } catch (IHeartRadioException ex) {
                if ((ex.getIHeartRadioErrorEnum() == IHeartRadioResult.COULDNT_RESOLVE_HOST || ex.getIHeartRadioErrorEnum() == IHeartRadioResult.OPERATION_TIMEDOUT) && retries < 5) {
                    retries++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                } else {
                    throw ex;
                }
            }
        } while (talkStationDataSet == null);
        return talkStationDataSet;
    }

    /**
     * Fetches up to limit episodes after episodeId for a talk station, retrying host and timeout
     * errors. playTalkStation and gotoNext both ask for five.
     */
    protected TalkStationDataSet getTalkStationEpisodes(String stationId, int limit, boolean skipFavorites, int episodeId) throws IHeartRadioException {
        TalkStationDataSet talkStationDataSet = null;
        int retries = 0;
        do {
            try {
                talkStationDataSet = api.getNextEpisodes(stationId, limit, skipFavorites, episodeId);
            } catch (IHeartRadioException ex) {
                if ((ex.getIHeartRadioErrorEnum() == IHeartRadioResult.COULDNT_RESOLVE_HOST || ex.getIHeartRadioErrorEnum() == IHeartRadioResult.OPERATION_TIMEDOUT) && retries < 5) {
                    retries++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                } else {
                    throw ex;
                }
            }
        } while (talkStationDataSet == null);
        return talkStationDataSet;
    }

    /**
     * First stream report, sent by reportStreamProgress when a custom radio or talk play starts.
     * reportStreamTwo follows at a position value of 15, and reportStreamDone when the stream
     * ends.
     */
    protected ReportStream reportStreamOne(int playFromType, int trackId, String playbackKey, long startTime, String referenceId, int artistType, int artistId, int radioType, String tuner, String sin, boolean deviceType) {
        IHeartRadioLog.logInfo(LOG_TAG, AKAMAI_LOG_PREFIX + " CUSTOM : REPORT_STREAM_ONE");
        return api.reportStream(playFromType, trackId, playbackKey, startTime, referenceId, artistType, artistId, radioType, tuner, sin, deviceType);
    }

    protected ReportStream reportStreamTwo(int playFromType, int trackId, String playbackKey, long startTime, String referenceId, int artistType, int artistId, int radioType, String tuner, String sin, boolean deviceType) {
        IHeartRadioLog.logInfo(LOG_TAG, AKAMAI_LOG_PREFIX + " CUSTOM : REPORT_STREAM_TWO");
        return api.reportStreamEnd(playFromType, trackId, playbackKey, startTime, referenceId, artistType, artistId, radioType, tuner, sin, deviceType);
    }

    /**
     * Final report, carrying the end reason as an ordinal and the elapsed value as a string;
     * reportStreamEnded sends it on its calling thread.
     */
    protected ReportStream reportStreamDone(int playFromType, int trackId, String playbackKey, int reason, String elapsedSeconds, String stationId, String referenceId, long timestamp, int pauseTime) {
        IHeartRadioLog.logInfo(LOG_TAG, AKAMAI_LOG_PREFIX + " CUSTOM : REPORT_STREAM_DONE - reason - " + reason);
        return api.reportStreamDone(playFromType, trackId, playbackKey, reason, elapsedSeconds, stationId, referenceId, timestamp, pauseTime);
    }

    /**
     * Called on a background thread when live radio play starts with an active session.
     */
    protected boolean reportLiveStreamStarted(int stationId, String guid, String regInfo) {
        IHeartRadioLog.logInfo(LOG_TAG, AKAMAI_LOG_PREFIX + " LIVE : REPORT_STREAM_STARTED ");
        return api.reportLiveStreamStarted(stationId, guid, regInfo);
    }

    protected TrackDataSet getTrackDetails(int trackId) {
        return api.getTrackByTrackId(trackId);
    }

    protected String sendListenerTracking(String identifier, String appName, String appVersion, String tunerType, String referenceUrl, long gmt) {
        return api.sendListenerTracking(identifier, appName, appVersion, tunerType, referenceUrl, gmt);
    }

    protected String sendPingTracking(String authToken, long gmt) {
        return api.getPingAndoTracking(authToken, gmt);
    }

    protected LiveRadioDataSet removeLiveRadio(String stationId) {
        return api.liveRadioRemove(stationId);
    }

    public CustomRadioDataSet removeCustomRadio(String stationId) {
        return api.removeCustomRadio(stationId);
    }

    public CustomRadioDataSet removeCustomTalk(String stationId) {
        return api.customTalkRemove(stationId);
    }

    public MarketDataSet[] getMarkets(int marketId, int callSign, String coverage, String derivative, String rds, String relay, String marketName, String fmBand, String amBand, boolean includeStates, String assetType) {
        return api.getMarkets(marketId, callSign, coverage, derivative, rds, relay, marketName, fmBand, amBand, includeStates, assetType);
    }

    public LiveRadioDataSet registerLiveRadioListener(int stationId, boolean mobile) {
        return api.liveRadioRegisterListener(stationId, mobile);
    }

    public CodeDataSet getCodes(String canadaPostalCodePrefixes, String usZipCodePrefixes) {
        return api.getCodes(canadaPostalCodePrefixes, usZipCodePrefixes);
    }

    /**
     * Ends the session and clears cached state under the same lock as gotoNext. A custom radio or
     * talk stream that is playing or paused in the stored zone gets a stopped report before
     * api.logout. Then the skip limits and id lists are cleared, the listener is notified on the
     * main thread, and the active zone is stopped and sent event 9932691. clearLists needs the
     * lists created by initialize.
     */
    protected void stopAndReset() {

        synchronized (lock) {

            if (zone != null && nowPlayingType != null && (PlayerManager.getInstance().isPaused(zone) || PlayerManager.getInstance().isPlaying(zone)) && (
                    nowPlayingType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK ||
                            nowPlayingType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO)) {
                reportStreamEnded(nowPlayingType, StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED, false);
            }
            api.logout();
            skipHourLimitReached = false;
            skipDayLimitReached = false;
            clearLists();
            notifyListener();
            PlayerManager.getInstance().stop(getActiveZone());
            PlayerManager.getInstance().sendEvent(getActiveZone(), 9932691, new Object[0]);
        }
    }

    protected boolean isSessionActive() {
        return api.isLoggedIn();
    }

    /**
     * @param zone      - zone of the player that produced the error.
     * @param player    - media type of the player that produced the error.
     * @param errorCode - error code associated with the error.
     */

    @Override
    public void onMediaError(final ControllerEnums.ZoneType zone, PlayerTypes.MediaType player, PlayerEvents.PlaybackEndInfo errorCode) {
        // For live radio with a current station, a background thread resumes the fallback chain
        // from the kind that last played. After a SHOUTCAST stream fails, RTMP (if allowed) and
        // then PLS are tried, and the first that starts restores the usual live bookkeeping. When
        // the chain runs out, or for any other media type, the error goes to ErrorHandler and
        // playback is cleared. A failed PLS stream finds plsUrls already emptied by its successful
        // start, so the chain ends at once.
        IHeartRadioLog.logDebug(LOG_TAG, SINGLETON_LOG_PREFIX + "MEDIA ERROR OCCURRED , player has encountered an error");
        IHeartRadioLog.logInfo(LOG_TAG, PLAYBACK_LOG_PREFIX + "Live Radio :  MEDIA ERROR  = " + errorCode.name());
        final PlayerManager playerManager = PlayerManager.getInstance();
        // A null stored zone becomes ZONE_0, so the media type check below has a zone to query.
        if (this.zone == null) {
            this.zone = ControllerEnums.ZoneType.ZONE_0;
        }

        // Registers for player events in the zone that reported the error.
        registerPlayerListener(zone);

        if (playerManager.getMediaType(this.zone) == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO && getCurrentLiveStation() != null) {
            new Thread(new Runnable() {
                public void run() {
                    PlayerTypes.PlayerResult error;
                    String playbackUrl;
                    LiveStation station;
                    do {
                        station = getCurrentLiveStation();
                        // Each pass moves streamType on, so the loop ends once a URL plays or the
                        // chain reports INVALID.
                        playbackUrl = resolveStreamUrl(streamType, station);
                        if (playbackUrl == null ||
                                streamType == StreamType.INVALID) {
                            ErrorHandler.getInstance().reportError(IHeartRadioResult.IHEARTRADIO_PLAYBACK_ERROR, zone);
                            updateListening(false, zone);
                            return;
                        }

                        String stationName = station.getName();
                        String stationDesc = station.getDescription();
                        String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(station.getId()), CatalogType.TYPE_LIVE_STATION, ImageSize.SIZE_LARGE);

                        // Calls PlayerManager directly, so each failure stays in this loop and is
                        // not counted as an error.
                        error = playerManager.playUrl(playbackUrl, stationName, stationName, stationDesc, stationDesc, coverUrl, PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO, zone);
                        IHeartRadioLog.logInfo(LOG_TAG, "============================= FORMAT ERROR = " + error);
                        if (PlayerTypes.PlayerResult.NO_ERROR == error) {
                            IHeartRadioLog.logInfo(LOG_TAG, PLAYBACK_LOG_PREFIX + "playback started with , URL= " + playbackUrl);
                            IHeartRadioLog.logInfo(LOG_TAG, PLAYBACK_LOG_PREFIX + "type: " + streamType.getLabel());
                            // A recovered stream restores the same state as a successful
                            // playLiveStation.
                            nowPlayingType = PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO;
                            resetErrorCount();
                            plsUrls.clear();
                            station.setNowPlayingUrl(playbackUrl);
                            setCurrentLiveStation(station);
                            setCurrentLiveTrack(null);
                            loadRecommendations(station);
                            setZone(zone);
                            return;
                        }
                        IHeartRadioLog.logDebug(LOG_TAG, SINGLETON_LOG_PREFIX + "Failed! Try next url ");
                    } while (streamType != StreamType.INVALID);
                    if (streamType == StreamType.INVALID) {

                    }

                }
            }).start();
        } else {
            ErrorHandler.getInstance().reportError(IHeartRadioResult.IHEARTRADIO_PLAYBACK_ERROR, zone);
            updateListening(false, zone);
        }
    }

    /**
     * Drives stream reporting and listener tracking from player events. For custom radio and talk,
     * end of track sends the completed report, and play start sends the first progress report and
     * starts tracking when the media type changed. Pause and resume time the pause for tracking.
     * For live radio, pause and resume push station-level now-playing info as event 9932694, and
     * play start reports the live stream when a session is active. Live events need a current live
     * station.
     */
    @Override
    public void onPlayerStateChanged(ControllerEnums.ZoneType zone, PlayerTypes.MediaType player, PlayerEvents.PlaybackEvent event) {

        if (player == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO ||
                player == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
            switch (event) {

                case END_OF_TRACK:
                    reportStreamEnded(player, StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_COMPLETED, false);
                    break;
                case PLAY_STARTED:
                    reportStreamProgress(player, StreamReportTypes.StreamReportStep.REPORT_STREAM_ONE);
                    // Tracking restarts only on a switch into this type, so consecutive tracks of
                    // one station share a tracking session. The play method set lastPlayerType to
                    // the previous type.
                    if (player == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO &&
                            lastPlayerType != PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) {
                        lastPlayerType = PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO;
                        startListenerTracking();
                    } else if (player == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK &&
                            lastPlayerType != PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
                        lastPlayerType = PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK;
                        startListenerTracking();
                    }
                    break;
                case PAUSED:
                case EXTERNAL_PAUSE:
                    // The pause time is recorded only while a tracking timer has been started, so
                    // resume measures only pauses taken during tracking.
                    if (trackingTimer != null && trackingStarted) {
                        pausedTime = System.currentTimeMillis();
                    }
                    break;
                case RESUMED:
                    if (pausedTime != 0) {
                        // A pause longer than 180 seconds starts a fresh tracking session.
                        // Resuming 200 s after the pause gives 200 > 180 and restarts; resuming
                        // after 120 s keeps the running timer.
                        long timeDiff = (System.currentTimeMillis() - pausedTime) / 1000;
                        if (timeDiff > 180L) {
                            startListenerTracking();
                        }
                    }
                    pausedTime = 0;
                    break;
            }
        } else if (player == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO) {
            switch (event) {
                case PAUSED:
                case EXTERNAL_PAUSE:
                    // Shows the station itself with a medium image and no track. The current live
                    // track is cleared, so the next metadata update looks the track up again.
                    String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(getCurrentLiveStation().getId()), CatalogType.TYPE_LIVE_STATION, ImageSize.SIZE_MEDIUM);
                    setCurrentLiveTrack(null);
                    String station = getCurrentLiveStation().getName();
                    TrackInfo info = new TrackInfo(getCurrentLiveStation().getNowPlayingUrl(), station, station, getCurrentLiveStation().getDescription(), "", coverUrl);
                    PlayerManager.getInstance().sendEvent(zone, 9932694, new Object[]{info, nowPlayingType});
                    break;
                case RESUMED:
                    String stationName = getCurrentLiveStation().getName();
                    String stationDesc = getCurrentLiveStation().getDescription();
                    String imagePath = ImageUrlBuilder.buildImageUrl(String.valueOf(getCurrentLiveStation().getId()), CatalogType.TYPE_LIVE_STATION, ImageSize.SIZE_MEDIUM);
                    TrackInfo trackInfo = new TrackInfo(getCurrentLiveStation().getNowPlayingUrl(), stationName, stationName, stationDesc, "", imagePath);
                    PlayerManager.getInstance().sendEvent(zone, 9932694, new Object[]{trackInfo, nowPlayingType});
                    break;
                case PLAY_STARTED:
                    if (isSessionActive()) {

                        // The reports are network calls, so they run on their own thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    reportLiveStreamStarted(PlayedFromType.PLAYED_FROM_TYPE_LIVE_RADIO.getValue(), "playfi.appliance.us", String.valueOf(getCurrentLiveStation().getId()));
                                    registerLiveRadioListener(getCurrentLiveStation().getId(), true);
                                } catch (IHeartRadioException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    break;
                default:
                    // nothing
                    break;
            }
        }
    }

    /**
     * On a background thread, asks the server for a listener tracking token. The identifier
     * depends on the stored zone's media type, and a random cache buster is added. The reply is
     * read as "interval,url": the first field becomes trackingIntervalSeconds, the second becomes
     * trackingUrl, and then startTrackingPing starts the timer. A null reply, one without a comma,
     * or a non-numeric interval leaves tracking unchanged.
     */
    private void startListenerTracking() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears any recorded pause, since this starts a new tracking session.
                    pausedTime = 0;
                    Random random = new Random();
                    long cacheBuster = random.nextLong();
                    String appName = "Play-Fi";
                    String appVersion = "";
                    String tunerType = "";
                    String referenceUrl = "";
                    String listenId = "";
                    if (PlayerManager.getInstance().getMediaType(zone) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) {
                        listenId = "20731";
                    } else if (PlayerManager.getInstance().getMediaType(zone) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
                        listenId = "23049";
                    }
                    String authToken = sendListenerTracking(listenId, appName, appVersion, tunerType, referenceUrl, cacheBuster);
                    IHeartRadioLog.logInfo(LOG_TAG, ANDO_LOG_PREFIX + " NewListenerAndoTracking: stationId:  " + listenId + ", response: " + authToken + ", cacheBuster " + cacheBuster);

                    if (authToken != null) {
                        String[] split = authToken.split(",");
                        if (split != null && split.length > 1) {
                            try {
                                trackingIntervalSeconds = Integer.valueOf(split[0]);
                                trackingUrl = split[1];

                                startTrackingPing();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IHeartRadioException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Cancels the timer held in trackingTimer, then pings trackingUrl every
     * trackingIntervalSeconds, the first time after one interval. A tick sends a ping only while
     * the stored zone plays custom radio or talk. Each ping runs on its own thread, so a slow
     * request does not hold the timer thread. An interval of 0 or less makes scheduleAtFixedRate
     * throw IllegalArgumentException, which the caller catches and prints.
     */
    private void startTrackingPing() {
        final PlayerManager playerManager = PlayerManager.getInstance();
        if (trackingTimer != null) {
            trackingTimer.cancel();
            trackingTimer = null;
        }

        trackingStarted = true;
        trackingTimer = new Timer();
        trackingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (playerManager.isPlaying(zone) &&
                        (playerManager.getMediaType(zone) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO ||
                                playerManager.getMediaType(zone) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK)) {
                    if (trackingUrl != null) {
                        Random random = new Random();
                        // Each ping gets a fresh random value as its cache buster.
                        final long cacheBuster = random.nextLong();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String response = sendPingTracking(trackingUrl, cacheBuster);
                                    IHeartRadioLog.logInfo(LOG_TAG, ANDO_LOG_PREFIX + " PingAndoTracking: " + response + ", cacheBuster " + cacheBuster);
                                } catch (IHeartRadioException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        }, trackingIntervalSeconds * 1000, trackingIntervalSeconds * 1000);
    }

    /**
     * Sends the first or second stream report on a new thread for the current custom radio track
     * or talk episode, identified by the player key stored at play time. Nothing is sent when the
     * current item or its station is null. The current item is read when the thread runs, not when
     * the report was requested.
     */
    private void reportStreamProgress(final PlayerTypes.MediaType playerType, final StreamReportTypes.StreamReportStep step) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (playerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) {
                    if (getCurrentCustomTrack() != null && getCurrentCustomRadio() != null) {
                        try {
                            if (step == StreamReportTypes.StreamReportStep.REPORT_STREAM_ONE) {
                                IHeartRadioLog.logInfo(LOG_TAG, AKAMAI_LOG_PREFIX + " : REPORT_STREAM_ONE");
                                reportStreamOne(PlayedFromType.PLAYED_FROM_TYPE_TRACK.getValue(), getCurrentCustomTrack().getTrackId(), getCurrentCustomTrack().getPlayerKey(), System.currentTimeMillis(), getCurrentCustomRadio().getRadioStationID(), getCurrentCustomTrack().getArtistId(), 0, 0, "", "", true);
                            } else if (step == StreamReportTypes.StreamReportStep.REPORT_STREAM_TWO) {
                                reportStreamTwo(PlayedFromType.PLAYED_FROM_TYPE_TRACK.getValue(), getCurrentCustomTrack().getTrackId(), getCurrentCustomTrack().getPlayerKey(), System.currentTimeMillis(), getCurrentCustomRadio().getRadioStationID(), getCurrentCustomTrack().getArtistId(), 0, 0, "", "", true);
                            }
                        } catch (IHeartRadioException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (playerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
                    if (getCurrentTalkStation() != null && getCurrentEpisode() != null) {
                        try {
                            if (step == StreamReportTypes.StreamReportStep.REPORT_STREAM_ONE) {
                                reportStreamOne(PlayedFromType.PLAYED_FROM_TYPE_CUSTOM_TALK.getValue(), getCurrentEpisode().getEpisodeId(), getCurrentEpisode().getPlayerKey(), System.currentTimeMillis(), getCurrentTalkStation().getTalkStationId(), 0, 0, 0, "", "", true);
                            } else if (step == StreamReportTypes.StreamReportStep.REPORT_STREAM_TWO) {
                                reportStreamTwo(PlayedFromType.PLAYED_FROM_TYPE_CUSTOM_TALK.getValue(), getCurrentEpisode().getEpisodeId(), getCurrentEpisode().getPlayerKey(), System.currentTimeMillis(), getCurrentTalkStation().getTalkStationId(), 0, 0, 0, "", "", true);
                            }
                        } catch (IHeartRadioException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the final stream report on the calling thread for the current custom radio track or
     * talk episode. It passes reason.ordinal(), so reordering the StreamEndReason constants
     * changes the values sent. elapsedSeconds comes from the latest position callback. With
     * isAppClosed set, it also clears the id lists, the api session and the skip limits and
     * notifies the listener.
     */
    private void reportStreamEnded(final PlayerTypes.MediaType playerType, final StreamReportTypes.StreamReportStep.StreamEndReason reason, boolean isAppClosed) {
        if (playerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) {
            if (getCurrentCustomRadio() != null && getCurrentCustomTrack() != null) {
                try {
                    reportStreamDone(PlayedFromType.PLAYED_FROM_TYPE_TRACK.getValue(), getCurrentCustomTrack().getTrackId(), getCurrentCustomTrack().getPlayerKey(), reason.ordinal(), String.valueOf(elapsedSeconds), getCurrentCustomRadio().getRadioStationID(), getCurrentCustomRadio().getRadioStationID(), System.currentTimeMillis(), 0);
                } catch (IHeartRadioException e) {
                    e.printStackTrace();
                }
            }
        } else if (playerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
            if (getCurrentEpisode() != null && getCurrentTalkStation() != null) {
                try {
                    reportStreamDone(PlayedFromType.PLAYED_FROM_TYPE_CUSTOM_TALK.getValue(), getCurrentEpisode().getEpisodeId(), getCurrentEpisode().getPlayerKey(), reason.ordinal(), String.valueOf(elapsedSeconds), getCurrentTalkStation().getTalkStationId(), getCurrentTalkStation().getTalkStationId(), System.currentTimeMillis(), 0);
                } catch (IHeartRadioException e) {
                    e.printStackTrace();
                }
            }
        }

        if (isAppClosed) {
            clearLists();
            api.clearSession();
            skipHourLimitReached = false;
            skipDayLimitReached = false;
            notifyListener();
        }
    }

    /**
     * Tracks position only for the type that last started. The duration argument is stored as
     * elapsedSeconds for the end report, and each callback whose value equals exactly 15 triggers
     * the second stream report.
     */
    @Override
    public void onPlaybackPosition(ControllerEnums.ZoneType zone, PlayerTypes.MediaType mediaCenterPlayerId, long duration, long position) {

        if (mediaCenterPlayerId == nowPlayingType) {
            elapsedSeconds = duration;
            if (duration == 15) {
                reportStreamProgress(mediaCenterPlayerId, StreamReportTypes.StreamReportStep.REPORT_STREAM_TWO);
            }
        }
    }

    /**
     * Custom radio always allows automatic advances and allows user skips only while no skip limit
     * is reached. Live radio needs a current station with scanning enabled. Talk is always
     * allowed, and any other type is refused.
     */
    public boolean canGoNext(PlayerTypes.MediaType playerType, boolean isSkip, ControllerEnums.ZoneType zone) {
        if (playerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) {
            if (isSkip && (skipHourLimitReached || skipDayLimitReached)) {
                return false;
            }
            return true;
        } else if (playerType == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO) {
            if (getCurrentLiveStation() != null && getCurrentLiveStation().isScanEnabled()) {
                return true;
            }
            return false;
        } else if (playerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
            return true;
        }
        return false;
    }

    public boolean isSkipHourLimitReached() {
        return skipHourLimitReached;
    }

    public boolean isSkipDayLimitReached() {
        return skipDayLimitReached;
    }

    /**
     * Stops the tracking timer and forgets the last player type. If custom radio or talk last
     * started in a known zone, reportStreamEnded sends an app-closed report and then clears the
     * lists, session and skip limits. Otherwise the lists and session are cleared here without a
     * report, and the stored context is dropped, so initialize must run again before
     * resolveStreamUrl can use it.
     */
    public void onAppClosed() {

        if (trackingTimer != null) {
            trackingTimer.cancel();
            trackingTimer = null;
        }
        trackingStarted = false;
        lastPlayerType = null;

        if (zone != null && nowPlayingType != null && (nowPlayingType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO ||
                nowPlayingType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK)) {
            reportStreamEnded(nowPlayingType, StreamReportTypes.StreamReportStep.StreamEndReason.APP_CLOSED, true);
        } else {
            clearLists();
            api.clearSession();
            notifyListener();
            context = null;
        }
    }

    /**
     * Empties every cached id list and the unused PLS entries. It dereferences the lists, so
     * initialize must have created them; recommendationIndex is left as it is.
     */
    private void clearLists() {
        liveRadioLikedTrackIds.clear();
        talkLikedIds.clear();
        liveRadioDislikedTrackIds.clear();
        customRadioLikedTrackIds.clear();
        talkDislikedIds.clear();
        customRadioDislikedTrackIds.clear();
        recommendedLiveStationIds.clear();
        favoriteStationIds.clear();
        plsUrls.clear();
    }

    /**
     * Posts onComplete to the main thread. The task reads listener under the instance monitor that
     * setListener also holds, so it sees the latest listener; a null listener is skipped.
     */
    private void notifyListener() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (IHeartRadioSingleton.this) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Acts only when custom radio or talk last started in a known zone: it sends the end report
     * with reason, stops the active zone and sends event 9932691. Live radio playback is left
     * alone.
     */
    protected void stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason reason) {

        if (zone != null && nowPlayingType != null && (nowPlayingType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO ||
                nowPlayingType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK)) {
            reportStreamEnded(nowPlayingType, reason, false);
            PlayerManager.getInstance().stop(getActiveZone());
            PlayerManager.getInstance().sendEvent(getActiveZone(), 9932691, new Object[0]);
        }
    }

    /**
     * Moves to the next item of the given type and returns whether playback started. isSkip marks
     * a user skip: custom radio blocks it once a skip limit is reached, the current item ends with
     * a skipped report, and the flag goes into the playback request. Recursive calls refill queues
     * and retry failures under the same reentrant lock, and canRetry ends the retries. With no
     * active session, nothing happens.
     */
    public boolean gotoNext(final PlayerTypes.MediaType playerType, boolean isSkip, final ControllerEnums.ZoneType zone) {
        synchronized (lock) {

            if (!isSessionActive()) {
                return false;
            } else if (playerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) {
                if (isSkip && (skipHourLimitReached || skipDayLimitReached)) {
                    return false;
                }
                if (isSkip) {
                    reportStreamEnded(PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO, StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_SKIPPED, false);
                }

                // Without a current station the queue has no source, so playback stops and the
                // controller gets a playback error.
                if (getCurrentCustomRadio() == null) {
                    IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO gotoNext CUSTOM_RADIO : getting NowplayingCustomRadio as NULL ");
                    stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED);
                    PlayFiController.getInstance().reportPlaybackError(zone, ControllerEnums.PlaybackError.PLAYFI_PLAYBACK_ERROR);
                    return false;
                }

                // An empty queue is refilled with up to five tracks, and the method recurses as an
                // automatic advance. A failed fetch gives null and ends in false.
                if (queuedTracks == null || queuedTracks.isEmpty()) {
                    try {
                        Track[] tracks = getCustomRadioTracks(getCurrentCustomRadio().getRadioStationID());
                        if (tracks != null) {
                            for (Track track : tracks
                                    ) {
                                queuedTracks.add(track);
                            }
                            if (!queuedTracks.isEmpty()) {
                                return gotoNext(playerType, false, zone);
                            } else {
                                stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED);
                                PlayFiController.getInstance().reportPlaybackError(zone, ControllerEnums.PlaybackError.PLAYFI_PLAYBACK_ERROR);
                                return false;
                            }
                        }
                    } catch (IHeartRadioException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The head track leaves the queue. A null head, or one shorter than 5, returns
                    // false without trying the next.
                    Track track = queuedTracks.remove(0);
                    if (track == null) {
                        IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHeartRadio Nowplaying : getCustomRadioTrack returned NULL track");
                        return false;
                    } else if (track.getTrackDuration() < 5) {
                        IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHeartRadio Nowplaying : track duration is < 5 ");
                        return false;
                    }

                    try {
                        // The resume flag is isSkip and the played-from value is fixed here. The
                        // response refreshes the skip limits and supplies the player key used by
                        // the stream reports.
                        PlayBack playback = getTrackPlayback(1, track.getTrackId(), isSkip, true, 101, getCurrentCustomRadio().getRadioStationID());
                        if (playback.getHourSkipsRemaining() <= 0) {
                            skipHourLimitReached = true;
                        }
                        if (playback.getDaySkipsRemaining() <= 0) {
                            skipDayLimitReached = true;
                        }
                        track.setPlayerKey(playback.getPlayerKey());

                        String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(track.getTrackId()), CatalogType.TYPE_TRACK, ImageSize.SIZE_LARGE);
                        IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO Nowplaying CustomRadio after getTrackPlaybackURL : Track Id = " + track.getTrackId() + " Url = " + playback + " and ArtistName = " + track.getArtistName() + "Album Name = " + track.getAlbum() + " CoverUrl = " +
                                coverUrl);

                        updateListening(true, zone);

                        registerPlayerListener(zone);
                        registerStateListener(zone);
                        return playCustomRadioTrack(playerType, track, playback.getUrl(), zone);
                    } catch (IHeartRadioException e) {
                        // Errors other than host resolution and timeout count toward the error
                        // limit and, while canRetry allows, move on to the next track as an
                        // automatic advance.
                        if (e.getIHeartRadioErrorEnum() != IHeartRadioResult.COULDNT_RESOLVE_HOST && e.getIHeartRadioErrorEnum() != IHeartRadioResult.OPERATION_TIMEDOUT) {
                            incrementErrorCount();
                            if (canRetry(zone)) {
                                return gotoNext(playerType, false, zone);
                            }
                            stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED);
                            PlayFiController.getInstance().reportPlaybackError(zone, ControllerEnums.PlaybackError.PLAYFI_PLAYBACK_ERROR);
                            return false;
                        } else {
                            // Host and timeout errors that outlasted getTrackPlayback's own
                            // retries end the current report and reset playback, and the method
                            // then falls through to false.
                            reportStreamEnded(nowPlayingType, StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED, false);
                            PlayFiController.getInstance().resetPlayback();
                        }
                    }
                }

            } else if (playerType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
                // A skipped episode gets its end report before the next one is chosen; talk has no
                // skip limits.
                if (isSkip) {
                    reportStreamEnded(PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK, StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_SKIPPED, false);
                }

                // The head episode leaves the queue. A null or shorter-than-5 episode, a playback
                // response with errors, or a null URL returns false without trying the next.
                if (queuedEpisodes != null && !queuedEpisodes.isEmpty()) {
                    Episode episode = queuedEpisodes.remove(0);
                    if (episode == null) {
                        IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHeartRadio Nowplaying : getNextEpisode returned NULL episode");
                        return false;
                    } else if (episode.getDuration() < 5) {
                        IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHeartRadio Nowplaying : episode duration is < 5 ");
                        return false;
                    }

                    try {
                        PlayBack playback = getTrackPlayback(1, episode.getEpisodeId(), isSkip, true, PlayedFromType.PLAYED_FROM_TYPE_CUSTOM_TALK.getValue(), getCurrentTalkStation().getTalkStationId());
                        if (playback == null || playback.getErrors() != null) {
                            return false;
                        }
                        String playbackUrl = playback.getUrl();
                        if (playbackUrl != null) {
                            String coverUrl = episode.getImage();
                            IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO Nowplaying CustomTalk : Episode Id = " + episode.getEpisodeId() + " Url = " + playbackUrl + " and showName = " + episode.getShowName() + "Name = " + episode.getTitle() + " CoverUrl = " +
                                    coverUrl);

                            updateListening(true, zone);
                            registerPlayerListener(zone);
                            registerStateListener(zone);

                            // The URL and player key are stored on the episode, which
                            // playTalkEpisode plays and makes current.
                            episode.setExternalUrl(playbackUrl);
                            episode.setPlayerKey(playback.getPlayerKey());

                            return playTalkEpisode(playerType, getCurrentTalkStation().getName(), episode, zone);
                        }
                    } catch (IHeartRadioException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (getCurrentTalkStation() == null) {
                            IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO gotoNext CUSTOM_TALK : getting NowplayingCustomTalk as NULL ");
                            // Only an automatic advance stops playback and reports an error here;
                            // a user skip just returns false.
                            if (!isSkip) {
                                stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED);
                                PlayFiController.getInstance().reportPlaybackError(zone, ControllerEnums.PlaybackError.PLAYFI_PLAYBACK_ERROR);
                            }
                            return false;
                        }

                        Episode eps[] = null;
                        // Fetches five episodes, for pendingTalkStationId when it is set, then
                        // recurses as an automatic advance to play the first.
                        TalkStationDataSet talkDataSet = getTalkStationEpisodes(pendingTalkStationId != null ? pendingTalkStationId : getCurrentTalkStation().getTalkStationId(), 5, false, 0);
                        if (talkDataSet != null && talkDataSet.getErrors() == null && talkDataSet.getTalkStations().length > 0) {
                            eps = talkDataSet.getTalkStations()[0].getEpisodes();
                        }

                        if (eps == null) {
                            return false;
                        }

                        Collections.addAll(queuedEpisodes, eps);
                        if (!queuedEpisodes.isEmpty()) {
                            return gotoNext(playerType, false, zone);
                        } else {
                            stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED);
                            PlayFiController.getInstance().reportPlaybackError(zone, ControllerEnums.PlaybackError.PLAYFI_PLAYBACK_ERROR);
                            return false;
                        }


                    } catch (IHeartRadioException e) {
                        e.printStackTrace();
                    }
                }
            } else if (playerType == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO) {

                IHeartRadioLog.logInfo(LOG_TAG, "gotoNext Live Station called: ");
                // Live radio only moves on when scan is enabled, and nextRecommendedStationId
                // returns -1 when no station is left. With an active session the next station is
                // first added through addLiveRadio, and an error there returns false.
                if (getCurrentLiveStation() != null && getCurrentLiveStation().isScanEnabled()) {
                    int nextId = nextRecommendedStationId(getCurrentLiveStation().getId());
                    if (nextId == -1) {
                        return false;
                    } else {
                        // Looks the station up by id through IHeartRadioManager; a null result
                        // ends in false.
                        LiveStation nextStation = IHeartRadioManager.getInstance().getLiveStation(String.valueOf(nextId));
                        if (nextStation != null) {

                            try {
                                if (!isSessionActive()) {
                                    return playLiveStationNext(playerType, nextStation, zone);
                                } else {
                                    LiveRadioDataSet liveRadioDataSet = addLiveRadio(nextStation.getId(), nextStation.getName());
                                    if (liveRadioDataSet == null || liveRadioDataSet.getErrors() != null) {
                                        return false;
                                    } else {
                                        return playLiveStationNext(playerType, nextStation, zone);
                                    }
                                }
                            } catch (IHeartRadioException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
            return false;
        }
    }

    /**
     * Returns the tracks of the first custom radio entry from a five-track request, or null when
     * the response has no entries, no tracks or errors. An error becomes an exception carrying the
     * first error's code, which the catch below prints, so callers see it only as null.
     */
    private Track[] getCustomRadioTracks(String stationId) {
        try {
            CustomRadioDataSet customRadioDataSet = getCustomRadioByIds(stationId, "1", "5");
            if (customRadioDataSet != null && customRadioDataSet.getCustomRadio() != null && customRadioDataSet.getCustomRadio().length > 0
                    ) {
                if (customRadioDataSet.getErrors() != null && customRadioDataSet.getErrors().length > 0) {
                    Error error = customRadioDataSet.getErrors()[0];
                    if (error != null) {
                        IHeartRadioException ex = new IHeartRadioException();
                        ex.setErrorEnum(error.getCode());
                        throw ex;
                    }
                } else {
                    CustomRadio customRadio = customRadioDataSet.getCustomRadio()[0];
                    if (customRadio != null && customRadio.getTracks() != null && customRadio.getTracks().length > 0) {
                        return customRadio.getTracks();
                    }
                }
            }
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plays a track chosen by gotoNext and, on success, makes it the current custom track; the
     * current station stays as it was. Needs a current custom radio, which gotoNext checks first.
     * A failure counts an error and, while canRetry allows, calls gotoNext as a skip. That sends a
     * skipped report and is refused once a skip limit is reached.
     */
    private boolean playCustomRadioTrack(PlayerTypes.MediaType playerType, Track track, String playbackUrl, ControllerEnums.ZoneType zone) {
        String stationName = getCurrentCustomRadio().getRadioStationName();
        String trackName = track.getTitle();
        String artistName = track.getArtistName();
        String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(track.getTrackId()), CatalogType.TYPE_TRACK, ImageSize.SIZE_LARGE);
        // Calls PlayerManager directly, so a failure is handled only by the else branch below.
        PlayerTypes.PlayerResult playerResult = playbackUrl == null ? PlayerTypes.PlayerResult.INVALID_URL : PlayerManager.getInstance().playUrl(playbackUrl, stationName, stationName, trackName, artistName, coverUrl, playerType, zone);
        if (playerResult == PlayerTypes.PlayerResult.NO_ERROR) {
            nowPlayingType = playerType;
            resetErrorCount();
            setCurrentCustomTrack(track);
            setZone(zone);
            return true;
        } else {
            incrementErrorCount();
            if (canRetry(zone)) {
                return gotoNext(playerType, true, zone);
            }
            stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED);
            PlayFiController.getInstance().reportPlaybackError(zone, ControllerEnums.PlaybackError.PLAYFI_PLAYBACK_ERROR);
            return false;
        }
    }

    /**
     * Plays a recommended live station, starting from its first stream kind. A station without any
     * URL, or whose kinds all fail, counts one error and moves on while canRetry allows.
     */
    private boolean playLiveStationNext(PlayerTypes.MediaType playerType, LiveStation station, ControllerEnums.ZoneType zone) {
        // Unused PLS entries belong to the previous station and must not be offered for this one.
        if (!plsUrls.isEmpty()) {
            plsUrls.clear();
        }
        // Restarts the fallback chain at INIT for the new station.
        String playbackUrl = resolveStreamUrl(StreamType.INIT, station);
        if (playbackUrl == null) {
            incrementErrorCount();
            return canRetry(zone) ? gotoNext(playerType, false, zone) : false;
        } else {
            IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "IHEARTRADIO Nowplaying Live Radio : URL = " + playbackUrl);
            IHeartRadioLog.logInfo(LOG_TAG, PLAYBACK_LOG_PREFIX + "Live Radio : " + station.getName() + ", id= " + station.getId() + ", URL= " + playbackUrl + " type: " + streamType.getLabel());
            String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(station.getId()), CatalogType.TYPE_LIVE_STATION, ImageSize.SIZE_MEDIUM);
            updateListening(true, zone);
            registerPlayerListener(zone);
            registerStateListener(zone);
            String stationName = station.getName();
            String stationDesc = station.getDescription();
            // Through this class's playUrl a live radio failure comes back unchanged, so the loop
            // below walks the remaining stream kinds.
            PlayerTypes.PlayerResult error = playUrl(playbackUrl, stationName, stationName, stationDesc, "", coverUrl, PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO, zone);
            if (error != PlayerTypes.PlayerResult.NO_ERROR) {
                IHeartRadioLog.logInfo(LOG_TAG, SINGLETON_LOG_PREFIX + "  IHEARTRADIO Nowplaying LIVE_STATION :  CHECKTYPE ERROR  = " + error);
                PlayerManager playerManager = PlayerManager.getInstance();
                // Each failed kind hands on to the next. When the chain runs out, the station
                // counts one error and gotoNext picks the next recommendation. Starting from a
                // count of 0, the fifth station in a row without a playable stream ends the scan
                // and clears playback.
                do {
                    String nextUrl = resolveStreamUrl(streamType, station);
                    IHeartRadioLog.logDebug(LOG_TAG, SINGLETON_LOG_PREFIX + "NEXT playbackUrl: " + nextUrl);
                    IHeartRadioLog.logInfo(LOG_TAG, PLAYBACK_LOG_PREFIX + "Live Radio : " + station.getName() + ", id= " + station.getId() + ", URL= " + nextUrl + " type: " + streamType.getLabel());
                    if (nextUrl == null ||
                            streamType == StreamType.INVALID) {
                        incrementErrorCount();
                        return canRetry(zone) ? gotoNext(playerType, false, zone) : false;
                    }
                    error = playerManager.playUrl(nextUrl, stationName, stationName, stationDesc, "", coverUrl, PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO, zone);
                    IHeartRadioLog.logInfo(LOG_TAG, "============================= FORMAT ERROR = " + error);
                    if (PlayerTypes.PlayerResult.NO_ERROR == error) {
                        IHeartRadioLog.logDebug(LOG_TAG, SINGLETON_LOG_PREFIX + "GREAT! playback started with :  " + nextUrl);
                        nowPlayingType = PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO;
                        resetErrorCount();
                        plsUrls.clear();
                        station.setNowPlayingUrl(nextUrl);
                        setCurrentLiveStation(station);
                        setCurrentLiveTrack(null);
                        loadRecommendations(station);
                        setZone(zone);
                        return true;
                    } else {
                        IHeartRadioLog.logDebug(LOG_TAG, SINGLETON_LOG_PREFIX + "Failed! Try next url ");
                    }
                } while (streamType != StreamType.INVALID);

                if (streamType == StreamType.INVALID) {
                    return false;
                }
            } else {
                nowPlayingType = PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO;
                resetErrorCount();
                station.setNowPlayingUrl(playbackUrl);
                setCurrentLiveStation(station);
                setCurrentLiveTrack(null);
                loadRecommendations(station);
                setZone(zone);
                return true;
            }
        }
        return false;
    }


    /**
     * Plays an episode prepared by gotoNext and, on success, makes it current and clears
     * pendingTalkStationId. A failure counts an error and, while canRetry allows, calls gotoNext
     * as a skip. That sends a skipped report for the current episode before the next is tried.
     */
    private boolean playTalkEpisode(PlayerTypes.MediaType playerType, String stationName, Episode episode, ControllerEnums.ZoneType zone) {
        final PlayerTypes.MediaType playerType1 = playerType;
        final ControllerEnums.ZoneType zone1 = zone;
        String trackName = episode.getTitle();
        String artistName = episode.getShowName();
        String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(episode.getShowId()), CatalogType.TYPE_PODCASTS, ImageSize.SIZE_LARGE);
        // Calls PlayerManager directly, so a failure is handled only by the else branch below.
        PlayerTypes.PlayerResult playerResult = PlayerManager.getInstance().playUrl(episode.getExternalUrl(), stationName, trackName, artistName, "", coverUrl, playerType, zone);
        if (playerResult == PlayerTypes.PlayerResult.NO_ERROR) {
            nowPlayingType = playerType1;
            pendingTalkStationId = null;
            resetErrorCount();
            setCurrentEpisode(episode);
            setZone(zone1);
            return true;
        } else {
            incrementErrorCount();
            if (canRetry(zone1)) {
                return gotoNext(playerType1, true, zone1);
            }
            stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED);
            PlayFiController.getInstance().reportPlaybackError(zone1, ControllerEnums.PlaybackError.PLAYFI_PLAYBACK_ERROR);
        }
        return false;
    }

    private void resetErrorCount() {
        errorCount = 0;
    }

    private void incrementErrorCount() {
        errorCount++;
    }

    /**
     * Allows another try while fewer than five errors are counted. Callers increment first, so
     * from 0 the first four failures retry and the fifth gives false. At the limit it also clears
     * playback through updateListening(false).
     */
    private boolean canRetry(ControllerEnums.ZoneType zone) {
        boolean canRetry = false;
        if (errorCount < 5) {
            canRetry = true;
        } else {
            updateListening(false, zone);
        }

        return canRetry;
    }


    /**
     * Ends and clears playback. A custom radio or talk stream in the stored zone gets an
     * app-closed end report. The player in the stored zone, or ZONE_0, gets a null URL with the
     * last type, and every current item is reset. Then the argument zone is sent event 9932691 and
     * released; the stored zone and the argument may differ.
     */
    protected void clearPlayback(ControllerEnums.ZoneType zone) {
        if (PlayerManager.getInstance().getMediaType(this.zone) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO ||
                PlayerManager.getInstance().getMediaType(this.zone) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
            reportStreamEnded(PlayerManager.getInstance().getMediaType(this.zone), StreamReportTypes.StreamReportStep.StreamEndReason.APP_CLOSED, false);
        }
        PlayerManager.getInstance().playUrl(null,
                null,
                null,
                null,
                null,
                null,
                nowPlayingType,
                this.zone == null ? ControllerEnums.ZoneType.ZONE_0 : this.zone);
        setCurrentCustomTrack(null);
        setCurrentCustomRadio(null);
        setCurrentLiveStation(null);
        setCurrentLiveTrack(null);
        setCurrentTalkStation(null);
        setCurrentEpisode(null);
        PlayerManager.getInstance().sendEvent(zone, 9932691, new Object[0]);
        PlayerManager.getInstance().release(zone);

    }

    /* package */ synchronized void setListener(Callback listener) {
        // Synchronized on the instance, matching the block in notifyListener that reads this
        // field.
        this.listener = listener;
    }

    /**
     * @param zone         Zone of the live radio player.
     * @param currentTitle Title of the currently playing item.
     * @param typeCode     Type code of the live item. "M" is a music song; "T" and "O" are shown as the station itself.
     * @param stationId    Numeric id that must be present for the update to happen.
     * @param trackId      Numeric id of the currently playing track, 0 when unknown.
     * @param callLetters  Not used.
     */
    public void updateNowPlaying(final ControllerEnums.ZoneType zone, final String currentTitle, final String typeCode, final String stationId, final String trackId, final String callLetters) {
        // Runs only while a live station is current and live radio plays in the given zone. The
        // work goes to a new thread because a track change may need a network lookup.
        if (getCurrentLiveStation() != null && PlayerManager.getInstance().isPlaying(zone) && PlayerManager.getInstance().getMediaType(zone) == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // StringUtils.isNumeric accepts only Unicode digits, so a null, signed or
                    // decimal id ends the update: "123" passes, "-1" does not.
                    if (!StringUtils.isNumeric(stationId) || !StringUtils.isNumeric(trackId)) {
                        // Invalid request
                        return;
                    }
                    Integer.valueOf(stationId);
                    int currentTrackId = Integer.valueOf(trackId);
                    try {
                        // Voting is enabled only for a music item with a nonzero track id; a track
                        // id of 0 still updates the title, but without voting.
                        boolean votingEnabled = typeCode.contentEquals("M") ? (currentTrackId != 0) : false;

                        if (typeCode.contentEquals("M")) {
                            // Music item: look the track up only when it changed
                            if (getCurrentLiveTrack() != null) {
                                // Skips the lookup when the same track is already current, so
                                // repeated metadata for one song costs no request.
                                if (getCurrentLiveTrack().getTrackId() != currentTrackId) {
                                    updateLiveTrack(currentTrackId, currentTitle, true, votingEnabled, zone);
                                }
                            } else {
                                updateLiveTrack(currentTrackId, currentTitle, true, votingEnabled, zone);
                            }
                        } else if (typeCode.contentEquals("T") || typeCode.contentEquals("O")) {

                            // Non-music items show the station itself and clear the current track,
                            // so the next music item is looked up again.
                            String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(getCurrentLiveStation().getId()), CatalogType.TYPE_LIVE_STATION, ImageSize.SIZE_MEDIUM);
                            setCurrentLiveTrack(null);
                            String station = getCurrentLiveStation().getName();
                            TrackInfo info = new TrackInfo(getCurrentLiveStation().getNowPlayingUrl(), station, station, getCurrentLiveStation().getDescription(), "", coverUrl);
                            PlayerManager.getInstance().sendEvent(zone, 9932694, new Object[]{info, nowPlayingType});
                        }
                    } catch (IHeartRadioException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Builds the now-playing live track and sends its info as event 9932694. A track id of 0 has
     * no catalog entry, so a track is made from the title with the station image. Otherwise the
     * catalog details are fetched, and any error or empty result leaves the current track
     * unchanged.
     */
    private void updateLiveTrack(int trackId, String currentTitle, boolean updateTrack, boolean votingEnabled, ControllerEnums.ZoneType zone) {
        if (trackId == 0) {
            String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(getCurrentLiveStation().getId()), CatalogType.TYPE_LIVE_STATION, ImageSize.SIZE_MEDIUM);
            Track track = new Track();
            track.setTitle(currentTitle);
            track.setArtist("");
            track.setAlbum("");
            track.setImagePath(coverUrl);
            track.setVotingEnabled(votingEnabled);
            String station = getCurrentLiveStation().getName();
            TrackInfo info = new TrackInfo(getCurrentLiveStation().getNowPlayingUrl(), station, station, currentTitle, "", coverUrl);
            setCurrentLiveTrack(track);
            PlayerManager.getInstance().sendEvent(zone, 9932694, new Object[]{info, nowPlayingType});
        } else {
            Track track = null;
            TrackDataSet trackDataSet = getTrackDetails(trackId);
            if (trackDataSet == null || trackDataSet.getErrors() != null || trackDataSet.getTracks() == null || trackDataSet.getTracks().length <= 0) {
                return;
            } else {
                track = trackDataSet.getTracks()[0];
            }
            if (track != null) {
                track.setVotingEnabled(votingEnabled);
                String coverUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(track.getTrackId()), CatalogType.TYPE_TRACK, ImageSize.SIZE_MEDIUM);
                String station = getCurrentLiveStation().getName();
                TrackInfo info = new TrackInfo(getCurrentLiveStation().getNowPlayingUrl(), station, station, track.getTitle(), track.getArtist(), coverUrl);
                setCurrentLiveTrack(track);
                PlayerManager.getInstance().sendEvent(zone, 9932694, new Object[]{info, nowPlayingType});
            }
        }
    }

    /**
     * Classifies a URL as HLS when it contains ".m3u8" anywhere, so "live.m3u8?x=1" counts;
     * anything else, including null, gives UNKNOWN.
     */
    protected PlayerEvents.StreamFormat getStreamFormat(String url, ControllerEnums.ZoneType zone) {

        PlayerEvents.StreamFormat format = PlayerEvents.StreamFormat.UNKNOWN;
        if (url != null) {
            if (url.contains(".m3u8")) {
                format = PlayerEvents.StreamFormat.HLS;
            }
        }
        return format;
    }

    /**
     * Steps of the live fallback chain, in the order resolveStreamUrl tries them: INIT starts the
     * chain and INVALID ends it. The labels appear in log lines.
     */
    private enum StreamType {
        INIT(""), HLS("HLS"), SHOUTCAST("SHOUTCAST"), RTMP("RTMP"), PLS("PLS"), INVALID("INVALID");

        private String label;

        private StreamType(String s) {
            label = s;
        }

        public String getLabel() {
            return label;
        }
    }
}
