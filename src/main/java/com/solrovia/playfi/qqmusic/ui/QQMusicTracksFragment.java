package com.solrovia.playfi.qqmusic.ui;

import android.os.Bundle;

import com.solrovia.playfi.qqmusic.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qqmusic.Player;
import com.solrovia.playfi.sdk.qqmusic.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;

/**
 * A list of songs: a search's results, a singer's or a station's songs, or the recommended songs.
 */
public class QQMusicTracksFragment extends AbsTracksFragment {

    @Override
    public Player fetchTracks(PlayerManager dataManager, int page, int pageSize) throws QQMusicException {
        Bundle args = getArguments();
        if (args.containsKey(QQMusicActivity.EXTRA_QUERY)) {
            return dataManager.searchSongs(args.getString(QQMusicActivity.EXTRA_QUERY), page, pageSize);
        } else if (args.containsKey(QQMusicActivity.EXTRA_ARTIST_ID)) {
            return dataManager.fetchArtistInfo(args.getString(QQMusicActivity.EXTRA_ARTIST_ID), page, pageSize);
        } else if (args.containsKey(QQMusicActivity.EXTRA_STATION_ID)) {
            return dataManager.getStationSongs(args.getString(QQMusicActivity.EXTRA_STATION_ID), page, pageSize);
        }
        return dataManager.getRecommendedSongs(page, pageSize);
    }

    /** The singer's or station's name, or the home row's; a search keeps its search box. */
    @Override
    protected CharSequence getTitle() {
        Bundle args = getArguments();
        return args.containsKey(QQMusicActivity.EXTRA_ARTIST_NAME) ? args.getString(QQMusicActivity.EXTRA_ARTIST_NAME)
                : args.containsKey(QQMusicActivity.EXTRA_STATION_NAME) ? args.getString(QQMusicActivity.EXTRA_STATION_NAME)
                : args.getString(QQMusicActivity.EXTRA_TITLE);
    }
}
