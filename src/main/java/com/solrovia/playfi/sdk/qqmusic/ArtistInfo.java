/*
 * Holds one singer's entry in a list: an id, a name, the index letter it is listed under and a
 * picture URL. The id and the name each have two getters under different names that read the same
 * field. Only the name has a public setter, so only code in this package can fill in the id, index
 * and picture URL.
 */
package com.solrovia.playfi.sdk.qqmusic;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public class ArtistInfo implements Serializable {

    private String index;
    private String id;
    private String name;
    private String imageUrl;
    private SoftReference<Bitmap> imageCache;

    public String getId() {
        return id;
    }

    public String getSingerId() {
        return id;
    }

    void setSingerId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getSingerName() {
        return name;
    }

    public void setSingerName(String name) {
        this.name = name;
    }

    /** The initial letter the singer is listed under. */
    public String getSingerIndex() {
        return index;
    }

    void setSingerIndex(String index) {
        this.index = index;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    protected void finalize() throws Throwable {
        if (imageCache != null) {
            imageCache.clear();
        }

        super.finalize();
    }
}
