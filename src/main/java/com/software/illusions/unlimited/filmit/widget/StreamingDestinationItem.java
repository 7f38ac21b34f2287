/*
 * A list row for a streaming destination. It inflates a logo, name, selection mark, arrow and
 * progress bar. The logo and name are filled either from XML attributes or later from a
 * CaptureConfig. The logo starts hidden and becomes visible through a logo attribute, update or
 * showLogo. The other methods each change one part of the row: icon tint, bold colored name,
 * selection mark, arrow icon and rotation, or a swap between progress bar and arrow.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public class StreamingDestinationItem extends RelativeLayout {

    public final ImageView logoView;

    public final TextView nameView;

    public final ImageView selectedIndicator;

    public final ImageView arrowView;

    public final ProgressBar progressView;

    public StreamingDestinationItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.w_streaming_destination_item, this, true);

        logoView = findViewById(R.id.sdi_logo);
        // Hidden until a logo attribute, update or showLogo makes it visible.
        ViewUtils.visible(false, logoView);

        nameView = findViewById(R.id.sdi_name);

        selectedIndicator = findViewById(R.id.sdi_selected);

        arrowView = findViewById(R.id.sdi_right_arrow);

        progressView = findViewById(R.id.sdi_progress_bar);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StreamingDestinationItem);
        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            // Indices are positions in the StreamingDestinationItem styleable array. 0 shows and
            // sets the logo, 1 sets the name, and any other index is ignored.
            switch (attr) {
                case 0:
                    ViewUtils.visible(logoView);
                    // If the attribute holds no resource, the id falls back to 0.
                    logoView.setImageResource(a.getResourceId(attr, 0));
                    break;

                case 1:
                    nameView.setText(a.getString(attr));
                    break;
            }
        }
        a.recycle();
    }

    public void update(CaptureConfig model) {
        String name = model.getName();
        nameView.setText(name);

        int logo;
        // The profile must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (model.getProfile()) {
            case YOUTUBE:
                logo = R.drawable.youtube_logo_circle;
                break;

            case VIMEO:
                logo = R.drawable.vimeo_logo_circle;
                break;

            case TWITCH:
                logo = R.drawable.twitch_logo_circle;
                break;

            case FACEBOOK:
                logo = R.drawable.facebook_logo_circle;
                break;

            case TWITTER:
                logo = R.drawable.twitter_logo_circle;
                break;

            case CUSTOM_RTMP:
                logo = R.drawable.rtmp_logo_circle;
                break;

            // Profiles without a mapped logo get resource id 0, yet the logo view is still made
            // visible below.
            default:
                logo = 0;
                break;
        }

        ViewUtils.visible(true, logoView);
        logoView.setImageResource(logo);
    }

    /**
     * Tints the drawable the logo currently holds, so it must be called after a logo is set.
     * Setting a different image later brings in a drawable without this tint.
     */
    public void setIconTint(@ColorRes int colorResId) {
        Drawable icon = logoView.getDrawable();
        DrawableCompat.setTint(icon, getResources().getColor(colorResId));
    }

    /**
     * Always switches the name to bold as well; no method here switches it back.
     */
    public void setTextColor(@ColorRes int colorResId) {
        nameView.setTextColor(getResources().getColor(colorResId));
        nameView.setTypeface(null, Typeface.BOLD);
    }

    public void handleSelection(boolean selected) {
        ViewUtils.visible(selected, selectedIndicator);
    }

    /**
     * Authorized rows show a right arrow and the others a login icon. The icon is set as the arrow
     * view's background, so rotateArrow turns it too.
     */
    public void handleAuthorization(boolean authorized) {
        int res;
        if (authorized) {
            res = R.drawable.ic_arrow_right;
        } else {
            res = R.drawable.ic_login;
        }

        arrowView.setBackgroundResource(res);
    }

    /**
     * rotationBy is relative to the current rotation, so two calls with 90 leave the arrow at 180
     * degrees from where it started.
     */
    public void rotateArrow(int angle) {
        arrowView.animate()
                .rotationBy(angle)
                .start();
    }

    /**
     * Exactly one of the progress bar and the arrow is visible after this call.
     */
    public void setProgressBarVisibility(boolean visibility) {
        ViewUtils.visible(visibility, progressView);
        ViewUtils.visible(!visibility, arrowView);
    }

    public void showLogo() {
        ViewUtils.visible(true, logoView);
    }
}
