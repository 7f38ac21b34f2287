/*
 * Texture view whose aspect fit is sized from a capture resolution, passed in the
 * height-then-width order that setTargetSize takes.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;

import unnamed.CameraLog;

public class CameraTextureView extends AutoFitTextureView {

    public CameraTextureView(Context context) {
        super(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewSize(CaptureConfig.Resolution res) {
        // A null resolution is reported, and the previous target size stays in effect.
        if (res == null) {
            CameraLog.report("setPreviewSize == null", FirebaseCrashlytics.getInstance());
            return;
        }
        setTargetSize(res.getHeight(), res.getWidth());
    }
}
