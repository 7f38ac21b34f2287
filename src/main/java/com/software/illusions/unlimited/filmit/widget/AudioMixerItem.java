/*
 * Row view that shows an overlay or a gallery media file as an icon and a title, with a visibility
 * checkbox, a more button and a right arrow from one inflated layout. The constructor binds the
 * child views, applies the normal (non-creation) mode and wires the more button. After that, one
 * of the update overloads fills the row from an Overlay or a MediaFile, or switches creation mode.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.HiddenGalleryFragment;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Getter;

import unnamed.MoreClickListener;

public class AudioMixerItem extends RelativeLayout {
    public static final int NO_FLAG = 0x0;

    public final @Getter
    ImageView iconView;
    public final TextView nameText;
    public final @Getter
    ImageView moreView;
    public final @Getter
    ImageView arrowView;
    public final @Getter
    CheckBox visibilityCheckView;

    public AudioMixerItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflates with attachToRoot true, so the layout's children become children of this
        // RelativeLayout and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.w_overlay_item, this, true);
        this.iconView = findViewById(R.id.oi_overlay_icon);
        this.nameText = findViewById(R.id.oi_name);
        this.moreView = findViewById(R.id.oi_more);
        this.visibilityCheckView = findViewById(R.id.oi_visibility_check);
        this.arrowView = findViewById(R.id.oi_right_arrow);

        // Starts in normal mode, so the more button and arrow are visible before any data is
        // bound.
        update(false);
        moreView.setOnClickListener(new MoreClickListener(this, 1));
    }

    public void update(Overlay overlay) {
        String title = overlay.getTitle();
        nameText.setText(title);
        visibilityCheckView.setChecked(overlay.isVisible());
        // getType() is an int used as an index into values(), so it must equal the constant's
        // ordinal. A number out of range throws ArrayIndexOutOfBoundsException, and a constant
        // without a case here leaves the icon as it was.
        switch (Overlay.Type.values()[overlay.getType()]) {
            case IMAGE: {
                iconView.setImageResource(R.drawable.ic_overlay_image);
                break;
            }
            case TEXT: {
                iconView.setImageResource(R.drawable.ic_overlay_text);
                break;
            }
            case VIDEO: {
                iconView.setImageResource(R.drawable.ic_overlay_video);
                break;
            }
            case TIMER: {
                iconView.setImageResource(R.drawable.ic_overlay_timer);
                break;
            }
            case LEADERBOARD: {
                iconView.setImageResource(R.drawable.ic_overlay_leaderboard);
                break;
            }
            case SCOREBOARD: {
                iconView.setImageResource(R.drawable.ic_overlay_scoreboard2);
                break;
            }
            case AUDIO: {
                iconView.setImageResource(R.drawable.ic_overlay_audio);
                break;
            }
        }
    }

    /**
     * Unlike the Overlay overload, this leaves the visibility checkbox untouched and changes only
     * the title and the video or image icon.
     */
    public void update(HiddenGalleryFragment.MediaFile file) {
        String title = file.getTitle();
        nameText.setText(title);
        int res = file.isVideo() ? R.drawable.ic_overlay_video : R.drawable.ic_overlay_image;
        iconView.setImageResource(res);
    }

    /**
     * In creation mode the checkbox and more button are set gone, which frees their space, while
     * the arrow goes invisible and keeps its place; otherwise the more button and arrow are shown.
     */
    public void update(boolean creationMode) {
        if (creationMode) {
            ViewUtils.gone(visibilityCheckView);
            ViewUtils.gone(moreView);
            ViewUtils.invisible(arrowView);
        } else {
            ViewUtils.visible(moreView, arrowView);
        }
    }
}
