/*
 * Holds one page of a singer list: the singers on the page, the page index, the page size and the
 * size of the whole list. setTotal and the package-private setSingerNum write the same total
 * field. toString shows the page index, the page size and the singers, but not the total.
 */
package com.solrovia.playfi.sdk.qqmusic;

import java.io.Serializable;
import java.util.Arrays;

public class ArtistResultSet2 implements Serializable {

    private ArtistInfo[] artists;
    private int pageIndex;
    private int numPerPage;
    /** The number of singers of the whole list. */
    private int total;

    public ArtistInfo[] getArtists() {
        return artists;
    }

    public void setArtists(ArtistInfo[] artists) {
        this.artists = artists;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** The number of singers of this page. */
    public int getCount() {
        return numPerPage;
    }

    /**
     * Writes numPerPage, the field that getCount returns.
     */
    public void setCount(int numPerPage) {
        this.numPerPage = numPerPage;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    void setSingerNum(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "ArtistsInfoResultSet{"
                + ", mPageIndex=" + pageIndex
                + ", mNumPerPage=" + numPerPage
                + ", mArtistsInfo=" + Arrays.toString(artists)
                + "}";
    }
}
