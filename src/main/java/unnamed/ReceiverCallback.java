package unnamed;

import com.software.illusions.unlimited.filmit.fragment.UiFragment;

/**
 * Runs a UiFragment's broadcast reaction. Code 0: an upgrade broadcast, so the purchase is
 * reported as completed. Code 1: a fold broadcast, so the fold state is reported as changed.
 */
public final class ReceiverCallback implements Runnable {

    public final UiFragment fragment;
    public final int code;

    public ReceiverCallback(UiFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 0:
                fragment.onPurchaseCompleted();
                break;
            case 1:
                fragment.onFoldStateChanged();
                break;
        }
    }
}
