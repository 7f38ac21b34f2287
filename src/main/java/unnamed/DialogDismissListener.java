package unnamed;

import android.view.View;

import com.software.illusions.unlimited.filmit.fragment.CrStreamingSettingsFragment;
import com.software.illusions.unlimited.filmit.fragment.DialogFragment;
import com.software.illusions.unlimited.filmit.fragment.EmptySectionHolder;
import com.software.illusions.unlimited.filmit.fragment.MediaTypeDialogFragment;
import com.software.illusions.unlimited.filmit.fragment.SectionHolder;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;

/**
 * Click handlers selected by code; the target type depends on the code:
 * 0 CaptureDestinationAdapter, with a CaptureConfig: opens that RTMP destination for editing;
 * 1 DialogFragment, with its root view: a tap outside the content cancels the dialog;
 * 3 MediaTypeDialogFragment, with its root view: a tap outside the buttons closes it;
 * 5 EmptySectionHolder / 7 SectionHolder, with the row view: opens the row's context menu.
 */
public final class DialogDismissListener implements View.OnClickListener
{
    public final int code;
    public final Object target;
    public final Object value;

    public DialogDismissListener(int code, Object target, Object value)
    {
        this.code = code;
        this.target = target;
        this.value = value;
    }

    @Override
    public void onClick(View view)
    {
        switch (code)
        {
            case 0:
            {
                CaptureDestinationAdapter adapter = (CaptureDestinationAdapter) target;
                CaptureConfig config = (CaptureConfig) value;
                // The settings screen edits whichever destination the session marks as editing.
                adapter.fragment.getSession().getRtmpDestinations().setEditingItem(config);
                adapter.fragment.addChildFragment(CrStreamingSettingsFragment.newInstance().addRevealPoint(view));
                break;
            }
            case 1:
            {
                DialogFragment fragment = (DialogFragment) target;
                // Detached first, so a second tap during the exit animation does nothing.
                ((View) value).setOnClickListener(null);
                fragment.finish();
                if (fragment.listener != null && !fragment.noDismissNotification)
                {
                    fragment.listener.onCancel();
                }
                break;
            }
            case 3:
            {
                MediaTypeDialogFragment fragment = (MediaTypeDialogFragment) target;
                ((View) value).setOnClickListener(null);
                fragment.finish();
                break;
            }
            case 5:
            {
                EmptySectionHolder holder = (EmptySectionHolder) target;
                holder.fragment.showContextMenu((View) value);
                break;
            }
            case 7:
            {
                SectionHolder holder = (SectionHolder) target;
                holder.fragment.showContextMenu((View) value);
                break;
            }
        }
    }
}
