/*
 * Tells the player and the now-playing screens what a music source can do. A source overrides
 * getSource (or getSourceType) and whichever of the capability methods its service uses;
 * everything else answers false. The first group of calls, which the app makes, combines those
 * overrides with OR, so overriding any one name for a capability is enough to switch it on. The
 * playing and paused checks do not ask the source; they ask the PlayerManager singleton whether
 * any zone holds this source's media type in that state.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * What a music source can do, as the player and the now-playing screens ask it. The services name
 * the same capability in several ways; each answers under the names it overrides, and the first
 * group of calls (the ones the app makes) combines them. All others answer false.
 */
public interface MediaSource {

    /**
     * Derived from getSourceType, so a source that only overrides getSource still reports a media
     * type here, and PlayerManager.getHandler matches handlers against this value.
     */
    default MediaType getMediaType() { return getSourceType(); }
    default boolean isAvailable() { return true; }
    /**
     * With neither method overridden this is true, because isAvailable defaults to true.
     */
    default boolean isEnabled() { return isAvailable(); }
    /**
     * Looks across every zone: true while any zone of this media type is PLAYING or STARTING; the
     * paused form below needs a zone in PAUSED.
     */
    default boolean isPlaybackPlaying() { return PlayerManager.getInstance().isMediaTypeInState(getMediaType(), false); }
    default boolean isPlaybackPaused() { return PlayerManager.getInstance().isMediaTypeInState(getMediaType(), true); }
    /**
     * For example, a source that overrides only canSeek to return true is seekable here, though
     * supportsSeek and the other two names still answer false.
     */
    default boolean isSeekable() { return supportsSeek() || canSeek() || isSeekSupported() || isSeekAllowed(); }
    default boolean isRepeatSupported() { return supportsRepeat() || canRepeat() || isRepeatable() || isRepeatAllowed(); }
    default boolean isShuffleSupported() { return supportsShuffle() || canShuffle() || isShuffleable() || isShuffleAllowed(); }
    default boolean isPauseSupported() { return supportsPause() || canPause() || isPausable() || isPauseAllowed(); }
    /**
     * Forward skipping has seven synonyms and backward skipping five; a source that only overrides
     * supportsSkip counts for next but not for previous.
     */
    default boolean isNextSupported() { return supportsNext() || supportsSkipNext() || supportsSkipForward() || canSkipForward() || isSkipForwardAllowed() || isSkippable() || supportsSkip(); }
    default boolean isPreviousSupported() { return supportsPrevious() || supportsSkipPrevious() || supportsSkipBack() || canSkipBackward() || isSkipBackwardAllowed(); }

    /**
     * Maps the Source constant to the MediaType constant of the same name through valueOf, which
     * throws IllegalArgumentException when MediaType has no constant with that name; a null source
     * gives NO_MEDIA.
     */
    default MediaType getSourceType() { return getSource() == null ? MediaType.NO_MEDIA : MediaType.valueOf(getSource().name()); }
    /**
     * Returning null here makes getSourceType, and so getMediaType, answer NO_MEDIA.
     */
    default PlayerTypes.Source getSource() { return null; }
    default boolean supportsSeek() { return false; }
    default boolean canSeek() { return false; }
    default boolean isSeekSupported() { return false; }
    default boolean isSeekAllowed() { return false; }
    default boolean supportsRepeat() { return false; }
    default boolean canRepeat() { return false; }
    default boolean isRepeatable() { return false; }
    default boolean isRepeatAllowed() { return false; }
    default boolean supportsShuffle() { return false; }
    default boolean canShuffle() { return false; }
    default boolean isShuffleable() { return false; }
    default boolean isShuffleAllowed() { return false; }
    default boolean supportsPause() { return false; }
    default boolean canPause() { return false; }
    default boolean isPausable() { return false; }
    default boolean isPauseAllowed() { return false; }
    default boolean supportsNext() { return false; }
    default boolean supportsSkipNext() { return false; }
    default boolean supportsSkipForward() { return false; }
    default boolean canSkipForward() { return false; }
    default boolean isSkipForwardAllowed() { return false; }
    default boolean isSkippable() { return false; }
    default boolean supportsSkip() { return false; }
    default boolean supportsPrevious() { return false; }
    default boolean supportsSkipPrevious() { return false; }
    default boolean supportsSkipBack() { return false; }
    default boolean canSkipBackward() { return false; }
    default boolean isSkipBackwardAllowed() { return false; }
    default boolean canStop() { return false; }
    default boolean isStoppable() { return false; }
    default boolean canResume() { return false; }
    default boolean supportsVolume() { return false; }
    default boolean isVolumeControlSupported() { return false; }
    default boolean supportsQueue() { return false; }
    default boolean isPlaylistSupported() { return false; }
    default boolean supportsTransportControls() { return false; }
    default boolean supportsRating() { return false; }
    default boolean supportsInstantMix() { return false; }
    default boolean supportsGrouping() { return false; }
    default boolean useMediaScanner() { return false; }
    default boolean requiresServerStreamUri() { return false; }
    default boolean requiresServerProxy() { return false; }
    default boolean isUrl() { return false; }
    default boolean isHls() { return false; }
    default boolean isLive() { return false; }
    default boolean hasMetadata() { return false; }
    default boolean isTrackSupported() { return false; }
    default boolean isStreamingSupported() { return false; }
    default boolean isStationSupported() { return false; }
    default boolean isRadioSupported() { return false; }
    default boolean isSearchSupported() { return false; }
    default boolean isFavoriteSupported() { return false; }
    default boolean isPlaybackSupported() { return false; }
    default boolean supportsFeatureC() { return false; }
    default boolean supportsFeatureD() { return false; }
    default boolean supportsFeatureE() { return false; }
    default boolean supportsFeatureF() { return false; }
    default boolean supportsFeatureG() { return false; }
    default boolean supportsFeatureH() { return false; }
}
