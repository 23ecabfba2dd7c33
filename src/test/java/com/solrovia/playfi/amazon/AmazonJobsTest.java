package com.solrovia.playfi.amazon;

import static com.solrovia.playfi.amazon.AmazonTests.await;
import static com.solrovia.playfi.amazon.AmazonTests.current;
import static com.solrovia.playfi.amazon.AmazonTests.list;
import static com.solrovia.playfi.amazon.AmazonTests.position;
import static com.solrovia.playfi.amazon.AmazonTests.row;
import static com.solrovia.playfi.amazon.AmazonTests.signedIn;
import static com.solrovia.playfi.amazon.AmazonTests.dismiss;
import static com.solrovia.playfi.amazon.AmazonTests.openAmazon;
import static com.solrovia.playfi.amazon.AmazonTests.screen;
import static com.solrovia.playfi.amazon.AmazonTests.signIn;
import static com.solrovia.playfi.amazon.AmazonTests.tap;
import static com.solrovia.playfi.amazon.AmazonTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.browse.AmazonNodeBrowseFragment;
import com.solrovia.playfi.amazon.ui.login.AmazonLoginFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingTrackFragment;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.amazon.ShadowPlayFiAmazonSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * One test an Amazon Music job, each from the app's main menu: an Amazon error opens Amazon Music (the service's
 * main-menu row is switched off in this build), then as a user goes, with a stand-in speaker and the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonJobsTest {
    private SpeakerStandIn speaker;
    private MainMenuActivity main;

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.160", "amz1", "Den", "140100");
        main = AmazonTests.startApp(speaker);
    }

    @After
    public void stopApp() {
        AmazonTests.stop(speaker);
    }

    @Test
    public void signInAndRefreshAnExpiredTokenOnce() throws Exception {
        AmazonActivity activity = openAmazon(main, "Playback stopped");
        dismiss("Playback stopped");
        await(() -> top(activity) instanceof AmazonLoginFragment);
        signIn(activity);
        await(() -> ((TextView) top(activity).getView().findViewById(R.id.amazon_login_message)).getText().toString().startsWith("Sign-in failed"));

        AmazonAuthorizationManager.setSignedIn(true);
        signIn(activity);
        screen(activity, AmazonNodeBrowseFragment.class, "Playlists");
        String token = ShadowPlayFiAmazonSDKJNI.getToken();

        ShadowPlayFiAmazonSDKJNI.expireToken();
        tap(top(activity), "Playlists");
        screen(activity, AmazonNodeBrowseFragment.class, "Morning Mix");
        assertNotEquals(token, ShadowPlayFiAmazonSDKJNI.getToken());
    }

    @Test
    public void browseFoldersPagesAndDisabledRows() throws Exception {
        AmazonActivity activity = signedIn(main);
        ListView root = list(top(activity));
        assertTrue(row(root, "Prime Music").isDisabled());
        assertFalse(row(root, "Stations").isDisabled());

        tap(top(activity), "Playlists");
        screen(activity, AmazonNodeBrowseFragment.class, "Morning Mix");
        // the service pages its lists by three: the fourth playlist comes with the next page
        screen(activity, AmazonNodeBrowseFragment.class, "Road Trip");
        assertEquals("Amazon Music", row(list(top(activity)), "Morning Mix").getSubtitle());
        assertEquals(-1, position(list(top(activity)), "Settings"));

        tap(top(activity), "Evening Jazz");
        screen(activity, AmazonNodeBrowseFragment.class, "Slow Walk");
        assertEquals("Quartet Nine", row(list(top(activity)), "Blue Evening").getSubtitle());
    }

    @Test
    public void playATrackThenTheWholePlaylist() throws Exception {
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        AmazonActivity activity = signedIn(main);
        tap(top(activity), "Playlists");
        tap(screen(activity, AmazonNodeBrowseFragment.class, "Morning Mix"), "Morning Mix");
        tap(screen(activity, AmazonNodeBrowseFragment.class, "Coffee Break"), "Coffee Break");
        await(() -> top(activity) instanceof NowPlayingTrackFragment);
        assertEquals("Coffee Break", current());
        await(() -> speaker.audioBytes() > 1000);

        activity.onBackPressed();
        screen(activity, AmazonNodeBrowseFragment.class, "Sunrise");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_play));
        await(() -> top(activity) instanceof NowPlayingTrackFragment && "Sunrise".equals(current()));
        // the next track follows when the speaker has played this one
        await(() -> "Coffee Break".equals(current()));
    }
}
