/*
 * Cancellation token backed by a TaskImpl: cancellation counts as requested once that task
 * completes. Registered listeners run on the main thread when the task succeeds.
 */
package unnamed;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.TaskExecutors;

public final class TaskCancellationToken extends CancellationToken {
    public final TaskImpl completionSource = new TaskImpl();

    public TaskCancellationToken() {
    }

    @Override // com.google.android.gms.tasks.CancellationToken
    public final boolean isCancellationRequested() {
        return this.completionSource.isComplete();
    }

    @Override // com.google.android.gms.tasks.CancellationToken
    public final CancellationToken onCanceledRequested(OnTokenCanceledListener onTokenCanceledListener) {
        // Each call adds one more success listener and returns this same token, so calls can be
        // chained.
        this.completionSource.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new CancelListenerCallback(onTokenCanceledListener, 22));
        return this;
    }
}
