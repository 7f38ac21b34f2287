package com.software.illusions.unlimited.filmit.render.program;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;

import com.software.illusions.unlimited.filmit.render.GlUtil;
import com.software.illusions.unlimited.filmit.utils.TextureUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * Colour lookup on the external texture. The LUT image holds N blue slices of N x N red/green
 * cells, laid out in rows of tiles: a 512x512 image is 64 levels in 8x8 tiles, a 1024x32 strip is
 * 32 levels in one row. The two nearest blue slices are sampled and mixed, and the result is mixed
 * with the source by intensity.
 */
public class ProgramLutFilter extends ProgramExternalTexture {

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform sampler2D sLut;\n" +
            "uniform vec3 uLutGrid;\n" +
            "uniform float intensity;\n" +
            "uniform float fadeCoef;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "    float levels = uLutGrid.x;\n" +
            "    float blue = clamp(color.b, 0.0, 1.0) * (levels - 1.0);\n" +
            "    float b0 = floor(blue);\n" +
            "    float b1 = min(b0 + 1.0, levels - 1.0);\n" +
            "    vec2 tile0 = vec2(mod(b0, uLutGrid.y), floor((b0 + 0.5) / uLutGrid.y));\n" +
            "    vec2 tile1 = vec2(mod(b1, uLutGrid.y), floor((b1 + 0.5) / uLutGrid.y));\n" +
            "    vec2 cell = (clamp(color.rg, 0.0, 1.0) * (levels - 1.0) + 0.5) / levels;\n" +
            "    vec2 grid = uLutGrid.yz;\n" +
            "    vec4 c0 = texture2D(sLut, (tile0 + cell) / grid);\n" +
            "    vec4 c1 = texture2D(sLut, (tile1 + cell) / grid);\n" +
            "    vec3 lut = mix(c0.rgb, c1.rgb, blue - b0);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, lut, intensity), color.a) * fadeCoef;\n" +
            "}\n";

    public final String lutUri;
    /**
     * Decoded in the constructor, uploaded and dropped in init. Null when the image can't be read;
     * the filter then passes the picture through.
     */
    public Bitmap lutBitmap;
    public int lutTextureId;
    public int levels, tilesX, tilesY;
    public int lutSamplerLocation, lutGridLocation, intensityLocation;

    /**
     * 0 shows the source, 1 the full lookup.
     */
    @Getter
    @Setter
    public volatile float intensity = 1f;

    /**
     * @param lutUri URI string of the LUT image
     */
    public ProgramLutFilter(String lutUri) {
        this.lutUri = lutUri;
        lutBitmap = TextureUtils.loadBitmap(Uri.parse(lutUri));
        if (lutBitmap != null) {
            int width = lutBitmap.getWidth(), height = lutBitmap.getHeight();
            levels = Math.round((float) Math.cbrt((double) width * height));
            tilesX = Math.max(1, width / Math.max(1, levels));
            tilesY = Math.max(1, height / Math.max(1, levels));
        }
    }

    @Override
    public String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    public void init() {
        super.init();
        lutSamplerLocation = GLES20.glGetUniformLocation(mProgramHandle, "sLut");
        GlUtil.checkLocation(lutSamplerLocation, "sLut");
        lutGridLocation = GLES20.glGetUniformLocation(mProgramHandle, "uLutGrid");
        GlUtil.checkLocation(lutGridLocation, "uLutGrid");
        intensityLocation = GLES20.glGetUniformLocation(mProgramHandle, "intensity");
        GlUtil.checkLocation(intensityLocation, "intensity");

        if (lutBitmap != null && lutTextureId == 0) {
            // No mipmaps: neighbouring tiles would bleed into each other.
            lutTextureId = TextureUtils.loadTexture(lutBitmap, false).getTextureId();
            lutBitmap.recycle();
            lutBitmap = null;
        }
    }

    @Override
    public void draw() {
        super.draw();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTextureId);
        GLES20.glUniform1i(lutSamplerLocation, 1);
        GLES20.glUniform3f(lutGridLocation, Math.max(levels, 2), tilesX, tilesY);
        // Without a LUT texture the sampler reads black, so the lookup is switched off.
        GLES20.glUniform1f(intensityLocation, lutTextureId != 0 ? intensity : 0f);
        GlUtil.checkGlError("lut uniforms");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void release() {
        super.release();
        if (lutTextureId != 0) {
            TextureUtils.deleteTexture(lutTextureId);
            lutTextureId = 0;
        }
        if (lutBitmap != null) {
            lutBitmap.recycle();
            lutBitmap = null;
        }
    }
}
