/*
 * Draws an edge map of an external OES texture with a 3x3 Sobel operator. Each fragment greys its
 * nine neighbours, convolves them with two kernels and outputs one minus the gradient magnitude,
 * so flat areas turn white and edges dark. init allocates the kernels, resolves the uniforms,
 * installs default Sobel weights and sizes the texel offsets from the configured video resolution.
 * draw then uploads the kernels and offsets; this class extends Texture2dProgram directly and has
 * no fadeCoef.
 */
package com.software.illusions.unlimited.filmit.render.program;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.render.GlUtil;
import com.software.illusions.unlimited.filmit.render.Texture2dProgram;

public class ProgramEdgeDetection extends Texture2dProgram {
    /** Size of the kernel. */
    public static final int KERNEL_SIZE = 9;

    /**
     * Kernel index i pairs with offset i, row by row from the top-left neighbour. The default
     * uXKernel weights rows (top -1,-2,-1, bottom 1,2,1), and uYKernel weights columns. For a grey
     * step from 0 on the top row to 1 on the bottom row, sumX = 4 and sumY = 0, so the output is 1
     * - 4, which is black after clamping. A uniform patch gives 0 for both sums, so it stays
     * white.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "#define KERNEL_SIZE 9\n" +
            "precision highp float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +

            "uniform float uXKernel[KERNEL_SIZE];\n" +
            "uniform float uYKernel[KERNEL_SIZE];\n" +
            "uniform vec2 uTexOffset[KERNEL_SIZE];\n" +

            "void main() {\n" +
            "    int i = 0;\n" +
            "    vec4 sumX = vec4(0.0);\n" +
            "        for (i = 0; i < KERNEL_SIZE; i++) {\n" +
            "            vec4 texc = texture2D(sTexture, vTextureCoord + uTexOffset[i]);\n" +
            "            float color = texc.r * 0.3 + texc.g * 0.59 + texc.b * 0.11;\n" +
            "            texc = vec4(color, color, color, 1.0);\n" +
            "            sumX += texc * uXKernel[i];\n" +
            "        }\n" +

            "    vec4 sumY = vec4(0.0);\n" +
            "        for (i = 0; i < KERNEL_SIZE; i++) {\n" +
            "            vec4 texc = texture2D(sTexture, vTextureCoord + uTexOffset[i]);\n" +
            "            float color = texc.r * 0.3 + texc.g * 0.59 + texc.b * 0.11;\n" +
            "            texc = vec4(color, color, color, 1.0);\n" +
            "            sumY += texc * uYKernel[i];\n" +
            "        }\n" +

            "    vec4 sobel = sqrt((sumX * sumX) + (sumY * sumY));\n" +
            "    gl_FragColor = vec4(1.0 - sobel.rgb, 1.0);\n" +
            "}\n";

    /**
     * texOffsetsLocation is only looked up when uXKernel exists; otherwise it is set to -1.
     */
    public int xKernelLocation, yKernelLocation, texOffsetsLocation;

    /**
     * These arrays are allocated in init, and the kernel setters copy into them, so the setters
     * need init to have run first.
     */
    public float[] xKernel, yKernel;
    /**
     * Holds 18 floats, which are nine (x, y) steps in normalized texture coordinates, one per
     * kernel tap.
     */
    public float[] texOffsets;

    @Override
    public void draw() {
        // Offsets are sent under either kernel branch, so they reach the shader whenever a kernel
        // uniform exists.
        if (xKernelLocation >= 0) {
            GLES20.glUniform1fv(xKernelLocation, KERNEL_SIZE, xKernel, 0);
            GLES20.glUniform2fv(texOffsetsLocation, KERNEL_SIZE, texOffsets, 0);
        }
        if (yKernelLocation >= 0) {
            GLES20.glUniform1fv(yKernelLocation, KERNEL_SIZE, yKernel, 0);
            GLES20.glUniform2fv(texOffsetsLocation, KERNEL_SIZE, texOffsets, 0);
        }
    }

    @Override
    public String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    public void init() {
        super.init();
        xKernel = new float[KERNEL_SIZE];
        yKernel = new float[KERNEL_SIZE];

        xKernelLocation = GLES20.glGetUniformLocation(mProgramHandle, "uXKernel");
        yKernelLocation = GLES20.glGetUniformLocation(mProgramHandle, "uYKernel");
        // Only uXKernel decides whether the offsets uniform is resolved; uYKernel is checked
        // separately in draw.
        if (xKernelLocation < 0) {
            // no kernel in this one
            xKernelLocation = texOffsetsLocation = -1;
        } else {
            // get the location of the texture offsets uniform
            texOffsetsLocation = GLES20.glGetUniformLocation(mProgramHandle, "uTexOffset");
            GlUtil.checkLocation(texOffsetsLocation, "uTexOffset");
        }

        // Initialize default kernel
        setXKernel(new float[] { -1.0f, -2.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 2.0f, 1.0f});
        setYKernel(new float[] { -1.0f, 0.0f, 1.0f, -2.0f, 0.0f, 2.0f, -1.0f, 0.0f, 1.0f});

        // The step size comes from the configured video resolution, not from the texture. Height
        // is passed as the width argument, so the resolution's height sets the horizontal step.
        CaptureConfig.Resolution resolution = FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getVideo().getResolution();
        setTexSize(resolution.getHeight(), resolution.getWidth());
    }

    @Override
    public int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    /**
     * Sets the texture size.
     */
    public void setTexSize(int width, int height) {
        // A texel in normalized coordinates is 1/size: width 1920 gives rw ≈ 0.00052. A size of 0
        // yields infinite offsets, because float division does not throw.
        float rw = 1.0f / width;
        float rh = 1.0f / height;

        // Three rows of three (x, y) pairs, ordered top to bottom and left to right around the
        // centre texel (0, 0).
        texOffsets = new float[] {
                -rw, -rh, 0f, -rh, rw, -rh,
                -rw, 0f, 0f, 0f, rw, 0f,
                -rw, rh, 0f, rh, rw, rh
        };
    }

    /**
     * Configures the convolution filter values.
     *
     * @param values Filter values; must be KERNEL_SIZE elements.
     */
    public void setXKernel(float[] values) {
        // Exactly nine values are required; they are copied into the existing array, so the
        // reference draw uploads stays the same.
        if (values.length != KERNEL_SIZE) {
            throw new IllegalArgumentException("Kernel size is " + values.length +
                    " vs. " + KERNEL_SIZE);
        }
        System.arraycopy(values, 0, xKernel, 0, KERNEL_SIZE);
    }

    /**
     * Configures the convolution filter values.
     *
     * @param values Filter values; must be KERNEL_SIZE elements.
     */
    public void setYKernel(float[] values) {
        // This check and copy follow the same rules as setXKernel.
        if (values.length != KERNEL_SIZE) {
            throw new IllegalArgumentException("Kernel size is " + values.length +
                    " vs. " + KERNEL_SIZE);
        }
        System.arraycopy(values, 0, yKernel, 0, KERNEL_SIZE);
    }
}
