package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Executor that posts every task to handler. The handler is assigned after construction and must
 * be set before the first task arrives. The kind only records what the executor was made for
 * (3: camera session callbacks).
 */
public final class HandlerExecutor implements Executor {
    public final int kind;
    public Handler handler;

    public HandlerExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        // A handler whose looper has quit drops the task.
        handler.post(command);
    }
}
