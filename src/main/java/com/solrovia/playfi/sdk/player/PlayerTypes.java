package com.solrovia.playfi.sdk.player;

/**
 * Media types, results and sources of the player.
 */
public class PlayerTypes {

    /**
     * The kind of media a zone plays, one a music service (or the phone's own library).
     */
    public enum MediaType {
        NO_MEDIA, LOCAL_MEDIA, VTUNER_RADIO, VTUNER_PODCAST, DLNA_MEDIA, AMAZON_TRACK, AMAZON_RADIO, BEATS_MEDIA,
        DEEZER_TRACK, DEEZER_RADIO, DEEZER_ARTIST, DEEZER_USER, DROPBOX_MEDIA, GOOGLE_PLAY_MEDIA,
        IHEARTRADIO_LIVE_RADIO, IHEARTRADIO_CUSTOM_RADIO, IHEARTRADIO_CUSTOM_TALK, JUKE_TRACK, JUKE_RADIO,
        KKBOX_MEDIA, PANDORA_MEDIA, QOBUZ_TRACK, QQMUSIC_MEDIA, RHAPSODY_TRACK, RHAPSODY_RADIO, SIRIUSXM_RADIO,
        SIRIUSXM_EPISODE, SONGZA_MEDIA, SPOTIFY_MEDIA, TIDAL_MEDIA
    }

    /**
     * Outcome of a play request.
     */
    public enum PlayerResult {
        NO_ERROR, INVALID_URL, ERROR_IN_CHECKTYPE, INVALID_METADATA, FILE_SIZE_TOO_SMALL,
        COULD_NOT_CONNECT_TO_STREAMING_SERVER, AUDIO_DURATION_TOO_SHORT
    }

    /**
     * A source named by a {@link MediaSource}; each has the name of its {@link MediaType}.
     */
    public enum Source {
        LOCAL_MEDIA
    }
}
