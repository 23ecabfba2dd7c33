/*
 * Drives a sign-in form and a stack of list screens over the Google Play Music manager. onCreate
 * shows the sign-in panel, or the root library menu when already signed in. Each list is a Screen
 * whose loader callable is run by show() to fill an ArrayAdapter; push() stacks a new Screen and
 * the back key pops one. Rows are either Action objects, run on tap, or library items, which
 * onRowClick opens into a deeper Screen or plays on the current zone, while long presses edit
 * playlists. Errors from loaders and service calls all go through showError into the one message
 * view.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.googleplaymusic.AppResources;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicContentType;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicStatus;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbnailFetcher;
import com.solrovia.playfi.sdk.googleplaymusic.Thumbnailed;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.pr5utility.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Google Play Music: signs in, then browses the library (tracks, albums, artists, genres,
 * playlists, search) and plays its tracks on the current zone.
 */
public class GooglePlayLoginFragmentActivity extends AppCompatActivity {

    private final GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();
    private final AppResources appResources = AppResources.getInstance();
    /**
     * Navigation stack whose top (peek) is the list on display; row taps read their item from the
     * top Screen's rows, so a tap needs a non-empty stack.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /**
     * Created in onCreate and used by every list row to show cached art or fetch it.
     */
    private ThumbnailFetcher thumbnailFetcher;
    /**
     * The sign-in panel and the list view are shown alternately by showSignIn and showLibrary;
     * messageView carries login and error text in both states.
     */
    private View signInPanel;
    private TextView messageView;
    private ListView listView;

    /** A row that does something when tapped. */
    private static class Action {
        /**
         * Text shown for the row by labelOf.
         */
        final String label;
        /**
         * Run by onRowClick when the row is tapped.
         */
        final Runnable run;

        Action(String label, Runnable run) {
            this.label = label;
            this.run = run;
        }
    }

    /** A list of the library; its rows are loaded again after an edit. */
    private static class Screen {
        final String title;
        /**
         * Rebuilds the rows each time show runs, so a screen can be reloaded after an edit without
         * being rebuilt.
         */
        final Callable<List<Object>> loader;
        /**
         * Non-null only for a playlist's own track list; onRowLongClick uses it to remove a track
         * rather than offer to add it.
         */
        final GooglePlayPlaylist playlist;
        /**
         * The last loaded list, handed to the adapter and indexed by position in the click
         * handlers.
         */
        List<Object> rows;

        Screen(String title, GooglePlayPlaylist playlist, Callable<List<Object>> loader) {
            this.title = title;
            this.playlist = playlist;
            this.loader = loader;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.googleplaymusic_activity);
        // The manager is initialized with this activity before isSignedIn is asked below.
        manager.initialize(this);
        thumbnailFetcher = new ThumbnailFetcher(this);
        signInPanel = findViewById(R.id.gpm_sign_in_panel);
        messageView = (TextView) findViewById(R.id.gpm_message);
        listView = (ListView) findViewById(R.id.gpm_list);
        findViewById(R.id.gpm_sign_in).setOnClickListener(v -> signIn());
        // Both listeners look the tapped item up in the top Screen's rows by adapter position,
        // which lines up because show() gives the adapter that same list.
        listView.setOnItemClickListener((parent, view, position, id) -> onRowClick(screens.peek(), screens.peek().rows.get(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> onRowLongClick(screens.peek(), screens.peek().rows.get(position)));
        if (manager.isSignedIn()) {
            showLibrary();
        } else {
            showSignIn();
        }
    }

    @Override
    public void onBackPressed() {
        // The root library screen stays on the stack; only deeper screens are popped, and the one
        // below is loaded again rather than restored from its old rows.
        if (screens.size() > 1) {
            screens.pop();
            show(screens.peek());
        } else {
            super.onBackPressed();
        }
    }

    private void showSignIn() {
        // Dropping every screen means a later sign in starts showLibrary from a fresh root.
        screens.clear();
        signInPanel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        setTitle(R.string.Google_Play_Music);
    }

    private void signIn() {
        // The account is trimmed but the password is used as typed, so spaces inside it are kept.
        String account = ((EditText) findViewById(R.id.gpm_account)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.gpm_password)).getText().toString();
        try {
            // login either throws, which goes to showError, or returns; success is then judged
            // from the manager's signed-in state, not from a return value.
            appResources.login(account, password);
            if (!manager.isSignedIn()) {
                // the library gave no token and no reason (a failure of the connection)
                messageView.setText(R.string.googleplaymusic_login_failed);
                return;
            }
            // Clears any earlier error before leaving the form.
            messageView.setText(null);
            showLibrary();
        } catch (Exception e) {
            showError(e);
        }
    }

    /** Tells the user what the service answered. */
    private void showError(Exception e) {
        // Only a GooglePlayMusicException carries a status; any other exception, or one whose
        // status is null, is shown through its toString in the generic error text.
        GooglePlayMusicStatus status = e instanceof GooglePlayMusicException ? ((GooglePlayMusicException) e).getErrorEnum() : null;
        if (status == null) {
            messageView.setText(getString(R.string.googleplaymusic_error, String.valueOf(e)));
            return;
        }
        // Statuses with a dedicated string get it; any other status is shown by its name inside
        // the generic error text.
        switch (status) {
            case LOGIN_FAILED:
                messageView.setText(R.string.googleplaymusic_login_failed);
                break;
            case INVALID_SECOND_FACTOR:
                messageView.setText(R.string.googleplaymusic_second_factor);
                break;
            case AUTHERROR_RELOGIN:
                messageView.setText(R.string.googleplaymusic_relogin);
                break;
            case NO_REGISTERED_DEVICES_ID:
                messageView.setText(R.string.googleplaymusic_no_device);
                break;
            case GET_ALL_SONGS_FIRST:
                messageView.setText(R.string.googleplaymusic_library_first);
                break;
            default:
                messageView.setText(getString(R.string.googleplaymusic_error, status.toString()));
                break;
        }
    }

    private void showLibrary() {
        // Switches to the list view and makes the root menu the only screen.
        signInPanel.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        screens.clear();
        // The root loader builds Action rows only; each either pushes a deeper Screen with its own
        // loader or acts in place.
        push(getString(R.string.Google_Play_Music), null, () -> {
            List<Object> rows = new ArrayList<>();
            // Tracks go through pushTracks so their list gets play all and shuffle rows; albums,
            // artists and genres are copied into new ArrayLists so they fit the List<Object> rows.
            rows.add(new Action(getString(R.string.googleplaymusic_tracks), () -> pushTracks(getString(R.string.googleplaymusic_tracks), null, () -> manager.getTracks())));
            rows.add(new Action(getString(R.string.googleplaymusic_albums), () -> push(getString(R.string.googleplaymusic_albums), null, () -> new ArrayList<>(manager.getAlbums()))));
            rows.add(new Action(getString(R.string.googleplaymusic_artists), () -> push(getString(R.string.googleplaymusic_artists), null, () -> new ArrayList<>(manager.getArtists()))));
            rows.add(new Action(getString(R.string.googleplaymusic_genres), () -> push(getString(R.string.googleplaymusic_genres), null, () -> new ArrayList<>(manager.getGenres()))));
            rows.add(new Action(getString(R.string.googleplaymusic_playlists), this::pushPlaylists));
            rows.add(new Action(getString(R.string.googleplaymusic_search), this::askSearch));
            // Refresh calls appResources.refresh and clears the message; it does not reload the
            // screen on display.
            rows.add(new Action(getString(R.string.googleplaymusic_refresh), () -> {
                appResources.refresh();
                messageView.setText(null);
            }));
            // The label reads off while streaming is enabled and on otherwise; the tap passes the
            // current streaming flag to setOffline, so with streaming enabled it sets offline to
            // true, and reload rebuilds this root list so the label follows the new state.
            rows.add(new Action(getString(R.string.googleplaymusic_offline_mode, getString(manager.isStreamingEnabled()
                    ? R.string.googleplaymusic_off : R.string.googleplaymusic_on)), () -> {
                manager.setOffline(manager.isStreamingEnabled());
                reload();
            }));
            // Sign out returns to the form, which also empties the screen stack.
            rows.add(new Action(getString(R.string.googleplaymusic_sign_out), () -> {
                appResources.logout();
                showSignIn();
            }));
            return rows;
        });
    }

    /**
     * The new screen is loaded at once: show runs the loader on the calling thread before the list
     * is drawn.
     */
    private void push(String title, GooglePlayPlaylist playlist, Callable<List<Object>> loader) {
        Screen screen = new Screen(title, playlist, loader);
        screens.push(screen);
        show(screen);
    }

    /** A list of tracks, led by play all and shuffle. */
    private void pushTracks(String title, GooglePlayPlaylist playlist, Callable<List<GooglePlayTrack>> tracks) {
        // The tracks are fetched once per load and captured as list, so play all and shuffle play
        // exactly the tracks shown below them in that load.
        push(title, playlist, () -> {
            final List<GooglePlayTrack> list = tracks.call();
            List<Object> rows = new ArrayList<>();
            rows.add(new Action(getString(R.string.googleplaymusic_play_all), () -> play(list, false)));
            rows.add(new Action(getString(R.string.googleplaymusic_shuffle), () -> play(list, true)));
            // Track rows follow the two actions, so n tracks give n + 2 rows, e.g. 10 tracks give
            // 12.
            rows.addAll(list);
            return rows;
        });
    }

    private void pushPlaylists() {
        push(getString(R.string.googleplaymusic_playlists), null, () -> {
            List<Object> rows = new ArrayList<>();
            // The first row creates a playlist from a name typed in a dialog, then reload reruns
            // this loader so the new playlist appears.
            rows.add(new Action(getString(R.string.googleplaymusic_new_playlist), () -> askText(R.string.googleplaymusic_new_playlist, name -> {
                appResources.createPlaylist(name);
                reload();
            })));
            rows.addAll(manager.getPlaylists());
            return rows;
        });
    }

    private void askSearch() {
        // The query becomes the new screen's title; results are gathered artists first, then
        // albums, then tracks, in one list, and a type whose search returns null adds nothing.
        askText(R.string.googleplaymusic_search, query -> push(query, null, () -> {
            List<Object> rows = new ArrayList<>();
            for (GooglePlayMusicContentType type : new GooglePlayMusicContentType[]{GooglePlayMusicContentType.ARTISTS,
                    GooglePlayMusicContentType.ALBUMS, GooglePlayMusicContentType.TRACKS}) {
                List<?> found = manager.search(query, type);
                if (found != null) {
                    rows.addAll(found);
                }
            }
            return rows;
        }));
    }

    private interface TextListener {
        void onText(String text);
    }

    /**
     * Shows a one-field dialog; OK hands the trimmed text to the listener, an empty or all-space
     * entry is dropped without a message, and Cancel does nothing.
     */
    private void askText(int title, TextListener listener) {
        final EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        new AlertDialog.Builder(this).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    if (!text.isEmpty()) {
                        listener.onText(text);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void reload() {
        // Reruns the top screen's loader, so edits made on the service show without leaving the
        // list.
        show(screens.peek());
    }

    private void show(Screen screen) {
        try {
            // A failing loader leaves the screen with an empty row list and its error in the
            // message view, so the list shows empty rather than stale rows.
            screen.rows = screen.loader.call();
        } catch (Exception e) {
            screen.rows = new ArrayList<>();
            showError(e);
        }
        setTitle(screen.title);
        // The adapter wraps screen.rows itself, the same list the click handlers index.
        listView.setAdapter(new ArrayAdapter<Object>(this, R.layout.googleplaymusic_row, R.id.gpm_row_text, screen.rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Object item = getItem(position);
                ((TextView) row.findViewById(R.id.gpm_row_text)).setText(labelOf(item));
                ImageView art = (ImageView) row.findViewById(R.id.gpm_row_art);
                // A recycled row view may still hold an earlier item's art, so it is cleared
                // before this item's art is looked up.
                art.setImageDrawable(null);
                if (item instanceof Thumbnailed && ((Thumbnailed) item).getThumbnailUrl() != null) {
                    art.setImageDrawable(thumbnailFetcher.getCachedThumbnail((Thumbnailed) item));
                    if (art.getDrawable() == null) {
                        // On a cache miss the art is fetched and the whole list redrawn once it
                        // arrives, so getView asks the cache again.
                        thumbnailFetcher.fetchThumbnail((Thumbnailed) item, thumbnailed -> notifyDataSetChanged());
                    }
                }
                return row;
            }
        });
    }

    /**
     * Tracks read as name then artist, e.g. a track named Song by Artist gives "Song - Artist";
     * any other type falls back to String.valueOf, which gives "null" for null.
     */
    private static String labelOf(Object item) {
        if (item instanceof Action) {
            return ((Action) item).label;
        } else if (item instanceof GooglePlayTrack) {
            GooglePlayTrack track = (GooglePlayTrack) item;
            return track.getTrackName() + " - " + track.getArtistNameForCurrentTrack();
        } else if (item instanceof GooglePlayAlbum) {
            return ((GooglePlayAlbum) item).getAlbumTitle();
        } else if (item instanceof GooglePlayArtist) {
            return ((GooglePlayArtist) item).getArtistName();
        } else if (item instanceof GooglePlayGenre) {
            return ((GooglePlayGenre) item).getGenreName();
        } else if (item instanceof GooglePlayPlaylist) {
            return ((GooglePlayPlaylist) item).getPlaylistName();
        }
        return String.valueOf(item);
    }

    /**
     * Actions run; tracks start playback; albums, artists, genres and playlists each open a deeper
     * screen.
     */
    private void onRowClick(Screen screen, Object item) {
        if (item instanceof Action) {
            ((Action) item).run.run();
        } else if (item instanceof GooglePlayTrack) {
            // The queue is every track row of the same screen in on-screen order, with Action rows
            // such as play all left out.
            List<GooglePlayTrack> tracks = new ArrayList<>();
            for (Object row : screen.rows) {
                if (row instanceof GooglePlayTrack) {
                    tracks.add((GooglePlayTrack) row);
                }
            }
            try {
                // Plays from the tapped track on the zone current at tap time; started() then
                // opens Now Playing or reports the result.
                started(manager.playTrack((GooglePlayTrack) item, tracks, ApplicationSingleton.getInstance().getCurrentZone()));
            } catch (Exception e) {
                showError(e);
            }
        } else if (item instanceof GooglePlayAlbum) {
            GooglePlayAlbum album = (GooglePlayAlbum) item;
            // An album's track list has no playlist, so a long press there offers to add a track
            // rather than remove it.
            pushTracks(album.getAlbumTitle(), null, () -> manager.getAlbumTracks(album));
        } else if (item instanceof GooglePlayArtist) {
            GooglePlayArtist artist = (GooglePlayArtist) item;
            // An artist screen leads with an Action for all the artist's tracks, followed by the
            // artist's albums.
            push(artist.getArtistName(), null, () -> {
                List<Object> rows = new ArrayList<>();
                rows.add(new Action(getString(R.string.googleplaymusic_tracks), () -> pushTracks(artist.getArtistName(), null, () -> manager.getArtistTracks(artist))));
                rows.addAll(manager.getArtistAlbums(artist));
                return rows;
            });
        } else if (item instanceof GooglePlayGenre) {
            GooglePlayGenre genre = (GooglePlayGenre) item;
            // A genre screen follows the same shape: an Action for its tracks, then its albums.
            push(genre.getGenreName(), null, () -> {
                List<Object> rows = new ArrayList<>();
                rows.add(new Action(getString(R.string.googleplaymusic_tracks), () -> pushTracks(genre.getGenreName(), null, () -> manager.getGenreTracks(genre))));
                rows.addAll(manager.getGenreAlbums(genre));
                return rows;
            });
        } else if (item instanceof GooglePlayPlaylist) {
            GooglePlayPlaylist playlist = (GooglePlayPlaylist) item;
            // Only here does a track list get its playlist, which marks its tracks for removal on
            // long press.
            pushTracks(playlist.getPlaylistName(), playlist, () -> manager.getPlaylistTracks(playlist));
        }
    }

    /**
     * A long press removes a playlist or a playlist's entry, or adds a track to a playlist.
     */
    private boolean onRowLongClick(Screen screen, Object item) {
        // Returning true consumes the long press so the ordinary tap does not fire too; only items
        // matching no case return false.
        try {
            if (item instanceof GooglePlayPlaylist) {
                manager.removePlaylist((GooglePlayPlaylist) item);
                reload();
            } else if (item instanceof GooglePlayTrack && screen.playlist != null) {
                appResources.removeFromPlaylist((GooglePlayTrack) item);
                reload();
            } else if (item instanceof GooglePlayTrack) {
                // Elsewhere a track offers the account's playlists by name; the dialog's which
                // indexes the same list, so names[i] and playlists.get(i) match.
                final List<GooglePlayPlaylist> playlists = manager.getPlaylists();
                String[] names = new String[playlists.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = playlists.get(i).getPlaylistName();
                }
                new AlertDialog.Builder(this).setTitle(R.string.googleplaymusic_add_to_playlist)
                        .setItems(names, (dialog, which) -> {
                            try {
                                // A failed add is shown in the message view; no reload follows.
                                manager.addTrackToPlaylist(playlists.get(which), (GooglePlayTrack) item);
                            } catch (Exception e) {
                                showError(e);
                            }
                        }).show();
            } else {
                return false;
            }
        } catch (Exception e) {
            // Errors are shown, yet the long press still counts as handled.
            showError(e);
        }
        return true;
    }

    private void play(List<GooglePlayTrack> tracks, boolean shuffle) {
        try {
            // Plays the given list, shuffled or in order, on the zone current at tap time.
            started(manager.playTracks(tracks, shuffle, ApplicationSingleton.getInstance().getCurrentZone()));
        } catch (Exception e) {
            showError(e);
        }
    }

    /** Opens Now Playing once the track plays. */
    private void started(PlayerResult result) {
        // Any other result is reported as offline when streaming is disabled, else as the generic
        // error text with the result filled in.
        if (result == PlayerResult.NO_ERROR) {
            startActivity(new Intent(this, GooglePlayMusicNowPlayingActivity.class));
        } else if (!manager.isStreamingEnabled()) {
            messageView.setText(R.string.googleplaymusic_offline);
        } else {
            messageView.setText(getString(R.string.googleplaymusic_error, result));
        }
    }
}
