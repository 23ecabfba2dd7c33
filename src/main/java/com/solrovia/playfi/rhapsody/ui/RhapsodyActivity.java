/*
 * Hosts the Rhapsody screens and moves between them by broadcast action. onCreate registers for
 * every action in the screens map plus the failure action, gives the fragment manager to the UI
 * manager's fragment controller, and on a fresh start shows either the sign-in screen or the main
 * menu. handle maps an action to a fragment class, builds the fragment with the broadcast's extras
 * and shows it under a tag. Before that, it removes a loading screen, or a Now Playing screen that
 * a new one replaces. A failure broadcast shows an error instead of a screen. A back-stack
 * listener asks a screen that comes back into view to reload.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.ScreenHostActivity;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistAllAlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistContentsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistFeaturedPostsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistSimilarArtistsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistTracksFragment;
import com.solrovia.playfi.rhapsody.ui.featured.FeaturedFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.AlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.ArtistsFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.LibraryStationsFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.LibraryTracksFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.PlaylistsFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.RhapsodyContentsFragment;
import com.solrovia.playfi.rhapsody.ui.mymusic.UserLibraryFavoriteTracksFragment;
import com.solrovia.playfi.rhapsody.ui.search.RhapsodySearchFragment;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStateHolder;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the Rhapsody screens. It signs the user in, or opens the main menu for a signed-in user,
 * and swaps screens on the local broadcasts that the screens send, with the broadcast's extras as
 * the screen's arguments. It shows Now Playing, the loading screen while playback starts, and the
 * errors of playback and of the service.
 */
public class RhapsodyActivity extends ScreenHostActivity {

    /**
     * Every action handled here starts with this prefix, and so do the map keys and the
     * station-name extra.
     */
    private static final String PREFIX = "com.solrovia.playfi.rhapsody.";
    private static final String NOW_PLAYING = PREFIX + "now_playing_fragment";
    private static final String RADIO_NOW_PLAYING = PREFIX + "radio_now_playing_fragment";
    private static final String LOADING = PREFIX + "now_playing_loading_fragment";
    /**
     * This action is not in the screens map, so it opens no screen; handle deals with it on its
     * own before looking up a screen.
     */
    private static final String FAILURE = PREFIX + "now_playing_failure";

    /** The screen each broadcast action opens, and the tag of the My Music ones. */
    private static final Map<String, Class<? extends Fragment>> screens = new HashMap<>();
    /**
     * An action without an entry here is tagged with the simple class name of its screen. These
     * fixed tags are the names that refresh requests use, for example "MyMusicAlbumsFragment" for
     * the library albums screen.
     */
    private static final Map<String, String> tags = new HashMap<>();

    static {
        screens.put(PREFIX + "featured_fragment", FeaturedFragment.class);
        screens.put(PREFIX + "my_music_fragment", RhapsodyMenuFragment.class);
        screens.put(PREFIX + "search_fragment", RhapsodySearchFragment.class);
        screens.put(PREFIX + "library_tracks_fragment", LibraryTracksFragment.class);
        screens.put(PREFIX + "favorite_tracks_fragment", UserLibraryFavoriteTracksFragment.class);
        screens.put(PREFIX + "library_albums_fragment", AlbumsFragment.class);
        screens.put(PREFIX + "library_artists_fragment", ArtistsFragment.class);
        screens.put(PREFIX + "library_stations_fragment", LibraryStationsFragment.class);
        screens.put(PREFIX + "playlists_fragment", PlaylistsFragment.class);
        screens.put(PREFIX + "playlist_contents_fragment", RhapsodyContentsFragment.class);
        // Several actions share RhapsodyContentsFragment. Here they differ only in the extras that
        // handle passes on as the fragment's arguments.
        screens.put(PREFIX + "album_contents_fragment", RhapsodyContentsFragment.class);
        screens.put(PREFIX + "posts_contents_fragment", RhapsodyContentsFragment.class);
        screens.put(PREFIX + "artist_contents_fragment", ArtistContentsFragment.class);
        screens.put(PREFIX + "artists_all_albums_fragment", ArtistAllAlbumsFragment.class);
        screens.put(PREFIX + "artists_top_tracks_fragment", ArtistTracksFragment.class);
        screens.put(PREFIX + "artists_similar_artist_fragment", ArtistSimilarArtistsFragment.class);
        screens.put(PREFIX + "artists_featured_post_fragment", ArtistFeaturedPostsFragment.class);
        screens.put(NOW_PLAYING, RhapsodyNowPlayingFragment.class);
        // Radio and track playback share one Now Playing class. For radio, handleLaunch can add
        // the station name as an extra.
        screens.put(RADIO_NOW_PLAYING, RhapsodyNowPlayingFragment.class);
        screens.put(LOADING, LoadingFragment.class);
        tags.put(PREFIX + "library_tracks_fragment", "MyMusicTracksFragment");
        tags.put(PREFIX + "favorite_tracks_fragment", "MyMusicFavoriteTrackSFragment");
        tags.put(PREFIX + "library_albums_fragment", "MyMusicAlbumsFragment");
        tags.put(PREFIX + "library_stations_fragment", "MyMusicStationsFragment");
    }

    /**
     * The back-stack depth seen at the last change, kept so that a shrinking stack can be told
     * apart from a push.
     */
    private int screenCount;

    /** A screen shown again (going back) reloads what an edit made stale. */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            Fragment top = getCurrentFragment();
            // Compares before updating: going from depth 3 to 2 counts as back, while going from 2
            // to 3 does not.
            boolean back = getSupportFragmentManager().getBackStackEntryCount() < screenCount;
            screenCount = getSupportFragmentManager().getBackStackEntryCount();
            // The view check skips a screen whose view has not been created, so only a screen that
            // can redraw is asked to reload.
            if (back && top instanceof RhapsodyFragmentListener && top.getView() != null) {
                ((RhapsodyFragmentListener) top).onRefreshRequested();
                ((RhapsodyFragmentListener) top).reloadIfVisible();
            }
        }
    };

    /**
     * The error shown for a player's answer to a play request.
     */
    public static RhapsodyStatus getErrorCode(PlayerResult result) {
        // Only a failed connection to the streaming server or an invalid URL becomes a network
        // error. Every other result except NO_ERROR becomes an internal failure.
        switch (result) {
            case NO_ERROR:
                return RhapsodyStatus.SUCCESS;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
            case INVALID_URL:
                return RhapsodyStatus.NETWORK_ERROR;
            default:
                return RhapsodyStatus.PLAYFI_RHAPSODY_INTERNAL_FAILURE;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before showStart, which asks the service whether the user is signed in.
        RhapsodyService.getInstance().init(getApplicationContext());
        // Registers for every screen action plus FAILURE, so handle receives each of them.
        listen(filterOf(screens.keySet(), FAILURE), null);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        // The controller is given this activity's manager here and cleared in onDestroy, so it
        // never holds the manager of a destroyed activity.
        RhapsodyUiManager.getInstance().getFragmentController().setFragmentManager(getSupportFragmentManager());

        // When the activity is recreated, the fragment manager restores the screens, so the start
        // screen is shown only on a fresh start.
        if (savedInstanceState == null) {
            showStart();
        }
        // Runs after the start screen on every create, so any Now Playing it opens sits on top of
        // the menu.
        handleLaunch(getIntent());
    }

    @Override
    public void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        RhapsodyUiManager.getInstance().getFragmentController().setFragmentManager(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts over: the main menu for a signed-in user, else the sign-in screen.
     */
    public void showStart() {
        // The screen is shown alone, as the new start.
        showAlone(RhapsodyService.getInstance().isLoggedIn() ? new RhapsodyMenuFragment() : new RhapsodyLoginFragment());
    }

    /**
     * Opens Now Playing when the app was sent here from playback, and shows the error that came
     * with the launch (once).
     */
    @Override
    protected void handleLaunch(Intent intent) {
        // Applies only to a signed-in user. The extra is removed afterwards so the same intent
        // does not open Now Playing a second time.
        if (RhapsodyService.getInstance().isLoggedIn() && intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
            // The media type of the current zone decides between the radio and the track Now
            // Playing action.
            boolean radio = PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == MediaType.RHAPSODY_RADIO;
            Intent nowPlaying = new Intent(radio ? RADIO_NOW_PLAYING : NOW_PLAYING);
            if (radio && RhapsodyService.getInstance().getCurrentStation() != null) {
                nowPlaying.putExtra(PREFIX + "extra.station_name", RhapsodyService.getInstance().getCurrentStation().getName());
            }
            // Handled directly, with no broadcast, so it goes through the same replacement rules
            // as broadcast screens.
            handle(nowPlaying);
            intent.removeExtra("com.solrovia.playfi.extra.launched_externally");
        }
        if (intent.hasExtra("com.solrovia.playfi.sdk.rhapsody.error_enum")) {
            // The error is shown, then the status holder is cleared and the extra removed, so the
            // same error does not appear twice.
            RhapsodyUiManager.showError(this, (RhapsodyStatus) intent.getSerializableExtra("com.solrovia.playfi.sdk.rhapsody.error_enum"));
            RhapsodyStateHolder.getInstance().clearStatus();
            intent.removeExtra("com.solrovia.playfi.sdk.rhapsody.error_enum");
        }
    }

    @Override
    protected void handle(Intent intent) {
        FragmentManager fragments = getSupportFragmentManager();
        Fragment top = getCurrentFragment();
        String action = intent.getAction();
        // Now Playing and the failure take the place of the loading screen, a new Now Playing the
        // place of the one shown.
        if (top instanceof LoadingFragment && LOADING.equals(action)) {
            // A second loading request while the loading screen is already on top is ignored, so
            // loading screens never stack.
            return;
        }
        if (top instanceof LoadingFragment || (top instanceof RhapsodyNowPlayingFragment && screens.get(action) == RhapsodyNowPlayingFragment.class)) {
            // For example, with the loading screen on top and NOW_PLAYING arriving, the loading
            // screen is popped and Now Playing is pushed in its place. A failure also pops the
            // loading screen before the error is shown.
            fragments.popBackStackImmediate();
        }
        if (FAILURE.equals(action)) {
            RhapsodyException exception = (RhapsodyException) intent.getSerializableExtra("error_code_enum");
            // Prefers the status inside the exception extra; without one, it falls back to the
            // plain status extra.
            RhapsodyUiManager.showError(this, exception != null ? exception.getErrorEnum() : (RhapsodyStatus) intent.getSerializableExtra("error_code"));
            return;
        }
        Fragment screen = newScreen(screens.get(action), intent.getExtras());
        // My Music screens get their fixed tags so that refresh requests can find them; every
        // other screen is tagged by its class name.
        show(screen, tags.containsKey(action) ? tags.get(action) : screen.getClass().getSimpleName());
    }

    /**
     * Shown while playback starts.
     */
    public static class LoadingFragment extends Fragment {
        /**
         * Only inflates a layout. handle recognises this screen by its type when it replaces it.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.generic_fragment_icon_loading, container, false);
        }
    }
}
