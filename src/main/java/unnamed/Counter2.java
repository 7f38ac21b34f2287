/*
 * Adds a single mutable public int counter to the zzbu base class.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzbu;

public final class Counter2 extends zzbu
{
    public int count;
}
