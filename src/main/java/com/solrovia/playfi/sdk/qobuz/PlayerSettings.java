/*
 * Holds a snapshot of player and library-view preferences as a mutable, serializable bean. Its
 * fields are flags, strings, ints, two arrays and two nested objects, each with a public getter
 * and setter and no validation or derived logic. A new instance starts with Java defaults (false,
 * 0 and null) until the setters fill it. toString renders every field in declaration order.
 * Nothing in the class ties fields to one another, so related values such as an array and its
 * count must be kept consistent by whoever sets them.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or retyping a field changes it and makes earlier serialized forms fail to deserialize.
 * Serialization also succeeds only if the Browser and LastState objects held here are themselves
 * serializable or null.
 */
public class PlayerSettings implements Serializable {

    /**
     * Boolean fields carry an mb prefix that the accessor names drop: mbPlayerShuffle, for
     * example, is read with isPlayerShuffle and written with setPlayerShuffle. All of them default
     * to false.
     */
    private boolean mbGridSortDirection;
    private boolean mbFacebookAutoLogin;
    private boolean mbFilterColumnsVisible;
    private boolean mbPlayerFullscreen;

    private boolean mbPlayerShuffle;
    private boolean mbPlayerCrossFade;
    private boolean mbInitPlaybackRestore;

    private boolean mbOfflineLibraryUnsupportedFormatVisible;
    private boolean mbHtml5AudioForced;
    private boolean mbOfflineLibraryCacheVisible;
    private boolean mbPlayerGapless;
    private boolean mbPlayerMute;
    /**
     * Held by reference; the getter hands out the same object, so changes made through it show up
     * here.
     */
    private Browser mBrowser;
    private String mGridSortColumn;
    private String mFeaturedMenu;
    private String mSidebar;
    private String mGridViewMode;
    private String mNowPlaying;
    private String mPlaylistsSort;
    /**
     * setGridColumns keeps the caller's array itself, not a copy, so later writes to that array,
     * or to the one getGridColumns returns, change this object too.
     */
    private String[] mGridColumns;
    private String mPlayerType;
    private LastState mLastState;
    /**
     * Ints have no range checks: setPlayerVolume accepts negative or very large values as given.
     * Since 0 is both the default and a valid value, an unset field cannot be told apart from one
     * set to 0.
     */
    private int mPlayerVolume;
    private int mPlayerOfflineFormat;
    private int mPlayerCrossFadeDuration;
    private int mPlayerAudioFormat;
    /**
     * Independent of mGridColumns.length. After setGridColumns with a three-element array the
     * count stays 0 until setGridColumnsCount(3) is called.
     */
    private int mGridColumnsCount;
    private int mSidebarWidth;
    private int mPlayerLoop;
    /**
     * Same reference behaviour as mGridColumns: the int array is stored and returned as is.
     */
    private int[] mExcludedGenreIds;
    /**
     * Not derived from mExcludedGenreIds. Replacing the array with one of two ids leaves this at
     * its old value, say 5, until its own setter runs.
     */
    private int mExcludedGenreIdsCount;
    private int mSonosAudioFormat;

    /**
     * Leaves every field at its default, so readers must handle null Strings, arrays and nested
     * objects on an instance that has not been filled.
     */
    public PlayerSettings() {}

    public boolean isGridSortDirection() {
        return mbGridSortDirection;
    }

    public void setGridSortDirection(boolean mbGridSortDirection) {
        this.mbGridSortDirection = mbGridSortDirection;
    }

    public boolean isFacebookAutoLogin() {
        return mbFacebookAutoLogin;
    }

    public void setFacebookAutoLogin(boolean mbFacebookAutoLogin) {
        this.mbFacebookAutoLogin = mbFacebookAutoLogin;
    }

    public boolean isFilterColumnsVisible() {
        return mbFilterColumnsVisible;
    }

    public void setFilterColumnsVisible(boolean mbFilterColumnsVisible) {
        this.mbFilterColumnsVisible = mbFilterColumnsVisible;
    }

    public boolean isPlayerFullscreen() {
        return mbPlayerFullscreen;
    }

    public void setPlayerFullscreen(boolean mbPlayerFullscreen) {
        this.mbPlayerFullscreen = mbPlayerFullscreen;
    }

    public boolean isPlayerShuffle() {
        return mbPlayerShuffle;
    }

    public void setPlayerShuffle(boolean mbPlayerShuffle) {
        this.mbPlayerShuffle = mbPlayerShuffle;
    }

    public boolean isPlayerCrossFade() {
        return mbPlayerCrossFade;
    }

    public void setPlayerCrossFade(boolean mbPlayerCrossFade) {
        this.mbPlayerCrossFade = mbPlayerCrossFade;
    }

    public boolean isInitPlaybackRestore() {
        return mbInitPlaybackRestore;
    }

    public void setInitPlaybackRestore(boolean mbInitPlaybackRestore) {
        this.mbInitPlaybackRestore = mbInitPlaybackRestore;
    }

    public boolean isOfflineLibraryUnsupportedFormatVisible() {
        return mbOfflineLibraryUnsupportedFormatVisible;
    }

    public void setOfflineLibraryUnsupportedFormatVisible(boolean mbOfflineLibraryUnsupportedFormatVisible) {
        this.mbOfflineLibraryUnsupportedFormatVisible = mbOfflineLibraryUnsupportedFormatVisible;
    }

    public boolean isHtml5AudioForced() {
        return mbHtml5AudioForced;
    }

    public void setHtml5AudioForced(boolean mbHtml5AudioForced) {
        this.mbHtml5AudioForced = mbHtml5AudioForced;
    }

    public boolean isOfflineLibraryCacheVisible() {
        return mbOfflineLibraryCacheVisible;
    }

    public void setOfflineLibraryCacheVisible(boolean mbOfflineLibraryCacheVisible) {
        this.mbOfflineLibraryCacheVisible = mbOfflineLibraryCacheVisible;
    }

    public boolean isPlayerGapless() {
        return mbPlayerGapless;
    }

    public void setPlayerGapless(boolean mbPlayerGapless) {
        this.mbPlayerGapless = mbPlayerGapless;
    }

    public boolean isPlayerMute() {
        return mbPlayerMute;
    }

    public void setPlayerMute(boolean mbPlayerMute) {
        this.mbPlayerMute = mbPlayerMute;
    }

    public Browser getBrowser() {
        return mBrowser;
    }

    public void setBrowser(Browser mBrowser) {
        this.mBrowser = mBrowser;
    }

    public String getGridSortColumn() {
        return mGridSortColumn;
    }

    public void setGridSortColumn(String mGridSortColumn) {
        this.mGridSortColumn = mGridSortColumn;
    }

    public String getFeaturedMenu() {
        return mFeaturedMenu;
    }

    public void setFeaturedMenu(String mFeaturedMenu) {
        this.mFeaturedMenu = mFeaturedMenu;
    }

    public String getSidebar() {
        return mSidebar;
    }

    public void setSidebar(String mSidebar) {
        this.mSidebar = mSidebar;
    }

    public String getGridViewMode() {
        return mGridViewMode;
    }

    public void setGridViewMode(String mGridViewMode) {
        this.mGridViewMode = mGridViewMode;
    }

    public String getNowPlaying() {
        return mNowPlaying;
    }

    public void setNowPlaying(String mNowPlaying) {
        this.mNowPlaying = mNowPlaying;
    }

    public String getPlaylistsSort() {
        return mPlaylistsSort;
    }

    public void setPlaylistsSort(String mPlaylistsSort) {
        this.mPlaylistsSort = mPlaylistsSort;
    }

    public String[] getGridColumns() {
        return mGridColumns;
    }

    public void setGridColumns(String[] mGridColumns) {
        this.mGridColumns = mGridColumns;
    }

    public String getPlayerType() {
        return mPlayerType;
    }

    public void setPlayerType(String mPlayerType) {
        this.mPlayerType = mPlayerType;
    }

    public LastState getLastState() {
        return mLastState;
    }

    public void setLastState(LastState mLastState) {
        this.mLastState = mLastState;
    }

    public int getPlayerVolume() {
        return mPlayerVolume;
    }

    public void setPlayerVolume(int mPlayerVolume) {
        this.mPlayerVolume = mPlayerVolume;
    }

    public int getPlayerOfflineFormat() {
        return mPlayerOfflineFormat;
    }

    public void setPlayerOfflineFormat(int mPlayerOfflineFormat) {
        this.mPlayerOfflineFormat = mPlayerOfflineFormat;
    }

    public int getPlayerCrossFadeDuration() {
        return mPlayerCrossFadeDuration;
    }

    public void setPlayerCrossFadeDuration(int mPlayerCrossFadeDuration) {
        this.mPlayerCrossFadeDuration = mPlayerCrossFadeDuration;
    }

    public int getPlayerAudioFormat() {
        return mPlayerAudioFormat;
    }

    public void setPlayerAudioFormat(int mPlayerAudioFormat) {
        this.mPlayerAudioFormat = mPlayerAudioFormat;
    }

    public int getGridColumnsCount() {
        return mGridColumnsCount;
    }

    public void setGridColumnsCount(int mGridColumnsCount) {
        this.mGridColumnsCount = mGridColumnsCount;
    }

    public int getSidebarWidth() {
        return mSidebarWidth;
    }

    public void setSidebarWidth(int mSidebarWidth) {
        this.mSidebarWidth = mSidebarWidth;
    }

    public int getPlayerLoop() {
        return mPlayerLoop;
    }

    public void setPlayerLoop(int mPlayerLoop) {
        this.mPlayerLoop = mPlayerLoop;
    }

    /**
     * Returns the internal array, or null if none was set; callers that modify it alter this
     * settings object.
     */
    public int[] getExcludedGenreIds() {
        return mExcludedGenreIds;
    }

    public void setExcludedGenreIds(int[] mExcludedGenreIds) {
        this.mExcludedGenreIds = mExcludedGenreIds;
    }

    public int getExcludedGenreIdsCount() {
        return mExcludedGenreIdsCount;
    }

    public void setExcludedGenreIdsCount(int mExcludedGenreIdsCount) {
        this.mExcludedGenreIdsCount = mExcludedGenreIdsCount;
    }

    public int getSonosAudioFormat() {
        return mSonosAudioFormat;
    }

    public void setSonosAudioFormat(int mSonosAudioFormat) {
        this.mSonosAudioFormat = mSonosAudioFormat;
    }

    @Override
    public String toString() {
        // Arrays go through Arrays.toString so their contents appear rather than an identity hash.
        // On a fresh instance this prints mGridColumns=null, while a null String prints inside
        // quotes, as mGridSortColumn='null'. mBrowser and mLastState use their own toString. A new
        // field appears in this output only if it is appended here by hand.
        return "PlayerSettings{" +
                "mbGridSortDirection=" + mbGridSortDirection +
                ", mbFacebookAutoLogin=" + mbFacebookAutoLogin +
                ", mbFilterColumnsVisible=" + mbFilterColumnsVisible +
                ", mbPlayerFullscreen=" + mbPlayerFullscreen +
                ", mbPlayerShuffle=" + mbPlayerShuffle +
                ", mbPlayerCrossFade=" + mbPlayerCrossFade +
                ", mbInitPlaybackRestore=" + mbInitPlaybackRestore +
                ", mbOfflineLibraryUnsupportedFormatVisible=" + mbOfflineLibraryUnsupportedFormatVisible +
                ", mbHtml5AudioForced=" + mbHtml5AudioForced +
                ", mbOfflineLibraryCacheVisible=" + mbOfflineLibraryCacheVisible +
                ", mbPlayerGapless=" + mbPlayerGapless +
                ", mbPlayerMute=" + mbPlayerMute +
                ", mBrowser=" + mBrowser +
                ", mGridSortColumn='" + mGridSortColumn + '\'' +
                ", mFeaturedMenu='" + mFeaturedMenu + '\'' +
                ", mSidebar='" + mSidebar + '\'' +
                ", mGridViewMode='" + mGridViewMode + '\'' +
                ", mNowPlaying='" + mNowPlaying + '\'' +
                ", mPlaylistsSort='" + mPlaylistsSort + '\'' +
                ", mGridColumns=" + Arrays.toString(mGridColumns) +
                ", mPlayerType='" + mPlayerType + '\'' +
                ", mLastState=" + mLastState +
                ", mPlayerVolume=" + mPlayerVolume +
                ", mPlayerOfflineFormat=" + mPlayerOfflineFormat +
                ", mPlayerCrossFadeDuration=" + mPlayerCrossFadeDuration +
                ", mPlayerAudioFormat=" + mPlayerAudioFormat +
                ", mGridColumnsCount=" + mGridColumnsCount +
                ", mSidebarWidth=" + mSidebarWidth +
                ", mPlayerLoop=" + mPlayerLoop +
                ", mExcludedGenreIds=" + Arrays.toString(mExcludedGenreIds) +
                ", mExcludedGenreIdsCount=" + mExcludedGenreIdsCount +
                ", mSonosAudioFormat=" + mSonosAudioFormat +
                '}';
    }
}
