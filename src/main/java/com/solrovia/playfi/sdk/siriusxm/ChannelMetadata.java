/*
 * Mutable descriptor for one channel. Name, description, tagline, call sign, genre, category,
 * number and logo URL are stored as text, alongside nested image, station and show objects.
 * Several fields are protected so subclasses can read them directly. name has only a setter, so
 * code outside this hierarchy can write it but not read it.
 */
package com.solrovia.playfi.sdk.siriusxm;

public class ChannelMetadata {

    protected String name;
    protected String description;
    private String tagline;
    protected String callSign;
    protected Timestamped images;
    protected SxmItemList station;
    protected SiriusXmIdentifier show;
    protected String genre;
    /**
     * The channel number is held as text, so a caller must parse it before sorting numerically or
     * doing arithmetic.
     */
    private String number;

    /**
     * Set independently of images; nothing in this class keeps the logo URL and the image object
     * consistent.
     */
    private String logoUrl;

    public SxmItemList getStation() {
        return station;
    }

    public void setStation(SxmItemList station) {
        this.station = station;
    }

    public void setShow(SiriusXmIdentifier show) {
        this.show = show;
    }

    public SiriusXmIdentifier getShow() {
        return show;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Timestamped getImages() {
        return images;
    }

    public void setImages(Timestamped images) {
        this.images = images;
    }

    public String getCallSign() {
        return callSign;
    }

    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
