// Stand-in for Google Play services' Drive query: filters that must all match, and a sort order,
// applied by the file store in the app's files dir.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {
    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(Builder builder) {
        filters = new ArrayList<>(builder.filters);
        sortOrder = builder.sortOrder;
    }

    /** The files that match every filter, sorted when a sort order is set. */
    public List<Metadata> select(List<Metadata> files) {
        List<Metadata> matching = new ArrayList<>();
        for (Metadata metadata : files) {
            boolean matches = true;
            for (Filter filter : filters) {
                matches &= filter.matches(metadata);
            }
            if (matches) {
                matching.add(metadata);
            }
        }
        if (sortOrder != null) {
            Collections.sort(matching, sortOrder);
        }
        return matching;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(this);
        }
    }
}
