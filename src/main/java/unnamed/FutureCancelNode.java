package unnamed;

import java.util.concurrent.Future;

import kotlin.Unit;

import kotlinx.coroutines.JobNode;

/**
 * Job completion handler that cancels the future when the job ends with a cause.
 */
public final class FutureCancelNode extends JobNode {
    public final Future<?> future;

    public FutureCancelNode(Future<?> future) {
        this.future = future;
    }

    /**
     * Function1 bridge: forwards the cause and returns Unit.
     */
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        invoke((Throwable) obj);
        return Unit.INSTANCE;
    }

    @Override
    public final void invoke(Throwable cause) {
        if (cause != null) {
            this.future.cancel(false);
        }
    }
}
