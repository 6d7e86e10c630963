// Stand-in for Google Play services' Drive searchable fields: the file title.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class SearchableField {
    public static final SearchableField TITLE = new SearchableField();

    private SearchableField() {
    }

    Object valueOf(Metadata metadata) {
        return metadata.getTitle();
    }
}
