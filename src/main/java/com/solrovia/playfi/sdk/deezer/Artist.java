/*
 * Holds an artist's metadata, with the albums under the JSON key "data" mapped to listAlbum by the
 * Gson annotation. The no-argument constructor starts id at -1 and the album list empty, and three
 * setters let callers fill id, name and picture directly.
 */
package com.solrovia.playfi.sdk.deezer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Artist implements Serializable {

    private static final long serialVersionUID = -3477827198643901316L;

    private long id;
    private String name;
    private String link;
    private String picture;
    private int nb_album;
    private int nb_fan;
    private boolean radio;

    @SerializedName("data")
    private List<Album> listAlbum;

    /**
     * Gson uses a no-argument constructor when one exists, so fields missing from the input keep
     * these defaults.
     */
    public Artist() {
        id = -1;
        listAlbum = new ArrayList<Album>();
    }


    public long getArtistId() {
        return id;
    }

    public String getArtistName() {
        return name;
    }

    public String getArtistLink() {
        return link;
    }

    public String getArtistPicture() {
        return picture;
    }

    public int getArtistNoOfAlbums() {
        return nb_album;
    }

    public int getArtistNoOfFans() {
        return nb_fan;
    }

    public boolean isArtistRadioAvailable() {
        return radio;
    }

    public List<Album> getArtistListOfAlbum() {
        return listAlbum;
    }


    public void setId(long id){
        this.id = id;
    }

    public void setName(String name){
        this.name = name;
    }

    /**
     * Writes picture, so getArtistPicture and getThumbnailUrl both return this url.
     */
    public void setThumbnailUrl(String url){
        this.picture = url;
    }

    public String getThumbnailUrl(){
        return picture;
    }

    @Override
    public int hashCode() {

        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {

        return id + "";
    }
}
