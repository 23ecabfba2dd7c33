/*
 * Like status for one resource id, set through setters and read through boolean getters.
 */
package com.solrovia.playfi.sdk.beatsmusic;

public class Rating {

    private String id;
    private boolean likeStatus;
    private boolean resourceNotFound;

    public boolean isLikeStatus() {
        return likeStatus;
    }

    /**
     * Inverts the stored flag, which defaults to false, so a new Rating reports found until
     * setResourceNotFound(true); toString prints the raw not-found flag instead.
     */
    public boolean isResourceFound() {
        return !resourceNotFound;
    }

    public String toString(){
        return "BeatsMusicRating Id ["
                + id + "] Like Status ["
                + likeStatus + "] Resource Not Found ["
                + resourceNotFound + "]";
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;
    }

    public void setResourceNotFound(boolean resourceNotFound) {
        this.resourceNotFound = resourceNotFound;
    }
}
