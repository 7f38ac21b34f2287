/*
 * Small image button that shows the selected camera, choosing its icon from a lens type and a
 * front or back flag. Buttons built in code get the small-button style and a margin that depends
 * on orientation. On attach, every instance forces a square small size on its layout params.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageButton;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.Camera;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Getter;
import lombok.Setter;

public class CameraButton extends AppCompatImageButton {
    /**
     * True only for the code-built constructor; it decides whether onAttachedToWindow adds a
     * margin.
     */
    public final boolean useMargins;
    public @Getter
    @Setter
    Camera camera;
    public Camera.LensType lensType = Camera.LensType.NORMAL;
    public boolean front = false;

    public CameraButton(Context context, boolean front, Camera.LensType lensType) {
        // Wraps the context in the small-button style, since a view created in code gets no XML
        // attributes.
        super(new ContextThemeWrapper(context, R.style.SmallButton), null, 0);
        this.useMargins = true;
        // Sets the icon at once. The XML constructors set none and keep the NORMAL, back-facing
        // defaults until update is called.
        update(front, lensType);
    }

    public CameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.useMargins = false;
    }

    public CameraButton(Context context) {
        super(context);
        this.useMargins = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requires the parent to supply margin-capable params, or this cast fails. Setting the
        // params back at the end applies the new size and margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.height = ResourcesUtils.getDimen(R.dimen.button_small_size);
        params.width = ResourcesUtils.getDimen(R.dimen.button_small_size);
        if (useMargins) {
            // The margin goes on the left in portrait and on the top in landscape.
            if (ViewUtils.isPortraitOrientation(getContext())) {
                params.leftMargin = ResourcesUtils.getDimen(R.dimen.capture_ui_margin);
            } else {
                params.topMargin = ResourcesUtils.getDimen(R.dimen.capture_ui_margin);
            }
        }
        setScaleType(ScaleType.CENTER_INSIDE);
        setLayoutParams(params);
    }

    public void update(boolean front, Camera.LensType lt) {
        this.lensType = lt;
        this.front = front;
        update();
    }

    public void update() {
        // SCREEN ignores the front flag. For the other types, front chooses the front icon, and a
        // lens type without a case keeps the current image.
        switch (lensType) {
            case NORMAL: {
                setImageResource(front ? R.drawable.ic_camera_front_normal :
                        R.drawable.ic_camera_back_normal);
                break;
            }
            case WIDE: {
                setImageResource(front ? R.drawable.ic_camera_front_wide :
                        R.drawable.ic_camera_back_wide);
                break;
            }
            case TELEPHOTO: {
                setImageResource(front ? R.drawable.ic_camera_front_normal :
                        R.drawable.ic_camera_back_zoom);
                break;
            }
            case SCREEN: {
                setImageResource(R.drawable.ic_screen_share);
                break;
            }
        }
    }

    public Camera.LensType getLensType() {
        return lensType;
    }
}
