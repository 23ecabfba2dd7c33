package com.solrovia.playfi.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.sdk.controller.ControllerEnums.SpeakerBrand;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.deezer.Artist;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubs.deezer.DeezerServer;

/**
 * The Deezer engine's rules against the stand-in service: what needs a session, and what the service refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeezerSdkRulesTest {

    /**
     * One shared singleton; start initialises it again before each test.
     */
    private final DeezerManager deezer = DeezerManager.getInstance();

    @Before
    public void start() {
        deezer.init(RuntimeEnvironment.getApplication(), SpeakerBrand.SOLROVIA);
        DeezerServer.reset();
        deezer.clearCache();
    }

    private static void assertRefused(DeezerErrorCode code, Callable<?> call) throws Exception {
        try {
            call.call();
            // fail() throws an AssertionError, which this catch does not take, so a call that
            // returns normally fails the test; exceptions of other types propagate and also fail
            // it.
            fail();
        } catch (DeezerException e) {
            assertEquals(code, e.getErrorEnum());
        }
    }

    @Test
    public void aWrongPasswordOpensNoSessionAndTheUsersListsNeedOne() throws Exception {
        // A wrong password must throw INVALID_CREDENTIALS and leave no session; after that, both
        // the user's playlists and playback of favourites refuse with NOT_LOGGED_IN.
        assertRefused(DeezerErrorCode.PLAYFI_DEEZER_INVALID_CREDENTIALS, () -> deezer.login("alex", "wrong"));
        assertFalse(deezer.isAuthenticated());
        assertRefused(DeezerErrorCode.PLAYFI_DEEZER_NOT_LOGGED_IN, () -> deezer.getFavoritePlaylists());
        assertRefused(DeezerErrorCode.PLAYFI_DEEZER_NOT_LOGGED_IN, () -> deezer.playFavorites(ZoneType.ZONE_0));
        // the catalogue needs none
        assertEquals(1, deezer.searchTracks("neon").getTotal());

        deezer.login("alex", "secret");
        assertTrue(deezer.isAuthenticated());
        assertEquals(0, deezer.getLoginState());
        assertEquals(3, deezer.getFavoritePlaylists().getPlaylists().size());
    }

    @Test
    public void anArtistWithoutRadioAndAnUnknownArtistAreRefused() throws Exception {
        // Artist 103 reports no radio, so playArtist must refuse with ARTIST_NO_RADIO; fetching
        // artist 999, which the service lacks, must refuse with DATA_NOT_FOUND.
        Artist noRadio = deezer.getArtist(103);
        assertFalse(noRadio.isArtistRadioAvailable());
        assertRefused(DeezerErrorCode.PLAYFI_DEEZER_ARTIST_NO_RADIO, () -> deezer.playArtist(noRadio, ZoneType.ZONE_0));
        assertRefused(DeezerErrorCode.PLAYFI_DEEZER_DATA_NOT_FOUND, () -> deezer.getArtist(999));
    }
}
