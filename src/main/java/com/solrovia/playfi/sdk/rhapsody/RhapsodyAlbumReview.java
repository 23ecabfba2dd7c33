package com.solrovia.playfi.sdk.rhapsody;

/**
 * Java representation of the Rhapsody Album Review API response object: its id and name.
 */
public class RhapsodyAlbumReview extends RhapsodyItem {

    private static final long serialVersionUID = -7730342893160355729L;
}
