/*
 * Runs each job of the phone's music library through the media browser screens. The library and
 * speaker are prepared by MyMusicTest, whose helpers (tab, tap, screen, rowMenu, optionsItem,
 * dialog, await and others) this class drives. The expected titles come from the songs, artists,
 * albums, genres, folders and podcasts that library holds. open(true) runs before every test, and
 * tests that inspect the queue call holdTracks first. Songs added during a test are copied into
 * external storage and registered through store, and the open lists are expected to pick them up.
 */
package com.solrovia.playfi.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.solrovia.playfi.mediabrowser.ui.albumsongs.AlbumsOfAnArtistFragment;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.PlaylistEditFragment;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.SongsOfAFolderFragment;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.SongsOfAGenreFragment;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.SongsOfAPlaylistFragment;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.SongsOfAnAlbumFragment;
import com.solrovia.playfi.mediabrowser.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.mediabrowser.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.mediabrowser.ui.search.SearchContainerFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.local.LocalMediaFacade;
import com.solrovia.pr5utility.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * One test for each job of the phone's music, from the main menu on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicJobsTest extends MyMusicTest {

    /**
     * The library singleton behind the screens, read here for shuffle, repeat, songs and
     * playlists.
     */
    private final LocalMediaFacade library = LocalMediaFacade.getInstance();

    @Before
    public void openMyMusic() throws Exception {
        open(true);
    }

    @Test
    public void songsPlayOneThenTheRestAndShuffled() throws Exception {
        Fragment songs = tab(0);
        // The songs tab must list these titles alphabetically.
        assertEquals(Arrays.asList("Demo Take", "Dust Road", "First Light", "Harbor Lights", "Low Tide"), titles(songs));
        // Starting at Harbor Lights plays it and then the row after it, Low Tide, and playback
        // must stop at the list's end rather than wrap.
        tap(songs, "Harbor Lights");
        await(() -> top() instanceof NowPlayingFragment);
        // the rest of the list follows
        await(() -> played().equals(Arrays.asList("Harbor Lights", "Low Tide")) && !player.isPlaying(ZoneType.ZONE_0));
        music.onBackPressed();
        // a file that is no audio: the user is told why it does not play
        tap(songs, "Demo Take");
        await(() -> dialog() != null);
        // The dialog must give the unknown-format text as its reason.
        assertEquals(music.getString(R.string.File_Format_Error_Unknown), message());
        dialog().dismiss();
        // Tapping by position rather than by title, row 1 must open Now Playing with the library
        // shuffling.
        tapRow(songs, 1);
        await(() -> top() instanceof NowPlayingFragment);
        assertTrue(library.isShuffling());
    }

    @Test
    public void browseByArtistAlbumGenreFolderAndPodcasts() throws Exception {
        // Blue Harbor has two albums, so its album list opens first.
        tap(tab(1), "Blue Harbor");
        Fragment albums = screen(AlbumsOfAnArtistFragment.class);
        assertEquals(Arrays.asList("Dawn Sessions", "Night Tide"), titles(albums));
        tap(albums, "Night Tide");
        assertEquals(Arrays.asList("Harbor Lights", "Low Tide"), titles(screen(SongsOfAnAlbumFragment.class)));
        music.onBackPressed();
        // Two backs return to the tabs; one back suffices after an artist of one album.
        music.onBackPressed();
        // an artist of one album goes straight to its songs
        tap(tab(1), "Copper Lane");
        assertEquals(Arrays.asList("Demo Take", "Dust Road"), titles(screen(SongsOfAnAlbumFragment.class)));
        music.onBackPressed();
        // By use here, tab 2 lists albums, tab 3 genres, tab 5 folders and tab 6 podcasts, and
        // each opens onto its songs.
        tap(tab(2), "Dawn Sessions");
        assertEquals(Arrays.asList("First Light"), titles(screen(SongsOfAnAlbumFragment.class)));
        music.onBackPressed();
        tap(tab(3), "Jazz");
        assertEquals(Arrays.asList("First Light", "Harbor Lights", "Low Tide"), titles(screen(SongsOfAGenreFragment.class)));
        music.onBackPressed();
        tap(tab(5), "Copper Lane");
        Fragment folder = screen(SongsOfAFolderFragment.class);
        assertEquals(Arrays.asList("Demo Take", "Dust Road"), titles(folder));
        tap(folder, "Dust Road");
        assertPlays("Dust Road");
        music.onBackPressed();
        music.onBackPressed();
        // A podcast episode plays directly from its tab.
        tap(tab(6), "Garden Hour 1");
        assertPlays("Garden Hour 1");
    }

    @Test
    public void folderOfTheSameNameElsewhereKeepsItsOwnSongs() throws Exception {
        // A copy of the library's second song goes into a folder also named Copper Lane, under
        // Podcasts, and is registered in store.
        File rain = new File(Environment.getExternalStorageDirectory(), "Podcasts/Copper Lane/rain.wav");
        rain.getParentFile().mkdirs();
        Files.copy(new File(library.getSongs(false).get(1).getSongURI()).toPath(), rain.toPath());
        store.addSong(rain.getPath(), "Rain", "Copper Lane", "Open Country", "Folk", 3, false);
        Fragment folders = tab(5);
        // Same-named folders keep separate entries, so Copper Lane appears twice; the first one
        // still lists only its original two songs, not Rain.
        await(() -> titles(folders).equals(Arrays.asList("Copper Lane", "Blue Harbor", "Podcasts", "Copper Lane")));
        tap(folders, "Copper Lane");
        assertEquals(Arrays.asList("Demo Take", "Dust Road"), titles(screen(SongsOfAFolderFragment.class)));
    }

    @Test
    public void playlistsCreateAddPlayRenameReorderRemoveDelete() throws Exception {
        Fragment songs = tab(0);
        // Harbor Lights goes into a new playlist named Evening through the row menu and the
        // new-playlist item, and Dust Road is then added to it.
        rowMenu(songs, "Harbor Lights", R.id.playlist_add);
        dialogItem(music.getString(R.string.mediabrowser_new_playlist));
        typeAndOk("Evening");
        rowMenu(songs, "Dust Road", R.id.playlist_add);
        dialogItem("Evening");
        // a name in use is refused, and a track the playlist holds is not added twice
        rowMenu(songs, "Low Tide", R.id.playlist_add);
        dialogItem(music.getString(R.string.mediabrowser_new_playlist));
        typeAndOk("Evening");
        assertEquals(music.getString(R.string.Playlist_name_inuse), message());
        dialog().dismiss();
        rowMenu(songs, "Dust Road", R.id.playlist_add);
        dialogItem("Evening");
        assertEquals(music.getString(R.string.mediabrowser_already_in_playlist), message());
        dialog().dismiss();

        tap(tab(4), "Evening");
        Fragment playlist = screen(SongsOfAPlaylistFragment.class);
        // The playlist keeps the order in which its songs were added.
        assertEquals(Arrays.asList("Harbor Lights", "Dust Road"), titles(playlist));
        tap(playlist, "Dust Road");
        assertPlays("Dust Road");
        music.onBackPressed();
        // Renaming from the options menu must change the action bar title.
        optionsItem(R.id.playlist_rename);
        typeAndOk("Late Night");
        assertEquals("Late Night", music.getSupportActionBar().getTitle());
        optionsItem(R.id.playlist_edit);
        Fragment edit = screen(PlaylistEditFragment.class);
        // Tapping Dust Road and then Harbor Lights in the edit screen must leave Dust Road first.
        tap(edit, "Dust Road");
        tap(edit, "Harbor Lights");
        await(() -> titles(edit).equals(Arrays.asList("Dust Road", "Harbor Lights")));
        music.onBackPressed();
        // Removing a track from its row asks for confirmation. Deleting the whole playlist from
        // the options menu then empties the library's playlists and leaves the playlist screen.
        rowMenu(screen(SongsOfAPlaylistFragment.class), "Harbor Lights", R.id.playlist_delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> titles(top()).equals(Arrays.asList("Dust Road")));
        optionsItem(R.id.playlist_delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> library.getPlaylists().isEmpty() && !(top() instanceof SongsOfAPlaylistFragment));
    }

    @Test
    public void playNextAndAddToTheQueue() throws Exception {
        holdTracks();
        Fragment songs = tab(0);
        tap(songs, "Dust Road");
        assertPlays("Dust Road");
        music.onBackPressed();
        // Low Tide is queued to play next, and First Light to play last.
        rowMenu(songs, "Low Tide", R.id.play_queue_add_next);
        rowMenu(songs, "First Light", R.id.play_queue_add_last);
        // the song playing opens Now Playing, where the queue is
        tap(songs, "Dust Road");
        optionsItem(R.id.action_queue);
        // Traced: the queue Demo Take, Dust Road, First Light, Harbor Lights, Low Tide gets Low
        // Tide inserted after the playing Dust Road and First Light appended at the end, giving
        // these seven titles.
        assertEquals(Arrays.asList("Demo Take", "Dust Road", "Low Tide", "First Light", "Harbor Lights", "Low Tide", "First Light"),
                titles(screen(NowPlayingQueueFragment.class)));
    }

    @Test
    public void searchWithKeptHistory() throws Exception {
        tab(0);
        optionsItem(R.id.action_search);
        await(() -> top() instanceof SearchContainerFragment && top().getView() != null);
        SearchView search = (SearchView) music.getSupportActionBar().getCustomView().findViewById(R.id.songza_search_query);
        // Submitting "tide" must find exactly two songs.
        search.setQuery("tide", true);
        await(() -> results() != null && results().getView() != null && titles(results()).size() == 2);
        assertEquals(Arrays.asList("Harbor Lights", "Low Tide"), titles(results()));
        tap(results(), "Low Tide");
        assertPlays("Low Tide");
        music.onBackPressed();
        // Two backs leave search, and reopening it must show "tide" in the history.
        music.onBackPressed();
        optionsItem(R.id.action_search);
        await(() -> history() != null && history().getView() != null && titles(history()).contains("tide"));
        optionsItem(R.id.action_clear_history);
        // Clearing the history empties it at once, so this is asserted without waiting.
        assertEquals(0, titles(history()).size());
    }

    @Test
    public void nowPlayingTransportSeekShuffleRepeatAndQueue() throws Exception {
        holdTracks();
        tap(tab(0), "First Light");
        assertPlays("First Light");
        await(() -> top() instanceof NowPlayingFragment && top().getView() != null);
        // The buttons are reached by child index of playback_controls_layout. By use here, 3 is
        // next, 1 is previous and 2 is play/pause, while 4 and 0 turn on shuffle and repeat, with
        // 4 shown selected.
        ViewGroup controls = (ViewGroup) top().getView().findViewById(R.id.playback_controls_layout);
        controls.getChildAt(3).performClick();
        assertPlays("Harbor Lights");
        controls.getChildAt(1).performClick();
        await(() -> "First Light".equals(current()));
        controls.getChildAt(4).performClick();
        controls.getChildAt(0).performClick();
        assertTrue(library.isShuffling() && library.isRepeating() && controls.getChildAt(4).isSelected());
        SeekBar seek = (SeekBar) top().getView().findViewById(R.id.now_playing_seek_bar);
        // After setting the progress, the test fires onStopTrackingTouch itself, as a finished
        // drag would, and then expects exactly one seek command at kitchen.
        seek.setProgress(500);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        await(() -> kitchen.received("TRACK_SEEK_COMMAND_TO_GATEWAY").size() == 1);
        controls.getChildAt(2).performClick();
        await(() -> player.isPaused(ZoneType.ZONE_0));
        optionsItem(R.id.action_queue);
        // Tapping a queue row jumps playback to that song.
        tap(screen(NowPlayingQueueFragment.class), "Low Tide");
        await(() -> "Low Tide".equals(current()));
    }

    @Test
    public void listsFollowTheLibrary() throws Exception {
        Fragment songs = tab(0);
        // Rain is added under Music/Copper Lane while the songs tab is open, and the tab must show
        // it without being reopened.
        File rain = new File(Environment.getExternalStorageDirectory(), "Music/Copper Lane/rain.wav");
        Files.copy(new File(library.getSongs(false).get(1).getSongURI()).toPath(), rain.toPath());
        store.addSong(rain.getPath(), "Rain", "Copper Lane", "Open Country", "Folk", 3, false);
        await(() -> titles(songs).contains("Rain"));
    }

    @Test
    public void hiddenEncodingQuality() throws Exception {
        tab(0);
        // The hidden option is picked by its label, 7, and player must report the same 7.
        optionsItem(R.id.action_opus_encoding_complexity);
        dialogItem("7");
        assertEquals(7, player.invoke(391812, new Object[]{"YOUR_ACCESS_KEY"}));
    }

    /**
     * results and history look fragments up by tag among the top screen's children, so they return
     * null until the search container has created them.
     */
    private Fragment results() {
        return top().getChildFragmentManager().findFragmentByTag("media_browser_search_fragment_tag");
    }

    private Fragment history() {
        return top().getChildFragmentManager().findFragmentByTag("media_browser_history_fragment_tag");
    }
}
