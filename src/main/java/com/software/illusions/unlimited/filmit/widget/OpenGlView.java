/*
 * A GLSurfaceView fixed to OpenGL ES 2.0; the constructor sets the client version before any
 * renderer can be attached, as GLSurfaceView requires.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class OpenGlView extends GLSurfaceView {
    public OpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setEGLContextClientVersion(2);
    }
}
