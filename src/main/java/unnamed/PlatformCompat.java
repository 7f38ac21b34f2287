/*
 * Static one-line wrappers over Android platform APIs: two permission checks, MediaDescription and
 * PrintAttributes builder setters, and a set of StaticLayout.Builder steps. Each method passes its
 * arguments straight to the matching platform call.
 */
package unnamed;

import android.content.Context;
import android.media.MediaDescription;
import android.net.Uri;
import android.print.PrintAttributes;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public abstract class PlatformCompat {
    public static int checkAccessMediaLocationPermission(Context context){
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the calling process;
        // the same holds for the full-screen-intent check below.
        return context.checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION");
    }

    public static void setMediaUri(MediaDescription.Builder builder, Uri uri){
        builder.setMediaUri(uri);
    }

    public static void setDuplexMode(PrintAttributes.Builder builder, int duplexMode){
        builder.setDuplexMode(duplexMode);
    }

    public static int checkFullScreenIntentPermission(Context context){
        return context.checkSelfPermission("android.permission.USE_FULL_SCREEN_INTENT");
    }

    public static StaticLayout.Builder obtainBuilder(CharSequence source, TextPaint paint, int end){
        // The text runs from index 0 to end of source, and the width is set to Integer.MAX_VALUE
        // so that width alone does not force line breaks.
        return StaticLayout.Builder.obtain(source, 0, end, paint, Integer.MAX_VALUE);
    }

    public static void setHyphenationFrequency(StaticLayout.Builder builder, int hyphenationFrequency){
        builder.setHyphenationFrequency(hyphenationFrequency);
    }

    public static void setLineSpacing(StaticLayout.Builder builder,float add, float mult){
        // add is extra spacing in pixels and mult scales the line height, in that argument order.
        builder.setLineSpacing(add, mult);
    }

    public static void setMaxLines(StaticLayout.Builder builder,int maxLines){
        builder.setMaxLines(maxLines);
    }

    public static void setAlignment(StaticLayout.Builder builder,Layout.Alignment alignment){
        builder.setAlignment(alignment);
    }

    public static void setIncludePad(StaticLayout.Builder builder,boolean includePad){
        builder.setIncludePad(includePad);
    }

    public static void setEllipsize(StaticLayout.Builder builder,TextUtils.TruncateAt ellipsize){
        builder.setEllipsize(ellipsize);
    }

    public static void buildLayout(StaticLayout.Builder builder){
        // The StaticLayout that build returns is neither kept nor returned.
        builder.build();
    }
}
