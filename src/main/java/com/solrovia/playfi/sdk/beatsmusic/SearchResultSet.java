/*
 * Holds one page of SearchResult hits with totalResults and offset; it has only getters, and its
 * fields are package-private.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class SearchResultSet implements Serializable{

    SearchResult[] results;
    int totalResults;
    int offset;

    public SearchResult[] getResults() {
        return results;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public int getOffset() {
        return offset;
    }

    public String toString(){
        String searchResultSetString = "";
        // Each hit prints through its subclass toString followed by a newline; a null results
        // array prints as empty.
        if(results != null){
            for(SearchResult result : this.results){
                searchResultSetString += result + "\n";
            }
        }

        return "BeatsMusicSearchResultSet ["
                + searchResultSetString
                + "] Total Results [" + totalResults + "] Offset [" + offset + "]";
    }

}
