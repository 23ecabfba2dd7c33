/*
 * Builds an authenticated GET request to "/user/profile" that carries a Bearer header from the
 * given access token, and wraps the reply in a UserProfileResponse. The host is worked out on each
 * getHost call: the app's build type may first force the stage, then the stage picks a fixed
 * subdomain or one taken from the customer ID. getCookieDomain supplies the suffix from that same
 * customer ID or falls back to ".amazon.com". With no account data, customerId stays null and both
 * parts use their defaults.
 */
package com.amazon.identity.auth.device.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

import com.amazon.identity.auth.device.dataobject.AccountData;
import com.amazon.identity.auth.device.utils.BuildUtils;
import com.amazon.identity.auth.device.utils.StageManager;
import com.amazon.identity.auth.map.device.StageConfig.Stage;
import com.amazon.identity.auth.map.device.utils.Logger;

public class ProfileRequest extends BaseRequest {
    private static final String TAG = ProfileRequest.class.getName();
    private String accessToken;
    protected String customerId;
    private final Context context;

    private static final Pattern HOST_PATTERN = Pattern.compile("https://(.*)\\.amazon\\.[^/]+");
    /**
     * For that same customer ID, the match is ".amazon.co.uk".
     */
    private static final Pattern DOMAIN_PATTERN = Pattern.compile("\\.amazon\\.[^/]+");

    public ProfileRequest(String protocol, String platform, String source, Bundle domainParams, String accessToken, Context context, AccountData accountData) {
        super(protocol, platform, source, domainParams);
        this.accessToken = accessToken;
        this.context = context;

        if (accountData != null) {
            this.customerId = accountData.getCustomerId();
        }
    }

    @Override
    protected ProfileResponse parseResponse(HttpResponse response) {
        return new UserProfileResponse(response);
    }

    @Override
    protected void onSuccess() {
    }

    @Override
    protected void onFailure() {
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    public String getPath() {
        return "/user/profile";
    }

    @Override
    public void addHeaders() {
        super.addHeaders();
        this.addHeader(new BasicHeader("Authorization", "Bearer " + this.accessToken));
    }

    @Override
    public HttpRequestBase createHttpRequest() {
        return new HttpGet(getUrl());
    }

    /**
     * Writes the stage through StageManager, so the forced stage stays in place for later getStage
     * calls too; any other build type leaves the stage as it was.
     */
    private void applyEnvironmentOverride() {
        String buildType = BuildUtils.getBuildType(this.context, this.context.getPackageName());
        if ("development".equalsIgnoreCase(buildType)) {
            StageManager.setStage(Stage.FORCE_DEVO);
        } else if ("gamma".equalsIgnoreCase(buildType)) {
            StageManager.setStage(Stage.FORCE_PRE_PROD);
        }
    }

    @Override
    public String getHost(Bundle domainParameters) {
        String subdomain = null;

        // Runs before the switch so that a stage forced by the build type decides the subdomain.
        applyEnvironmentOverride();

        switch (StageManager.getStage()) {
            case FORCE_DEVO:
                subdomain = sandbox ? "api-sandbox.integ" : "api.integ";
                break;

            case FORCE_PRE_PROD:
                subdomain = "api.pre-prod";
                break;

            default:
                // attempt to extract endpoint from customer ID
                if (!TextUtils.isEmpty(customerId)) {
                    final Matcher matcher = HOST_PATTERN.matcher(customerId);
                    if (matcher.find()) {
                        subdomain = matcher.group(1);
                    }
                }

                // Covers a missing customer ID and one that does not match the pattern.
                if (TextUtils.isEmpty(subdomain)) {
                    subdomain = sandbox ? "api.sandbox" : "api";
                }
                break;
        }

        // With the examples above this gives "api.eu.amazon.co.uk"; with no customer ID it gives
        // "api.amazon.com".
        final String host = subdomain + getCookieDomain();
        Logger.debug(TAG, "host for request: " + host);

        return host;
    }

    @Override
    public String getCookieDomain() {
        if (!TextUtils.isEmpty(customerId)) {
            final Matcher matcher = DOMAIN_PATTERN.matcher(customerId);
            if (matcher.find()) {
                return matcher.group();
            }
        }

        return ".amazon.com";
    }
}
