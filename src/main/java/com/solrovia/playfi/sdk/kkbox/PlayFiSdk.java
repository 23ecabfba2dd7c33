/*
 * Public entry point of the KKBOX integration: a lazily created singleton that, apart from
 * getSources, forwards each instance method unchanged to the one KKBoxPlayer instance and returns
 * its result. It also exposes a list of media sources whose only entry is the KKBoxMediaSource
 * singleton, added in the constructor.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.MediaSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayFiSdk {

    /**
     * Filled once in the constructor; getSources returns this same list object each time, not a
     * copy.
     */
    private final List<MediaSource> playerList = new ArrayList<>();

    /**
     * Fetched when the singleton is built; every forwarding method goes through this one player.
     */
    private final KKBoxPlayer delegate = KKBoxPlayer.getInstance();

    /**
     * Holder idiom: INSTANCE is created when Holder is first loaded, on the first getInstance
     * call, and JVM class initialization makes that happen once even with concurrent callers.
     */
    private static class Holder {
        private static final PlayFiSdk INSTANCE = new PlayFiSdk();
    }

    private PlayFiSdk() {
        playerList.add(KKBoxMediaSource.getInstance());
    }

    public static PlayFiSdk getInstance() {
        return PlayFiSdk.Holder.INSTANCE;
    }

    /** The KKBOX media source, for the player. */
    public List<MediaSource> getSources() {
        return playerList;
    }

    public void initialize(Context context) {
        delegate.initialize(context);
    }

    /**
     * KKBox authentication
     *
     * @param user
     *      KKBox user id
     * @param pass
     *      KKBox user password
     * @throws KKBoxException
     */
    public MembershipType login(String user, String pass) throws KKBoxException {
        return delegate.login(user, pass);
    }

    public CategoryList getCategories() throws KKBoxException {
        return delegate.getCategories();
    }

    /**
     * Unlike getCategories, this declares no KKBoxException.
     */
    public ChannelList getCategory(Category2 c) {
        return delegate.getCategory(c);
    }

    public void play(String sourceID, Modes.Mode mode, ZoneType zone)
            throws KKBoxException {
        delegate.play(sourceID, mode, zone);
    }

    public SongList getSongs(String channelId) throws KKBoxException {
        return delegate.getSongs(channelId);
    }

    /** The songs whose name, artist or album matches the keyword. */
    public SongList searchMusic(String keyword) throws KKBoxException {
        return delegate.searchMusic(keyword);
    }

    public void setChannel(Channel channel) {
        delegate.setChannel(channel);
    }

    public boolean isActive() {
        return delegate.isActive();
    }

    public void setSongs(Song[] songs) {
        delegate.setSongs(songs);
    }

    public void setIndex(int index) {
        delegate.setIndex(index);
    }

    public Song getCurrentSong() {
        return delegate.getCurrentSong();
    }

    public Channel getCurrentChannel() {
        return delegate.getCurrentChannel();
    }

    public Modes.Mode getMode() {
        return delegate.getMode();
    }

    public ChannelList2 getChannels() throws KKBoxException {
        return delegate.getChannels();
    }

    public boolean addFavorite(Channel channel) {
        return delegate.addFavorite(channel);
    }

    public ChannelResult getFavorites() {
        return delegate.getFavorites();
    }

    public boolean removeFavorite(Channel channel) {
        return delegate.removeFavorite(channel);
    }

    public boolean isFavorite(Channel channel) {
        return delegate.isFavorite(channel);
    }

    public boolean isLoggedIn() {
        return delegate.isLoggedIn();
    }

    public String getToken() {
        return delegate.getToken();
    }

    public String getSessionId() {
        return delegate.getSessionId();
    }

    public String getRegion() {
        return delegate.getRegion();
    }

    public String getCountry() {
        return delegate.getCountry();
    }

    public HashMap<String, String> getLoginInfo() {
        return delegate.getLoginInfo();
    }

    public void setUserId(String userId) {
        delegate.setUserId(userId);
    }

    public String getServerUrl() {
        return delegate.getServerUrl();
    }
}
