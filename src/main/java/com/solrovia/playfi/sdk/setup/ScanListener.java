package com.solrovia.playfi.sdk.setup;

import java.util.List;

/**
 * Interface that will provide notification of scanned PlayFi devices.
 */
public interface ScanListener {
    /**
     * Called with the list of scanned PlayFi devices.
     *
     * @param devices The list of scanned PlayFi devices.
     */
    void onScanResults(List<SetupDevice> devices);
}
