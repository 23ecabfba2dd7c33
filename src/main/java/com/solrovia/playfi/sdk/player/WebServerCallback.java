package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * Gives the player the phone web server's addresses of the files it sends speakers (album art,
 * default art, service icons).
 */
public interface WebServerCallback {
    String getHostedFileUrl(ZoneType zone, String fileUri);

    String getDefaultArtUrl(MediaType mediaType);

    String getServiceIconUrl(MediaType mediaType);
}
