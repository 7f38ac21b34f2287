/*
 * Wraps a cancellation callback so that handler runs at most once, even if the job invokes this
 * node repeatedly or from several threads. The atomic updater flips _invoked from 0 to 1, and only
 * the caller that wins that compare-and-set runs handler.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.Unit;
import kotlin.jvm.Volatile;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.JobCancellingNode;

public final class OnceCancelHandler extends JobCancellingNode {

    /**
     * The updater looks up the field by the name "_invoked", so renaming that field breaks class
     * initialization.
     */
    public static final AtomicIntegerFieldUpdater invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(OnceCancelHandler.class, "_invoked");
    @Volatile
    private volatile int _invoked;
    public final Function1 handler;

    public OnceCancelHandler(Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object obj) {
        invoke((Throwable) obj);
        return Unit.INSTANCE;
    }

    @Override
    public final void invoke(Throwable th) {
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            this.handler.invoke(th);
        }
    }
}
