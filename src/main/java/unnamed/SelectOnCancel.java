/*
 * Job node that, when the job it is attached to completes or is cancelled, tries to select the
 * clause registered for support in a select expression, with Unit as the result. The boolean from
 * trySelect is ignored, so losing to another clause does nothing.
 */
package unnamed;

import kotlin.Unit;

import kotlinx.coroutines.JobNode;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.selects.SelectInstance;

public final class SelectOnCancel extends JobNode {
    public final JobSupport support;
    public final SelectInstance select;

    public SelectOnCancel(JobSupport jobSupport, SelectInstance select) {
        this.support = jobSupport;
        this.select = select;
    }

    @Override
    public final Object invoke(Object obj) {
        invoke((Throwable) obj);
        return Unit.INSTANCE;
    }

    @Override
    public final void invoke(Throwable th) {
        this.select.trySelect(this.support, Unit.INSTANCE);
    }
}
