// Stand-in for Play services' analytics hit builders: each builds the parameter map of one hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        protected final Map<String, String> params = new HashMap<>();

        /** setCustomDimension */
        @SuppressWarnings("unchecked")
        public T a(int index, String value) {
            params.put("&cd" + index, value);
            return (T) this;
        }

        /** build */
        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }

    /** EventBuilder */
    public static class a_2 extends HitBuilder<a_2> {
        public a_2() {
            params.put("&t", "event");
        }

        /** setCategory */
        public a_2 a(String category) {
            params.put("&ec", category);
            return this;
        }

        /** setAction */
        public a_2 b(String action) {
            params.put("&ea", action);
            return this;
        }

        /** setLabel */
        public a_2 c(String label) {
            params.put("&el", label);
            return this;
        }

        /** setValue */
        public a_2 a(long value) {
            params.put("&ev", Long.toString(value));
            return this;
        }
    }

    /** ScreenViewBuilder */
    public static class c extends HitBuilder<c> {
        public c() {
            params.put("&t", "screenview");
        }
    }
}
