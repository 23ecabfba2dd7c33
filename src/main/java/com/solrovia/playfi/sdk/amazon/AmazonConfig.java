package com.solrovia.playfi.sdk.amazon;

/**
 * Holds the endpoint kinds used by AmazonService.setEndpoint and getEndpointType, and the
 * package-private list of NTP host names.
 */
public class AmazonConfig {
    /**
     * Enumeration value for the different endpoint types.
     */
    public enum EndpointType {
        PRODUCTION, SANDBOX_PRODUCTION, SANDBOX_EDGE_CASE, USER_ENTERED_ENDPOINT
    }

    /**
     *  Array of default/fallback NTP servers.
     */
    static final String[] NTP_SERVERS = {
            "2." + "android" + ".pool.ntp.org",
            "0." + "us" + ".pool.ntp.org",
            "1." + "north-america" + ".pool.ntp.org"
    };
}
