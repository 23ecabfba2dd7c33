package com.solrovia.playfi.sdk.iheartradio;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton implementation of the iHeartRadio API.
 *
 * To use iHeartRadio functionality the class must first be initialized by calling {@link #init(Context, String, String, String, String)}.
 */
public class IHeartRadioManager {

    /**
     * Other methods here reach the cache through getCache, which creates and loads it on first
     * use. clearCache releases it and sets this back to null, so the next use builds a new one.
     */
    private IHeartRadioCache cache;

    /** Context of init. */
    private Context context;

    /** List of iHeartRadio sources */
    private List<MediaSource> sources = new ArrayList<MediaSource>();

    /**
     * There is one lock for each list that is downloaded once and stored locally, so the first
     * downloads of different lists do not wait on each other. Each method checks its cached flag
     * before taking the lock.
     */
    private Object genresLock = new Object();
    private Object statesLock = new Object();
    private Object citiesLock = new Object();
    private Object stationsLock = new Object();

    /** The actual API singleton */
    private IHeartRadioSingleton service = IHeartRadioSingleton.getInstance();

    /**
     * Holder class: the manager is created on the first getInstance call, and through its
     * constructor so are the three source singletons.
     */
    private static class InstanceHolder {
        private static IHeartRadioManager INSTANCE = new IHeartRadioManager();
    }

    /**
     * Get the iHeartRadio API singleton.
     *
     * @return The {@link IHeartRadioManager}
     */
    public static IHeartRadioManager getInstance() {
        return IHeartRadioManager.InstanceHolder.INSTANCE;
    }

    /**
     * Registers the custom radio, custom talk and live radio sources, in that order. The list is
     * filled only here.
     */
    private IHeartRadioManager() {
        sources.add(IHeartRadioCustomRadio.getInstance());
        sources.add(IHeartRadioCustomTalk.getInstance());
        sources.add(IHeartRadioLiveRadio.getInstance());
    }

    /**
     * The iHeartRadio sources that the player plays (custom radio, custom talk, live radio).
     */
    public List<MediaSource> getSources() {
        return sources;
    }

    /**
     * Main initialization entry point.
     *
     * @param context The Application's context
     * @param appName Name of the app.
     * @param apiKey The API key of the Client.
     * @param apiSecret The API Secret of the Client.
     * @param deviceType The type of the device.
     */
    public void init(Context context, String appName, String apiKey, String apiSecret, String deviceType) {
        // Kept for getCache and clearCache. Both build on this context, so any cache-backed call,
        // clearCache included, needs init to have run first.
        this.context = context;

        service.initialize(context, appName, apiKey, apiSecret, deviceType);
    }

    /**
     * Performs login.
     *
     * @param userName The username of the user.
     * @param password The password of the user.
     * @return The {@link Login}
     */
    public Login login(String userName, String password) {
        return service.login(userName, password);
    }

    /**
     * Check to determine if the current session is still active.
     *
     * @return True if session is active, or false if not.
     */
    public boolean isLoggedIn() {
        return service.isSessionActive();
    }

    /**
     * Saves the preferences of the current session.
     *
     * @param page The page.
     * @param count The count.
     * @param position The position.
     * @return The {@link Preferences}
     */
    public Preferences savePreferences(int page, int count, int position) {
        return service.savePreferences(page, count, position);
    }

    /**
     * Removes the {@link DeviceProfile}, unlinking the device.
     *
     * @param session The session ID.
     * @param command The command.
     * @return The {@link DeviceProfile}
     */
    public DeviceProfile removeDeviceProfile(String session, String command) {
        return service.removeDeviceProfile(session, command);
    }

    /**
     * Performs retrieval of the {@link DeviceProfile}.
     *
     * @param session The session ID.
     * @param command The command.
     * @return The {@link DeviceProfile}
     */
    public DeviceProfile getStatus(String session, String command) {
        return service.getUserDeviceProfile(session, command);
    }

    /**
     * Get the forgot password url.
     *
     * @return The url as a string.
     */
    public String getForgotPasswordUrl() {
        return service.getForgotPasswordUrl();
    }

    /**
     * Get the iHeartRadio host name.
     *
     * @return The host name.
     */
    public String getHostName() {
        return service.getHostName();
    }


    /**
     * Registers the client with iHeartRadio.
     *
     * @param appName Name of the Client
     * @param apiKey The API key of the Client.
     * @param apiSecret The API Secret of the Client.
     * @return The {@link RegisterClient}
     */
    public RegisterClient registerClient(String appName, String apiKey, String apiSecret) {
        return service.registerClient(appName, apiKey, apiSecret);
    }

    /**
     * Initiates retrieval of {@link GenreDataSet} for
     * the actively logged in user.
     *
     * @param context Current Application context.
     * @param sortByCount Flag indicating to sort returned genres by count.
     *
     * @return The {@link GenreDataSet}
     */
    public GenreDataSet getGenres(Context context, boolean sortByCount) throws IHeartRadioException {

        // The "genres_cached" preference decides the path. Any stored value, whatever its text,
        // means the genres are already local and no service call is made.
        AppPreferences appPrefs = AppPreferences.getInstance(context);

        String cached = appPrefs.getString("genres_cached", null);

        GenreDataSet genres;

        if (cached != null) {
            // no need for service call, just get data from cache
            if (sortByCount) {
                // sortByCount takes effect only on this cached path. The call that first fills the
                // cache returns the service list in the order it was received.
                genres = getCache().getCachedGenresByCount();
            } else {
                genres = getCache().getCachedGenres();
            }
        } else {
            // genresLock is held across the service call and every insert, so two first-time
            // callers do not interleave their rows.
            synchronized (genresLock){
                // get data from service
                genres = service.getGenres();

                // A null response inserts nothing and leaves the flag unset. A non-null
                // response has its genre list iterated as is.
                if (genres != null) {
                    // Retrieve each genre to add associated streams to DB.
                    for(Genre genre: genres.getGenreInfo()) {
                        getCache().insertGenre(genre);
                    }

                    // set flag that genres have been cached
                    appPrefs.putString("genres_cached", "true");
                }
            }
        }
        // On the fetch path the caller receives the service result directly, and that result may
        // be null.
        return genres;
    }

    /**
     * Initiates retrieval of {@link SearchSuperSet} for the actively logged in user
     * and result page.
     *
     * @param keywords Keywords for search.
     * @param page Index of starting page. Start from 1.
     *
     * @return The {@link SearchSuperSet}
     */
    public SearchSuperSet search(String keywords, int page) {
        return service.search(keywords, page);
    }

    /**
     * Get the {@link ArtistDataSet}
     *
     * @param filter Optional search filter.
     * @param sort Optional ranking order.
     * @param order Can be ascending or descending.
     * @param page Index of starting page. Start from 1.
     * @param limit Max number of results. Range is 1-100.
     *
     * @return The {@link ArtistDataSet}
     */
    public ArtistDataSet searchArtists(String filter, String sort, String order, int page, int limit) {
        return service.getArtists(filter, sort, order, page, limit);
    }

    /**
     * Retrieves albums by artist as {@link AlbumDataSet}.
     *
     * @param artist Artist name.
     * @param offset Start offset.
     * @param count Max number of results. Range:1-100.
     *
     * @return The {@link AlbumDataSet}
     */
    public AlbumDataSet searchAlbums(String artist, int offset, int count) {
        return service.getAlbums(artist, offset, count);
    }

    /**
     * Retrieves tracks by artist as {@link TrackDataSet}.
     *
     * @param artist Artist name.
     * @param offset Start offset.
     * @param count Max number of results. Range:1-100.
     *
     * @return The {@link TrackDataSet}
     */
    public TrackDataSet searchTracks(String artist, int offset, int count) {
        return service.getTracks(artist, offset, count);
    }

    /**
     * Retrieve stations by callsign {@link StationDataSet}.
     *
     * @param callsign Station callsign.
     * @param page Index of starting page. Start from 1.
     * @param limit Max number of stations to retrieve from starting index.
     *
     * @return The {@link StationDataSet}
     */
    public StationDataSet searchStations(String callsign, int page, int limit) {
        return service.getStations(callsign, page, limit);
    }

    /**
     * Search for stations by name or call signs.
     *
     * @param artist Search by artist name.
     * @param page Index of starting page. Start from 1.
     * @param count Max number of stations to retrieve from starting index.
     */
    public StationDataSet searchFeaturedStations(String artist, int page, int count) {
        return service.getRadioStations(artist, page, count);
    }

    /**
     * Search for shows by filter.
     *
     * @param filter Optional search filter.
     * @param page Index of starting page. Start from 1.
     * @param count Max number of results.
     *
     * @return The {@link ShowRestValue}
     */
    public ShowRestValue[] searchShows(String filter, int page, int count) {
        return service.getShows(filter, page, count);
    }

    /**
     * Retrieves seeding stations based on user's listening history as {@link ForYouDataSet}.
     *
     * @param offset Last offset.
     * @param count Max number of results. Range:1-100.
     *
     * @return The {@link ForYouDataSet}
     */
    public ForYouDataSet getForYouPage(int offset, int count) {
        return service.getForYou(offset, count);
    }

    /**
     * Searches for Live Stations by number of filters.
     *
     * @param count Max number of stations to retrieve from starting index.
     * @param offset Index of starting page. Start from 1.
     * @param keywords Search by artist name.
     * @param genreName genre name.
     * @param cityName City name.
     * @param stateName State full name.
     * @param countryName Country name.
     * @param formatName Station format.
     * @param callsign Call sign.
     * @param mobile Filter for mobile enabled as true.
     * @param sort Sort order for results.
     *
     * @return The {@link LiveStationDataSet}
     */
    public LiveStationDataSet getLiveStationsFiltered(int count, int offset, String keywords, String genreName,
                                                      String cityName, String stateName, String countryName, String formatName,
                                                      String callsign, boolean mobile, String sort) throws IHeartRadioException{
        // Goes straight to the service and never reads or writes the local cache, unlike
        // getLiveStations.
        return service.getLiveStationsFiltered(count, offset, keywords, genreName, cityName, stateName, countryName, formatName,
                callsign, mobile, sort);
    }

    /**
     * Returns LiveStationDataSet of LiveStations.
     *
     * @param context Current Application context.
     * @param name The name of the Station to search for.
     * @param genre The genre id to search for, or -1.
     *
     * @return The {@link LiveStationDataSet}
     */
    public LiveStationDataSet getLiveStations(Context context, String name, int genre) throws IHeartRadioException {

        // Stations use two preferences. "stations_cached" marks a finished download, and
        // "stations_cached_to_offset" records how far a download got, so an interrupted download
        // resumes instead of starting over.
        AppPreferences appPrefs = AppPreferences.getInstance(context);

        String cached = appPrefs.getString("stations_cached", null);

        // Starts empty. When the cache is already complete and no name or genre is given, this
        // empty set is what the caller gets.
        LiveStationDataSet stationDataSet = new LiveStationDataSet();
        int count = 0;

        if (cached == null) {
            // stations not cached yet, fetch them from the service page by page
            synchronized (stationsLock){

                // This is the resume point from an earlier unfinished run. If two full pages were
                // stored before the app stopped, it reads 5000.
                String offsetStr = appPrefs.getString("stations_cached_to_offset", null);
                int offset = 0;
                if (offsetStr != null) {
                    // A stored value that is not a decimal int makes Integer.valueOf throw
                    // NumberFormatException out of this method.
                    offset = Integer.valueOf(offsetStr);
                }

                boolean failed = false;
                // get data from service
                do {
                    // Requests pages of 2500 with every filter empty and mobile false, so the
                    // whole list is fetched. The loop condition treats exactly 2500 rows as "more
                    // may follow".
                    stationDataSet = service.getLiveStationsFiltered(2500, offset,
                            "", "", "", "", "",
                            "", "", false, "");

                    // A null page, or one carrying errors, inserts nothing, leaves offset as the
                    // previous pass set it, and ends the loop.
                    if (stationDataSet != null && stationDataSet.getErrors() == null) {
                        if (stationDataSet.getLivestations() != null) {
                            count = stationDataSet.getLivestations().length;
                        } else {
                            count = 0;
                        }
                        // offset moves by the rows actually received and is saved after every
                        // pass. Pages of 2500, 2500 and 1200 give offsets 2500, 5000 and 6200, and
                        // the loop stops after the third because 1200 is not 2500. A list of
                        // exactly 5000 needs a third request that returns no rows.
                        offset += count;
                        if (count > 0) {
                            LiveStation[] stations =  stationDataSet.getLivestations();
                            for (LiveStation s : stations) {
                                insertLiveStation(s);
                            }
                        }

                    } else {
                        failed = true;
                        count = 0;
                    }
                    // save the last offset
                    appPrefs.putString("stations_cached_to_offset", String.valueOf(offset));
                    // as long as API is returning 2500 records, continue
                } while (count == 2500);

                // cached changedSince  time
                long now = System.currentTimeMillis();
                // Stored as wall-clock milliseconds in a decimal string. The time is taken when
                // the download finishes, not when it started.
                appPrefs.putString("iheartradio_changed_since_time",
                        String.valueOf(now));


                // set flag that live stations have been cached
                if (!failed) {
                    appPrefs.putString("stations_cached", "true");
                }
            }

        }

        // name wins over genre, and a genre of -1 means no genre filter. Either filter replaces
        // the data set's station array with entries read back from the local cache, even right
        // after a fresh download.
        if (stationDataSet == null && (name != null || genre != -1)) {
            stationDataSet = new LiveStationDataSet();
        }
        if (name != null) {
            String[] stationIds = getCache().getStationIdsByName(name);
            LiveStation[] stations = new LiveStation[stationIds.length];
            int i = 0;
            for (String stationId : stationIds) {
                // Entries keep the order of the ids returned by the cache query.
                stations[i++] = getLiveStation(stationId);
            }
            stationDataSet.setLiveStation(stations);
        } else if (genre != -1) {
            String[] stationIds = getCache().getStationIdsByCategory(genre);
            LiveStation[] stations = new LiveStation[stationIds.length];
            int i = 0;
            for (String stationId : stationIds) {
                stations[i++] = getLiveStation(stationId);
            }
            stationDataSet.setLiveStation(stations);
        }

        // With no filter, a call that just downloaded returns only the last page it fetched, not
        // the whole list.
        return stationDataSet;
    }

    /**
     * Retrieves items changed since a particular start timestamp .
     *
     * @param count Max number of stations to retrieve from offset index.
     * @param offset Index of starting page. Start from 1.
     * @param timestamp The start timestamp.
     *
     * @return The {@link LiveStationDataSet}
     */
    public LiveStationDataSet getLiveStations(int count, int offset, long timestamp) {
        return service.getLiveStationsSince(count, offset, timestamp);
    }

    /**
     * Get the {@link CategoryDataSet} for the specified id.
     *
     * @param id The id.
     *
     * @return The {@link CategoryDataSet}
     */
    public CategoryDataSet getCategories(int id) {
        return service.getCategories(id);
    }

    /**
     * Get the {@link CategoryDataSet} by page and count.
     *
     * @param page The page.
     * @param count The count.
     *
     * @return The {@link CategoryDataSet}
     */
    public CategoryDataSet getCategoriesPage(int page, int count) {
        return service.getCategoriesPage(page, count);
    }

    /**
     * Returns a list of states.
     *
     * @param context Current Application context.
     *
     * @return The {@link StateDataSet}
     */
    public StateDataSet getStates(Context context) throws IHeartRadioException{

        // Follows the same cache-or-fetch pattern as getGenres, keyed by "states_cached". Here the
        // flag is written after statesLock is released.
        AppPreferences appPrefs = AppPreferences.getInstance(context);

        String cached = appPrefs.getString("states_cached", null);

        StateDataSet states;

        if (cached != null) {
            // no need for service call, just get data from cache
            states = getCache().getCachedStates();
        } else {
            synchronized (statesLock) {
                // get data from service
                states = service.getStates();

                // Only a non-null response is inserted, but a null one is still returned to the
                // caller and does not set the flag.
                if (states != null) {
                    // Retrieve each state to add associated streams to DB.
                    for(State state: states.getStateInfo()) {
                        getCache().insertState(state);
                    }
                }
            }
            // set flag that all states have been cached
            if (states != null) {
                appPrefs.putString("states_cached", "true");
            }
        }

        return states;
    }

    /**
     * Retrieves talk stations.
     *
     * @param sortField The {@link StationSortField} ordinal to sort by.
     *
     * @return The {@link TalkStationDataSet}
     */
    public TalkStationDataSet getTalkStationDataSet(int sortField) {
        return service.getAllTalkStations(sortField);
    }

    /**
     * Asks iHeartRadio whether the station is a favourite, and if so adds it to the local list.
     *
     * @param stationId The stations id.
     *
     * @return True if the station is a favourite.
     */
    public boolean checkFavoriteStation(String stationId) {
        return service.checkFavoriteStation(stationId);
    }

    /**
     * Returns the station name.
     *
     * @param stationId The stations id.
     *
     * @return Name of the Station.
     */
    public String getPlayedFromLabel(int stationId) {
        return service.getStationNameById(stationId);
    }

    /**
     * Initiates live radio content retrieval.
     *
     * @param sortField The {@link StationSortField} ordinal to sort by.
     *
     * @return The {@link LiveRadioDataSet}
     */
    public LiveRadioDataSet getLiveRadioDataSet(int sortField) {
        return service.getAllLiveRadio(sortField);
    }

    /**
     * Returns list of custom radios.
     *
     * @param sortField The {@link StationSortField} ordinal to sort by.
     *
     * @return The {@link CustomRadioDataSet}
     */
    public CustomRadioDataSet getCustomRadioDataSet(int sortField) {
        return service.getAllCustomRadio(sortField);
    }

    /**
     * Returns list of seeded custom radios.
     *
     * @param page The page.
     * @param count Number of the Stations.
     * @param pageType The page type.
     * @param seed Seeded value as a list of ids separated by commas.
     *
     * @return The {@link CustomRadioDataSet}
     */
    public CustomRadioDataSet createCustomRadio(int page, int count, int pageType, String seed) {
        return service.createCustomRadio(page, count, pageType, seed);
    }

    /**
     * Returns a list of cities.
     *
     * @param context Current Application context.
     *
     * @return The {@link CitiesDataSet}
     */
    public CitiesDataSet getCities(Context context) throws IHeartRadioException {

        // Follows the same cache-or-fetch pattern, keyed by "cities_cached". The flag is written
        // after citiesLock is released.
        AppPreferences appPrefs = AppPreferences.getInstance(context);

        String cached = appPrefs.getString("cities_cached", null);

        CitiesDataSet cities;

        if (cached != null) {
            // no need for service call, just get data from cache
            cities = getCache().getCachedCities();
        } else {
            synchronized (citiesLock) {
                // get data from service
                cities = service.getCities();

                if (cities != null) {
                    // Retrieve each city to add associated streams to DB.
                    for(City city: cities.getCities()) {
                        getCache().insertCity(city);
                    }
                }
            }

            // set flag that all cities have been cached
            if (cities != null) {
                appPrefs.putString("cities_cached", "true");
            }
        }

        return cities;
    }

    /**
     * Rates a live radio track.
     *
     * @param stationId The stations id.
     * @param trackArt The tracks album art image.
     * @param contentType The {@link ThumbsRating}
     *
     * @return The result of the rating.
     */
    public boolean rateLiveRadioTrack(int stationId, String trackArt, ThumbsRating contentType) {
        return service.rateLiveRadioTrack(stationId, trackArt, contentType);
    }

    /**
     * Adds a live radio station to the account's stations.
     *
     * @param stationId The stations id.
     * @param name The stations name.
     *
     * @return The {@link LiveRadioDataSet}
     */
    public LiveRadioDataSet addLiveRadio(int stationId, String name) {
        return service.addLiveRadio(stationId, name);
    }

    /**
     * Removes a live radio station from the account's stations.
     *
     * @param stationId The stations id.
     *
     * @return The {@link LiveRadioDataSet}
     */
    public LiveRadioDataSet removeLiveRadio(String stationId) {
        return service.removeLiveRadio(stationId);
    }

    /**
     * Removes a custom radio station from the account's stations.
     *
     * @param stationId The stations id.
     *
     * @return The {@link CustomRadioDataSet}
     */
    public CustomRadioDataSet removeCustomRadio(String stationId) {
        return service.removeCustomRadio(stationId);
    }

    /**
     * Removes a custom talk station from the account's stations.
     *
     * @param stationId The stations id.
     *
     * @return The {@link CustomRadioDataSet}
     */
    public CustomRadioDataSet removeCustomTalk(String stationId) {
        return service.removeCustomTalk(stationId);
    }

    /**
     * Performs query for markets and returns the results output
     * as {@link MarketDataSet}.
     *
     * @param page Index of starting page. Start from 1.
     * @param count Max number of stations to retrieve from offset index.
     * @param keywords The seed keywords. eg. artist:Taylor Swift.
     * @param genre genre name
     * @param city City name
     * @param state State full name
     * @param country Country name
     * @param format Station format
     * @param language Broadcast language.
     * @param mobile Filter for mobile enabled as true.
     * @param sort Sort order for results.
     *
     * @return The {@link MarketDataSet}
     */
    public MarketDataSet[] getMarkets(int page, int count, String keywords, String genre, String city,
                                      String state, String country, String format, String language, boolean mobile, String sort) {
        return service.getMarkets(page, count, keywords, genre, city, state, country, format, language, mobile, sort);
    }

    /**
     * Performs query for city codes and returns the results as
     * a {@link CodeDataSet}.
     *
     * @param keywords The seed keywords. eg. artist:Taylor Swift
     * @param cityAbbreviation city abbreviation.
     *
     * @return The {@link CodeDataSet}
     */
    public CodeDataSet getCode(String keywords, String cityAbbreviation) {
        return service.getCodes(keywords, cityAbbreviation);
    }

    /**
     * Returns true if the station has already been liked.
     *
     * @param kCustomRadioSeedSkipLastSeed The id.
     *
     * @return True if the station has already been liked.
     */
    public boolean isCustomRadioLiked(int kCustomRadioSeedSkipLastSeed) {
        return service.isCustomRadioLiked(kCustomRadioSeedSkipLastSeed);
    }

    /**
     * Returns true if the live station has already been liked.
     *
     * @param seed The id.
     *
     * @return True if the live station has already been liked.
     */
    public boolean isLiveRadioLiked(int seed) {
        return service.isLiveRadioLiked(seed);
    }

    /**
     * Returns true if the custom radio station has already been disliked.
     *
     * @param seed The id.
     *
     * @return True if the custom radio station has already been disliked.
     */
    public boolean isCustomRadioDisliked(int seed) {
        return service.isCustomRadioDisliked(seed);
    }

    /**
     * Returns true if the station has already been disliked.
     *
     * @param seed The id.
     *
     * @return True if the station has already been disliked.
     */
    public boolean isLiveRadioDisliked(int seed) {
        return service.isLiveRadioDisliked(seed);
    }

    /**
     * Returns true if the station has already been liked.
     *
     * @param seed The id.
     *
     * @return True if the station has already been liked.
     */
    public boolean isEpisodeThumbedUp(int seed) {
        return service.isTalkLiked(seed);
    }

    /**
     * Sets the thumbs up/down talk ratings.
     *
     * @param up Thumbs up episode ids to set.
     * @param thumbsDown Thumbs down episode ids to set.
     */
    public void updateEpisodeThumbs(int[] up, int[] thumbsDown) {
        service.setTalkRatings(up, thumbsDown);
    }

    /**
     * Returns true if the station has already been disliked.
     *
     * @param seed The id.
     *
     * @return True if the station has already been disliked.
     */
    public boolean isEpisodeThumbedDown(int seed) {
        return service.isTalkDisliked(seed);
    }

    /**
     * Returns true the station is in the list of
     * {@link FavoriteStation}'s.
     *
     * @param station Station id.
     *
     * @return The true if station exists in favorites. False if not.
     */
    public boolean isFavoriteStation(String station) {
        return service.isFavoriteStation(station);
    }

    /**
     * Sets the rating for the Custom Radio Track.
     *
     * @param seedId The id.
     * @param stationId Id of station played from.
     * @param rating The rating.
     *
     * @return The result of the rating.
     */
    public boolean rateCustomRadioTrack(int seedId, String stationId, ThumbsRating rating) {
        return service.rateCustomRadioTrack(seedId, stationId, rating);
    }

    /**
     * Sets the rating for a talk episode.
     *
     * @param liveStationId The stations id.
     * @param artistName The name.
     * @param rating Rating.
     *
     * @return The result of the rating.
     */
    public boolean rateEpisode(int liveStationId, String artistName, ThumbsRating rating) {
        return service.rateTalkEpisode(liveStationId, artistName, rating);
    }

    /**
     * Updates a station, a {@link FavoriteStation},  from the array of
     * stations marked as a favorite.
     *
     * @param stationId The stations id.
     * @param artUrl The tracks album art image.
     * @param stationType The {@link StationTypeCode}
     *
     * @return The result of the update.
     */
    public boolean toggleFavoriteStation(String stationId, String artUrl, StationTypeCode stationType) {
        return service.updateFavorite(stationId, artUrl, stationType);
    }

    /**
     * Adds stations, {@link FavoriteStation}'s, to the array of
     * stations marked as a favorite.
     *
     * @param stations The stations to add.
     */
    public void saveFavoriteStations(FavoriteStation[] stations) {
        service.addFavoriteStations(stations);
    }

    /**
     * Removes a station, a {@link FavoriteStation}, from the array of
     * stations marked as a favorite.
     *
     * @param station The station id to remove.
     */
    public void removeFavoriteStation(String station) {
        service.removeFavoriteStation(station);
    }

    /**
     * Returns the current profile of the user.
     *
     * @return The {@link Profile}
     */
    public Profile getProfile() {
        return service.getProfile();
    }

    /**
     * Tells iHeartRadio not to recommend the item again.
     *
     * @param id The item id.
     * @param type The item type.
     *
     * @return True if the request succeeded.
     */
    public boolean notForMe(String id, String type) {
        return service.notForMe(id, type);
    }

    /**
     * Returns a reference to the current Custom Track, null if no custom stream is
     * currently playing.
     *
     * @return The {@link Track}
     */
    public Track getCurrentCustomTrack() {
        return service.getCurrentCustomTrack();
    }

    /**
     * Returns a reference to the
     * current Custom Show, and null if no
     * custom talk show is playing.
     *
     * @return The {@link Episode}
     */
    public Episode getCurrentEpisode() {
        return service.getCurrentEpisode();
    }

    /**
     * Returns a reference to the current Custom Station, null if no custom radio is
     * currently playing.
     *
     * @return The {@link CustomRadio}
     */
    public CustomRadio getCurrentCustomRadio() {
        return service.getCurrentCustomRadio();
    }

    /**
     *  Returns a reference to the current talk show,
     *  null if no talk show is playing.
     *
     * @return The {@link TalkStation}
     */
    public TalkStation getCurrentTalkStation() {
        return service.getCurrentTalkStation();
    }

    /**
     * Returns a reference to the current Live Station, null if no live
     * radio is playing.
     *
     * @return The {@link LiveStation}
     */
    public LiveStation getCurrentLiveStation() {
        return service.getCurrentLiveStation();
    }

    /**
     * Returns a reference to the current Live Station's track, null if no live
     * is playing.
     *
     * @return The {@link Track}
     */
    public Track getCurrentLiveTrack() {
        return service.getCurrentLiveTrack();
    }

    /**
     * Plays back live station.
     *
     * @param station The {@link LiveStation}
     * @param zoneType The {@link ZoneType}
     *
     * @return The {@link PlayerResult}
     */
    public PlayerResult loadLiveStation(LiveStation station, ZoneType zoneType) {
        return service.playLiveStation(station, zoneType);
    }

    /**
     * Plays back talk station.
     *
     * @param station The {@link TalkStation}
     * @param zoneType The {@link ZoneType}
     *
     * @return The {@link PlayerResult}
     */
    public PlayerResult loadTalkStation(TalkStation station, ZoneType zoneType) throws IHeartRadioException{
        return service.playTalkStation(station, zoneType);
    }

    /**
     * Plays back custom radio.
     *
     * @param station The {@link CustomRadio}
     * @param zoneType The {@link ZoneType}
     *
     * @return The {@link PlayerResult}
     */
    public PlayerResult loadCustomRadio(CustomRadio station, ZoneType zoneType) throws IHeartRadioException {
        return service.playCustomRadio(station, zoneType);
    }

    /**
     * Builds the cache from the init context on first use. Every cache-backed method here goes
     * through this, so a released cache is rebuilt on demand.
     */
    private synchronized IHeartRadioCache getCache() {
        if (cache == null) {
            IHeartRadioCache opened = new IHeartRadioCache(context);
            // load runs once per instance, right after construction and before the instance is
            // handed out (to a background task that may run at the same time as another).
            opened.load();
            cache = opened;
        }
        return cache;
    }

    /**
     * Retrieves a live station from cache.
     *
     * @param id The station id.
     * @return The {@link LiveStation}
     */
    public LiveStation getLiveStation(String id) {
        // Reads only the local cache. No service call is made.
        return getCache().getCachedLiveStation(id);
    }

    /**
     * Updates the live station in the cache.
     *
     * @param station The {@link LiveStation}
     * @return The {@link Integer#valueOf(int)}
     */
    public int updateLiveStation(LiveStation station) {
        return getCache().updateLiveStation(station);
    }

    /**
     * Inserts the live station into the cache.
     *
     * @param station The {@link LiveStation}
     * @return The {@link Long#valueOf(long)}
     */
    public long insertLiveStation(LiveStation station) {
        // getLiveStations calls this for every downloaded row, so the cache is created by the
        // first insert if it does not exist yet.
        return getCache().insertLiveStation(station);
    }

    /**
     * Inserts the state in the cache.
     *
     * @param state The {@link State}
     * @return The {@link Long#valueOf(long)}
     */
    public long insertState(State state) {
        return getCache().insertState(state);
    }

    /**
     * Inserts the city in the cache.
     *
     * @param city The {@link City}
     * @return The {@link Long#valueOf(long)}
     */
    public long insertCity(City city) {
        return getCache().insertCity(city);
    }

    /**
     * Retrieves a list of cities in the cache.
     *
     * @param state The state name.
     * @return The {@link CitiesDataSet}
     */
    public CitiesDataSet getCitiesByState(String state) {
        // Answered from the local cache only. No service call is made.
        return getCache().getCitiesByState(state);
    }



    /**
     * Hits iHeartRadio with the stationId, and
     * retrieves the matching ShowRestValue.
     *
     * @param page Current page/offset.
     * @param count Number of results to retrieve.
     * @param keywords CallSign to seed with.
     * @return The {@link ShowRestValue}
     */
    public ShowRestValue getEpisodes(int page, int count, int keywords) {
        return service.getShowRestValue(page, count, keywords);
    }

    /**
     * Adds the talk station of a show to the account's stations.
     *
     * @param showId The show id.
     * @param gettingAdditionalPage True if an additional page is requested.
     * @return The {@link TalkStationDataSet}
     */
    public TalkStationDataSet addTalkStation(int showId, boolean gettingAdditionalPage) throws IHeartRadioException{
        return service.addTalkStation(showId, gettingAdditionalPage);
    }


    /**
     * Returns a boolean flag indicating if the hourly limit
     * has been exceeded.
     *
     * @return True if the limit was reached.
     */
    public boolean isSkipHourLimitReached() {
        return service.isSkipHourLimitReached();
    }

    /**
     * Returns a boolean flag indicating if the daily limit
     * has been exceeded.
     *
     * @return True if the limit was reached.
     */
    public boolean isSkipDayLimitReached() {
        return service.isSkipDayLimitReached();
    }

    /**
     * Initiates main session intro.
     *
     * @param name The username of the user.
     * @param password The password of the user.
     * @param appName Name of the app to be logged in.
     * @param apiKey The API key of the Client.
     * @param apiSecret Flag passed to the login.
     * @return The {@link Login}
     */
    public Login loginThirdParty(String name, String password, String appName,
                                      String apiKey, boolean apiSecret) {
        return service.loginWithCredentials(name, password, appName,
                apiKey, apiSecret);

    }

    /**
     * Stops playback.
     */
    public void stopStream() {
        service.stopAndReset();
    }

    /**
     * Sets the callback for iHeartRadio related notifications.
     */
    public void setListener(Callback cb) {
        service.setListener(cb);
    }

    /**
     * Retrieves the details of the artist based on the id.
     *
     * @param id  id of the artist to retrieve.
     * @return The {@link ArtistDataSet}
     */
    public ArtistDataSet getArtistDataSet(int id) {
        return service.getArtist(id);
    }

    /**
     * These are fixed pages and do not depend on init or the session.
     */
    public String getTermsUrl() {
        return "http://www.iheart.com/legal/terms/";
    }

    public String getPrivacyPolicyUrl() {
        return "http://news.iheart.com/legal/privacy/";
    }

    public String getAboutUrl() {
        return "http://news.iheart.com/about/";
    }

    /**
     * Retrieves the array of
     * stations the user has marked as a favorite.
     *
     * @return The array of {@link FavoriteStation}'s.
     */
    public FavoriteStation[] getFavoriteStations(int page, int count) {
        return service.getFavoriteStations(page, count);
    }

    /**
     * Cleanup of cache.
     */
    public synchronized void clearCache() {
        // Reads preferences through the init context, so init must have run before this is called.
        AppPreferences appPreferences = AppPreferences.getInstance(this.context);
        String stationsCached = appPreferences.getString("stations_cached", null);
        // The cache is released only when it exists and the full station download has finished;
        // otherwise the current instance stays. The preference flags are left unchanged.
        if (cache != null && stationsCached != null) {
            cache.release();
            cache = null;
        }
    }

    /**
     * Reports the current stream as stopped.
     */
    public void stopStreamReport() {
        // Reports STREAM_STOPPED, whereas the player-side IHeartRadioPlayback.stopStreamReport
        // reports APP_CLOSED.
        service.stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason.STREAM_STOPPED);
    }

    /**
     * Listener told on the main thread about a playback error that happened in the background.
     */
    public interface ErrorListener {
        void onError(IHeartRadioResult status);
    }

    public void setErrorListener(ErrorListener listener) {
        ErrorHandler.getInstance().setListener(listener);
    }

    /**
     * The last background playback error, or null once it has been cleared.
     */
    public IHeartRadioResult getError() {
        return ErrorHandler.getInstance().getError();
    }

    public ZoneType getZone() {
        return ErrorHandler.getInstance().getZone();
    }

}
