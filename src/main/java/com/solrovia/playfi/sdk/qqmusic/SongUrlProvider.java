package com.solrovia.playfi.sdk.qqmusic;

/**
 * Builds the stream addresses of the songs.
 */
public class SongUrlProvider {

    private static final SongUrlProvider INSTANCE = new SongUrlProvider();

    public final UrlBuilder urlBuilder = new UrlBuilder();

    public static SongUrlProvider getInstance() {
        return INSTANCE;
    }

    public static class UrlBuilder {

        /**
         * The address the song streams from, in the given quality (1 standard, 4 high).
         */
        public String getSongUrl(String songId, int quality) {
            return PlayerManager.serviceUrl("song/stream", "id", songId, "quality", quality);
        }
    }
}
