/*
 * Hosts the local music browser as one fragment container whose back stack is the navigation
 * history, each entry named with the same string as its fragment's tag. Fragments ask for new
 * screens by sending local broadcasts. The receiver built in onCreate() turns each broadcast into
 * a call that pushes a new fragment through replaceFragment(), but only while the activity is
 * resumed; broadcasts that arrive earlier are held and re-sent from onResume(). Back, the
 * go-to-other button and navigation resets inspect the top entry's name to decide what to pop, and
 * they keep the now-playing shown/hidden callbacks in step. Changes to device audio in MediaStore
 * are re-sent as a content-changed broadcast, and local-media playback errors for the current zone
 * appear as a toast.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.mediabrowser.MediaBrowserContentListener;
import com.solrovia.playfi.mediabrowser.MediaStoreContentObserver;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.AlbumsOfAnArtistFragment;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.PlaylistEditFragment;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.SongsOfAFolderFragment;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.SongsOfAGenreFragment;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.SongsOfAPlaylistFragment;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.SongsOfAnAlbumFragment;
import com.solrovia.playfi.mediabrowser.ui.albumsongs.SongsOfAnArtistFragment;
import com.solrovia.playfi.mediabrowser.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.mediabrowser.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.mediabrowser.ui.category.MusicTabsFragment;
import com.solrovia.playfi.mediabrowser.ui.search.SearchContainerFragment;
import com.solrovia.playfi.sdk.local.BrowseCategory;
import com.solrovia.playfi.sdk.local.LocalMediaFacade;
import com.solrovia.playfi.sdk.local.LocalPlaylist;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlaybackPositionListener;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.Pausable;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

public class MediaBrowserActivity extends PlayFiAppCompatActivityWithMasterVolume implements MediaBrowserContentListener, PlaybackPositionListener {
    private static String TAG = MediaBrowserActivity.class.getSimpleName();

    private FragmentManager fragmentManager;

    private BroadcastReceiver contentReceiver;

    private LocalBroadcastManager localBroadcastManager;

    // Broadcasts received while paused, replayed in onResume()
    private ArrayList<Intent> pendingIntents = new ArrayList<Intent>();

    /**
     * True only between onResume() and onPause(). The broadcast receiver checks it to decide
     * whether to act now or queue the intent, and onBackPressed() checks it to ignore presses
     * while paused.
     */
    private boolean resumed;

    private MediaStoreContentObserver mediaStoreObserver;

    @Override
    protected boolean isMasterVolumeVisible() {
        return true;
    }

    @Override
    protected String getScreenTitle() {
        return ApplicationSingleton.getInstance().getActivityClassName(ApplicationSingleton.MusicService.MUSIC);
    }

    @Override
    protected ApplicationSingleton.MusicService getAudioCategory() {
        return ApplicationSingleton.MusicService.MUSIC;
    }

    @Override
    protected void onNavigationReset() {
        // A navigation reset drops any now-playing or queue screens from the top, so the browser
        // underneath is shown again.
        super.onNavigationReset();
        popNowPlayingScreens();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must provide R.id.fragment_container, which replaceFragment() fills.
        setContentView(R.layout.generic_activity);

        // The shared media facade is reset on every creation, and again in onNewIntent(), so
        // browsing starts from fresh state each time the activity is created or relaunched.
        LocalMediaFacade.getInstance().reset();

        fragmentManager = getSupportFragmentManager();

        // The root tab screen is pushed only on a fresh start; after recreation the fragment
        // manager restores the back stack itself, and pushing again would stack a second root.
        if(null == savedInstanceState) transitionToPrimarySelection();

        // The filter lists only navigation actions and the error-callback request. The
        // content-changed action sent by onMediaContentChanged() is left out, so this receiver
        // never receives its own rebroadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.mediabrowser.albums_of_an_artist_fragment");
        filter.addAction("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment");
        filter.addAction("com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment");
        filter.addAction("com.solrovia.playfi.mediabrowser.songs_of_a_folder_fragment");
        filter.addAction("com.solrovia.playfi.mediabrowser.songs_of_a_genre_fragment");
        filter.addAction("com.solrovia.playfi.mediabrowser.songs_of_a_playlist_fragment");
        filter.addAction("com.solrovia.playfi.mediabrowser.playlist_edit_fragment");
        filter.addAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        filter.addAction("com.solrovia.playfi.mediabrowser.now_playing_queue_fragment");
        filter.addAction("com.solrovia.playfi.mediabrowser.register_play_error_callback");

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        contentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // While paused, a fragment transaction could be committed after state is saved, so
                // the intent is stored and handled later when onResume() broadcasts it again. The
                // queue keeps arrival order.
                if(!resumed)
                    pendingIntents.add(intent);
                else {
                    switch (intent.getAction()) {
                        // Every browse action carries a name, an id and a category, except the two
                        // playlist actions, which carry a serialized playlist and a category. The
                        // extras are copied unchanged into the new fragment's arguments under the
                        // same keys.
                        case "com.solrovia.playfi.mediabrowser.albums_of_an_artist_fragment": {
                            String artistName = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                            String artistId = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                            BrowseCategory category = (BrowseCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                            openAlbumsOfArtist(artistName, artistId, category);
                            break;
                        }
                        case "com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment": {
                            String albumName = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                            String albumId = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                            BrowseCategory category = (BrowseCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                            openSongsOfAlbum(albumName, albumId, category);
                            break;
                        }
                        case "com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment": {
                            String artistName = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                            String artistId = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                            BrowseCategory category = (BrowseCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                            openSongsOfArtist(artistName, artistId, category);
                            break;
                        }
                        case "com.solrovia.playfi.mediabrowser.songs_of_a_folder_fragment": {
                            String folderName = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                            String folderId = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                            BrowseCategory category = (BrowseCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                            openSongsOfFolder(folderName, folderId, category);
                            break;
                        }
                        case "com.solrovia.playfi.mediabrowser.songs_of_a_genre_fragment": {
                            String genreName = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                            String genreId = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                            BrowseCategory category = (BrowseCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                            openSongsOfGenre(genreName, genreId, category);
                            break;
                        }
                        case "com.solrovia.playfi.mediabrowser.songs_of_a_playlist_fragment": {
                            LocalPlaylist playlist = (LocalPlaylist) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.playlist");
                            BrowseCategory category = (BrowseCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                            openSongsOfPlaylist(playlist, category);
                            break;
                        }
                        case "com.solrovia.playfi.mediabrowser.playlist_edit_fragment": {
                            LocalPlaylist playlist = (LocalPlaylist) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.playlist");
                            BrowseCategory category = (BrowseCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                            openPlaylistEdit(playlist, category);
                            break;
                        }
                        case "com.solrovia.playfi.mediabrowser.now_playing_fragment": {
                            showNowPlaying();
                            break;
                        }
                        case "com.solrovia.playfi.mediabrowser.now_playing_queue_fragment": {
                            showNowPlayingQueue();
                            break;
                        }
                        case "com.solrovia.playfi.mediabrowser.register_play_error_callback": {
                            AppLogger.debug(TAG, "REGISTER_PLAY_ERROR_CALLBACK");
                            // The error callback is registered for whichever zone is current at
                            // the time the broadcast is handled; errors are then delivered to
                            // onErrorOccurred().
                            dispatcher.registerPlayErrorCallback(MediaBrowserActivity.this, ApplicationSingleton.getInstance().getCurrentZone());
                            break;
                        }
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(contentReceiver, filter);

        // Because the second argument is true, changes to any URI under the external audio
        // collection also trigger the observer, not just changes to the collection URI itself.
        mediaStoreObserver = new MediaStoreContentObserver(null, this);
        getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaStoreObserver);
    }

    @Override
    public void onMediaContentChanged(boolean selfChange) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.action.media_browser_content_changed");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Pushes a fragment and records it on the back stack under the same string used as its tag.
     * Every other method depends on this match, because it looks up the top fragment with
     * findFragmentByTag(entry.getName()).
     */
    private void replaceFragment(Fragment fragment, String tag) {
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if(0 < fragmentCount) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentCount - 1);
            String previousTag = entry.getName();
            Fragment previousFragment = fragmentManager.findFragmentByTag(previousTag);
            // A running Pausable on top may have put a SearchView into the action bar's custom
            // view. Before it is replaced, focus is cleared (which also drops any soft keyboard
            // tied to that view) and the custom view is hidden so it does not stay over the next
            // screen.
            if (previousFragment instanceof Pausable && ((Pausable) previousFragment).isRunning()) {
                ActionBar ab = getSupportActionBar();
                if (null != ab) {
                    View view = getSupportActionBar().getCustomView();
                    if(view instanceof SearchView) ((SearchView) view).clearFocus();
                    ab.setDisplayShowCustomEnabled(false);
                }
            }
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.addToBackStack(tag);
        // No transition animation, so screens swap instantly.
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets onResumeFragments() see its launched-externally extra.
        setIntent(intent);

        LocalMediaFacade.getInstance().reset();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The search item is added only when the top screen is not search, now-playing or queue.
        // Calls to supportInvalidateOptionsMenu() re-run this check after the stack changes.
        if (!shouldHideSearchMenu()) inflater.inflate(R.menu.generic_search_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_search: {
                showSearch();
                break;
            }
            case R.id.action_opus_encoding_complexity: {
                showOpusEncodingComplexityDialog();
                break;
            }
            default:
                // Ids not handled here, and the result for them, come from the superclass.
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Returns true when the top entry is search, now-playing or queue. The root entry alone never
     * hides search. For example, with the stack [MusicTabsFragment, SearchFragment] the count is
     * 2, the top is "SearchFragment", and the result is true; with [MusicTabsFragment] the count
     * is 1 and the result is false.
     */
    private boolean shouldHideSearchMenu() {
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if (1 < fragmentCount) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentCount - 1);
            String tag = entry.getName();

            switch (tag) {
                case "SearchFragment":
                case "NowPlayingFragment":
                case "NowPlayingQueueFragment": {
                    return true;
                }
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onGoToOtherMenuButtonClicked(View view) {
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if (1 < fragmentCount) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentCount - 1);
            String tag = entry.getName();

            switch (tag) {
                case "NowPlayingQueueFragment": {
                    onBackPressed();
                    return;
                }
                case "SearchFragment": {
                    Fragment nowPlaying = fragmentManager.findFragmentByTag("NowPlayingFragment");
                    if (null != nowPlaying) {
                        // Search is popped through onBackPressed() so that the Pausable handling
                        // hides its action-bar view. The stack is then popped down to the existing
                        // now-playing entry, which stays.
                        onBackPressed();
                        popBackStackTo("NowPlayingFragment");
                    } else {
                        // No now-playing fragment is known to the manager, and the top is search,
                        // so showNowPlayingIfNeeded() pushes a new now-playing screen above
                        // search.
                        showNowPlayingIfNeeded();
                    }
                    return;
                }
                default:
                    break;
            }
        }
        super.onGoToOtherMenuButtonClicked(view);
    }

    /**
     * Pushes the root screen. Because it is always the first back stack entry, the checks for "1 <
     * count" elsewhere leave it in place.
     */
    private void transitionToPrimarySelection() {
        MusicTabsFragment musicTabsFragment = new MusicTabsFragment();
        replaceFragment(musicTabsFragment, "MusicTabsFragment");
    }

    private void openAlbumsOfArtist(String artistName, String artistId, BrowseCategory category) {
        AlbumsOfAnArtistFragment artistFragment = new AlbumsOfAnArtistFragment();

        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.mediabrowser.extra.name", artistName);
        extras.putString("com.solrovia.playfi.mediabrowser.extra.id", artistId);
        extras.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        artistFragment.setArguments(extras);

        replaceFragment(artistFragment, "AlbumsOfAnArtistFragment");
    }

    private void openSongsOfAlbum(String albumName, String albumId, BrowseCategory category) {
        SongsOfAnAlbumFragment albumFragment = new SongsOfAnAlbumFragment();

        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.mediabrowser.extra.name", albumName);
        extras.putString("com.solrovia.playfi.mediabrowser.extra.id", albumId);
        extras.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        albumFragment.setArguments(extras);

        replaceFragment(albumFragment, "SongsOfAnAlbumFragment");
    }

    private void openSongsOfArtist(String artistName, String artistId, BrowseCategory category) {
        SongsOfAnArtistFragment artistFragment = new SongsOfAnArtistFragment();

        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.mediabrowser.extra.name", artistName);
        extras.putString("com.solrovia.playfi.mediabrowser.extra.id", artistId);
        extras.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        artistFragment.setArguments(extras);

        replaceFragment(artistFragment, "SongsOfAnArtistFragment");
    }

    private void openSongsOfFolder(String folderName, String folderId, BrowseCategory category) {
        SongsOfAFolderFragment folderFragment = new SongsOfAFolderFragment();

        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.mediabrowser.extra.name", folderName);
        extras.putString("com.solrovia.playfi.mediabrowser.extra.id", folderId);
        extras.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        folderFragment.setArguments(extras);

        replaceFragment(folderFragment, "SongsOfAFolderFragment");
    }

    private void openSongsOfGenre(String genreName, String genreId, BrowseCategory category) {
        SongsOfAGenreFragment genreFragment = new SongsOfAGenreFragment();

        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.mediabrowser.extra.name", genreName);
        extras.putString("com.solrovia.playfi.mediabrowser.extra.id", genreId);
        extras.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        genreFragment.setArguments(extras);

        replaceFragment(genreFragment, "SongsOfAGenreFragment");
    }

    private void openSongsOfPlaylist(LocalPlaylist playlist, BrowseCategory category) {
        SongsOfAPlaylistFragment playlistFragment = new SongsOfAPlaylistFragment();

        Bundle extras = new Bundle();
        extras.putSerializable("com.solrovia.playfi.mediabrowser.extra.playlist", playlist);
        extras.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        playlistFragment.setArguments(extras);

        replaceFragment(playlistFragment, "SongsOfAPlaylistFragment");
    }

    private void openPlaylistEdit(LocalPlaylist playlist, BrowseCategory category) {
        PlaylistEditFragment playlistEditFragment = new PlaylistEditFragment();

        Bundle extras = new Bundle();
        extras.putSerializable("com.solrovia.playfi.mediabrowser.extra.playlist", playlist);
        extras.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        playlistEditFragment.setArguments(extras);

        replaceFragment(playlistEditFragment, "PlaylistEditFragment");
    }

    private void showNowPlaying() {
        // The shown callback runs before the fragment is pushed. onBackPressed() pairs it with
        // onNowPlayingHidden() when this entry is popped.
        onNowPlayingShown();

        NowPlayingFragment fragment = new NowPlayingFragment();
        replaceFragment(fragment, "NowPlayingFragment");
    }

    private void showNowPlayingQueue() {
        // Opening the queue counts as hiding now-playing. Popping the queue in onBackPressed()
        // calls onNowPlayingShown() again.
        onNowPlayingHidden();

        NowPlayingQueueFragment fragment = new NowPlayingQueueFragment();
        replaceFragment(fragment, "NowPlayingQueueFragment");
    }

    private void showSearch() {
        SearchContainerFragment fragment = new SearchContainerFragment();
        replaceFragment(fragment, "SearchFragment");

        // Rebuilds the menu so that the search item is left out while search is on top.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        if(!resumed) {
            AppLogger.info(TAG, "onBackPressed() - !mbResumed");
            return;
        }

        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if(1 < fragmentCount) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentCount - 1);
            String tag = entry.getName();

            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            // A Pausable can refuse back; in that case nothing is popped. When it is running, its
            // custom action-bar view is hidden first, and the menu is rebuilt afterwards so that
            // the search item matches the new top.
            if (fragment instanceof Pausable) {
                if (((Pausable) fragment).isBackPressAllowed()) {
                    if (((Pausable) fragment).isRunning()) {
                        ActionBar ab = getSupportActionBar();
                        if (null != ab) ab.setDisplayShowCustomEnabled(false);
                    }
                    fragmentManager.popBackStackImmediate();
                    supportInvalidateOptionsMenu();
                }
            } else {
                // Non-Pausable screens always pop. The now-playing and queue cases call the
                // callback that is the opposite of the one called when they were pushed, so that
                // shown/hidden stays balanced.
                switch(tag) {
                    case "NowPlayingFragment": {
                        onNowPlayingHidden();
                        fragmentManager.popBackStackImmediate();
                        break;
                    }
                    case "NowPlayingQueueFragment": {
                        onNowPlayingShown();
                        fragmentManager.popBackStackImmediate();
                        break;
                    }
                    default: {
                        fragmentManager.popBackStackImmediate();
                        break;
                    }
                }
            }
        } else super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Intent intent = getIntent();
        boolean launchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);

        if (launchedExternally) {
            showNowPlayingIfNeeded();
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        // LocalBroadcastManager delivers these on the main thread after this method returns. By
        // then resumed is true, so each replayed intent is handled in its original order instead
        // of being queued again.
        for(Intent intent : pendingIntents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        pendingIntents.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both registrations from onCreate() are removed here, so neither the receiver nor the
        // observer can call into a destroyed activity.
        localBroadcastManager.unregisterReceiver(contentReceiver);
        getContentResolver().unregisterContentObserver(mediaStoreObserver);
    }

    /**
     * Makes now-playing the top screen with as few changes as possible. If it is already on top,
     * nothing happens. If the queue is on top, one back press returns to the now-playing entry
     * below it. Otherwise, including an empty stack, a new now-playing fragment is pushed.
     */
    private void showNowPlayingIfNeeded() {
        boolean needsUpdate = true;
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if (0 < fragmentCount) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentCount - 1);
            String topTag = entry.getName();

            if (topTag.equals("NowPlayingFragment"))
                needsUpdate = false;
            else if(topTag.equals("NowPlayingQueueFragment")) {
                needsUpdate = false;
                onBackPressed();
            }
        }

        if (needsUpdate) showNowPlaying();
    }

    private void popBackStackTo(String tag) {
        // With flags 0, entries above the named one are popped and the named entry stays on top.
        // If no entry has that name, nothing is popped. The guard keeps a lone root entry
        // untouched.
        if(fragmentManager.getBackStackEntryCount() > 1) fragmentManager.popBackStackImmediate(tag, 0);
    }

    /**
     * Removes at most two entries, and only when they form a now-playing/queue chain at the top.
     * For example, [MusicTabsFragment, NowPlayingFragment, NowPlayingQueueFragment] pops the
     * queue, sees now-playing on top, pops it, and leaves [MusicTabsFragment]. A top of
     * NowPlayingFragment alone pops one entry; any other top pops nothing.
     */
    private void popNowPlayingScreens() {
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if (0 < fragmentCount) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentCount - 1);
            String topTag = entry.getName();

            if (topTag.equals("NowPlayingFragment")) fragmentManager.popBackStackImmediate();

            // topTag still holds the name read before the first pop, so at most one of these two
            // branches runs.
            if (topTag.equals("NowPlayingQueueFragment")) {
                fragmentManager.popBackStackImmediate();
                fragmentCount = fragmentManager.getBackStackEntryCount();
                if (0 < fragmentCount) {
                    entry = fragmentManager.getBackStackEntryAt(fragmentCount - 1);
                    topTag = entry.getName();

                    if (topTag.equals("NowPlayingFragment"))
                        fragmentManager.popBackStackImmediate();
                }
            }
        }
    }

    @Override
    public void onErrorOccurred(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEndInfo errorInfo) {
        AppLogger.error(TAG, "errorOccurred - zoneEnum: " + zoneType + ", audioSourceEnum: " + mediaType + ", errorEnum: " + errorInfo);
        if (mediaType == PlayerTypes.MediaType.LOCAL_MEDIA && zoneType == ApplicationSingleton.getInstance().getCurrentZone()) {
            Toast.makeText(getApplicationContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the current complexity in the title, then offers the values 1 through 10. The
     * dispatcher call is expected to return an Integer, because the result is unboxed directly.
     */
    private void showOpusEncodingComplexityDialog() {
        final String accessKey = "YOUR_ACCESS_KEY";
        int complexity = (Integer) dispatcher.invoke(391812, new Object[]{accessKey});
        final CharSequence[] complexities = {
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Current complexity: " + complexity);
        builder.setItems(complexities, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                AppLogger.verbose(TAG, "showOpusEncodingComplexityDialog() - " + (which + 1));

                // which is the zero-based index of the tapped item, so the value sent is which +
                // 1. For example, tapping "3" gives which = 2 and sends 3. The same key is passed
                // as in the read call above.
                dispatcher.invoke(391811, new Object[]{accessKey, Integer.valueOf(which + 1)});
            }
        });
        // Cancel only dismisses the dialog; no value is sent.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

            }
        });
        builder.show();
    }
}
