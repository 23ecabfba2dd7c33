/*
 * Marker type for parsed profile replies, with no members declared.
 */
package com.amazon.identity.auth.device.profile;

public interface ProfileResponse {
}
