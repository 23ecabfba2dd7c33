/*
 * Declares an interface with no members; implementing it adds no methods.
 */
package com.solrovia.playfi.sdk.controller;

public interface PlaybackController {
}
