package com.software.illusions.unlimited.filmit.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;

import java.io.OutputStream;

/**
 * View helpers shared by the whole app: visibility switches, span colouring, the camera preview
 * placeholder sizing and screenshots. Every visibility helper skips null views, so layouts that
 * lack an optional view can still be passed in.
 */
public final class ViewUtils
{
    /**
     * Alpha and scale values for a fully shown and a fully hidden view.
     */
    public static final float VISIBLE = 1.0f;
    public static final float INVISIBLE = 0.0f;

    /**
     * Indices into the int[2] filled by View.getLocationOnScreen / getLocationInWindow.
     */
    public static final int X = 0;
    public static final int Y = 1;

    public static final int NO_ID = View.NO_ID;

    /**
     * Clicks on the same view are ignored for this long after a handled click.
     */
    public static final long CLICK_DELAY_MS = 300;

    /**
     * Used when the capture resolution is not known yet.
     */
    public static final float DEFAULT_PREVIEW_ASPECT = 16f / 9f;

    public static final String TAG_WRAP_CONTENT = "wrap_content";

    private ViewUtils()
    {
    }

    public static void visible(View... views)
    {
        setVisibility(View.VISIBLE, views);
    }

    /**
     * VISIBLE when visible is true, GONE otherwise.
     */
    public static void visible(boolean visible, View... views)
    {
        setVisibility(visible ? View.VISIBLE : View.GONE, views);
    }

    public static void gone(View... views)
    {
        setVisibility(View.GONE, views);
    }

    public static void invisible(View... views)
    {
        setVisibility(View.INVISIBLE, views);
    }

    public static boolean isVisible(View view)
    {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static void setVisibility(int visibility, View... views)
    {
        if (views == null)
        {
            return;
        }
        for (View view : views)
        {
            if (view != null && view.getVisibility() != visibility)
            {
                view.setVisibility(visibility);
            }
        }
    }

    public static void registerForClicks(View.OnClickListener listener, View... views)
    {
        for (View view : views)
        {
            if (view != null)
            {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Makes the view ignore clicks for CLICK_DELAY_MS, so a quick second tap does not run the same
     * action twice.
     */
    public static void delayClickHandling(final View view)
    {
        if (view == null || !view.isClickable())
        {
            return;
        }
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), CLICK_DELAY_MS);
    }

    /**
     * A child that already has a parent is detached first. The index is clamped to the child
     * count, so 1 on an empty group appends.
     */
    public static void addView(ViewGroup parent, View child, ViewGroup.LayoutParams params, int index)
    {
        ViewParent currentParent = child.getParent();
        if (currentParent == parent)
        {
            return;
        }
        if (currentParent instanceof ViewGroup)
        {
            ((ViewGroup) currentParent).removeView(child);
        }
        parent.addView(child, Math.min(Math.max(index, 0), parent.getChildCount()), params);
    }

    public static boolean isPortraitOrientation(Context context)
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Short log tag for a class: its simple name cut to the 23 characters Log accepts.
     */
    public static String getTag(Class<?> cls)
    {
        String tag = cls.getSimpleName();
        if (TextUtils.isEmpty(tag))
        {
            tag = cls.getName();
        }
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    /**
     * Colours every occurrence of part in text, in bold when bold is set. A missing or empty part
     * leaves the text plain.
     */
    public static Spannable colorize(String text, String part, int color, boolean bold)
    {
        return colorize(new SpannableString(text == null ? "" : text), part, color, bold);
    }

    /**
     * Adds the spans to the given spannable and returns it, so calls can be chained.
     */
    public static Spannable colorize(Spannable spannable, String part, int color, boolean bold)
    {
        if (TextUtils.isEmpty(part))
        {
            return spannable;
        }
        String text = spannable.toString();
        int start = text.indexOf(part);
        while (start >= 0)
        {
            int end = start + part.length();
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold)
            {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = text.indexOf(part, end);
        }
        return spannable;
    }

    /**
     * "<app name> <pro name>" with the app name in the accent colour and the pro name in green.
     */
    public static Spannable getFilmItProFormattedText(Context context)
    {
        String appName = ResourcesUtils.getString(R.string.app_name);
        String proAppName = ResourcesUtils.getString(R.string.app_name_pro);
        Spannable text = colorize(appName + " " + proAppName, appName,
                ContextCompat.getColor(context, R.color.colorAccent), true);
        return colorize(text, proAppName, ContextCompat.getColor(context, R.color.color_accent_green), true);
    }

    /**
     * Sizes the center point placeholder of a screen shown over the camera like the preview of
     * the main screen: the capture resolution (as oriented for the current orientation) fitted
     * into the display, which stays centred in the placeholder's parent. cutoutSize is taken off
     * the display side the cutout sits on (the height in portrait, the width in landscape). With
     * the "wrap_content" tag, used where the preview is not shown, the placeholder only wraps its
     * content.
     */
    public static void adaptCameraPreviewSize(View rootView, View centerPoint, int cutoutSize)
    {
        if (rootView == null || centerPoint == null || centerPoint.getLayoutParams() == null)
        {
            return;
        }
        ViewGroup.LayoutParams params = centerPoint.getLayoutParams();
        if (TAG_WRAP_CONTENT.equals(centerPoint.getTag()))
        {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            centerPoint.setLayoutParams(params);
            return;
        }
        Context context = rootView.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean portrait = isPortraitOrientation(context);
        int cutout = Math.max(cutoutSize, 0);
        int maxWidth = Math.max(portrait ? metrics.widthPixels : metrics.widthPixels - cutout, 1);
        int maxHeight = Math.max(portrait ? metrics.heightPixels - cutout : metrics.heightPixels, 1);

        // Width over height of the preview; the long side follows the orientation.
        float aspect = getPreviewAspect();
        if (portrait)
        {
            aspect = 1f / aspect;
        }
        // The same fit as AutoFitTextureView: 1080x2340 with 9:16 gives 1080x1920.
        if (maxWidth / aspect <= maxHeight)
        {
            params.width = maxWidth;
            params.height = Math.round(maxWidth / aspect);
        }
        else
        {
            params.width = Math.round(maxHeight * aspect);
            params.height = maxHeight;
        }
        centerPoint.setLayoutParams(params);
    }

    /**
     * Long side over short side of the selected capture resolution.
     */
    private static float getPreviewAspect()
    {
        try
        {
            CaptureConfig.Resolution resolution = FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getVideo().getResolution();
            if (resolution != null && resolution.isValid() && resolution.getHeight() > 0)
            {
                float width = resolution.getWidth();
                float height = resolution.getHeight();
                return Math.max(width, height) / Math.min(width, height);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return DEFAULT_PREVIEW_ASPECT;
    }

    /**
     * Draws the view into a bitmap and writes it as a JPEG to a new photo entry. Returns the
     * photo uri, or null when the view has no size or nothing could be written.
     */
    public static Uri saveViewBitmapToDisk(View view)
    {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0)
        {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        try
        {
            view.draw(new Canvas(bitmap));
            Uri uri = FileUtils.getPhotoFileUri();
            if (uri == null)
            {
                return null;
            }
            ContentResolver resolver = FilmItApp.getInstance().getContentResolver();
            try (OutputStream out = resolver.openOutputStream(uri))
            {
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out))
                {
                    return null;
                }
            }
            return uri;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            bitmap.recycle();
        }
    }
}
