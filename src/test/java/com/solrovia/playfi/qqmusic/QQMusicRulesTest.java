/*
 * Drives the QQ Music screens that QQMusicScreens opens before each test. It taps rows and then
 * waits for toasts, dialogs and list contents rather than sleeping. The paging test shrinks the
 * fragments' static page sizes so that short lists need several requests, and a finally block puts
 * them back. The other tests switch the server's availability off, write terms straight into the
 * search history store, or call the Now Playing options handler while no one is signed in, and
 * then check what the user is told.
 */
package com.solrovia.playfi.qqmusic;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.solrovia.playfi.qqmusic.db.SearchHistoryEntry;
import com.solrovia.playfi.qqmusic.db.SearchHistoryStore;
import com.solrovia.playfi.qqmusic.nowplaying.NowPlayingActivityFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicArtistsFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicHomeFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicSingersFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicTracksFragment;
import com.solrovia.playfi.qqmusic.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.qqmusic.ui.widgets.AbstractArtistListFragment;
import com.solrovia.pr5utility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.qqmusic.QQMusicServer;

/**
 * The rules the QQ Music jobs rest on: paging to the end of a list, the service's "not available" answer, the
 * recent searches, and the sign-in gate of the favourites on Now Playing.
 */
@RunWith(RobolectricTestRunner.class)
public class QQMusicRulesTest extends QQMusicScreens {

    @Test
    public void listsLoadPageAfterPageToTheirEnd() throws Exception {
        // With pages of two, the three recommended songs need a second request. With pages of one,
        // each singer comes in a request of its own. So a full list shows that paging went on to
        // the end.
        ReflectionHelpers.setStaticField(AbsTracksFragment.class, "pageSize", 2);
        ReflectionHelpers.setStaticField(AbstractArtistListFragment.class, "pageSize", 1);
        // The finally block sets both static sizes back even when an assertion fails, so later
        // tests don't page in ones and twos.
        try {
            tap(top(), "Recommended");
            Fragment songs = screen(QQMusicTracksFragment.class, "Blue Sky");
            // The end-of-data toast is awaited before the titles are read, so every page is in the
            // list when it is compared.
            await(() -> main.getString(R.string.QQMusic_No_More_Data).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(Arrays.asList("River Song", "Harbor Lights", "Blue Sky"), titles(songs));
            // Cleared so that the wait for the singers' toast can't be met by the toast the songs
            // left.
            ShadowToast.reset();
            qq.onBackPressed();
            tap(screen(QQMusicHomeFragment.class, "Singers"), "Singers");
            tap(screen(QQMusicSingersFragment.class, "Chinese Male"), "Chinese Male");
            tap(screen(QQMusicSingersFragment.class, "All"), "All");
            Fragment singers = screen(QQMusicArtistsFragment.class, "Zhou Tian");
            await(() -> main.getString(R.string.QQMusic_No_More_Data).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(Arrays.asList("Li Wei", "Zhou Tian"), titles(singers));
        } finally {
            ReflectionHelpers.setStaticField(AbsTracksFragment.class, "pageSize", 20);
            ReflectionHelpers.setStaticField(AbstractArtistListFragment.class, "pageSize", 20);
        }
    }

    @Test
    public void anUnavailableServiceIsToldOfOnPlayAndOnLoad() throws Exception {
        tap(top(), "Recommended");
        Fragment songs = screen(QQMusicTracksFragment.class, "Blue Sky");
        // Switched off only after the list has loaded, so the tap below reaches the play path
        // rather than the load path.
        QQMusicServer.setAvailable(false);
        tap(songs, "Blue Sky");
        AlertDialog failure = dialog();
        assertEquals(main.getString(R.string.QQMusic_Unavailable_Message), text(failure, android.R.id.message));
        failure.dismiss();
        qq.onBackPressed();
        // Opening Recommended again reloads it with the service still off. A failed load shows a
        // toast, not a dialog, and leaves the list empty.
        tap(screen(QQMusicHomeFragment.class, "Recommended"), "Recommended");
        await(() -> main.getString(R.string.QQMusic_Unavailable_Message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, titles(top()).size());
    }

    @Test
    public void recentSearchesKeepTheFiveNewestTermsOnceEachAsTyped() {
        SearchHistoryStore store = new SearchHistoryStore(main);
        // "Blue" and "blue" count as one term: the later spelling stays and takes the later place.
        // The five distinct terms therefore read newest first as c, b, a, blue, 007.
        for (String term : new String[]{"Blue", "007", "blue", "a", "b", "c"}) {
            store.addSearchTerm(term);
        }
        List<String> terms = new ArrayList<>();
        for (SearchHistoryEntry entry : store.getHistory()) {
            terms.add(entry.getTerm());
        }
        store.close();
        assertEquals(Arrays.asList("c", "b", "a", "blue", "007"), terms);
    }

    @Test
    public void theFavoriteOfNowPlayingAsksToSignInFirst() throws Exception {
        speaker.paused = true;
        tap(top(), "Recommended");
        tap(screen(QQMusicTracksFragment.class, "Blue Sky"), "Blue Sky");
        Fragment nowPlaying = screen(NowPlayingActivityFragment.class, null);
        await(() -> "Blue Sky".equals(text(nowPlaying, R.id.track_title)));
        // The handler is called directly, so the item is given the favourite id and its title by
        // hand, as a real options menu would carry them.
        RoboMenuItem favorite = new RoboMenuItem(R.id.addToFavorites);
        favorite.setTitle(main.getString(R.string.Add_To_Favorites));
        nowPlaying.onOptionsItemSelected(favorite);
        assertEquals(main.getString(R.string.QQMusic_You_Must_Sign_In), text(dialog(), android.R.id.message));
        // Account 10001 is added at start-up but is never signed in, so an empty favourites list
        // shows that no favourite was stored.
        assertEquals(0, QQMusicServer.favorites("10001").size());
    }
}
