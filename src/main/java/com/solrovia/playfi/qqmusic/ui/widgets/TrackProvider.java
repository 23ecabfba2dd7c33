/*
 * Supplies one page of tracks from the given PlayerManager, starting at startIndex, and may throw
 * QQMusicException.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

import com.solrovia.playfi.sdk.qqmusic.Player;
import com.solrovia.playfi.sdk.qqmusic.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;

public interface TrackProvider {

    Player fetchTracks(PlayerManager dataManager, int startIndex, int pageSize) throws QQMusicException;

}
