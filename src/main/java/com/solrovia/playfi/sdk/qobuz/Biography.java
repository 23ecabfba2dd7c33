package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

/**
 * Holds an artist's biography, as the native layer fills it. No field of it is read in Java.
 */
public class Biography implements Serializable {
}
