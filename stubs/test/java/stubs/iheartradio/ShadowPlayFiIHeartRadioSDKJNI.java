// Stand-in for the native library "playfiiheartradio" (and the iHeartRadio service behind it): a
// Robolectric shadow of PlayFiIHeartRadioSDKJNI whose natives work on a small catalogue
// (stubs/iheartradio/catalogue.json) and keep one account's library (history, favourites, thumbs,
// custom and talk stations, skips) in memory. Stream and audio URLs point at IHeartRadioServer.
// Arguments are read in the order the app's callers pass them. Nobody is signed in until the
// account's e-mail and password are given, or a device is linked by an activation code that a test
// confirms with activateCode (the user's visit to the activation page).
package stubs.iheartradio;

import com.google.gson.Gson;
import com.solrovia.playfi.sdk.iheartradio.*;
import com.solrovia.playfi.sdk.iheartradio.Error;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

@Implements(className = "com.solrovia.playfi.sdk.iheartradio.PlayFiIHeartRadioSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiIHeartRadioSDKJNI {

    static final int MAX_FAVORITES = 10, HOUR_SKIPS = 6, DAY_SKIPS = 12;

    // ---- catalogue (read-only) ----
    static class User { String email, password, name; int profileId; }
    static class Market { int marketId, stateId; String city, stateAbbreviation, stateName, zip; double lat, lng; }
    static class CatalogueStation extends LiveStation { int genre, market; }
    static class Catalogue {
        User[] users; Market[] markets; Genre[] genres; CatalogueStation[] stations; Artist[] artists; Track[] tracks;
        Station[] featured; Category[] categories;
    }

    // ---- one account's library ----
    static class Custom { String id, name, type; int artistSeed, trackSeed, featuredSeed, next; long lastPlayed; }
    static class Talk { int showId, next; long lastPlayed; }

    private static Catalogue cat;
    private static User user;                       // signed in, or null
    private static String deviceId;
    private static final Map<String, String> pendingCodes = new HashMap<>();   // code -> device
    private static final Set<String> confirmedCodes = new HashSet<>();
    private static final Map<String, User> linkedDevices = new HashMap<>();
    private static int clients;
    private static String[] preferences = {"1", "1", "0"};
    private static final Map<Integer, Long> liveHistory = new HashMap<>();
    private static final List<Custom> customs = new ArrayList<>();
    private static final Map<Integer, Talk> talks = new LinkedHashMap<>();
    private static final Map<String, String> favorites = new LinkedHashMap<>(); // type:id -> name
    private static final Set<String> notForMe = new HashSet<>();
    private static final Set<Integer> liveUp = new HashSet<>(), liveDown = new HashSet<>(), customUp = new HashSet<>(),
            customDown = new HashSet<>(), episodeUp = new HashSet<>(), episodeDown = new HashSet<>();
    private static final List<Long> skips = new ArrayList<>();
    private static int playerKeys;

    /** Forgets the account's library, sessions and codes (a fresh service for each test). */
    public static synchronized void reset() {
        user = null; deviceId = null; clients = 0; playerKeys = 0;
        preferences = new String[]{"1", "1", "0"};
        pendingCodes.clear(); confirmedCodes.clear(); linkedDevices.clear(); liveHistory.clear(); customs.clear();
        talks.clear(); favorites.clear(); notForMe.clear(); liveUp.clear(); liveDown.clear(); customUp.clear();
        customDown.clear(); episodeUp.clear(); episodeDown.clear(); skips.clear();
    }

    /** The user enters the code on the activation web page while signed in there as the account. */
    public static synchronized void activateCode(String code) {
        if (pendingCodes.containsKey(code)) {
            confirmedCodes.add(code);
        }
    }

    /** The account skipped songs earlier (count skips, that long ago), e.g. on another device. */
    public static synchronized void skippedEarlier(int count, long millisAgo) {
        for (int i = 0; i < count; i++) {
            skips.add(System.currentTimeMillis() - millisAgo);
        }
    }

    private static Catalogue cat() {
        if (cat == null) {
            cat = new Gson().fromJson(new InputStreamReader(ShadowPlayFiIHeartRadioSDKJNI.class
                    .getResourceAsStream("/stubs/iheartradio/catalogue.json"), StandardCharsets.UTF_8), Catalogue.class);
        }
        return cat;
    }

    /**
     * Under Robolectric, this empty body replaces the static initializer of
     * PlayFiIHeartRadioSDKJNI, so none of that class's own static setup runs when the class is
     * first loaded.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // ---- helpers ----
    private static Error[] errors(int code) {
        Error error = new Error();
        error.setCode(code);
        return new Error[]{error};
    }

    private static boolean signedOut(IHeartRadioException e) {
        if (user == null) {
            e.setErrorEnum(2);
            return true;
        }
        return false;
    }

    private static boolean matches(String text, String query) {
        return text != null && query != null && text.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US));
    }

    private static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return all.subList(from, limit > 0 ? Math.min(all.size(), from + limit) : all.size());
    }

    private static <T> List<T> filter(T[] all, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : all) {
            if (p.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    private static Market market(int id) {
        for (Market m : cat().markets) {
            if (m.marketId == id) return m;
        }
        return null;
    }

    private static CatalogueStation station(int id) {
        for (CatalogueStation s : cat().stations) {
            if (s.getId() == id) return s;
        }
        return null;
    }

    private static Artist artist(int id) {
        for (Artist a : cat().artists) {
            if (a.getArtistId() == id) return a;
        }
        return null;
    }

    private static Track track(int id) {
        for (Track t : cat().tracks) {
            if (t.getTrackId() == id) return copyTrack(t);
        }
        return null;
    }

    private static Track copyTrack(Track t) {
        Track track = new Track();
        track.setTrackId(t.getTrackId());
        track.setTitle(t.getTitle());
        track.setAlbum(t.getAlbum());
        track.setArtistId(t.getArtistId());
        track.setArtist(artist(t.getArtistId()).getArtistName());
        track.setArtistName(artist(t.getArtistId()).getArtistName());
        track.setTrackDuration(t.getTrackDuration());
        return track;
    }

    private static Station featured(int id) {
        for (Station s : cat().featured) {
            if (s.getStationId() == id) return s;
        }
        return null;
    }

    private static ShowRestValue show(int id) {
        for (Category c : cat().categories) {
            for (ShowRestValue s : c.getShows()) {
                if (s.getId() == id) return s;
            }
        }
        return null;
    }

    private static Episode episode(ShowRestValue show, Episode e) {
        Episode episode = new Episode();
        episode.setEpisodeId(e.getEpisodeId());
        episode.setTitle(e.getTitle());
        episode.setDuration(e.getDuration());
        episode.setDescription(show.getTitle() + ": " + e.getTitle());
        episode.setShowId(show.getId());
        episode.setShowName(show.getTitle());
        return episode;
    }

    private static LiveStation live(CatalogueStation s) {
        String base = IHeartRadioServer.baseUrl();
        LiveStation station = new LiveStation();
        station.setId(s.getId());
        station.setName(s.getName());
        station.setDescription(s.getDescription());
        station.setCallLetters(s.getCallLetters());
        station.setBand(s.getBand());
        station.setFreq(s.getFreq());
        station.setIsActive(true);
        station.setModified("0");
        station.setHlsStream(s.getHlsStream() != null ? base + s.getHlsStream() : null);
        station.setShoutcastStream(s.getShoutcastStream() != null ? base + s.getShoutcastStream() : null);
        station.setPlsStream(s.getPlsStream() != null ? base + s.getPlsStream() : null);
        Market m = market(s.market);
        MarketDataSet marketData = new MarketDataSet();
        marketData.setMarketId(m.marketId);
        marketData.setCityId(m.marketId);
        marketData.setCity(m.city);
        marketData.setStateId(m.stateId);
        marketData.setStateName(m.stateName);
        marketData.setStateAbbreviation(m.stateAbbreviation);
        station.setMarketList(new MarketDataSet[]{marketData});
        for (Genre g : cat().genres) {
            if (g.getGenreId() == s.genre) {
                station.setGenreInfo(new Genre[]{g});
            }
        }
        return station;
    }

    private static Station liveSearchEntry(CatalogueStation s) {
        Station station = new Station();
        station.setStationId(s.getId());
        station.setName(s.getName());
        station.setDescription(s.getDescription());
        station.setCallLetters(s.getCallLetters());
        station.setStationType("LR");
        return station;
    }

    private static ShowRestValue showSummary(ShowRestValue s) {
        ShowRestValue show = new ShowRestValue();
        show.setId(s.getId());
        show.setTitle(s.getTitle());
        show.setDescription(s.getDescription());
        show.setSubtitle(s.getSubtitle());
        show.setGlobalRank(s.getGlobalRank());
        return show;
    }

    private static boolean isFavorite(String type, Object id) {
        return favorites.containsKey(type + ":" + id);
    }

    // ---- session ----
    @Implementation
    protected static void initNative(String deviceExternalId, String clientId, String ecc, String deviceType, IHeartRadioException e) {
        deviceId = deviceExternalId;
        // The catalogue images are served by the stand-in server too.
        System.setProperty("iheartradio.image_host", IHeartRadioServer.baseUrl());
    }

    @Implementation
    protected static Login loginNative(String email, String password, IHeartRadioException e) {
        Login login = new Login();
        for (User u : cat().users) {
            if (u.email.equalsIgnoreCase(String.valueOf(email))) {
                if (u.password.equals(password)) {
                    user = u;
                    login.setSessionId("session-" + u.profileId + "-" + System.nanoTime());
                    login.setProfileId(u.profileId);
                    login.setAccountType("FREE");
                } else {
                    login.setErrors(errors(106));
                }
                return login;
            }
        }
        login.setErrors(errors(101));
        return login;
    }

    @Implementation
    protected static Login Login3rdPartyNative(String device, String host, String timestamp, String signature, boolean isCreate,
                                              IHeartRadioException e) {
        Login login = new Login();
        User linked = linkedDevices.get(device);
        if (linked == null || !sha1("IHEARTRADIO_PARTNER_SECRET" + device + timestamp).equals(signature)) {
            login.setErrors(errors(401));
            return login;
        }
        user = linked;
        login.setSessionId("session-" + linked.profileId + "-" + System.nanoTime());
        login.setProfileId(linked.profileId);
        return login;
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.ISO_8859_1))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Implementation
    protected static CodeDataSet getCodeNative(String device, String host, IHeartRadioException e) {
        String code = Integer.toString(0x10000 + Math.abs((device + System.nanoTime()).hashCode()) % 0xEFFFF, 36).toUpperCase(Locale.US);
        pendingCodes.put(code, device);
        CodeDataSet data = new CodeDataSet();
        data.setCode(code);
        return data;
    }

    @Implementation
    protected static DeviceProfile getStatusNative(String device, String code, IHeartRadioException e) {
        DeviceProfile profile = new DeviceProfile();
        boolean linked = confirmedCodes.remove(code) && device.equals(pendingCodes.remove(code));
        if (linked) {
            linkedDevices.put(device, cat().users[0]);
        }
        profile.setSuccess(linked);
        return profile;
    }

    @Implementation
    protected static DeviceProfile removeDeviceProfileNative(String host, String device, IHeartRadioException e) {
        DeviceProfile profile = new DeviceProfile();
        profile.setSuccess(linkedDevices.remove(device) != null);
        return profile;
    }

    @Implementation
    protected static RegisterClient registorNewClientNative(String osVersion, String appName, String platform, IHeartRadioException e) {
        RegisterClient client = new RegisterClient();
        if (user == null) {
            client.setErrors(errors(2));
        } else {
            client.setClientInstanceId(clients++);
        }
        return client;
    }

    @Implementation
    protected static void logoutNative(IHeartRadioException e) {
        user = null;
    }

    @Implementation
    protected static void cleanupNative() {
        user = null;
    }

    @Implementation
    protected static Profile getProfileNative(IHeartRadioException e) {
        Profile profile = new Profile();
        if (user == null) {
            profile.setErrors(errors(2));
            return profile;
        }
        profile.setEmail(user.email);
        profile.setName(user.name);
        profile.setProfileId(user.profileId);
        profile.setPreferences(preferences());
        return profile;
    }

    private static Preferences preferences() {
        Preferences p = new Preferences();
        p.setCustomRadio(preferences[0]);
        p.setPlayOnStartup(preferences[1]);
        p.setFbPublishing(preferences[2]);
        return p;
    }

    @Implementation
    protected static Preferences savePreferencesNative(int customRadio, int playOnStartup, int fbPublish, IHeartRadioException e) {
        if (user == null) {
            Preferences p = new Preferences();
            p.setErrors(errors(2));
            return p;
        }
        preferences = new String[]{String.valueOf(customRadio), String.valueOf(playOnStartup), String.valueOf(fbPublish)};
        return preferences();
    }

    // ---- geography and live catalogue ----
    @Implementation
    protected static StateDataSet getStateListNative(IHeartRadioException e) {
        Map<Integer, State> states = new LinkedHashMap<>();
        for (Market m : cat().markets) {
            State s = new State();
            s.setStateId(String.valueOf(m.stateId));
            s.setStateName(m.stateName);
            s.setStateAbbreviation(m.stateAbbreviation);
            states.put(m.stateId, s);
        }
        StateDataSet data = new StateDataSet();
        data.setStateInfo(states.values().toArray(new State[0]));
        data.setTotal(states.size());
        return data;
    }

    @Implementation
    protected static CitiesDataSet getCitiesListNative(IHeartRadioException e) {
        List<City> cities = new ArrayList<>();
        for (Market m : cat().markets) {
            City c = new City();
            c.setCityId(String.valueOf(m.marketId));
            c.setName(m.city);
            State s = new State();
            s.setStateId(String.valueOf(m.stateId));
            s.setStateName(m.stateName);
            s.setStateAbbreviation(m.stateAbbreviation);
            c.setStateInfo(s);
            c.setStationCount(filter(cat().stations, st -> st.market == m.marketId).size());
            cities.add(c);
        }
        CitiesDataSet data = new CitiesDataSet();
        data.setCities(cities.toArray(new City[0]));
        return data;
    }

    @Implementation
    protected static GenreDataSet getLiveRadioGenreListNative(IHeartRadioException e) {
        List<Genre> genres = new ArrayList<>();
        for (Genre g : cat().genres) {
            Genre genre = new Genre();
            genre.setGenreId(g.getGenreId());
            genre.setGenreName(g.getGenreName());
            genre.setCount(filter(cat().stations, s -> s.genre == g.getGenreId()).size());
            genres.add(genre);
        }
        GenreDataSet data = new GenreDataSet();
        data.setGenreInfo(genres.toArray(new Genre[0]));
        data.setTotal(genres.size());
        return data;
    }

    /** (limit, offset, country, market, -, state, -, latitude, longitude, -, -) as the app passes them. */
    @Implementation
    protected static LiveStationDataSet getLiveStationListNative(int limit, int offset, String country, String marketId, String unused1,
                                                                 String stateId, String unused2, String latitude, String longitude,
                                                                 boolean unused3, String unused4, IHeartRadioException e) {
        Integer market = null;
        if (marketId != null && !marketId.isEmpty()) {
            market = Integer.valueOf(marketId);
        } else if (latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty()) {
            Market near = nearest(Double.parseDouble(latitude), Double.parseDouble(longitude));
            market = near != null ? near.marketId : -1;
        }
        final Integer m = market;
        List<CatalogueStation> found = filter(cat().stations, s -> (m == null || s.market == m)
                && (m != null || stateId == null || stateId.isEmpty() || market(s.market).stateId == Integer.parseInt(stateId)));
        return liveData(found, offset, limit);
    }

    private static LiveStationDataSet liveData(List<CatalogueStation> found, int offset, int limit) {
        List<LiveStation> stations = new ArrayList<>();
        for (CatalogueStation s : page(found, offset, limit)) {
            stations.add(live(s));
        }
        LiveStationDataSet data = new LiveStationDataSet();
        data.setLiveStation(stations.toArray(new LiveStation[0]));
        data.setTotal(found.size());
        return data;
    }

    @Implementation
    protected static LiveStationDataSet getLiveStationDeltaNative(int limit, int offset, long since, IHeartRadioException e) {
        return liveData(filter(cat().stations, s -> since < 0), offset, limit);
    }

    private static Market nearest(double lat, double lng) {
        Market best = null;
        double bestDistance = 4.0; // degrees, about 400 km
        for (Market m : cat().markets) {
            double d = Math.hypot(m.lat - lat, m.lng - lng);
            if (d < bestDistance) {
                best = m;
                bestDistance = d;
            }
        }
        return best;
    }

    /** (limit, offset, country, -, -, -, -, latitude, longitude, -, zip) as the app passes them. */
    @Implementation
    protected static MarketDataSet[] getMarketListNative(int limit, int offset, String country, String unused1, String unused2,
                                                         String unused3, String unused4, String latitude, String longitude,
                                                         boolean unused5, String zip, IHeartRadioException e) {
        List<Market> found = new ArrayList<>();
        if (zip != null && zip.length() >= 3) {
            found = filter(cat().markets, m -> zip.startsWith(m.zip));
        } else if (latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty()) {
            Market near = nearest(Double.parseDouble(latitude), Double.parseDouble(longitude));
            if (near != null) {
                found.add(near);
            }
        }
        List<MarketDataSet> markets = new ArrayList<>();
        for (Market m : page(found, offset, limit)) {
            MarketDataSet data = new MarketDataSet();
            data.setMarketId(m.marketId);
            data.setCityId(m.marketId);
            data.setCity(m.city);
            data.setMarketName(m.city + ", " + m.stateAbbreviation);
            data.setStateId(m.stateId);
            data.setStateName(m.stateName);
            data.setStateAbbreviation(m.stateAbbreviation);
            data.setCountryAbbreviation("US");
            markets.add(data);
        }
        return markets.toArray(new MarketDataSet[0]);
    }

    @Implementation
    protected static LiveRadioStationRecommendation getLiveRadioStationsRecommendationNative(int stationId, IHeartRadioException e) {
        CatalogueStation current = station(stationId);
        LiveRadioStationRecommendation rec = new LiveRadioStationRecommendation();
        rec.setLiveRadioStationId(stationId);
        List<CatalogueStation> others = current == null ? new ArrayList<>()
                : filter(cat().stations, s -> s.getId() != stationId && (s.genre == current.genre || s.market == current.market));
        int[] ids = new int[others.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = others.get(i).getId();
        }
        rec.setLiveRadioStationRecs(ids);
        return rec;
    }

    /** The resolved stream URL (second argument) is played as given. */
    @Implementation
    protected static String getLiveRadioPlaybackNative(String sessionKey, String url, String a, String b, String c, String d, String f,
                                                      String g, String h, String i, int j, int k, String l, String m, String n,
                                                      String o, String p, IHeartRadioException e) {
        return url;
    }

    @Implementation
    protected static TrackDataSet getTrackByTrackIdNative(int trackId, IHeartRadioException e) {
        TrackDataSet data = new TrackDataSet();
        Track track = track(trackId);
        if (track == null) {
            data.setErrors(errors(404));
        } else {
            data.setTracks(new Track[]{track});
        }
        return data;
    }

    // ---- the account's live stations ----
    private static LiveRadioDataSet liveRadios(boolean all, int only) {
        LiveRadioDataSet data = new LiveRadioDataSet();
        List<Integer> ids = new ArrayList<>(liveHistory.keySet());
        ids.sort(Comparator.comparing((Integer id) -> liveHistory.get(id)).reversed());
        List<LiveRadioStation> stations = new ArrayList<>();
        for (int id : ids) {
            if (all || id == only) {
                LiveRadioStation s = new LiveRadioStation();
                s.setLiveRadioStationID(id);
                s.setLiveRadioStationName(station(id).getName());
                s.setLastModifiedDate(liveHistory.get(id));
                s.setFavorite(isFavorite("LR", id));
                stations.add(s);
            }
        }
        data.setLiveRadioStations(stations.toArray(new LiveRadioStation[0]));
        return data;
    }

    private static LiveRadioDataSet liveError(int code) {
        LiveRadioDataSet data = new LiveRadioDataSet();
        data.setErrors(errors(code));
        return data;
    }

    @Implementation
    protected static LiveRadioDataSet getAllLiveRadioNative(int sortField, IHeartRadioException e) {
        return user == null ? liveError(2) : liveRadios(true, 0);
    }

    @Implementation
    protected static LiveRadioDataSet liveRadioAddNative(int stationId, String name, IHeartRadioException e) {
        if (user == null) return liveError(2);
        if (station(stationId) == null) return liveError(404);
        liveHistory.put(stationId, System.currentTimeMillis());
        return liveRadios(false, stationId);
    }

    @Implementation
    protected static LiveRadioDataSet liveRadioRegisterListenerNative(int stationId, boolean mobile, IHeartRadioException e) {
        return liveRadioAddNative(stationId, null, e);
    }

    @Implementation
    protected static LiveRadioDataSet liveRadioRemoveNative(String stationId, IHeartRadioException e) {
        if (signedOut(e)) return null;
        liveHistory.remove(Integer.valueOf(stationId));
        favorites.remove("LR:" + stationId);
        return liveRadios(true, 0);
    }

    private static LiveRadioDataSet rateLive(Set<Integer> add, Set<Integer> other, int trackId) {
        if (user == null) return liveError(2);
        other.remove(trackId);
        add.add(trackId);
        return new LiveRadioDataSet();
    }

    /** (track id, station id) as the app passes them. */
    @Implementation
    protected static LiveRadioDataSet thumpsupLiveRadioTrackNative(int trackId, String stationId, IHeartRadioException e) {
        return rateLive(liveUp, liveDown, trackId);
    }

    @Implementation
    protected static LiveRadioDataSet thumpsDownLiveRadioTracksNative(int trackId, String stationId, IHeartRadioException e) {
        return rateLive(liveDown, liveUp, trackId);
    }

    @Implementation
    protected static LiveRadioDataSet thumpsResetLiveRadioTracksNative(String trackId, String stationId, IHeartRadioException e) {
        if (user == null) return liveError(2);
        liveUp.remove(Integer.valueOf(trackId));
        liveDown.remove(Integer.valueOf(trackId));
        return new LiveRadioDataSet();
    }

    private static LiveRadioDataSet ratedLive(Set<Integer> ids) {
        if (user == null) return liveError(2);
        LiveRadioStation s = new LiveRadioStation();
        s.setTracks(tracks(ids));
        LiveRadioDataSet data = new LiveRadioDataSet();
        data.setLiveRadioStations(new LiveRadioStation[]{s});
        return data;
    }

    private static Track[] tracks(Set<Integer> ids) {
        List<Track> list = new ArrayList<>();
        for (int id : ids) {
            Track t = track(id);
            if (t == null) {
                t = new Track();
                t.setTrackId(id);
            }
            list.add(t);
        }
        return list.toArray(new Track[0]);
    }

    @Implementation
    protected static LiveRadioDataSet getLiveRadioThumbsUpTracksNative(IHeartRadioException e) {
        return ratedLive(liveUp);
    }

    @Implementation
    protected static LiveRadioDataSet getLiveRadioThumbsDownTracksNative(IHeartRadioException e) {
        return ratedLive(liveDown);
    }

    // ---- custom (artist, song, featured) stations ----
    private static Custom custom(String id) {
        for (Custom c : customs) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    private static Custom findOrCreateCustom(int artistSeed, int trackSeed, int featuredSeed, String name) {
        for (Custom c : customs) {
            if (c.artistSeed == artistSeed && c.trackSeed == trackSeed && c.featuredSeed == featuredSeed) {
                return c;
            }
        }
        Custom c = new Custom();
        c.id = String.valueOf(9001 + customs.size());
        c.artistSeed = artistSeed;
        c.trackSeed = trackSeed;
        c.featuredSeed = featuredSeed;
        c.type = featuredSeed > 0 ? "MOOD" : trackSeed > 0 ? "TRACK" : "ARTIST";
        c.name = name != null && !name.isEmpty() ? name : featuredSeed > 0 ? featured(featuredSeed).getName()
                : trackSeed > 0 ? track(trackSeed).getTitle() : artist(artistSeed).getArtistName();
        customs.add(c);
        return c;
    }

    private static CustomRadio customRadio(Custom c, Track[] tracks) {
        CustomRadio radio = new CustomRadio();
        radio.setRadioStationID(c.id);
        radio.setRadioStationName(c.name);
        radio.setStationType(c.type);
        radio.setArtistSeed(c.artistSeed);
        radio.setTrackSeed(c.trackSeed);
        radio.setFeaturedStationId(c.featuredSeed);
        radio.setLastPlayedDate(c.lastPlayed);
        radio.setArtistRadio("ARTIST".equals(c.type));
        radio.setFavorite(isFavorite("CR", c.id) || isFavorite("ARTIST", c.artistSeed) || isFavorite("TRACK", c.trackSeed)
                || isFavorite("FEATURED_STATION", c.featuredSeed));
        radio.setTracks(tracks);
        return radio;
    }

    private static CustomRadioDataSet customData(CustomRadio... radios) {
        CustomRadioDataSet data = new CustomRadioDataSet();
        data.setCustomRadio(radios);
        return data;
    }

    private static CustomRadioDataSet customError(int code) {
        CustomRadioDataSet data = new CustomRadioDataSet();
        data.setErrors(errors(code));
        return data;
    }

    @Implementation
    protected static CustomRadioDataSet getAllCustomRadioNative(int sortField, IHeartRadioException e) {
        if (user == null) return customError(2);
        List<Custom> sorted = new ArrayList<>(customs);
        sorted.sort(Comparator.comparingLong((Custom c) -> c.lastPlayed).reversed());
        List<CustomRadio> radios = new ArrayList<>();
        for (Custom c : sorted) {
            radios.add(customRadio(c, null));
        }
        return customData(radios.toArray(new CustomRadio[0]));
    }

    /** (artist seed, track seed, featured seed, name) as the app passes them. */
    @Implementation
    protected static CustomRadioDataSet addCustomRadioNative(int artistSeed, int trackSeed, int featuredSeed, String name,
                                                             IHeartRadioException e) {
        if (user == null) return customError(2);
        if ((featuredSeed > 0 && featured(featuredSeed) == null) || (featuredSeed <= 0 && trackSeed > 0 && track(trackSeed) == null)
                || (featuredSeed <= 0 && trackSeed <= 0 && artist(artistSeed) == null)) {
            return customError(404);
        }
        Custom c = findOrCreateCustom(artistSeed, trackSeed, featuredSeed, name);
        c.lastPlayed = System.currentTimeMillis();
        return customData(customRadio(c, null));
    }

    /** The next tracks of a custom station: its seed artist's songs, then those of similar artists. */
    @Implementation
    protected static CustomRadioDataSet getCustomRadioTrackNative(String stationId, String offset, String limit, IHeartRadioException e) {
        if (user == null) return customError(2);
        Custom c = custom(stationId);
        if (c == null) return customError(-19);
        List<Integer> artists = new ArrayList<>();
        if (c.featuredSeed > 0) {
            for (String id : featured(c.featuredSeed).getArtistString().split(",")) {
                artists.add(Integer.valueOf(id));
            }
        } else {
            int seed = c.trackSeed > 0 ? track(c.trackSeed).getArtistId() : c.artistSeed;
            artists.add(seed);
            for (Artist a : similar(seed)) {
                artists.add(a.getArtistId());
            }
        }
        List<Track> pool = new ArrayList<>();
        for (int artistId : artists) {
            for (Track t : cat().tracks) {
                if (t.getArtistId() == artistId && !customDown.contains(t.getTrackId())) {
                    pool.add(copyTrack(t));
                }
            }
        }
        int count = Integer.parseInt(limit);
        List<Track> next = new ArrayList<>();
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            next.add(pool.get((c.next + i) % pool.size()));
        }
        c.next += next.size();
        c.lastPlayed = System.currentTimeMillis();
        return customData(customRadio(c, next.toArray(new Track[0])));
    }

    @Implementation
    protected static CustomRadioDataSet removeCustomRadioNative(String stationId, IHeartRadioException e) {
        if (user == null) return customError(2);
        customs.remove(custom(stationId));
        favorites.remove("CR:" + stationId);
        return customData();
    }

    private static CustomRadioDataSet rateCustom(Set<Integer> add, Set<Integer> other, int trackId) {
        if (user == null) return customError(2);
        other.remove(trackId);
        add.add(trackId);
        return customData();
    }

    /** (station id, track id) as the app passes them. */
    @Implementation
    protected static CustomRadioDataSet thumpsUpCustomRadioTrackNative(String stationId, int trackId, IHeartRadioException e) {
        return rateCustom(customUp, customDown, trackId);
    }

    @Implementation
    protected static CustomRadioDataSet thumpsDownCustomRadioTrackNative(String stationId, int trackId, IHeartRadioException e) {
        return rateCustom(customDown, customUp, trackId);
    }

    /** (station or show id, track or episode id): the rating of that item is removed. */
    @Implementation
    protected static CustomRadioDataSet resetThumbsCustomRadioTrackNative(String stationId, int id, IHeartRadioException e) {
        if (user == null) return customError(2);
        customUp.remove(id);
        customDown.remove(id);
        episodeUp.remove(id);
        episodeDown.remove(id);
        return customData();
    }

    private static CustomRadioDataSet ratedCustom(Set<Integer> ids) {
        if (user == null) return customError(2);
        CustomRadio radio = new CustomRadio();
        radio.setTracks(tracks(ids));
        return customData(radio);
    }

    @Implementation
    protected static CustomRadioDataSet getCustomRadioThumpsUpTracksNative(IHeartRadioException e) {
        return ratedCustom(customUp);
    }

    @Implementation
    protected static CustomRadioDataSet getCustomRadioThumpsDownTracksNative(IHeartRadioException e) {
        return ratedCustom(customDown);
    }

    private static List<Artist> similar(int artistId) {
        Artist seed = artist(artistId);
        return seed == null ? new ArrayList<>()
                : filter(cat().artists, a -> a.getArtistId() != artistId && a.getFormat().equals(seed.getFormat()));
    }

    @Implementation
    protected static ArtistDataSet getSimilarArtistByArtistIdNative(int artistId, IHeartRadioException e) {
        ArtistDataSet data = new ArtistDataSet();
        List<Artist> artists = similar(artistId);
        data.setArtist(artists.toArray(new Artist[0]));
        data.setTotalArtists(artists.size());
        return data;
    }

    // ---- playback and reports ----
    private static int skipsSince(long millis) {
        int n = 0;
        for (long t : skips) {
            if (t > System.currentTimeMillis() - millis) n++;
        }
        return n;
    }

    /** (1, track or episode id, -, -, played-from type, station id) as the app passes them. */
    @Implementation
    protected static PlayBack getPlaybackURLNative(int contentType, int id, boolean resume, boolean reportTime, int playedFrom,
                                                   String stationId, IHeartRadioException e) {
        PlayBack playBack = new PlayBack();
        if (user == null) {
            playBack.setErrors(errors(2));
            return playBack;
        }
        boolean episode = playedFrom == PlayedFromType.PLAYED_FROM_TYPE_CUSTOM_TALK.getValue();
        if (episode ? show(Integer.parseInt(stationId)) == null : track(id) == null) {
            playBack.setErrors(errors(404));
            return playBack;
        }
        playBack.setUrl(IHeartRadioServer.baseUrl() + (episode ? "/episode/" : "/track/") + id + ".wav");
        playBack.setPlayerKey("pk-" + (++playerKeys));
        playBack.setHourSkipsRemaining(HOUR_SKIPS - skipsSince(3600000L));
        playBack.setDaySkipsRemaining(DAY_SKIPS - skipsSince(86400000L));
        return playBack;
    }

    private static ReportStream report() {
        ReportStream report = new ReportStream();
        report.setSuccess("true");
        report.setHourSkipsRemaining(HOUR_SKIPS - skipsSince(3600000L));
        report.setDaySkipsRemaining(DAY_SKIPS - skipsSince(86400000L));
        return report;
    }

    @Implementation
    protected static ReportStream reportedStreamOneCustomRadioNative(int playedFrom, int id, String playerKey, long time, String stationId,
                                                                     int artistId, int a, int b, String c, String d, boolean f,
                                                                     IHeartRadioException e) {
        return report();
    }

    @Implementation
    protected static ReportStream reportedStreamTwoCustomRadioNative(int playedFrom, int id, String playerKey, long time, String stationId,
                                                                     int artistId, int a, int b, String c, String d, boolean f,
                                                                     IHeartRadioException e) {
        return report();
    }

    /** (played-from type, id, player key, end reason, ...): a skipped song counts against the skip limits. */
    @Implementation
    protected static ReportStream reportedStreamDoneCustomRadioNative(int playedFrom, int id, String playerKey, int reason, String elapsed,
                                                                      String stationId, String referenceId, long time, int pause,
                                                                      IHeartRadioException e) {
        if (reason == 1 && playedFrom == PlayedFromType.PLAYED_FROM_TYPE_TRACK.getValue()) {
            skips.add(System.currentTimeMillis());
        }
        return report();
    }

    @Implementation
    protected static boolean reportedStreamStartedLiveRadioNative(int playedFrom, String host, String stationId, IHeartRadioException e) {
        return station(Integer.parseInt(stationId)) != null;
    }

    @Implementation
    protected static String getNewListenerAndoTrackingNative(String listenId, String app, String version, String tuner, String reference,
                                                             long cacheBuster, IHeartRadioException e) {
        return "30," + IHeartRadioServer.baseUrl() + "/ping/" + listenId;
    }

    @Implementation
    protected static String getPingAndoTrackingNative(String url, long cacheBuster, IHeartRadioException e) {
        return "ok";
    }

    // ---- favourites ----
    @Implementation
    protected static FavoriteStation[] getFavoriteStationListNative(int offset, int limit, IHeartRadioException e) {
        if (signedOut(e)) return null;
        List<FavoriteStation> list = new ArrayList<>();
        for (Map.Entry<String, String> f : favorites.entrySet()) {
            FavoriteStation station = new FavoriteStation();
            String[] key = f.getKey().split(":", 2);
            station.setType(key[0]);
            station.setId(key[1]);
            station.setName(f.getValue());
            station.setFavorite(true);
            list.add(station);
        }
        return page(list, offset, limit).toArray(new FavoriteStation[0]);
    }

    @Implementation
    protected static boolean isStationFavoriteNative(String id, IHeartRadioException e) {
        if (signedOut(e)) return false;
        for (String key : favorites.keySet()) {
            if (key.endsWith(":" + id)) return true;
        }
        return false;
    }

    @Implementation
    protected static String isSeedFavoriteNative(int id, IHeartRadioException e) {
        if (signedOut(e)) return null;
        for (Map.Entry<String, String> f : favorites.entrySet()) {
            if (f.getKey().endsWith(":" + id)) return f.getValue();
        }
        return null;
    }

    /** (id, type) as the app passes them. A live or talk station must be among the account's stations. */
    @Implementation
    protected static boolean addStationToFavoriteNative(String id, String type, IHeartRadioException e) {
        if (signedOut(e)) return false;
        String name;
        switch (type) {
            case "LR": case "LRRM": case "DL":
                name = liveHistory.containsKey(Integer.valueOf(id)) ? station(Integer.parseInt(id)).getName() : null;
                break;
            case "CT": case "PODCAST":
                name = talks.containsKey(Integer.valueOf(id)) ? show(Integer.parseInt(id)).getTitle() : null;
                break;
            case "CR":
                name = custom(id) != null ? custom(id).name : null;
                break;
            case "ARTIST":
                name = findOrCreateCustom(Integer.parseInt(id), 0, 0, null).name;
                break;
            case "TRACK":
                name = findOrCreateCustom(0, Integer.parseInt(id), 0, null).name;
                break;
            case "FEATURED_STATION":
                name = findOrCreateCustom(0, 0, Integer.parseInt(id), null).name;
                break;
            default:
                e.setErrorEnum(-2);
                return false;
        }
        if (name == null) {
            e.setErrorEnum(-19);
            return false;
        }
        if (!favorites.containsKey(type + ":" + id) && favorites.size() >= MAX_FAVORITES) {
            e.setErrorEnum(-18);
            return false;
        }
        favorites.put(type + ":" + id, name);
        return true;
    }

    @Implementation
    protected static boolean removeStationFromFavoriteNative(String id, String type, IHeartRadioException e) {
        if (signedOut(e)) return false;
        return favorites.remove(type + ":" + id) != null;
    }

    /** (id, type): the item is no longer recommended. */
    @Implementation
    protected static boolean notForMeNative(String id, String type, IHeartRadioException e) {
        if (signedOut(e)) return false;
        return notForMe.add(id);
    }

    // ---- search ----
    @Implementation
    protected static SearchSuperSet searchAllNative(String query, int limit, IHeartRadioException e) {
        List<CatalogueStation> stations = filter(cat().stations, s -> matches(s.getName(), query) || matches(s.getCallLetters(), query)
                || matches(s.getDescription(), query));
        List<Artist> artists = filter(cat().artists, a -> matches(a.getArtistName(), query));
        List<Track> tracks = searchTracks(query);
        List<Station> featuredStations = filter(cat().featured, f -> matches(f.getName(), query));
        List<ShowRestValue> shows = searchShows(query);
        SearchSuperSet set = new SearchSuperSet();
        List<Station> liveEntries = new ArrayList<>();
        for (CatalogueStation s : page(stations, 0, limit)) {
            liveEntries.add(liveSearchEntry(s));
        }
        set.setStations(liveEntries.toArray(new Station[0]));
        set.setArtists(page(artists, 0, limit).toArray(new Artist[0]));
        set.setTracks(page(tracks, 0, limit).toArray(new Track[0]));
        set.setFeaturedStations(page(featuredStations, 0, limit).toArray(new Station[0]));
        set.setTalkShows(page(shows, 0, limit).toArray(new ShowRestValue[0]));
        set.setTotalStations(stations.size());
        set.setTotalArtists(artists.size());
        set.setTotalTracks(tracks.size());
        set.setTotalFeaturedStations(featuredStations.size());
        set.setTotalTalkShows(shows.size());
        // The top hit is the first match whose name starts with the query, in this order of kinds.
        for (Artist a : artists) {
            if (a.getArtistName().toLowerCase(Locale.US).startsWith(query.toLowerCase(Locale.US))) {
                set.setObjectType(ContentType.ARTIST.ordinal());
                set.setTopHitId(a.getArtistId());
                return set;
            }
        }
        for (CatalogueStation s : stations) {
            if (s.getName().toLowerCase(Locale.US).startsWith(query.toLowerCase(Locale.US))) {
                set.setObjectType(ContentType.STATION.ordinal());
                set.setTopHitId(s.getId());
                return set;
            }
        }
        return set;
    }

    private static List<Track> searchTracks(String query) {
        List<Track> tracks = new ArrayList<>();
        for (Track t : cat().tracks) {
            if (matches(t.getTitle(), query) || matches(artist(t.getArtistId()).getArtistName(), query)) {
                tracks.add(copyTrack(t));
            }
        }
        return tracks;
    }

    private static List<ShowRestValue> searchShows(String query) {
        List<ShowRestValue> shows = new ArrayList<>();
        for (Category c : cat().categories) {
            for (ShowRestValue s : c.getShows()) {
                if (matches(s.getTitle(), query) || matches(s.getDescription(), query)) {
                    shows.add(showSummary(s));
                }
            }
        }
        return shows;
    }

    @Implementation
    protected static ArtistDataSet searchArtistNative(String query, String unused1, String unused2, int offset, int limit,
                                                      IHeartRadioException e) {
        List<Artist> artists = filter(cat().artists, a -> matches(a.getArtistName(), query));
        ArtistDataSet data = new ArtistDataSet();
        data.setArtist(page(artists, offset, limit).toArray(new Artist[0]));
        data.setTotalArtists(artists.size());
        return data;
    }

    @Implementation
    protected static AlbumDataSet searchAlbumByKeywordsNative(String query, int offset, int limit, IHeartRadioException e) {
        Map<String, Album> albums = new LinkedHashMap<>();
        for (Track t : searchTracks(query)) {
            Album album = albums.get(t.getAlbum());
            if (album == null) {
                album = new Album();
                album.setTitle(t.getAlbum());
                album.setArtist(t.getArtistName());
                album.setArtistId(t.getArtistId());
                album.setAlbumId(t.getTrackId() / 10);
                albums.put(t.getAlbum(), album);
            }
        }
        AlbumDataSet data = new AlbumDataSet();
        data.setAlbum(page(new ArrayList<>(albums.values()), offset, limit).toArray(new Album[0]));
        data.setTotalBundles(albums.size());
        return data;
    }

    @Implementation
    protected static TrackDataSet searchTrackNative(String query, int offset, int limit, IHeartRadioException e) {
        TrackDataSet data = new TrackDataSet();
        data.setTracks(page(searchTracks(query), offset, limit).toArray(new Track[0]));
        return data;
    }

    @Implementation
    protected static StationDataSet searchStationByKeywordNative(String query, int offset, int limit, IHeartRadioException e) {
        List<Station> stations = new ArrayList<>();
        for (CatalogueStation s : cat().stations) {
            if (matches(s.getName(), query) || matches(s.getCallLetters(), query) || matches(s.getDescription(), query)) {
                stations.add(liveSearchEntry(s));
            }
        }
        StationDataSet data = new StationDataSet();
        data.setStation(page(stations, offset, limit).toArray(new Station[0]));
        return data;
    }

    @Implementation
    protected static StationDataSet searchFeaturedMoodStationByKeywordNative(String query, int offset, int limit, IHeartRadioException e) {
        StationDataSet data = new StationDataSet();
        data.setFeaturedStations(page(filter(cat().featured, f -> matches(f.getName(), query)), offset, limit).toArray(new Station[0]));
        return data;
    }

    @Implementation
    protected static ShowRestValue[] searchTalkShowByKeywordNative(String query, int offset, int limit, IHeartRadioException e) {
        return page(searchShows(query), offset, limit).toArray(new ShowRestValue[0]);
    }

    // ---- For You ----
    /** Live stations of the genres already listened to (or all), artists and songs, and featured stations. */
    @Implementation
    protected static ForYouDataSet getForYouListNative(int offset, int limit, IHeartRadioException e) {
        ForYouDataSet data = new ForYouDataSet();
        if (user == null) {
            data.setErrors(errors(2));
            return data;
        }
        Set<Integer> genres = new HashSet<>();
        for (int id : liveHistory.keySet()) {
            genres.add(station(id).genre);
        }
        List<ForYou> list = new ArrayList<>();
        for (CatalogueStation s : cat().stations) {
            if ((genres.isEmpty() || genres.contains(s.genre)) && !liveHistory.containsKey(s.getId())) {
                LiveStation l = live(s);
                ForYou f = forYou("LR", "LIVE", s.getId(), s.getName(), s.getDescription());
                f.setBand(l.getBand());
                f.setCallLetters(l.getCallLetters());
                f.setHls_stream(l.getHlsStream());
                f.setShoutcast_stream(l.getShoutcastStream());
                f.setPls_stream(l.getPlsStream());
                list.add(f);
            }
        }
        for (Artist a : cat().artists) {
            list.add(forYou("CR", "ARTIST", a.getArtistId(), a.getArtistName(), null));
        }
        for (int i = 0; i < cat().tracks.length; i += 4) {
            Track t = cat().tracks[i];
            list.add(forYou("CR", "TRACK", t.getTrackId(), t.getTitle(), artist(t.getArtistId()).getArtistName()));
        }
        for (Station f : cat().featured) {
            list.add(forYou("DL", "P4", f.getStationId(), f.getName(), f.getDescription()));
        }
        list.removeIf(f -> notForMe.contains(String.valueOf(f.getContentId())));
        data.setForYou(page(list, offset, limit).toArray(new ForYou[0]));
        data.setProfileId(user.profileId);
        return data;
    }

    private static ForYou forYou(String type, String subType, long id, String label, String subLabel) {
        ForYou f = new ForYou();
        f.setType(type);
        f.setSubType(subType);
        f.setContentId(id);
        f.setLabel(label);
        f.setSubLabel(subLabel);
        f.setName(label);
        f.setDescription(subLabel);
        return f;
    }

    // ---- podcasts and talk stations ----
    /** The argument is the sort key: 0 by name, 1 by popularity. */
    @Implementation
    protected static CategoryDataSet getCatergoryListNative(int sortKey, IHeartRadioException e) {
        List<Category> categories = new ArrayList<>();
        for (Category c : cat().categories) {
            Category category = new Category();
            category.setCategoryId(c.getCategoryId());
            category.setName(c.getName());
            category.setDescription(c.getDescription());
            category.setCategoryCount(c.getShows().length);
            categories.add(category);
        }
        categories.sort(Comparator.comparing(Category::getName));
        CategoryDataSet data = new CategoryDataSet();
        data.setCategory(categories.toArray(new Category[0]));
        return data;
    }

    /** (sort key, category id) as the app passes them: the category's shows. */
    @Implementation
    protected static CategoryDataSet getCatergoryByIdNative(int sortKey, int categoryId, IHeartRadioException e) {
        CategoryDataSet data = new CategoryDataSet();
        for (Category c : cat().categories) {
            if (c.getCategoryId() == categoryId) {
                List<ShowRestValue> shows = new ArrayList<>();
                for (ShowRestValue s : c.getShows()) {
                    shows.add(showSummary(s));
                }
                shows.sort(sortKey == CategorySortKey.CATEGORY_SORT_KEY_NAME.ordinal() ? Comparator.comparing(ShowRestValue::getTitle)
                        : Comparator.comparingInt(ShowRestValue::getGlobalRank));
                Category category = new Category();
                category.setCategoryId(categoryId);
                category.setName(c.getName());
                category.setDescription(c.getDescription());
                category.setShows(shows.toArray(new ShowRestValue[0]));
                data.setCategoryObject(category);
                return data;
            }
        }
        data.setErrors(errors(404));
        return data;
    }

    /** (show id, offset, limit) as the app passes them: the show with a page of its episodes. */
    @Implementation
    protected static ShowRestValue getShowNative(String showId, int offset, int limit, IHeartRadioException e) {
        ShowRestValue s = show(Integer.parseInt(showId));
        if (s == null) {
            e.setErrorEnum(404);
            return null;
        }
        ShowRestValue show = showSummary(s);
        List<Episode> episodes = new ArrayList<>();
        for (Episode ep : page(java.util.Arrays.asList(s.getEpisodes()), offset, limit)) {
            episodes.add(episode(s, ep));
        }
        show.setEpisode(episodes.toArray(new Episode[0]));
        return show;
    }

    private static TalkStation talkStation(Talk t, Episode[] episodes) {
        ShowRestValue show = show(t.showId);
        TalkStation station = new TalkStation();
        station.setTalkStationId(String.valueOf(t.showId));
        station.setSeedShow(t.showId);
        station.setName(show.getTitle());
        station.setLastPlayedDate(t.lastPlayed);
        station.setFavorite(isFavorite("CT", t.showId) || isFavorite("PODCAST", t.showId));
        List<Integer> up = new ArrayList<>(), down = new ArrayList<>();
        for (Episode ep : show.getEpisodes()) {
            if (episodeUp.contains(ep.getEpisodeId())) up.add(ep.getEpisodeId());
            if (episodeDown.contains(ep.getEpisodeId())) down.add(ep.getEpisodeId());
        }
        station.setThumbUpEpisodes(up.stream().mapToInt(Integer::intValue).toArray());
        station.setThumbDownEpisodes(down.stream().mapToInt(Integer::intValue).toArray());
        station.setThumbUpEpisodesCount(up.size());
        station.setThumbDownEpisodesCount(down.size());
        station.setEpisode(episodes);
        return station;
    }

    private static TalkStationDataSet talkData(TalkStation... stations) {
        TalkStationDataSet data = new TalkStationDataSet();
        data.setTalkStation(stations);
        return data;
    }

    private static TalkStationDataSet talkError(int code) {
        TalkStationDataSet data = new TalkStationDataSet();
        data.setErrors(errors(code));
        return data;
    }

    @Implementation
    protected static TalkStationDataSet getAllTalkTrackStationsNative(int sortField, IHeartRadioException e) {
        if (user == null) return talkError(2);
        List<Talk> sorted = new ArrayList<>(talks.values());
        sorted.sort(Comparator.comparingLong((Talk t) -> t.lastPlayed).reversed());
        List<TalkStation> stations = new ArrayList<>();
        for (Talk t : sorted) {
            stations.add(talkStation(t, null));
        }
        return talkData(stations.toArray(new TalkStation[0]));
    }

    /** (show id, -): the account's talk station of that show, created on first use. */
    @Implementation
    protected static TalkStationDataSet addTalkStationNative(int showId, boolean unused, IHeartRadioException e) {
        if (user == null) return talkError(2);
        if (show(showId) == null) return talkError(404);
        Talk t = talks.get(showId);
        if (t == null) {
            t = new Talk();
            t.showId = showId;
            talks.put(showId, t);
        }
        t.lastPlayed = System.currentTimeMillis();
        return talkData(talkStation(t, null));
    }

    /** (talk station id, count, -, first episode id or "" to go on after the last one handed out). */
    @Implementation
    protected static TalkStationDataSet getNextEpisodesNative(String stationId, int count, boolean unused, String startEpisodeId,
                                                              IHeartRadioException e) {
        if (user == null) return talkError(2);
        Talk t = talks.get(Integer.valueOf(stationId));
        if (t == null) return talkError(-19);
        Episode[] all = show(t.showId).getEpisodes();
        if (startEpisodeId != null && !startEpisodeId.isEmpty()) {
            t.next = 0;
            for (int i = 0; i < all.length; i++) {
                if (all[i].getEpisodeId() == Integer.parseInt(startEpisodeId)) t.next = i;
            }
        }
        List<Episode> next = new ArrayList<>();
        for (int i = t.next; i < all.length && next.size() < count; i++) {
            if (!episodeDown.contains(all[i].getEpisodeId())) {
                next.add(episode(show(t.showId), all[i]));
            }
        }
        t.next = Math.min(all.length, t.next + Math.max(count, next.size()));
        t.lastPlayed = System.currentTimeMillis();
        return talkData(talkStation(t, next.toArray(new Episode[0])));
    }

    @Implementation
    protected static CustomRadioDataSet customTalkRemoveNative(String stationId, IHeartRadioException e) {
        if (user == null) return customError(2);
        talks.remove(Integer.valueOf(stationId));
        favorites.remove("CT:" + stationId);
        return customData();
    }

    private static EpisodeThumbsResult rateEpisode(Set<Integer> add, Set<Integer> other, int episodeId) {
        EpisodeThumbsResult result = new EpisodeThumbsResult();
        if (user == null) {
            result.setErrors(errors(2));
            return result;
        }
        other.remove(episodeId);
        add.add(episodeId);
        result.setObjectIds(new String[]{String.valueOf(episodeId)});
        result.setObjectIdsCount(1);
        return result;
    }

    /** (show id, episode id) as the app passes them. */
    @Implementation
    protected static EpisodeThumbsResult thumbsUpEpisodeNative(String showId, int episodeId, IHeartRadioException e) {
        return rateEpisode(episodeUp, episodeDown, episodeId);
    }

    @Implementation
    protected static EpisodeThumbsResult thumbsDownEpisodeNative(String showId, int episodeId, IHeartRadioException e) {
        return rateEpisode(episodeDown, episodeUp, episodeId);
    }
}
