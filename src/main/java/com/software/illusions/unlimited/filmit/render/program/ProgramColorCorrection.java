/*
 * Samples an external OES texture and grades it with gamma, brightness, saturation, contrast and
 * vibrance, then scales the result by fadeCoef. The five settings are volatile fields that any
 * thread may write. draw reads them and uploads them as uniforms after super.draw has sent the
 * parent's uniforms. init must run before draw, because it resolves the uniform locations from
 * mProgramHandle after super.init.
 */
package com.software.illusions.unlimited.filmit.render.program;

import android.opengl.GLES20;

import com.software.illusions.unlimited.filmit.render.GlUtil;

import lombok.Getter;
import lombok.Setter;

public class ProgramColorCorrection extends ProgramExternalTexture {

    /**
     * These five values are sent unchanged, and the shader doubles brightness, saturation and
     * contrast. So 0.5 is neutral: color * 1, mix(luma, c, 1) = c and mix(0.5, c, 1) = c. Gamma 1
     * gives pow(x, 1) = x, and vibrance 0 makes the vibrance mix amount 0, so the defaults leave
     * the image unchanged.
     */
    @Getter
    @Setter
    public volatile float saturation = 0.5f;
    @Getter
    @Setter
    public volatile float brightness = 0.5f;
    @Getter
    @Setter
    public volatile float contrast = 0.5f;
    @Getter
    @Setter
    public volatile float gamma = 1f;
    @Getter
    @Setter
    public volatile float vibrance = 0f;

    /**
     * The order of steps is gamma first, then brightness scaling, then saturation as a mix toward
     * Rec. 709 luma, then contrast as a mix toward 0.5 grey, then vibrance. Vibrance uses amt =
     * (max - average) * (-vibrance * 3). For (0.6, 0.4, 0.2) with vibrance 0.1, amt = -0.06, so g
     * becomes 0.388 and b becomes 0.176: channels move away from the maximum. Texel alpha is kept,
     * and then the whole vec4 is multiplied by fadeCoef.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform float fadeCoef;\n" +
            "uniform float contrast;\n" +
            "uniform float saturation;\n" +
            "uniform float brightness;\n" +
            "uniform float gamma;\n" +
            "uniform float vibrance;\n" +
            "vec3 ContrastSaturationBrightness(vec3 color, float brt, float sat, float con)\n" +
            "{\n" +
            "// Increase or decrease theese values to adjust r, g and b color channels seperately\n" +
            "const float AvgLumR = 0.5;\n" +
            "const float AvgLumG = 0.5;\n" +
            "const float AvgLumB = 0.5;\n" +
            "const vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);\n" +
            "vec3 AvgLumin  = vec3(AvgLumR, AvgLumG, AvgLumB);\n" +
            "vec3 brtColor  = color * brt;\n" +
            "vec3 intensity = vec3(dot(brtColor, LumCoeff));\n" +
            "vec3 satColor  = mix(intensity, brtColor, sat);\n" +
            "vec3 conColor  = mix(AvgLumin, satColor, con);\n" +
            "lowp float average = (conColor.r + conColor.g + conColor.b) / 3.0;\n" +
            "lowp float mx = max(conColor.r, max(conColor.g, conColor.b));\n" +
            "lowp float amt = (mx - average) * (-vibrance * 3.0);\n" +
            "conColor.rgb = mix(conColor.rgb, vec3(mx), amt);\n" +
            "return conColor;\n" +
            "}\n" +
            "void main() {\n" +
            "vec4 color   = texture2D(sTexture, vTextureCoord);\n" +
            "vec3 rgb     = pow(color.rgb, vec3(1.0 / gamma));\n" +
            "vec3 col_rgb = ContrastSaturationBrightness(rgb.rgb, brightness * 2.0, saturation * 2.0, contrast * 2.0);\n" +
            "gl_FragColor = vec4(col_rgb.rgb, color.a) * fadeCoef;\n" +
            "}\n";

    /**
     * A location stays negative when the linked program has no such uniform, and draw then skips
     * that upload.
     */
    public int saturationLocation, brightnessLocation, contrastLocation, gammaLocation, vibranceLocation;


    @Override
    public String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    public void init() {
        // The parent's init runs first so that mProgramHandle is set before the uniform lookups
        // below.
        super.init();
        saturationLocation = GLES20.glGetUniformLocation(mProgramHandle, "saturation");
        if (saturationLocation >= 0) {
            GlUtil.checkLocation(saturationLocation, "saturation");
        }
        brightnessLocation = GLES20.glGetUniformLocation(mProgramHandle, "brightness");
        if (brightnessLocation >= 0) {
            GlUtil.checkLocation(brightnessLocation, "brightness");
        }
        contrastLocation = GLES20.glGetUniformLocation(mProgramHandle, "contrast");
        if (contrastLocation >= 0) {
            GlUtil.checkLocation(contrastLocation, "contrast");
        }
        gammaLocation = GLES20.glGetUniformLocation(mProgramHandle, "gamma");
        if (gammaLocation >= 0) {
            GlUtil.checkLocation(gammaLocation, "gamma");
        }
        vibranceLocation = GLES20.glGetUniformLocation(mProgramHandle, "vibrance");
        if (vibranceLocation >= 0) {
            GlUtil.checkLocation(vibranceLocation, "vibrance");
        }
    }

    @Override
    public void draw() {
        // The parent's uniforms are uploaded first, and then this class's grading values.
        super.draw();
        if (saturationLocation >= 0) {
            GLES20.glUniform1f(saturationLocation, saturation);
            GlUtil.checkGlError("glUniform1f");
        }
        if (brightnessLocation >= 0) {
            GLES20.glUniform1f(brightnessLocation, brightness);
            GlUtil.checkGlError("glUniform1f");
        }
        if (contrastLocation >= 0) {
            GLES20.glUniform1f(contrastLocation, contrast);
            GlUtil.checkGlError("glUniform1f");
        }
        if (gammaLocation >= 0) {
            GLES20.glUniform1f(gammaLocation, gamma);
            GlUtil.checkGlError("glUniform1f");
        }
        if (vibranceLocation >= 0) {
            GLES20.glUniform1f(vibranceLocation, vibrance);
            GlUtil.checkGlError("glUniform1f");
        }
    }
}
