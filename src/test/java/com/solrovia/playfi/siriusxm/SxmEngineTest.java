package com.solrovia.playfi.siriusxm;

import android.app.Application;

import com.solrovia.playfi.sdk.siriusxm.ShowDetails;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmCallback;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.SxmTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.siriusxm.SxmServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A plain Application replaces the app's own, so the engine is tested without the app's startup
 * code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SxmEngineTest {

    /**
     * SxmManager is a singleton shared by every test, which is why setUp resets the engine before
     * initialize.
     */
    private final SxmManager sxm = SxmManager.getInstance();
    /**
     * Collects every AuthStage reported to the callback in call order; the error argument is
     * ignored, because failures are checked through the thrown exception.
     */
    private final List<SxmTypes.AuthStage> stages = new ArrayList<>();
    private final SiriusXmCallback callback = new SiriusXmCallback() {
        @Override
        public void onResponse(SxmTypes.AuthStage authStage, SiriusXmException error) {
            stages.add(authStage);
        }
    };

    @Before
    public void setUp() throws Exception {
        SxmServer.start();
        SiriusXmTests.resetEngine();
        assertTrue(sxm.initialize(RuntimeEnvironment.getApplication(), true));
    }

    /**
     * Sign-in failure is thrown as SiriusXmException, not returned as false, so a normal return
     * fails the test and the caught error enum is compared.
     */
    private void assertLoginFails(SiriusXmError expected, String user, String password) {
        try {
            sxm.login(user, password, false, callback);
            fail("signed in");
        } catch (SiriusXmException e) {
            assertEquals(expected, e.getError());
        }
    }

    @Test
    public void signInNeedsTheRightPasswordAndAnActiveSubscription() throws Exception {
        // Unknown user, then the password in the wrong case, then the right password without a
        // subscription, each with its own error.
        assertLoginFails(SiriusXmError.INVALID_USERNAME, "nobody@example.com", "x");
        assertLoginFails(SiriusXmError.INVALID_PASSWORD, "listener@example.com", "radio-2024");
        assertLoginFails(SiriusXmError.INVALID_ACCOUNT, "listener@example.com", "Radio-2024");
        assertFalse(sxm.hasActiveSubscription());
        assertNull(sxm.getSavedLoginDetails());

        SxmServer.subscribe("listener@example.com", true);
        // The list is emptied so that the last stage checked belongs to this successful login
        // only.
        stages.clear();
        assertTrue(sxm.login("listener@example.com", "Radio-2024", false, callback));
        assertTrue(sxm.hasActiveSubscription());
        assertEquals(SxmTypes.AuthStage.Starting_SiriusXM, stages.get(stages.size() - 1));
        // A successful login saves the password under the key Password; after logOut the saved
        // details are null again.
        assertEquals("Radio-2024", sxm.getSavedLoginDetails().get("Password"));

        assertTrue(sxm.logOut());
        assertFalse(sxm.isLoggedIn());
        assertNull(sxm.getSavedLoginDetails());
    }

    @Test
    public void searchFindsShowsByNameChannelOrCategory() throws Exception {
        SxmServer.subscribe("listener@example.com", true);
        sxm.login("listener@example.com", "Radio-2024", false, callback);
        // Comedy matches exactly one show, Open Mic, which is returned in its genre field; the
        // two-word query matches two shows.
        ShowDetails[] found = sxm.searchStations("comedy", 0, 0).getShows();
        assertEquals(1, found.length);
        assertEquals("Open Mic", found[0].getGenre());
        assertEquals(2, sxm.searchStations("music talk", 0, 0).getShows().length);
    }
}
