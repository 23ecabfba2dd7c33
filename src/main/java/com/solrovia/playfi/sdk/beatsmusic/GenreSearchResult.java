/*
 * Adds a Genre2 to a search hit; toString prefixes the base text and does not print the genre.
 */
package com.solrovia.playfi.sdk.beatsmusic;

public class GenreSearchResult extends SearchResult {

    private Genre2 genre;

    public String toString(){
        return "BeatsMusicGenreSearchResult - " + super.toString();
    }

    public Genre2 getGenre() {
        return genre;
    }

    public void setGenre(Genre2 genre) {
        this.genre = genre;
    }
}
