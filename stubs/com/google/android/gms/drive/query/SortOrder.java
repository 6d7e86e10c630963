// Stand-in for Google Play services' Drive sort order: fields to sort by, each descending.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SortOrder implements Comparator<Metadata> {
    private final List<SortableField> descending;

    private SortOrder(List<SortableField> descending) {
        this.descending = descending;
    }

    @Override
    public int compare(Metadata left, Metadata right) {
        for (SortableField field : descending) {
            int order = field.valueOf(right).compareTo(field.valueOf(left));
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    /**
     * This builder offers only descending sort, unlike Play services, whose builder also has
     * addSortAscending.
     */
    public static class Builder {
        private final List<SortableField> descending = new ArrayList<>();

        public Builder addSortDescending(SortableField field) {
            descending.add(field);
            return this;
        }

        public SortOrder build() {
            return new SortOrder(new ArrayList<>(descending));
        }
    }
}
