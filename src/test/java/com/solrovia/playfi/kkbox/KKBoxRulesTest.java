/*
 * Checks the edge rules the KKBOX flows depend on, with the same setup and teardown as
 * KKBoxJobsTest but with a speaker of its own. A trial membership is enough to sign in. Error
 * codes with no text of their own fall back to the server-error dialog. A station that fails to
 * start reports a toast and stays on its list. Error dialogs are raised here directly through the
 * local broadcast the KKBOX activity receives, with no server call behind them.
 */
package com.solrovia.playfi.kkbox;

import static com.solrovia.playfi.kkbox.KKBoxTests.PASSWORD;
import static com.solrovia.playfi.kkbox.KKBoxTests.USER;
import static com.solrovia.playfi.kkbox.KKBoxTests.await;
import static com.solrovia.playfi.kkbox.KKBoxTests.errorDialog;
import static com.solrovia.playfi.kkbox.KKBoxTests.message;
import static com.solrovia.playfi.kkbox.KKBoxTests.openKKBox;
import static com.solrovia.playfi.kkbox.KKBoxTests.screen;
import static com.solrovia.playfi.kkbox.KKBoxTests.signIn;
import static com.solrovia.playfi.kkbox.KKBoxTests.tap;
import static com.solrovia.playfi.kkbox.KKBoxTests.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.kkbox.ui.MainMenuFragment;
import com.solrovia.playfi.kkbox.ui.browse.ChannelListFragment;
import com.solrovia.playfi.kkbox.ui.browse.MusicStationsFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.pr5utility.R;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.kkbox.KKBoxServer;
import stubs.speaker.SpeakerStandIn;

/**
 * The rules the KKBOX jobs rest on: which memberships sign in, the dialog of the other error codes, and a station
 * that cannot play.
 */
@RunWith(RobolectricTestRunner.class)
public class KKBoxRulesTest {

    private SpeakerStandIn speaker;
    private MainMenuActivity main;

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.151", "kk2", "Kitchen", "140100");
        main = KKBoxTests.startApp(speaker).get();
    }

    @After
    public void stopApp() {
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        PlayFiController.getInstance().shutdown();
        KKBoxManager.getInstance().clearStatus(); // no error left for the next test
        speaker.close();
    }

    @Test
    public void aTrialMembershipSignsIn() throws Exception {
        // Membership 1, below the 2 that signedIn sets, must still reach the main menu.
        KKBoxServer.setMembership(USER, 1);
        KKBoxActivity activity = openKKBox(main);
        signIn(activity, USER, PASSWORD);
        screen(activity, MainMenuFragment.class, main.getString(R.string.Music_Stations));
    }

    @Test
    public void errorCodesWithoutTheirOwnTextShowTheServerErrorDialog() throws Exception {
        KKBoxActivity activity = openKKBox(main);
        for (ResultCode code : new ResultCode[]{ResultCode.UNKNOWN_ERROR, ResultCode.UNABLE_TO_PLAY_ANY_SONG}) {
            // Each code is sent as the error_code extra of the show_error_dialog local broadcast.
            // Both codes must show the generic server-error text, and each dialog is dismissed
            // before the next code is sent.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                    new Intent("com.solrovia.playfi.kkbox.show_error_dialog").putExtra("error_code", code));
            AlertDialog dialog = errorDialog(activity, code);
            assertEquals(main.getString(R.string.Server_Error_Please_Try_Again_Later), message(dialog));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void aStationThatCannotPlayTellsSoAndStaysOnTheList() throws Exception {
        KKBoxActivity activity = KKBoxTests.signedIn(main);
        tap(top(activity), main.getString(R.string.Music_Stations));
        tap(screen(activity, MusicStationsFragment.class, "Jazz"), "Jazz");
        Fragment stations = screen(activity, ChannelListFragment.class, "Smooth Jazz");
        // Sessions are ended on KKBoxServer before the tap, so the station cannot start.
        KKBoxServer.endSessions();
        tap(stations, "Smooth Jazz");
        // The failure must come as a toast, with the channel list still on top and zone 0's player
        // left idle.
        await(() -> main.getString(R.string.KKBOX_Channel_Playback_Failure_message).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> top(activity) == stations);
        assertTrue(PlayerManager.getInstance().isIdle(ZoneType.ZONE_0));
    }
}
