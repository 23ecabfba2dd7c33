package com.solrovia.playfi.speaker;

import static com.solrovia.playfi.speaker.SpeakerTestKit.await;
import static com.solrovia.playfi.speaker.SpeakerTestKit.cardRow;
import static com.solrovia.playfi.speaker.SpeakerTestKit.idle;
import static com.solrovia.playfi.speaker.SpeakerTestKit.idleFor;
import static com.solrovia.playfi.speaker.SpeakerTestKit.tapCardRow;
import static com.solrovia.playfi.speaker.SpeakerTestKit.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.spotify.ui.SpotifyActivity;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.speaker.SpeakerStandIn;

/**
 * The speaker screen's cards: live sessions, the line-in and TV Multiroom wizards, the speaker row prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerScreensTest {

    /**
     * Static, so it keeps counting across tests; each setup adds one, giving every test new
     * speaker ids such as 00000D1, then 00000D2.
     */
    private static int run;
    private SpeakerStandIn den;
    private SpeakerStandIn kitchen;
    /**
     * Only the last test creates Office, so stop checks it for null before closing it.
     */
    private SpeakerStandIn office;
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
        AppStart.stop();
        den.close();
        kitchen.close();
        if (office != null) {
            office.close();
        }
    }

    /** The speaker bar opens the speaker screen: the zone card first, then the session cards. */
    private View openSpeakerScreen() throws Exception {
        // The button handler is called directly with a null view, then the looper runs until the
        // ModuleFragment tag is present.
        main.get().onSpeakersButtonClicked(null);
        await("the speaker screen", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(2000);
                return main.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment") != null;
            }
        });
        // One more idle lets the fragment's pending work run before its view is returned.
        idle();
        return main.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment").getView();
    }

    /**
     * Works on the most recently shown dialog, then idles so the click's effects have run before
     * the caller checks them.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Index 0 of module_container is the zone card; session and wizard cards follow from index 1.
     */
    private static ViewGroup card(View screen, int index) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.module_container)).getChildAt(index);
    }

    /**
     * setProgress alone does not call onStopTrackingTouch, so the test calls it to stand for the
     * end of a drag.
     */
    private static void slide(SeekBar seekBar, int level) {
        seekBar.setProgress(level);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
    }

    /** The last session card (after the zone card), once it shows the text. */
    private static ViewGroup awaitCard(final View screen, final String title) throws Exception {
        // The count must be above 1 so that the zone card alone never matches, and the check looks
        // only at the last card, since each wizard step appears there.
        await("the card " + title, new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                ViewGroup cards = (ViewGroup) screen.findViewById(R.id.module_container);
                return cards.getChildCount() > 1 && texts(card(screen, cards.getChildCount() - 1)).contains(title);
            }
        });
        // The container is looked up again after the wait, so the card returned is the one that
        // matched.
        ViewGroup cards = (ViewGroup) screen.findViewById(R.id.module_container);
        return card(screen, cards.getChildCount() - 1);
    }

    @Test
    public void sessionCardShowsTheSessionAndItsVolumeAndCloses() throws Exception {
        start();
        // With this capability bit set on Den and Kitchen linked to Den, the newest card is a
        // Remote Zone card listing Den, then Kitchen.
        den.capability |= 0x10000;
        kitchen.linkedTo = den.id;
        // The first three strings appear as the card's track, artist and album, and the fifth ends
        // up as the album_art view's tag.
        den.nowPlaying = new String[]{"Moment's Notice", "John Coltrane", "Blue Train", "Jazz", "http://127.0.0.1:9/art.png", "0", "0"};
        den.announce();
        kitchen.announce();
        View screen = openSpeakerScreen();
        final ViewGroup card = awaitCard(screen, "Kitchen");
        assertEquals("Remote Zone", ((TextView) card.findViewById(R.id.module_title)).getText().toString());
        assertEquals(Arrays.asList("Den", "Kitchen"), texts(card.findViewById(R.id.module_list)));
        await("the track the leader plays", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                return texts(card).containsAll(Arrays.asList("Moment's Notice", "John Coltrane", "Blue Train"));
            }
        });
        assertEquals("http://127.0.0.1:9/art.png", card.findViewById(R.id.album_art).getTag());

        // The master slider sets both speakers to 30. The Kitchen row, index 1 in that Den,
        // Kitchen order, then changes Kitchen alone to 70.
        slide((SeekBar) card.findViewById(R.id.module_master_volume), 30);
        await("the session's volume set", new Callable<Boolean>() {
            public Boolean call() {
                return den.volume == 30 && kitchen.volume == 30;
            }
        });
        ViewGroup kitchenRow = (ViewGroup) ((ViewGroup) card.findViewById(R.id.module_list)).getChildAt(1);
        slide((SeekBar) kitchenRow.findViewById(R.id.seekbar), 70);
        await("the speaker's volume set", new Callable<Boolean>() {
            public Boolean call() {
                return den.volume == 30 && kitchen.volume == 70;
            }
        });

        ((ViewGroup) card.findViewById(R.id.module_accessories)).getChildAt(0).performClick();
        // Confirming the close sends UNPAIR_REQUEST_COMMAND to Den, the leader.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("the session stopped", new Callable<Boolean>() {
            public Boolean call() {
                return !den.received("UNPAIR_REQUEST_COMMAND").isEmpty();
            }
        });
    }

    @Test
    public void spotifyCardTakesSpeakersInAndOutOpensTheGroupsAndCloses() throws Exception {
        start();
        // A Den playing Spotify produces a session card with a Groups entry; tapping a speaker row
        // there links or unlinks that speaker.
        den.sourceName = "Spotify";
        den.announce();
        View screen = openSpeakerScreen();
        ViewGroup card = awaitCard(screen, "Groups");
        tapCardRow(card, "Kitchen");
        await("the speaker added", new Callable<Boolean>() {
            public Boolean call() {
                return kitchen.linkedTo.equals(den.id);
            }
        });
        // The card is awaited again because it is rebuilt after the change. A visible volume
        // seekbar on the Kitchen row marks Kitchen as part of the session.
        final ViewGroup session = awaitCard(screen, "Groups");
        await("the speaker shown in the session", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                return cardRow(session, "Kitchen").findViewById(R.id.seekbar).isShown();
            }
        });
        tapCardRow(session, "Kitchen");
        await("the speaker removed", new Callable<Boolean>() {
            public Boolean call() {
                return kitchen.linkedTo.equals("null");
            }
        });
        card = awaitCard(screen, "Groups");
        SpeakerTestKit.tapText(card, "Groups");
        // Tapping Groups routes to SpotifyActivity with the groups extra set to true.
        Intent spotify = SpeakerTestKit.followRoute(main);
        assertEquals(SpotifyActivity.class.getName(), spotify.getComponent().getClassName());
        assertTrue(spotify.getBooleanExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", false));

        ((ViewGroup) card.findViewById(R.id.module_accessories)).getChildAt(1).performClick();
        // On this card the close control is accessory 1, whereas on the Remote Zone card it was
        // accessory 0.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("the session stopped", new Callable<Boolean>() {
            public Boolean call() {
                return !den.received("UNPAIR_REQUEST_COMMAND").isEmpty();
            }
        });
    }

    @Test
    public void lineInWizardStreamsTheInputToTheChosenSpeakers() throws Exception {
        start();
        // With this aux config Den is offered in the line-in wizard, which button1 opens; the
        // steps are source speaker, then input, then output speakers.
        den.auxConfig = "speaker-in1";
        den.announce();
        final View screen = openSpeakerScreen();
        screen.findViewById(R.id.button1).performClick();
        ViewGroup card = awaitCard(screen, "Den");
        tapCardRow(card, "Den");
        card = awaitCard(screen, "Optical In");
        SpeakerTestKit.tapText(card, "Next");
        // Next with no input chosen shows an Input_Channel_Not_Selected dialog instead of moving
        // on, and its positive button closes it.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.get().getString(R.string.Input_Channel_Not_Selected)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        tapCardRow(card, "Optical In");
        SpeakerTestKit.tapText(card, "Next");
        card = awaitCard(screen, "Kitchen");
        tapCardRow(card, "Kitchen");
        SpeakerTestKit.tapText(card, "Done");
        await("the stream started", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                return kitchen.linkedTo.equals(den.id) && "Optical In".equals(den.currentInput);
            }
        });
        await("the session card", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                // The whole list of texts is compared, in order, so the session card must show the
                // title, Edit, the source and exactly Den and Kitchen as outputs.
                return texts(card(screen, 1)).equals(Arrays.asList("Den - Optical In", "Edit", "Den", "Select Edit To Enable", "Den", "Kitchen"));
            }
        });
        ViewGroup session = card(screen, 1);

        // Edit reopens the wizard with Kitchen already ticked; after Den and Kitchen are both
        // tapped and Done is pressed, only Kitchen leaves and the card lists just Den.
        SpeakerTestKit.tapText(session, "Edit");
        awaitCard(screen, "Select Input Stream");
        SpeakerTestKit.tapText(session, "Next");
        final ViewGroup edit = awaitCard(screen, "Select Output Speakers");
        assertTrue(((CheckBox) cardRow(edit, "Kitchen").findViewById(R.id.checkbox)).isChecked());
        tapCardRow(edit, "Den");
        tapCardRow(edit, "Kitchen");
        SpeakerTestKit.tapText(edit, "Done");
        await("the speaker taken out", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                return kitchen.linkedTo.equals("null") && texts(card(screen, 1))
                        .equals(Arrays.asList("Den - Optical In", "Edit", "Den", "Select Edit To Enable", "Den"));
            }
        });

        ((ViewGroup) session.findViewById(R.id.module_accessories)).getChildAt(0).performClick();
        // Stopping the stream unlinks Kitchen and removes the session card, leaving only the zone
        // card, so the child count is 1.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("the stream stopped", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                return kitchen.linkedTo.equals("null") && ((ViewGroup) screen.findViewById(R.id.module_container)).getChildCount() == 1;
            }
        });
    }

    @Test
    public void tvMultiroomWizardSendsTheTvInputToAnotherSpeaker() throws Exception {
        start();
        // With the receiver aux config Den appears in the TV Multiroom wizard opened by button2.
        den.auxConfig = "receiver";
        den.announce();
        final View screen = openSpeakerScreen();
        screen.findViewById(R.id.button2).performClick();
        ViewGroup card = awaitCard(screen, "Den");
        tapCardRow(card, "Den");
        card = awaitCard(screen, "Optical In");
        tapCardRow(card, "Optical In");
        SpeakerTestKit.tapText(card, "Next");
        card = awaitCard(screen, "Kitchen");
        tapCardRow(card, "Kitchen");
        final ViewGroup wizard = card;
        await("the speaker shown linked", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                // Done is tapped only after the Kitchen checkbox shows ticked. The wizard then
                // leaves one TV Multiroom card and sets Den's source to Optical In.
                return ((CheckBox) cardRow(wizard, "Kitchen").findViewById(R.id.checkbox)).isChecked();
            }
        });
        SpeakerTestKit.tapText(card, "Done");
        await("the multiroom card", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                return texts(card(screen, 1)).containsAll(Arrays.asList("TV Multiroom", "Den", "Kitchen"))
                        && ((ViewGroup) screen.findViewById(R.id.module_container)).getChildCount() == 2;
            }
        });
        assertEquals("Optical In", den.sourceName);
    }

    @Test
    public void speakerRowsTellAboutTheSpeakerAndAskForItsUpdate() throws Exception {
        run++;
        den = new SpeakerStandIn("127.0.4.2", "00000D" + run, "Den", "140100");
        kitchen = new SpeakerStandIn("127.0.4.3", "00000K" + run, "Kitchen", "104000");
        den.sourceName = "Spotify";
        kitchen.linkedTo = den.id;
        kitchen.auxConfig = "receiver";
        office = new SpeakerStandIn("127.0.4.4", "00000O" + run, "Office", "140100");
        main = AppStart.mainMenu("127.0.4.2,127.0.4.3,127.0.4.4");
        // Kitchen's different fourth argument makes the app offer an update at start; the negative
        // button turns it down.
        await("the update offered", new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        final View screen = openSpeakerScreen();
        ViewGroup card = awaitCard(screen, "Kitchen");
        cardRow(card, "Kitchen").findViewById(R.id.menu_button).performClick();
        SpeakerTestKit.tapMenuItem(main.get(), main.get().getString(R.string.speaker_info));
        List<String> info = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("Kitchen", info.get(0));
        // The info dialog shows the address and the id from its seventh character on; for an id of
        // 00000K5 that is 5.
        assertTrue(info.get(1), info.get(1).startsWith(main.get().getString(R.string.IP_Address) + ": 127.0.4.3\n"
                + main.get().getString(R.string.ID) + ": " + kitchen.id.substring(6)));

        screen.findViewById(R.id.button2).performClick();
        card = awaitCard(screen, "Select Device To Get Started");
        tapCardRow(card, "Kitchen");
        // Choosing Kitchen for TV Multiroom brings up Update_Required. After its negative button,
        // the route followed ends on a resumed UpdateAvailableFragment.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.get().getString(R.string.Update_Required)));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        SpeakerTestKit.followRoute(main);
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("UpdateAvailableFragment").isResumed());
    }
}
