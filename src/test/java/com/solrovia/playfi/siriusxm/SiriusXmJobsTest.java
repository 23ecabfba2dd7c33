package com.solrovia.playfi.siriusxm;

import static com.solrovia.playfi.siriusxm.SiriusXmTests.PASSWORD;
import static com.solrovia.playfi.siriusxm.SiriusXmTests.USER;
import static com.solrovia.playfi.siriusxm.SiriusXmTests.await;
import static com.solrovia.playfi.siriusxm.SiriusXmTests.dialog;
import static com.solrovia.playfi.siriusxm.SiriusXmTests.list;
import static com.solrovia.playfi.siriusxm.SiriusXmTests.openSiriusXm;
import static com.solrovia.playfi.siriusxm.SiriusXmTests.position;
import static com.solrovia.playfi.siriusxm.SiriusXmTests.screen;
import static com.solrovia.playfi.siriusxm.SiriusXmTests.signIn;
import static com.solrovia.playfi.siriusxm.SiriusXmTests.tap;
import static com.solrovia.playfi.siriusxm.SiriusXmTests.tapMenu;
import static com.solrovia.playfi.siriusxm.SiriusXmTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.ActivityTracker;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.SxmTypes;
import com.solrovia.playfi.sdk.siriusxm.TrackInfo;
import com.solrovia.playfi.siriusxm.channels.AbsEpisodeFragment;
import com.solrovia.playfi.siriusxm.favorites.FavoriteChannelsFragment;
import com.solrovia.playfi.siriusxm.favorites.FavoriteShowsFragment;
import com.solrovia.playfi.siriusxm.login.LoginFragment;
import com.solrovia.playfi.siriusxm.login.SignUpFragment;
import com.solrovia.playfi.siriusxm.nowplaying.SiriusXmEpisodeNowPlayingFragment;
import com.solrovia.playfi.siriusxm.nowplaying.SiriusXmLiveNowPlayingFragment;
import com.solrovia.playfi.siriusxm.shows.ShowsByChannelFragment;
import com.solrovia.playfi.siriusxm.shows.ShowsByShowNameFragment;
import com.solrovia.playfi.siriusxm.ui.MainMenuFragment;
import com.solrovia.playfi.siriusxm.ui.channels.ChannelsCategoryFragment;
import com.solrovia.playfi.siriusxm.ui.channels.ChannelsListFragment;
import com.solrovia.playfi.siriusxm.ui.settings.SettingsFragment;
import com.solrovia.playfi.siriusxm.ui.shows.CategoryDetailsFragment;
import com.solrovia.playfi.siriusxm.ui.shows.FeaturedShowsFragment;
import com.solrovia.playfi.siriusxm.ui.shows.ShowsByCategoryFragment;
import com.solrovia.playfi.siriusxm.ui.shows.ShowsAndOnDemandFragment;
import com.solrovia.playfi.widget.AbsNowPlayingFragment.ControlButton;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import stubs.siriusxm.SxmServer;
import stubs.speaker.SpeakerStandIn;

/**
 * One test a SiriusXM job, each from the app's main menu as a user goes, with a stand-in speaker and
 * the stand-in SiriusXM service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiriusXmJobsTest {

    private SpeakerStandIn speaker;
    private MainMenuActivity main;
    /**
     * The SxmManager singleton, captured once per test instance and queried for login, playback
     * and played-state results.
     */
    private final SxmManager sxm = SxmManager.getInstance();

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.2", "sx1", "Living Room", "140100");
        // The app is started against this speaker, and the test keeps the MainMenuActivity that
        // comes up.
        main = SiriusXmTests.startApp(speaker).get();
    }

    @After
    public void stopApp() {
        // Releasing the zone-0 player comes before the controller shutdown and before the speaker
        // is closed.
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        PlayFiController.getInstance().shutdown();
        speaker.close();
    }

    /** Signs in with an active subscription and waits for the SiriusXM main menu. */
    private SiriusXmActivity signedIn() throws Exception {
        // An active subscription for USER is registered on the server before SiriusXM opens, so
        // the sign-in below reaches the main menu.
        SxmServer.subscribe(USER, true);
        SiriusXmActivity activity = openSiriusXm(main);
        signIn(activity, PASSWORD);
        screen(activity, MainMenuFragment.class, main.getString(R.string.Channels));
        return activity;
    }

    /** Opens a genre's channels from the main menu and tunes to a channel. */
    private SiriusXmLiveNowPlayingFragment play(SiriusXmActivity activity, String genre, String channel) throws Exception {
        // The genre label is first awaited on the category screen and then tapped, and the same is
        // done for the channel label on the channel list.
        tap(top(activity), main.getString(R.string.Channels));
        tap(screen(activity, ChannelsCategoryFragment.class, genre), genre);
        tap(screen(activity, ChannelsListFragment.class, channel), channel);
        return (SiriusXmLiveNowPlayingFragment) screen(activity, SiriusXmLiveNowPlayingFragment.class, null);
    }

    private static View control(SiriusXmLiveNowPlayingFragment nowPlaying, ControlButton button) {
        // findControlButton is private, so it is called by reflection with ControlButton as the
        // declared parameter type, returning the button's view.
        return ReflectionHelpers.callInstanceMethod(nowPlaying, "findControlButton", ReflectionHelpers.ClassParameter.from(ControlButton.class, button));
    }

    private static void tapControl(SiriusXmLiveNowPlayingFragment nowPlaying, ControlButton button) {
        control(nowPlaying, button).performClick();
    }

    @Test
    public void signInShowsAWrongPasswordThenTheMenu() throws Exception {
        SiriusXmActivity activity = openSiriusXm(main);
        assertTrue(top(activity) instanceof LoginFragment);
        // No subscription exists yet, so this sign-in fails and the login fragment shows the
        // invalid-password status text.
        signIn(activity, "radio-2024");
        // The view is checked for null before status_text is looked up, because the login fragment
        // can be on top before its view exists.
        await(() -> top(activity) instanceof LoginFragment && top(activity).getView() != null
                && main.getString(R.string.Password_Is_Not_Valid).equals(
                ((TextView) top(activity).getView().findViewById(R.id.status_text)).getText().toString()));

        SxmServer.subscribe(USER, true);
        signIn(activity, PASSWORD);
        Fragment menu = screen(activity, MainMenuFragment.class, main.getString(R.string.Settings));
        // A non-negative position means the Shows and On Demand row is on the menu.
        assertTrue(position(list(menu), main.getString(R.string.SiriusXm_Shows_And_On_Demand)) >= 0);
    }

    @Test
    public void startupOpensTheMenuWithASubscriptionAndRefusesAnUnsupportedPartner() throws Exception {
        signedIn().finish();
        // Reopening after a sign-in goes straight to the main menu without the login screen.
        assertTrue(top(openSiriusXm(main)) instanceof MainMenuFragment);

        // The engine is reset so the next activity starts up from scratch, with the partner now
        // marked unsupported on the server.
        SiriusXmTests.resetEngine();
        SxmServer.setPartnerSupported(false);
        SiriusXmActivity refused = Robolectric.buildActivity(SiriusXmActivity.class,
                new Intent(main, SiriusXmActivity.class)).setup().get();
        android.support.v7.app.AlertDialog error = dialog(refused, "90001");
        assertEquals(main.getString(R.string.SiriusXm_Unsupported_Partner),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // Confirming the error dialog finishes the refused activity.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(refused::isFinishing);
    }

    @Test
    public void signUpCallsAndAccountPagesOpenInTheBrowser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A ready SIM and the CALL_PHONE permission are set up so the sign-up call button can
        // start the ACTION_CALL intent checked at the end.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SiriusXmActivity activity = openSiriusXm(main);
        View login = top(activity).getView();
        login.findViewById(R.id.button3).performClick();
        // Each getNextStartedActivity call takes the oldest started intent, so the account page
        // and the forgot-password page are checked in the order they were opened.
        assertEquals(SxmServer.baseUrl() + "/account", shadowOf(activity).getNextStartedActivity().getDataString());
        login.findViewById(R.id.forgot_password_textview).performClick();
        assertEquals(SxmServer.baseUrl() + "/forgot-password", shadowOf(activity).getNextStartedActivity().getDataString());

        login.findViewById(R.id.button2).performClick();
        Fragment signUp = screen(activity, SignUpFragment.class, null);
        signUp.getView().findViewById(R.id.signUp_call_button).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18666352349", call.getDataString());
    }

    @Test
    public void channelsByGenrePlayLiveOnTheSpeaker() throws Exception {
        SiriusXmActivity activity = signedIn();
        tap(top(activity), main.getString(R.string.Channels));
        Fragment genres = screen(activity, ChannelsCategoryFragment.class, "Rock");
        // All Channels is expected as the first row of the genre list.
        assertTrue(position(list(genres), main.getString(R.string.SiriusXm_All_Channels)) == 0);
        tap(genres, "Pop");
        Fragment channels = screen(activity, ChannelsListFragment.class, "Pop 2K");
        // The Pop channel list leaves out Classic Rock, a channel from another genre.
        assertEquals(-1, position(list(channels), "Classic Rock"));
        assertEquals("2", ((ListItem) list(channels).getAdapter().getItem(position(list(channels), "Hits 1"))).getSubtitle());
        tap(channels, "Hits 1");

        screen(activity, SiriusXmLiveNowPlayingFragment.class, null);
        // More than 1000 bytes on the speaker shows that live audio is streaming to it.
        await(() -> speaker.audio.size() > 1000);
        assertEquals(MediaType.SIRIUSXM_RADIO, PlayerManager.getInstance().getMediaType(ZoneType.ZONE_0));
        assertEquals("Hits 1", ((TrackInfo) sxm.getCurrentMetadata()).getTitle());
        // The now-playing title was also sent to the speaker as metadata.
        assertTrue(speaker.metadata.contains(sxm.getNowPlayingTitle()));

        activity.onBackPressed();
        channels = screen(activity, ChannelsListFragment.class, sxm.getNowPlayingTitle());
        // Back on the channel list, the playing channel's row shows the current artist as its
        // subtitle.
        assertEquals(sxm.getNowPlayingArtist(), ((ListItem) list(channels).getAdapter().getItem(position(list(channels), sxm.getNowPlayingTitle()))).getSubtitle());
    }

    @Test
    public void livePauseBufferGrowsWhilePausedAndGoToLiveEndsIt() throws Exception {
        SiriusXmLiveNowPlayingFragment nowPlaying = play(signedIn(), "Rock", "Alt Nation");
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        // The NEXT_TRACK control serves as the go-to-live button and stays invisible while
        // playback is live.
        View goToLive = control(nowPlaying, ControlButton.NEXT_TRACK);
        assertEquals(View.INVISIBLE, goToLive.getVisibility());

        tapControl(nowPlaying, ControlButton.PLAY_PAUSE);
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0) && goToLive.getVisibility() == View.VISIBLE);
        assertEquals(SxmTypes.ContentType.NON_LIVE, sxm.getContentType());
        // Advancing the shadow clock by 90 seconds while paused puts the stream exactly 90 seconds
        // behind live.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        assertEquals(90, sxm.getSecondsBehindLive());

        // Going live makes the button invisible again and resets the delay to zero.
        goToLive.performClick();
        await(() -> goToLive.getVisibility() == View.INVISIBLE);
        assertEquals(SxmTypes.ContentType.LIVE, sxm.getContentType());
        assertEquals(0, sxm.getSecondsBehindLive());
    }

    @Test
    public void onDemandShowsByChannelPlayAnEpisodeWithItsTimeLeft() throws Exception {
        SiriusXmActivity activity = signedIn();
        // Each way of browsing shows is opened and checked for a known row, with back returning to
        // the Shows and On Demand screen before the next one.
        tap(top(activity), main.getString(R.string.SiriusXm_Shows_And_On_Demand));
        Fragment ways = screen(activity, ShowsAndOnDemandFragment.class, main.getString(R.string.Shows_by_Channel));
        tap(ways, main.getString(R.string.SiriusXm_Featured_Shows));
        screen(activity, FeaturedShowsFragment.class, "The week in pop");
        activity.onBackPressed();
        tap(screen(activity, ShowsAndOnDemandFragment.class, null), main.getString(R.string.SiriusXm_Shows_By_Category));
        screen(activity, ShowsByCategoryFragment.class, "Comedy");
        activity.onBackPressed();
        tap(screen(activity, ShowsAndOnDemandFragment.class, null), main.getString(R.string.Shows_by_Show_Name));
        screen(activity, ShowsByShowNameFragment.class, "Deep Cuts");
        activity.onBackPressed();
        tap(screen(activity, ShowsAndOnDemandFragment.class, null), main.getString(R.string.Shows_by_Channel));
        tap(screen(activity, ShowsByChannelFragment.class, "Classic Rock"), "Hits 1");
        tap(screen(activity, CategoryDetailsFragment.class, "Morning Mashup"), "Morning Mashup");
        Fragment episodes = screen(activity, AbsEpisodeFragment.class, "The week in pop");
        ListItem friday = (ListItem) list(episodes).getAdapter().getItem(position(list(episodes), "The week in pop"));
        // The episode row shows its remaining availability as "14 days left".
        assertEquals("14 days left", friday.getInfo());
        // Episode "mashup-11" counts as never played before it is tapped, and as partially played
        // once its audio reaches the speaker.
        assertEquals(SxmTypes.PlayedState.NEVER_PLAYED, sxm.getPlayedState("mashup-11"));

        tap(episodes, "The week in pop");
        screen(activity, SiriusXmEpisodeNowPlayingFragment.class, null);
        await(() -> speaker.audio.size() > 1000);
        assertEquals(MediaType.SIRIUSXM_EPISODE, PlayerManager.getInstance().getMediaType(ZoneType.ZONE_0));
        assertEquals(SxmTypes.PlayedState.PARTIALLY_PLAYED, sxm.getPlayedState("mashup-11"));
    }

    @Test
    public void anEpisodeLeftForALiveChannelKeepsHowFarItWasPlayed() throws Exception {
        SiriusXmActivity activity = signedIn();
        tap(SiriusXmTests.episodes(activity, "Hits 1", "Morning Mashup", "The week in pop"), "The week in pop");
        screen(activity, SiriusXmEpisodeNowPlayingFragment.class, null);
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        // Waiting for the partially played state makes sure the episode's progress is recorded
        // before an hour passes on the shadow clock.
        await(() -> sxm.getPlayedState("mashup-11") == SxmTypes.PlayedState.PARTIALLY_PLAYED);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3600));
        // Five back presses return to the main menu, where play starts from the Channels row.
        for (int i = 0; i < 5; i++) {
            activity.onBackPressed();
        }
        play(activity, "Pop", "Hits 1");
        await(() -> MediaType.SIRIUSXM_RADIO == PlayerManager.getInstance().getMediaType(ZoneType.ZONE_0));
        // Switching from the episode to a live channel after an hour leaves the episode marked
        // fully played.
        assertEquals(SxmTypes.PlayedState.FULLY_PLAYED, sxm.getPlayedState("mashup-11"));
    }

    @Test
    public void favouriteChannelsAreAddedAndRemoved() throws Exception {
        SiriusXmActivity activity = signedIn();
        tap(top(activity), main.getString(R.string.Channels));
        tap(screen(activity, ChannelsCategoryFragment.class, "News"), "News");
        // tapMenu opens the row's item menu, and the positive button of dialog "0" adds the
        // channel to favourites on the server.
        tapMenu(screen(activity, ChannelsListFragment.class, "News Now"), "News Now");
        dialog(activity, "0").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> SxmServer.favoriteChannels(USER).equals(Collections.singletonList("newsnow")));

        // Two back presses return to the main menu.
        activity.onBackPressed();
        activity.onBackPressed();
        tap(screen(activity, MainMenuFragment.class, main.getString(R.string.Favorites)), main.getString(R.string.Favorites));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("FavoritesMainFragment") != null);
        // A one-element array lets the lambda store the fragment it finds for use after the wait.
        Fragment[] favorites = new Fragment[1];
        // The favourite channels screen is nested in the favourites fragment, so find searches
        // child fragment managers too. The wait ends only when its view exists and lists News Now.
        await(() -> (favorites[0] = find(activity.getSupportFragmentManager().getFragments(), FavoriteChannelsFragment.class)) != null
                && favorites[0].getView() != null && position(list(favorites[0]), "News Now") >= 0);
        tapMenu(favorites[0], "News Now");
        // The positive button of dialog "2" removes the favourite, and the server's list becomes
        // empty.
        dialog(activity, "2").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> SxmServer.favoriteChannels(USER).isEmpty());
    }

    /** The favourites screen of the type among the fragments and their children. */
    private static Fragment find(java.util.List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment child = fragment == null ? null : find(fragment.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void aFavouriteShowIsListedUnderFavoriteShows() throws Exception {
        SiriusXmActivity activity = signedIn();
        tapMenu(SiriusXmTests.episodes(activity, "Hits 1", "Morning Mashup", "The week in pop"), "The week in pop");
        // The neutral button of dialog "0" is the choice that adds the show, which the Favorite
        // Added toast confirms.
        dialog(activity, "0").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> main.getString(R.string.SiriusXm_Favorite_Added).equals(ShadowToast.getTextOfLatestToast()));

        // Four back presses leave the episode list and return to the main menu.
        for (int i = 0; i < 4; i++) {
            activity.onBackPressed();
        }
        tap(screen(activity, MainMenuFragment.class, main.getString(R.string.Favorites)), main.getString(R.string.Favorites));
        Fragment[] shows = new Fragment[1];
        await(() -> (shows[0] = find(activity.getSupportFragmentManager().getFragments(), FavoriteShowsFragment.class)) != null
                && shows[0].getView() != null && position(list(shows[0]), "Morning Mashup") >= 0);
    }

    @Test
    public void anotherChannelAsksBeforeLosingThePausePoint() throws Exception {
        SiriusXmActivity activity = signedIn();
        SiriusXmLiveNowPlayingFragment nowPlaying = play(activity, "Comedy", "Laugh Track");
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        // The channel is paused, so a pause point exists when another channel is chosen two
        // screens back.
        tapControl(nowPlaying, ControlButton.PLAY_PAUSE);
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0));
        activity.onBackPressed();
        activity.onBackPressed();
        tap(screen(activity, ChannelsCategoryFragment.class, "News"), "News");
        tap(screen(activity, ChannelsListFragment.class, "News Now"), "News Now");

        // Confirming dialog "1" gives up the pause point, and News Now becomes the current
        // channel.
        dialog(activity, "1").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen(activity, SiriusXmLiveNowPlayingFragment.class, null);
        await(() -> "News Now".equals(((TrackInfo) sxm.getCurrentMetadata()).getTitle()));
    }

    @Test
    public void settingsLogOutBackToTheLoginScreen() throws Exception {
        SiriusXmActivity activity = signedIn();
        tap(top(activity), main.getString(R.string.Settings));
        Fragment settings = screen(activity, SettingsFragment.class, main.getString(R.string.Logout));
        // The first settings row shows the signed-in user as its subtitle.
        assertEquals(USER, ((ListItem) list(settings).getAdapter().getItem(0)).getSubtitle());
        tap(settings, main.getString(R.string.Logout));
        await(() -> top(activity) instanceof LoginFragment);
        assertFalse(sxm.isLoggedIn());
        // Logging out clears both the session and the saved login details.
        assertNull(sxm.getSavedLoginDetails());
    }

    @Test
    public void idlePlaybackPausesAndAsksWhetherTheListenerIsStillThere() throws Exception {
        // A maximum idle time of 60 000 ms means the 2 minutes advanced below are past the limit.
        SxmServer.setMaxIdleTime(60 * 1000);
        play(signedIn(), "Pop", "Pop 2K");
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        Intent[] started = new Intent[1];
        // For up to 40 seconds of real time, the main looper is idled every 100 ms and the tracked
        // activity is checked for a newly started intent.
        long end = System.currentTimeMillis() + 40000;
        while (started[0] == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            started[0] = shadowOf(ActivityTracker.getInstance().getActivity()).getNextStartedActivity();
            Thread.sleep(100);
        }
        // The started intent must open the playback timeout dialog activity, and by then playback
        // is paused and marked as timed out.
        assertEquals(SiriusXMPlaybackTimeoutDialogActivity.class.getName(), started[0].getComponent().getClassName());
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0));
        assertTrue(sxm.isPlaybackTimedOut());

        // The timeout activity is built from the captured intent, and the positive button of its
        // dialog resumes playback and finishes the activity.
        SiriusXMPlaybackTimeoutDialogActivity timeout = Robolectric.buildActivity(SiriusXMPlaybackTimeoutDialogActivity.class, started[0]).setup().get();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0) && timeout.isFinishing());
        assertFalse(sxm.isPlaybackTimedOut());
    }

    @Test
    public void anEndedSessionShowsTheErrorDialogAndTheLogin() throws Exception {
        SiriusXmActivity activity = signedIn();
        // Ending all server sessions makes the next request fail, so tapping Channels starts an
        // error intent.
        SxmServer.endSessions();
        tap(top(activity), main.getString(R.string.Channels));
        Intent[] error = new Intent[1];
        await(() -> (error[0] = shadowOf(ActivityTracker.getInstance().getActivity()).getNextStartedActivity()) != null);
        // The error intent carries the extra flag marking a general error dialog launched from
        // outside.
        assertTrue(error[0].getBooleanExtra("SiriusXmLaunchedGeneralErrorDialogExternally", false));

        // A new SiriusXmActivity built from that intent shows dialog "90001" with the
        // session-ended message. Confirming it returns to the login screen.
        SiriusXmActivity shown = Robolectric.buildActivity(SiriusXmActivity.class, error[0]).setup().get();
        android.support.v7.app.AlertDialog dialog = dialog(shown, "90001");
        assertEquals(main.getString(R.string.SiriusXm_Session_Ended),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> top(shown) instanceof LoginFragment);
        assertFalse(sxm.hasActiveSubscription());
    }

    @Test
    public void playsAreReportedForRoyaltiesInTheBackground() throws Exception {
        play(signedIn(), "News", "News Now");
        // Reports are sent in the background, so the test waits until the server has at least one.
        await(() -> !SxmServer.reports().isEmpty());
        // The first report carries "newsnow" under userId and "LIVE" under duration.
        assertEquals("newsnow", SxmServer.reports().get(0).get("userId").getAsString());
        assertEquals("LIVE", SxmServer.reports().get(0).get("duration").getAsString());
    }
}
