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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmSessionManager;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.settings.ui.SettingsActivity;
import com.solrovia.playfi.siriusxm.channels.AbsEpisodeFragment;
import com.solrovia.playfi.siriusxm.nowplaying.SiriusXmLiveNowPlayingFragment;
import com.solrovia.playfi.siriusxm.shows.ShowsByChannelFragment;
import com.solrovia.playfi.siriusxm.ui.MainMenuFragment;
import com.solrovia.playfi.siriusxm.ui.channels.ChannelsCategoryFragment;
import com.solrovia.playfi.siriusxm.ui.channels.ChannelsListFragment;
import com.solrovia.playfi.siriusxm.ui.shows.CategoryDetailsFragment;
import com.solrovia.playfi.siriusxm.ui.shows.ShowsAndOnDemandFragment;
import com.solrovia.playfi.speaker.SpeakerTestKit;
import com.solrovia.playfi.widget.AbsNowPlayingFragment.ControlButton;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.siriusxm.SxmServer;
import stubs.speaker.SpeakerStandIn;

/**
 * The rules the SiriusXM jobs rest on, as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiriusXmRulesTest {

    private SpeakerStandIn speaker;
    /**
     * The main menu activity from which every test opens SiriusXM, and the source of the string
     * resources that the tests match against row titles and toasts.
     */
    private MainMenuActivity main;

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.2", "sx2", "Kitchen", "140100");
        main = SiriusXmTests.startApp(speaker).get();
        // The account must be subscribed before sign-in can succeed: SxmEngineTest shows that the
        // right password without a subscription fails with INVALID_ACCOUNT.
        SxmServer.subscribe(USER, true);
    }

    /**
     * PlayerManager and PlayFiController are singletons that outlive the test, so they are
     * released and shut down here before the speaker they talk to is closed.
     */
    @After
    public void stopApp() {
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        PlayFiController.getInstance().shutdown();
        speaker.close();
    }

    /**
     * signIn only fills in the form and taps the button, so the screen call is what waits until
     * the main menu lists Channels; the caller gets the activity back only after that.
     */
    private SiriusXmActivity signedIn() throws Exception {
        SiriusXmActivity activity = openSiriusXm(main);
        signIn(activity, PASSWORD);
        screen(activity, MainMenuFragment.class, main.getString(R.string.Channels));
        return activity;
    }

    /**
     * Checks three things in order: a locked config hides the bypass checkbox, ticking the
     * checkbox signs in with a bypass-mode toast, and a later start signs in without the form.
     */
    @Test
    public void preProductionSignInIsInBypassModeAndASavedSignInComesBack() throws Exception {
        // A locked configuration offers no switch.
        SxmServer.setConfigLocked(true);
        // When the config is locked, the login screen has no android.R.id.checkbox view at all, so
        // findViewById returns null rather than a hidden box.
        SiriusXmActivity locked = openSiriusXm(main);
        assertNull(top(locked).getView().findViewById(android.R.id.checkbox));
        locked.finish();

        // The engine singletons are reset between openings so that the second opening does not
        // reuse the locked session's state.
        SiriusXmTests.resetEngine();
        SxmServer.setConfigLocked(false);
        SiriusXmActivity activity = openSiriusXm(main);
        ((CheckBox) top(activity).getView().findViewById(android.R.id.checkbox)).setChecked(true);
        // The checkbox was ticked just before this sign-in, and that is what makes the server's
        // bypass-mode toast appear.
        signIn(activity, PASSWORD);
        screen(activity, MainMenuFragment.class, main.getString(R.string.Channels));
        assertEquals(main.getString(R.string.Server_In_Bypass_Mode), ShadowToast.getTextOfLatestToast());
        activity.finish();

        // Started again: the saved sign-in of the same environment logs in by itself.
        SiriusXmTests.resetEngine();
        // The engine was reset again, so no in-memory session is left. Even so, the main menu
        // appears without calling signIn, so the login must come from the details saved by the
        // previous sign-in.
        screen(openSiriusXm(main), MainMenuFragment.class, main.getString(R.string.Channels));
    }

    /**
     * A failed lookup stays in the session manager until the next screen that opens SiriusXM shows
     * it and clears it.
     */
    @Test
    public void anUnreachableServiceShowsItsErrorFromTheNextScreen() throws Exception {
        // The current server property is kept so it can be put back at the end; the JVM's system
        // properties would otherwise point later tests at the bad host.
        String server = System.getProperty("siriusxm.server");
        // The .invalid top-level name never resolves, so the engine's request fails with
        // SiriusXmError.UNKNOWN_HOST.
        System.setProperty("siriusxm.server", "http://sxm.invalid");
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.SiriusXm)));
        // The activity is built straight from the started intent, without openSiriusXm's wait for
        // a screen after login progress. The test waits instead for the session manager to store
        // UNKNOWN_HOST as its current channel.
        SiriusXmActivity activity = Robolectric.buildActivity(SiriusXmActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> SiriusXmSessionManager.getInstance().getCurrentChannel() == SiriusXmError.UNKNOWN_HOST);
        activity.finish();
        System.setProperty("siriusxm.server", server);

        // Opening Settings next is enough to bring up the stored error: Settings starts
        // SiriusXmActivity at once, with the error enum attached as a serializable extra.
        SettingsActivity settings = SpeakerTestKit.openSettings(main).get();
        Intent error = shadowOf(settings).getNextStartedActivity();
        assertEquals(SiriusXmError.UNKNOWN_HOST, error.getSerializableExtra("com.solrovia.playfi.sdk.siriusxm.error_enum"));
        Robolectric.buildActivity(SiriusXmActivity.class, error).setup();
        // Once that activity has been built with the error intent, the stored value is null, so
        // the error is not carried on to later screens.
        assertNull(SiriusXmSessionManager.getInstance().getCurrentChannel());
    }

    /**
     * Asks the filter popup to show nothing, then shows only Now Playing.
     */
    @Test
    public void theFilterNeedsAChoiceAndNowPlayingKeepsOnlyLiveShows() throws Exception {
        SiriusXmActivity activity = signedIn();
        tap(top(activity), main.getString(R.string.SiriusXm_Shows_And_On_Demand));
        tap(screen(activity, ShowsAndOnDemandFragment.class, main.getString(R.string.Shows_by_Channel)), main.getString(R.string.Shows_by_Channel));
        Fragment byChannel = screen(activity, ShowsByChannelFragment.class, "Laugh Track");

        // The popup is created only when the filter menu item is handled, so the test waits until
        // the private filterPopup field is set before reading its content view.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        await(() -> ReflectionHelpers.getField(byChannel, "filterPopup") != null);
        View popup = ((PopupWindow) ReflectionHelpers.getField(byChannel, "filterPopup")).getContentView();
        ((CheckBox) popup.findViewById(R.id.chkDisplayNowPlaying)).setChecked(false);
        ((CheckBox) popup.findViewById(R.id.chkDisplayOnDemand)).setChecked(false);
        // With both boxes unticked, OK brings up the generic dialog tagged 4; its positive button
        // closes it before the filter is applied a second time.
        popup.findViewById(R.id.btnOK).performClick();
        dialog(activity, "4").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((CheckBox) popup.findViewById(R.id.chkDisplayOnDemand)).setChecked(false);
        popup.findViewById(R.id.btnOK).performClick();
        // The list is refreshed asynchronously after OK, so the test waits until Laugh Track has
        // gone and then checks that Hits 1 is still listed.
        await(() -> position(list(byChannel), "Laugh Track") < 0);
        assertTrue(position(list(byChannel), "Hits 1") >= 0);
    }

    /**
     * The expired episode in The Briefing on News Now is tapped.
     */
    @Test
    public void anExpiredEpisodeIsNotPlayedAndSaysSo() throws Exception {
        SiriusXmActivity activity = signedIn();
        Fragment episodes = SiriusXmTests.episodes(activity, "News Now", "The Briefing", "What moved the markets");
        tap(episodes, "What moved the markets");
        await(() -> main.getString(R.string.SiriusXm_Episode_Expired).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(activity) instanceof AbsEpisodeFragment);
        assertEquals(0, speaker.audio.size());
    }

    /**
     * Live Classic Rock is paused for 17200 s (about 4 h 47 min of shadow clock), then resumed.
     */
    @Test
    public void theBufferWarnsWhenAlmostFull() throws Exception {
        SiriusXmActivity activity = signedIn();
        tap(top(activity), main.getString(R.string.Channels));
        tap(screen(activity, ChannelsCategoryFragment.class, "Rock"), "Rock");
        tap(screen(activity, ChannelsListFragment.class, "Classic Rock"), "Classic Rock");
        // A null row means the wait needs only the fragment's class and view, because the
        // now-playing screen has no list row to look for.
        SiriusXmLiveNowPlayingFragment nowPlaying = (SiriusXmLiveNowPlayingFragment) screen(activity, SiriusXmLiveNowPlayingFragment.class, null);
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        // findControlButton is called by reflection to get the play/pause view, which the test
        // then clicks to pause.
        View playPause = ReflectionHelpers.callInstanceMethod(nowPlaying, "findControlButton",
                ReflectionHelpers.ClassParameter.from(ControlButton.class, ControlButton.PLAY_PAUSE));
        playPause.performClick();
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(17200));
        // The paused screen's timer counts the time behind live (its bar shows the buffer used
        // up) before play is pressed: once playing, that time no longer counts.
        SeekBar bufferBar = ReflectionHelpers.getField(nowPlaying, "seekBar");
        // The buffer bar's progress falls as the time behind live grows, so progress below 5 shows
        // that the paused timer has counted the advanced clock.
        await(() -> bufferBar.getProgress() < 5);
        playPause.performClick();
        // Pressing play that far behind live brings up the generic dialog tagged 3, and at that
        // point the engine still reports at least the 17200 s that passed while paused.
        dialog(activity, "3");
        assertTrue(SxmManager.getInstance().getSecondsBehindLive() >= 17200);
    }

    /**
     * Two episodes of Deep Cuts are marked through their row menus.
     */
    @Test
    public void favouriteShowsAndEpisodesAreKeptForTheListener() throws Exception {
        SiriusXmActivity activity = signedIn();
        tap(top(activity), main.getString(R.string.SiriusXm_Shows_And_On_Demand));
        tap(screen(activity, ShowsAndOnDemandFragment.class, main.getString(R.string.Shows_by_Channel)), main.getString(R.string.Shows_by_Channel));
        tap(screen(activity, ShowsByChannelFragment.class, "Classic Rock"), "Classic Rock");
        tap(screen(activity, CategoryDetailsFragment.class, "Deep Cuts"), "Deep Cuts");
        Fragment episodes = screen(activity, AbsEpisodeFragment.class, "Songs on the flip side");
        tapMenu(episodes, "Songs on the flip side");
        // The neutral button of dialog 0 adds an entry to getRecords; the positive button used
        // below adds one to getCategories.
        dialog(activity, "0").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> SxmManager.getInstance().getNowPlaying().getRecords().size() == 1);
        tapMenu(episodes, "The great live records");
        dialog(activity, "0").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> SxmManager.getInstance().getNowPlaying().getCategories().size() == 1);
        // Each list holds exactly one entry. The category entry carries deepcuts-7 in its artist
        // field, and the record entry carries the show name Deep Cuts in its genre field.
        assertEquals("deepcuts-7", SxmManager.getInstance().getNowPlaying().getCategories().get(0).getArtist());
        assertEquals("Deep Cuts", SxmManager.getInstance().getNowPlaying().getRecords().get(0).getGenre());
    }
}
