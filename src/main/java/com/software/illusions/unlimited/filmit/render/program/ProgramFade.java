/*
 * Base for programs whose shader multiplies its output by a fadeCoef uniform. init resolves the
 * uniform after Texture2dProgram.init, and draw uploads the inherited fadeCoef when the uniform
 * exists. If the uniform is missing and shouldCheckOpenGlParams returns true, checkOpenGlParams
 * logs to Crashlytics and flags the session. shouldCheckOpenGlParams returns false here, so this
 * only happens in subclasses that override it.
 */
package com.software.illusions.unlimited.filmit.render.program;

import android.opengl.GLES20;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.render.GlUtil;
import com.software.illusions.unlimited.filmit.render.Texture2dProgram;
import com.software.illusions.unlimited.filmit.utils.DebugUtils;

public abstract class ProgramFade extends Texture2dProgram {

    public int fadeCoefLocation;

    @Override
    public void draw() {
        // A negative location means the shader has no fadeCoef, so nothing is uploaded.
        if (fadeCoefLocation >= 0) {
            GLES20.glUniform1f(fadeCoefLocation, fadeCoef);
            GlUtil.checkGlError("glUniform1f");
        }
    }

    public boolean shouldCheckOpenGlParams() {
        return false;
    }

    public void checkOpenGlParams() {
        String location = "location";
        String value = "fadeCoefLocation";
        String msg = "checkOpenGlParams:";
        FirebaseCrashlytics inst = FirebaseCrashlytics.getInstance();
        inst.log(location + ":" + value);
        // The exception is only recorded as a non-fatal report and never thrown, so rendering
        // continues.
        inst.recordException(new Exception(msg));

        FilmItApp.getSession().setNoOpenGlParams(true);
        DebugUtils.log(this, msg + "true:" + getClass().getSimpleName(), true);
    }

    @Override
    public void init() {
        super.init();
        fadeCoefLocation = GLES20.glGetUniformLocation(mProgramHandle, "fadeCoef");
        if (fadeCoefLocation >= 0) {
            GlUtil.checkLocation(fadeCoefLocation, "fadeCoef");
        } else {
            // The check runs only when the uniform is absent and a subclass has enabled it.
            if (shouldCheckOpenGlParams()) {
                checkOpenGlParams();
            }
        }
    }

}
