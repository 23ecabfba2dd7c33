package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

/**
 * Holds a Qobuz user, as listed among purchases and playlist subscribers, as the native layer fills it. No field of it is read in Java.
 */
public class User implements Serializable {
}
