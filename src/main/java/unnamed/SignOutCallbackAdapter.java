/*
 * A sign-out callback that, on completion, posts a new SignOutRunnable wrapping this adapter to
 * client.m.n instead of doing the follow-up work inside the callback itself.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.internal.BaseGmsClient;

public final class SignOutCallbackAdapter implements BaseGmsClient.SignOutCallbacks {
   public final zabq client;

   public SignOutCallbackAdapter(zabq client) {
      this.client = client;
   }

   @Override
   public final void onSignOutComplete() {
      client.m.n.post(new SignOutRunnable(this));
   }
}
