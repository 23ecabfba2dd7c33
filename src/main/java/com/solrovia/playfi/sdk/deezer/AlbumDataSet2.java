package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;
import java.util.List;

/**
 * A page of albums: the items, where the page starts (offset), its size limit and the total the service has.
 */
public class AlbumDataSet2 implements Serializable {

    private int limit;
    private int offset;
    private int total;
    private String checksum;
    private List<Album> albums;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }
}
