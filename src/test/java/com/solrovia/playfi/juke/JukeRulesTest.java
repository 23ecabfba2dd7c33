package com.solrovia.playfi.juke;

import static com.solrovia.playfi.juke.JukeTests.await;
import static com.solrovia.playfi.juke.JukeTests.openJuke;
import static com.solrovia.playfi.juke.JukeTests.screen;
import static com.solrovia.playfi.juke.JukeTests.signIn;
import static com.solrovia.playfi.juke.JukeTests.signedIn;
import static com.solrovia.playfi.juke.JukeTests.tap;
import static com.solrovia.playfi.juke.JukeTests.titles;
import static com.solrovia.playfi.juke.JukeTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.juke.ui.discover.JukeDiscoverFragment;
import com.solrovia.playfi.juke.ui.screens.JukeChartsFragment;
import com.solrovia.playfi.juke.ui.screens.JukeNowPlayingFragment;
import com.solrovia.playfi.juke.ui.screens.JukeTracksFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.PlayFiJukeSDKJNI;
import com.solrovia.playfi.sdk.juke.JukeSearchTerm;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.juke.UserInfo;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.pr5utility.R;
import com.solrovia.playfi.sdk.juke.JukeErrorHandler;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import stubs.juke.ShadowPlayFiJukeSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * The rules that the Juke jobs rest on: the service's errors, short lists, shuffle, the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class JukeRulesTest {

    private SpeakerStandIn speaker;

    @Before
    public void speaker() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.171", "jk2", "Hall", "140100");
    }

    @After
    public void stopApp() {
        // The zone 0 player is released before the app stops, so the next test pairs against an
        // unused zone.
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        AppStart.stop();
        JukeErrorHandler.getInstance().clearError(); // no error left for the next test
        speaker.close();
    }

    @Test
    public void anErrorCodeTheAppDoesNotKnowIsShownAsUnknown() throws Exception {
        JukeActivity juke = signedIn(speaker, false);
        // Makes the next stubbed service call fail with code 503; the radio menu item is what
        // triggers that call, so the toast must carry the error's text.
        ShadowPlayFiJukeSDKJNI.failNextCall(503);
        shadowOf(juke).clickMenuItem(R.id.juke_radio);
        await(() -> "UNKNOWN_ERROR".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTrackChartOfTwoTracksShowsAndPlaysThem() throws Exception {
        JukeActivity juke = openJuke(speaker);
        // The track chart is cut to two ids before sign-in, so Discover is built from this
        // two-item chart rather than the catalogue's own.
        ShadowPlayFiJukeSDKJNI.catalogue().getJSONObject("charts").getJSONObject("tracks").put("items", new JSONArray("[\"t6\", \"t1\"]"));
        ShadowPlayFiJukeSDKJNI.setSubscribed(true);
        signIn(juke, "ann@example.com", "secret");
        JukeDiscoverFragment discover = (JukeDiscoverFragment) screen(juke, JukeDiscoverFragment.class, "Morning Mix");
        // Rows 3 to 6 hold the chart header, both tracks in chart order (t6, then t1) and the next
        // header, which shows that a short chart is neither padded nor dropped.
        assertEquals(Arrays.asList("Track Charts", "Tall Pines", "Low Tide", "Album Charts"), titles(discover).subList(3, 7));
        tap(discover, "Low Tide");
        screen(juke, JukeNowPlayingFragment.class, null);
        await(() -> ShadowPlayFiJukeSDKJNI.streamRequests.contains("t1"));
        // Checking index 0, and not only that t1 appears, proves that the tapped track is the
        // first one streamed.
        assertEquals("t1", ShadowPlayFiJukeSDKJNI.streamRequests.get(0));
    }

    @Test
    public void theUserInfoIsTheSignedInAccounts() throws Exception {
        JukeActivity juke = openJuke(speaker);
        // Adds a second account to the stub, so the user info must come from whoever signed in,
        // not from the default account.
        ShadowPlayFiJukeSDKJNI.catalogue().getJSONObject("accounts").put("bo@example.com",
                new org.json.JSONObject("{\"password\": \"pine\", \"id\": \"u2\", \"first\": \"Bo\", \"last\": \"Berg\"}"));
        signIn(juke, "bo@example.com", "pine");
        screen(juke, JukeDiscoverFragment.class, "Morning Mix");
        // getUserInfo is called through ReflectionHelpers with a fresh JukeException as its error
        // argument.
        UserInfo user = ReflectionHelpers.callStaticMethod(PlayFiJukeSDKJNI.class, "getUserInfo",
                ReflectionHelpers.ClassParameter.from(JukeException.class, new JukeException()));
        // Joining id, email and first name lets a single assertion check all three against the
        // account added above.
        assertEquals("u2 bo@example.com Bo", user.getId() + " " + user.getEmail() + " " + user.getFirstName());
    }

    @Test
    public void theShuffleButtonShufflesTheTracksStillToCome() throws Exception {
        JukeActivity juke = signedIn(speaker, true);
        tap(top(juke), "Track Charts");
        Fragment chart = JukeTests.child(screen(juke, JukeChartsFragment.class, null), JukeTracksFragment.class, "Granite");
        speaker.paused = true; // the speaker holds the first track
        tap(chart, "Tall Pines");
        JukeNowPlayingFragment nowPlaying = (JukeNowPlayingFragment) screen(juke, JukeNowPlayingFragment.class, null);
        List<String> before = names(JukeManager.getInstance().getQueue().getTracks());
        ((android.view.ViewGroup) nowPlaying.getView().findViewById(R.id.playback_controls_layout)).getChildAt(3).performClick();
        List<String> after = names(JukeManager.getInstance().getQueue().getTracks());
        // The playing track stays first, the same tracks remain, and only the order of the others
        // changes.
        assertEquals("Tall Pines", after.get(0));
        assertEquals(new java.util.HashSet<>(before), new java.util.HashSet<>(after));
        assertNotEquals(before, after);
    }

    /**
     * Track names in queue order, so queues can be compared both as lists (order) and as sets
     * (content).
     */
    private static List<String> names(Track[] tracks) {
        List<String> names = new java.util.ArrayList<>();
        for (Track track : tracks) {
            names.add(track.getName());
        }
        return names;
    }

    @Test
    public void theSearchHistoryKeepsTheTenNewestTerms() throws Exception {
        signedIn(speaker, false);
        JukeManager juke = JukeManager.getInstance();
        // Records eleven terms; only term 11 carries a type, album, so its type can be looked up
        // later.
        for (int i = 1; i <= 11; i++) {
            juke.recordSearchTerm("term " + i, i == 11 ? "album" : null, juke.getAccountId());
        }
        // Re-records term 5 in upper case with a new type; after this, it must be the newest
        // entry.
        juke.recordSearchTerm("TERM 5", "artist", juke.getAccountId());
        List<JukeSearchTerm> history = juke.getSearchHistory(juke.getAccountId());
        // Twelve recordings leave ten entries, so the history is capped at ten, newest first.
        assertEquals(10, history.size());
        assertEquals("TERM 5", history.get(0).getSearchTerm());
        // The lookup uses yet another casing of term 11 and still expects album.
        assertEquals("album", juke.getLocalSearchType("Term 11", juke.getAccountId()));
    }
}
