package com.solrovia.playfi.sdk.controller;

/**
 * The player side of a zone's stream, as the controller sees it. The controller keeps the per-zone streaming flags
 * here; the player (PlayerManager, handed in through {@link PlayFiController#initialize}) extends this class and does
 * the playback work: it pushes audio to the speaker's audio port and reports each chunk with
 * {@link #sendTrackDataAck(int, int)}, and it answers the transport requests that come from the speaker.
 */
public abstract class PublicPlayer {

    private static final int ZONES = ControllerEnums.ZoneType.values().length;

    private final boolean[] waitingForMetadata = new boolean[ZONES];
    private final boolean[] justSentTrackChanged = new boolean[ZONES];
    private final boolean[] handlingTrackDataRequest = new boolean[ZONES];
    private final boolean[] inStreamData = new boolean[ZONES];
    private final boolean[] inSeekTo = new boolean[ZONES];
    private final boolean[] transcodingCompleted = new boolean[ZONES];
    private final boolean[] alreadySentAllTheData = new boolean[ZONES];
    private final boolean[] dataRequested = new boolean[ZONES];
    private final boolean[] pastFirstChunk = new boolean[ZONES];
    private final boolean[] trackDataRequestDeferred = new boolean[ZONES];
    private final String[] primaryIpAddress = new String[ZONES];

    // ---- playback work, done by the player ----

    /**
     * Streams the first chunk of the current track to the zone's audio port, then acks it. The player marks the data
     * as requested ({@link #setDataRequested}) while it produces the track's data.
     */
    public abstract void sendFirstChunk(int zone);

    /** Streams the next chunk; at the end of the track sets transcoding completed and acks 0. */
    public abstract void sendNextChunk(int zone);

    public abstract boolean playNextTrack(int zone, boolean userSkip, boolean endOfTrack, boolean fromSpeaker);

    public abstract boolean playPreviousTrack(int zone, boolean rewind);

    public abstract void toggleShuffle(int zone);

    public abstract void toggleRepeat(int zone);

    /** Pauses the zone's source (the speaker has been asked to pause). */
    public abstract void pause(int zone);

    public abstract void resumeRemotePlayback(int zone, boolean fromSpeaker);

    public abstract boolean isLocalPlayback(int zone);

    public abstract boolean isRemotePlayback(int zone);

    public abstract boolean canSkipTrack(int zone);

    public abstract TrackInfo getCurrentTrack(int zone);

    /** The metadata line sent with METADATA_RESPONSE: the track title and artist. */
    public String getMetadata(int zone) {
        TrackInfo track = getCurrentTrack(zone);
        return track == null ? "" : track.getSongName() + " - " + track.getArtistName();
    }

    public String getAlbumName(int zone) {
        TrackInfo track = getCurrentTrack(zone);
        return track == null ? "" : track.getAlbumName();
    }

    public String getGenreName(int zone) {
        TrackInfo track = getCurrentTrack(zone);
        return track == null ? "" : track.getGenreName();
    }

    // ---- notifications from the controller; the player overrides those it needs ----

    /** The zone is paired: its track may be set up. */
    public void prepareTrack(int zone) {
    }

    /** The speaker's audio port for the zone is known. */
    public void openStream(String host, int port, int zone) {
    }

    public void onTrackChangedSent(int zone) {
    }

    public void onTrackChanged(int zone) {
    }

    public void onSecondChunkRequested(int zone) {
    }

    public void onPlaybackStarted(int zone) {
    }

    public void onPlaybackPaused(int zone) {
    }

    public void notifyPaused(int zone) {
    }

    public void notifyResumed(int zone) {
    }

    public void onBufferUnderrun(int zone) {
    }

    /** The zone lost its speaker (unpaired, taken over, lost): its stream stops. */
    public void onZoneReleased(int zone) {
    }

    // ---- helpers for the player ----

    /** Acks the chunk just streamed: bytes sent, 0 when all the track's data has been sent. */
    protected final void sendTrackDataAck(int zone, int bytes) {
        PlayerSingleton.getInstance().sendTrackDataAck(zone, bytes);
    }

    // ---- streaming state ----

    public void setWaitingForMetadata(boolean value, int zone) {
        waitingForMetadata[zone] = value;
    }

    public boolean getJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(int zone) {
        return justSentTrackChanged[zone];
    }

    public void setJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(boolean value, int zone) {
        justSentTrackChanged[zone] = value;
    }

    public boolean isCurrentlyHandlingTrackDataRequest(int zone) {
        return handlingTrackDataRequest[zone];
    }

    public void setCurrentlyHandlingTrackDataRequest(boolean value, int zone) {
        handlingTrackDataRequest[zone] = value;
    }

    public boolean isInStreamData(int zone) {
        return inStreamData[zone];
    }

    public void setInStreamData(boolean value, int zone) {
        inStreamData[zone] = value;
    }

    public boolean isInSeekTo(int zone) {
        return inSeekTo[zone];
    }

    public void setInSeekTo(boolean value, int zone) {
        inSeekTo[zone] = value;
    }

    public boolean getTranscodingCompleted(int zone) {
        return transcodingCompleted[zone];
    }

    public void setTranscodingCompleted(boolean value, int zone) {
        transcodingCompleted[zone] = value;
    }

    public boolean getAlreadySentAllTheData(int zone) {
        return alreadySentAllTheData[zone];
    }

    public void setAlreadySentAllTheData(boolean value, int zone) {
        alreadySentAllTheData[zone] = value;
    }

    public boolean isDataRequested(int zone) {
        return dataRequested[zone];
    }

    public void setDataRequested(boolean value, int zone) {
        dataRequested[zone] = value;
    }

    public void setPastFirstChunk(boolean value, int zone) {
        pastFirstChunk[zone] = value;
    }

    public boolean isTrackDataRequestDeferred(int zone) {
        return trackDataRequestDeferred[zone];
    }

    public void setTrackDataRequestDeferred(boolean value, int zone) {
        trackDataRequestDeferred[zone] = value;
    }

    public void setPrimaryIpAddress(String address, int zone) {
        primaryIpAddress[zone] = address;
    }
}
