/*
 * Bridges Java callers to the native library "playfiiheartradio". Each protected static wrapper
 * forwards its arguments, plus a caller-supplied IHeartRadioException instance, to a private
 * static native method and returns that method's result. The library is loaded once, in the static
 * initializer, when the class is first initialized, so every wrapper depends on that load
 * succeeding. The class declares no fields, so any state shared between calls lives in the native
 * code. Most wrappers pass values through unchanged; getShow, getNextEpisodes and the custom-radio
 * thumbs calls convert or reorder arguments first.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * Public but not final, and every member is protected or private, so outside this package only
 * subclasses can reach the wrappers; the natives can be reached only through them.
 */
public class PlayFiIHeartRadioSDKJNI {

    static {
        // Runs during class initialization, before any wrapper can run; if the library cannot be
        // found or linked, System.loadLibrary throws UnsatisfiedLinkError, and later uses of the
        // class then fail with NoClassDefFoundError.
        System.loadLibrary("playfiiheartradio");
    }

    /**
     * Forwards four strings and the Exception object by position to initNative, with DeviceType
     * taking the fourth string slot; it returns nothing, so no result reaches Java from this call.
     */
    protected static void init(String BaseURL,
                               String ClientId,
                               String ECC,
                               String DeviceType,
                               IHeartRadioException Exception) {
        initNative(BaseURL, ClientId, ECC, DeviceType, Exception);
    }

    /**
     * Delegates to registorNewClientNative with the same three strings in the same order and
     * returns its RegisterClient without inspecting it.
     */
    protected static RegisterClient registerNewClient(String auth,
                                                      String data,
                                                      String clientId,
                                                      IHeartRadioException Exception) {

        return registorNewClientNative(auth, data, clientId,
                                       Exception);
    }

    /**
     * Takes no query values; the only argument it passes to the native is the Exception object,
     * and the GenreDataSet comes back unchanged.
     */
    protected static GenreDataSet getLiveRadioGenreList(IHeartRadioException Exception) {

        return getLiveRadioGenreListNative(Exception);
    }

    /**
     * Passes only the Exception object and returns the native's CitiesDataSet without inspecting
     * it.
     */
    protected static CitiesDataSet getCitiesList(IHeartRadioException Exception) {

        return getCitiesListNative(Exception);
    }

    /**
     * Passes the three ints as given, but the Preferences it returns stores these settings as
     * strings, so callers read back String values rather than the ints they sent.
     */
    protected static Preferences savePreferences(int customRadio,
                                                 int playOnStartup,
                                                 int fbPublish,
                                                 IHeartRadioException Exception) {

        return savePreferencesNative(customRadio, playOnStartup, fbPublish,
                                     Exception);
    }

    /**
     * Forwards the stream format and bitrate strings in order and returns the native's
     * DeviceProfile as is.
     */
    protected static DeviceProfile removeDeviceProfile(String streamFormat,
                                                       String bitrate,
                                                       IHeartRadioException Exception) {

        return removeDeviceProfileNative(streamFormat, bitrate,
                                         Exception);
    }

    /**
     * Same parameter list and return type as removeDeviceProfile; only the native target differs,
     * so the two must not be swapped when editing.
     */
    protected static DeviceProfile getStatus(String streamFormat,
                                             String bitrate,
                                             IHeartRadioException Exception) {

        return getStatusNative(streamFormat, bitrate,
                               Exception);
    }

    /**
     * Hands email and password straight to loginNative in that order; the wrapper does no
     * validation, and empty or null strings reach the native unchanged.
     */
    protected static Login login(String email,
                                 String password,
                                 IHeartRadioException Exception) {

        return loginNative(email, password,
                           Exception);
    }

    /**
     * The native it calls starts with a capital letter (Login3rdPartyNative), unlike every other
     * native here; JNI binds by exact method name, so either side can be renamed only together
     * with the library export.
     */
    protected static Login login3rdParty(String deviceId,
                                         String token,
                                         String provider,
                                         String email,
                                         boolean isCreate,
                                         IHeartRadioException Exception) {

        return Login3rdPartyNative(deviceId, token, provider, email, isCreate, Exception);
    }

    /**
     * Only an offset is forwarded, with no limit, so page size is whatever the native applies.
     */
    protected static LiveRadioDataSet getAllLiveRadio(int offset, IHeartRadioException Exception) {

        return getAllLiveRadioNative(offset, Exception);
    }

    /**
     * Forwards offset then limit by position and returns a FavoriteStation array rather than a
     * data-set wrapper, so callers work with the array directly.
     */
    protected static FavoriteStation[] getFavoriteStationList(int offset,
                                                              int limit,
                                                              IHeartRadioException Exception) {

        return getFavoriteStationListNative(offset, limit, Exception);
    }

    /**
     * Sends the query and a single limit, with no offset, so only the first page of combined
     * results can be requested.
     */
    protected static SearchSuperSet searchAll(String query, int limit, IHeartRadioException Exception) {

        return searchAllNative(query, limit, Exception);
    }

    /**
     * Five values plus the Exception object, in the same order as searchArtistNative declares
     * them, so a reordering on either side must be mirrored.
     */
    protected static ArtistDataSet searchArtist(String query,
                                                String profileId,
                                                String type,
                                                int offset,
                                                int limit,
                                                IHeartRadioException Exception) {

        return searchArtistNative(query, profileId, type, offset, limit, Exception);
    }

    /**
     * Takes the artist as an int ID rather than a string query, and returns the native's
     * ArtistDataSet without inspecting it.
     */
    protected static ArtistDataSet getSimilarArtistByArtistId(int artistID, IHeartRadioException Exception) {

        return getSimilarArtistByArtistIdNative(artistID, Exception);
    }

    /**
     * Forwards query, offset and limit positionally; the native names its second slot itemOffset,
     * which still receives the offset.
     */
    protected static AlbumDataSet searchAlbumByKeywords(String query,
                                                        int offset,
                                                        int limit,
                                                        IHeartRadioException Exception) {

        return searchAlbumByKeywordsNative(query, offset, limit, Exception);
    }

    /**
     * Same shape as the other keyword searches (query, offset, limit), returning a TrackDataSet.
     */
    protected static TrackDataSet searchTrack(String query,
                                              int offset,
                                              int limit,
                                              IHeartRadioException Exception) {

        return searchTrackNative(query, offset, limit, Exception);
    }

    /**
     * Forwards query, offset and limit in order; it shares the StationDataSet result type with the
     * featured-mood search below.
     */
    protected static StationDataSet searchStationByKeyword(String query,
                                                           int offset,
                                                           int limit,
                                                           IHeartRadioException Exception) {

        return searchStationByKeywordNative(query, offset, limit, Exception);
    }

    /**
     * Identical signature to searchStationByKeyword but bound to a different native, so a mix-up
     * between the two compiles cleanly.
     */
    protected static StationDataSet searchFeaturedMoodStationByKeyword(String query,
                                                                       int offset,
                                                                       int limit,
                                                                       IHeartRadioException Exception) {

        return searchFeaturedMoodStationByKeywordNative(query, offset, limit, Exception);
    }

    /**
     * Returns a raw ShowRestValue array, unlike the other keyword searches, which return a single
     * data-set object.
     */
    protected static ShowRestValue[] searchTalkShowByKeyword(String query,
                                                             int offset,
                                                             int limit,
                                                             IHeartRadioException Exception) {

        return searchTalkShowByKeywordNative(query, offset, limit, Exception);
    }

    /**
     * Forwards limit then limitPerStation into the native's first and second int slots by
     * position.
     */
    protected static ForYouDataSet getForYouList(int limit, int limitPerStation, IHeartRadioException Exception) {

        return getForYouListNative(limit, limitPerStation, Exception);
    }

    /**
     * Forwards eleven values plus the Exception object in exactly the order received; the native
     * is matched by position only, so adding or moving a parameter must be done in the wrapper,
     * the native declaration and the library together.
     */
    protected static LiveStationDataSet getLiveStationList(int limit,
                                                           int offset,
                                                           String sortField,
                                                           String sortOrder,
                                                           String state,
                                                           String type,
                                                           String currentTrack,
                                                           String location,
                                                           String filter,
                                                           boolean hasCustomization,
                                                           String userToken,
                                                           IHeartRadioException Exception) {

        return getLiveStationListNative(limit, offset, sortField, sortOrder, state, type,
                                        currentTrack, location, filter, hasCustomization, userToken, Exception);
    }

    /**
     * The since value is a long and stays 64-bit all the way into the native, so values past the
     * int range, such as 3000000000, are not truncated.
     */
    protected static LiveStationDataSet getLiveStationDelta(int limit,
                                                            int offset,
                                                            long since,
                                                            IHeartRadioException Exception) {

        return getLiveStationDeltaNative(limit, offset, since, Exception);
    }

    /**
     * The native target is spelled getCatergoryListNative, and that exact spelling is what JNI
     * looks up in the library, so it cannot be corrected on the Java side alone.
     */
    protected static CategoryDataSet getCategoryList(int limit, IHeartRadioException Exception) {

        return getCatergoryListNative(limit, Exception);
    }

    /**
     * Forwards categoryId then limit to getCatergoryByIdNative, which has the same spelling
     * constraint as the list call above.
     */
    protected static CategoryDataSet getCategoryById(int categoryId,
                                                     int limit,
                                                     IHeartRadioException Exception) {

        return getCatergoryByIdNative(categoryId, limit, Exception);
    }

    /**
     * Passes only the Exception object and returns the native's StateDataSet as is.
     */
    protected static StateDataSet getStateList(IHeartRadioException Exception) {

        return getStateListNative(Exception);
    }

    /**
     * A single int, stationType, is forwarded into the native's only int slot, and the
     * TalkStationDataSet is returned as is.
     */
    protected static TalkStationDataSet getAllTalkTrackStations(int stationType,
                                                                IHeartRadioException Exception) {

        return getAllTalkTrackStationsNative(stationType, Exception);
    }

    /**
     * Forwards the episode ID string and limit in order, returning an EpisodeThumbsResult.
     */
    protected static EpisodeThumbsResult thumbsDownEpisode(String epId,
                                                           int limit,
                                                           IHeartRadioException Exception) {

        return thumbsDownEpisodeNative(epId, limit, Exception);
    }

    /**
     * Mirror of thumbsDownEpisode with the same argument order, bound to the thumbs-up native.
     */
    protected static EpisodeThumbsResult thumbsUpEpisode(String epId,
                                                         int limit,
                                                         IHeartRadioException Exception) {

        return thumbsUpEpisodeNative(epId, limit, Exception);
    }

    /**
     * Returns the native's primitive boolean directly, so there is no null case for callers to
     * handle.
     */
    protected static boolean isStationFavorite(String stationId, IHeartRadioException Exception) {

        return isStationFavoriteNative(stationId, Exception);
    }

    /**
     * Despite asking about a favorite, it returns a String rather than a boolean, exactly as the
     * native supplies it.
     */
    protected static String isSeedFavorite(int attributeValue, IHeartRadioException Exception) {

        return isSeedFavoriteNative(attributeValue, Exception);
    }

    /**
     * Forwards both strings in the order given and returns the native's boolean unchanged.
     */
    protected static boolean removeStationFromFavorite(String playerId,
                                                       String zoneId,
                                                       IHeartRadioException Exception) {

        return removeStationFromFavoriteNative(playerId, zoneId, Exception);
    }

    /**
     * Forwards customId then limit, which matches the native's order, unlike the custom-radio
     * thumbs calls further down.
     */
    protected static CustomRadioDataSet resetThumbsCustomRadioTrack(String customId,
                                                                    int limit,
                                                                    IHeartRadioException Exception) {

        return resetThumbsCustomRadioTrackNative(customId, limit, Exception);
    }

    /**
     * Bound to thumpsResetLiveRadioTracksNative, spelled "thumps"; the two strings go across in
     * the order received.
     */
    protected static LiveRadioDataSet resetThumbsLiveRadioTracks(String zoneName,
                                                                 String attributeAlias,
                                                                 IHeartRadioException Exception) {

        return thumpsResetLiveRadioTracksNative(zoneName, attributeAlias, Exception);
    }

    /**
     * Forwards the station ID and zone name and returns the native's boolean as is.
     */
    protected static boolean addStationToFavorite(String stationId,
                                                  String zoneName,
                                                  IHeartRadioException Exception) {

        return addStationToFavoriteNative(stationId, zoneName, Exception);
    }

    /**
     * Returns the boolean the native reports, unchanged; both strings are passed positionally.
     */
    protected static boolean notForMe(String catName,
                                      String collectionAlias,
                                      IHeartRadioException Exception) {

        return notForMeNative(catName, collectionAlias, Exception);
    }

    /**
     * Seventeen values plus the Exception object go across strictly by position; pacing and guid
     * are the only ints, in the eleventh and twelfth slots, and the native also takes ints there,
     * so a change of type at either end breaks the match.
     */
    protected static String getLiveRadioPlayback(String token,
                                                 String siId,
                                                 String format,
                                                 String marker,
                                                 String tid,
                                                 String listener,
                                                 String key,
                                                 String reason,
                                                 String status,
                                                 String metric,
                                                 int pacing,
                                                 int guid,
                                                 String code,
                                                 String product,
                                                 String host,
                                                 String id,
                                                 String stream,
                                                 IHeartRadioException Exception) {

        return getLiveRadioPlaybackNative(token, siId, format, marker, tid, listener,
                                          key, reason, status, metric, pacing, guid, code, product, host, id, stream, Exception);
    }

    /**
     * Forwards the two int IDs, two boolean flags, maxTracks and stereoMode in order and returns
     * the PlayBack the native builds.
     */
    protected static PlayBack getPlaybackURL(int stationId,
                                             int id,
                                             boolean stationMeta,
                                             boolean trackMeta,
                                             int maxTracks,
                                             String stereoMode,
                                             IHeartRadioException Exception) {

        return getPlaybackURLNative(stationId, id, stationMeta, trackMeta, maxTracks, stereoMode, Exception);
    }

    /**
     * Only a limit is forwarded; the CustomRadioDataSet comes back unchanged.
     */
    protected static CustomRadioDataSet getAllCustomRadio(int limit, IHeartRadioException Exception) {

        return getAllCustomRadioNative(limit, Exception);
    }

    /**
     * collectionAlias is an int here and in the native, so callers holding a string alias must
     * convert it before calling.
     */
    protected static CustomRadioDataSet addCustomRadio(int stationId,
                                                       int collectionAlias,
                                                       int limitPerStation,
                                                       String stationName,
                                                       IHeartRadioException Exception) {

        return addCustomRadioNative(stationId, collectionAlias, limitPerStation, stationName, Exception);
    }

    /**
     * The limit parameter is a String, not an int, and is forwarded as is to
     * thumpsDownLiveRadioTracksNative.
     */
    protected static LiveRadioDataSet thumbsDownLiveRadio(int stationId,
                                                          String limit,
                                                          IHeartRadioException Exception) {

        return thumpsDownLiveRadioTracksNative(stationId, limit, Exception);
    }

    /**
     * Bound to thumpsupLiveRadioTrackNative, with a lowercase "u", and the String limit forwarded
     * unchanged.
     */
    protected static LiveRadioDataSet thumbsUpLiveRadio(int stationId,
                                                        String limit,
                                                        IHeartRadioException Exception) {

        return thumpsupLiveRadioTrackNative(stationId, limit, Exception);
    }

    /**
     * Calls liveRadioAddNative, whose name inverts the wrapper's word order, with the station ID
     * and player ID in order.
     */
    protected static LiveRadioDataSet addLiveRadio(int stationId,
                                                   String playerId,
                                                   IHeartRadioException Exception) {

        return liveRadioAddNative(stationId, playerId, Exception);
    }

    /**
     * Takes only the Exception object and returns the native's LiveRadioDataSet unchanged.
     */
    protected static LiveRadioDataSet getLiveRadioThumbsUpTracks(IHeartRadioException Exception) {

        return getLiveRadioThumbsUpTracksNative(Exception);
    }

    /**
     * Same shape as the thumbs-up getter, bound to the thumbs-down native.
     */
    protected static LiveRadioDataSet getLiveRadioThumbsDownTracks(IHeartRadioException Exception) {

        return getLiveRadioThumbsDownTracksNative(Exception);
    }

    /**
     * Forwards a single int to the native's only int slot and returns the recommendation object
     * unchanged.
     */
    protected static LiveRadioStationRecommendation getLiveRadioStationsRecommendation(int limit,
                                                                                      IHeartRadioException Exception) {

        return getLiveRadioStationsRecommendationNative(limit, Exception);
    }

    /**
     * The wrapper takes (limit, customId) but the native takes (customId, limit), so it swaps
     * them; for example, thumbsDownCustomRadio(10, "c1") calls
     * thumpsDownCustomRadioTrackNative("c1", 10).
     */
    protected static CustomRadioDataSet thumbsDownCustomRadio(int limit,
                                                              String customId,
                                                              IHeartRadioException Exception) {

        return thumpsDownCustomRadioTrackNative(customId, limit, Exception);
    }

    /**
     * Performs the same swap as thumbsDownCustomRadio: thumbsUpCustomRadio(5, "c2") becomes
     * thumpsUpCustomRadioTrackNative("c2", 5).
     */
    protected static CustomRadioDataSet thumbsUpCustomRadio(int limit,
                                                            String customId,
                                                            IHeartRadioException Exception) {

        return thumpsUpCustomRadioTrackNative(customId, limit, Exception);
    }

    /**
     * Forwards only the Exception object to the "Thumps" spelled native and returns its
     * CustomRadioDataSet.
     */
    protected static CustomRadioDataSet getCustomRadioThumbsUpTracks(IHeartRadioException Exception) {

        return getCustomRadioThumpsUpTracksNative(Exception);
    }

    /**
     * Thumbs-down counterpart of the getter above, with the same "Thumps" native spelling.
     */
    protected static CustomRadioDataSet getCustomRadioThumbsDownTracks(IHeartRadioException Exception) {

        return getCustomRadioThumpsDownTracksNative(Exception);
    }

    /**
     * Passes only the Exception object and returns the native's Profile as is.
     */
    protected static Profile getProfile(IHeartRadioException Exception) {

        return getProfileNative(Exception);
    }

    /**
     * Three strings forwarded in order into the native's three string slots.
     */
    protected static CustomRadioDataSet getCustomRadioTrack(String customId,
                                                            String token,
                                                            String attribute,
                                                            IHeartRadioException Exception) {

        return getCustomRadioTrackNative(customId, token, attribute, Exception);
    }

    /**
     * The int showId is turned into its decimal string (42 becomes "42", -5 becomes "-5"), and
     * limit is passed before offset because the native takes the count before the starting point;
     * getShow(42, 20, 10) calls getShowNative("42", 10, 20).
     */
    protected static ShowRestValue getShow(int showId, int offset, int limit, IHeartRadioException Exception) {

        return getShowNative(String.valueOf(showId), limit, offset, Exception);
    }

    /**
     * Forwards the station ID and the isToLive flag unchanged.
     */
    protected static TalkStationDataSet addTalkStation(int stationId, boolean isToLive, IHeartRadioException Exception) {

        return addTalkStationNative(stationId, isToLive, Exception);
    }

    /**
     * Zero is the only limit turned into an empty string; any other value becomes its decimal
     * text, so 20 becomes "20", 0 becomes "" and -1 becomes "-1".
     */
    protected static TalkStationDataSet getNextEpisodes(String token,
                                                        int artistId,
                                                        boolean mode,
                                                        int limit,
                                                        IHeartRadioException Exception) {

        return getNextEpisodesNative(token, artistId, mode, limit != 0 ? String.valueOf(limit) : "", Exception);
    }

    /**
     * Twelve values forwarded in the same order and with the same types as the native declares,
     * including the long stationId and the boolean pacing.
     */
    protected static ReportStream reportStreamOneCustomRadio(int zoneName,
                                                             int playerId,
                                                             String customId,
                                                             long stationId,
                                                             String trackToken,
                                                             int offset,
                                                             int artistId,
                                                             int stationName,
                                                             String logData,
                                                             String sid,
                                                             boolean pacing,
                                                             IHeartRadioException Exception) {

        return reportedStreamOneCustomRadioNative(zoneName, playerId, customId, stationId, trackToken, offset, artistId, stationName,
                                                  logData, sid, pacing, Exception);
    }

    /**
     * Passes all twelve arguments straight through; the two int event IDs and two customId strings
     * must keep their order, because nothing but position tells them apart.
     */
    protected static ReportStream reportStreamTwoCustomRadio(int zoneName,
                                                             int playerId,
                                                             String customId,
                                                             long stationId,
                                                             String customName,
                                                             int eventId,
                                                             int sessionId,
                                                             int eventId1,
                                                             String customId1,
                                                             String fmsId,
                                                             boolean logEvent,
                                                             IHeartRadioException Exception) {

        return reportedStreamTwoCustomRadioNative(zoneName, playerId, customId, stationId, customName, eventId, sessionId, eventId1,
                                                  customId1, fmsId, logEvent, Exception);
    }

    /**
     * Ten values go across by position, and the types line up slot by slot (int, int, String, int,
     * String, String, String, long, int), which is all JNI checks; the parameter names differ from
     * the native's.
     */
    protected static ReportStream reportStreamDoneCustomRadio(int zoneName,
                                                              int playerId,
                                                              String customId,
                                                              int trackToken,
                                                              String pacing,
                                                              String stationId,
                                                              String customName,
                                                              long eventId,
                                                              int sessionId,
                                                              IHeartRadioException Exception) {

        return reportedStreamDoneCustomRadioNative(zoneName, playerId, customId, trackToken, pacing, stationId, customName, eventId,
                                                   sessionId, Exception);
    }

    /**
     * Returns the native's boolean directly after forwarding the station ID and two token strings.
     */
    protected static boolean reportStreamStartedLiveRadio(int stationId,
                                                          String trackToken,
                                                          String stid,
                                                          IHeartRadioException Exception) {

        return reportedStreamStartedLiveRadioNative(stationId, trackToken, stid, Exception);
    }

    /**
     * Forwards the int track ID and returns a TrackDataSet rather than a single track object.
     */
    protected static TrackDataSet getTrackByTrackId(int trackId, IHeartRadioException Exception) {

        return getTrackByTrackIdNative(trackId, Exception);
    }

    /**
     * Five strings and a long id are forwarded in order; the String result is returned unparsed.
     */
    protected static String getNewListenerAndoTracking(String firstName,
                                                       String lastName,
                                                       String email,
                                                       String appVersion,
                                                       String os,
                                                       long id,
                                                       IHeartRadioException Exception) {

        return getNewListenerAndoTrackingNative(firstName, lastName, email, appVersion, os, id, Exception);
    }

    /**
     * Forwards a device ID string and a long track ID, returning the native's String unchanged.
     */
    protected static String getPingAndoTracking(String deviceId, long trackId, IHeartRadioException Exception) {

        return getPingAndoTrackingNative(deviceId, trackId, Exception);
    }

    /**
     * Forwards a single string to liveRadioRemoveNative and returns the resulting
     * LiveRadioDataSet.
     */
    protected static LiveRadioDataSet liveRadioRemove(String stationName, IHeartRadioException Exception) {

        return liveRadioRemoveNative(stationName, Exception);
    }

    /**
     * Single string forwarded; the result is a CustomRadioDataSet, like the other custom-radio
     * calls.
     */
    protected static CustomRadioDataSet removeCustomRadio(String customId, IHeartRadioException Exception) {

        return removeCustomRadioNative(customId, Exception);
    }

    /**
     * Same signature and return type as removeCustomRadio but a different native target.
     */
    protected static CustomRadioDataSet customTalkRemove(String customId, IHeartRadioException Exception) {

        return customTalkRemoveNative(customId, Exception);
    }

    /**
     * Eleven values plus the Exception object forwarded in the order received; coordinates travel
     * as strings and stationLimit is a String, not an int, so callers must format numbers
     * themselves.
     */
    protected static MarketDataSet[] getMarketList(int marketId,
                                                   int limit,
                                                   String state,
                                                   String longitude,
                                                   String zip,
                                                   String market,
                                                   String stationLimit,
                                                   String latitude,
                                                   String country,
                                                   boolean expand,
                                                   String filter,
                                                   IHeartRadioException Exception) {

        return getMarketListNative(marketId, limit, state, longitude, zip, market, stationLimit,
                                   latitude, country, expand, filter, Exception);
    }

    /**
     * Forwards the station ID and the hasLiveStation flag and returns the LiveRadioDataSet
     * unchanged.
     */
    protected static LiveRadioDataSet liveRadioRegisterListener(int stationId, boolean hasLiveStation, IHeartRadioException Exception) {

        return liveRadioRegisterListenerNative(stationId, hasLiveStation, Exception);
    }

    /**
     * Returns the CodeDataSet built by the native, unchanged; both strings are passed
     * positionally.
     */
    protected static CodeDataSet getCode(String deviceId, String responseType, IHeartRadioException Exception) {

        return getCodeNative(deviceId, responseType, Exception);
    }

    /**
     * Returns nothing, so the only object it hands across is the Exception instance.
     */
    protected static void logout(IHeartRadioException Exception) {

        logoutNative(Exception);
    }

    /**
     * The only wrapper without an Exception parameter, and it returns nothing, so nothing about
     * the native's outcome reaches Java through this call.
     */
    protected static void cleanup() {

        cleanupNative();
    }

    //========================================================================================
    //================================ NATIVE DECLARATIONS ===================================
    //========================================================================================


    private static native Login Login3rdPartyNative(String deviceId,
                                                    String token,
                                                    String provider,
                                                    String email,
                                                    boolean isCreate,
                                                    IHeartRadioException Exception);

    /**
     * Reached only through addCustomRadio; like every native here, JNI resolves it by this exact
     * name in the loaded library.
     */
    private static native CustomRadioDataSet addCustomRadioNative(int stationId,
                                                                  int collectionAlias,
                                                                  int limitPerStation,
                                                                  String stationName,
                                                                  IHeartRadioException Exception);

    private static native boolean addStationToFavoriteNative(String stationId,
                                                             String zoneName,
                                                             IHeartRadioException Exception);

    private static native TalkStationDataSet addTalkStationNative(int stationId,
                                                                  boolean isToLive,
                                                                  IHeartRadioException Exception);

    /**
     * Takes no arguments at all, so cleanup has no Java-side channel for reporting an outcome.
     */
    private static native void cleanupNative();

    private static native CustomRadioDataSet customTalkRemoveNative(String episodeId,
                                                                    IHeartRadioException Exception);

    private static native CustomRadioDataSet getAllCustomRadioNative(int limit,
                                                                     IHeartRadioException Exception);

    private static native LiveRadioDataSet getAllLiveRadioNative(int offset,
                                                                 IHeartRadioException Exception);

    private static native TalkStationDataSet getAllTalkTrackStationsNative(int limitPerStation,
                                                                           IHeartRadioException Exception);

    /**
     * The misspelled "Catergory" is part of the JNI symbol, so it must stay in step with the
     * library.
     */
    private static native CategoryDataSet getCatergoryByIdNative(int categoryId,
                                                                 int limit,
                                                                 IHeartRadioException Exception);

    private static native CategoryDataSet getCatergoryListNative(int limit,
                                                                 IHeartRadioException Exception);

    private static native CitiesDataSet getCitiesListNative(IHeartRadioException Exception);

    /**
     * Called only from getCode.
     */
    private static native CodeDataSet getCodeNative(String responseType,
                                                    String clientId,
                                                    IHeartRadioException Exception);

    private static native CustomRadioDataSet getCustomRadioThumpsDownTracksNative(IHeartRadioException Exception);

    private static native CustomRadioDataSet getCustomRadioThumpsUpTracksNative(IHeartRadioException Exception);

    private static native CustomRadioDataSet getCustomRadioTrackNative(String customId,
                                                                       String attributeValue,
                                                                       String attributeAlias,
                                                                       IHeartRadioException Exception);

    /**
     * Returns an array, which is why getFavoriteStationList exposes FavoriteStation[] directly.
     */
    private static native FavoriteStation[] getFavoriteStationListNative(int id,
                                                                         int itemOffset,
                                                                         IHeartRadioException Exception);

    private static native ForYouDataSet getForYouListNative(int offset,
                                                            int limit,
                                                            IHeartRadioException Exception);

    private static native GenreDataSet getLiveRadioGenreListNative(IHeartRadioException Exception);

    /**
     * All seventeen value parameters are strings except the two ints in the eleventh and twelfth
     * slots, and the wrapper must keep that exact type sequence.
     */
    private static native String getLiveRadioPlaybackNative(String si,
                                                            String format,
                                                            String sid,
                                                            String key,
                                                            String guideId,
                                                            String stationId,
                                                            String chid,
                                                            String ttag,
                                                            String trackToken,
                                                            String acc,
                                                            int rbiv,
                                                            int bitrate,
                                                            String stereo,
                                                            String marker,
                                                            String chunk,
                                                            String stream,
                                                            String host,
                                                            IHeartRadioException Exception);

    private static native LiveRadioStationRecommendation getLiveRadioStationsRecommendationNative(int referenceStationId,
                                                                                                  IHeartRadioException Exception);

    private static native LiveRadioDataSet getLiveRadioThumbsDownTracksNative(IHeartRadioException Exception);

    private static native LiveRadioDataSet getLiveRadioThumbsUpTracksNative(IHeartRadioException Exception);

    private static native LiveStationDataSet getLiveStationDeltaNative(int limit,
                                                                       int offset,
                                                                       long startDate,
                                                                       IHeartRadioException Exception);

    private static native LiveStationDataSet getLiveStationListNative(int id,
                                                                      int offset,
                                                                      String column,
                                                                      String order,
                                                                      String code,
                                                                      String format,
                                                                      String block,
                                                                      String stationId,
                                                                      String ctrack,
                                                                      boolean unique,
                                                                      String token,
                                                                      IHeartRadioException Exception);

    private static native MarketDataSet[] getMarketListNative(int id,
                                                              int offset,
                                                              String code,
                                                              String types,
                                                              String latitude,
                                                              String language,
                                                              String category,
                                                              String region,
                                                              String type,
                                                              boolean poly,
                                                              String marker,
                                                              IHeartRadioException Exception);

    private static native String getNewListenerAndoTrackingNative(String callLetters,
                                                                  String format,
                                                                  String networkId,
                                                                  String market,
                                                                  String bitrate,
                                                                  long frequency,
                                                                  IHeartRadioException Exception);

    /**
     * Takes the limit as a String, which is why getNextEpisodes converts its int limit before
     * calling.
     */
    private static native TalkStationDataSet getNextEpisodesNative(String seedId,
                                                                   int isArtist,
                                                                   boolean isChannel,
                                                                   String trackId,
                                                                   IHeartRadioException Exception);

    private static native String getPingAndoTrackingNative(String band,
                                                           long frequency,
                                                           IHeartRadioException Exception);

    private static native PlayBack getPlaybackURLNative(int id,
                                                        int offset,
                                                        boolean refresh,
                                                        boolean skipped,
                                                        int trackId,
                                                        String attributeValue,
                                                        IHeartRadioException Exception);

    private static native Profile getProfileNative(IHeartRadioException Exception);

    /**
     * Takes the first argument as a String, which is why getShow converts the int show ID with
     * String.valueOf.
     */
    private static native ShowRestValue getShowNative(String category,
                                                      int count,
                                                      int from,
                                                      IHeartRadioException Exception);

    private static native ArtistDataSet getSimilarArtistByArtistIdNative(int artistId,
                                                                         IHeartRadioException exception);

    private static native StateDataSet getStateListNative(IHeartRadioException Exception);

    private static native DeviceProfile getStatusNative(String streamFormat,
                                                        String bitrate,
                                                        IHeartRadioException Exception);

    private static native TrackDataSet getTrackByTrackIdNative(int trackId,
                                                               IHeartRadioException Exception);

    /**
     * Called only from init, which is the one wrapper that passes four strings before the
     * Exception object.
     */
    private static native void initNative(String BaseURL, String ClientId, String ECC, String ECC_SIG,
                                          IHeartRadioException Exception);

    private static native String isSeedFavoriteNative(int attributeValue,
                                                      IHeartRadioException Exception);

    private static native boolean isStationFavoriteNative(String stationId,
                                                          IHeartRadioException Exception);

    private static native LiveRadioDataSet liveRadioAddNative(int stationId,
                                                              String playerId,
                                                              IHeartRadioException Exception);

    private static native LiveRadioDataSet liveRadioRegisterListenerNative(int stationId,
                                                                           boolean hasLiveStation,
                                                                           IHeartRadioException Exception);

    private static native LiveRadioDataSet liveRadioRemoveNative(String stationId,
                                                                 IHeartRadioException Exception);

    private static native Login loginNative(String email,
                                            String password,
                                            IHeartRadioException Exception);

    private static native void logoutNative(IHeartRadioException Exception);

    private static native boolean notForMeNative(String collectionAlias,
                                                 String catName,
                                                 IHeartRadioException Exception);

    /**
     * The "registor" spelling belongs to the native symbol name and differs from the wrapper's
     * registerNewClient.
     */
    private static native RegisterClient registorNewClientNative(String auth,
                                                                 String data,
                                                                 String clientId,
                                                                 IHeartRadioException Exception);

    private static native CustomRadioDataSet removeCustomRadioNative(String episodeId,
                                                                     IHeartRadioException Exception);

    private static native DeviceProfile removeDeviceProfileNative(String streamFormat,
                                                                  String bitrate,
                                                                  IHeartRadioException Exception);

    private static native boolean removeStationFromFavoriteNative(String playerId,
                                                                  String zoneId,
                                                                  IHeartRadioException Exception);

    /**
     * Only reportStreamDoneCustomRadio calls this; its long slot is eighth, matching the wrapper's
     * long eventId argument.
     */
    private static native ReportStream reportedStreamDoneCustomRadioNative(int zoneName,
                                                                           int playerId,
                                                                           String customId,
                                                                           int stationId,
                                                                           String customName,
                                                                           String urlLive,
                                                                           String urlHls,
                                                                           long trackToken,
                                                                           int target,
                                                                           IHeartRadioException Exception);

    private static native ReportStream reportedStreamOneCustomRadioNative(int zoneName,
                                                                          int playerId,
                                                                          String customId,
                                                                          long stationId,
                                                                          String trackToken,
                                                                          int offset,
                                                                          int artistId,
                                                                          int stationName,
                                                                          String logData,
                                                                          String sid,
                                                                          boolean pacing,
                                                                          IHeartRadioException Exception);

    private static native boolean reportedStreamStartedLiveRadioNative(int stationId,
                                                                       String trackToken,
                                                                       String stid,
                                                                       IHeartRadioException Exception);

    private static native ReportStream reportedStreamTwoCustomRadioNative(int zoneName,
                                                                          int playerId,
                                                                          String customId,
                                                                          long stationId,
                                                                          String customName,
                                                                          int eventId,
                                                                          int sessionId,
                                                                          int eventId1,
                                                                          String customId1,
                                                                          String fmsId,
                                                                          boolean logEvent,
                                                                          IHeartRadioException Exception);

    private static native CustomRadioDataSet resetThumbsCustomRadioTrackNative(String customId,
                                                                               int limit,
                                                                               IHeartRadioException Exception);

    private static native Preferences savePreferencesNative(int customRadio,
                                                            int playOnStartup,
                                                            int fbPublish,
                                                            IHeartRadioException Exception);

    private static native AlbumDataSet searchAlbumByKeywordsNative(String query,
                                                                   int itemOffset,
                                                                   int limit,
                                                                   IHeartRadioException Exception);

    private static native SearchSuperSet searchAllNative(String query,
                                                         int limit,
                                                         IHeartRadioException Exception);

    private static native ArtistDataSet searchArtistNative(String query,
                                                           String profileId,
                                                           String type,
                                                           int offset,
                                                           int limit,
                                                           IHeartRadioException Exception);

    private static native StationDataSet searchFeaturedMoodStationByKeywordNative(String query,
                                                                                  int offset,
                                                                                  int limit,
                                                                                  IHeartRadioException Exception);

    private static native StationDataSet searchStationByKeywordNative(String query,
                                                                      int offset,
                                                                      int limit,
                                                                      IHeartRadioException Exception);

    private static native ShowRestValue[] searchTalkShowByKeywordNative(String query,
                                                                        int offset,
                                                                        int limit,
                                                                        IHeartRadioException Exception);

    private static native TrackDataSet searchTrackNative(String query,
                                                         int offset,
                                                         int limit,
                                                         IHeartRadioException Exception);

    private static native EpisodeThumbsResult thumbsDownEpisodeNative(String episodeId,
                                                                      int limit,
                                                                      IHeartRadioException Exception);

    private static native EpisodeThumbsResult thumbsUpEpisodeNative(String episodeId,
                                                                    int limit,
                                                                    IHeartRadioException Exception);

    /**
     * Declares customId before limit, which is why the custom-radio thumbs wrappers reorder their
     * arguments.
     */
    private static native CustomRadioDataSet thumpsDownCustomRadioTrackNative(String customId,
                                                                              int limit,
                                                                              IHeartRadioException Exception);

    private static native LiveRadioDataSet thumpsDownLiveRadioTracksNative(int id,
                                                                           String trackId,
                                                                           IHeartRadioException Exception);

    private static native LiveRadioDataSet thumpsResetLiveRadioTracksNative(String stationName,
                                                                            String tsFormat,
                                                                            IHeartRadioException Exception);

    private static native CustomRadioDataSet thumpsUpCustomRadioTrackNative(String customId,
                                                                            int limit,
                                                                            IHeartRadioException Exception);

    /**
     * Lowercase "up" in the name is part of the JNI symbol, unlike the "Up" in the custom-radio
     * counterpart.
     */
    private static native LiveRadioDataSet thumpsupLiveRadioTrackNative(int stationId,
                                                                        String trackId,
                                                                        IHeartRadioException Exception);
}
