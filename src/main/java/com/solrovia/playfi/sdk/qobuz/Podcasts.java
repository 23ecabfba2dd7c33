/*
 * Holds two podcast counters, audio files and RSS feeds, as plain ints that default to zero and
 * are stored and returned without checks.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Podcasts implements Serializable {
    private int mAudioFiles;
    private int mRssFeeds;

    public int getAudioFiles() {
        return mAudioFiles;
    }

    public void setAudioFiles(int audioFiles) {
        mAudioFiles = audioFiles;
    }

    public int getRssFeeds() {
        return mRssFeeds;
    }

    public void setRssFeeds(int rssFeeds) {
        mRssFeeds = rssFeeds;
    }

    @Override
    public String toString() {
        return "Podcasts{" +
                "mAudioFiles=" + mAudioFiles +
                ", mRssFeeds=" + mRssFeeds +
                '}';
    }
}
