/*
 * Draws a plain 2D texture with every channel, alpha included, multiplied by fadeCoef, which
 * ProgramFade uploads on each draw.
 */
package com.software.illusions.unlimited.filmit.render.program;

public class Program2dTexture extends ProgramFade {

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform float fadeCoef;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord) * fadeCoef;\n" +
            "}\n";

    @Override
    public String getFragmentShader() {
        return FRAGMENT_SHADER;
    }
}
