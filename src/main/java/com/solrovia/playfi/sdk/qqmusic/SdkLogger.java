/*
 * Serializable class that declares no fields or methods of its own.
 */
package com.solrovia.playfi.sdk.qqmusic;

import java.io.Serializable;

public class SdkLogger implements Serializable {
}
