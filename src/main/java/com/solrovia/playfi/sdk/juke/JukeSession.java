package com.solrovia.playfi.sdk.juke;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import org.apache.commons.lang3.ArrayUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The Juke session behind {@link JukeManager}: the signed-in user, the root links that every other call starts from,
 * the user's library (cached in {@link JukeLocalStore} and checked against the server by ETag), search history, and the
 * play queue that it streams to the speakers through the {@link PlayerManager}. The links of the service are passed
 * to and from the native library as they are; an id given here is a link (href) or the rel name of a root link.
 */
class JukeSession implements PlaybackController {

    private static final JukeSession instance = new JukeSession();

    private Context context;
    private JukeLocalStore localStore;
    private JukeCallback callback;
    private String sessionId;
    private String accountId;
    private RootJuke root;
    private DiscoverResultSet discover;

    /** The play queue, the albums or artists whose tracks follow it, and where it stands. */
    private final List<Track> queue = new ArrayList<>();
    private final List<Object> pending = new ArrayList<>();
    private int position = -1;
    private boolean shuffle;
    private Radio currentRadio;
    private ZoneType zone = ZoneType.ZONE_0;
    private final Random random = new Random();

    /** A call of the native library that fills in the ETag it was given (empty for none). */
    private interface UserCall<T> {
        T fetch(String eTag, JukeException e);
    }

    /** A call of the native library that reports its error in the exception it is given. */
    private interface Call<T> {
        T fetch(JukeException e) throws JukeException;
    }

    static JukeSession getInstance() {
        return instance;
    }

    private static <T> T check(T result, JukeException e) throws JukeException {
        if (e.getErrorEnum() != null && e.getErrorEnum() != JukeErrorCode.SUCCESS) {
            throw e;
        }
        return result;
    }

    /** The call's answer; its error thrown. */
    private static <T> T call(Call<T> call) throws JukeException {
        JukeException e = new JukeException();
        return check(call.fetch(e), e);
    }

    private static JukeException error(JukeErrorCode code) {
        JukeException e = new JukeException();
        e.setErrorEnum(code);
        return e;
    }

    synchronized void initialize(Context context) throws JukeException {
        if (this.context != context.getApplicationContext()) {
            JukeException e = new JukeException();
            PlayFiJukeSDKJNI.initialize(accountId, context.getPackageName(), e);
            check(null, e);
            this.context = context.getApplicationContext();
            localStore = new JukeLocalStore(this.context);
            // the player asks this controller for the next track of the queue
            PlayerManager.getInstance().sendEvent(391747, new Object[]{JukePlaybackController.getInstance()});
        }
    }

    LoginInfo login(String userName, String password) throws JukeException {
        LoginInfo info = call(e -> PlayFiJukeSDKJNI.login(userName, password, e));
        sessionId = info.getSessionId();
        accountId = info.getAccountId();
        root = null;
        discover = null;
        return info;
    }

    String getAccountId() {
        return accountId;
    }

    String getSessionId() {
        return sessionId;
    }

    /** Signs the user out: playback stops, and everything held for the user is let go. */
    void reset() {
        if (isPlaying()) {
            stopPlayback();
        }
        clear();
        PlayFiJukeSDKJNI.logout();
        sessionId = null;
        accountId = null;
        root = null;
        discover = null;
        if (callback != null) {
            callback.releaseAll();
        }
    }

    void setCallback(JukeCallback callback) {
        this.callback = callback;
    }

    /** Available once a user is signed in. */
    boolean isAvailable() {
        return sessionId != null;
    }

    // ------------------------------------------------------------------ roots

    RootJuke getRootJuke() throws JukeException {
        RootJuke cached = root;
        return cached != null ? cached : getRootJukeRefreshed();
    }

    RootJuke getRootJukeCached() throws JukeException {
        return getRootJuke();
    }

    /** The catalog's, the user's and the user's portals' root links, as one root. */
    RootJuke getRootJukeRefreshed() throws JukeException {
        JukeException e = new JukeException();
        RootJuke catalog = check(PlayFiJukeSDKJNI.getCatalogHome(e), e);
        RootJuke user = check(PlayFiJukeSDKJNI.getUserHome(e), e);
        RootJuke portals = check(PlayFiJukeSDKJNI.getUserPortalsHome(e), e);
        RootJuke merged = new RootJuke();
        merged.setLinks(ArrayUtils.addAll(ArrayUtils.addAll(catalog.getLinks(), user.getLinks()), portals.getLinks()));
        merged.setLinkTemplates(ArrayUtils.addAll(ArrayUtils.addAll(catalog.getLinkTemplates(), user.getLinkTemplates()),
                portals.getLinkTemplates()));
        root = merged;
        return merged;
    }

    /** The href of a root link when the id is its rel name, else the id itself. */
    private String resolve(String id) throws JukeException {
        RootJuke rootJuke = getRootJuke();
        String href = RelationUtils.getHrefUrl(rootJuke.getLinks(), rootJuke.getLinkTemplates(), id);
        return href != null ? href : id;
    }

    /**
     * A list of the user's library: the ETag of the stored copy goes with the request, and the stored copy is used
     * while the server answers that it has not changed.
     */
    @SuppressWarnings("unchecked")
    private <T> T userData(String url, JukeData.JukeDataType type, UserCall<T> call) throws JukeException {
        JukeException e = new JukeException();
        T data = call.fetch(localStore.getETag(url), e);
        if (e.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_REQ_ERROR_NOT_MODIFIED) {
            T stored = (T) localStore.getLocallyStoredData(url, type.ordinal());
            if (stored != null) {
                return stored;
            }
            data = call.fetch("", e = new JukeException());
        }
        check(data, e);
        try {
            localStore.storeDataLocally(url, (String) data.getClass().getMethod("getETag").invoke(data), data);
        } catch (ReflectiveOperationException ignored) {
            // a type without an ETag is not kept
        }
        return data;
    }

    // ------------------------------------------------------------------ catalog

    GenreDataSet getGenres(String id) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.getGenres(resolve(id), e));
    }

    GenreDataSet getGenreDetails(String id) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.getGenreByUrl(id, e));
    }

    Artist getArtist(String id) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.getArtist("", id, e));
    }

    Album getAlbum(String id) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.getAlbum(id, e));
    }

    ArtistDataSet getArtists(String genreId) throws JukeException {
        return getArtistList(resolve(genreId));
    }

    ArtistDataSet getArtistList(String id) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.getCatalogArtists(id, e));
    }

    AlbumDataSet getAlbumList(String id) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.getCatalogAlbums(id, e));
    }

    AlbumDataSet getArtistAlbums(String id) throws JukeException {
        return getAlbumList(id);
    }

    AlbumDataSet getAlbumsByGenre(String id) throws JukeException {
        return getAlbumList(resolve(id));
    }

    TrackDataSet getTrackList(String id) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.getCatalogTracks(id, e));
    }

    PlaylistDataSet getPlaylistsByGenre(String id) throws JukeException {
        return getPlaylistEntries(resolve(id));
    }

    /** A page of public playlists at the href. */
    PlaylistDataSet getPlaylistEntries(String href) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.getUserPublicPlaylists("", href, e));
    }

    RadioDataSet getRadios(String id) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.getRadios(resolve(id), e));
    }

    /** Discover: mix tapes, the first track and album charts, highlights, radios and newcomers; kept until set again. */
    DiscoverResultSet getDiscover() throws JukeException {
        DiscoverResultSet result = discover;
        if (result == null) {
            JukeException e = new JukeException();
            result = new DiscoverResultSet();
            result.setMixTapesPlaylistResultSet(getPlaylistsByGenre("user:promoted-playlists"));
            Chart[] trackCharts = check(PlayFiJukeSDKJNI.getTrackCharts(resolve("catalog:track-charts"), e), e).getCharts();
            result.setTrackChartsResultSet(getTrackList(RelationUtils.getHrefUrl(trackCharts[0].getLinks(), null, "self")));
            Chart[] albumCharts = check(PlayFiJukeSDKJNI.getAlbumCharts(resolve("catalog:album-charts"), e), e).getCharts();
            result.setAlbumChartsResultSet(check(PlayFiJukeSDKJNI.getAlbumChart(
                    RelationUtils.getHrefUrl(albumCharts[0].getLinks(), null, "self"), e), e));
            result.setHighlightsAlbumResultSet(getAlbumsByGenre("catalog:highlights"));
            result.setRadioResultSet(getRadios("catalog:radios"));
            result.setNewcomersAlbumResultSet(getAlbumsByGenre("catalog:newcomers"));
            discover = result;
        }
        return result;
    }

    void setDiscover(DiscoverResultSet discoverDataSet) {
        discover = discoverDataSet;
    }

    // ------------------------------------------------------------------ search

    ArtistDataSet searchArtists(String name, String url) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.searchArtists(url, name, e));
    }

    AlbumDataSet searchAlbums(String name, String url) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.searchAlbums(url, name, e));
    }

    TrackDataSet searchTracks(String name, String url) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.searchTracks(url, name, e));
    }

    /** Playlists whose name matches the criterion (id), from the search link (userId). */
    PlaylistDataSet getPlaylist(String id, String userId) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.searchPlaylists(userId, id, e));
    }

    SearchDataSet search(String name, String url) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.autoCompleteSearch(url, name, e));
    }

    void recordSearchTerm(String name, String type, String userId) {
        localStore.saveSearchTerm(name, type, userId);
    }

    String getLocalSearchType(String name, String userId) {
        return localStore.getSearchType(name, userId);
    }

    void removeSearchHistory(String userId) {
        localStore.clearSearchHistory(userId);
    }

    List<JukeSearchTerm> getSearchHistory(String userId) {
        return localStore.getSearchTerms(userId);
    }

    // ------------------------------------------------------------------ the user's library

    /** The user's favourite tracks at the link; kept (cached) or as the server has them now. */
    TrackDataSet getTracks(final String id, boolean cached) throws JukeException {
        if (!cached) {
            return call(e -> PlayFiJukeSDKJNI.getUserFavoritedTracks("", id, e));
        }
        return userData(id, JukeData.JukeDataType.TRACKDATASET, (eTag, e) -> PlayFiJukeSDKJNI.getUserFavoritedTracks(eTag, id, e));
    }

    /** The user's favourite tracks of an artist. */
    TrackDataSet getFavoriteTracksByArtist(final String id) throws JukeException {
        return userData(id, JukeData.JukeDataType.TRACKDATASET, (eTag, e) -> PlayFiJukeSDKJNI.getFavoriteTracksByArtist(eTag, id, e));
    }

    /** The user's favourite albums. */
    AlbumDataSet getAlbums(final String id) throws JukeException {
        return userData(id, JukeData.JukeDataType.ALBUMDATASET, (eTag, e) -> PlayFiJukeSDKJNI.getUserFavoritedAlbums(eTag, id, e));
    }

    /** The user's playlists, or the playlists the user bookmarked, at the link. */
    PlaylistDataSet getPlaylists(final String userId) throws JukeException {
        return userData(userId, JukeData.JukeDataType.PLAYLISTDATASET, (eTag, e) -> userId.contains("favorite")
                ? PlayFiJukeSDKJNI.getUserFavoritedPlaylists(eTag, userId, e) : PlayFiJukeSDKJNI.getUsersPlaylists(eTag, userId, e));
    }

    /** The entries of one of the user's playlists. */
    EntryDataSet getEntries(final String id) throws JukeException {
        return userData(id, JukeData.JukeDataType.ENTRYDATASET, (eTag, e) -> PlayFiJukeSDKJNI.getUserPlaylistEntries(eTag, id, e));
    }

    /** The entries of a public playlist. */
    EntryDataSet getEntriesPage(String pageUrl) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.getPlaylistEntries("", pageUrl, e));
    }

    TrackDataSet getPlaylistTracks(String id) throws JukeException {
        return getTracksFromEntries(getEntriesPage(id));
    }

    /** The tracks of the entries, in their order; the set keeps the entries' links. */
    TrackDataSet getTracksFromEntries(EntryDataSet entryDataSet) throws JukeException {
        List<Track> tracks = new ArrayList<>();
        if (entryDataSet.getEntries() != null) {
            for (Entry entry : entryDataSet.getEntries()) {
                tracks.add(call(e -> PlayFiJukeSDKJNI.getTrack(RelationUtils.getHrefUrl(entry.getLinks(), entry.getLinkTemplates(),
                        "catalog:track"), e)));
            }
        }
        TrackDataSet result = new TrackDataSet();
        result.setTracks(tracks.toArray(new Track[0]));
        result.setLinks(entryDataSet.getLinks());
        return result;
    }

    /** Makes the item at the favourite link a favourite; true when it is one. */
    boolean addFavorite(String id) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.addToFavorites(id, e));
    }

    boolean removeFavorite(String id) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.deleteFromFavorites(id, e));
    }

    boolean isTrackFavorite(String listUrl, String itemUrl) throws JukeException {
        for (String url = listUrl; url != null && itemUrl != null; ) {
            TrackDataSet page = getTracks(url, true);
            for (Track track : page.getTracks() != null ? page.getTracks() : new Track[0]) {
                if (itemUrl.equals(RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "user:favorite-track"))) {
                    return true;
                }
            }
            url = RelationUtils.getHrefUrl(page.getLinks(), null, "next");
        }
        return false;
    }

    boolean isAlbumFavorite(String listUrl, String itemUrl) throws JukeException {
        for (String url = listUrl; url != null && itemUrl != null; ) {
            AlbumDataSet page = getAlbums(url);
            for (Album album : page.getAlbums() != null ? page.getAlbums() : new Album[0]) {
                if (itemUrl.equals(RelationUtils.getHrefUrl(album.getLinks(), album.getLinkTemplates(), "user:favorite-album"))) {
                    return true;
                }
            }
            url = RelationUtils.getHrefUrl(page.getLinks(), page.getLinkTemplates(), "next");
        }
        return false;
    }

    boolean isPlaylistFavorite(String listUrl, String itemUrl) throws JukeException {
        for (String url = listUrl; url != null && itemUrl != null; ) {
            PlaylistDataSet page = getPlaylists(url);
            for (Playlist playlist : page.getPlaylists() != null ? page.getPlaylists() : new Playlist[0]) {
                if (itemUrl.equals(RelationUtils.getHrefUrl(playlist.getLinks(), playlist.getLinkTemplates(), "user:favorite-playlist"))) {
                    return true;
                }
            }
            url = RelationUtils.getHrefUrl(page.getLinks(), null, "next");
        }
        return false;
    }

    /** Creates a playlist named so at the user's playlists link; its href. */
    String createPlaylist(String id, String name) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.createPlaylist(id, name, e));
    }

    /** Adds the track to the playlist entries at the link; the new entry's href. */
    String addTrackToEntries(String id, String trackUrl) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.addTrackToPlaylist(id, trackUrl, e));
    }

    /** Adds the album's tracks to the playlist entries at the link. */
    boolean addAlbumToEntries(String id, String albumUrl) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.addAlbumToPlaylist(id, albumUrl, e));
    }

    /** Adds the playlist's tracks to the playlist entries at the link. */
    boolean addPlaylistToEntries(String id, String playlistUrl) throws JukeException {
        return call(e -> PlayFiJukeSDKJNI.addPlaylistToPlaylist(id, playlistUrl, e));
    }

    boolean addTrackToPlaylist(String playlistId, String id) throws JukeException {
        return addTrackToEntries(playlistId, id) != null;
    }

    /** The library has no call that removes an entry or renames a playlist. */
    boolean removeTrackFromPlaylist(String playlistId, String trackId) throws JukeException {
        throw error(JukeErrorCode.PLAYFI_JUKE_INVALID_REQUEST);
    }

    boolean setPlaylistName(String id, String name) throws JukeException {
        throw error(JukeErrorCode.PLAYFI_JUKE_INVALID_REQUEST);
    }

    // ------------------------------------------------------------------ utility

    /** Fills the width and height into an image link template; null without one. */
    String buildUrl(String width, String height, String template) {
        return template == null ? null : template.replace("{width}", width).replace("{height}", height);
    }

    /** A date of the service (yyyy-MM-dd...) as the phone shows dates; as it is when it is no date. */
    String formatDate(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    // ------------------------------------------------------------------ subscription and playback

    /** Playback needs an active subscription that has not expired. */
    private void checkSubscription() throws JukeException {
        SubscriptionDataSet subscriptions = call(PlayFiJukeSDKJNI::getUserSubscriptions);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (Subscription subscription : subscriptions.getSubscriptions() != null ? subscriptions.getSubscriptions() : new Subscription[0]) {
            if (subscription.isActive() && (subscription.getExpiryDate() == null || subscription.getExpiryDate().compareTo(today) >= 0)) {
                return;
            }
        }
        throw error(JukeErrorCode.JUKEBOX_REQ_ERROR_FAILED);
    }

    /** Whether the subscription streams the track: samples are previews, not the track. */
    private static boolean isPlayable(Track track) {
        return track.isAvailableInSubscription() && !track.isSample();
    }

    /** Queues the tracks that the subscription streams; how many. */
    private int addPlayable(Track[] tracks) {
        int added = 0;
        for (Track track : tracks != null ? tracks : new Track[0]) {
            if (isPlayable(track) && queue.add(track)) {
                added++;
            }
        }
        return added;
    }

    /**
     * Plays the tracks from the index (all in random order with shuffle); tracks the subscription does not stream are
     * left out, and the chosen track must be one it streams.
     */
    PlayerResult playTracks(List<Track> tracks, int startIndex, ZoneType zoneId, boolean shuffle) throws JukeException {
        checkSubscription();
        synchronized (this) {
            Track first = startIndex >= 0 && startIndex < tracks.size() ? tracks.get(startIndex) : null;
            queue.clear();
            pending.clear();
            addPlayable(tracks.toArray(new Track[0]));
            if (queue.isEmpty() || (first != null && !shuffle && !isPlayable(first))) {
                throw error(queue.isEmpty() ? JukeErrorCode.JUKEBOX_REQ_ERROR_FAILED : JukeErrorCode.JUKEBOX_REQ_ERROR_FORBIDDEN);
            }
            this.shuffle = shuffle;
            if (shuffle) {
                Collections.shuffle(queue, random);
            }
            position = shuffle || first == null ? 0 : queue.indexOf(first);
            currentRadio = null;
            zone = zoneId;
            PlayerManager.getInstance().setShuffleEnabled(MediaType.JUKE_TRACK, shuffle);
            return playCurrent();
        }
    }

    PlayerResult playRadio(Radio radio, ZoneType zoneId) throws JukeException {
        checkSubscription();
        TrackDataSet tracks = call(e -> PlayFiJukeSDKJNI.getRadio(RelationUtils.getHrefUrl(radio.getLinks(), null, "self"), e));
        synchronized (this) {
            queue.clear();
            pending.clear();
            if (addPlayable(tracks.getTracks()) == 0) {
                throw error(JukeErrorCode.JUKEBOX_REQ_ERROR_FAILED);
            }
            position = 0;
            shuffle = false;
            currentRadio = radio;
            zone = zoneId;
            return playCurrent();
        }
    }

    /** Streams the queue's current track to the zone. */
    private PlayerResult playCurrent() throws JukeException {
        Track track = queue.get(position);
        PlaybackDataSet playback = call(e -> PlayFiJukeSDKJNI.getPlayback(
                RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "play:track"), e));
        HttpOption[] options = playback.getHttpOption();
        if (options == null || options.length == 0 || options[0].getLinks() == null) {
            throw error(JukeErrorCode.PLAYFI_JUKE_DATA_NULL_FOUND);
        }
        return PlayerManager.getInstance().play(options[0].getLinks()[0].getHref(), track.getName(), track.getArtistName(),
                track.getAlbumName(), RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "catalog:image-128x128"),
                currentRadio != null ? MediaType.JUKE_RADIO : MediaType.JUKE_TRACK, zone);
    }

    /** Goes on with the radio, or with the tracks of the next stored album or artist, at the end of the queue. */
    private boolean appendMore() throws JukeException {
        if (currentRadio != null) {
            return addPlayable(call(e -> PlayFiJukeSDKJNI.getRadio(RelationUtils.getHrefUrl(currentRadio.getLinks(), null, "self"), e)).getTracks()) > 0;
        }
        while (!pending.isEmpty()) {
            Object item = pending.remove(0);
            String url = item instanceof Album
                    ? RelationUtils.getHrefUrl(((Album) item).getLinks(), ((Album) item).getLinkTemplates(), "catalog:album")
                    : RelationUtils.getHrefUrl(((Artist) item).getLinks(), null, "catalog:artist-tracks");
            int before = queue.size();
            if (addPlayable(getTrackList(url).getTracks()) > 0) {
                if (shuffle) {
                    Collections.shuffle(queue.subList(before, queue.size()), random);
                }
                return true;
            }
        }
        return false;
    }

    /** Plays the next track of the queue; false at its end or when it fails. */
    private synchronized boolean playNext() {
        try {
            if (queue.isEmpty()) {
                return false;
            }
            if (position + 1 < queue.size() || appendMore()) {
                position++;
            } else {
                return false;
            }
            checkSubscription();
            return playCurrent() == PlayerResult.NO_ERROR;
        } catch (JukeException e) {
            JukeErrorHandler.getInstance().setError(e.getErrorEnum(), zone);
            return false;
        }
    }

    /** Keeps the albums or artists whose tracks follow the queue; all of them are queued now when immediate. */
    synchronized void store(Object[] content, boolean immediate) {
        pending.clear();
        pending.addAll(Arrays.asList(content));
        try {
            while (immediate && currentRadio == null && appendMore()) {
                // queued
            }
        } catch (JukeException e) {
            JukeErrorHandler.getInstance().setError(e.getErrorEnum(), zone);
        }
    }

    boolean play(MediaType type, ZoneType zone) {
        try {
            synchronized (this) {
                this.zone = zone;
                return position >= 0 && playCurrent() == PlayerResult.NO_ERROR;
            }
        } catch (JukeException e) {
            JukeErrorHandler.getInstance().setError(e.getErrorEnum(), zone);
            return false;
        }
    }

    boolean play(MediaType type, ZoneType zone, boolean immediate) {
        return immediate ? play(type, zone) : position >= 0;
    }

    boolean play(MediaType type, boolean playedByUser, ZoneType zone) {
        this.zone = zone;
        return playNext();
    }

    boolean playShuffled(boolean playedByUser, ZoneType zone) {
        setShuffle(true);
        return play(null, playedByUser, zone);
    }

    boolean setShuffle(boolean on, ZoneType zone) {
        setShuffle(on);
        return true;
    }

    /** With shuffle the tracks still to come play in random order, each once. */
    synchronized void setShuffle(boolean turnOn) {
        shuffle = turnOn;
        if (turnOn && position >= 0 && position < queue.size()) {
            Collections.shuffle(queue.subList(position + 1, queue.size()), random);
        }
        PlayerManager.getInstance().setShuffleEnabled(currentRadio != null ? MediaType.JUKE_RADIO : MediaType.JUKE_TRACK, turnOn);
    }

    boolean isShuffling() {
        return shuffle;
    }

    boolean isPlaying() {
        MediaType type = PlayerManager.getInstance().getMediaType(zone);
        return PlayerManager.getInstance().isPlaying(zone) && (type == MediaType.JUKE_TRACK || type == MediaType.JUKE_RADIO);
    }

    boolean isRadioActive() {
        return currentRadio != null && isPlaying();
    }

    void stopPlayback() {
        PlayerManager.getInstance().stop(zone);
    }

    /** The queue starts over from its first track. */
    synchronized void resetPlayback() {
        position = queue.isEmpty() ? -1 : 0;
    }

    synchronized void clear() {
        queue.clear();
        pending.clear();
        position = -1;
        currentRadio = null;
    }

    PlaybackController getPlaybackState() {
        return this;
    }

    synchronized TrackDataSet getQueue() {
        TrackDataSet result = new TrackDataSet();
        result.setTracks(queue.toArray(new Track[0]));
        return result;
    }

    synchronized Track getCurrentTrack() {
        return position >= 0 && position < queue.size() ? queue.get(position) : null;
    }

    Radio getCurrentRadio() {
        return currentRadio;
    }

    int getPosition() {
        return position;
    }
}
