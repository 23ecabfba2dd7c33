/*
 * Holds one page of Genre2 results with totalResults and offset, which default to 0 and are set
 * independently of the array, so they need not match its length.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class GenreResultSet2 implements Serializable{

    Genre2[] genres;
    int totalResults;
    int offset;

    public Genre2[] getGenres() {
        return genres;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public int getOffset() {
        return offset;
    }

    public String toString(){
        String genresString = new String();
        // A null genres array prints as empty; otherwise each genre ends with a newline, so the
        // list closes with a newline before the bracket.
        if(this.genres != null){
            for(Genre2 genre : this.genres){
                genresString += genre + "\n";
            }
        }
        return "BeatsMusicGenreResultSet ["
                + genresString
                + "] Total Results [" + totalResults + "] Offset [" + offset + "]";
    }

    public void setGenres(Genre2 genres[]) {
        this.genres = genres;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
