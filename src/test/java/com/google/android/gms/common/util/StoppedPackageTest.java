/*
 * Checks that isPackageStopped follows the stopped flag of the test application and returns false
 * for a name the package manager does not know.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;

import com.ralrolia.period.AppTestBase;

import org.junit.Test;

public class StoppedPackageTest extends AppTestBase {
    @Test
    public void stoppedFlagOfTheApplicationIsRead() {
        String name = app().getPackageName();
        ApplicationInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(name).applicationInfo;
        assertFalse(ClientLibraryUtils.isPackageStopped(app(), name));
        // The test relies on the shadow returning the package manager's own mutable
        // ApplicationInfo, so setting the bit here changes what the next lookup reads.
        info.flags |= ApplicationInfo.FLAG_STOPPED;
        assertTrue(ClientLibraryUtils.isPackageStopped(app(), name));
        assertFalse(ClientLibraryUtils.isPackageStopped(app(), "no.such.package"));
    }
}
