package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants.PlayEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays Rhapsody tracks and stations in a zone. It holds the play queue (or the station's tracks)
 * and its shuffle order, checks the account's rights and the single playback session before each
 * track, gets the track's stream from the service and hands it to the player, and reports each
 * play start and stop; a report the service cannot take is kept in the report store and sent with
 * the next one. Errors met while playing on go to {@link RhapsodyStateHolder}.
 * This is a singleton.
 */
class RhapsodyPlaybackManager implements PlaybackController {

    private static final RhapsodyPlaybackManager instance = new RhapsodyPlaybackManager();

    /** The client that playback sessions are opened for. */
    private static final String CLIENT_TYPE = "android";

    private final RhapsodyApi api = new RhapsodyApi();
    private final List<RhapsodyTrack> tracks = new ArrayList<>();
    /** The play order: indexes into tracks (the list order unless shuffled). */
    private final List<Integer> order = new ArrayList<>();
    private final List<Long> skips = new ArrayList<>();
    private int position = -1;
    private boolean shuffle;
    private MediaType mediaType = MediaType.RHAPSODY_TRACK;
    private ZoneType zone = ZoneType.ZONE_0;
    private RhapsodyStation station;
    private RhapsodyStationPlayback stationPlayback;
    private RhapsodyUserDetials user;
    private RhapsodySession session;
    private RhapsodyReportStore reportStore;
    private RhapsodyReport playing;
    private long playStart;

    static RhapsodyPlaybackManager getInstance() {
        return instance;
    }

    synchronized void setReportStore(RhapsodyReportStore reportStore) {
        this.reportStore = reportStore;
    }

    /**
     * Makes the tracks the queue, to start at the given index; shuffled, the whole queue plays in a
     * random order.
     */
    synchronized void setTracks(List<RhapsodyTrack> list, int index, boolean shuffled) {
        tracks.clear();
        tracks.addAll(list);
        station = null;
        stationPlayback = null;
        mediaType = MediaType.RHAPSODY_TRACK;
        shuffle = shuffled;
        order.clear();
        for (int i = 0; i < tracks.size(); i++) {
            order.add(i);
        }
        if (shuffle) {
            Collections.shuffle(order);
            position = 0;
        } else {
            position = index;
        }
    }

    /** Adds the tracks at the end of the queue. */
    synchronized void addTracks(List<RhapsodyTrack> list) {
        for (RhapsodyTrack track : list) {
            tracks.add(track);
            order.add(tracks.size() - 1);
        }
    }

    /** Takes the track at the list index out of the queue; the one that plays goes on. */
    synchronized void removeTrack(int index) {
        if (station != null || index < 0 || index >= tracks.size() || index == getCurrentIndex()) {
            return;
        }
        tracks.remove(index);
        int removed = order.indexOf(index);
        order.remove(removed);
        if (removed < position) {
            position--;
        }
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i) > index) {
                order.set(i, order.get(i) - 1);
            }
        }
    }

    /** Makes the station what plays, from its first track. */
    synchronized void setStation(RhapsodyStation newStation) throws RhapsodyException {
        stationPlayback = stationTracks(newStation);
        station = newStation;
        mediaType = MediaType.RHAPSODY_RADIO;
        skips.clear();
        position = 0;
    }

    private RhapsodyStationPlayback stationTracks(RhapsodyStation newStation) throws RhapsodyException {
        RhapsodyStationPlayback result = api.getStationPlayback(newStation.getId());
        if (result == null || result.getTracks() == null || result.getTracks().length == 0) {
            throw error(RhapsodyStatus.RHAPSODY_NOT_FOUND);
        }
        return result;
    }

    synchronized RhapsodyTrack getCurrentTrack() {
        if (station != null) {
            return position >= 0 && position < stationPlayback.getTracks().length ? stationPlayback.getTracks()[position] : null;
        }
        return position >= 0 && position < order.size() ? tracks.get(order.get(position)) : null;
    }

    /** The list index of the track that plays (the station track's for a station). */
    synchronized int getCurrentIndex() {
        return station != null || position < 0 || position >= order.size() ? position : order.get(position);
    }

    synchronized RhapsodyStation getCurrentStation() {
        return station;
    }

    synchronized RhapsodyTrackResultSet getTrackResultSet() {
        if (station != null || tracks.isEmpty()) {
            return null;
        }
        RhapsodyTrackResultSet resultSet = new RhapsodyTrackResultSet();
        resultSet.setTracks(tracks.toArray(new RhapsodyTrack[0]));
        return resultSet;
    }

    /**
     * Plays the current track in the zone once the account may stream it and the session is still
     * this phone's.
     */
    synchronized PlayerResult playCurrent(ZoneType zoneType) throws RhapsodyException {
        zone = zoneType;
        RhapsodyTrack track = getCurrentTrack();
        if (track == null) {
            return PlayerResult.INVALID_URL;
        }
        checkRights();
        validateSession(track);
        RhapsodyPlayback stream;
        if (track.isPreview()) {
            // A preview track plays only its sample.
            stream = new RhapsodyPlayback();
            stream.setUrl(track.getSample());
        } else {
            stream = api.getPlayback(track.getId());
        }
        reportStop();
        RhapsodyAlbum album = track.getAlbum();
        String artUrl = album != null && album.getImages() != null && album.getImages().length > 0 ? album.getImages()[0].getUrl() : null;
        PlayerResult result = PlayerManager.getInstance().play(stream.getUrl(), track.getName(),
                track.getArtist() != null ? track.getArtist().getName() : null,
                station != null ? station.getName() : album != null ? album.getName() : null, artUrl, mediaType, zone);
        if (result == PlayerResult.NO_ERROR) {
            reportStart(track, stream);
        }
        return result;
    }

    /**
     * The account's subscription must let it stream on a home device: not suspended, not expired,
     * a trial within its days and a play-based tier with plays left.
     */
    private void checkRights() throws RhapsodyException {
        user = api.getUserDetails();
        long now = System.currentTimeMillis();
        if (user.isSuspended()) {
            throw error(RhapsodyStatus.RHAPSODY_FORBIDDEN);
        }
        if (!user.isCanStreamOnHomeDevice()
                || (user.getExpirationDate() > 0 && user.getExpirationDate() < now)
                || (user.isTrial() && user.getCreateDate() + TimeUnit.DAYS.toMillis(user.getTrialLengthDays()) < now)
                || (user.isPlayBasedTier() && user.getPlaysRemaining() <= 0)) {
            throw error(RhapsodyStatus.RHAPSODY_REQ_ERROR_FAILED);
        }
    }

    /** One stream at a time: a session taken over by another client ends playback here. */
    private void validateSession(RhapsodyTrack track) throws RhapsodyException {
        if (session == null) {
            session = api.createPlaybackSession(CLIENT_TYPE);
        }
        RhapsodySession checked = api.validatePlaybackSession(user.getId(), session.getId(), track.getId());
        if (checked == null || !checked.isValid()) {
            session = null;
            throw error(RhapsodyStatus.MULTI_LOGIN_ERROR);
        }
    }

    private static RhapsodyException error(RhapsodyStatus status) {
        RhapsodyException exception = new RhapsodyException();
        exception.setErrorEnum(status);
        return exception;
    }

    /** Plays the current track; a failure is told through the state holder. */
    synchronized boolean startPlayback(MediaType type, ZoneType zoneType, boolean bLoad) {
        try {
            return playCurrent(zoneType) == PlayerResult.NO_ERROR;
        } catch (RhapsodyException e) {
            RhapsodyStateHolder.getInstance().setStatus(e.getErrorEnum(), zoneType);
            return false;
        }
    }

    synchronized boolean play(MediaType type, ZoneType zoneType) {
        return startPlayback(type, zoneType, false);
    }

    /**
     * Goes to the next track (bUpNext: the user skips). A station skips only within its skip limit
     * and fetches more tracks at the end of those it has; a queue ends after its last track.
     */
    synchronized boolean skipNext(boolean bUpNext, ZoneType zoneType) {
        if (station != null) {
            if (bUpNext && skipLimitReached()) {
                RhapsodyStateHolder.getInstance().setStatus(RhapsodyStatus.SKIP_LIMIT_REACHED, zoneType);
                return true;
            }
            if (bUpNext) {
                skips.add(System.currentTimeMillis());
            }
            if (++position >= stationPlayback.getTracks().length) {
                try {
                    stationPlayback = stationTracks(station);
                } catch (RhapsodyException e) {
                    RhapsodyStateHolder.getInstance().setStatus(e.getErrorEnum(), zoneType);
                    return false;
                }
                position = 0;
            }
        } else if (position + 1 < order.size()) {
            position++;
        } else {
            reportStop();
            return false;
        }
        return startPlayback(mediaType, zoneType, true);
    }

    private boolean skipLimitReached() {
        int limit = stationPlayback.getSkipLimit();
        long since = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(stationPlayback.getSkipLimitDuration());
        for (int i = skips.size() - 1; i >= 0; i--) {
            if (skips.get(i) < since) {
                skips.remove(i);
            }
        }
        return limit > 0 && skips.size() >= limit;
    }

    synchronized boolean playNext(MediaType type, boolean bUpNext, ZoneType zoneType) {
        return skipNext(bUpNext, zoneType);
    }

    /** Goes back one track of the queue (a station cannot go back). */
    synchronized boolean skipPrevious(boolean bUpNext, ZoneType zoneType) {
        if (station != null || position < 0) {
            return false;
        }
        position = Math.max(0, position - 1);
        return startPlayback(mediaType, zoneType, true);
    }

    boolean pause(ZoneType zoneType) {
        PlayerManager.getInstance().pause(zoneType);
        return true;
    }

    void resume() {
        PlayerManager.getInstance().resume(zone);
    }

    /** Stops the zone while it plays Rhapsody. */
    synchronized void stop() {
        reportStop();
        if (PlayerManager.getInstance().getMediaType(zone) == mediaType) {
            PlayerManager.getInstance().stop(zone);
        }
    }

    synchronized void release() {
        stop();
        tracks.clear();
        order.clear();
        station = null;
        stationPlayback = null;
        position = -1;
        session = null;
    }

    synchronized boolean isModeEnabled() {
        return shuffle;
    }

    /**
     * Shuffle on: the tracks after the current one play in a random order; off: in list order
     * from the current one.
     */
    synchronized void setModeEnabled(boolean enabled) {
        shuffle = enabled;
        if (station != null || position < 0 || position >= order.size()) {
            return;
        }
        int current = order.get(position);
        order.clear();
        for (int i = 0; i < tracks.size(); i++) {
            order.add(i);
        }
        if (enabled) {
            order.remove(Integer.valueOf(current));
            Collections.shuffle(order);
            order.add(0, current);
            position = 0;
        } else {
            position = current;
        }
    }

    PlaybackController getPlaybackController() {
        return this;
    }

    // ------------------------------------------------------------------ play reports

    private void reportStart(RhapsodyTrack track, RhapsodyPlayback stream) {
        RhapsodyReport report = new RhapsodyReport();
        report.setReportingType(PlayEvent.PLAY_START);
        report.setUserId(user.getId());
        report.setTrackId(track.getId());
        report.setTierCode(user.getTierCode());
        report.setDate(String.valueOf(System.currentTimeMillis()));
        report.setFormat(stream.getFormat());
        report.setBitrate(stream.getBitrate());
        report.setSourceId(station != null ? station.getId() : track.getSource());
        playing = report;
        playStart = System.currentTimeMillis();
        send(report);
    }

    /** Reports the stop of the track that plays, with the seconds it played. */
    private void reportStop() {
        if (playing == null) {
            return;
        }
        RhapsodyReport report = new RhapsodyReport();
        report.setReportingType(PlayEvent.PLAY_STOP);
        report.setUserId(playing.getUserId());
        report.setTrackId(playing.getTrackId());
        report.setTierCode(playing.getTierCode());
        report.setDate(String.valueOf(System.currentTimeMillis()));
        report.setFormat(playing.getFormat());
        report.setBitrate(playing.getBitrate());
        report.setSourceId(playing.getSourceId());
        report.setDuration(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - playStart));
        playing = null;
        send(report);
    }

    /** Sends the kept reports, then this one; what the service does not take is kept. */
    private void send(RhapsodyReport report) {
        try {
            if (reportStore != null) {
                for (RhapsodyReport kept : reportStore.getReports()) {
                    log(kept);
                    reportStore.deleteReport(kept);
                }
            }
            log(report);
        } catch (RhapsodyException e) {
            if (reportStore != null) {
                reportStore.saveReport(report);
            }
        }
    }

    private void log(RhapsodyReport report) throws RhapsodyException {
        if (report.getReportingType() == PlayEvent.PLAY_START) {
            api.logPlayStart(report);
        } else {
            api.logPlayStop(report);
        }
    }
}
