/*
 * Adapts the shared SxmService to the player layer's SxmSource interface, forwarding reset, stop,
 * state and device checks unchanged. Only isSupported adds work: when the service does not report
 * a supported partner, it sends a general event and a zone event through PlayerManager and records
 * the unsupported-partner error as the session manager's current channel for that zone, then
 * returns false.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.SxmSource;

class SxmPlayerBridge implements SxmSource {

    private SxmService sessionManager;

    private SxmPlayerBridge() {
        sessionManager = SxmService.getInstance();
    }

    static SxmPlayerBridge getInstance() { return InstanceHolder.instance; }

    private static class InstanceHolder {
        private static final SxmPlayerBridge instance = new SxmPlayerBridge();
    }

    @Override
    public void reset() {
        sessionManager.reset();
    }

    @Override
    public void stop(ZoneType zone) {
        sessionManager.stop(zone);
    }

    @Override
    public int getState(ZoneType zone) {
        return sessionManager.getState(zone);
    }

    /**
     * The notifications run only on the unsupported path; a supported partner returns true with no
     * side effects.
     */
    @Override
    public boolean isSupported(ZoneType zone) {
        boolean isSupportedPartner = sessionManager.isSupportedPartner();
        if (!isSupportedPartner) {
            PlayerManager.getInstance().sendEvent(391808,
                    new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zone});
            PlayerManager.getInstance().sendZoneEvent(zone, 9932681, new Object[0]);
            // Runs after both events are sent, and uses the same zone that was passed in.
            SiriusXmSessionManager.getInstance().setCurrentChannel(SiriusXmError.UNSUPPORTED_PARTNER, zone);
        }
        return isSupportedPartner;
    }

    @Override
    public boolean isDeviceSupported(PlayFiDevice player, ZoneType zone) {
        return sessionManager.isDeviceSupported(player, zone);
    }
}
