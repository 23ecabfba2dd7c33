// Stand-in for Login with Amazon's StageManager (vendor sign-in library that no registry serves): the process-wide stage.
package com.amazon.identity.auth.device.utils;

import com.amazon.identity.auth.map.device.StageConfig.Stage;

public final class StageManager {
    private static Stage stage = Stage.PROD;

    private StageManager() {
    }

    public static synchronized Stage getStage() {
        return stage;
    }

    public static synchronized void setStage(Stage newStage) {
        stage = newStage;
    }
}
