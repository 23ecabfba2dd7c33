/*
 * Package-private listener that receives a Player on each update.
 */
package com.solrovia.playfi.sdk.qqmusic;

interface PlayerCallback {
    void onPlayerUpdate(Player player);
}
