/*
 * Draws an ordinary 2D texture clipped to a circle. It keeps the circle uniforms and draw path of
 * ProgramExternalCircleTexture but swaps in a sampler2D shader and the GL_TEXTURE_2D target.
 * Inside the circle the texel is scaled by fadeCoef, a thin ring at the edge ramps alpha up, and
 * outside is fully transparent.
 */
package com.software.illusions.unlimited.filmit.render.program;

import android.opengl.GLES20;

public class Program2dCircleTexture extends ProgramExternalCircleTexture {
    /**
     * Same body as FRAGMENT_SHADER_CIRCLE but with a sampler2D declaration. For example, with
     * aRadius 104 the usable radius is 100, so a fragment at dist 100.2 gives d ≈ 0.998 and alpha
     * ≈ (0.998 - 0.995) / 0.005 ≈ 0.6.
     */
    private static final String FRAGMENT_SHADER =
            "uniform sampler2D sTexture;\n" +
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

    @Override
    public String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    public int getTextureTarget() {
        // Must match the sampler2D in the shader, since the parent reports the external OES
        // target.
        return GLES20.GL_TEXTURE_2D;
    }
}
