package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.CropImageFragment;
import com.software.illusions.unlimited.filmit.fragment.MergeVideoViewHolder;
import com.software.illusions.unlimited.filmit.fragment.OverlayItemViewHolder;
import com.software.illusions.unlimited.filmit.fragment.ScenarioFooterHolder;
import com.software.illusions.unlimited.filmit.fragment.ScenarioViewHolder;
import com.software.illusions.unlimited.filmit.fragment.ScenariosFragment;
import com.software.illusions.unlimited.filmit.fragment.TrimVideoFragment;
import com.software.illusions.unlimited.filmit.fragment.ViewImageFragment;
import com.software.illusions.unlimited.filmit.model.overlay.Scenario;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;

/**
 * Click handlers selected by code; the target type depends on the code:
 * 1 AudioMixerItem, 10 OverlayItem, 14 ScenarioItem: the "more" button opens the row's context
 * menu;
 * 3 ClipboardEditText: pastes the clipboard into an empty field, or clears it;
 * 4 CropImageFragment: saves the crop;
 * 8 MergeVideoViewHolder: opens the trim screen for the row's file;
 * 9 OverlayItemViewHolder: opens the row's overlay settings;
 * 13 ScenarioFooterHolder: appends an episode;
 * 16 ScenarioViewHolder: opens the scenario editor;
 * 20 Runnable: runs it (the info message click action);
 * 21 ViewImageFragment: opens the image in an external gallery app.
 */
public final class MoreClickListener implements View.OnClickListener
{
    public final Object target;
    public final int code;

    public MoreClickListener(Object target, int code)
    {
        this.target = target;
        this.code = code;
    }

    @Override
    public void onClick(View view)
    {
        switch (code)
        {
            case 1:
            case 10:
            case 14:
            {
                ((View) target).showContextMenu();
                break;
            }
            case 3:
            {
                ClipboardEditText.pasteOrClear((ClipboardEditText) target);
                break;
            }
            case 4:
            {
                CropImageFragment fragment = (CropImageFragment) target;
                // One save at a time; the flag stays set while the crop is written.
                if (fragment.mSaving || fragment.bitmap == null || fragment.mCrop == null)
                {
                    break;
                }
                fragment.mSaving = true;
                FilmItApp.runAsync(new CropImageTask(fragment, 1));
                break;
            }
            case 8:
            {
                MergeVideoViewHolder holder = (MergeVideoViewHolder) target;
                if (holder.mediaFile == null)
                {
                    break;
                }
                // The trim comes back through MergeVideoFragment.onVideoTrimmed, which applies it
                // to pendingTrimFile.
                holder.fragment.pendingTrimFile = holder.mediaFile;
                holder.fragment.addChildFragment(TrimVideoFragment.newInstance(holder.mediaFile.getUri().toString(), true).addRevealPoint(view));
                break;
            }
            case 9:
            {
                OverlayItemViewHolder holder = (OverlayItemViewHolder) target;
                if (holder.overlay != null)
                {
                    holder.fragment.openOverlayFragment(holder.mediaFile, holder.overlay);
                }
                break;
            }
            case 13:
            {
                ScenarioFooterHolder holder = (ScenarioFooterHolder) target;
                Scenario scenario = holder.fragment.scenario;
                // The new episode becomes the current one, which the footer's overlays go to.
                scenario.moveToLastStep();
                scenario.createNextStep();
                holder.fragment.rebuildItems();
                break;
            }
            case 16:
            {
                ScenarioViewHolder holder = (ScenarioViewHolder) target;
                ScenariosFragment.editScenario(holder.fragment, holder.scenario);
                break;
            }
            case 20:
            {
                ((Runnable) target).run();
                break;
            }
            case 21:
            {
                ViewImageFragment fragment = (ViewImageFragment) target;
                if (!fragment.hasActivity() || fragment.getArguments() == null)
                {
                    break;
                }
                String uriString = fragment.getArguments().getString(ViewImageFragment.PARAM_URI);
                Uri uri = FileUtils.getExternalUri(fragment.getContext(), uriString == null ? null : Uri.parse(uriString), false);
                if (uri == null)
                {
                    break;
                }
                Intent intent = FileUtils.getOpenMediaInGallery(uri, false);
                if (intent.resolveActivity(fragment.getAttachedActivity().getPackageManager()) != null)
                {
                    fragment.startActivity(intent);
                }
                break;
            }
        }
    }
}
