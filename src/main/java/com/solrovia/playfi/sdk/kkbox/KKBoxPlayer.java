package com.solrovia.playfi.sdk.kkbox;

import android.content.Context;
import android.text.TextUtils;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The KKBOX engine behind {@link PlayFiSdk}: the session (KKBoxApi over the KKBOX servers), the station
 * categories, stations and playlists, the favorite stations (local database), and the songs it plays in a zone,
 * one after the other, through the player.
 */
class KKBoxPlayer implements PlaybackHandler {

    private final KKBoxApi api = new KKBoxApi();
    private final KKBoxConfig config = new KKBoxConfig();
    private KKBoxFavoriteDataSource favorites;
    private volatile boolean active;
    /** The last channel.php answer: "category_list", "channel_list" and "play_list". */
    private HashMap<String, List<Object>> channelDetails;
    private Channel currentChannel;
    private Song[] songs = new Song[0];
    private int index;
    private Modes.Mode mode;
    private ZoneType zone;

    private static class Holder {
        private static final KKBoxPlayer INSTANCE = new KKBoxPlayer();
    }

    static KKBoxPlayer getInstance() {
        return Holder.INSTANCE;
    }

    /** Opens the favorites and hands the player the KKBOX playback hooks (once). */
    synchronized void initialize(Context context) {
        if (favorites == null) {
            favorites = new KKBoxFavoriteDataSource(context);
            favorites.open();
            PlayerManager.getInstance().sendEvent(391747, new Object[]{this});
        }
    }

    /** Signs in; the session stays only for a trial or paying membership. */
    MembershipType login(String user, String pass) throws KKBoxException {
        MembershipType membership = api.login(config, user, pass);
        active = membership == MembershipType.TRIAL_MEMBERSHIP || membership == MembershipType.PAYING_MEMBERSHIP;
        return membership;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /** Logs out: the session is forgotten. Returns whether there was one. */
    boolean isLoggedIn() {
        boolean wasActive = active;
        active = false;
        config.setSessionId(null);
        return wasActive;
    }

    private List<Object> details(String key) {
        List<Object> list = channelDetails == null ? null : channelDetails.get(key);
        return list != null ? list : new ArrayList<Object>();
    }

    CategoryList getCategories() throws KKBoxException {
        channelDetails = api.getCategoriesAndChannels(config);
        List<Object> categories = details("category_list");
        CategoryList result = new CategoryList();
        result.setCategories(categories.toArray(new Category2[0]));
        result.setCount(categories.size());
        return result;
    }

    /** The stations whose ids the category lists (comma separated). */
    ChannelList getCategory(Category2 category) {
        List<String> ids = Arrays.asList(category.getId().split(","));
        List<Channel> channels = new ArrayList<>();
        for (Object channel : details("channel_list")) {
            if (ids.contains(((Channel) channel).getId())) {
                channels.add((Channel) channel);
            }
        }
        ChannelList result = new ChannelList();
        result.setChannels(channels.toArray(new Channel[0]));
        result.setCount(channels.size());
        return result;
    }

    /** The user's KKBOX playlists. */
    ChannelList2 getChannels() throws KKBoxException {
        channelDetails = api.getCategoriesAndChannels(config);
        List<Object> playlists = details("play_list");
        ChannelList2 result = new ChannelList2();
        result.setChannels(playlists.toArray(new Channel[0]));
        result.setCount(playlists.size());
        return result;
    }

    SongList getSongs(String channelId) throws KKBoxException {
        return toSongList(api.getChannelSongs(config, channelId));
    }

    SongList searchMusic(String keyword) throws KKBoxException {
        return toSongList(api.searchMusic(config, keyword));
    }

    private static SongList toSongList(List<Song> list) {
        SongList result = new SongList();
        result.setSongs(list.toArray(new Song[0]));
        result.setCount(list.size());
        return result;
    }

    /**
     * Plays in the zone: in CHANNEL_MODE the songs of the channel with that id, in SONG_MODE the song with that
     * content id among the songs set, and then the songs after it.
     */
    synchronized void play(String sourceID, Modes.Mode mode, ZoneType zone) throws KKBoxException {
        if (mode == Modes.Mode.CHANNEL_MODE) {
            songs = getSongs(sourceID).getSongs();
            index = 0;
        } else {
            index = -1;
            for (int i = 0; i < songs.length; i++) {
                if (songs[i].getContentId().equals(sourceID)) {
                    index = i;
                }
            }
        }
        if (index < 0 || index >= songs.length) {
            throw new KKBoxException(ResultCode.UNABLE_TO_PLAY_ANY_SONG);
        }
        this.mode = mode;
        playSong(zone);
    }

    /** Asks a ticket for the current song and has the player play its stream in the zone. */
    private void playSong(ZoneType zone) throws KKBoxException {
        Song song = songs[index];
        HashMap<String, String> ticket = api.requestSongTicket(config, song.getContentId());
        if (TextUtils.isEmpty(ticket.get("ticket"))) {
            throw new KKBoxException(ResultCode.UNABLE_TO_PLAY_ANY_SONG);
        }
        String url = api.buildSongUrl(config, ticket.get("ticket"), ticket.get("mtime"), ticket.get("mkey"));
        PlayerResult result = PlayerManager.getInstance().play(url, song.getSongName(), song.getArtistName(),
                song.getAlbumName(), null, MediaType.KKBOX_MEDIA, zone);
        if (result != PlayerResult.NO_ERROR) {
            throw new KKBoxException(ResultCode.UNABLE_TO_PLAY_ANY_SONG);
        }
        this.zone = zone;
    }

    /**
     * Goes on to the next song (after a channel's last song, its first again; search results end). The session is
     * checked first; a failed check or song is reported to KKBoxManager.
     */
    synchronized boolean playNextSong(ZoneType zone) {
        if (!containsItem(zone) || (mode == Modes.Mode.SONG_MODE && index + 1 >= songs.length)) {
            return false;
        }
        ResultCode check = api.reLogin(config);
        if (check != ResultCode.SUCCESS) {
            isLoggedIn();
            KKBoxManager.getInstance().setStatus(check, zone);
            return false;
        }
        index = (index + 1) % songs.length;
        return playAgain(zone);
    }

    /** Goes back to the song before, if there is one. */
    synchronized boolean playPreviousSong(ZoneType zone) {
        if (!containsItem(zone) || index == 0) {
            return false;
        }
        index--;
        return playAgain(zone);
    }

    private boolean playAgain(ZoneType zone) {
        try {
            playSong(zone);
            return true;
        } catch (KKBoxException e) {
            KKBoxManager.getInstance().setStatus(e.getErrorCode(), zone);
            return false;
        }
    }

    /** Whether KKBOX plays its songs in the zone. */
    boolean containsItem(ZoneType zone) {
        return active && zone == this.zone && songs.length > 0;
    }

    @Override
    public void pause() {
        if (zone != null) {
            PlayerManager.getInstance().pause(zone);
        }
    }

    @Override
    public void resume() {
        if (zone != null) {
            PlayerManager.getInstance().resume(zone);
        }
    }

    // The player's hooks for KKBOX media

    @Override
    public boolean canGoNext(MediaType mediaType, boolean b, ZoneType zoneType) {
        return containsItem(zoneType);
    }

    @Override
    public boolean canGoPrevious(MediaType mediaType, boolean b, ZoneType zoneType) {
        return containsItem(zoneType);
    }

    @Override
    public boolean gotoNext(MediaType mediaType, boolean userSkip, ZoneType zoneType) {
        return playNextSong(zoneType);
    }

    @Override
    public boolean skipPrevious(MediaType mediaType, boolean rewind, ZoneType zoneType) {
        return playPreviousSong(zoneType);
    }

    // Favorite stations

    boolean isFavorite(Channel channel) {
        for (Channel favorite : favorites.getFavorites()) {
            if (favorite.getId().equals(channel.getId())) {
                return true;
            }
        }
        return false;
    }

    boolean addFavorite(Channel channel) {
        return favorites.createFavorite(channel);
    }

    boolean removeFavorite(Channel channel) {
        return favorites.deleteFavorite(channel);
    }

    ChannelResult getFavorites() {
        List<Channel> list = favorites.getFavorites();
        ChannelResult result = new ChannelResult();
        result.setChannels(list.toArray(new Channel[0]));
        result.setCount(list.size());
        return result;
    }

    // What plays

    void setChannel(Channel channel) {
        currentChannel = channel;
    }

    Channel getCurrentChannel() {
        return currentChannel;
    }

    void setSongs(Song[] songs) {
        this.songs = songs;
    }

    void setIndex(int index) {
        this.index = index;
    }

    Song getCurrentSong() {
        return index >= 0 && index < songs.length ? songs[index] : null;
    }

    Modes.Mode getMode() {
        return mode;
    }

    // The account and the servers

    /** The package of the KKBOX app. */
    String getToken() {
        return config.getAppId();
    }

    String getSessionId() {
        return config.getSessionId();
    }

    String getRegion() {
        return Locale.getDefault().getCountry();
    }

    String getCountry() {
        return Locale.getDefault().getDisplayCountry();
    }

    HashMap<String, String> getLoginInfo() {
        HashMap<String, String> info = new HashMap<>();
        info.put("uid", config.getAuthToken());
        info.put("sid", config.getSessionId());
        return info;
    }

    void setUserId(String userId) {
        config.setAuthToken(userId);
    }

    String getServerUrl() {
        return "http://" + config.getServerHost();
    }
}
