/*
 * Serializable description of one show: id, title, subtitle, image url, description, genre, and
 * its episodes as NowPlaying items. Every field starts null and is set on its own, with no checks
 * on format or emptiness.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.List;

public class ShowDetails implements Serializable {

    /**
     * showId is the only identifier in the class; nothing here requires it to be set.
     */
    private String showId;
    private String title;
    private String subtitle;
    private String imageUrl;
    private String description;
    private String genre;
    /**
     * The episodes list is stored and returned by reference, so a caller that edits the list after
     * setEpisodes or getEpisodes changes this object's episodes too.
     */
    private List<NowPlaying> episodes;

    public String getShowId() {
        return showId;
    }

    public String getDescription(){
        return description;
    }

    public String getGenre(){
        return genre;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setGenre(String genre){
        this.genre = genre;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public void setEpisodes(List<NowPlaying> mEpisodes) {
        this.episodes = mEpisodes;
    }

    public List<NowPlaying> getEpisodes() {
        return episodes;
    }
}
