/*
 * Three week-start choices, whose ordinals 0 to 2 are Saturday, Sunday and Monday.
 */
package com.ralrolia.period.fragments.backup;

public enum WeekStart {
  SATURDAY,

  SUNDAY,

  MONDAY
}
