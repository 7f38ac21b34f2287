/*
 * Static shortcuts that read resources through FilmItApp.getInstance(), so callers need no Context
 * of their own. Also converts between dp and px and colors part of a TextView's text through
 * ViewUtils.colorize. Holds shared sentinel and layout-mode constants, several of which have the
 * same value.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Dimension;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class ResourcesUtils {

    public static final float HALF = 0.5f;

    public static final String EMPTY_STRING = "";

    public static final int UNDEFINED = -1;

    /**
     * AUTO, WRAP, SAME and FIRST all equal 0, so these constants cannot be told apart by value.
     */
    public static final int AUTO = 0;
    public static final int WRAP = 0;
    public static final int FILL = 1;
    public static final int EQUAL = 2;

    public static final int SAME = 0;
    public static final int FIRST = 0;

    /**
     * Multiplies by display density and does not round; at density 2.75, 16 dp gives 44 px.
     */
    public static float convertDpToPx(float dp) {
        return dp * FilmItApp.getInstance().getResources().getDisplayMetrics().density;
    }

    public static float convertPxToDp(float px) {
        return px / FilmItApp.getInstance().getResources().getDisplayMetrics().density;
    }

    @ColorInt
    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(FilmItApp.getInstance(), resId);
    }

    @Dimension
    public static int getDimen(@DimenRes int resId) {
        // getDimensionPixelSize rounds the dimension to whole pixels.
        return FilmItApp.getInstance().getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return AppCompatResources.getDrawable(FilmItApp.getInstance(), resId);
    }

    public static int getInt(@IntegerRes int resId) {
        return FilmItApp.getInstance().getResources().getInteger(resId);
    }

    public static String getString(@StringRes int resId) {
        return FilmItApp.getInstance().getString(resId);
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        return FilmItApp.getInstance().getString(resId, formatArgs);
    }

    public static ArrayList<String> getStringArray(@ArrayRes int id) {
        String[] stringArray = FilmItApp.getInstance().getResources().getStringArray(id);
        // Copied into a new ArrayList so callers can add or remove items, which the fixed-size
        // Arrays.asList view would refuse.
        return new ArrayList<>(Arrays.asList(stringArray));
    }

    public static CharSequence getText(@StringRes int resId) {
        return FilmItApp.getInstance().getText(resId);
    }

    /**
     * The split breaks before and after each . ! ? or double quote, so punctuation becomes
     * separate pieces. "Ready. Go now!" splits into ["Ready", ".", " Go now", "!"], and
     * parts[length - 2] highlights " Go now" in warning_color. The text needs at least one such
     * mark so that the array has two pieces.
     */
    public static void highlightLastSentence(@NonNull TextView textView) {
        String txt = textView.getText().toString();
        String[] parts = txt.split("(?=[.!?\"])|(?<=[.!?\"])");
        textView.setText(ViewUtils.colorize(
                txt, parts[parts.length - 2], ContextCompat.getColor(textView.getContext(), R.color.warning_color), false));
    }

    public static void highlightText(@NonNull TextView textView, @NonNull String subText, @ColorInt int color) {
        String txt = textView.getText().toString();
        textView.setText(ViewUtils.colorize(txt, subText, color, false));
    }

    @ColorInt
    public static int getColor(@ColorRes int resId, @NonNull Context context) {
        return ContextCompat.getColor(context, resId);
    }
}
