/*
 * Reports whether a package is marked stopped by reading the FLAG_STOPPED bit from its
 * ApplicationInfo through the package manager wrapper. Platforms below Honeycomb MR1 and a package
 * name that is not found both yield false.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.wrappers.Wrappers;

public class ClientLibraryUtils {
    public static boolean isPackageSide() {
        return false;
    }

    /**
     * ApplicationInfo.FLAG_STOPPED exists from API 12 on.
     */
    @TargetApi(value=12)
    public static boolean isPackageStopped(Context context, String packageName) {
        boolean stopped = false;
        // isPackageSide() always returns false, so this check reduces to !isAtLeastHoneycombMR1().
        if (!PlatformVersion.isAtLeastHoneycombMR1() || "com.google.android.gms".equals(packageName) && ClientLibraryUtils.isPackageSide()) {
            return false;
        }
        try {
            // A package that is not installed throws NameNotFoundException, and the catch below
            // turns that into false, so a caller cannot tell a missing package from one that is
            // running.
            int flags = Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags;
            if ((ApplicationInfo.FLAG_STOPPED & flags) != 0) {
                stopped = true;
            }
            return stopped;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
