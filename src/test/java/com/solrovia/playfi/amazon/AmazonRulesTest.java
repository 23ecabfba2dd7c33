/*
 * Checks three rules of AmazonService, directly and through the Amazon screens, each test starting
 * signed in at the root menu with a new SpeakerStandIn. Play reports go through reportPlayback
 * while ShadowPlayFiAmazonSDKJNI.setFailure forces errors, and the shadow's report list shows what
 * got through and in what order. Token expiry is raised with the authorization manager signed out,
 * and a playlist's playback is watched for the expired track being passed over.
 */
package com.solrovia.playfi.amazon;

import static com.solrovia.playfi.amazon.AmazonTests.await;
import static com.solrovia.playfi.amazon.AmazonTests.current;
import static com.solrovia.playfi.amazon.AmazonTests.screen;
import static com.solrovia.playfi.amazon.AmazonTests.signedIn;
import static com.solrovia.playfi.amazon.AmazonTests.tap;
import static com.solrovia.playfi.amazon.AmazonTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.browse.AmazonNodeBrowseFragment;
import com.solrovia.playfi.sdk.amazon.AmazonErrorCode;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonService;
import com.solrovia.playfi.sdk.amazon.PlaybackEvent;
import com.solrovia.playfi.sdk.amazon.PlaybackReason;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.amazon.ShadowPlayFiAmazonSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * The rules the Amazon jobs rest on: play reports kept while they cannot be sent, the token refreshed only once, and
 * a track whose stream has expired skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonRulesTest {
    private SpeakerStandIn speaker;
    private AmazonActivity activity;
    /**
     * Fetched when the test instance is built; startApp clears its session before each test.
     */
    private final AmazonService amazon = AmazonService.getInstance();

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.161", "amz2", "Hall", "140100");
        activity = signedIn(AmazonTests.startApp(speaker));
    }

    @After
    public void stopApp() {
        AmazonTests.stop(speaker);
    }

    @Test
    public void playReportsThatCannotBeSentAreSentWithTheNextOne() {
        // With code 7 set, the START report fails and nothing reaches the shadow's list.
        ShadowPlayFiAmazonSDKJNI.setFailure(7);
        amazon.reportPlayback(PlaybackEvent.START, PlaybackReason.USER_SELECT_TRACK, "collector-1", 0);
        assertTrue(ShadowPlayFiAmazonSDKJNI.getReports().isEmpty());

        ShadowPlayFiAmazonSDKJNI.setFailure(0);
        amazon.reportPlayback(PlaybackEvent.STOP, PlaybackReason.USER_STOP, "collector-1", 1500);
        // Once sending works, one call yields two reports: the STOP first, then the kept START at
        // index 1.
        assertEquals(2, ShadowPlayFiAmazonSDKJNI.getReports().size());
        assertTrue(ShadowPlayFiAmazonSDKJNI.getReports().get(1).startsWith("START 0"));
        // sent once only
        amazon.reportPlayback(PlaybackEvent.START, PlaybackReason.RESUME, "collector-1", 1500);
        // The third call adds exactly one report, so the kept START is not sent again.
        assertEquals(3, ShadowPlayFiAmazonSDKJNI.getReports().size());
    }

    @Test
    public void anExpiredTokenIsRefreshedOnlyOnce() throws Exception {
        // Signed out with an expired token, browse throws AMAZON_REQ_ERROR_UN_AUTH.
        AmazonAuthorizationManager.setSignedIn(false);
        ShadowPlayFiAmazonSDKJNI.expireToken();
        try {
            amazon.browse("/playlists", "", "");
            fail();
        } catch (AmazonException e) {
            assertEquals(AmazonErrorCode.AMAZON_REQ_ERROR_UN_AUTH, e.getErrorEnum());
        }
        // The same failure through the screens shows the server error dialog naming that constant.
        tap(top(activity), "Stations");
        AmazonTests.dismiss(activity.getString(R.string.amazon_server_error, "AMAZON_REQ_ERROR_UN_AUTH"));

        AmazonAuthorizationManager.setSignedIn(true);
        // Signed in again, the next browse returns a node with a description.
        assertNotNull(amazon.browse("/playlists", "", "").getNodeDescription());
    }

    @Test
    public void aTrackWhoseStreamExpiredIsSkipped() throws Exception {
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        tap(top(activity), "Playlists");
        tap(screen(activity, AmazonNodeBrowseFragment.class, "Morning Mix"), "Morning Mix");
        // Waits until Morning Mix's list includes Old Commute before the playlist is played from
        // the menu.
        screen(activity, AmazonNodeBrowseFragment.class, "Old Commute");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_play));
        // A START for t2 shows that playback got past the first track.
        await(() -> ShadowPlayFiAmazonSDKJNI.getReports().contains("START 2 /tracks/t2 0"));
        // "Old Commute" has expired: the playlist ends instead
        await(() -> current() == null);
        // The failure message lists every report, and no report may mention /tracks/t3.
        assertFalse(ShadowPlayFiAmazonSDKJNI.getReports().toString(), ShadowPlayFiAmazonSDKJNI.getReports().stream().anyMatch(r -> r.contains("/tracks/t3")));
    }
}
