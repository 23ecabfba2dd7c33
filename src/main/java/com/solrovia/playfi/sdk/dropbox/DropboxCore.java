/*
 * Holds one Dropbox session behind getInstance: getAuthUrl initialises the native library and
 * returns the sign-in page, completeLogin reads the callback, and setRoot picks the root.
 * playContent turns a folder's entries into a play list of audio files and starts the chosen file
 * on a zone through PlayerManager. A listener on that zone hands each natural track end to
 * DropboxPlaybackHandler, while playNext and playPrevious move playIndex and play again. The play
 * list, index, repeat flag and zone are shared by these methods.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The Dropbox session: sign-in through the web page, the chosen root, browsing, and the play list
 * (the audio files of a folder) that it plays on a speaker zone.
 */
public class DropboxCore implements PlaybackController {

    private static final String TAG = "sdk.dropbox";

    private final DropboxApiClient client = new DropboxApiClient();
    private Context context;
    /**
     * Set only by completeLogin; isConnected also needs a root.
     */
    private boolean loggedIn;
    private String root;
    private final List<Content> playList = new ArrayList<>();
    /**
     * -1 until a file plays; getCurrentContent treats out-of-range values as none.
     */
    private int playIndex = -1;
    private boolean repeatEnabled;
    /**
     * Zone of the last play; pause, resume, stop and isPlaying act on it.
     */
    private ZoneType zoneType = ZoneType.ZONE_0;

    /**
     * A file that ends goes on to the next of the play list.
     */
    private final PlayerStateListener playerListener = new PlayerStateListener() {
        @Override
        public void onPlaybackEnded(ZoneType zone, MediaType mediaType, PlayerEvents.PlaybackEndInfo info) {
            // Only a natural end of Dropbox media advances; stops, errors and other media are
            // ignored.
            if (mediaType == MediaType.DROPBOX_MEDIA && info == PlayerEvents.PlaybackEndInfo.END_OF_TRACK) {
                DropboxPlaybackHandler.getInstance().playNext(true, zone);
            }
        }
    };

    private DropboxCore() { }

    public static DropboxCore getInstance() {
        return InstanceHolder.instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts a sign-in: the page the user signs in on.
     */
    public String getAuthUrl(String appKey, String appSecret) {
        // The native library is initialised with the key and secret before the client builds the
        // page; initialize must have set the context.
        PlayFiDropboxSDKJNI.init(appKey, appSecret, getClass().getClassLoader());
        return client.login(context);
    }

    /**
     * The sign-in page redirected to the callback: the service's answer gives the access token.
     */
    public boolean completeLogin(String callbackUrl) {
        try {
            // Only a result of 0 signs in; any other code or an exception leaves the session
            // signed out.
            loggedIn = client.handleUserResponse(callbackUrl) == 0;
        } catch (Exception e) {
            DropboxLog.logError(TAG, "login failed: " + e);
            loggedIn = false;
        }
        return loggedIn;
    }

    public void logout() {
        // Stops only Dropbox media, so another source on the same zone keeps playing.
        if (PlayerManager.getInstance().getMediaType(zoneType) == MediaType.DROPBOX_MEDIA) {
            stopPlayback();
        }
        client.cleanup();
        loggedIn = false;
        root = null;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isConnected() {
        return loggedIn && root != null;
    }

    /**
     * Whether the chosen root holds the path.
     */
    public boolean hasAccessTo(String path) {
        try {
            // Not connected, a null listing or any exception all count as no access.
            return isConnected() && browse(path) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public Metadata browse(String path) {
        return client.browse(path);
    }

    public void setRoot(String root) {
        this.root = root;
        client.setRoot(root);
    }

    public String getRoot() {
        return root;
    }

    /**
     * Plays the file at currMusicPath; the audio files of contentArray are the play list.
     */
    public PlayerResult playContent(String currMusicPath, Content[] contentArray, int albumId, ZoneType zoneType) throws DropboxException {
        List<Content> audioFiles = new ArrayList<>();
        int index = -1;
        for (Content content : contentArray) {
            // Only files whose MIME type starts with audio/ join the list; folders and untyped
            // entries are skipped.
            if (!content.getIsDir() && content.getMimeType() != null && content.getMimeType().startsWith("audio/")) {
                if (content.getPath().equals(currMusicPath)) {
                    // Taken before adding, so it is the file's place in the audio list: for
                    // entries folder, a.mp3, cover.jpg, b.mp3 with b.mp3 chosen, index is 1. If
                    // the path occurs twice the later one wins.
                    index = audioFiles.size();
                }
                audioFiles.add(content);
            }
        }
        // a file that is not audio leaves the play list as it was
        if (index < 0) {
            throw new DropboxException(lastSegment(currMusicPath) + " is not an audio file, so it can't be played.");
        }
        // Replaced only after the check, so a failed request keeps the old list and index.
        playList.clear();
        playList.addAll(audioFiles);
        playIndex = index;
        return play(zoneType);
    }

    private PlayerResult play(ZoneType zoneType) {
        Content content = playList.get(playIndex);
        // The stream URL is fetched on each play, not stored in the list.
        String url = client.getFileUrl(content.getPath());
        this.zoneType = zoneType;
        // Removed before being added so repeated plays do not stack registrations on the zone.
        PlayerManager.getInstance().removeListener(playerListener, zoneType);
        PlayerManager.getInstance().addListener(playerListener, zoneType);
        String path = content.getPath();
        // Keeps the trailing slash: /music/rock/song.mp3 gives /music/rock/, whose last segment
        // becomes the album. A path without a slash gives an empty folder.
        String folder = path.substring(0, path.lastIndexOf('/') + 1);
        return PlayerManager.getInstance().play(url, lastSegment(path), "", lastSegment(folder), null,
                MediaType.DROPBOX_MEDIA, zoneType);
    }

    /**
     * The last segment of a path, as a root entry shows it.
     */
    public static String lastSegment(String path) {
        RootDirectory entry = new RootDirectory();
        entry.setFolderOrFileName(path);
        return entry.getFolderOrFileName();
    }

    public Content getCurrentContent() {
        // Null before the first play and after the list empties.
        return playIndex >= 0 && playIndex < playList.size() ? playList.get(playIndex) : null;
    }

    public boolean isPlaying() {
        return PlayerManager.getInstance().getMediaType(zoneType) == MediaType.DROPBOX_MEDIA
                && PlayerManager.getInstance().isPlaying(zoneType);
    }

    public void setPaused(boolean paused) {
        if (paused) {
            PlayerManager.getInstance().pause(zoneType);
        } else {
            PlayerManager.getInstance().resume(zoneType);
        }
    }

    public boolean isRepeatEnabled() {
        return repeatEnabled;
    }

    public void setRepeatEnabled(boolean repeatEnabled) {
        this.repeatEnabled = repeatEnabled;
    }

    public void stop() {
        stopPlayback();
    }

    public void stopPlayback() {
        PlayerManager.getInstance().stop(zoneType);
    }

    public PlaybackController getPlaybackState() {
        return this;
    }

    /**
     * The next file of the play list; after the last one, the first again when repeat is on.
     */
    public boolean playNext(boolean fromBackend, ZoneType zoneType) {
        if (playIndex + 1 < playList.size()) {
            playIndex++;
        } else if (repeatEnabled && !playList.isEmpty()) {
            playIndex = 0;
        } else {
            return false;
        }
        // The index has moved even if playback then fails.
        return playMedia(MediaType.DROPBOX_MEDIA, zoneType, fromBackend);
    }

    public boolean playPrevious(boolean fromBackend, ZoneType zoneType) {
        // No wrap backwards; index 0 or -1 returns false.
        if (playIndex <= 0) {
            return false;
        }
        playIndex--;
        return playMedia(MediaType.DROPBOX_MEDIA, zoneType, fromBackend);
    }

    public boolean playMedia(MediaType mediaType, ZoneType zoneType, boolean fromBackend) {
        try {
            // Client or player exceptions are logged and become false.
            return getCurrentContent() != null && play(zoneType) == PlayerResult.NO_ERROR;
        } catch (Exception e) {
            DropboxLog.logError(TAG, "play failed: " + e);
            return false;
        }
    }

    private static class InstanceHolder {
        private static final DropboxCore instance = new DropboxCore();
    }
}
