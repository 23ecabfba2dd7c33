/*
 * Covers one permission for one host; the activity or fragment constructor decides which API shows
 * the system prompt, and a request code derived from the tag marks this request's results.
 * requestPermissionIfNeeded either returns true at once or starts the flow and returns false. The
 * outcome then reaches the callbacks once the host passes its result to handlePermissionResult.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Asks for one runtime permission for an activity or a fragment. When the permission is missing, the user first sees
 * the rationale (always when explainFirst, else only when Android says a rationale should be shown), then the system
 * prompt; the host forwards onRequestPermissionsResult here and the callbacks get the outcome.
 */
public class PermissionRequest {

    /**
     * Exactly one of activity and fragment is non-null, set by whichever public constructor was
     * used.
     */
    private final Activity activity;
    private final Fragment fragment;
    private final String permission;
    private final PermissionCallbacks callbacks;
    private final boolean explainFirst;
    private final int requestCode;

    public PermissionRequest(Activity activity, String permission, PermissionCallbacks callbacks, boolean explainFirst, String tag) {
        this(activity, null, permission, callbacks, explainFirst, tag);
    }

    public PermissionRequest(Fragment fragment, String permission, PermissionCallbacks callbacks, boolean explainFirst, String tag) {
        this(null, fragment, permission, callbacks, explainFirst, tag);
    }

    private PermissionRequest(Activity activity, Fragment fragment, String permission, PermissionCallbacks callbacks,
                              boolean explainFirst, String tag) {
        this.activity = activity;
        this.fragment = fragment;
        this.permission = permission;
        this.callbacks = callbacks;
        this.explainFirst = explainFirst;
        // Keeps the low 15 bits of the tag's hash and sets bit 8, so the code lies between 256 and
        // 32767 and is never 0; for example, a hash of 5 gives 5 | 0x100 = 261. The tag must not
        // be null.
        this.requestCode = (tag.hashCode() & 0x7fff) | 0x100;
    }

    private Activity host() {
        // Relies on the fragment being attached, since getActivity returns null otherwise.
        return activity != null ? activity : fragment.getActivity();
    }

    public boolean isGranted() {
        return ContextCompat.checkSelfPermission(host(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true when the permission is already granted; else the request starts and the callbacks report it.
     */
    public boolean requestPermissionIfNeeded(int rationaleResId) {
        if (isGranted()) {
            return true;
        }
        // With explainFirst set, the rationale appears even on the first request, before Android
        // would suggest it.
        if (explainFirst || ActivityCompat.shouldShowRequestPermissionRationale(host(), permission)) {
            // The dialog cannot be cancelled by Back or an outside touch, so the user must pick
            // OK, which opens the system prompt, or Cancel, which reports the rationale as
            // cancelled.
            new AlertDialog.Builder(host())
                    .setMessage(rationaleResId)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callbacks.onRuntimePermissionsRationaleCanceled();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            request();
        }
        // False both when the dialog is shown and when the prompt opens directly; the real outcome
        // comes later through the callbacks.
        return false;
    }

    public boolean checkPermission(int rationaleResId) {
        return requestPermissionIfNeeded(rationaleResId);
    }

    public boolean requestPermission(int rationaleResId) {
        return requestPermissionIfNeeded(rationaleResId);
    }

    public boolean hasPermission(int rationaleResId) {
        return requestPermissionIfNeeded(rationaleResId);
    }

    public boolean hasPermission() {
        return isGranted();
    }

    public boolean isPermissionGranted() {
        return isGranted();
    }

    private void request() {
        // A fragment asks through its own requestPermissions, so the result arrives at the
        // fragment's onRequestPermissionsResult rather than the activity's.
        if (fragment != null) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores results for other requests on the same host, which carry other codes.
        if (requestCode != this.requestCode) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callbacks.onRuntimePermissionsGranted();
        } else {
            callbacks.onRuntimePermissionsDenied();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handlePermissionResult(requestCode, permissions, grantResults);
    }
}
