/*
 * Bridges a result holder to a TaskCompletionSource. A failed Status completes the task with an
 * ApiException wrapping it. A delivered result is cast to Status and passed to
 * TaskUtil.setResultOrApiException with a null value.
 */
package unnamed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskResultHolder2 implements BaseImplementation.ResultHolder {
   public final TaskCompletionSource taskSource;

   public TaskResultHolder2(TaskCompletionSource taskSource) {
      this.taskSource = taskSource;
   }

   @Override
   public void setFailedResult(Status status) {
      ApiException exception = new ApiException(status);
      this.taskSource.setException(exception);
   }

   @Override
   public void setResult(Object result) {
      // A result that is not a Status fails the cast with ClassCastException.
      TaskUtil.setResultOrApiException((Status)result, null, this.taskSource);
   }
}
