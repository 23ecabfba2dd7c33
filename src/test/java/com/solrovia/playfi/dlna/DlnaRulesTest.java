/*
 * Checks the DlnaManager singleton against a MediaServerStandIn. Setup passes the server's
 * location through the playfi.dlna.discovery system property and then initializes the manager, and
 * teardown undoes those steps in reverse so the property and the server never outlive a test. The
 * browse test walks a connected server's root, a folder that has no audio, and two browses that
 * are refused. The other two tests check that a closed server leaves the list and can't be
 * selected, and which DLNAWifiConnectionMonitor broadcasts cause a new search after the monitor's
 * delay.
 */
package com.solrovia.playfi.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.DLNAWifiConnectionMonitor;
import com.solrovia.playfi.sdk.dlna.DlnaErrorCode;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.sdk.dlna.ResponseError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import stubs.dlna.MediaServerStandIn;

/**
 * Rules of the DLNA engine that the screens rest on: how a browse answer, a refused browse and a
 * missing server come back, and when a Wi-Fi change searches the servers again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DlnaRulesTest {

    private MediaServerStandIn nas;
    /**
     * The same instance for every test, so anything left selected or found stays behind unless
     * stop releases it.
     */
    private final DlnaManager dlna = DlnaManager.getInstance();

    @Before
    public void start() throws Exception {
        nas = new MediaServerStandIn("127.0.0.224", "Living Room NAS");
        // Set before initialize, the order the test keeps so the manager starts with the server's
        // location.
        System.setProperty("playfi.dlna.discovery", nas.location());
        dlna.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        dlna.release();
        System.clearProperty("playfi.dlna.discovery");
        nas.close();
    }

    @Test
    public void aBrowseAnswersItsFolderAndRefusesWhatCannotBeBrowsed() throws Exception {
        // With true the list is searched again: in the second test a closed server drops out of
        // it, while the third shows getMediaServers(false) still returning the last result.
        dlna.selectServer(dlna.getMediaServers(true).get(0));
        assertTrue(dlna.isServerConnected());
        // Id "0" is the root container, which holds two folders and no items.
        BrowseContentSuperSet root = dlna.browseContent("0", 0, 20);
        assertEquals("0", root.getBrowseResponse().getWhichContentId());
        assertEquals(2, root.getBrowseResponse().getContentIds().length);
        assertEquals(0, root.getBrowseResponse().getItemIds().length);
        // A folder without audio answers with a ResponseError instead of throwing, unlike the null
        // and unknown ids below.
        assertEquals(ResponseError.NO_AUDIO_FOUND, dlna.browseContent("2", 0, 20).getResponseError());
        try {
            dlna.browseContent(null, 0, 20);
            fail();
        } catch (DlnaException e) {
            assertEquals(DlnaErrorCode.DLNA_BAD_REQUEST, e.getErrorEnum());
        }
        try {
            dlna.browseContent("404", 0, 20);
            fail();
        } catch (DlnaException e) {
            assertEquals(DlnaErrorCode.PLAYFI_BROWSER_ERROR, e.getErrorEnum());
        }
    }

    @Test
    public void aServerThatIsGoneIsNeitherListedNorConnected() throws Exception {
        // Taken while the server still answers, so it can be selected after the server is closed.
        com.solrovia.playfi.sdk.dlna.MediaServer server = dlna.getMediaServers(true).get(0);
        nas.close();
        assertTrue(dlna.getMediaServers(true).isEmpty());
        // Selecting a server that no longer answers throws nothing and leaves no server current.
        dlna.selectServer(server);
        assertFalse(dlna.isServerConnected());
        assertNull(dlna.getCurrentServer());
    }

    @Test
    public void onlyAReconnectionOnWifiSearchesTheServersAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Built by hand and fed intents through onReceive, with no receiver registration.
        DLNAWifiConnectionMonitor monitor = new DLNAWifiConnectionMonitor();
        // The cast to Parcelable picks that putExtra overload for the SupplicantState value.
        Intent completed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED);
        assertEquals(1, dlna.getMediaServers(true).size());
        // Closed first, so a search that really runs shows up as an empty list.
        nas.close();
        monitor.onReceive(app, completed); // the first connection
        // Runs the main looper 11 seconds ahead, past the monitor's delay; the list still holds
        // one, so the first COMPLETED broadcast searched nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, dlna.getMediaServers(false).size());
        // Wi-Fi is reported off before the broadcast, so the delayed check finds no Wi-Fi and the
        // cached list stays at one.
        AppStart.wifi(false);
        monitor.onReceive(app, completed); // reconnected, but off Wi-Fi once the delay is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, dlna.getMediaServers(false).size());
        AppStart.wifi(true);
        monitor.onReceive(app, completed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Only this third broadcast, seen on Wi-Fi, searched again and found the closed server
        // gone.
        assertTrue(dlna.getMediaServers(false).isEmpty());
    }
}
