/*
 * Checks, under Robolectric, how the Pandora manager behaves against the stub Pandora server: an
 * inactive account fails to sign in, a rejected partner password turns play into an unsupported
 * result with a recorded error, and station search with and without a station id gives different
 * sections. Each test starts the stub server and initializes the singleton manager. Teardown
 * disconnects it, clears the shared error and removes the three pandora.* system properties, so
 * nothing one test sets carries over to the next.
 */
package com.solrovia.playfi.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.pandora.ErrorCode;
import com.solrovia.playfi.sdk.pandora.ErrorManager;
import com.solrovia.playfi.sdk.pandora.PandoraException;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.pandora.PandoraStation;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.pandora.PandoraServer;

/** The rules of the Pandora client against the stand-in service: an inactive account, the partner gate, the search for variety. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PandoraRulesTest {

    /**
     * The manager is a process-wide singleton, so its login state outlives each test unless the
     * teardown disconnects it.
     */
    private final PandoraManager pandora = PandoraManager.getInstance();

    @Before
    public void start() {
        PandoraServer.start();
        // The stub server is started first, so the manager is initialized with it already up.
        pandora.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        pandora.disconnect();
        // ErrorManager is a singleton too; the partner test leaves PARTNER_NOT_SUPPORTED in it,
        // and clearing it here keeps later tests from seeing that error.
        ErrorManager.getInstance().clearError();
        // A test may set these properties, and they stay set in the JVM across tests, so all three
        // are removed here.
        System.clearProperty("pandora.server");
        System.clearProperty("pandora.partner_user");
        System.clearProperty("pandora.partner_password");
    }

    /**
     * Runs the call and returns the error code of the PandoraException it throws. If nothing is
     * thrown, fail stops the test, so the trailing return null is never reached.
     */
    private static ErrorCode error(ThrowingRunnable call) {
        try {
            call.run();
        } catch (PandoraException e) {
            return e.getErrorCode();
        }
        fail("no error");
        return null;
    }

    private interface ThrowingRunnable {
        void run() throws PandoraException;
    }

    /**
     * Flattens the stations into their names, in order, so a whole search result can be compared
     * at once, section entries such as "artists" included.
     */
    private static List<String> names(PandoraStation[] stations) {
        List<String> names = new ArrayList<>();
        for (PandoraStation station : stations) {
            names.add(station.getName());
        }
        return names;
    }

    @Test
    public void anAccountNoLongerActiveCannotSignIn() {
        PandoraServer.setUserActive(false);
        assertEquals(ErrorCode.USER_NOT_ACTIVE, error(() -> pandora.login("listener@example.com", "open sesame")));
        // The rejected login must also leave the manager signed out, not only throw.
        assertFalse(pandora.isLoggedIn());
    }

    @Test
    public void aPartnerTheServiceDoesNotTakeCannotPlay() throws Exception {
        pandora.login("listener@example.com", "open sesame");
        // The station is taken while signed in with the default partner, before the partner
        // password is changed.
        PandoraStation station = pandora.getStationList().getStations()[1];
        pandora.disconnect();
        // The wrong partner password is set only after disconnecting, so it applies to the
        // connection play makes next.
        System.setProperty("pandora.partner_password", "wrong");
        // Play reports the partner rejection through its return value rather than by throwing, and
        // puts the error code in ErrorManager.
        assertEquals(PlayerResult.UNSUPPORTED, pandora.play(station, ZoneType.ZONE_0));
        assertEquals(ErrorCode.PARTNER_NOT_SUPPORTED, ErrorManager.getInstance().getError());
    }

    @Test
    public void searchForVarietyLeavesOutGenreStations() throws Exception {
        pandora.login("listener@example.com", "open sesame");
        // Without a station id the result runs artists, songs, then genreStations, each header
        // followed by its matches for "m".
        assertEquals(Arrays.asList("artists", "Miles Davis", "Miriam Makeba", "Muddy Waters", "songs", "Mannish Boy - Muddy Waters",
                "Pata Pata - Miriam Makeba", "So What - Miles Davis", "genreStations", "Mbube"),
                names(pandora.fetchStations(null, true, "m").getStations()));
        // With station id "2" the same query gives the same artists and songs but no genreStations
        // header and no "Mbube".
        assertEquals(Arrays.asList("artists", "Miles Davis", "Miriam Makeba", "Muddy Waters", "songs", "Mannish Boy - Muddy Waters",
                "Pata Pata - Miriam Makeba", "So What - Miles Davis"), names(pandora.fetchStations("2", true, "m").getStations()));
    }
}
