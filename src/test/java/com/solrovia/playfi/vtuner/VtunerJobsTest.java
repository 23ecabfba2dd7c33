package com.solrovia.playfi.vtuner;

import static com.solrovia.playfi.vtuner.VtunerTests.await;
import static com.solrovia.playfi.vtuner.VtunerTests.child;
import static com.solrovia.playfi.vtuner.VtunerTests.control;
import static com.solrovia.playfi.vtuner.VtunerTests.dialogText;
import static com.solrovia.playfi.vtuner.VtunerTests.open;
import static com.solrovia.playfi.vtuner.VtunerTests.row;
import static com.solrovia.playfi.vtuner.VtunerTests.rows;
import static com.solrovia.playfi.vtuner.VtunerTests.screen;
import static com.solrovia.playfi.vtuner.VtunerTests.search;
import static com.solrovia.playfi.vtuner.VtunerTests.tap;
import static com.solrovia.playfi.vtuner.VtunerTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.Fragment;

import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.vtuner.VtunerSessionManager;
import com.solrovia.playfi.vtuner.ui.VtunerActivity;
import com.solrovia.playfi.vtuner.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.vtuner.ui.nowplaying.VtunerNowPlayingFragment;
import com.solrovia.playfi.vtuner.ui.results.VtunerCategoryFragment;
import com.solrovia.playfi.vtuner.ui.search.FullSearchResultFragment;
import com.solrovia.playfi.vtuner.ui.search.SearchFragment;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubs.speaker.SpeakerStandIn;
import stubs.vtuner.VtunerServer;

/**
 * One test a vTuner job, each from the app's main menu as a user goes, with a stand-in speaker and the stand-in
 * vTuner service.
 */
@RunWith(RobolectricTestRunner.class)
public class VtunerJobsTest {

    /**
     * Made anew per test. Its audio buffer and its log of received commands back the playback
     * checks.
     */
    private SpeakerStandIn speaker;
    private MainMenuActivity main;

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.90", "vt1", "Kitchen", "140100");
        main = VtunerTests.startApp(speaker);
    }

    @After
    public void stopApp() {
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        AppStart.stop();
        speaker.close();
        // System properties live for the whole JVM rather than one test, so these four are cleared
        // before the next test starts.
        for (String setting : new String[]{"vtuner.server", "vtuner.backup_server", "vtuner.blowfish_key", "vtuner.blowfish_iv"}) {
            System.clearProperty(setting);
        }
    }

    @Test
    public void browseGroupsStationsIntoFmAmAndInternet() throws Exception {
        VtunerActivity vtuner = open(main);
        // Section headers (FM, AM, INTERNET RADIO) are rows of the list like the stations, so
        // rows() returns them in order among the station titles.
        tap(vtuner, VtunerCategoryFragment.class, "Local Radio");
        assertEquals(Arrays.asList("FM", "94.5 KBAY Radio", "104.5 KFOG Radio", "AM", "740 KCBS Radio", "INTERNET RADIO", "Jazz24"),
                rows(screen(vtuner, VtunerCategoryFragment.class, "Jazz24")));
        // Back to the top of the directory before choosing Genres.
        vtuner.onBackPressed();
        // Genres has moved (a redirect); Jazz lists no station that has no stream type
        tap(vtuner, VtunerCategoryFragment.class, "Genres");
        tap(vtuner, VtunerCategoryFragment.class, "Jazz");
        assertEquals(Arrays.asList("FM", "91.1 KCSM Jazz", "INTERNET RADIO", "Blue Note Radio", "Jazz24"),
                rows(screen(vtuner, VtunerCategoryFragment.class, "Blue Note Radio")));
    }

    @Test
    public void locationBrowseHidesPublicAndInternetOnlyCategories() throws Exception {
        VtunerActivity vtuner = open(main);
        tap(vtuner, VtunerCategoryFragment.class, "Location");
        tap(vtuner, VtunerCategoryFragment.class, "Europe");
        tap(vtuner, VtunerCategoryFragment.class, "Germany");
        // Germany offers only Commercial Radio, and within it only FM stations, which is what the
        // test name expects of the location browse.
        assertEquals(Arrays.asList("Commercial Radio"), rows(screen(vtuner, VtunerCategoryFragment.class, "Commercial Radio")));
        tap(top(vtuner), "Commercial Radio");
        assertEquals(Arrays.asList("FM", "101.3 Antenne Radio", "102.8 Deutschlandfunk"),
                rows(screen(vtuner, VtunerCategoryFragment.class, "101.3 Antenne Radio")));
    }

    @Test
    public void favouritesListStationsThenPodcastsAndFollowTheService() throws Exception {
        VtunerActivity vtuner = open(main);
        tap(vtuner, VtunerCategoryFragment.class, "Favorites");
        Fragment favorites = screen(vtuner, VtunerCategoryFragment.class, "Tech Talk");
        assertEquals(Arrays.asList("FM", "94.5 KBAY Radio", "PODCASTS", "Tech Talk"), rows(favorites));
        // A bookmarked station's row carries the favourite-on image.
        assertEquals(R.drawable.internet_radio_favorite_on, row(favorites, "94.5 KBAY Radio").getImageResId());

        // The server's bookmarks change under the app. Opening Favorites again fetches them anew,
        // so KBAY and its FM header give way to Jazz24 under INTERNET RADIO.
        VtunerServer.bookmark("jazz24", true);
        VtunerServer.bookmark("kbay", false);
        vtuner.onBackPressed();
        tap(vtuner, VtunerCategoryFragment.class, "Favorites");
        assertEquals(Arrays.asList("INTERNET RADIO", "Jazz24", "PODCASTS", "Tech Talk"),
                rows(screen(vtuner, VtunerCategoryFragment.class, "Jazz24")));
    }

    @Test
    public void searchAsYouTypeShowsFiveOfAKindAndViewAllShowsThemAll() throws Exception {
        VtunerActivity vtuner = open(main);
        shadowOf(vtuner).clickMenuItem(R.id.action_search);
        SearchFragment search = (SearchFragment) screen(vtuner, SearchFragment.class, null);
        search(vtuner, "radio", false);
        // Typing without submitting fills the child screen tagged
        // VtunerPredictiveSearchResultFragment. Five stations match and are followed by View All.
        // The two podcasts get no View All row.
        Fragment results = child(search, "VtunerPredictiveSearchResultFragment", "View All");
        assertEquals(Arrays.asList("RADIO STATIONS", "104.5 KFOG Radio", "94.5 KBAY Radio", "740 KCBS Radio", "91.1 KCSM Jazz",
                "Jazz24", "View All", "PODCASTS", "Tech Talk", "History Hour"), rows(results));

        tap(results, "View All");
        Fragment all = screen(vtuner, FullSearchResultFragment.class, "102.8 Deutschlandfunk");
        // The full result has nine rows, Deutschlandfunk among them, although it was not among the
        // first five. The action bar then shows the query as its title.
        assertEquals(9, rows(all).size());
        assertEquals("radio", vtuner.getSupportActionBar().getTitle());
    }

    @Test
    public void recentSearchesComeBackNewestFirstAndClear() throws Exception {
        VtunerActivity vtuner = open(main);
        shadowOf(vtuner).clickMenuItem(R.id.action_search);
        // Two submitted searches go into the history that the next opening of search lists, newest
        // first.
        search(vtuner, "jazz", true);
        search(vtuner, "news", true);
        vtuner.onBackPressed();
        shadowOf(vtuner).clickMenuItem(R.id.action_search);
        SearchFragment search = (SearchFragment) screen(vtuner, SearchFragment.class, null);
        Fragment history = child(search, "SearchHistoryFragment", "jazz");
        assertEquals(Arrays.asList("PREVIOUS SEARCHES", "news", "jazz"), rows(history));

        // A history row runs its search again, and the predictive results screen replaces the
        // history.
        tap(history, "jazz");
        assertEquals(Arrays.asList("RADIO STATIONS", "91.1 KCSM Jazz", "Jazz24", "Blue Note Radio"),
                rows(child(search, "VtunerPredictiveSearchResultFragment", "Blue Note Radio")));
        // Clearing is invoked on the history screen directly with a fake menu item, since its item
        // is not in the activity's menu here.
        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_history));
        await(() -> rows(history).isEmpty());
    }

    @Test
    public void aStationPlaysOnTheSpeakerAndNowPlayingStopsAndPlaysIt() throws Exception {
        VtunerActivity vtuner = open(main);
        tap(vtuner, VtunerCategoryFragment.class, "Local Radio");
        tap(vtuner, VtunerCategoryFragment.class, "94.5 KBAY Radio");
        RadioNowPlayingFragment nowPlaying = (RadioNowPlayingFragment) screen(vtuner, RadioNowPlayingFragment.class, null);
        // Audio bytes reaching the speaker show that the stream plays there, not just that the
        // screen opened.
        await(() -> speaker.audioBytes() > 10000);
        assertEquals(MediaType.VTUNER_RADIO, PlayerManager.getInstance().getMediaType(ZoneType.ZONE_0));
        assertEquals("kbay", VtunerSessionManager.getInstance().getCurrentStation().getId());

        // The first control button toggles: the first click stops playback and the second plays it
        // again.
        control(nowPlaying).performClick();
        await(() -> !PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        control(nowPlaying).performClick();
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        // Now Playing shows the station name without the frequency that prefixes its row title.
        assertEquals("KBAY Radio", ((android.widget.TextView) top(vtuner).getView().findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void aPodcastEpisodeGoesOnWhereItWasLeft() throws Exception {
        VtunerActivity vtuner = open(main);
        tap(vtuner, VtunerCategoryFragment.class, "Podcasts");
        tap(vtuner, VtunerCategoryFragment.class, "Tech Talk");
        // An episode not yet played has no status in its row.
        assertNull(row(screen(vtuner, VtunerCategoryFragment.class, "Batteries"), "Chips and Radios").getStatus());
        tap(top(vtuner), "Chips and Radios");
        VtunerNowPlayingFragment nowPlaying = (VtunerNowPlayingFragment) screen(vtuner, VtunerNowPlayingFragment.class, null);
        VtunerSessionManager session = VtunerSessionManager.getInstance();
        // Positions are in milliseconds: the status below shows left / 1000 as seconds, and
        // resumedAt compares hundredths with left / 10.
        await(() -> session.getPosition() > 1000);
        control(nowPlaying).performClick();
        // The wait also covers the session storing the episode's status, so the row read after
        // going back already has it.
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0) && session.getEpisodeStatus(session.getCurrentEpisode()) != null);
        long left = session.getPosition();

        vtuner.onBackPressed();
        Fragment episodes = screen(vtuner, VtunerCategoryFragment.class, "Batteries");
        // For example, left = 2345 ms gives "0:02". The format assumes the pause came within the
        // first minute.
        assertEquals(String.format("0:%02d", left / 1000), row(episodes, "Chips and Radios").getStatus());
        tap(episodes, "Batteries");
        VtunerNowPlayingFragment other = (VtunerNowPlayingFragment) screen(vtuner, VtunerNowPlayingFragment.class, null);
        // tt2 is Batteries, the second episode, and must be playing before the pause below goes to
        // it.
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0) && "tt2".equals(session.getCurrentEpisode().getId()));
        // paused, and the first episode opened at once: it goes on where it was left
        control(other).performClick();
        vtuner.onBackPressed();
        // Only audio from this point on is scanned by resumedAt, so the first play of the episode
        // does not count.
        int mark = speaker.audioBytes();
        tap(vtuner, VtunerCategoryFragment.class, "Chips and Radios");
        // Either the episode reached its saved position, or the pause sent to the second episode
        // landed on this one once it opened.
        await(() -> "tt1".equals(session.getCurrentEpisode().getId()) && (session.getPosition() >= left
                || PlayerManager.getInstance().isPaused(ZoneType.ZONE_0)));
        // A further second lets a late pause arrive before the paused state is read.
        long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        if (PlayerManager.getInstance().isPaused(ZoneType.ZONE_0)) { // the pause came after the episode: the user plays it on
            control(screen(vtuner, VtunerNowPlayingFragment.class, null)).performClick();
        }
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0) && session.getPosition() >= left);
        // The last seek sent to the speaker carries the saved position in milliseconds as its
        // second field.
        List<String[]> seeks = speaker.received("TRACK_SEEK_COMMAND_TO_GATEWAY");
        assertEquals(String.valueOf(left), seeks.get(seeks.size() - 1)[1]);
        // For example, left = 2345 ms is expected as 234 hundredths; integer division drops the
        // rest.
        await(() -> resumedAt(speaker, mark) == left / 10);
    }

    /** Where (in hundredths of a second) the speaker's audio since the mark last jumped to: its samples tell their time. */
    private static int resumedAt(SpeakerStandIn speaker, int mark) {
        byte[] audio;
        // The copy is taken under the buffer's own lock, since the speaker side appends to it
        // while this reads.
        synchronized (speaker.audio) {
            audio = speaker.audio.toByteArray();
        }
        // Stays -1 if there are not two bytes past the mark.
        int at = -1;
        // Frames are 4 bytes, and the first two hold a little-endian time tag. before starts at
        // -2, so the first frame always counts as a jump, because a tag is never -2 or -1. Equal
        // or one-higher tags continue; any other tag is a jump. For example, tags 100, 100, 101,
        // 234, 235 return 234.
        for (int i = mark, before = -2; i + 1 < audio.length; i += 4) {
            int time = (audio[i] & 0xff) | (audio[i + 1] & 0xff) << 8;
            if (time != before && time != before + 1) {
                at = time;
            }
            before = time;
        }
        return at;
    }

    @Test
    public void theAutomatedTestRunPlaysEachStreamAndCompletesOrIsCancelled() throws Exception {
        // The run reads one stream URL per line from this file and writes one result line per URL
        // to vtuner_test_results.txt beside it. Two URLs should give two lines ending in NO_ERROR.
        File tests = new File(Environment.getExternalStorageDirectory(), "vtuner_test.txt");
        Files.write(tests.toPath(), (VtunerServer.baseUrl() + "/vtuner/stream?id=kbay\n" + VtunerServer.baseUrl()
                + "/vtuner/stream?id=tt1&seconds=20\n").getBytes(StandardCharsets.UTF_8));
        AutomatedTestingActivity run = Robolectric.buildActivity(AutomatedTestingActivity.class).setup().get();
        assertEquals(main.getString(R.string.Automated_Testing_Completed), dialogText());
        assertEquals(2, Files.readAllLines(new File(tests.getParent(), "vtuner_test_results.txt").toPath()).stream()
                .filter(line -> line.endsWith(" NO_ERROR")).count());
        run.finish();

        // A second run reads the same file. Pressing back once it plays cancels it and stops
        // playback.
        AutomatedTestingActivity cancelled = Robolectric.buildActivity(AutomatedTestingActivity.class).setup().get();
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        cancelled.onBackPressed();
        assertEquals(main.getString(R.string.Automated_Test_Cancelled), dialogText());
        await(() -> !PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
    }

    @Test
    public void aDeviceTheServiceDoesNotSignInListsNothing() throws Exception {
        // With the server refusing the device's sign-in, opening vTuner shows the load-failure
        // toast and an empty list.
        VtunerServer.setAccepting(false);
        VtunerActivity vtuner = open(main);
        await(() -> main.getString(R.string.Load_Failure).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(top(vtuner)).isEmpty());
    }

    @Test
    public void aStreamBreakingOffOpensInternetRadioWithItsError() throws Exception {
        VtunerActivity vtuner = open(main);
        tap(vtuner, VtunerCategoryFragment.class, "Local Radio");
        tap(vtuner, VtunerCategoryFragment.class, "104.5 KFOG Radio");
        screen(vtuner, RadioNowPlayingFragment.class, null);
        await(() -> speaker.audioBytes() > 10000);
        // Streams break only after audio has reached the speaker, so the failure is one of
        // playback and not of starting.
        VtunerServer.breakStreams();
        await(() -> shadowOf(vtuner).peekNextStartedActivity() != null);
        // Robolectric records the started intent instead of launching it, so the error screen is
        // built from that intent by hand.
        VtunerActivity error = Robolectric.buildActivity(VtunerActivity.class, shadowOf(vtuner).getNextStartedActivity()).setup().get();
        assertEquals(main.getString(R.string.Vtuner_Playback_Failed), dialogText());
        // The intent carries no error_enum extra for this failure.
        assertFalse(error.getIntent().hasExtra("com.solrovia.playfi.sdk.vtuner.error_enum"));
    }
}
