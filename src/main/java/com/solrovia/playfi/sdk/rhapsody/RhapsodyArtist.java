package com.solrovia.playfi.sdk.rhapsody;

/**
 * Java representation of the Rhapsody Artist API response object: its id and name.
 */
public class RhapsodyArtist extends RhapsodyItem {

    private static final long serialVersionUID = 4390120954187349620L;
}
