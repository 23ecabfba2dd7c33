package com.solrovia.playfi.sdk.pandora;

import java.io.Serializable;

/**
 * Represents a station in Pandora.
 */

public class PandoraStation implements Serializable {

    /**
     * All fields, including the flags below, take part in default serialization.
     */
    private String          id;
    private String          name;
    private String[]        genres;
    private String          token;
    private String          artUrl;

    /**
     * Every flag is false until a setter or select() changes it.
     */
    private boolean         isLoaded;
    private boolean         isQuickMix;
    private int             type;
    private boolean         isSelected;
    private boolean         isAllowDelete;
    private boolean         isAllowRename;
    private boolean         isAllowAddMusic;

    /**
     * @return Returns the id.
     */
    public String getId() {
        return id;
    }

    /**
     * @param mId the id to set
     */
    void setId(String mId) {
        this.id = mId;
    }

    /**
     * @return the name of the station
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the station name
     * @param mName
     */
    void setName(String mName) {
        this.name = mName;
    }

    /**
     * @return Returns the token.
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token the token to set
     */
    void setToken(String token) {
        this.token = token;
    }

    /**
     * Flag when the station has been loaded
     *
     * @param isLoaded True if station has been loaded
     */
    void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
    /**
     * @return Returns true if the station is loaded, false if not
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isQuickMix() {
        return isQuickMix;
    }

    /**
     * Sets the flag that this stations is the quick-mix station
     * @param isQuickMix true if quick-mix station
     */
    void setQuickMix(boolean isQuickMix) {
        this.isQuickMix = isQuickMix;
    }

    /**
     * @return the type of station.
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the station type,
     *
     * @param stationType  type of station
     */
    void setType(int stationType) {
        this.type = stationType;
    }

    /**
     * Flag if this station is currently selected
     *
     * @return Returns true if selected
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Call to select this station
     */
    public void select() {
        // This is one-way: nothing in this class sets the flag back to false.
        isSelected = true;
    }

    @Override
    public boolean equals(Object o) {
        // Null and non-station objects fall back to Object.equals, which is identity, so the
        // result is false for them.
        if (o == null || !(o instanceof PandoraStation)) {
            return super.equals(o);
        }
        PandoraStation otherStation = (PandoraStation) o;
        // Two stations are equal when their ids match, whatever their name, token or flags. This
        // station's id must be set before comparing.
        return getId().equals(otherStation.getId());
    }

    /**
     * @return the artUrl
     */
    public String getArtUrl() {
        return artUrl;
    }

    /**
     * @param artUrl the artUrl to set
     */
    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    /**
     * @return the isAllowDelete
     */
    public boolean isAllowDelete() {
        return isAllowDelete;
    }

    /**
     * @param isAllowDelete the isAllowDelete to set
     */
    public void setAllowDelete(boolean isAllowDelete) {
        this.isAllowDelete = isAllowDelete;
    }

    /**
     * @return the isAllowRename
     */
    public boolean isAllowRename() {
        return isAllowRename;
    }

    /**
     * @param isAllowRename the isAllowRename to set
     */
    public void setAllowRename(boolean isAllowRename) {
        this.isAllowRename = isAllowRename;
    }

    /**
     * @return the isAllowAddMusic
     */
    public boolean isAllowAddMusic() {
        return isAllowAddMusic;
    }

    /**
     * @param isAllowAddMusic the isAllowAddMusic to set
     */
    public void setAllowAddMusic(boolean isAllowAddMusic) {
        this.isAllowAddMusic = isAllowAddMusic;
    }

    /**
     * @return the genres
     */
    public String[] getGenres() {
        // Returns the stored array itself, so changes made by the caller are seen by this station.
        return genres;
    }

    /**
     * @param genres the genres to set
     */
    void setGenres(String[] genres) {
        this.genres = genres;
    }
}
