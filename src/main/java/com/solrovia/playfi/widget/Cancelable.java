package com.solrovia.playfi.widget;

/**
 * Any classes whose operations can be cancelled, should implement the Cancelable interface.
 *
 */
public interface Cancelable {
    /**
     * Sub classes must provide a way to obtain if the Cancelable operation is cancelled or not.
     * @return True if the operation has been cancelled, false otherwise.
     */
    boolean isCancelled();
}
