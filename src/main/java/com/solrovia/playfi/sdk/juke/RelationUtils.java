package com.solrovia.playfi.sdk.juke;

import android.util.Log;

public class RelationUtils {
    /**
     * Returns the href of the first link whose rel matches ignoring case, searching links before
     * linkTemplates. Returns null if relation is null, nothing matches, or both arrays are null.
     */
    public static String getHrefUrl(Link[] links, Link[] linkTemplates, String relation){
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

        // linkTemplates is searched only when links gave no match, so links takes priority.
        if (url == null && linkTemplates != null) {
            for (Link link : linkTemplates) {
                if (relation.equalsIgnoreCase(link.getRel())) {
                    url = link.getHref();
                    break;
                }
            }
        }
        return url;

    }
}
