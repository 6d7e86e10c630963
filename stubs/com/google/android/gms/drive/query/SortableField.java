// Stand-in for Google Play services' Drive sortable fields: the modified date.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Date;

public class SortableField {
    public static final SortableField MODIFIED_DATE = new SortableField();

    private SortableField() {
    }

    Date valueOf(Metadata metadata) {
        return metadata.getModifiedDate();
    }
}
