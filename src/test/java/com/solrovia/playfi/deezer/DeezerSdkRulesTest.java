package com.solrovia.playfi.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.sdk.controller.ControllerEnums.SpeakerBrand;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerFavorites.ItemType;
import com.solrovia.playfi.sdk.deezer.DeezerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.deezer.DeezerServer;

/**
 * The Deezer engine against the stand-in service: sign-in, the catalogue and the favourites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeezerSdkRulesTest {

    private final DeezerManager deezer = DeezerManager.getInstance();

    @Before
    public void start() {
        deezer.init(RuntimeEnvironment.getApplication(), SpeakerBrand.SOLROVIA);
        DeezerServer.reset();
        deezer.clearCache();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheAccountIsFree() throws Exception {
        try {
            deezer.login("alex", "wrong");
            fail();
        } catch (DeezerException e) {
            assertEquals(DeezerErrorCode.PLAYFI_DEEZER_INVALID_CREDENTIALS, e.getErrorEnum());
        }
        assertFalse(deezer.isAuthenticated());
        deezer.login("alex", "secret");
        assertTrue(deezer.isAuthenticated());
        assertEquals("Alex Morgan", deezer.getCurrentUser().getUserName());
        assertEquals(0, deezer.getLoginState());
        assertNull(deezer.searchTracks("neon").getTracks().get(0).getAlternative());
        assertEquals(2, deezer.searchTracks("NE").getTotal());
    }

    @Test
    public void favouritesChange() throws Exception {
        deezer.login("alex", "secret");
        assertEquals(1, deezer.getPlaylistAlbums(1, 0).getTotal());
        deezer.addToPlaylist(201, ItemType.ALBUM);
        assertEquals(2, deezer.getPlaylistAlbums(1, 0).getTotal());
        deezer.removeFromPlaylist(207, ItemType.ALBUM);
        assertEquals("City Lights", deezer.getPlaylistAlbums(1, 0).getAlbums().get(0).getAlbumTitle());
        assertEquals(6, deezer.getArtistAlbums(101, 0).getTotal());
        assertEquals(2, deezer.getRadioById(101).getTotal());
        assertEquals(2, deezer.getFavoritePlaylists().getMyPlaylists().size() + 1);
    }
}
