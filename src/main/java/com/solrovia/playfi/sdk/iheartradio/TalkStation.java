/*
 * Models a talk station with its episodes, thumbs-up and thumbs-down episode arrays and counters,
 * play statistics and a favorite flag, all held in fields declared at the end of the class and
 * reached through plain getters and setters. No setter derives one value from another, so each
 * array and its matching count stay in step only if the caller updates both. toString reports
 * identity, play data and episodes, but not the thumb arrays, their counts or the start episode
 * id.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class TalkStation implements Serializable {
    /*****************************
     *    GETTERS and SETTERS    *
     *****************************/

    public int[] getThumbDownEpisodes() {
        // The thumb arrays are returned as the stored references, so changing an element changes
        // this station.
        return mThumbDownEpisodes;
    }

    public void setThumbDownEpisodes(int[] thumbDownEpisodes) {
        this.mThumbDownEpisodes = thumbDownEpisodes;
    }

    public int[] getThumbUpEpisodes() {
        return mThumbUpEpisodes;
    }

    public void setThumbUpEpisodes(int[] thumbUpEpisodes) {
        this.mThumbUpEpisodes = thumbUpEpisodes;
    }

    /**
     * This count is a separate field, not the length of mThumbDownEpisodes. For example, an array
     * of 3 ids with the count left at 0 reports 0 here.
     */
    public int getThumbDownEpisodesCount() {
        return mThumbDownEpisodesCount;
    }

    public void setThumbDownEpisodesCount(int thumbDownEpisodesCount) {
        this.mThumbDownEpisodesCount = thumbDownEpisodesCount;
    }

    public int getThumbUpEpisodesCount() {
        return mThumbUpEpisodesCount;
    }

    public void setThumbUpEpisodesCount(int thumbUpEpisodesCount) {
        this.mThumbUpEpisodesCount = thumbUpEpisodesCount;
    }

    public Episode[] getEpisodes() {
        return mEpisodes;
    }

    /**
     * Singular setter name for the plural mEpisodes field. It stores the caller's array reference,
     * and null is accepted.
     */
    public void setEpisode(Episode[] episodes) {
        this.mEpisodes = episodes;
    }

    public boolean isFavorite() {
        return mbIsFavorite;
    }

    /**
     * The parameter shares the field's name, so the this qualifier is needed for the assignment to
     * reach the field.
     */
    public void setFavorite(boolean mbIsFavorite) {
        this.mbIsFavorite = mbIsFavorite;
    }

    public long getLastPlayedDate() {
        return mLastPlayedDate;
    }

    public void setLastPlayedDate(long lastPlayedDate) {
        this.mLastPlayedDate = lastPlayedDate;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getPlayCount() {
        return mPlayCount;
    }

    public void setPlayCount(int playCount) {
        this.mPlayCount = playCount;
    }

    public long getRegisteredDate() {
        return mRegisteredDate;
    }

    public void setRegisteredDate(long registeredDate) {
        this.mRegisteredDate = registeredDate;
    }

    public int getSeedShow() {
        return mSeedShow;
    }

    public void setSeedShow(int seedShow) {
        this.mSeedShow = seedShow;
    }

    public int getTalkStationCount() {
        return mTalkStationCount;
    }

    public void setTalkStationCount(int talkStationCount) {
        this.mTalkStationCount = talkStationCount;
    }

    public String getTalkStationId() {
        return mTalkStationId;
    }

    public void setTalkStationId(String talkStationId) {
        this.mTalkStationId = talkStationId;
    }

    public int getStartEpisodeId() {
        return mStartEpisodeId;
    }

    public void setStartEpisodeId(int startEpisodeId) {
        this.mStartEpisodeId = startEpisodeId;
    }

    @Override
    public String toString() {
        // Episodes are expanded with Arrays.toString, which calls Episode's toString for each
        // element and prints null for an unset array.
        return "TalkStation{" +
                "mbIsFavorite=" + mbIsFavorite +
                ", mTalkStationCount=" + mTalkStationCount +
                ", mSeedShow=" + mSeedShow +
                ", mPlayCount=" + mPlayCount +
                ", mLastPlayedDate=" + mLastPlayedDate +
                ", mRegisteredDate=" + mRegisteredDate +
                ", mName='" + mName + '\'' +
                ", mTalkStationId='" + mTalkStationId + '\'' +
                ", mEpisodes=" + Arrays.toString(mEpisodes) +
                '}';
    }

    /**
     * Unassigned fields hold false, 0, 0L or null. Episode must be serializable for a station with
     * episodes to serialize.
     */
    private boolean mbIsFavorite;
    private int mTalkStationCount;
    private int mSeedShow;
    private int mPlayCount;
    private long mLastPlayedDate;
    private long mRegisteredDate;
    private String mName;
    private String mTalkStationId;
    private int[] mThumbDownEpisodes;
    private int[] mThumbUpEpisodes;
    private int mThumbDownEpisodesCount;
    private int mThumbUpEpisodesCount;
    private Episode[] mEpisodes;
    private int mStartEpisodeId;
}
