package com.solrovia.playfi.sdk.juke;

import android.util.Log;

public class RelationUtils {
    /**
     * Returns the href of the first link whose rel matches ignoring case, searching links before
     * links2. Returns null if relation is null, nothing matches, or both arrays are null.
     */
    public static String getHrefUrl(Link[] links, Link[] links2, String relation){
        String url = null;

        // Only a null relation returns early; null arrays are skipped below.
        if (relation == null) {
            Log.d("RelationUtils", "getHrefUrl: links or relation cannot be null");
            return url;
        }

        if (links != null) {
            for (Link link : links) {
                // equalsIgnoreCase(null) is false, so a link with no rel never matches.
                if (relation.equalsIgnoreCase(link.getRel())) {
                    url = link.getHref();
                    break;
                }
            }
        }

        // links2 is searched only when links gave no match, so links takes priority.
        if (url == null && links2 != null) {
            for (Link link : links2) {
                if (relation.equalsIgnoreCase(link.getRel())) {
                    url = link.getHref();
                    break;
                }
            }
        }
        return url;

    }
}
