// Stand-in for Login with Amazon's UserProfileResponse (vendor sign-in library that no registry serves).
package com.amazon.identity.auth.device.profile;

import org.apache.http.HttpResponse;

public class UserProfileResponse implements ProfileResponse {
    private final HttpResponse response;

    public UserProfileResponse(HttpResponse response) {
        this.response = response;
    }
}
