package com.solrovia.playfi.widget;

/**
 * Any classes whose operations can be paused, should implement the Pausable interface. Classes implementing
 * the Pausable interface must also implement the Cancelable interface.
 *
 */
public interface Pausable extends Cancelable {

    /**
     * Sub classes must provide a way to obtain if the Pausable operation is currently running or not.
     * @return True if the operation is currently running, false otherwise.
     */
    boolean isRunning();

    /** Whether Back may leave this screen now. */
    default boolean isBackPressAllowed() {
        return isPopAllowed();
    }

    default boolean isPopAllowed() {
        return !isCancelled();
    }
}
