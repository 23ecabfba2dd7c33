/*
 * Serializable holder for one channel result, pairing a url and title with the channel's entry
 * list and its details. All four fields start null and are set one by one, with no checks.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class ChannelResult implements Serializable {
    private String url;
    private String title;
    /**
     * Entries are reached as getEntryList().getEntries(), and either step may return null.
     */
    private EntryList entryList;
    private ShowDetails2 channel;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEntryList(EntryList entryList) {
        this.entryList = entryList;
    }

    public EntryList getEntryList() {
        return entryList;
    }

    public void setChannel(ShowDetails2 channel) {
        this.channel = channel;
    }

    public ShowDetails2 getChannel() {
        return channel;
    }
}
