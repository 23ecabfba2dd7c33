package com.solrovia.playfi.sdk.iheartradio;

/**
 * Java wrapper over PlayFiIHeartRadioSDKJNI. Every method passes a fresh IHeartRadioException to
 * the native call, and treats a non-null error enum on it afterwards as failure and null as
 * success. Methods either throw on the first error, or loop and log in again on session errors.
 */
public class IHeartRadioApi {

    /**
     * Cached for shouldRetryAfterRelogin. Set only by a successful login, and cleared by logout,
     * clearSession and a successful loginWithCredentials.
     */
    private String userName;
    private String password;
    /**
     * Set only by loginWithCredentials, and cleared together with the credentials.
     */
    private String profileId;

    /**
     * Internal JNI methods starting here!!!
     */
    //Search
    protected ArtistDataSet getArtists(String keyword, String countryCode, String languageCode, int page, int pageSize) {
        // Throw-at-once pattern, used by every method here that does not loop: one exception
        // object, one native call, then a throw if the native side set an error. No relogin is
        // attempted, so session errors reach the caller directly. A null result without an error
        // is returned as null.
        ArtistDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.searchArtist(keyword, countryCode, languageCode, page, pageSize, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    /**
     * Returns whatever getSimilarArtistByArtistId yields for artistId.
     */
    protected ArtistDataSet getSimilarArtistByArtistId(int artistId) {
        ArtistDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getSimilarArtistByArtistId(artistId, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected AlbumDataSet getAlbums(String keyword, int page, int pageSize) {
        AlbumDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.searchAlbumByKeywords(keyword, page, pageSize, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected TrackDataSet getTracks(String keyword, int page, int pageSize) {
        TrackDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.searchTrack(keyword, page, pageSize, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected StationDataSet getStations(String keyword, int page, int pageSize) {
        StationDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.searchStationByKeyword(keyword, page, pageSize, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    /**
     * languageCode is passed to searchFeaturedMoodStationByKeyword as its first argument.
     */
    protected StationDataSet searchFeaturedMoodStationByKeyword(String languageCode, int page, int pageSize) {
        StationDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.searchFeaturedMoodStationByKeyword(languageCode, page, pageSize, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected ShowRestValue[] getShows(String keyword, int page, int pageSize) {
        ShowRestValue[] results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.searchTalkShowByKeyword(keyword, page, pageSize, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    /**
     * Returns nothing. init receives the four strings in the given order, and a failure is thrown
     * without a relogin.
     */
    protected void init(String countryCode, String languageCode, String rangeStart, String rangeEnd) {
        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        PlayFiIHeartRadioSDKJNI.init(countryCode, languageCode, rangeStart, rangeEnd, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }
    }

    protected RegisterClient registerClient(String userId, String displayName, String deviceInfo) {
        RegisterClient results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.registerNewClient(userId, displayName, deviceInfo, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected GenreDataSet getGenres() {
        GenreDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getLiveRadioGenreList(exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected CitiesDataSet getCities() {
        CitiesDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getCitiesList(exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected FavoriteStation[] getFavoriteStations(int page, int pageSize) {
        FavoriteStation[] results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getFavoriteStationList(page, pageSize, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    /**
     * Takes no page argument, so only pageSize reaches searchAll.
     */
    protected SearchSuperSet search(String keyword, int pageSize) {
        SearchSuperSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.searchAll(keyword, pageSize, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected ForYouDataSet getForYou(int page, int pageSize) {
        ForYouDataSet results;
        boolean retry;
        // Relogin-retry pattern: every pass creates a new exception object, so an error from the
        // previous attempt cannot leak into this attempt's check. The loop repeats only when
        // shouldRetryAfterRelogin has just logged in again after a session error. Any other error
        // is thrown from inside that call, so a returned value comes from an attempt without
        // error.
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getForYouList(page, pageSize, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                // Only the first inner error is used. Its code is copied onto the exception, so a
                // payload that arrives with errors takes the same relogin-or-throw path as an
                // error reported by the native call.
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    //Live radio
    protected LiveStationDataSet getLiveStations(int page, int pageSize, String featured, String callLetter, String lang,
                                             String freq, String metro, String countryCode, String cityId, boolean local, String callerId) {
        // Every filter argument is passed through unchanged. Any error is thrown without a
        // relogin.
        LiveStationDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getLiveStationList(page, pageSize, featured, callLetter, lang, freq, metro,
                                                            countryCode, cityId, local, callerId, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected LiveStationDataSet getLiveStationsByTime(int page, int pageSize, long time) {
        LiveStationDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getLiveStationDelta(page, pageSize, time, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected CategoryDataSet getCategories(int parentId) {
        CategoryDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getCategoryList(parentId, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    /**
     * The only public method here. Like the other single-call methods, it throws on any error and
     * does not log in again.
     */
    public CategoryDataSet getCategoriesPage(int id, int page) {
        CategoryDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getCategoryById(id, page, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected StateDataSet getStates() {
        StateDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getStateList(exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    //Podcast
    protected TalkStationDataSet getTalkStations(int page) {
        TalkStationDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getAllTalkTrackStations(page, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected EpisodeThumbsResult thumbsDownEpisode(String auth_token, int episodeId) {
        EpisodeThumbsResult results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.thumbsDownEpisode(auth_token, episodeId, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected EpisodeThumbsResult thumbsUpEpisode(String auth_token, int episodeId) {
        EpisodeThumbsResult results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.thumbsUpEpisode(auth_token, episodeId, exception);


            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    //Favorite
    protected boolean isStationFavorite(String station_id) {
        // No inner-error check here. Only an error set by the native call leads to a relogin or a
        // throw, and a false result on its own is returned as is.
        boolean results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.isStationFavorite(station_id, exception);

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected String isSeedFavorite(int id) {
        // Returns the string from isSeedFavorite for id. Only errors set by the native call are
        // acted on.
        String results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.isSeedFavorite(id, exception);

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected boolean removeStationFromFavorite(String station_id, String seed) {
        // Returns the boolean from removeStationFromFavorite. A false result is not treated as an
        // error.
        boolean results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.removeStationFromFavorite(station_id, seed, exception);

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected CustomRadioDataSet resetThumbsCustomRadioTrack(String stationId, int trackId) {
        CustomRadioDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.resetThumbsCustomRadioTrack(stationId, trackId, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected LiveRadioDataSet resetThumbsLiveRadioTracks(String trackId, String stationId) {
        LiveRadioDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.resetThumbsLiveRadioTracks(trackId, stationId, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected boolean addStationToFavorite(String auth_token, String seed, String stationTypeCode) {
        // Only auth_token and stationTypeCode reach addStationToFavorite. seed is used only by the
        // recovery step, where it becomes the station id.
        boolean results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.addStationToFavorite(auth_token, stationTypeCode, exception);

            // A missing favorite is recovered first, other errors go through the relogin check
            retry = recoverFavoriteNotFound(auth_token, seed, stationTypeCode, exception);
            // When recovery handled the error, the relogin check is skipped and the loop repeats
            // at once. The exception object still holding the not-found error is dropped, and the
            // next pass builds a new one.
            if(!retry) {
                retry = shouldRetryAfterRelogin(exception);
            }
        } while(retry);

        return results;
    }


    protected boolean notForMe(String stationTypeCode, String stationCode) {
        // Returns the boolean from notForMe. Only native errors trigger a relogin or a throw.
        boolean results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.notForMe(stationTypeCode, stationCode, exception);

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    /**
     * All seventeen arguments reach getLiveRadioPlayback unchanged and in the same order. Any
     * error is thrown without a relogin.
     */
    protected String buildStreamUrl(String stationCode, String playLiveOnDemand, String trackId2Resume, String timeCode2Resume,
                                    String episodeId, String shouldSkipThumbsDownEpisodes, String shouldUpdatePlayCount,
                                    String buildAsx, String streamId, String cityId, int shuffleType, int position, String form,
                                    String maxStreams, String retransmit, String stream, String callSign) {

        String results;
        IHeartRadioException exception;

        // Create exception object
        exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getLiveRadioPlayback(stationCode, playLiveOnDemand, trackId2Resume, timeCode2Resume, episodeId, shouldSkipThumbsDownEpisodes,
                shouldUpdatePlayCount, buildAsx, streamId, cityId, shuffleType, position, form, maxStreams, retransmit, stream, callSign, exception);

        // Evaluate exception
        if (exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected String getPingAndoTracking(String userId, long timeoutValue) {
        // Returns the string from getPingAndoTracking. timeoutValue is passed through unchanged.
        String results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getPingAndoTracking(userId, timeoutValue, exception);

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected ReportStream reportStream(int code, int id, String trackUrl, long originalPosition, String resumeOffset,
                                        int callPoint, int callCount, int skip, String sChannel,
                                        String recTrackUrl, boolean complete) {
        ReportStream results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.reportStreamOneCustomRadio(code, id, trackUrl, originalPosition, resumeOffset, callPoint,
                    callCount, skip, sChannel, recTrackUrl, complete, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected PlayBack getPlayback(int code, int id, boolean complete, boolean completeCopy,
                                   int callPoint, String resumeOffset) {
        PlayBack results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getPlaybackURL(code, id, complete, completeCopy,
                    callPoint, resumeOffset, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected CustomRadioDataSet getAllCustomRadio(int stationId) {
        CustomRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getAllCustomRadio(stationId, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected CustomRadioDataSet createCustomRadio(int artistSeed, int trackSeed, int featuredSeed, String stationName) {
        CustomRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.addCustomRadio(artistSeed, trackSeed, featuredSeed, stationName, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected LiveRadioDataSet getAllLiveRadio(int tag) {
        LiveRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getAllLiveRadio(tag, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected boolean thumbsDownLiveRadio(int trackId, String stationId) {
        LiveRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.thumbsDownLiveRadio(trackId, stationId, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        // True means the payload is non-null and carries no inner errors, because an error would
        // already have caused a throw or a retry.
        return results != null;
    }

    protected boolean thumbsUpLiveRadio(int trackId, String stationId) {
        LiveRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.thumbsUpLiveRadio(trackId, stationId, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        // Same rule as thumbsDownLiveRadio: true only for a non-null payload without inner errors.
        return results != null;
    }

    protected LiveRadioDataSet addLiveRadio(int stationId, String stationName) {
        LiveRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.addLiveRadio(stationId, stationName, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected LiveRadioDataSet getLiveRadioThumbsUpTracks() {
        LiveRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getLiveRadioThumbsUpTracks(exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected LiveRadioDataSet getLiveRadioThumbsDownTracks() {
        LiveRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getLiveRadioThumbsDownTracks(exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected LiveRadioStationRecommendation getLiveRadioRecommendation(int cityId) {
        LiveRadioStationRecommendation results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getLiveRadioStationsRecommendation(cityId, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected boolean thumbsDownCustomRadio(int trackId, String stationId) {
        CustomRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.thumbsDownCustomRadio(trackId, stationId, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        // True only for a non-null payload, since inner errors are thrown or retried before this
        // line.
        return results != null;
    }

    protected boolean thumbsUpCustomRadio(int trackId, String stationId) {
        CustomRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.thumbsUpCustomRadio(trackId, stationId, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        // Same rule as thumbsDownCustomRadio: a non-null payload without inner errors.
        return results != null;
    }

    protected CustomRadioDataSet getCustomRadioThumbsUpTracks() {
        CustomRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getCustomRadioThumbsUpTracks(exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected CustomRadioDataSet getCustomRadioThumbsDownTracks() {
        CustomRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getCustomRadioThumbsDownTracks(exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected CustomRadioDataSet getCustomRadioTrack(String stationId , String offset, String limit ) {
        CustomRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getCustomRadioTrack(stationId, offset, limit, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected ShowRestValue getShow(int PodcastOrShowId, int start, int numResult) {
        ShowRestValue results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results =  PlayFiIHeartRadioSDKJNI.getShow(PodcastOrShowId, start, numResult, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected Profile getProfile() {
        Profile results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getProfile(exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected TalkStationDataSet addTalkStation(int tag, boolean isSync) {
        TalkStationDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.addTalkStation(tag, isSync, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected TalkStationDataSet getNextEpisodes(String token, int start, boolean filter, int limit) {
        TalkStationDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getNextEpisodes(token, start, filter, limit, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected ReportStream reportStreamEnd(int code, int id, String trackUrl, long originalPosition, String resumeOffset,
                                        int callPoint, int completeCopy, int skip, String channel,
                                        String recTrackUrl, boolean completeCopyBool) {
        // Unlike reportStream, the payload's own errors are not checked here, so a ReportStream
        // carrying errors is returned to the caller.
        ReportStream results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.reportStreamTwoCustomRadio(code, id, trackUrl, originalPosition, resumeOffset, callPoint, completeCopy, skip,
                    channel, recTrackUrl, completeCopyBool, exception);

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    /**
     * originalPosition is an int here, while reportStream and reportStreamEnd take a long.
     */
    protected ReportStream reportStreamDone(int code, int id, String trackUrl, int originalPosition, String resumeOffset,
                                        String recTrackUrl, String start, long position, int resumeOffset2) {
        ReportStream results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.reportStreamDoneCustomRadio(code, id, trackUrl, originalPosition, resumeOffset, recTrackUrl,
                    start, position, resumeOffset2, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected boolean reportLiveStreamStarted(int userId, String authToken, String callSign) {
        // Only native errors are acted on. The boolean result is returned without further checks.
        boolean results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.reportStreamStartedLiveRadio(userId, authToken, callSign, exception);

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    /**
     * Throws on any error without a relogin, unlike the looping methods around it.
     */
    protected TrackDataSet getTrackByTrackId(int trackId) {
        TrackDataSet results;
        IHeartRadioException exception;

        // Create exception object
        exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getTrackByTrackId(trackId, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected String sendListenerTracking(String clientId, String uid1, String uid2, String userAgent, String contentType, long
            contentAddress) {
        // Returns the string from getNewListenerAndoTracking, with no check on its content.
        String results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.getNewListenerAndoTracking(clientId, uid1, uid2, userAgent, contentType, contentAddress, exception);

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected LiveRadioDataSet liveRadioRemove(String stationCode) {
        // Payload errors are not inspected here, only the error set by liveRadioRemove.
        LiveRadioDataSet results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.liveRadioRemove(stationCode, exception);

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected CustomRadioDataSet removeCustomRadio(String stationId) {
        CustomRadioDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.removeCustomRadio(stationId, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected CustomRadioDataSet customTalkRemove(String stationId) {
        CustomRadioDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.customTalkRemove(stationId, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    /**
     * itemsPerPage comes before page here, the reverse of the order in getLiveStations.
     */
    protected MarketDataSet[] getMarkets(int itemsPerPage, int page, String callSign, String format, String newMarket, String lang,
                                         String frequency, String countryCode, String ai, boolean local, String callerId) {
        MarketDataSet[] results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getMarketList(itemsPerPage, page, callSign, format, newMarket, lang, frequency, countryCode, ai, local, callerId, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected LiveRadioDataSet liveRadioRegisterListener(int tag, boolean isSync) {
        LiveRadioDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.liveRadioRegisterListener(tag, isSync, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    protected CodeDataSet getCodes(String location, String type) {
        CodeDataSet results = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        results = PlayFiIHeartRadioSDKJNI.getCode(location, type, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return results;
    }

    /**
     * Throws on the first error, so a failed login never reaches the credential cache below.
     */
    protected Login login(String userName, String password) {
        Login result = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        result = PlayFiIHeartRadioSDKJNI.login(userName, password, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        // The native error is checked first, then the payload's own errors. Credentials are cached
        // only for a non-null result whose getErrors() is null. A null result returns null and
        // leaves earlier cached credentials untouched.
        if(result != null) {
            if(result.getErrors() != null) {
                exception.setErrorEnum(result.getErrors()[0].getCode());
                throw exception;
            } else {
                // Stored only after a successful login, so a failed attempt cannot replace the
                // credentials that relogin depends on.
                this.userName = userName;
                this.password = password;
            }
        }

        return result;
    }

    protected Preferences savePreferences(int customRadio, int playOnStartup, int fbPublish) {
        Preferences results;
        boolean retry;
        do {
            // Create exception object
            IHeartRadioException exception = new IHeartRadioException();

            // Call JNI method
            results = PlayFiIHeartRadioSDKJNI.savePreferences(customRadio, playOnStartup, fbPublish, exception);

            // Check if any of the inner results contain an error
            if(results != null && results.getErrors() != null && results.getErrors().length > 0) {
                exception.setErrorEnum(results.getErrors()[0].getCode());
            }

            retry = shouldRetryAfterRelogin(exception);
        } while(retry);

        return results;
    }

    protected DeviceProfile removeDeviceProfile(String pushToken, String arn) {
        DeviceProfile result;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        result = PlayFiIHeartRadioSDKJNI.removeDeviceProfile(pushToken, arn, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return result;
    }

    protected DeviceProfile getStatus(String pushToken, String arn) {
        DeviceProfile result;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        result = PlayFiIHeartRadioSDKJNI.getStatus(pushToken, arn, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        return result;
    }

    /**
     * Native errors are checked first, then the payload's own errors, as in login.
     */
    protected Login loginWithCredentials(String clientId, String partnerProfileId, String appId, String verToken, boolean isFixedWidth) {
        Login result = null;

        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        result = PlayFiIHeartRadioSDKJNI.login3rdParty(clientId, partnerProfileId, appId, verToken, isFixedWidth, exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        if(result != null) {
            if(result.getErrors() != null) {
                exception.setErrorEnum(result.getErrors()[0].getCode());
                throw exception;
            } else {
                // profileId is set here, and userName and password from an earlier login are
                // cleared so that relogin cannot use another account's credentials.
                this.profileId = String.valueOf(result.getProfileId());
                this.userName = null;
                this.password = null;
            }
        }

        return result;
    }

    protected void logout() {
        // Create exception object
        IHeartRadioException exception = new IHeartRadioException();

        // Call JNI method
        PlayFiIHeartRadioSDKJNI.logout(exception);

        // Evaluate exception
        if(exception.getIHeartRadioErrorEnum() != null) {
            throw exception;
        }

        // Cleared only after the native logout succeeds. If it throws, the fields stay set and
        // isLoggedIn remains true.
        userName = null;
        password = null;
        profileId = null;
    }

    protected void clearSession() {
        // cleanup takes no exception object, so the fields are always cleared, whatever the native
        // side does.
        PlayFiIHeartRadioSDKJNI.cleanup();

        userName = null;
        password = null;
        profileId = null;
    }

    protected boolean isLoggedIn() {
        // True for a complete username and password pair, or for a profile id alone. Having only
        // one of username or password is not enough.
        return (userName != null && password != null) || profileId != null;
    }

    // Logs in again on session errors and asks for a retry; any other error is thrown
    private boolean shouldRetryAfterRelogin(IHeartRadioException exception) {
        // Only IHEARTRADIO_USER_LOGGED_OUT and IHEARTRADIO_INVALID_USER count as session errors
        // that earn a retry.
        boolean retry = false;
        if(exception.getIHeartRadioErrorEnum() != null) {
            if(exception.getIHeartRadioErrorEnum() == IHeartRadioResult.IHEARTRADIO_USER_LOGGED_OUT || exception.getIHeartRadioErrorEnum() == IHeartRadioResult.IHEARTRADIO_INVALID_USER) {
                // Logs in again with the cached userName and password. Without them the original
                // session error is thrown. If this login fails, its exception leaves the caller's
                // loop in place of the original session error, and true is never returned. On
                // success it stores the same credentials again.
                if(userName == null || password == null) {
                    throw exception;
                }
                login(userName, password);
                retry = true;
            } else {
                throw exception;
            }
        }
        return retry;
    }

    // On a favorites-not-found error, re-creates the station by its type and asks for a retry
    private boolean recoverFavoriteNotFound(String authToken, String station_id, String stationTypeCode, IHeartRadioException exception) {
        // Returns true only for IHEARTRADIO_FAVORITES_NOT_FOUND. No error, or any other error,
        // gives false, and the exception is left for the relogin check that follows.
        boolean recoveredFavoriteNotFound = false;
        if(exception.getIHeartRadioErrorEnum() != null) {
            if(exception.getIHeartRadioErrorEnum() == IHeartRadioResult.IHEARTRADIO_FAVORITES_NOT_FOUND) {
                // The string must match an enum constant name exactly. An unknown name throws
                // IllegalArgumentException and null throws NullPointerException, and either one
                // leaves addStationToFavorite through its loop.
                StationTypeCode stationTypeCodeEnum = StationTypeCode.valueOf(stationTypeCode);
                switch (stationTypeCodeEnum) {
                    case LR:
                    case LRRM:
                    case DL:
                        // authToken must parse as a decimal int here, otherwise Integer.valueOf
                        // throws NumberFormatException. addLiveRadio runs its own relogin loop and
                        // throws on other errors, which also ends the outer favorite loop.
                        addLiveRadio(Integer.valueOf(authToken), station_id);
                        recoveredFavoriteNotFound = true;
                        break;
                    case CR:
                    case TRACK:
                    case ARTIST:
                    case FEATURED_STATION:
                        // With no current custom radio, nothing is sent for these types.
                        if(IHeartRadioSingleton.getInstance().getCurrentCustomRadio() != null) {
                            CustomRadio customRadio = IHeartRadioSingleton.getInstance().getCurrentCustomRadio();
                            // createCustomRadio re-creates the station from its seeds and name,
                            // with its own relogin loop.
                            createCustomRadio(customRadio.getArtistSeed(), customRadio.getTrackSeed(), customRadio.getFeaturedSeed(), customRadio.getRadioStationName());
                            recoveredFavoriteNotFound = true;
                        }
                        break;
                    case CT:
                    case PODCAST:
                        // Same int-parsing rule as the live radio branch. isSync is always false
                        // on this path.
                        addTalkStation(Integer.valueOf(authToken), false);
                        recoveredFavoriteNotFound = true;
                        break;
                    default:
                        break;
                }
                // Set only in the branches that sent a recovery call. In the default branch and
                // with no current custom radio, false is returned and the error goes on to the
                // relogin check.
            }
        }
        return recoveredFavoriteNotFound;
    }

}
