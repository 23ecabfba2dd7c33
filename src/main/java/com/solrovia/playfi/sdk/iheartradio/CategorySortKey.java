/*
 * Two constants naming sort keys; the enum itself holds no logic.
 */
package com.solrovia.playfi.sdk.iheartradio;

public enum CategorySortKey {
    CATEGORY_SORT_KEY_NAME,
    CATEGORY_SORT_KEY_POPULARITY;
}
