package com.solrovia.playfi.qobuz.ui.widgets;

import com.solrovia.playfi.qobuz.ui.callbacks.SectionLoader;

/**
 * Helper class used for storing a track provider together with the parameter object passed
 * to it, or a {@link SectionLoader} for results with several sections.
 */
public class Parameter {

    /**
     * The track provider for getting a track data set.
     */
    private TrackProvider trackProvider;

    /**
     * The parameter that is passed into the track provider function.
     */
    private Object parameter;

    /**
     * The {@link SectionLoader} used where the track provider and single parameter
     * aren't used.
     */
    private SectionLoader multiSectionResultProvider;

    /**
     * The size of the data page to load.
     */
    private int pageSize;

    /**
     * Whether the section is enabled.
     */
    private boolean enabled;

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public TrackProvider getTrackProvider() {
        return trackProvider;
    }

    public void setTrackProvider(TrackProvider trackProvider) {
        this.trackProvider = trackProvider;
    }

    public SectionLoader getMultiSectionResultProvider() {
        return multiSectionResultProvider;
    }

    public void setMultiSectionResultProvider(SectionLoader multiSectionResultProvider) {
        this.multiSectionResultProvider = multiSectionResultProvider;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The output lists only the provider, parameter and section loader. Page size and the enabled
     * flag are left out.
     */
    @Override
    public String toString() {
        return "Parameter{" +
                "mTrackProvider=" + trackProvider +
                ", mParameter=" + parameter +
                ", mMultiSectionResultProvider=" + multiSectionResultProvider +
                '}';
    }
}
