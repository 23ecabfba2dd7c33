/*
 * Checks the SourceRegistry singleton's list: exactly one source, of type SPOTIFY_MEDIA, available
 * with pause, next and previous, but not seekable.
 */
package com.solrovia.playfi.sdk.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SourceRegistryTest {

    @Test
    public void registersSpotifyConnectWithPauseAndSkipButNoSeek() {
        // get(0) runs before the size check, so an empty list fails with an
        // IndexOutOfBoundsException rather than the assertion.
        MediaSource spotify = SourceRegistry.getInstance().getSources().get(0);
        assertEquals(1, SourceRegistry.getInstance().getSources().size());
        assertEquals(PlayerTypes.MediaType.SPOTIFY_MEDIA, spotify.getMediaType());
        assertTrue(spotify.isAvailable() && spotify.isPauseSupported());
        assertTrue(spotify.isNextSupported() && spotify.isPreviousSupported());
        assertFalse(spotify.isSeekable());
    }
}
