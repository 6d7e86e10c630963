// Stand-in for Google Play services' Drive sortable fields: the modified date.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Date;

public class SortableField {
    /** MODIFIED_DATE */
    public static final SortableField b = new SortableField();

    private SortableField() {
    }

    Date valueOf(Metadata metadata) {
        return metadata.a();
    }
}
