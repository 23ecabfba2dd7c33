/*
 * Holds the inputs for one search request. These are an opaque parameter object, the track
 * provider and the search provider that are meant to fetch results with it. Each is read and
 * replaced through plain getters and setters.
 */
package com.solrovia.playfi.tidal.ui.widgets;

public class SearchParameter {
    //region: Members
    private TrackResultsProvider mTrackProvider;
    private SearchResultsProvider mSearchProvider;
    private Object mParameter;
    //endregion: Members

    //region: public Methods
    public Object getParameter() {
        return mParameter;
    }

    public void setParameter(Object parameter) {
        this.mParameter = parameter;
    }

    public TrackResultsProvider getTrackProvider() {
        return mTrackProvider;
    }

    public void setTrackProvider(TrackResultsProvider trackProvider) {
        this.mTrackProvider = trackProvider;
    }

    public SearchResultsProvider getSearchProvider() {
        return mSearchProvider;
    }

    public void setSearchProvider(SearchResultsProvider searchProvider) {
        this.mSearchProvider = searchProvider;
    }
    //endregion: public methods

    @Override
    public String toString() {
        // Prints the track provider and the parameter; the search provider is left out of this
        // text.
        return "Parameter{" +
                "mTrackProvider=" + mTrackProvider +
                ", mParameter=" + mParameter +
                '}';
    }
}
