// Stand-in for Login with Amazon's BuildUtils (vendor sign-in library that no registry serves): the build type is the
// application's meta-data "build_type", if any.
package com.amazon.identity.auth.device.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class BuildUtils {
    private BuildUtils() {
    }

    public static String getBuildType(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("build_type");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
