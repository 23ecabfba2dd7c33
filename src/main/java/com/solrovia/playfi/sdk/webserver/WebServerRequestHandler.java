package com.solrovia.playfi.sdk.webserver;

import a.a.a.a.g.g;
import a.a.a.a.n.f;
import a.a.a.a.n.m;
import a.a.a.a.q;
import a.a.a.a.t;

import java.io.File;

/*
 * WebServerRequestHandler
 *
 * Handles incoming request to download a file and returns the requested file.
 * If the file is not found, it returns an appropriate 404 response.
 */
@SuppressWarnings("JavaDoc")
class WebServerRequestHandler implements m {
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
    public void a( final q request, final t response, final f context ) {
        WebServerLogger.logDebug("WebServerRequestHandler", "handle - request: " + request.toString() + ", response: " + response.toString());

        //WebServerSingleton
        WebServerSingleton vWebServerSingleton = WebServerSingleton.getInstance();

        // parse out the filename from request
        String target = request.g().c();
        // Drops the leading '/', so "/hello.mp3" becomes "hello.mp3", the same key that
        // putHostedFile stores.
        String filename = target.substring(1, target.length());
        // Looked up per request, so a file removed after its URL was handed out is answered with
        // 404.
        String filepath = vWebServerSingleton.getHostedFilePath(filename);

        WebServerLogger.logInfo("WebServerRequestHandler", "handle - filename: " + filename + ", filePath: " + filepath);

        if (filepath != null) {
            final File file = new File(filepath);
            g body = new g(file, a.a.a.a.g.f.d);
            response.a( body );
        } else {
            // Only a filename missing from hostedFiles produces 404 here.
            response.a( 404 );
        }
    }
}
