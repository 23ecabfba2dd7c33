package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class that represents model for restriction errors presented by Qobuz.
 * This class contains the name of the track and codes for all restrictions present for it.
 *
 * @see RestrictionsCode
 */
public class QobuzRestrictions implements Serializable {
    /**
     * Serializing an instance also serializes restrictionCodes, so RestrictionsCode values must be
     * serializable for that to succeed.
     */
    private String trackName;
    /**
     * Held by reference: the setter stores the caller's array and the getter returns that same
     * array, so changes on either side are shared.
     */
    private RestrictionsCode restrictionCodes[];

    /**
     * Getter for name of the track with playback restrictions.
     *
     * @return track name.
     */
    public String getTrackName() {
        return trackName;
    }

    /**
     * Setter for name of the track with playback restrictions.
     *
     * @param trackName name that will be set.
     */
    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    /**
     * Getter for codes of restrictions present for this track.
     *
     * @return array with {@link RestrictionsCode} instances.
     */
    public RestrictionsCode[] getRestrictionCodes() {
        return restrictionCodes;
    }

    /**
     * Setter for array with all restriction codes of selected track.
     *
     * @param restrictionCodes array of codes that will be set.
     */
    public void setRestrictionCodes(RestrictionsCode[] restrictionCodes) {
        this.restrictionCodes = restrictionCodes;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when no codes were set.
        return "Restrictions{" +
                "mTrackName='" + trackName + '\'' +
                ", mRestrictionsCodes=" + Arrays.toString(restrictionCodes) +
                '}';
    }
}
