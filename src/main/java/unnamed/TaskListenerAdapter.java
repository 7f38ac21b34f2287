package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Forwards Task outcomes: as a completion handler it posts a TaskRunnable to the executor, and as
 * a success, failure or cancel listener it completes the target ResultTask with that same outcome.
 * zzc throws UnsupportedOperationException in every mode.
 */
public final class TaskListenerAdapter implements TaskCompletionHandler, OnSuccessListener, OnFailureListener, OnCanceledListener {

    public final Executor executor;
    public final Continuation continuation;
    public final ResultTask target;
    public final int mode;

    public TaskListenerAdapter(Executor executor, Continuation continuation,
                        ResultTask taskCompletionSource, int mode) {
        this.mode = mode;
        this.executor = executor;
        this.continuation = continuation;
        this.target = taskCompletionSource;
    }

    @Override
    public final void zzc() {
        switch (mode) {
            case 0: throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void onComplete(Task task) {
        switch (mode) {
            case 0:
                // Mode 0 posts a TaskRunnable of kind 9 and any other mode kind 10, each given
                // this adapter and the finished task, so the work runs on the executor instead of
                // the calling thread.
                TaskRunnable runnable = new TaskRunnable(9, this, task);
                executor.execute(runnable);
                return;
            default:
                TaskRunnable runnable1 = new TaskRunnable(10, this, task);
                executor.execute(runnable1);
        }
    }

    @Override
    public void onCanceled() {
        target.setCanceled();
    }

    @Override
    public void onFailure(Exception exception) {
        target.setException(exception);
    }

    @Override
    public void onSuccess(Object object) {
        target.setResult(object);
    }
}
