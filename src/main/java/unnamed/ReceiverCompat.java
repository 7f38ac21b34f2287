package unnamed;

import android.content.Context;
import android.content.IntentFilter;

import com.software.illusions.unlimited.filmit.activity.UiActivity;
import com.software.illusions.unlimited.filmit.utils.FoldMessageReceiver;
import com.software.illusions.unlimited.filmit.utils.UpgradeMessageReceiver;

/**
 * API 33+ registration of the app's own broadcasts. Both are sent by the app itself, so the
 * receivers are not exported.
 */
public abstract class ReceiverCompat {

    public static void registerUpgradeReceiver(UiActivity activity, UpgradeMessageReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerFoldReceiver(UiActivity activity, FoldMessageReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
