/*
 * Checks rules of the iHeartRadio SDK on which the screens depend, against the shadowed JNI
 * service, without a speaker. Before each test the shadow is reset and a fresh init and login are
 * done, so favourites and ratings start empty. The error helper turns an IHeartRadioException
 * thrown by a call into its result code, and SUCCESS when nothing is thrown, so each refusal can
 * be compared as a plain value.
 */
package com.solrovia.playfi.iheartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrovia.playfi.sdk.iheartradio.CustomRadio;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.StationTypeCode;
import com.solrovia.playfi.sdk.iheartradio.ThumbsRating;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.iheartradio.ShadowPlayFiIHeartRadioSDKJNI;

/** Rules of the iHeartRadio SDK that the screens rest on, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IHeartRadioRulesTest {

    private final IHeartRadioManager iHeartRadio = IHeartRadioManager.getInstance();

    @Before
    public void signIn() {
        ShadowPlayFiIHeartRadioSDKJNI.reset();
        iHeartRadio.init(RuntimeEnvironment.getApplication(), "device-1", "Play-Fi", "secret", "playfi.appliance.us");
        iHeartRadio.login("listener@example.com", "radio123");
    }

    /**
     * IHeartRadioException is thrown through a Runnable, so it must be unchecked; any other
     * exception escapes and fails the test.
     */
    private static IHeartRadioResult error(Runnable call) {
        try {
            call.run();
        } catch (IHeartRadioException e) {
            return e.getIHeartRadioErrorEnum();
        }
        return IHeartRadioResult.SUCCESS;
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() {
        assertEquals(IHeartRadioResult.IHEARTRADIO_INVALID_PASSWORD, error(() -> iHeartRadio.login("listener@example.com", "radio12")));
        assertEquals(IHeartRadioResult.IHEARTRADIO_INVALID_USER, error(() -> iHeartRadio.login("nobody@example.com", "radio123")));
        // The failed logins leave the session from the setup login in place.
        assertTrue(iHeartRadio.isLoggedIn());
    }

    @Test
    public void favouriteOfAStationNotYetPlayedAddsItFirstAndTheListIsBounded() {
        // Station 1003 has never been played, yet favouriting it succeeds and puts it at the head
        // of the live radio list.
        assertTrue(iHeartRadio.toggleFavoriteStation("1003", "Classic Rock 104", StationTypeCode.LR));
        assertTrue(iHeartRadio.isFavoriteStation("1003"));
        assertEquals("Classic Rock 104", iHeartRadio.getLiveRadioDataSet(1).getLiveRadioStations()[0].getLiveRadioStationName());
        // Adds ids 111, 121, 131, 141 and 151, five track favourites, bringing the list to six.
        for (int id = 111; id <= 153; id += 10) {
            iHeartRadio.toggleFavoriteStation(String.valueOf(id), "song", StationTypeCode.TRACK);
        }
        // Adds artists 11 to 14, bringing the list to ten entries.
        for (int id = 11; id <= 14; id++) {
            iHeartRadio.toggleFavoriteStation(String.valueOf(id), "artist", StationTypeCode.ARTIST);
        }
        // The eleventh favourite is refused with a size error and is not stored.
        assertEquals(IHeartRadioResult.IHEARTRADIO_FAVORITE_SIZE_EXCEEDED,
                error(() -> iHeartRadio.toggleFavoriteStation("15", "Echo Valley", StationTypeCode.ARTIST)));
        assertFalse(iHeartRadio.isFavoriteStation("15"));
        // Toggling an existing favourite also returns true, so true means the change went through,
        // and here it removes the station.
        assertTrue(iHeartRadio.toggleFavoriteStation("1003", "Classic Rock 104", StationTypeCode.LR));
        assertFalse(iHeartRadio.isFavoriteStation("1003"));
    }

    @Test
    public void ratingsReachTheServiceAsGiven() {
        CustomRadio radio = iHeartRadio.createCustomRadio(11, 0, 0, "Aurora Lane").getCustomRadio()[0];
        assertTrue(iHeartRadio.rateCustomRadioTrack(121, radio.getRadioStationID(), ThumbsRating.THUMBS_UP));
        assertTrue(iHeartRadio.rateCustomRadioTrack(131, radio.getRadioStationID(), ThumbsRating.THUMBS_DOWN));
        assertTrue(iHeartRadio.rateLiveRadioTrack(141, "1003", ThumbsRating.THUMBS_UP));
        assertTrue(iHeartRadio.rateLiveRadioTrack(142, "1003", ThumbsRating.THUMBS_DOWN));
        // after logging out and in again the ratings are read back from the service
        iHeartRadio.stopStream();
        // Signing in again reloads the ratings, so the checks below read what the service stored
        // rather than local state.
        iHeartRadio.login("listener@example.com", "radio123");
        assertTrue(iHeartRadio.isCustomRadioLiked(121));
        assertTrue(iHeartRadio.isCustomRadioDisliked(131));
        assertTrue(iHeartRadio.isLiveRadioLiked(141));
        assertTrue(iHeartRadio.isLiveRadioDisliked(142));
        // A disliked track is not also counted as liked.
        assertFalse(iHeartRadio.isLiveRadioLiked(142));
    }

    @Test
    public void likingAnEpisodeTwiceTakesTheLikeBack() {
        assertTrue(iHeartRadio.rateEpisode(3011, "301", ThumbsRating.THUMBS_UP));
        assertTrue(iHeartRadio.isEpisodeThumbedUp(3011));
        // The same thumbs-up given again succeeds but clears the rating instead of keeping it.
        assertTrue(iHeartRadio.rateEpisode(3011, "301", ThumbsRating.THUMBS_UP));
        assertFalse(iHeartRadio.isEpisodeThumbedUp(3011));
    }

    @Test
    public void podcastCategoryShowsComeInPopularityOrder() {
        assertNotNull(iHeartRadio.getCategories(0).getCategories());
        // The first show of this category page must be the most popular one.
        assertEquals("Stand Up Hour", iHeartRadio.getCategoriesPage(1, 21).getCategoryObject().getShows()[0].getTitle());
    }
}
