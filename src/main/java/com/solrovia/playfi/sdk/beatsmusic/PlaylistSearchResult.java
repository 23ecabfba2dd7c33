package com.solrovia.playfi.sdk.beatsmusic;

public class PlaylistSearchResult extends SearchResult{

    private Playlist2 playlist;

    /**
     * Prefixes the base output; the playlist field is not printed.
     */
    public String toString(){
        return "BeatsMusicPlaylistSearchResult - " + super.toString();
    }

    public Playlist2 getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist2 playlist) {
        this.playlist = playlist;
    }
}
