/*
 * Immutable record pairing a start time, an end time and an enabled flag with a zzhm value; it
 * holds data only and has no behaviour.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzhm;

public final class TimedConfig
{
    public final long startTime;
    public final long endTime;
    public final boolean enabled;
    public final zzhm config;

    public TimedConfig(long startTime, long endTime, boolean enabled, zzhm config)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.enabled = enabled;
        this.config = config;
    }
}
