/*
 * Feature switches whose defaults LegacyPrefsMigrator.applyDefaults fills in.
 */
package com.ralrolia.period.services;

public enum FeatureFlag {
    FERTILITY,
    INTIMACY,

    CYCLE_DAY,

}
