/*
 * Holds one playlist's metadata as a serializable value object: flags, counts, timestamps, text,
 * three image URL arrays, and nested Owner, TrackDataSet and Subscribers objects. Each field is
 * filled only through its setter and read back unchanged through its getter, apart from getName,
 * which unescapes HTML entities on each read. getAlbumArtURI is the one method that derives a
 * value, picking the first URL of an image array chosen by the requested size. No field is checked
 * or defaulted beyond Java's own zero, false and null.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class Playlist implements Serializable {
    private boolean mbCollaborative;
    private boolean mbPublic;
    private int mTracksCount;
    private int mGenreCount;
    /**
     * The three image counts are stored independently of the arrays they describe; no code here
     * updates a count when an array is set, so a count and the matching array's length can differ.
     */
    private int mImages150Count;
    private int mImages300Count;
    private int mImagesCount;
    private int mUsersCount;
    private int mPlaylistId;
    private int mDuration;
    /**
     * Timestamps are kept exactly as given: mCreatedAt is an int whereas mUpdatedAt and mPublicAt
     * are long, and this class applies no unit or conversion to any of them.
     */
    private int mCreatedAt;
    private Genre[] mGenre;
    private long mUpdatedAt;
    private long mPublicAt;
    private String mDescription;
    private String mStatus;
    private String mName;
    private String[] mImages150;
    private String[] mImages300;
    private String[] mImages;
    private Owner mOwner;
    private TrackDataSet mTrackDataSet;
    private Subscribers mSubscribers;

    public boolean isCollaborative() {
        return mbCollaborative;
    }

    public void setCollaborative(boolean collaborative) {
        mbCollaborative = collaborative;
    }

    public boolean isPublic() {
        return mbPublic;
    }

    public void setPublic(boolean aPublic) {
        mbPublic = aPublic;
    }

    public int getTracksCount() {
        return mTracksCount;
    }

    public void setTracksCount(int tracksCount) {
        mTracksCount = tracksCount;
    }

    public int getGenreCount() {
        return mGenreCount;
    }

    public void setGenreCount(int genreCount) {
        mGenreCount = genreCount;
    }

    public int getImages150Count() {
        return mImages150Count;
    }

    public void setImages150Count(int images150Count) {
        mImages150Count = images150Count;
    }

    public int getImages300Count() {
        return mImages300Count;
    }

    public void setImages300Count(int images300Count) {
        mImages300Count = images300Count;
    }

    public int getImagesCount() {
        return mImagesCount;
    }

    public void setImagesCount(int imagesCount) {
        mImagesCount = imagesCount;
    }

    public int getUsersCount() {
        return mUsersCount;
    }

    public void setUsersCount(int usersCount) {
        mUsersCount = usersCount;
    }

    public int getPlaylistId() {
        return mPlaylistId;
    }

    public void setPlaylistId(int playlistId) {
        mPlaylistId = playlistId;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(int createdAt) {
        mCreatedAt = createdAt;
    }

    public Genre[] getGenre() {
        return mGenre;
    }

    /**
     * Array setters and getters keep and hand out the same array reference, so changing an element
     * after setting or getting an array changes this playlist's state.
     */
    public void setGenre(Genre[] genre) {
        mGenre = genre;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public long getPublicAt() {
        return mPublicAt;
    }

    public void setPublicAt(long publicAt) {
        mPublicAt = publicAt;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Unlike the other getters, this returns mName passed through StringEscapeUtils.unescapeHtml4 rather than the
     * field itself. toString still prints the raw mName.
     */
    public String getName() {
        return org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(mName);
    }

    public void setName(String name) {
        mName = name;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String[] getImages150() {
        return mImages150;
    }

    public void setImages150(String[] images150) {
        mImages150 = images150;
    }

    public String[] getImages300() {
        return mImages300;
    }

    public void setImages300(String[] images300) {
        mImages300 = images300;
    }

    public String[] getImages() {
        return mImages;
    }

    public void setImages(String[] images) {
        mImages = images;
    }

    public Owner getOwner() {
        return mOwner;
    }

    public void setOwner(Owner owner) {
        mOwner = owner;
    }

    public TrackDataSet getTrackDataSet() {
        return mTrackDataSet;
    }

    public void setTrackDataSet(TrackDataSet trackDataSet) {
        mTrackDataSet = trackDataSet;
    }

    public Subscribers getSubscribers() {
        return mSubscribers;
    }

    public void setSubscribers(Subscribers subscribers) {
        mSubscribers = subscribers;
    }

    // Falls back to the next smaller image set when the preferred one is empty.
    public String getAlbumArtURI(Image.ImageSize imageSize) {
        // Cases rely on fall-through: EXTRA_LARGE or LARGE tries mImages300, then mImages150, then
        // mImages; MEDIUM starts at mImages150; THUMBNAIL and SMALL read only mImages. For
        // example, a LARGE request with mImages300 empty and mImages150 = {"a"} returns "a". Only
        // element 0 of the chosen array is ever returned.
        String imageURI = null;
        // Switching on a null imageSize throws NullPointerException, and a size matching none of
        // the listed cases leaves imageURI null.
        switch (imageSize) {
            case EXTRA_LARGE:
            case LARGE:
                // The break sits inside the if, so only a non-empty array ends the search; a null
                // or zero-length array falls through to the next case.
                if (mImages300 != null && mImages300.length != 0) {
                    imageURI = mImages300[0];
                    break;
                }
            case MEDIUM:
                if (mImages150 != null && mImages150.length != 0) {
                    imageURI = mImages150[0];
                    break;
                }
            case THUMBNAIL:
            case SMALL:
                if (mImages != null && mImages.length != 0) {
                    imageURI = mImages[0];
                }
                // This break ends the switch whether or not mImages had an entry, so with all
                // three arrays null or empty the method returns null.
                break;
        }
        return imageURI;
    }

    @Override
    public String toString() {
        // Array fields are printed element by element through Arrays.toString, and nested objects
        // through their own toString.
        return "Playlist{" +
                "mbCollaborative=" + mbCollaborative +
                ", mbPublic=" + mbPublic +
                ", mTracksCount=" + mTracksCount +
                ", mGenreCount=" + mGenreCount +
                ", mImages150Count=" + mImages150Count +
                ", mImages300Count=" + mImages300Count +
                ", mImagesCount=" + mImagesCount +
                ", mUsersCount=" + mUsersCount +
                ", mPlaylistId=" + mPlaylistId +
                ", mDuration=" + mDuration +
                ", mCreatedAt=" + mCreatedAt +
                ", mGenre=" + Arrays.toString(mGenre) +
                ", mUpdatedAt=" + mUpdatedAt +
                ", mPublicAt=" + mPublicAt +
                ", mDescription='" + mDescription + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", mName='" + mName + '\'' +
                ", mImages150=" + Arrays.toString(mImages150) +
                ", mImages300=" + Arrays.toString(mImages300) +
                ", mImages=" + Arrays.toString(mImages) +
                ", mOwner=" + mOwner +
                ", mTrackDataSet=" + mTrackDataSet +
                ", mSubscribers=" + mSubscribers +
                '}';
    }
}
