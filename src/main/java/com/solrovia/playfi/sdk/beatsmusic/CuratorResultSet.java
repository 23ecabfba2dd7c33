/*
 * Holds one page of Curator results with totalResults and offset; the setters store the given
 * array without copying, so later edits to it show through getCurators.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class CuratorResultSet implements Serializable{

    Curator[] curators;
    int totalResults;
    int offset;

    public Curator[] getCurators() {
        return curators;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public int getOffset() {
        return offset;
    }

    public String toString(){
        String curatorsString = new String();
        // A null curators array prints as an empty list instead of failing; a null element inside
        // the array prints as the text null.
        if(this.curators != null){
            for(Curator curator : this.curators){
                curatorsString += curator + "\n";
            }
        }
        return "BeatsMusicCuratorResultSet ["
                + curatorsString
                + "] Total Results [" + totalResults + "] Offset [" + offset + "]";
    }

    public void setCurators(Curator curators[]) {
        this.curators = curators;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
