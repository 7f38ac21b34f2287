package com.software.illusions.unlimited.filmit.render.program;

import android.opengl.GLES20;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.render.GlUtil;

/**
 * 3x3 convolution over the external texture. The kernel is uploaded as uKernel and the tap
 * offsets, one texel apart, as uTexOffset. The default kernel sharpens; its weights sum to 1 so
 * brightness is kept.
 */
public class ProgramKernelProcessing extends ProgramExternalTexture {
    /** Size of the kernel. */
    public static final int KERNEL_SIZE = 9;

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "#define KERNEL_SIZE 9\n" +
            "precision highp float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform float uKernel[KERNEL_SIZE];\n" +
            "uniform vec2 uTexOffset[KERNEL_SIZE];\n" +
            "uniform float fadeCoef;\n" +
            "void main() {\n" +
            "    int i = 0;\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    for (i = 0; i < KERNEL_SIZE; i++) {\n" +
            "        vec4 texc = texture2D(sTexture, vTextureCoord + uTexOffset[i]);\n" +
            "        sum += texc * uKernel[i];\n" +
            "    }\n" +
            "    gl_FragColor = sum * fadeCoef;\n" +
            "}\n";

    public int kernelLocation, texOffsetsLocation;

    /**
     * Row-major 3x3 weights, in the same order as texOffsets.
     */
    public final float[] kernel = new float[] {
            0f, -0.5f, 0f,
            -0.5f, 3f, -0.5f,
            0f, -0.5f, 0f
    };
    /**
     * Nine x,y pairs (18 floats), one per kernel tap.
     */
    public float[] texOffsets;

    @Override
    public String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    public void init() {
        super.init();
        kernelLocation = GLES20.glGetUniformLocation(mProgramHandle, "uKernel");
        GlUtil.checkLocation(kernelLocation, "uKernel");
        texOffsetsLocation = GLES20.glGetUniformLocation(mProgramHandle, "uTexOffset");
        GlUtil.checkLocation(texOffsetsLocation, "uTexOffset");

        // The camera texture is in sensor orientation, so height and width are swapped as in
        // ProgramEdgeDetection.
        CaptureConfig.Resolution resolution = FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getVideo().getResolution();
        setTexSize(resolution.getHeight(), resolution.getWidth());
    }

    @Override
    public void draw() {
        super.draw();
        GLES20.glUniform1fv(kernelLocation, KERNEL_SIZE, kernel, 0);
        GlUtil.checkGlError("glUniform1fv");
        GLES20.glUniform2fv(texOffsetsLocation, KERNEL_SIZE, texOffsets, 0);
        GlUtil.checkGlError("glUniform2fv");
    }

    /**
     * Sets the texel size the tap offsets are built from.
     */
    public void setTexSize(int width, int height) {
        float rw = 1.0f / width;
        float rh = 1.0f / height;

        texOffsets = new float[] {
                -rw, -rh, 0f, -rh, rw, -rh,
                -rw, 0f, 0f, 0f, rw, 0f,
                -rw, rh, 0f, rh, rw, rh
        };
    }

    /**
     * Copies KERNEL_SIZE weights; they reach the shader on the next draw.
     */
    public void setKernel(float[] values) {
        if (values.length != KERNEL_SIZE) {
            throw new IllegalArgumentException("Kernel size is " + values.length + " vs. " + KERNEL_SIZE);
        }
        System.arraycopy(values, 0, kernel, 0, KERNEL_SIZE);
    }
}
