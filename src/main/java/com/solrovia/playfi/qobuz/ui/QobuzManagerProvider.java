/*
 * Builds fresh Qobuz managers for a given context on each call, with no caching, and names
 * streaming formats for display. The action handler gets its own favorites and playlist managers,
 * plus an album manager built with a second, separate pair.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.Context;
import android.content.res.Resources;

import com.solrovia.playfi.qobuz.managers.AlbumManager;
import com.solrovia.playfi.qobuz.managers.FavoritesManager;
import com.solrovia.playfi.qobuz.managers.PlaylistManager;
import com.solrovia.playfi.qobuz.managers.QobuzActionHandler;
import com.solrovia.playfi.sdk.qobuz.QobuzAudioFormat;
import com.solrovia.pr5utility.R;

/**
 * Hands the Qobuz screens the managers that carry out their menu actions, bound to the screen's
 * context.
 */
public class QobuzManagerProvider {

    /**
     * Created eagerly and holds no state, so every caller shares this one instance.
     */
    private static final QobuzManagerProvider instance = new QobuzManagerProvider();

    public static QobuzManagerProvider getInstance() {
        return instance;
    }

    public FavoritesManager getFavoritesManager(Context context) {
        return new FavoritesManager(context);
    }

    public PlaylistManager getPlaylistManager(Context context) {
        return new PlaylistManager(context);
    }

    public AlbumManager getAlbumManager(Context context) {
        return new AlbumManager(context, getFavoritesManager(context), getPlaylistManager(context));
    }

    public QobuzActionHandler getActionHandler(Context context) {
        // One call builds five managers: a favorites and a playlist manager for the handler, and
        // an album manager with its own pair of both.
        return new QobuzActionHandler(context, getFavoritesManager(context), getPlaylistManager(context), getAlbumManager(context));
    }

    /**
     * The name of a streaming format: the codec alone ("MP3", "FLAC") when short, else the quality
     * the user picks in the settings.
     */
    public static String getAudioFormatName(Resources resources, QobuzAudioFormat format, boolean isShort) {
        // Every FLAC format shares one short name, and only the long name tells the qualities
        // apart; for example, CD gives the FLAC codec name when short and the CD quality name when
        // long.
        switch (format) {
            case MP3:
                return resources.getString(isShort ? R.string.Qobuz_Codec_Mp3 : R.string.Mp3_320_kbps);
            case CD:
                return resources.getString(isShort ? R.string.Qobuz_Codec_Flac : R.string.Qobuz_Quality_Cd);
            case HIGH_RES_96:
                return resources.getString(isShort ? R.string.Qobuz_Codec_Flac : R.string.Qobuz_Quality_Hires_96);
            default:
                // Any format not listed above, not only the 192 one, is named as the 192 hi-res
                // quality.
                return resources.getString(isShort ? R.string.Qobuz_Codec_Flac : R.string.Qobuz_Quality_Hires_192);
        }
    }
}
