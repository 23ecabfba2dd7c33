package com.solrovia.playfi.widget;

/**
 * Outcome of a {@link PermissionRequest}. Each outcome has two names; implement either.
 */
public interface PermissionCallbacks {

    default void onRuntimePermissionsGranted() { onPermissionsGranted(); }
    default void onPermissionsGranted() { }

    default void onRuntimePermissionsDenied() { onPermissionsDenied(); }
    default void onPermissionsDenied() { }

    default void onRuntimePermissionsRationaleCanceled() { onRationaleCanceled(); }
    default void onRationaleCanceled() { }
}
