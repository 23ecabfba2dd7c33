/*
 * Lazily created singleton, built through the holder-class idiom, holding a single timeout-enabled
 * flag; setTimeoutEnabled unboxes its Boolean, so null throws NullPointerException.
 */
package com.solrovia.playfi.siriusxm;

public class InteractionState {
    private boolean timeoutEnabled;

    private InteractionState() {
    }

    private static class InstanceHolder {
        private static final InteractionState instance = new InteractionState();
    }

    public static synchronized InteractionState getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isTimeoutEnabled() {
        return timeoutEnabled;
    }

    public void setTimeoutEnabled(Boolean isTimeoutEnabled) {
        this.timeoutEnabled = isTimeoutEnabled;
    }

}
