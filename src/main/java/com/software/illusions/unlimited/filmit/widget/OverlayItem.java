/*
 * A row view that inflates w_overlay_item into itself and shows a title, a type icon, a visibility
 * checkbox, a more button and an arrow. update(boolean) switches between compact and full layout.
 * update(Overlay) binds the title, the visibility state, a red title for a graphic overlay with no
 * media file, and an icon per overlay type. update(MediaFile) binds a hidden-gallery file with
 * only a title and a video or image icon. The checkbox listener is supplied through the Lombok
 * setter and is attached only during update(Overlay).
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.HiddenGalleryFragment;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayGraphic;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayImage;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Getter;
import lombok.Setter;

import unnamed.MoreClickListener;

public class OverlayItem extends RelativeLayout {
    /**
     * Both colours are resolved once, when the class is first initialised, so ResourcesUtils must
     * already be able to resolve colours at that point.
     */
    public final static int defaultTextColor = ResourcesUtils.getColor(R.color.setting_item_value);
    public final static int missingFileColor = ResourcesUtils.getColor(R.color.color_accent_red);

    @Getter public final ImageView iconView;
    @Getter public final ImageView moreView;
    @Getter public final CheckBox visibilityCheckView;
    @Getter public final ImageView arrowView;

    public final TextView titleView;

    /**
     * Setting this does not attach it; it takes effect on the next update(Overlay), which
     * reattaches it after syncing the checkbox.
     */
    @Setter public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public OverlayItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.w_overlay_item, this, true);

        iconView = findViewById(R.id.oi_overlay_icon);
        titleView = findViewById(R.id.oi_name);
        moreView = findViewById(R.id.oi_more);
        visibilityCheckView = findViewById(R.id.oi_visibility_check);
        arrowView = findViewById(R.id.oi_right_arrow);

        // Rows start in full mode, with the more button and the arrow visible.
        update(false);

        moreView.setOnClickListener(new MoreClickListener(this, 10));
    }

    /**
     * Compact mode hides the checkbox and more button, makes the arrow invisible while keeping its
     * space, and drops the title's LEFT_OF rule. Full mode only makes the more button and arrow
     * visible and leaves the checkbox and the title rule as they are.
     */
    public void update(boolean compactMode) {
        if (compactMode) {
            ViewUtils.gone(visibilityCheckView);
            ViewUtils.gone(moreView);
            ViewUtils.invisible(arrowView);

            RelativeLayout.LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();
            titleParams.removeRule(RelativeLayout.LEFT_OF);
        } else {
            ViewUtils.visible(moreView, arrowView);
        }
    }

    public void update(Overlay overlay) {
        String title = overlay.getTitle();

        titleView.setText(title);

        // Detaching first keeps setChecked from firing checkedChangeListener for a state that
        // comes from the model rather than from a tap.
        visibilityCheckView.setOnCheckedChangeListener(null);
        visibilityCheckView.setChecked(overlay.isVisible());
        visibilityCheckView.setOnCheckedChangeListener(checkedChangeListener);

        // The colour is reset on each bind so a row that last showed a missing file does not stay
        // red.
        titleView.setTextColor(defaultTextColor);

        // If toGraphic or isNoMediaFile throws, the stack trace is printed and the title keeps the
        // default colour.
        try {
            if (overlay instanceof OverlayGraphic && overlay.toGraphic().isNoMediaFile()) {
                titleView.setTextColor(missingFileColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getType() is used as an index into Overlay.Type.values(); a value outside that array
        // throws ArrayIndexOutOfBoundsException, and a type with no case here leaves the previous
        // icon in place.
        switch (Overlay.Type.values()[overlay.getType()]) {
            case TEXT:
                iconView.setImageResource(R.drawable.ic_overlay_text);
                break;
            case IMAGE:
                OverlayImage overlayImage = (OverlayImage) overlay;
                // The GIF check runs before the slide-show check, so an image that is both gets
                // the GIF icon.
                if (overlayImage.isGifAnimation()) {
                    iconView.setImageResource(R.drawable.ic_overlay_gif);
                } else if (overlayImage.isSlideShow()) {
                    iconView.setImageResource(R.drawable.ic_slide_show);
                } else {
                    iconView.setImageResource(R.drawable.ic_overlay_image);
                }
                break;
            case VIDEO:
                iconView.setImageResource(R.drawable.ic_overlay_video);
                break;
            case TIMER:
                iconView.setImageResource(R.drawable.ic_overlay_timer);
                break;
            case LEADERBOARD:
                iconView.setImageResource(R.drawable.ic_overlay_leaderboard);
                break;
            case SCOREBOARD:
                iconView.setImageResource(R.drawable.ic_overlay_scoreboard2);
                break;
            case AUDIO:
                iconView.setImageResource(R.drawable.ic_overlay_audio);
                break;
            case PDF:
                iconView.setImageResource(R.drawable.ic_overlay_pdf);
                break;
        }
    }

    /**
     * Only the title and icon are set; the checkbox, the title colour and the compact state stay
     * as earlier calls left them.
     */
    public void update(HiddenGalleryFragment.MediaFile mediaFile) {
        String title = mediaFile.getTitle();

        titleView.setText(title);

        int iconResource = mediaFile.isVideo() ?
                R.drawable.ic_overlay_video :
                R.drawable.ic_overlay_image;

        iconView.setImageResource(iconResource);
    }
}
