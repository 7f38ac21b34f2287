package com.software.illusions.unlimited.filmit.render.program;

import android.opengl.GLES11Ext;

import com.software.illusions.unlimited.filmit.utils.TextureUtils;

/**
 * Draws an external OES texture (a SurfaceTexture fed by the camera or a decoder), multiplied by
 * fadeCoef. The program can also own the OES texture: createTextureObject() makes it and release()
 * deletes it.
 */
public class ProgramExternalTexture extends ProgramFade {

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform float fadeCoef;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord) * fadeCoef;\n" +
            "}\n";

    /**
     * The OES texture made by createTextureObject, 0 when there is none.
     */
    public int externalTextureName;

    @Override
    public String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    public int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    /**
     * Makes a new OES texture owned by this program and returns its name. Needs a current context.
     */
    public int createTextureObject() {
        externalTextureName = TextureUtils.createOesTextureObject();
        return externalTextureName;
    }

    /**
     * Builds the program and, if there is none yet, the OES texture.
     */
    @Override
    public void create() {
        super.create();
        if (externalTextureName == 0) {
            createTextureObject();
        }
    }

    public int getExternalTextureName() {
        return externalTextureName;
    }

    @Override
    public void release() {
        super.release();
        if (externalTextureName != 0) {
            TextureUtils.deleteTexture(externalTextureName);
            externalTextureName = 0;
        }
    }
}
