package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

/**
 * Holds an editorial article attached to an album or track, as the native layer fills it. No field of it is read in Java.
 */
public class Article implements Serializable {
}
