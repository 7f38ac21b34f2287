/*
 * Draws an external OES texture masked to a circle. Because the shader compares against
 * gl_FragCoord, the centre and radius are in framebuffer pixels. calculate stores the circle, and
 * draw uploads it after ProgramFade has sent fadeCoef. getFragmentShader prefixes the extension
 * directive and sampler declaration to a shared body, which lets a subclass reuse the same circle
 * logic with another sampler.
 */
package com.software.illusions.unlimited.filmit.render.program;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.software.illusions.unlimited.filmit.render.GlUtil;

public class ProgramExternalCircleTexture extends ProgramFade {
    /**
     * The sampler is declared by the caller's prefix. The usable radius is aRadius - 4 pixels, and
     * fragments with d between 0.995 and 1 fade in alpha. For aRadius 200, the fade band runs from
     * dist 196 to about 196.98, roughly one pixel wide. A zero distance is replaced by 1 to avoid
     * dividing by zero.
     */
    protected static final String FRAGMENT_SHADER_CIRCLE =
            "precision highp float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform vec2 aCirclePosition;\n" +
            "uniform float aRadius;\n" +
            "const float threshold = 0.005;\n" +
            "uniform float fadeCoef;\n" +
            "void main() \n" +
            "{ \n" +
            "   float d, dist;\n" +
            "   float dr = 4.0;\n" +
            "   float radius = aRadius - dr;\n" +
            "   dist = distance(aCirclePosition, gl_FragCoord.xy);\n" +
            "   if(dist == 0.)\n" +
            "       dist = 1.;\n" +
            "   d = radius / dist;\n" +
            "   if(d >= 1.)\n" +
            "        gl_FragColor = texture2D(sTexture, vTextureCoord) * fadeCoef;\n" +
            "   else if(d >= 1. - threshold) \n" +
            "   {\n" +
            "        float a = (d - (1. - threshold)) / threshold;\n" +
            "        vec4 aColor = texture2D(sTexture, vTextureCoord) * fadeCoef;\n" +
            "        gl_FragColor = vec4(aColor.r, aColor.g, aColor.b, a);\n" +
            "    }\n" +
            "    else\n" +
            "        gl_FragColor = vec4(0., 0., 0., 0.);\n" +
            "} \n";

    public float radius;
    /**
     * This array is final, so its reference never changes; calculate overwrites its two elements
     * in place.
     */
    public final float[] circlePosition = new float[2];

    public int circlePositionLocation, radiusLocation;

    /**
     * Only stores the values; they reach the shader on the next draw.
     */
    public void calculate(float radius, float x, float y) {
        this.radius = radius;
        this.circlePosition[0] = x;
        this.circlePosition[1] = y;
    }

    @Override
    public String getFragmentShader() {
        // The #extension directive must come before any non-preprocessor tokens in GLSL ES, which
        // is why it leads the prefix.
        return "#extension GL_OES_EGL_image_external : require\n" +
                "uniform samplerExternalOES sTexture;\n" +
                FRAGMENT_SHADER_CIRCLE;
    }

    @Override
    public void init() {
        super.init();

        radiusLocation = GLES20.glGetUniformLocation(mProgramHandle, "aRadius");
        if (radiusLocation >= 0) {
            GlUtil.checkLocation(radiusLocation, "aRadius");
        }

        circlePositionLocation  = GLES20.glGetUniformLocation(mProgramHandle, "aCirclePosition");
        if (circlePositionLocation >= 0) {
            GlUtil.checkLocation(circlePositionLocation, "aCirclePosition");
        }
    }

    @Override
    public void draw() {
        super.draw();

        if (radiusLocation >= 0) {
            GLES20.glUniform1f(radiusLocation, radius);
            GlUtil.checkGlError("glUniform1f");
        }

        if (circlePositionLocation >= 0) {
            GLES20.glUniform2fv(circlePositionLocation, 1, circlePosition, 0);
        }
    }

    @Override
    public int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

}
