/*
 * Checks the BeatsMusicFacade rules the screens rely on, with ShadowPlayFiBeatsMusicSDKJNI
 * answering for the service: isLoggedIn needs valid credentials and a subscription, and failed
 * calls surface as a ResultException carrying a ResponseCode.
 */
package com.solrovia.playfi.beatsmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.beatsmusic.ShadowPlayFiBeatsMusicSDKJNI;

/**
 * The rules of the Beats Music SDK that the screens rest on: signed in means signed in and subscribed, and
 * the service's errors reach the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BeatsMusicRulesTest {

    private final BeatsMusicFacade facade = BeatsMusicFacade.getInstance();

    @Before
    public void reset() {
        ShadowPlayFiBeatsMusicSDKJNI.reset();
    }

    /**
     * Returns the code of the ResultException the call throws; a call that returns normally fails
     * the test.
     */
    private static ResponseCode error(Runnable call) {
        try {
            call.run();
        } catch (ResultException e) {
            return e.getErrorCode();
        }
        fail("no error");
        // Never reached, since fail throws; it only satisfies the compiler.
        return null;
    }

    @Test
    public void signedInNeedsASubscription() {
        facade.login("alice", "secret");
        // Valid credentials alone are not enough while unsubscribed.
        assertFalse(facade.isLoggedIn());
        ShadowPlayFiBeatsMusicSDKJNI.subscribe(true);
        // Subscribing afterwards makes isLoggedIn true without a second login.
        assertTrue(facade.isLoggedIn());
        facade.logout();
        assertFalse(facade.isLoggedIn());
    }

    @Test
    public void signInFailuresReachTheCaller() {
        assertEquals(ResponseCode.PLAYFI_BEATS_INVALID_CREDENTIAL, error(() -> facade.login("alice", "wrong")));
        assertEquals(ResponseCode.PLAYFI_BEATS_UNAVAILABLE_COUNTRY, error(() -> facade.login("bruno", "secret")));
        ShadowPlayFiBeatsMusicSDKJNI.subscribe(true);
        // This login throws nothing, yet leaves the facade signed out.
        facade.login("alice", "");
        assertFalse(facade.isLoggedIn());
        // Requests made while signed out fail with NOT_LOGGEDIN.
        assertEquals(ResponseCode.PLAYFI_BEATS_NOT_LOGGEDIN, error(() -> facade.getGenres(0, 20)));
    }
}
