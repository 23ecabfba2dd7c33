package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

/**
 * <p>Result set for Beats Music activities in response.</p>
 *
 */
public class BeatsMusicActivityResultSet implements Serializable
{

    /**
     * Package-private like the song result set, so same-package code can set these without the
     * setters.
     */
    BeatsMusicActivity2[] items;
    int totalResults;
    int offset;


    /**
     * Returns items.
     *
     * @return Items.
     */
    public BeatsMusicActivity2[] getItems() {
        // Returns the stored array itself, not a copy.
        return items;
    }

    /**
     * Returns total amount of results.
     *
     * @return Total results.
     */
    public int getTotalResults() {
        return totalResults;
    }

    /**
     * Returns offset for current set.
     *
     * @return Offset.
     */
    public int getOffset() {
        return offset;
    }


    @Override
    public String toString() {

        // Null items print as "[]"; each item, null ones as "null", is followed by a newline, e.g.
        // two items give "[a\nb\n]".
        String itemsString = new String();
        if (items != null) {
            for (BeatsMusicActivity2 s : items) {
                itemsString += s + "\n";
            }
        }
        return "BeatsMusicActivityResultSet [" + itemsString + "]" +
                " Total Results [" + totalResults + "]" + " Offset [" + offset + "]";
    }

    /**
     * Sets items.
     *
     * @param items Items to set.
     */
    public void setItems(BeatsMusicActivity2[] items) {
        this.items = items;
    }

    /**
     * Sets total results.
     *
     * @param totalResults Total results.
     */
    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    /**
     * Sets offset.
     *
     * @param offset Offset.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
}
