/*
 * Pairs an array of AutoComplete entries with a separately stored count; neither setter checks
 * that the count matches the array length.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class AutoCompleteDataSet implements Serializable
{
    private AutoComplete[] mAutocomplete;
    private int mAutocompleteCount;

    public AutoComplete[] getAutocomplete()
    {
        return mAutocomplete;
    }

    public void setAutocomplete(AutoComplete[] autocomplete)
    {
        mAutocomplete = autocomplete;
    }

    public int getAutocompleteCount()
    {
        return mAutocompleteCount;
    }

    public void setAutocompleteCount(int autocompleteCount)
    {
        mAutocompleteCount = autocompleteCount;
    }

    /**
     * Prints the count before the array, and Arrays.toString yields "null" when no array has been
     * set.
     */
    @Override
    public String toString() {
        return "AutoCompleteDataSet{" +
                "mAutocompleteCount=" + mAutocompleteCount +
                ", mAutocomplete=" + Arrays.toString(mAutocomplete) +
                '}';
    }
}
