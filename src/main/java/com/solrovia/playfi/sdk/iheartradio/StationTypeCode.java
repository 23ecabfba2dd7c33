package com.solrovia.playfi.sdk.iheartradio;

/**
 *
 * Enum for station types
 *
 */
public enum StationTypeCode {

    UNKNOWN(""),
    /**
     * Station code for Live radio
     */
    LR("LR"),

    /**
     * Station code for Custom radio
     */
    CR("CR"),

    /**
     * Station code for talk station
     */
    CT("CT"),

    DL("DL"),

    LRRM("LRRM"),

    LN("LN"),

    /**
     * Station code referring to artist station
     */
    ARTIST("ARTIST"),

    /**
     * Station code referring to track station
     */
    TRACK("TRACK"),

    /**
     * Station code referring to podcast station
     */
    PODCAST("PODCAST"),

    /**
     * Station code referring to featured station
     */
    FEATURED_STATION("FEATURED_STATION");

    /**
     * getValue returns the code string. For every constant except UNKNOWN it is the same as
     * name(), so keep getValue as the wire form.
     */
    private String value;

    StationTypeCode(String value)
    {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
