package com.solrovia.playfi.qqmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.solrovia.playfi.qqmusic.nowplaying.NowPlayingActivityFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicArtistsFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicHomeFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicSearchFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicSingersFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicStationsFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicTracksFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.widget.AbsNowPlayingFragment.ControlButton;
import com.solrovia.pr5utility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import stubs.qqmusic.QQMusicServer;

/**
 * One test a QQ Music job, each from the app's main menu as a user goes, with a stand-in speaker and the stand-in
 * QQ Music server.
 */
@RunWith(RobolectricTestRunner.class)
public class QQMusicJobsTest extends QQMusicScreens {

    /**
     * Chinese Male then All gives a list with Li Wei but not Lin Yue, so the first choice filters
     * the artists; the letter L then removes Zhou Tian as well.
     */
    @Test
    public void browseSingersByRegionGenderAndLetter() throws Exception {
        tap(top(), "Singers");
        tap(screen(QQMusicSingersFragment.class, "Chinese Male"), "Chinese Male");
        // Waits for the row Z so the letter list is fully built before All is tapped.
        tap(screen(QQMusicSingersFragment.class, "Z"), "All");
        Fragment all = screen(QQMusicArtistsFragment.class, "Zhou Tian");
        assertTrue(position(list(all), "Li Wei") >= 0 && position(list(all), "Lin Yue") < 0);
        // Back returns to the letter list, where L is tapped next.
        qq.onBackPressed();
        tap(screen(QQMusicSingersFragment.class, "L"), "L");
        Fragment byLetter = screen(QQMusicArtistsFragment.class, "Li Wei");
        assertEquals(-1, position(list(byLetter), "Zhou Tian"));
        assertEquals(R.drawable.qqmusic_artist_male, row(byLetter, "Li Wei").getImageResId());
        tap(byLetter, "Li Wei");
        // Subtitles join singer and album with a hyphen, e.g. "Li Wei-Long River".
        assertEquals("Li Wei-Long River", row(screen(QQMusicTracksFragment.class, "River Song"), "River Song").getSubtitle());
    }

    @Test
    public void songListsOfASingerTheRecommendedAndAStation() throws Exception {
        tap(top(), "Recommended");
        // Waiting for the last row, Blue Sky, means the whole list has loaded before its order is
        // compared.
        assertEquals(Arrays.asList("River Song", "Harbor Lights", "Blue Sky"), titles(screen(QQMusicTracksFragment.class, "Blue Sky")));
        assertEquals("Blue Harbor-Tides", row(top(), "Harbor Lights").getSubtitle());
        qq.onBackPressed();
        tap(screen(QQMusicHomeFragment.class, "Stations"), "Stations");
        tap(screen(QQMusicStationsFragment.class, "Late Night"), "Late Night");
        assertEquals(Arrays.asList("Night Market", "Harbor Lights"), titles(screen(QQMusicTracksFragment.class, "Night Market")));
    }

    @Test
    public void playASongAndAgainOpensNowPlaying() throws Exception {
        speaker.paused = true; // the speaker holds the song
        tap(top(), "Recommended");
        tap(screen(QQMusicTracksFragment.class, "Harbor Lights"), "Harbor Lights");
        screen(NowPlayingActivityFragment.class, null);
        await(() -> speaker.audio.size() > 0);
        assertEquals(Collections.singletonList("1006"), played());
        assertEquals("Harbor Lights", PlayerManager.getInstance().getCurrentTrack(ZoneType.ZONE_0).getSongName());

        // Stream count before the second tap; if it is unchanged afterwards, the tap on the song
        // already playing only reopened Now Playing.
        int streams = QQMusicServer.streams.size();
        qq.onBackPressed();
        tap(screen(QQMusicTracksFragment.class, "Harbor Lights"), "Harbor Lights");
        screen(NowPlayingActivityFragment.class, null);
        assertEquals(streams, QQMusicServer.streams.size()); // not played again
    }

    @Test
    public void nowPlayingControls() throws Exception {
        speaker.paused = true;
        tap(top(), "Recommended");
        tap(screen(QQMusicTracksFragment.class, "River Song"), "River Song");
        NowPlayingActivityFragment nowPlaying = (NowPlayingActivityFragment) screen(NowPlayingActivityFragment.class, null);
        await(() -> "River Song".equals(text(nowPlaying, R.id.track_title)));
        assertEquals("Li Wei", text(nowPlaying, R.id.track_artist));
        // Now Playing is a fragment inside the QQ Music activity, which must stay open.
        assertFalse(qq.isFinishing());
        // the song's album art (fetched into a file for the player), not the default art
        await(() -> ((ImageView) nowPlaying.getView().findViewById(R.id.album_art)).getDrawable() instanceof BitmapDrawable
                && String.valueOf(shadowOf(((BitmapDrawable) ((ImageView) nowPlaying.getView().findViewById(R.id.album_art))
                .getDrawable()).getBitmap()).getCreatedFromPath()).contains("qqmusic_art"));

        // Next moves from River Song (1004) to Harbor Lights (1006), the following Recommended
        // row; Previous streams 1004 again, making three entries.
        control(nowPlaying, ControlButton.NEXT_TRACK).performClick();
        await(() -> played().equals(Arrays.asList("1004", "1006")) && "Harbor Lights".equals(current()));
        control(nowPlaying, ControlButton.PREVIOUS_TRACK).performClick();
        await(() -> played().equals(Arrays.asList("1004", "1006", "1004")) && "River Song".equals(current()));

        // The first press pauses; shuffle and repeat are set while paused, and one repeat press
        // leaves the repeat field at 1; the second press resumes, shown by speaker.paused turning
        // false after the test set it true.
        control(nowPlaying, ControlButton.PLAY_PAUSE).performClick();
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0));
        control(nowPlaying, ControlButton.SHUFFLE).performClick();
        assertTrue(QQMusicManager.getInstance().isShuffleEnabled());
        control(nowPlaying, ControlButton.REPEAT).performClick();
        assertEquals(1, (int) ReflectionHelpers.getField(QQMusicManager.getInstance(), "repeat"));
        control(nowPlaying, ControlButton.PLAY_PAUSE).performClick();
        await(() -> !speaker.paused && PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
    }

    @Test
    public void favoritesAskToSignInThenAddAndRemoveAfterConfirming() throws Exception {
        tap(top(), "Stations");
        tap(screen(QQMusicStationsFragment.class, "Morning Mix"), "Morning Mix");
        Fragment songs = screen(QQMusicTracksFragment.class, "Paper Boats");
        // Signed out, Add to Favorites brings up a sign-in prompt instead of adding.
        menu(songs, "Paper Boats", main.getString(R.string.Add_To_Favorites));
        AlertDialog prompt = dialog();
        assertEquals(main.getString(R.string.QQMusic_You_Must_Sign_In), text(prompt, android.R.id.message));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn("10001", "qq-pass");
        // After sign-in the pending add is carried out: Paper Boats (1007) reaches account 10001's
        // favorites without a second tap.
        await(() -> QQMusicServer.favorites("10001").contains("1007"));

        menu(songs, "Paper Boats", main.getString(R.string.QQMusic_Remove_From_Favorite));
        AlertDialog confirm = dialog();
        // The confirmation text is formatted with the song's title.
        assertEquals(main.getString(R.string.QQMusic_Are_You_Sure_Remove_From_Favorites, "Paper Boats"), text(confirm, android.R.id.message));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> QQMusicServer.favorites("10001").isEmpty());
        // With the favorite removed, the row's menu offers Add again.
        menu(songs, "Paper Boats", main.getString(R.string.Add_To_Favorites));
    }

    @Test
    public void searchWithHintsAndRecentTerms() throws Exception {
        tap(top(), "Search");
        QQMusicSearchFragment search = (QQMusicSearchFragment) screen(QQMusicSearchFragment.class, null);
        // Typing without submitting shows suggestions; tapping one runs the search for that term.
        searchView().setQuery("blue", false);
        Fragment hints = child(search, "QQMusicSearchSuggestions", "Blue River");
        assertEquals(Arrays.asList("Blue Sky", "Blue River", "Blue Harbor"), titles(hints));
        tap(hints, "Blue River");
        Fragment results = child(search, "QQMusicSearchResults", "Blue River");
        assertEquals(Arrays.asList("Blue River"), titles(results));

        searchView().setQuery("lin yue", true);
        // None of these titles contains "lin yue", so results are not limited to title matches.
        await(() -> titles(child(search, "QQMusicSearchResults", null)).equals(Arrays.asList("Blue Sky", "Spring Rain", "Night Market")));
        searchView().setQuery("xyz", true); // nothing is called so
        Fragment none = child(search, "QQMusicSearchResults", null);
        await(() -> none.getView().findViewById(R.id.empty_container).isShown());
        assertEquals(main.getString(R.string.Tidal_No_Tracks_Found), text(none, R.id.empty_container, 0));
        // The empty query lists recent terms newest first, and the tapped hint Blue River counts
        // as one.
        searchView().setQuery("", false);
        assertEquals(Arrays.asList("xyz", "lin yue", "Blue River"), titles(child(search, "QQMusicSearchSuggestions", "lin yue")));

        // a song found and played: Now Playing takes the action bar, without the search box
        searchView().setQuery("lin yue", true);
        tap(child(search, "QQMusicSearchResults", "Spring Rain"), "Spring Rain");
        screen(NowPlayingActivityFragment.class, null);
        // The custom display bit that holds the search box is cleared once Now Playing takes the
        // action bar.
        assertEquals(0, qq.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Test
    public void searchWordsWithAnAmpersandAreSentWhole() throws Exception {
        tap(top(), "Search");
        QQMusicSearchFragment search = (QQMusicSearchFragment) screen(QQMusicSearchFragment.class, null);
        searchView().setQuery("night & day", true); // no song is called so ("night" alone finds Night Market)
        Fragment none = child(search, "QQMusicSearchResults", null);
        await(() -> none.getView().findViewById(R.id.empty_container).isShown());
        // The empty view alone is not enough; the list must also have no rows.
        assertEquals(Collections.emptyList(), titles(none));
    }

    @Test
    public void playAStation() throws Exception {
        speaker.paused = true;
        tap(top(), "Stations");
        Fragment stations = screen(QQMusicStationsFragment.class, "Morning Mix");
        // The station row's subtitle counts its songs.
        assertEquals("3 songs", row(stations, "Morning Mix").getSubtitle());
        tap(stations, "Morning Mix");
        tap(screen(QQMusicTracksFragment.class, "Blue River"), "Blue River");
        screen(NowPlayingActivityFragment.class, null);
        await(() -> speaker.audio.size() > 0);
        // Tapping one song of a station streams only that song (1005).
        assertEquals(Collections.singletonList("1005"), played());
        assertEquals("Blue River", QQMusicManager.getInstance().getCurrentTrack().getTrackName());
    }

    @Test
    public void signInRefusesAWrongPassword() throws Exception {
        tap(top(), "Recommended");
        menu(screen(QQMusicTracksFragment.class, "Blue Sky"), "Blue Sky", main.getString(R.string.Add_To_Favorites));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn("10001", "wrong");
        // A wrong password ends with the failure toast and leaves the user signed out.
        await(() -> main.getString(R.string.QQMusic_Sign_In_Failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(QQMusicManager.getInstance().isSignedIn());

        // The tracks list is still on top after the failed sign-in, so the same row's menu is used
        // again.
        menu(top(), "Blue Sky", main.getString(R.string.Add_To_Favorites));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn("10001", "qq-pass");
        await(() -> main.getString(R.string.QQMusic_Added_To_Favorites, "Blue Sky").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(QQMusicManager.getInstance().isSignedIn());
        // Exactly one favorite, Blue Sky (1001): the failed attempt added nothing.
        assertEquals(Collections.singleton("1001"), QQMusicServer.favorites("10001"));
    }
}
