/*
 * Serializable summary of one show: title, image URL, live flag, channel name and episode list.
 * Only getEpisodes supplies a default. live is a Boolean object, so it can be null as well as true
 * or false.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowDetails2 implements Serializable {

    private String title;
    private String imageUrl;
    private Boolean live;
    private String channelName;
    private List<TextValue> episodes;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<TextValue> getEpisodes() {
        // Replaces a null list with an empty ArrayList and keeps it, so items a caller adds
        // persist. After setEpisodes(null), the next call creates a fresh list.
        if (episodes == null) {
            episodes = new ArrayList<>();
        }

        return episodes;
    }

    public String getChannelName() {
        return channelName;
    }

    public Boolean getLive() {
        return live;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLive(Boolean live) {
        this.live = live;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setEpisodes(List<TextValue> episodes) {
        this.episodes = episodes;
    }
    
}
