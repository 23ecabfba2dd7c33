package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

/**
 * Holds a list of purchased item ids, as the native layer fills it. No field of it is read in Java.
 */
public class ItemId implements Serializable {
}
