/*
 * Holds one shared, reassignable StatsImpl instance and hands it out.
 */
package com.google.android.gms.internal.stats;

import unnamed.StatsImpl;

public final class zzh {
  /**
   * Volatile, so any thread's later read sees a reassigned instance.
   */
  public static volatile StatsImpl a = new StatsImpl(21);

  public static zze zza() {
    return a;
  }
}
