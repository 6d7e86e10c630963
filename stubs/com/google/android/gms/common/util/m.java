// Stand-in for Play services' platform version checks.
package com.google.android.gms.common.util;

import android.os.Build;

public class m {
    /** isAtLeastHoneycombMR1: API level 12 or later. */
    public static boolean b() {
        return Build.VERSION.SDK_INT >= 12;
    }
}
