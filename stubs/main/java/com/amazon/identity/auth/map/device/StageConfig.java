// Stand-in for Login with Amazon's StageConfig (vendor sign-in library that no registry serves).
package com.amazon.identity.auth.map.device;

public final class StageConfig {
    private StageConfig() {
    }

    public enum Stage {
        PROD, FORCE_DEVO, FORCE_PRE_PROD
    }
}
