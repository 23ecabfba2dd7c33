/*
 * Holds twenty independent int values, grouped by name into click, request, impression and iPad
 * sets, as a mutable bean that callers fill through setters and read back through getters. No
 * field depends on another, and no setter checks its argument, so any int, negative or zero
 * included, is stored exactly as given. Because the class is Serializable and holds only int
 * fields, standard Java object serialization carries all twenty values.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Each field starts at 0 until its setter runs, so a getter cannot tell an unset value from one
 * explicitly set to 0.
 */
public class PagePos implements Serializable {

    /**
     * Click group: four values, with the player split into large and small, and no splash entry.
     */
    private int mPagePosClickBanner;
    private int mPagePosClickPlayerLarge;
    private int mPagePosClickPlayerSmall;
    private int mPagePosClickStream;

    /**
     * Request group: a single player value instead of large and small, plus a splash value, which
     * the click group lacks.
     */
    private int mPagePosRequestBanner;
    private int mPagePosRequestPlayer;
    private int mPagePosRequestSplash;
    private int mPagePosRequestStream;

    /**
     * Impression group: the widest set at six values, and the only one with a secondary banner and
     * with both splash and large and small player entries.
     */
    private int mPagePosImpressionBanner;
    private int mPagePosImpressionBannerSecondary;
    private int mPagePosImpressionPlayerLarge;
    private int mPagePosImpressionPlayerSmall;
    private int mPagePosImpressionSplash;
    private int mPagePosImpressionStream;

    /**
     * iPad group: six values whose names have no counterpart in the other three groups.
     */
    private int mPagePosIpadBanner;
    private int mPagePosIpadSponsor;
    private int mPagePosIpadStationSponsorship;
    private int mPagePosIpadVideo;
    private int mPagePosIpadPhotoGalleryLeaderBoard;
    private int mPagePosIpadStationsTab;

    /**
     * Getters follow the field declaration order and return the stored int directly, with no
     * computation and no default substitution.
     */
    public int getPagePosClickBanner() {
        return mPagePosClickBanner;
    }

    public int getPagePosClickPlayerLarge() {
        return mPagePosClickPlayerLarge;
    }

    public int getPagePosClickPlayerSmall() {
        return mPagePosClickPlayerSmall;
    }

    public int getPagePosClickStream() {
        return mPagePosClickStream;
    }

    public int getPagePosRequestBanner() {
        return mPagePosRequestBanner;
    }

    public int getPagePosRequestPlayer() {
        return mPagePosRequestPlayer;
    }

    public int getPagePosRequestSplash() {
        return mPagePosRequestSplash;
    }

    public int getPagePosRequestStream() {
        return mPagePosRequestStream;
    }

    public int getPagePosImpressionBanner() {
        return mPagePosImpressionBanner;
    }

    public int getPagePosImpressionBannerSecondary() {
        return mPagePosImpressionBannerSecondary;
    }

    public int getPagePosImpressionPlayerLarge() {
        return mPagePosImpressionPlayerLarge;
    }

    public int getPagePosImpressionPlayerSmall() {
        return mPagePosImpressionPlayerSmall;
    }

    public int getPagePosImpressionSplash() {
        return mPagePosImpressionSplash;
    }

    public int getPagePosImpressionStream() {
        return mPagePosImpressionStream;
    }

    public int getPagePosIpadBanner() {
        return mPagePosIpadBanner;
    }

    public int getPagePosIpadSponsor() {
        return mPagePosIpadSponsor;
    }

    public int getPagePosIpadStationSponsorship() {
        return mPagePosIpadStationSponsorship;
    }

    public int getPagePosIpadVideo() {
        return mPagePosIpadVideo;
    }

    public int getPagePosIpadPhotoGalleryLeaderBoard() {
        return mPagePosIpadPhotoGalleryLeaderBoard;
    }

    public int getPagePosIpadStationsTab() {
        return mPagePosIpadStationsTab;
    }


    /**
     * Setters are listed alphabetically rather than in field order, so the click setters come
     * first, then impression, iPad and request; each overwrites its one field and touches nothing
     * else.
     */
    public void setPagePosClickBanner(int pagePosClickBanner) {
        mPagePosClickBanner = pagePosClickBanner;
    }

    public void setPagePosClickPlayerLarge(int pagePosClickPlayerLarge) {
        mPagePosClickPlayerLarge = pagePosClickPlayerLarge;
    }

    public void setPagePosClickPlayerSmall(int pagePosClickPlayerSmall) {
        mPagePosClickPlayerSmall = pagePosClickPlayerSmall;
    }

    public void setPagePosClickStream(int pagePosClickStream) {
        mPagePosClickStream = pagePosClickStream;
    }

    public void setPagePosImpressionBanner(int pagePosImpressionBanner) {
        mPagePosImpressionBanner = pagePosImpressionBanner;
    }

    public void setPagePosImpressionBannerSecondary(int pagePosImpressionBannerSecondary) {
        mPagePosImpressionBannerSecondary = pagePosImpressionBannerSecondary;
    }

    public void setPagePosImpressionPlayerLarge(int pagePosImpressionPlayerLarge) {
        mPagePosImpressionPlayerLarge = pagePosImpressionPlayerLarge;
    }

    public void setPagePosImpressionPlayerSmall(int pagePosImpressionPlayerSmall) {
        mPagePosImpressionPlayerSmall = pagePosImpressionPlayerSmall;
    }

    public void setPagePosImpressionSplash(int pagePosImpressionSplash) {
        mPagePosImpressionSplash = pagePosImpressionSplash;
    }

    public void setPagePosImpressionStream(int pagePosImpressionStream) {
        mPagePosImpressionStream = pagePosImpressionStream;
    }

    public void setPagePosIpadBanner(int pagePosIpadBanner) {
        mPagePosIpadBanner = pagePosIpadBanner;
    }

    /**
     * Because the order is alphabetical, this setter comes before the sponsor setter even though
     * its field is declared after the video field.
     */
    public void setPagePosIpadPhotoGalleryLeaderBoard(int pagePosIpadPhotoGalleryLeaderBoard) {
        mPagePosIpadPhotoGalleryLeaderBoard = pagePosIpadPhotoGalleryLeaderBoard;
    }

    public void setPagePosIpadSponsor(int pagePosIpadSponsor) {
        mPagePosIpadSponsor = pagePosIpadSponsor;
    }

    public void setPagePosIpadStationSponsorship(int pagePosIpadStationSponsorship) {
        mPagePosIpadStationSponsorship = pagePosIpadStationSponsorship;
    }

    public void setPagePosIpadStationsTab(int pagePosIpadStationsTab) {
        mPagePosIpadStationsTab = pagePosIpadStationsTab;
    }

    public void setPagePosIpadVideo(int pagePosIpadVideo) {
        mPagePosIpadVideo = pagePosIpadVideo;
    }

    public void setPagePosRequestBanner(int pagePosRequestBanner) {
        mPagePosRequestBanner = pagePosRequestBanner;
    }

    public void setPagePosRequestPlayer(int pagePosRequestPlayer) {
        mPagePosRequestPlayer = pagePosRequestPlayer;
    }

    public void setPagePosRequestSplash(int pagePosRequestSplash) {
        mPagePosRequestSplash = pagePosRequestSplash;
    }

    /**
     * This is the last of the twenty setters; a new field needs its own getter, setter and entry
     * in toString below, since nothing here is generated.
     */
    public void setPagePosRequestStream(int pagePosRequestStream) {
        mPagePosRequestStream = pagePosRequestStream;
    }

    @Override
    public String toString() {
        // Lists all twenty fields in declaration order as name=value pairs, using the m-prefixed
        // field names; a fresh instance prints "PagePos{mPagePosClickBanner=0,
        // mPagePosClickPlayerLarge=0, ...}" with every value 0.
        return "PagePos{" +
                "mPagePosClickBanner=" + mPagePosClickBanner +
                ", mPagePosClickPlayerLarge=" + mPagePosClickPlayerLarge +
                ", mPagePosClickPlayerSmall=" + mPagePosClickPlayerSmall +
                ", mPagePosClickStream=" + mPagePosClickStream +
                ", mPagePosRequestBanner=" + mPagePosRequestBanner +
                ", mPagePosRequestPlayer=" + mPagePosRequestPlayer +
                ", mPagePosRequestSplash=" + mPagePosRequestSplash +
                ", mPagePosRequestStream=" + mPagePosRequestStream +
                ", mPagePosImpressionBanner=" + mPagePosImpressionBanner +
                ", mPagePosImpressionBannerSecondary=" + mPagePosImpressionBannerSecondary +
                ", mPagePosImpressionPlayerLarge=" + mPagePosImpressionPlayerLarge +
                ", mPagePosImpressionPlayerSmall=" + mPagePosImpressionPlayerSmall +
                ", mPagePosImpressionSplash=" + mPagePosImpressionSplash +
                ", mPagePosImpressionStream=" + mPagePosImpressionStream +
                ", mPagePosIpadBanner=" + mPagePosIpadBanner +
                ", mPagePosIpadSponsor=" + mPagePosIpadSponsor +
                ", mPagePosIpadStationSponsorship=" + mPagePosIpadStationSponsorship +
                ", mPagePosIpadVideo=" + mPagePosIpadVideo +
                ", mPagePosIpadPhotoGalleryLeaderBoard=" + mPagePosIpadPhotoGalleryLeaderBoard +
                ", mPagePosIpadStationsTab=" + mPagePosIpadStationsTab +
                '}';
    }
}
