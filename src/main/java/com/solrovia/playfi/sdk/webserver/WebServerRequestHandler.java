package com.solrovia.playfi.sdk.webserver;

import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.protocol.HttpRequestHandler;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;

import java.io.File;

/*
 * WebServerRequestHandler
 *
 * Handles incoming request to download a file and returns the requested file.
 * If the file is not found, it returns an appropriate 404 response.
 */
@SuppressWarnings("JavaDoc")
class WebServerRequestHandler implements HttpRequestHandler {
    /*
     * PUBLIC_METHOD::
     * Required implementation of the handle method for use by Apache httpcore library
     * Implementation will return the requested file if it exists, will return a 404 if the requested file can not be found
     *
     * PARAMETERS::
     * request - incoming request eventually leading to the Apache call to handle()
     * response - response to this handler, will always be sent
     * context - passed in by Apache for passing in additional data.  Unused here.
     *
     * RETURNS::
     * void
     */
    @Override
    public void handle( final HttpRequest request, final HttpResponse response, final HttpContext context ) {
        WebServerLogger.logDebug("WebServerRequestHandler", "handle - request: " + request.toString() + ", response: " + response.toString());

        //WebServerSingleton
        WebServerSingleton vWebServerSingleton = WebServerSingleton.getInstance();

        // parse out the filename from request
        String target = request.getRequestLine().getUri();
        // Drops the leading '/', so "/hello.mp3" becomes "hello.mp3", the same key that
        // putHostedFile stores.
        String filename = target.substring(1, target.length());
        // Looked up per request, so a file removed after its URL was handed out is answered with
        // 404.
        String filepath = vWebServerSingleton.getHostedFilePath(filename);

        WebServerLogger.logInfo("WebServerRequestHandler", "handle - filename: " + filename + ", filePath: " + filepath);

        if (filepath != null) {
            final File file = new File(filepath);
            FileEntity body = new FileEntity(file, cz.msebera.android.httpclient.entity.ContentType.APPLICATION_OCTET_STREAM);
            response.setEntity( body );
        } else {
            // Only a filename missing from hostedFiles produces 404 here.
            response.setStatusCode( 404 );
        }
    }
}
