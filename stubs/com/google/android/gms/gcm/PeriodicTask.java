// Stand-in for the GCM network manager's periodic task: which service to start, under which tag,
// how often.
package com.google.android.gms.gcm;

public class PeriodicTask {
    final Class<? extends GcmTaskService> service;
    final String tag;
    final long periodSeconds;
    final boolean updateCurrent;

    private PeriodicTask(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        periodSeconds = builder.periodSeconds;
        updateCurrent = builder.updateCurrent;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private long periodSeconds;
        private boolean updateCurrent;

        /** setService */
        public Builder a(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        /** setPeriod, in seconds */
        public Builder a(long periodSeconds) {
            this.periodSeconds = periodSeconds;
            return this;
        }

        /** setFlex, in seconds: the alarm repeats at the exact period, so no flex is used. */
        public Builder b(long flexSeconds) {
            return this;
        }

        /** setTag */
        public Builder a(String tag) {
            this.tag = tag;
            return this;
        }

        /** setPersisted: alarms do not outlive a reboot, as a task that is not persisted. */
        public Builder b(boolean persisted) {
            return this;
        }

        /** setRequiredNetwork: the alarm runs whatever the network (2 = any). */
        public Builder a(int requiredNetworkState) {
            return this;
        }

        /** setRequiresCharging: the alarm runs whether charging or not. */
        public Builder a(boolean requiresCharging) {
            return this;
        }

        /** setUpdateCurrent: a task already scheduled under the same tag is replaced. */
        public Builder c(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        /** build */
        public PeriodicTask a() {
            return new PeriodicTask(this);
        }
    }
}
