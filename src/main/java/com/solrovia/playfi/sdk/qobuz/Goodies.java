package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

/**
 * Holds an album's extra material (booklets, videos), as the native layer fills it. No field of it is read in Java.
 */
public class Goodies implements Serializable {
}
