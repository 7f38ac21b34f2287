package unnamed;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.zaad;

/**
 * Status listener that, when its result completes with any status, calls remove with that result
 * on owner's field a.
 */
public final class ResultRemover implements PendingResult.StatusListener {
    public final zaad owner;
    public final BasePendingResult result;

    public ResultRemover(zaad owner, BasePendingResult basePendingResult) {
        this.owner = owner;
        this.result = basePendingResult;
    }

    @Override // com.google.android.gms.common.api.PendingResult.StatusListener
    public final void onComplete(Status status) {
        this.owner.a.remove(this.result);
    }
}
