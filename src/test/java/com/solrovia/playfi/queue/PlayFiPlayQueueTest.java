/*
 * Unit tests of PlayFiPlayQueue, driven through Player, a PlaybackController that records each
 * song the queue asks it to play. Each test builds a new queue on a new Player, calls the queue's
 * edit and navigation methods, and checks both the queue's order and the songs played. The shuffle
 * tests repeat their run many times, because the order they check depends on chance.
 */
package com.solrovia.playfi.queue;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayModeEnum;
import com.solrovia.playfi.sdk.controller.TrackInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayFiPlayQueueTest {

    /** Plays what the queue hands it; tracks named "bad" fail to start. A busy zone is not idle. */
    private static class Player implements PlaybackController {
        /**
         * Every playTrack call is recorded in call order, including those that fail.
         */
        final List<String> played = new ArrayList<>();
        int stops;
        /**
         * When set, isZoneIdle answers false.
         */
        boolean busy;

        @Override
        public PlayQueueResult playTrack(TrackInfo metaData, ZoneType zone) {
            played.add(metaData.getSongName());
            return metaData.getSongName().startsWith("bad") ? PlayQueueResult.INVALID_URL : PlayQueueResult.NO_ERROR;
        }

        @Override public void stopPlayback(ZoneType zone) { stops++; }
        @Override public int getZoneStatus(ZoneType zone) { return 0; }
        @Override public boolean isZoneAvailable(ZoneType zone) { return true; }
        @Override public boolean isZoneQueueable(ZoneType zone) { return true; }
        @Override public boolean isZoneIdle(ZoneType zone) { return !busy; }

        String last() {
            // Fails if nothing has been played yet.
            return played.get(played.size() - 1);
        }
    }

    private static TrackInfo track(String name) {
        return new TrackInfo("http://127.0.0.1/" + name, name, "artist", "album", null);
    }

    private static List<TrackInfo> tracks(String... names) {
        List<TrackInfo> list = new ArrayList<>();
        for (String name : names) {
            list.add(track(name));
        }
        return list;
    }

    private static List<String> names(List<TrackInfo> list) {
        List<String> out = new ArrayList<>();
        for (TrackInfo t : list) {
            out.add(t.getSongName());
        }
        return out;
    }

    @Test
    public void nextPreviousAddInsertMoveRemoveAndRepeat() {
        Player player = new Player();
        PlayFiPlayQueue queue = new PlayFiPlayQueue("test", player);
        ZoneType zone = ZoneType.ZONE_0;

        // Starting at index 0 plays a; next then plays b, and previous goes back to a.
        assertEquals(PlayQueueResult.NO_ERROR, queue.startTracks(tracks("a", "b", "c"), 0, zone));
        assertEquals("a", player.last());
        queue.goToNextTrack(true, zone);
        assertEquals("b", player.last());
        queue.goToPreviousTrack(zone);
        assertEquals("a", player.last());

        // With a current at index 0, next goes straight after it (a, next, b, c) and end goes
        // last. Index 2 then puts ins between next and b.
        queue.addTrackToNextInQueue(track("next"), zone);
        queue.addTrackToEndOfQueue(track("end"), zone);
        queue.addTrackToIndexInQueue(track("ins"), 2, zone);
        assertEquals(Arrays.asList("a", "next", "ins", "b", "c", "end"), names(queue.getPlayQueue()));

        // Moving index 5 to 1 takes end out and puts it after a. Removing index 2 then returns
        // next as the pair's first element.
        queue.movePlayQueueItem(5, 1);
        assertEquals(Arrays.asList("a", "end", "next", "ins", "b", "c"), names(queue.getPlayQueue()));
        assertEquals("next", queue.removeTrackFromQueue(2, zone).first.getSongName());
        assertEquals(Arrays.asList("a", "end", "ins", "b", "c"), names(queue.getPlayQueue()));

        // Index 4 is c, the last track, so without repeat there is no next. REPEAT_ALL wraps round
        // to a at index 0, and REPEAT_ONE stays on a.
        queue.startCurrentPlayQueueFromIndex(4, zone);
        assertEquals("c", player.last());
        assertEquals(PlayQueueResult.END_OF_PLAY_QUEUE, queue.goToNextTrack(false, zone));
        queue.setRepeatMode(PlayModeEnum.REPEAT_ALL);
        queue.startCurrentPlayQueueFromIndex(4, zone);
        queue.goToNextTrack(false, zone);
        assertEquals("a", player.last());
        queue.setRepeatMode(PlayModeEnum.REPEAT_ONE);
        queue.goToNextTrack(false, zone);
        assertEquals("a", player.last());
    }

    @Test
    public void playNextOfSeveralTracksOnAnEmptyQueuePlaysThem() {
        Player player = new Player();
        PlayFiPlayQueue queue = new PlayFiPlayQueue("test", player);

        // On an empty queue, the added tracks become the whole queue in the order given.
        assertEquals(PlayQueueResult.NO_ERROR, queue.addTracksToNextInQueue(tracks("a", "b"), ZoneType.ZONE_0));
        assertEquals(Arrays.asList("a", "b"), names(queue.getPlayQueue()));
    }

    @Test
    public void playNextOfSeveralTracksInShuffleKeepsThePlayedTracks() {
        // Run twenty times, as the shuffled order differs each time. After a and two next steps,
        // three songs have played. The first three shuffled entries must be exactly those, in play
        // order, so x and y come after them.
        for (int i = 0; i < 20; i++) {
            Player player = new Player();
            PlayFiPlayQueue queue = new PlayFiPlayQueue("test", player);
            queue.startTracks(tracks("a", "b", "c", "d"), 0, ZoneType.ZONE_0);
            queue.setShuffleEnabled(true);
            queue.goToNextTrack(true, ZoneType.ZONE_0);
            queue.goToNextTrack(true, ZoneType.ZONE_0);

            queue.addTracksToNextInQueue(tracks("x", "y"), ZoneType.ZONE_0);
            assertEquals(player.played, names(queue.getShuffledPlayQueue()).subList(0, 3));
        }
    }

    @Test
    public void aTrackThatFailsIsSkipped() {
        Player player = new Player();
        PlayFiPlayQueue queue = new PlayFiPlayQueue("test", player);

        queue.startTracks(tracks("a", "bad1", "bad2", "d"), 0, ZoneType.ZONE_0);
        // bad1 and bad2 each fail to start, so one next step tries both and lands on d, still
        // reporting NO_ERROR.
        assertEquals(PlayQueueResult.NO_ERROR, queue.goToNextTrack(true, ZoneType.ZONE_0));
        assertEquals(Arrays.asList("a", "bad1", "bad2", "d"), player.played);
    }

    @Test
    public void removingThePlayingTrackOfABusyZoneKeepsTheTrackThatSlidIntoItsPlace() {
        Player player = new Player();
        PlayFiPlayQueue queue = new PlayFiPlayQueue("test", player);

        // After next, b is current at index 1. With the zone busy, removing it starts nothing new,
        // and the current index now points at c, which slid into index 1.
        queue.startTracks(tracks("a", "b", "c", "d"), 0, ZoneType.ZONE_0);
        queue.goToNextTrack(true, ZoneType.ZONE_0);
        player.busy = true;
        queue.removeTrackFromQueue(1, ZoneType.ZONE_0);
        assertEquals(Arrays.asList("a", "b"), player.played);
        assertEquals("c", queue.getActivePlayQueue().get(queue.getCurrentIndex()).getSongName());
    }

    @Test
    public void shuffleCanKeepAnyTrackFirst() {
        Set<String> firsts = new HashSet<>();
        // Each run records which of the two tracks the shuffled restart played first. Over forty
        // runs, both must have come up.
        for (int i = 0; i < 40; i++) {
            Player player = new Player();
            PlayFiPlayQueue queue = new PlayFiPlayQueue("test", player);
            queue.startTracks(tracks("a", "b"), 0, ZoneType.ZONE_0);
            queue.setShuffleEnabled(true);
            queue.restartPlayQueue(true, ZoneType.ZONE_0);
            firsts.add(player.last());
        }
        assertTrue("both tracks can come first: " + firsts, firsts.size() == 2);
    }
}
