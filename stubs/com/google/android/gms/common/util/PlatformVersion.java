// Stand-in for Play services' platform version checks.
package com.google.android.gms.common.util;

import android.os.Build;

public class PlatformVersion {
    /** API level 12 or later. */
    public static boolean isAtLeastHoneycombMR1() {
        return Build.VERSION.SDK_INT >= 12;
    }
}
