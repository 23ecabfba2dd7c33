/*
 * Runs the whole Dropbox flow in one activity, with currentPath as its state. null means signed
 * out or the root choice; otherwise it is the folder whose entries fill contents and the list rows
 * in the same order. showState picks the view from the facade: the sign-in button when signed out,
 * the two-row root choice when not connected, or the last folder if it is still accessible.
 * Sign-in opens DropboxAuthActivity with the facade's auth URL, and the LoginListener methods
 * receive the result and call showState again. Playback buttons act on the facade or core and then
 * redraw the now-playing panel, which the player listener also redraws while the activity is
 * resumed.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.dropbox.Content;
import com.solrovia.playfi.sdk.dropbox.DropboxAppKeys;
import com.solrovia.playfi.sdk.dropbox.DropboxAuthActivity;
import com.solrovia.playfi.sdk.dropbox.DropboxCore;
import com.solrovia.playfi.sdk.dropbox.DropboxException;
import com.solrovia.playfi.sdk.dropbox.DropboxFacade;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.dropbox.LoginListener;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropbox: sign-in through the web page, the choice of root, the folder browser and Now Playing
 * (the played file's folder is the play list).
 */
public class DropboxActivity extends AppCompatActivity implements LoginListener {

    /**
     * Both are shared instances: the facade handles sign-in state, browsing and play, and the core
     * completes login and steps between tracks.
     */
    private final DropboxFacade facade = DropboxFacade.getInstance();
    private final DropboxCore core = DropboxCore.getInstance();
    private ZoneType zone;
    /**
     * null outside a folder; set only after a browse succeeds, so a failed browse keeps the
     * previous folder.
     */
    private String currentPath;
    /**
     * Never null: a browse that returns null stores an empty array.
     */
    private Content[] contents = new Content[0];
    private TextView messageView;
    private ListView listView;

    /** The app's keys, as the sign-in asks for them. */
    private static class AppKeys extends DropboxAppKeys {
        /**
         * Package-visible wrappers over the inherited getAppKey and getAppSecret.
         */
        String key() {
            return getAppKey();
        }

        String secret() {
            return getAppSecret();
        }
    }

    private final PlayerStateListener playerListener = new PlayerStateListener() {
        @Override
        public void onPlayerStateChanged(ZoneType zoneType, MediaType mediaType, PlaybackEvent event) {
            // Any state change for the zone redraws the panel; the zone, media type and event are
            // not inspected.
            updateNowPlaying();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dropbox_activity);
        setTitle(R.string.Dropbox);
        // Initialised before showState queries the login and connection state.
        facade.initialize(this);
        // Captured once, so every play and listener call in this activity uses the zone that was
        // current at creation.
        zone = ApplicationSingleton.getInstance().getCurrentZone();
        messageView = (TextView) findViewById(R.id.dropbox_message);
        listView = (ListView) findViewById(R.id.dropbox_list);
        findViewById(R.id.dropbox_sign_in).setOnClickListener(v -> signIn());
        findViewById(R.id.dropbox_pause).setOnClickListener(v -> {
            // Pauses while playing and resumes otherwise; e.g. a paused track gets
            // setPaused(false).
            facade.setPaused(facade.isPlaying());
            updateNowPlaying();
        });
        findViewById(R.id.dropbox_stop).setOnClickListener(v -> {
            facade.stop();
            updateNowPlaying();
        });
        findViewById(R.id.dropbox_next).setOnClickListener(v -> {
            // Steps use the zone captured in onCreate.
            core.playNext(false, zone);
            updateNowPlaying();
        });
        findViewById(R.id.dropbox_previous).setOnClickListener(v -> {
            core.playPrevious(false, zone);
            updateNowPlaying();
        });
        // Sends the toggle's new checked state; updateNowPlaying later sets the toggle from the
        // facade.
        findViewById(R.id.dropbox_repeat).setOnClickListener(v -> core.setRepeatEnabled(((ToggleButton) v).isChecked()));
        listView.setOnItemClickListener((parent, view, position, id) -> onRowClick(position));
        showState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so the panel is redrawn
        // here to catch changes made while paused.
        PlayerManager.getInstance().addListener(playerListener, zone);
        updateNowPlaying();
    }

    @Override
    protected void onPause() {
        PlayerManager.getInstance().removeListener(playerListener, zone);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the login listener set by signIn, so no login result reaches a destroyed
        // activity.
        DropboxManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The parent is cut at the last slash: "/Music/Live" goes to "/Music", and "/Music" gives
        // an empty string, which maps to "/".
        if (currentPath != null && !currentPath.equals("/")) {
            String parent = currentPath.substring(0, currentPath.lastIndexOf('/'));
            browse(parent.isEmpty() ? "/" : parent);
        } else if (currentPath != null) {
            // At "/", back returns to the root choice, which sets currentPath to null.
            showRoots();
        } else {
            // With no folder or root choice state, back leaves the activity.
            super.onBackPressed();
        }
    }

    /** Sign-in, the choice of root, or the folder last browsed. */
    private void showState() {
        boolean loggedIn = facade.isLoggedIn();
        findViewById(R.id.dropbox_sign_in).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        listView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (!loggedIn) {
            // Signed out: the path is forgotten, so the next sign-in browses from "/".
            currentPath = null;
        } else if (!facade.isConnected()) {
            showRoots();
        } else {
            // The last folder is reopened only if the facade still grants access to it; otherwise
            // browsing starts at "/".
            browse(currentPath != null && facade.hasAccessTo(currentPath) ? currentPath : "/");
        }
        // Runs on every branch so the panel matches the playback state.
        updateNowPlaying();
    }

    /** The choice of root: the whole Dropbox or the app folder. */
    private void showRoots() {
        // null marks root-choice mode for onRowClick and onBackPressed.
        currentPath = null;
        messageView.setText(R.string.dropbox_choose_root);
        List<String> rows = new ArrayList<>();
        rows.add(getString(R.string.dropbox_root_full));
        rows.add(getString(R.string.dropbox_root_app));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void signIn() {
        try {
            // The listener is set before the auth page opens, so the result can reach this
            // activity.
            DropboxManager.getInstance().setListener(this);
            AppKeys keys = new AppKeys();
            String authUrl = facade.getAuthUrl(keys.key(), keys.secret());
            startActivity(new Intent(this, DropboxAuthActivity.class).putExtra("AuthUrl", authUrl));
        } catch (Exception e) {
            // Any failure building the URL stays on screen as a message.
            messageView.setText(getString(R.string.dropbox_error, errorOf(e)));
        }
    }

    @Override
    public void onLoginSucceeded(String callbackUrl) {
        // A null text clears the message when completeLogin succeeds; false shows the failure
        // text. showState then rebuilds the view either way.
        messageView.setText(core.completeLogin(callbackUrl) ? null : getString(R.string.dropbox_sign_in_failed));
        showState();
    }

    @Override
    public void onLoginFailed(String callbackUrl) {
        messageView.setText(R.string.dropbox_sign_in_failed);
        showState();
    }

    private void browse(String path) {
        try {
            Content[] folder = facade.browse(path).getContentsAsArray();
            // A null listing is stored as empty, keeping contents non-null for onRowClick.
            contents = folder == null ? new Content[0] : folder;
            // Path and contents change only after the browse call returned; on an exception both
            // keep the previous folder.
            currentPath = path;
            messageView.setText(path);
        } catch (Exception e) {
            messageView.setText(getString(R.string.dropbox_error, errorOf(e)));
            return;
        }
        List<String> rows = new ArrayList<>();
        for (Content content : contents) {
            // Rows follow the order of contents; folders get a trailing slash after their last
            // path segment.
            rows.add(DropboxCore.lastSegment(content.getPath()) + (content.getIsDir() ? "/" : ""));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void onRowClick(int position) {
        if (currentPath == null) {
            // Row 0 is the full Dropbox and row 1 the app folder, matching the order in showRoots.
            facade.setRoot(position == 0 ? "dropbox" : "sandbox");
            showState();
        } else if (contents[position].getIsDir()) {
            browse(contents[position].getPath());
        } else {
            try {
                // The whole folder is passed as the play list, with 0 as a further argument; on
                // success the message shows the folder again, otherwise the result.
                PlayerResult result = facade.playContent(contents[position].getPath(), contents, 0, zone);
                messageView.setText(result == PlayerResult.NO_ERROR ? currentPath : getString(R.string.dropbox_error, result));
            } catch (Exception e) {
                messageView.setText(getString(R.string.dropbox_error, errorOf(e)));
            }
            updateNowPlaying();
        }
    }

    private static String errorOf(Exception e) {
        // Prefers a DropboxException's error enum, then the message, then the exception's string
        // form, so the text is never null.
        return e instanceof DropboxException && ((DropboxException) e).getErrorEnum() != null
                ? ((DropboxException) e).getErrorEnum().toString() : e.getMessage() != null ? e.getMessage() : String.valueOf(e);
    }

    private void updateNowPlaying() {
        // A null current content hides the panel; otherwise the panel shows the file name, the
        // pause or resume label and the repeat state.
        Content content = facade.getCurrentContent();
        findViewById(R.id.dropbox_now_playing).setVisibility(content == null ? View.GONE : View.VISIBLE);
        if (content != null) {
            ((TextView) findViewById(R.id.dropbox_track)).setText(DropboxCore.lastSegment(content.getPath()));
            ((Button) findViewById(R.id.dropbox_pause)).setText(facade.isPlaying() ? R.string.dropbox_pause : R.string.dropbox_resume);
            ((ToggleButton) findViewById(R.id.dropbox_repeat)).setChecked(facade.isRepeatEnabled());
        }
    }
}
