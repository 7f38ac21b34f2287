package com.software.illusions.unlimited.filmit.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.TextUtils;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.render.GlUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Texture creation, upload and deletion, plus bitmap decoding for overlays and LUTs. The GL
 * methods need a current EGL context; loadBitmap does not and may run on any thread.
 */
public class TextureUtils {

    /**
     * Longest side of a decoded bitmap. Larger images are subsampled by powers of two so the
     * texture stays within what GLES devices accept.
     */
    public static final int MAX_BITMAP_SIZE = 4096;

    private TextureUtils() {
    }

    /**
     * A GL texture with the pixel size of its image.
     */
    public static class TextureWrapper {
        public final int textureId;
        public int width;
        public int height;

        public TextureWrapper(int textureId, int width, int height) {
            this.textureId = textureId;
            this.width = width;
            this.height = height;
        }

        public int getTextureId() {
            return textureId;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Height over width, e.g. 0.5625 for 1920x1080.
         */
        public float getAspect() {
            return height / (float) width;
        }
    }

    /**
     * New GL_TEXTURE_EXTERNAL_OES texture with linear filtering and clamped edges, for a
     * SurfaceTexture.
     */
    public static int createOesTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GlUtil.checkGlError("glGenTextures");

        int texId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GlUtil.checkGlError("glBindTexture " + texId);

        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("glTexParameter");
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return texId;
    }

    public static void deleteTexture(int textureId) {
        int[] textures = new int[] {textureId};
        GLES20.glDeleteTextures(1, textures, 0);
        GlUtil.checkGlError("glDeleteTextures");
    }

    /**
     * Decodes the image behind uri (content:, file:, android.resource: or a plain path), scaled
     * down by powers of two to at most MAX_BITMAP_SIZE. Returns null when it can't be read.
     */
    public static Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = openStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (options.outWidth / sampleSize > MAX_BITMAP_SIZE || options.outHeight / sampleSize > MAX_BITMAP_SIZE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (InputStream in = openStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static InputStream openStream(Uri uri) throws Exception {
        if (TextUtils.isEmpty(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        ContentResolver resolver = FilmItApp.getInstance().getContentResolver();
        return resolver.openInputStream(uri);
    }

    /**
     * Uploads bitmap into a new GL_TEXTURE_2D. With mipMap, the mipmap chain is generated and
     * minification filters through it. The bitmap is not recycled.
     */
    public static TextureWrapper loadTexture(Bitmap bitmap, boolean mipMap) {
        int textureId = genTexture2d(mipMap);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GlUtil.checkGlError("texImage2D");
        if (mipMap) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            GlUtil.checkGlError("glGenerateMipmap");
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return new TextureWrapper(textureId, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Uploads tightly packed RGBA pixels (as Bitmap.copyPixelsToBuffer gives for ARGB_8888) into a
     * new GL_TEXTURE_2D without mipmaps.
     */
    public static TextureWrapper loadTexture(ByteBuffer buffer, int width, int height) {
        int textureId = genTexture2d(false);
        buffer.position(0);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        GlUtil.checkGlError("glTexImage2D");
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return new TextureWrapper(textureId, width, height);
    }

    /**
     * Replaces the image of an existing texture with bitmap. The same size is updated in place;
     * another size re-specifies the texture and the wrapper takes the new size. Nothing happens
     * without a texture.
     */
    public static void updateTexture(TextureWrapper wrapper, Bitmap bitmap, boolean mipMap) {
        if (wrapper == null || bitmap == null || wrapper.textureId <= 0) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, wrapper.textureId);
        if (bitmap.getWidth() == wrapper.width && bitmap.getHeight() == wrapper.height) {
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        } else {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            wrapper.width = bitmap.getWidth();
            wrapper.height = bitmap.getHeight();
        }
        GlUtil.checkGlError("updateTexture");
        if (mipMap) {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            GlUtil.checkGlError("glGenerateMipmap");
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Generates and binds a GL_TEXTURE_2D with linear filtering and clamped edges.
     */
    private static int genTexture2d(boolean mipMap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GlUtil.checkGlError("glGenTextures");
        int textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                mipMap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("glTexParameter");
        return textureId;
    }
}
