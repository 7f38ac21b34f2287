/*
 * Combines the outcomes of taskCount tasks into one CompletableTask: each success, failure or
 * cancel callback bumps its counter under a shared lock and checks whether every task has
 * reported. The outcome follows a fixed priority: any failure sets an exception, otherwise any
 * cancel cancels the task, otherwise the result is null.
 */
package unnamed;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.ExecutionException;

public final class TaskCountListener implements OnSuccessListener, OnFailureListener, OnCanceledListener
{
    public final int taskCount;
    public final CompletableTask completion;

    public int successCount;
    public int failureCount;
    public int cancelCount;
    public Exception exception;
    public boolean canceled;
    public final Object lock = new Object();

    public TaskCountListener(int taskCount, CompletableTask completion)
    {
        this.taskCount = taskCount;
        this.completion = completion;
    }

    /**
     * Callers must hold lock; it fires once the counts sum to taskCount, so 3 tasks with 1
     * failure, 1 cancel and 1 success end with "1 out of 3 underlying tasks failed".
     */
    public final void checkCompletion()
    {
        if(successCount + failureCount + cancelCount == taskCount)
        {
            if(exception != null)
            {
                completion.setException(
                        new ExecutionException("" + failureCount + " out of " + taskCount + " underlying tasks failed",
                                exception));
            }
            else if(canceled)
            {
                completion.setCanceled();
            }
            else
            {
                completion.setResult(null);
            }
        }
    }

    @Override
    public final void onCanceled()
    {
        synchronized(lock)
        {
            cancelCount++;
            canceled = true;
            checkCompletion();
        }
    }

    @Override
    public final void onFailure(Exception exception)
    {
        synchronized(lock)
        {
            failureCount++;
            // Only the latest failure's exception is kept as the cause.
            this.exception = exception;
            checkCompletion();
        }
    }

    @Override
    public final void onSuccess(Object object)
    {
        synchronized(lock)
        {
            successCount++;
            checkCompletion();
        }
    }
}
