/*
 * Drives Amazon Music jobs from the main menu through the AmazonTests helpers. Each test gets a
 * freshly started app paired with a SpeakerStandIn in zone 0. It opens Amazon by raising an error
 * through ErrorNotifier, signs in, and then browses, plays, rates, changes settings or provokes
 * failures. The service side is steered through ShadowPlayFiAmazonSDKJNI (subscription, failure
 * codes, token expiry). Results are read from its list of play reports, the current track,
 * PlayerManager's zone state, toasts and dialogs. Screens change asynchronously, so steps wait
 * with await before they check or tap.
 */
package com.solrovia.playfi.amazon;

import static com.solrovia.playfi.amazon.AmazonTests.await;
import static com.solrovia.playfi.amazon.AmazonTests.current;
import static com.solrovia.playfi.amazon.AmazonTests.list;
import static com.solrovia.playfi.amazon.AmazonTests.position;
import static com.solrovia.playfi.amazon.AmazonTests.row;
import static com.solrovia.playfi.amazon.AmazonTests.signedIn;
import static com.solrovia.playfi.amazon.AmazonTests.startStation;
import static com.solrovia.playfi.amazon.AmazonTests.tapControl;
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

import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.browse.AmazonNodeBrowseFragment;
import com.solrovia.playfi.amazon.ui.login.AmazonLoginFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingRadioFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingTrackFragment;
import com.solrovia.playfi.amazon.ui.settings.AmazonSettingsFragment;
import com.solrovia.playfi.sdk.amazon.AmazonConfig;
import com.solrovia.playfi.sdk.amazon.AmazonService;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbsNowPlayingFragment.ControlButton;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import stubs.amazon.ShadowPlayFiAmazonSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * One test an Amazon Music job, each from the app's main menu: an Amazon error opens Amazon Music (the service's
 * main-menu row is switched off in this build), then as a user goes, with a stand-in speaker and the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonJobsTest {
    /**
     * Built anew in startApp for each test and closed by stopApp.
     */
    private SpeakerStandIn speaker;
    private MainMenuActivity main;

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.160", "amz1", "Den", "140100");
        // startApp resets the SDK shadow, sign-in, session, error state and the
        // LocalBroadcastManager singleton, then waits until this speaker is found and paired in
        // zone 0.
        main = AmazonTests.startApp(speaker);
    }

    @After
    public void stopApp() {
        // stop destroys any activity opened through openAmazon; its finally block closes the
        // speaker and resets the shadow and sign-in even if stopping the app throws.
        AmazonTests.stop(speaker);
    }

    @Test
    public void signInAndRefreshAnExpiredTokenOnce() throws Exception {
        // openAmazon raises an error with this brief; the app's listener starts AmazonActivity,
        // which shows the brief in a dialog that the test dismisses next.
        AmazonActivity activity = openAmazon(main, "Playback stopped");
        dismiss("Playback stopped");
        await(() -> top(activity) instanceof AmazonLoginFragment);
        // startApp left the authorization manager signed out, so this first attempt is expected to
        // end with a message starting "Sign-in failed".
        signIn(activity);
        await(() -> ((TextView) top(activity).getView().findViewById(R.id.amazon_login_message)).getText().toString().startsWith("Sign-in failed"));

        AmazonAuthorizationManager.setSignedIn(true);
        signIn(activity);
        screen(activity, AmazonNodeBrowseFragment.class, "Playlists");
        String token = ShadowPlayFiAmazonSDKJNI.getToken();

        // After the token expires, opening Playlists must still reach its list, and the stored
        // token must differ from the one captured before.
        ShadowPlayFiAmazonSDKJNI.expireToken();
        tap(top(activity), "Playlists");
        screen(activity, AmazonNodeBrowseFragment.class, "Morning Mix");
        assertNotEquals(token, ShadowPlayFiAmazonSDKJNI.getToken());
    }

    @Test
    public void browseFoldersPagesAndDisabledRows() throws Exception {
        AmazonActivity activity = signedIn(main);
        ListView root = list(top(activity));
        // Both rows are listed, but only Prime Music is marked disabled.
        assertTrue(row(root, "Prime Music").isDisabled());
        assertFalse(row(root, "Stations").isDisabled());

        tap(top(activity), "Playlists");
        screen(activity, AmazonNodeBrowseFragment.class, "Morning Mix");
        // the service pages its lists by three: the fourth playlist comes with the next page
        screen(activity, AmazonNodeBrowseFragment.class, "Road Trip");
        assertEquals("Amazon Music", row(list(top(activity)), "Morning Mix").getSubtitle());
        // Four rows in all: the three of the first page plus Road Trip from the next, with no row
        // repeated by the extra load.
        assertEquals(4, list(top(activity)).getAdapter().getCount());

        // Opening a playlist lists its tracks, each row showing a subtitle such as Quartet Nine
        // for Blue Evening.
        tap(top(activity), "Evening Jazz");
        screen(activity, AmazonNodeBrowseFragment.class, "Slow Walk");
        assertEquals("Quartet Nine", row(list(top(activity)), "Blue Evening").getSubtitle());
    }

    @Test
    public void playATrackThenTheWholePlaylist() throws Exception {
        // Playback needs a subscription; errorDialogs shows the refusal when it is missing.
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        AmazonActivity activity = signedIn(main);
        tap(top(activity), "Playlists");
        // The first tap opens the Morning Mix playlist, and the second plays its track Coffee
        // Break alone.
        tap(screen(activity, AmazonNodeBrowseFragment.class, "Morning Mix"), "Morning Mix");
        tap(screen(activity, AmazonNodeBrowseFragment.class, "Coffee Break"), "Coffee Break");
        await(() -> top(activity) instanceof NowPlayingTrackFragment);
        assertEquals("Coffee Break", current());
        await(() -> "Coffee Break".equals(((TextView) top(activity).getView().findViewById(R.id.track_title)).getText().toString()));
        // Audio bytes reaching the speaker show that the track streams, beyond the screen
        // changing.
        await(() -> speaker.audioBytes() > 1000);
        // a single track: nothing follows it
        await(() -> current() == null);

        // Back returns to the playlist's track list, where the action_play menu item plays the
        // whole playlist.
        activity.onBackPressed();
        screen(activity, AmazonNodeBrowseFragment.class, "Sunrise");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_play));
        await(() -> top(activity) instanceof NowPlayingTrackFragment);
        // Reports are matched as whole strings, so the track path and the trailing position 0 must
        // both match.
        await(() -> ShadowPlayFiAmazonSDKJNI.getReports().contains("START 1 /tracks/t1 0"));
        // the next track follows when the speaker has played this one
        await(() -> ShadowPlayFiAmazonSDKJNI.getReports().contains("START 2 /tracks/t2 0"));
    }

    @Test
    public void startAStationAndReopenThePlayingOne() throws Exception {
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        AmazonActivity activity = signedIn(main);
        // startStation opens Stations, taps the station and waits until its Now Playing screen has
        // a current track.
        NowPlayingRadioFragment nowPlaying = startStation(activity, "Jazz Radio");
        assertEquals("Blue Evening", current());
        await(() -> "Blue Evening".equals(((TextView) nowPlaying.getView().findViewById(R.id.track_title)).getText().toString()));
        assertEquals("Jazz Radio", AmazonService.getInstance().getStation().getStationName());
        // The wait needs both audio delivered to the speaker and PlayerManager reporting zone 0 as
        // playing.
        await(() -> speaker.audioBytes() > 1000 && PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        await(() -> ShadowPlayFiAmazonSDKJNI.getReports().contains("START 1 /tracks/t4 0"));

        activity.onBackPressed();
        tap(screen(activity, AmazonNodeBrowseFragment.class, "Jazz Radio"), "Jazz Radio");
        // Tapping the playing station opens a new NowPlayingRadioFragment, which the wait tells
        // apart from the old one by identity.
        await(() -> top(activity) instanceof NowPlayingRadioFragment && top(activity) != nowPlaying);
        // the playing station is shown again, not started again
        assertEquals(1, Collections.frequency(ShadowPlayFiAmazonSDKJNI.getReports(), "START 1 /tracks/t4 0"));
    }

    @Test
    public void stationPlaybackControlsWithPlayReports() throws Exception {
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        AmazonActivity activity = signedIn(main);
        NowPlayingRadioFragment nowPlaying = startStation(activity, "Jazz Radio");
        // startStation already waited for a current track, so the START report for t4 is checked
        // without waiting.
        assertTrue(ShadowPlayFiAmazonSDKJNI.getReports().contains("START 1 /tracks/t4 0"));
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));

        // PLAY_PAUSE toggles: the first tap pauses zone 0 and the second resumes it.
        tapControl(nowPlaying, ControlButton.PLAY_PAUSE);
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0));
        tapControl(nowPlaying, ControlButton.PLAY_PAUSE);
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));

        // Skipping ends t4 and starts t5, so a START for t5 and a STOP for t4 are expected; the
        // STOP is matched only by its prefix.
        tapControl(nowPlaying, ControlButton.NEXT_TRACK);
        await(() -> "Slow Walk".equals(current()));
        await(() -> ShadowPlayFiAmazonSDKJNI.getReports().contains("START 3 /tracks/t5 0"));
        assertTrue(ShadowPlayFiAmazonSDKJNI.getReports().stream().anyMatch(r -> r.startsWith("STOP 13 /tracks/t4")));

        // A new SeekBar's maximum is 100, so progress 50 is its midpoint; onSeekStart and
        // onSeekStop are called on the screen through reflection with this bar.
        SeekBar bar = new SeekBar(activity);
        bar.setProgress(50);
        ReflectionHelpers.callInstanceMethod(nowPlaying, "onSeekStart", ReflectionHelpers.ClassParameter.from(SeekBar.class, bar));
        ReflectionHelpers.callInstanceMethod(nowPlaying, "onSeekStop", ReflectionHelpers.ClassParameter.from(SeekBar.class, bar));
        // half of the two-second track
        await(() -> ShadowPlayFiAmazonSDKJNI.getReports().contains("START 5 /tracks/t5 1000"));
        // Both the STOP and the following START for t5 carry position 1000.
        assertTrue(ShadowPlayFiAmazonSDKJNI.getReports().contains("STOP 10 /tracks/t5 1000"));
    }

    @Test
    public void thumbsUpAndDownOnTheStationTrack() throws Exception {
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        AmazonActivity activity = signedIn(main);
        NowPlayingRadioFragment nowPlaying = startStation(activity, "Jazz Radio");

        // Each rating tap is confirmed by a toast, and the test waits for the toast text before
        // reading the service's rating state.
        tapControl(nowPlaying, ControlButton.THUMBS_UP);
        await(() -> "Thumbs up saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AmazonService.getInstance().isThumbedUp("t4"));
        // A second thumbs up on the same track removes the rating.
        tapControl(nowPlaying, ControlButton.THUMBS_UP);
        await(() -> "Rating removed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AmazonService.getInstance().isThumbedUp("t4"));

        // thumbs down skips the track, and the station leaves it out from then on
        tapControl(nowPlaying, ControlButton.THUMBS_DOWN);
        await(() -> "Thumbs down saved".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> "Slow Walk".equals(current()));
        assertTrue(AmazonService.getInstance().isThumbedDown("t4"));
    }

    @Test
    public void thumbsDownClosesItsProgressDialog() throws Exception {
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        AmazonActivity activity = signedIn(main);
        // Thumbs down shows a ProgressDialog; after the success toast it is still the latest
        // dialog but no longer showing.
        tapControl(startStation(activity, "Jazz Radio"), ControlButton.THUMBS_DOWN);
        await(() -> "Thumbs down saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsEndpointAndSignOut() throws Exception {
        AmazonActivity activity = signedIn(main);
        tap(top(activity), "Settings");
        await(() -> top(activity) instanceof AmazonSettingsFragment && top(activity).getView() != null);
        View settings = top(activity).getView();
        // Production is checked at first, and each save applies the chosen radio button to
        // AmazonService at once.
        assertTrue(((RadioButton) settings.findViewById(R.id.amazon_endpoint_production)).isChecked());
        ((RadioButton) settings.findViewById(R.id.amazon_endpoint_sandbox_production)).setChecked(true);
        settings.findViewById(R.id.amazon_endpoint_save).performClick();
        assertEquals(AmazonConfig.EndpointType.SANDBOX_PRODUCTION, AmazonService.getInstance().getEndpointType());
        ((RadioButton) settings.findViewById(R.id.amazon_endpoint_user_entered)).setChecked(true);
        ((EditText) settings.findViewById(R.id.amazon_endpoint_url)).setText("https://music.test/");
        // The user-entered choice takes its address from the text field.
        settings.findViewById(R.id.amazon_endpoint_save).performClick();
        assertEquals(AmazonConfig.EndpointType.USER_ENTERED_ENDPOINT, AmazonService.getInstance().getEndpointType());

        // Signing out returns to the sign-in screen and leaves the service unauthorized.
        settings.findViewById(R.id.amazon_sign_out).performClick();
        await(() -> top(activity) instanceof AmazonLoginFragment);
        assertFalse(AmazonService.getInstance().isAuthorized());
    }

    @Test
    public void errorDialogs() throws Exception {
        AmazonActivity activity = signedIn(main);
        // With failure code 7 a browse shows the network error dialog; with 500 the server error
        // dialog names the error constant.
        ShadowPlayFiAmazonSDKJNI.setFailure(7);
        tap(top(activity), "Playlists");
        dismiss(activity.getString(R.string.amazon_network_error));
        activity.onBackPressed();

        ShadowPlayFiAmazonSDKJNI.setFailure(500);
        tap(top(activity), "Stations");
        dismiss(activity.getString(R.string.amazon_server_error, "AMAZON_REQ_ERROR_SERVER_ERR"));
        activity.onBackPressed();

        // without a subscription a track is refused with Amazon's message and its options
        ShadowPlayFiAmazonSDKJNI.setFailure(0);
        tap(top(activity), "Playlists");
        tap(screen(activity, AmazonNodeBrowseFragment.class, "Focus"), "Focus");
        tap(screen(activity, AmazonNodeBrowseFragment.class, "Deep Work"), "Deep Work");
        // The refusal comes in a newly started AmazonActivity; Robolectric only records started
        // intents, so the test builds that activity from the intent itself.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<AmazonActivity> shown = Robolectric.buildActivity(AmazonActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The positive button reads Not now and the negative one Learn more; dismiss checks the
        // message and clicks Not now.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Not now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Learn more", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dismiss("Amazon Music Unlimited is needed to play this track.");
        assertFalse(AmazonService.getInstance().isSubscribed());
        // This controller is not the one AmazonTests.stop destroys, so the test tears it down
        // itself.
        shown.pause().stop().destroy();
    }

    @Test
    public void aFailedBrowseShowsThePlaybackError() throws Exception {
        AmazonActivity activity = signedIn(main);
        // Code 402 during a browse shows the playback error rather than the server error.
        ShadowPlayFiAmazonSDKJNI.setFailure(402);
        tap(top(activity), "Playlists");
        dismiss(activity.getString(R.string.amazon_playback_error));
    }

    @Test
    public void learnMoreOpensTheSubscriptionPage() throws Exception {
        AmazonActivity activity = signedIn(main);
        tap(top(activity), "Playlists");
        tap(screen(activity, AmazonNodeBrowseFragment.class, "Focus"), "Focus");
        tap(screen(activity, AmazonNodeBrowseFragment.class, "Deep Work"), "Deep Work");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<AmazonActivity> shown = Robolectric.buildActivity(AmazonActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // removes what it returns and a local assigned inside the lambda would not be effectively
        // final.
        android.content.Intent[] page = new android.content.Intent[1];
        await(() -> (page[0] = shadowOf(shown.get()).getNextStartedActivity()) != null);
        // Learn more starts a view intent for the subscription page from the activity that shows
        // the refusal.
        assertEquals(android.content.Intent.ACTION_VIEW, page[0].getAction());
        assertEquals("https://music.example/unlimited", page[0].getDataString());
        shown.pause().stop().destroy();
    }
}
