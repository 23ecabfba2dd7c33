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
        SIRIUSXM_EPISODE, SONGZA_MEDIA, SPOTIFY_MEDIA, TIDAL_MEDIA, VTUNER_AUTOMATED_TEST, EXTERNAL_STREAMING_MEDIA;

        /**
         * The media type of a number sent between phones and speakers (its ordinal); NO_MEDIA for
         * an unknown number.
         */
        public static MediaType fromValue(int value) {
            return value >= 0 && value < values().length ? values()[value] : NO_MEDIA;
        }
    }

    /**
     * Outcome of a play request; the recorder's check codes are these ordinals. The order is the
     * one of the queue's PlayQueueResult, which maps them by ordinal.
     */
    public enum PlayerResult {
        NO_ERROR, FILE_SIZE_TOO_SMALL, AUDIO_DURATION_TOO_SHORT, BIT_RATE_NOT_SUPPORTED, SAMPLE_RATE_NOT_SUPPORTED,
        NUMBER_OF_CHANNELS_NOT_SUPPORTED, BIT_DEPTH_NOT_SUPPORTED, UNKNOWN_FILE_FORMAT, UNSUPPORTED_FILE_FORMAT,
        INVALID_URL, ERROR_IN_CHECKTYPE, INVALID_METADATA, PLAYER_IS_BUSY, COULD_NOT_CONNECT_TO_STREAMING_SERVER,
        UNSUPPORTED
    }

    /**
     * A source named by a {@link MediaSource}; each has the name of its {@link MediaType}.
     */
    public enum Source {
        LOCAL_MEDIA
    }
}
