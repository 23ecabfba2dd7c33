/*
 * Holds one page of Recommendation items, such as Playlist2 instances, with totalResults and
 * offset; the array may mix subclasses, and each prints through its own toString.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class RecommendationResultSet implements Serializable{

    Recommendation[] recommendations;
    int totalResults;
    int offset;

    public Recommendation[] getRecommendations() {
        return recommendations;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public int getOffset() {
        return offset;
    }

    public String toString(){
        String recommendationsString = new String();
        if(this.recommendations != null){
            // Concatenation calls each element's own toString, so a Playlist2 adds its full
            // multi-line text; a null array prints as empty and a null element as the text null.
            for(Recommendation recommendation : this.recommendations){
                recommendationsString += recommendation + "\n";
            }
        }
        return "BeatsMusicRecommendationResultSet ["
                + recommendationsString
                + "] Total Results [" + totalResults + "] Offset [" + offset + "]";
    }

    public void setRecommendations(Recommendation recommendations[]) {
        this.recommendations = recommendations;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
