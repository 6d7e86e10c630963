// Stand-in for the GCM network manager's periodic task: which service to start, under which tag,
// how often.
package com.google.android.gms.gcm;

public class PeriodicTask {
    /** The task runs whatever the network. */
    public static final int NETWORK_STATE_ANY = 2;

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

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        /** In seconds. */
        public Builder setPeriod(long periodSeconds) {
            this.periodSeconds = periodSeconds;
            return this;
        }

        /** In seconds: the alarm repeats at the exact period, so no flex is used. */
        public Builder setFlex(long flexSeconds) {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Alarms do not outlive a reboot, as a task that is not persisted. */
        public Builder setPersisted(boolean persisted) {
            return this;
        }

        /** The alarm runs whatever the network. */
        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        /** The alarm runs whether charging or not. */
        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        /** A task already scheduled under the same tag is replaced. */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
