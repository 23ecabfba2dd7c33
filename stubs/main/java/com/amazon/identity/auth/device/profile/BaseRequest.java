// Stand-in for Login with Amazon's BaseRequest (vendor sign-in library that no registry serves): builds the request
// that a subclass describes (host, path, headers) on Apache HttpClient 4.
package com.amazon.identity.auth.device.profile;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * getUrl joins the protocol with the subclass's getHost and getPath; addHeaders here only empties
 * the list that addHeader fills.
 */
public abstract class BaseRequest {
    protected final String protocol;
    protected final String platform;
    protected final String source;
    protected final Bundle domainParams;
    protected boolean sandbox;
    private final List<Header> headers = new ArrayList<>();

    protected BaseRequest(String protocol, String platform, String source, Bundle domainParams) {
        this.protocol = protocol;
        this.platform = platform;
        this.source = source;
        this.domainParams = domainParams;
    }

    protected abstract ProfileResponse parseResponse(HttpResponse response);
    protected abstract void onSuccess();
    protected abstract void onFailure();
    protected abstract void onPrepare();
    public abstract String getPath();
    public abstract HttpRequestBase createHttpRequest();
    public abstract String getHost(Bundle domainParameters);
    public abstract String getCookieDomain();

    public void addHeaders() {
        headers.clear();
    }

    protected void addHeader(Header header) {
        headers.add(header);
    }

    public String getUrl() {
        return protocol + "://" + getHost(domainParams) + getPath();
    }
}
