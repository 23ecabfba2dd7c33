// Stand-in for the phone's Wi-Fi switching networks during speaker setup. Robolectric's WifiManager shadow records
// enableNetwork and reconnect but stays on the network that it was given. Here, enabling a configured network with a
// connect joins it, with its name and an address. reconnect returns to the network that the phone was on before.
package stubs.setup;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowSetupWifiManager extends ShadowWifiManager {
    private WifiInfo home;

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        for (WifiConfiguration configuration : getConfiguredNetworks()) {
            if (enabled && attemptConnect && configuration.networkId == netId) {
                if (home == null) {
                    home = getConnectionInfo();
                }
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID(configuration.SSID.replace("\"", ""));
                shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
                shadowOf(info).setNetworkId(netId);
                setConnectionInfo(info);
            }
        }
        return enabled;
    }

    @Implementation
    @Override
    protected boolean reconnect() {
        if (home != null) {
            setConnectionInfo(home);
            home = null;
        }
        return super.reconnect();
    }
}
