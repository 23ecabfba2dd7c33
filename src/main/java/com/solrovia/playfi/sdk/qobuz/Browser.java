/*
 * Serializable record of a client environment. It holds five boolean capability flags and String
 * fields for user agent, browser, OS, platform, language, remote address, context and two version
 * values, plus two ints. Each field has one getter and one setter that store and return the value
 * unchanged. Every object therefore starts with false, null and 0 until its setters run.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Browser implements Serializable
{

    /**
     * Fields prefixed mb are booleans read through is-style getters such as isTouchDevice; the
     * setters drop the prefix in their parameter names.
     */
    private boolean mbTouchDevice;
    private boolean mbApplicationCache;
    private boolean mbLocalStorage;
    private boolean mbCookieEnabled;
    private boolean mbWebAudio;
    /**
     * The String fields accept null and empty values alike; no setter trims or checks its input.
     */
    private String mUserAgent;
    private String mBrowserName;
    private String mOsName;
    private String mPlatform;
    private String mLanguage;
    private String mRemoteAddr;
    private String mContext;
    /**
     * Version values are Strings, stored without parsing or format checks.
     */
    private String mQobuzDesktopVersion;
    private String mQobuzPlayerVersion;
    /**
     * Both ints default to 0 when their setters are never called, which cannot be told apart from
     * an explicit 0.
     */
    private int mSystemUID;
    /**
     * Reached through getBrowserVersion and setBrowserVersion; toString prints it under the
     * field's own name, mBrowseVersion.
     */
    private int mBrowseVersion;

    public boolean isTouchDevice()
    {
        return mbTouchDevice;
    }

    public void setTouchDevice(boolean touchDevice)
    {
        mbTouchDevice = touchDevice;
    }

    public boolean isApplicationCache()
    {
        return mbApplicationCache;
    }

    public void setApplicationCache(boolean applicationCache)
    {
        mbApplicationCache = applicationCache;
    }

    public boolean isLocalStorage()
    {
        return mbLocalStorage;
    }

    public void setLocalStorage(boolean localStorage)
    {
        mbLocalStorage = localStorage;
    }

    public boolean isCookieEnabled()
    {
        return mbCookieEnabled;
    }

    public void setCookieEnabled(boolean cookieEnabled)
    {
        mbCookieEnabled = cookieEnabled;
    }

    public boolean isWebAudio()
    {
        return mbWebAudio;
    }

    public void setWebAudio(boolean webAudio)
    {
        mbWebAudio = webAudio;
    }

    public String getUserAgent()
    {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent)
    {
        mUserAgent = userAgent;
    }

    public String getBrowserName()
    {
        return mBrowserName;
    }

    public void setBrowserName(String browserName)
    {
        mBrowserName = browserName;
    }

    public String getOsName()
    {
        return mOsName;
    }

    public void setOsName(String osName)
    {
        mOsName = osName;
    }

    public String getPlatform()
    {
        return mPlatform;
    }

    public void setPlatform(String platform)
    {
        mPlatform = platform;
    }

    public String getLanguage()
    {
        return mLanguage;
    }

    public void setLanguage(String language)
    {
        mLanguage = language;
    }

    public String getRemoteAddr()
    {
        return mRemoteAddr;
    }

    public void setRemoteAddr(String remoteAddr)
    {
        mRemoteAddr = remoteAddr;
    }

    public String getContext()
    {
        return mContext;
    }

    public void setContext(String context)
    {
        mContext = context;
    }

    public String getQobuzDesktopVersion()
    {
        return mQobuzDesktopVersion;
    }

    public void setQobuzDesktopVersion(String qobuzDesktopVersion)
    {
        mQobuzDesktopVersion = qobuzDesktopVersion;
    }

    public String getQobuzPlayerVersion()
    {
        return mQobuzPlayerVersion;
    }

    public void setQobuzPlayerVersion(String qobuzPlayerVersion)
    {
        mQobuzPlayerVersion = qobuzPlayerVersion;
    }

    public int getSystemUID()
    {
        return mSystemUID;
    }

    public void setSystemUID(int systemUID)
    {
        mSystemUID = systemUID;
    }

    /**
     * Returns mBrowseVersion, the same field that setBrowserVersion below writes.
     */
    public int getBrowserVersion()
    {
        return mBrowseVersion;
    }

    public void setBrowserVersion(int browseVersion)
    {
        mBrowseVersion = browseVersion;
    }

    /**
     * Prints every field in declaration order. Booleans and ints print bare, and Strings are
     * wrapped in single quotes so null shows as 'null'. The user agent and remote address appear
     * in full in the output.
     */
    @Override
    public String toString() {
        return "Browser{" +
                "mbTouchDevice=" + mbTouchDevice +
                ", mbApplicationCache=" + mbApplicationCache +
                ", mbLocalStorage=" + mbLocalStorage +
                ", mbCookieEnabled=" + mbCookieEnabled +
                ", mbWebAudio=" + mbWebAudio +
                ", mUserAgent='" + mUserAgent + '\'' +
                ", mBrowserName='" + mBrowserName + '\'' +
                ", mOsName='" + mOsName + '\'' +
                ", mPlatform='" + mPlatform + '\'' +
                ", mLanguage='" + mLanguage + '\'' +
                ", mRemoteAddr='" + mRemoteAddr + '\'' +
                ", mContext='" + mContext + '\'' +
                ", mQobuzDesktopVersion='" + mQobuzDesktopVersion + '\'' +
                ", mQobuzPlayerVersion='" + mQobuzPlayerVersion + '\'' +
                ", mSystemUID=" + mSystemUID +
                ", mBrowseVersion=" + mBrowseVersion +
                '}';
    }
}
