package com.solrovia.playfi.deezer;

import static com.solrovia.playfi.deezer.DeezerTests.await;
import static com.solrovia.playfi.deezer.DeezerTests.dialogMessage;
import static com.solrovia.playfi.deezer.DeezerTests.home;
import static com.solrovia.playfi.deezer.DeezerTests.menu;
import static com.solrovia.playfi.deezer.DeezerTests.openDeezer;
import static com.solrovia.playfi.deezer.DeezerTests.screen;
import static com.solrovia.playfi.deezer.DeezerTests.signIn;
import static com.solrovia.playfi.deezer.DeezerTests.signedIn;
import static com.solrovia.playfi.deezer.DeezerTests.tap;
import static com.solrovia.playfi.deezer.DeezerTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerTrackNowPlayingFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerChartsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerHomeFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerSearchArtistsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerSearchFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.pr5utility.R;
import com.solrovia.playfi.sdk.deezer.DeezerSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.deezer.DeezerServer;
import stubs.speaker.SpeakerStandIn;

/**
 * The rules the Deezer jobs rest on, from the app's start: the sign-in form's check and the saved account, an artist
 * without radio, and the premium account.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerRulesTest {

    private SpeakerStandIn speaker;
    private MainMenuActivity main;

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.121", "dz2", "Study", "140100");
        // Rebuilt before each test, so every test starts at the main menu with the service and the
        // Deezer cache freshly reset.
        main = DeezerTests.startApp(speaker);
    }

    @After
    public void stopApp() {
        // The player, controller and session are singletons that outlive the test, so each is
        // reset here before the speaker closes.
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        PlayFiController.getInstance().shutdown();
        DeezerSession.getInstance().clearError(); // no error left for the next test
        speaker.close();
    }

    @Test
    public void anEmptyFormIsNotSentAndTheSavedAccountSignsInAgain() throws Exception {
        DeezerActivity activity = openDeezer(main);
        // The password is a single space, so the form must catch it and show Deezer_Enter_Account
        // in its error view instead of signing in.
        signIn(activity, "alex", " ");
        assertEquals(main.getString(R.string.Deezer_Enter_Account),
                ((TextView) top(activity).getView().findViewById(R.id.deezer_login_error)).getText().toString());
        // Correct credentials then reach the home screen; passing a null row means only the screen
        // class is awaited.
        signIn(activity, "alex", "secret");
        screen(activity, DeezerHomeFragment.class, null);

        // the next start signs in with the saved account, until the session ends
        DeezerManager.getInstance().clearCache();
        // The first activity is finished and a new one is built with the cache cleared, so the new
        // one has to sign in from the saved account.
        activity.finish();
        DeezerActivity again = org.robolectric.Robolectric.buildActivity(DeezerActivity.class).setup().get();
        // The home screen with its Search row must show on this new activity, although no sign-in
        // taps were made on it.
        screen(again, DeezerHomeFragment.class, main.getString(R.string.Search));
    }

    @Test
    public void anArtistWithoutRadioCannotBeAFavourite() throws Exception {
        DeezerActivity activity = signedIn(main);
        Fragment search = home(activity, R.string.Search, DeezerSearchFragment.class, null);
        ((EditText) search.getView().findViewById(R.id.deezer_search_query)).setText("mira");
        // The artists button runs the search for "mira" and opens the artist results.
        search.getView().findViewById(R.id.deezer_search_artists).performClick();
        // Picks Add to favourites from the context menu of Mira Sol's row.
        menu(screen(activity, DeezerSearchArtistsFragment.class, "Mira Sol"), "Mira Sol", R.id.addToFavorite);
        // The refusal comes as a dialog whose message is Deezer_Error_No_Artist_Radio.
        assertEquals(main.getString(R.string.Deezer_Error_No_Artist_Radio), dialogMessage());
        assertEquals(1, DeezerServer.ids(1, "artists").size());
    }

    @Test
    public void aPremiumAccountIsNotToldOfPremium() throws Exception {
        // The status is set before sign-in so that the session that signedIn opens carries it;
        // getLoginState is later expected to report this same 2.
        DeezerServer.setStatus("alex", 2);
        DeezerActivity activity = signedIn(main);
        // Opens Charts from home, waits for its Golden Hour row and taps it to start playback.
        tap(home(activity, R.string.Deezer_Charts, DeezerChartsFragment.class, "Golden Hour"), "Golden Hour");
        screen(activity, DeezerTrackNowPlayingFragment.class, null);
        // Waits until zone 0 plays and the speaker has received more than 1000 audio entries, so
        // the toast check below comes after playback has really begun.
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0) && speaker.audio.size() > 1000);
        assertEquals(2, DeezerManager.getInstance().getLoginState());
        // No premium prompt toast was shown at any point in the flow.
        assertFalse(ShadowToast.showedToast(main.getString(R.string.Enter_A_World_Of_Unlimited_Music_With_Deezer_Premium)));
    }
}
