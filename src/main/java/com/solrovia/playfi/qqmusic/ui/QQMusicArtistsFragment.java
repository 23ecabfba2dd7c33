package com.solrovia.playfi.qqmusic.ui;

import com.solrovia.playfi.qqmusic.ui.widgets.AbstractArtistListFragment;

/**
 * The singers of a region and gender, all or those of an initial letter; a singer opens the singer's songs.
 */
public class QQMusicArtistsFragment extends AbstractArtistListFragment {

    @Override
    protected String getBroadcastAction() {
        return QQMusicActivity.PREFIX + "artist_songs_fragment";
    }

    /** The service counts the pages of singers from 1. */
    @Override
    protected int getListOffset() {
        return 1;
    }

    @Override
    protected CharSequence getTitle() {
        String letter = getArguments().getString(QQMusicActivity.EXTRA_LETTER);
        return getArguments().getString(QQMusicActivity.EXTRA_TITLE) + (letter != null ? " - " + letter : "");
    }
}
