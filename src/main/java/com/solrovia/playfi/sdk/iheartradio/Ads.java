/*
 * Stores seven int values, two strings and one PagePos reference, all about ads, in a mutable
 * Serializable bean with no checks and no defaults beyond Java's zero and null. Values go in
 * through the setters and come out through the getters or the single-line dump built by toString.
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field therefore makes earlier serialized instances unreadable.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class Ads implements Serializable {
    private int mAdsBannerRefreshInterval;
    private int mAdsGatewayDisplayTime;
    /**
     * mAdsGatewayEnableUserAbort is held as an int rather than a boolean, and nothing here maps it
     * to true or false, so callers see the raw number.
     */
    private int mAdsGatewayEnableUserAbort;
    private int mAdsGatewayInterval;
    private int mAdsGatewayListenSeconds;
    private String mAdsSplashDartUrl;
    private int mAdsSplashDisplayTime;
    private String mAdsDartUrlPrefix;
    private int mAdsPercentApple;
    /**
     * Serializing an Ads instance succeeds only if the PagePos held here is itself serializable or
     * null.
     */
    private PagePos mPagePos;


    public int getAdsGatewayDisplayTime() {
        return mAdsGatewayDisplayTime;
    }

    public int getAdsGatewayEnableUserAbort() {
        return mAdsGatewayEnableUserAbort;
    }

    public int getAdsGatewayInterval() {
        return mAdsGatewayInterval;
    }

    public int getAdsGatewayListenSeconds() {
        return mAdsGatewayListenSeconds;
    }

    public String getAdsSplashDartUrl() {
        return mAdsSplashDartUrl;
    }

    public int getAdsSplashDisplayTime() {
        return mAdsSplashDisplayTime;
    }

    public int getAdsBannerRefreshInterval() {
        return mAdsBannerRefreshInterval;
    }

    public String getAdsDartUrlPrefix() {
        return mAdsDartUrlPrefix;
    }

    public int getAdsPercentApple() {
        return mAdsPercentApple;
    }

    public PagePos getPagePos() {
        return mPagePos;
    }

    public void setAdsBannerRefreshInterval(int mAdsBannerRefreshInterval) {
        this.mAdsBannerRefreshInterval = mAdsBannerRefreshInterval;
    }

    public void setAdsDartUrlPrefix(String mAdsDartUrlPrefix) {
        this.mAdsDartUrlPrefix = mAdsDartUrlPrefix;
    }

    public void setAdsGatewayDisplayTime(int mAdsGatewayDisplayTime) {
        this.mAdsGatewayDisplayTime = mAdsGatewayDisplayTime;
    }

    public void setAdsGatewayEnableUserAbort(int mAdsGatewayEnableUserAbort) {
        this.mAdsGatewayEnableUserAbort = mAdsGatewayEnableUserAbort;
    }

    public void setAdsGatewayInterval(int mAdsGatewayInterval) {
        this.mAdsGatewayInterval = mAdsGatewayInterval;
    }

    public void setAdsGatewayListenSeconds(int mAdsGatewayListenSeconds) {
        this.mAdsGatewayListenSeconds = mAdsGatewayListenSeconds;
    }

    public void setAdsPercentApple(int mAdsPercentApple) {
        this.mAdsPercentApple = mAdsPercentApple;
    }

    public void setAdsSplashDartUrl(String mAdsSplashDartUrl) {
        this.mAdsSplashDartUrl = mAdsSplashDartUrl;
    }

    public void setAdsSplashDisplayTime(int mAdsSplashDisplayTime) {
        this.mAdsSplashDisplayTime = mAdsSplashDisplayTime;
    }

    /**
     * This fills the field that getPagePos returns, but the setter is named setPagePosInfo, so
     * anything that pairs getX with setX by name will not link the two.
     */
    public void setPagePosInfo(PagePos mPagePosInfo) {
        this.mPagePos = mPagePosInfo;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null string prints as 'null' inside them, for
        // example mAdsSplashDartUrl='null'. mPagePos is rendered by its own toString, or as null.
        return "Ads{" +
                "mAdsBannerRefreshInterval=" + mAdsBannerRefreshInterval +
                ", mAdsGatewayDisplayTime=" + mAdsGatewayDisplayTime +
                ", mAdsGatewayEnableUserAbort=" + mAdsGatewayEnableUserAbort +
                ", mAdsGatewayInterval=" + mAdsGatewayInterval +
                ", mAdsGatewayListenSeconds=" + mAdsGatewayListenSeconds +
                ", mAdsSplashDartUrl='" + mAdsSplashDartUrl + '\'' +
                ", mAdsSplashDisplayTime=" + mAdsSplashDisplayTime +
                ", mAdsDartUrlPrefix='" + mAdsDartUrlPrefix + '\'' +
                ", mAdsPercentApple=" + mAdsPercentApple +
                ", mPagePos=" + mPagePos +
                '}';
    }
}
