package com.solrovia.playfi.sdk.source;

import com.solrovia.playfi.sdk.player.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 *  Class defined to hold availability of Sources (PlayerSource).
 */
public class SourceRegistry {

    /**
     * Static lazy SourceRegistry
     */
    private static class SourceRegistryHolder {
        private final static SourceRegistry INSTANCE = new SourceRegistry();
    }

    /**
     * Returned directly by getSources, so callers see and can change this very list.
     */
    private final List<MediaSource> sources = new ArrayList<>();

    /**
     * Gets the instance of the source registry.
     */
    public static SourceRegistry getInstance() {
        return SourceRegistryHolder.INSTANCE;
    }

    /**
     * Registers the Spotify source at construction; no other source is added here.
     */
    private SourceRegistry() {
        sources.add(SpotifySource.getInstance());
    }

    public List<MediaSource> getSources() {
        return sources;
    }

}
