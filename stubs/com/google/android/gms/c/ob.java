// Stand-in for Play services' package manager wrapper: answers from the context's PackageManager.
package com.google.android.gms.c;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ob {
    private final Context context;

    private ob(Context context) {
        this.context = context;
    }

    /** packageManager(context) */
    public static ob b(Context context) {
        return new ob(context);
    }

    /** getApplicationInfo */
    public ApplicationInfo a(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }
}
