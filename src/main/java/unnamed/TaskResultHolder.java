/*
 * Bridges a Google API result callback to a TaskCompletionSource: results go to TaskUtil as a
 * Status, and failures become an ApiException on the task.
 */
package unnamed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskResultHolder implements BaseImplementation.ResultHolder {

    public final TaskCompletionSource taskSource;

    public TaskResultHolder(TaskCompletionSource taskSource) {
        Preconditions.checkNotNull(taskSource);
        this.taskSource = taskSource;
    }

    @Override
    public final void setResult(Object result) {
        // The result must be a Status or the cast throws ClassCastException; TaskUtil then sets
        // either a result or an ApiException.
        TaskUtil.setResultOrApiException((Status) result, null, taskSource);
    }

    @Override
    public final void setFailedResult(Status status) {
        // A null status is ignored and leaves the task incomplete.
        if (status == null)
            return;

        ApiException apiException = new ApiException(status);
        taskSource.setException(apiException);
    }
}
