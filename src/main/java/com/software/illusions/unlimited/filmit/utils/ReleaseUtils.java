/*
 * Compile-time switches that choose how photos are captured and stored and whether screenshot or
 * promo-video capture modes are on.
 */
package com.software.illusions.unlimited.filmit.utils;

public class ReleaseUtils {

    public static final boolean USE_PNG_PHOTO = false;
    public static final boolean PHOTO_CAPTURE_CAMERA_API = false;

    public static final boolean PHOTO_CAPTURE_OPENGL = true;

    public static final boolean CAPTURE_SCREENSHOT = false;

    public static final boolean CAPTURE_PROMO_VIDEO = false;
}
