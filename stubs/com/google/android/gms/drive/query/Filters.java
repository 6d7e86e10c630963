// Stand-in for Google Play services' Drive query filters.
package com.google.android.gms.drive.query;

public class Filters {
    public static Filter eq(SearchableField field, Object value) {
        return new Filter(field, value);
    }
}
