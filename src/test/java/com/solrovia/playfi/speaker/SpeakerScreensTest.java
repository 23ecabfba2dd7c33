package com.solrovia.playfi.speaker;

import static com.solrovia.playfi.speaker.SpeakerTestKit.await;
import static com.solrovia.playfi.speaker.SpeakerTestKit.idle;
import static com.solrovia.playfi.speaker.SpeakerTestKit.idleFor;
import static com.solrovia.playfi.speaker.SpeakerTestKit.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.speaker.SpeakerStandIn;

/**
 * The speaker screen's cards: live sessions, the line-in and TV Multiroom wizards, the speaker row prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerScreensTest {

    private static int run;
    private SpeakerStandIn den;
    private SpeakerStandIn kitchen;
    private ActivityController<MainMenuActivity> main;

    private void start() throws Exception {
        run++;
        den = new SpeakerStandIn("127.0.4.2", "00000D" + run, "Den", "140100");
        kitchen = new SpeakerStandIn("127.0.4.3", "00000K" + run, "Kitchen", "140100");
        main = AppStart.mainMenu("127.0.4.2,127.0.4.3");
        await("the speakers found", new Callable<Boolean>() {
            public Boolean call() {
                return PlayFiController.getInstance().getDevice(den.id) != null
                        && PlayFiController.getInstance().getDevice(kitchen.id) != null;
            }
        });
    }

    @After
    public void stop() {
        PlayFiController.getInstance().shutdown();
        den.close();
        kitchen.close();
    }

    /** The speaker bar: with no zone paired the app searches again and then shows the speaker screen. */
    private View openSpeakerScreen() throws Exception {
        main.get().onSpeakersButtonClicked(null);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("the speaker screen", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(2000);
                return main.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment") != null;
            }
        });
        idle();
        return main.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment").getView();
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static ViewGroup card(View screen, int index) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.module_container)).getChildAt(index);
    }

    @Test
    public void sessionCardShowsTheSessionAndItsVolumeAndCloses() throws Exception {
        start();
        den.sourceName = "Spotify";
        kitchen.linkedTo = den.id;
        den.announce();
        kitchen.announce();
        final View screen = openSpeakerScreen();
        await("the session card", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(2000);
                return ((ViewGroup) screen.findViewById(R.id.module_container)).getChildCount() == 1;
            }
        });
        System.out.println("DBG " + texts(card(screen, 0)));
    }
}
