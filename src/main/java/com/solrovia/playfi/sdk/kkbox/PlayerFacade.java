/*
 * Adapts the PlayerListener callbacks to the shared KKBoxPlayer: addItem is routed to playNextSong
 * and removeItem to playPreviousSong, each returning the player's boolean, while containsItem,
 * pause and resume forward under the same names. A single package-private instance is created
 * lazily through its holder class.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerListener;

class PlayerFacade implements PlayerListener {

    private final KKBoxPlayer delegate = KKBoxPlayer.getInstance();

    private static class Holder {
        private static final PlayerFacade INSTANCE = new PlayerFacade();
    }

    private PlayerFacade() {}

    static PlayerFacade getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public boolean addItem(ZoneType zoneType) {
        return delegate.playNextSong(zoneType);
    }

    @Override
    public boolean removeItem(ZoneType zoneType) {
        return delegate.playPreviousSong(zoneType);
    }

    @Override
    public boolean containsItem(ZoneType zoneType) {
        return delegate.containsItem(zoneType);
    }

    @Override
    public void pause() {
        delegate.pause();
    }

    @Override
    public void resume() {
        delegate.resume();
    }
}
