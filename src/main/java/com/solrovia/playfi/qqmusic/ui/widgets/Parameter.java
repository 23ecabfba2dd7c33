/*
 * Pairs a TrackProvider with an untyped parameter object; both fields start null and are read and
 * replaced only through the plain getters and setters.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

public class Parameter {

    private TrackProvider trackProvider;
    /**
     * Typed as Object, so callers must cast it back to whatever type they stored.
     */
    private Object parameter;

    public Parameter() {
    }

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

    @Override
    public String toString() {
        return "Parameter{" +
                "mTrackProvider=" + trackProvider +
                ", mParameter=" + parameter +
                '}';
    }
}
