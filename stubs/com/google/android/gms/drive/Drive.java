// Stand-in for Google Play services' Drive API: a file store in the app's files dir.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Drive {
    /** API */
    public static final Api f = new Api();
    /** SCOPE_FILE */
    public static final Scope c = new Scope();
    public static final DriveApi DriveApi = new DriveApi();
}
