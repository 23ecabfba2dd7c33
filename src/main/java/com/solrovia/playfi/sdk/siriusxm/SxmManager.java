/*
 * Public front for the SxmService session features: most methods forward to the one shared
 * SxmService and return its result or exception unchanged. The constructor also fills providers
 * with the two source singletons. Three methods add logic of their own: getFilteredPlaylist and
 * getAllChannels match guide entries against the service's channel list through matchChannels, and
 * getShowsPage reshapes the service's show records into a BrowseResponse2 filtered by playing
 * state.
 */
package com.solrovia.playfi.sdk.siriusxm;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SxmManager {

    /**
     * Filled once in the constructor with the player source and the browse source singletons.
     */
    private List<MediaSource> providers = new ArrayList<>();
    /**
     * Obtained once at construction; every delegating method uses this same service.
     */
    private SxmService sessionManager;

    private SxmManager() {
        sessionManager = SxmService.getInstance();

        providers.add(SiriusXmPlayerSource.getInstance());
        providers.add(SiriusXmSource.getInstance());
    }

    /**
     * The nested holder gives lazy, thread-safe creation of the single manager on the first call.
     */
    public static SxmManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final SxmManager instance = new SxmManager();
    }

    /**
     * isProduction is passed on as given; the result and any SiriusXmException come straight from
     * the service.
     */
    public boolean initialize(Context context, boolean isProduction) throws SiriusXmException {
        return sessionManager.initialize(context, isProduction);
    }

    /**
     * Readiness here is only the service's supported-partner check.
     */
    public boolean isReady() {
        return sessionManager.isSupportedPartner();
    }

    public boolean isAuthenticated() {
        return sessionManager.isAuthenticated();
    }

    public ZoneType getCurrentSource() {
        return sessionManager.getCurrentSource();
    }

    public CategoryResultSet getChannelGuide() throws SiriusXmException {
        return sessionManager.getChannelGuide();
    }

    public boolean login(String username, String password, boolean force, SiriusXmCallback callback) throws SiriusXmException {
        return sessionManager.login(username, password, force, callback);
    }

    public boolean logOut() throws SiriusXmException {
        // Always signs out with both flags set.
        return sessionManager.logOut(true, true);
    }

    public boolean hasActiveSubscription() {
        return sessionManager.hasActiveSubscription();
    }

    public String getForgotPasswordUrl() {
        return sessionManager.getForgotPasswordUrl();
    }

    public String getManageAccountUrl() {
        return sessionManager.getManageAccountUrl();
    }

    public String getServerUrl() {
        return sessionManager.getServerUrl();
    }

    public TrackInfoArray getPlaylist(ChannelList track) {
        return sessionManager.getPlaylist(track);
    }

    /**
     * Returns the service channels that match the given list's items, through matchChannels. A
     * null track or a null channel list returns the new TrackInfoArray without setTrackInfos
     * having been called.
     */
    public TrackInfoArray getFilteredPlaylist(ChannelList track) {
        TrackInfoArray tracks = new TrackInfoArray();

        // Fetched only for the null check; matchChannels fetches the list again itself.
        List<TrackInfo> channels = getChannels();

        if (track != null && channels != null) {

            List<TrackInfo> filteredChannels = matchChannels(track);

            tracks.setTrackInfos(filteredChannels.toArray(new TrackInfo[filteredChannels.size()]));
        }

        return tracks;
    }


    /**
     * Collects matched channels from every non-null category of the channel guide after index 0,
     * in guide order, into one TrackInfoArray. A channel that matches items in several categories
     * is added once per match.
     */
    public TrackInfoArray getAllChannels() {
        TrackInfoArray result = new TrackInfoArray();
        List<TrackInfo> trackInfos = new ArrayList<>();
        List<TrackInfo> channels = getChannels();

        if (channels != null) {
            try {
                // If the guide request throws, the stack trace is printed and result is returned
                // without setTrackInfos having been called.
                CategoryResultSet categoryResultSet = getChannelGuide();
                int maxCategoryIndex = 0;

                // A null category array leaves the maximum at 0, so the loop is skipped and an
                // empty array is set.
                if (categoryResultSet.getCategories() != null) {
                    maxCategoryIndex = categoryResultSet.getCategories().length;
                }

                // The first category is skipped
                for (int categoryIndex = 1; categoryIndex < maxCategoryIndex; categoryIndex++) {
                    // Null slots in the category array are skipped.
                    if (categoryResultSet.getCategories()[categoryIndex] != null) {
                        TrackList categoryList = categoryResultSet.getCategories()[categoryIndex];

                        for (int trackIndex = 0; trackIndex < categoryList.getTracks().size(); trackIndex++) {
                            // Each track entry is cast to ChannelList; an entry of another type
                            // throws ClassCastException, which the catch below does not handle.
                            trackInfos.addAll(matchChannels((ChannelList) categoryList.getTracks().get(trackIndex)));
                        }
                    }
                }

                result.setTrackInfos(trackInfos.toArray(new TrackInfo[trackInfos.size()]));

            } catch (SiriusXmException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Pairs each item of the given list with every service channel whose track ID equals the
     * item's image URL, ignoring case, and returns those channels in item order. Each matched
     * channel has its service token set from the item's episodes and its track set to the given
     * list. A channel matching several items is added once per item.
     */
    private List<TrackInfo> matchChannels(ChannelList track) {
        List<TrackInfo> channels = getChannels();
        List<TrackInfo> filteredChannels = new ArrayList<>();

        if (channels != null && track != null) {
            for (ShowDetails2 inf : track.getItems()) {
                for (int channelIndex = 0; channelIndex < channels.size(); channelIndex++) {
                    TrackInfo info = channels.get(channelIndex);
                    // Each item needs a non-null image URL, since it is dereferenced here.
                    if (inf.getImageUrl().equalsIgnoreCase(info.getTrackId())) {
                        // With three or more episodes the token comes from the third one, with one
                        // or two from the first, and with none or a null list it is left
                        // unchanged; for example episodes [a, b, c, d] give c's value and [a, b]
                        // give a's.
                        if (inf.getEpisodes() != null && inf.getEpisodes().size() > 2) {
                            info.getServiceInfo().setToken(inf.getEpisodes().get(2).getValue());
                        } else if (inf.getEpisodes() != null && !inf.getEpisodes().isEmpty()) {
                            info.getServiceInfo().setToken(inf.getEpisodes().get(0).getValue());
                        }
                        info.setTrack(track);
                        filteredChannels.add(info);
                    }
                }
            }
        }

        return filteredChannels;
    }

    public Object getCurrentMetadata() {
        return sessionManager.getCurrentMetadata();
    }

    public int getPlaybackPosition() {
        return sessionManager.getPlaybackPosition();
    }

    public HashMap<String, String> getQueryParams() {
        return sessionManager.getQueryParams();
    }

    public TrackInfoArray fetchNextPlaylist() throws SiriusXmException {
        return sessionManager.fetchNextPlaylist();
    }

    public TrackInfoArray fetchPlaylist(TrackInfo[] track) {
        return sessionManager.fetchPlaylist(track);
    }

    public BrowseResponse2 getNowPlaying() {
        return sessionManager.getNowPlaying();
    }

    public boolean addFavorite(Object target) {
        return sessionManager.addFavorite(target);
    }

    public boolean removeFavorite(Object target) {
        return sessionManager.removeFavorite(target);
    }

    public boolean isValidObject(Object obj) throws SiriusXmException {
        return sessionManager.isValidObject(obj);
    }

    public void clearCache() {
        sessionManager.clearCache();
    }

    /**
     * Fetches shows for the given page and offset and returns a BrowseResponse2 holding the raw
     * type-and-record groups, every record, and a flat episode list filtered by showBrowseType.
     * FEATURED_SHOW keeps episodes that are not playing; every other browse type keeps those that
     * are. When the service returns null, categories and records are set to empty lists and the
     * groups are left unset.
     */
    public BrowseResponse2 getShowsPage(SxmTypes.ShowBrowseType showBrowseType, int page, int offset) throws SiriusXmException {
        BrowseResponse2 showList = new BrowseResponse2();
        List<TypeAndRecords> shows = sessionManager.getShows(page, offset);
        List<NowPlaying> categories = new ArrayList<>();
        List<ShowDetails> records = new ArrayList<>();

        if (shows != null) {
            showList.setTypesAndRecords(shows.toArray(new TypeAndRecords[shows.size()]));
            TypeAndRecords[] typeAndRecords = showList.getTypesAndRecords();

            // Iterates the array just stored on showList, so the order follows the service's list.
            for (TypeAndRecords record : typeAndRecords) {
                // getRecords and getEpisodes are iterated directly, so neither may return null.
                for (ShowDetails item : record.getRecords()) {
                    for (NowPlaying show : item.getEpisodes()) {
                        if (showBrowseType == SxmTypes.ShowBrowseType.FEATURED_SHOW) {
                            if (show.getPlaying() == false)
                                categories.add(show);
                        } else if (show.getPlaying()) {
                            categories.add(show);
                        }
                    }
                    // Each record is kept whatever its episodes are, even when none of them passed
                    // the filter.
                    records.add(item);
                }
            }
        }

        showList.setCategories(categories);
        showList.setRecords(records);
        return showList;
    }

    public boolean isPlaybackTimedOut() {
        return sessionManager.isPlaybackTimedOut();
    }

    public HashMap<String, String> getSavedLoginDetails() {
        return sessionManager.getSavedLoginDetails();
    }

    public boolean isLoggedIn() {
        return sessionManager.isLoggedIn();
    }

    public boolean isConfigLocked() {
        return sessionManager.isConfigLocked();
    }

    public void setMetadataListener(ResultsListener listener) {
        sessionManager.setMetadataListener(listener);
    }

    public void setPlaybackListener(ChannelsListener listener) {
        sessionManager.setPlaybackListener(listener);
    }

    public void resetSession() {
        sessionManager.resetSession();
    }

    public ShowByTypeResultSet getCurrentStation() {
        return sessionManager.getCurrentStation();
    }

    public ShowByTypeResultSet getNextStation() throws SiriusXmException {
        return sessionManager.getNextStation();
    }

    public ShowByTypeResultSet getPreviousStation() throws SiriusXmException {
        return sessionManager.getPreviousStation();
    }

    public ShowByTypeResultSet searchStations(String criteria, int page, int offsets) throws SiriusXmException {
        return sessionManager.searchStations(criteria, page, offsets);
    }

    public ShowByTypeResultSet getStationById(String Id){
        return sessionManager.getStationById(Id);
    }

    /**
     * The zone is passed through unchanged to the service.
     */
    public PlayerResult playChannel(TrackInfo trackInfo, ZoneType zone) throws SiriusXmException {
        return sessionManager.playChannel(trackInfo, zone);
    }

    public PlayerResult playTrack(NowPlaying epg, ZoneType zone) throws SiriusXmException {
        return sessionManager.playTrack(epg, zone);
    }

    /**
     * Also the list that getFilteredPlaylist, getAllChannels and matchChannels read; a null list
     * from the service makes them skip matching.
     */
    public List<TrackInfo> getChannels(){
        return sessionManager.getChannels();
    }
    public SxmTypes.ContentType getContentType(){
        return sessionManager.getContentType();
    }

    public void setContentType(SxmTypes.ContentType value){
        sessionManager.setContentType(value);
    }

    public String getNowPlayingArtist(){
        return sessionManager.getNowPlayingArtist();
    }

    public String getNowPlayingTitle(){
        return sessionManager.getNowPlayingTitle();
    }

    public PlayerResult getPlayerState() throws SiriusXmException {
        return sessionManager.getPlayerState();
    }

    public long getDuration(){
        return sessionManager.getDuration();
    }

    public void clearPlaybackState(){
        sessionManager.clearPlaybackState();
    }

    public boolean isPlaying(){
        return sessionManager.isPlaying();
    }

    public void setAutoPlay(boolean autoPlay){
        sessionManager.setAutoPlay(autoPlay);
    }

    public SxmTypes.PlayedState getPlayedState(String streamId){
        return sessionManager.getPlayedState(streamId);
    }

    public boolean isLive(){
        return sessionManager.isLive();
    }

    public SxmTypes.ConfigEnvironment getConfigEnvironment(){
        return sessionManager.getConfigEnvironment();
    }

    public void setConfigEnvironment(SxmTypes.ConfigEnvironment value){
        sessionManager.setConfigEnvironment(value);
    }

    public String getPropertyValue(String propertyName){
        return sessionManager.getPropertyValue(propertyName);
    }

    public int getSecondsBehindLive(){
        return sessionManager.getSecondsBehindLive();
    }

    public String getSessionId(){
        return sessionManager.getSessionId();
    }

    public boolean isSessionValid(){
        return sessionManager.isSessionValid();
    }

    public long getTimestamp(){
        return sessionManager.getTimestamp();
    }

    public String getSupportPhone(){
        return sessionManager.getSupportPhone();
    }

    public boolean isSeeking(){
        return sessionManager.isSeeking();
    }

    /**
     * Forwards release to the shared service; the manager keeps its service reference and provider
     * list afterward.
     */
    public void release(){
        sessionManager.release();
    }

    public ShowByTypeResultSet getLastStation() {
        return sessionManager.getLastStation();
    }

    public ShowByTypeResultSet getFirstStation() {
        return sessionManager.getFirstStation();
    }
}
