package com.solrovia.playfi.sdk.qqmusic;

/**
 * The QQ Music service under the name the track lists use: the one {@link PlayerManager}.
 */
public class QQMusicManager extends PlayerManager {

    private static final QQMusicManager INSTANCE = new QQMusicManager();

    private QQMusicManager() {
    }

    public static QQMusicManager getInstance() {
        return INSTANCE;
    }
}
