package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.c.ob;

public class b_2 {
    public static boolean a() {
        return false;
    }

    /**
     * ApplicationInfo.FLAG_STOPPED exists from API 12 on.
     */
    @TargetApi(value=12)
    public static boolean a(Context context, String packageName) {
        boolean stopped = false;
        // a() always returns false, so this check reduces to !m.b().
        if (!m.b() || "com.google.android.gms".equals(packageName) && b_2.a()) {
            return false;
        }
        try {
            int flags = ob.b(context).a(packageName, 0).flags;
            // 0x200000 is ApplicationInfo.FLAG_STOPPED
            if ((2097152 & flags) != 0) {
                stopped = true;
            }
            return stopped;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
