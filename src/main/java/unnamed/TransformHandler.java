/*
 * Handler on the given looper that serves one of three Google API client targets chosen by mode.
 * Mode 0 acts on a zabe for what 1 or 2, mode 1 applies a StateTransition to a zabi under its lock
 * only if the state still matches, and any other mode passes a transformed PendingResult to a
 * zada. Modes other than 0 rethrow a RuntimeException carried in the message on the handler
 * thread.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zabe;
import com.google.android.gms.common.api.internal.zabi;
import com.google.android.gms.common.api.internal.zacp;
import com.google.android.gms.common.api.internal.zada;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.base.zau;

import java.util.concurrent.locks.Lock;

public final class TransformHandler extends zau {

    public final Object target;
    public final int mode;

    public TransformHandler(Object target, Looper looper, int mode) {
        super(looper);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (mode) {
            case 0: {
                int what = message.what;
                zabe zabeVar = (zabe) target;
                switch (what) {
                    case 1:
                        // For what 1 the conditional call runs under the zabe's lock, released in
                        // finally even on an exception; what values other than 1 and 2 are
                        // ignored.
                        Lock lock = zabeVar.b;
                        lock.lock();
                        try {
                            if (zabeVar.c()) {
                                zabeVar.e();
                            }
                            return;
                        } finally {
                            lock.unlock();
                        }
                    case 2:
                        zabe.b(zabeVar);
                }
                return;
            }
            case 1: {
                int i = message.what;
                if (i != 1) {
                    if (i != 2) {
                        return;
                    }
                    // What 2 carries a RuntimeException in obj, rethrown here; what values other
                    // than 1 and 2 are dropped.
                    throw (RuntimeException) message.obj;
                }
                StateTransition transition = (StateTransition) message.obj;
                zabi zabiVar = (zabi) target;
                transition.getClass();
                Lock lock = zabiVar.a;
                lock.lock();
                try {
                    // The transition is applied only if the zabi's state still equals its expected
                    // state, so one queued before a state change is discarded.
                    if (zabiVar.k == transition.expectedState) transition.apply();
                    return;
                } finally {
                    lock.unlock();
                }
            }
            default: {
                int i1 = message.what;
                if (i1 != 0) {
                    if (i1 != 1) return;
                    RuntimeException runtimeException = (RuntimeException) message.obj;
                    "Runtime exception on the transformation worker thread: "
                        .concat(String.valueOf(runtimeException.getMessage()));
                    throw runtimeException;
                }
                PendingResult pendingResult = (PendingResult) message.obj;
                Object object = ((zada) target).e;
                // Work runs synchronized on the target's e object, and Preconditions makes a null
                // zada in its b field throw NullPointerException.
                synchronized (object) {
                    zada zadaVar = ((zada) target).b;
                    Preconditions.checkNotNull(zadaVar);
                    // A null result fails the zada with status code 13 and "Transform returned
                    // null"; a zacp goes to a() through its field, and any other result goes to
                    // zai() as it is.
                    if (pendingResult == null) {
                        zadaVar.a(new Status(13, "Transform returned null"));
                    } else if (pendingResult instanceof zacp) {
                        zadaVar.a(((zacp) pendingResult).a);
                    } else {
                        zadaVar.zai(pendingResult);
                    }
                }
            }
        }
    }
}
