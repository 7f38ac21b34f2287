/*
 * Task that, when run, sets the client's session timeout duration to the stored value.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzff;

public final class SessionTimeoutTask extends com.google.android.gms.internal.measurement.a {
    public final zzff client;
    public final long timeout;

    public SessionTimeoutTask(zzff client, long timeout) {
        super(client, true);
        this.timeout = timeout;
        this.client = client;
    }

    @Override // com.google.android.gms.internal.measurement.a
    public final void a() {
        // checkNotNull throws if the client's g is null, so the timeout is never applied to a
        // missing target.
        Preconditions.checkNotNull(this.client.g)
            .setSessionTimeoutDuration(this.timeout);
    }
}
