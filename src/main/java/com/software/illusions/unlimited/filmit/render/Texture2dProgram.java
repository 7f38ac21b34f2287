package com.software.illusions.unlimited.filmit.render;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GL program that draws a texture through an MVP matrix and a texture matrix. Subclasses give the
 * fragment shader (and the texture target it samples), look up their own uniforms in init() after
 * super.init(), and upload them in draw(), which runs with the program in use just before the
 * vertices are drawn.
 * <p>
 * The program is built lazily on the first draw, or by create(), on the thread whose EGL context
 * is current. Constructors do no GL work.
 */
public abstract class Texture2dProgram {
    public static final String TAG = "Texture2dProgram";

    /**
     * Shared by all programs: the position goes through the MVP matrix and the texture coordinate
     * through the texture matrix.
     */
    public static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    public int mProgramHandle;
    public int muMVPMatrixLoc;
    public int muTexMatrixLoc;
    public int maPositionLoc;
    public int maTextureCoordLoc;

    /**
     * Multiplier of the output colour for shaders that declare fadeCoef; 1 leaves it unchanged.
     */
    public volatile float fadeCoef = 1f;

    public abstract String getFragmentShader();

    public String getVertexShader() {
        return VERTEX_SHADER;
    }

    /**
     * GL_TEXTURE_2D here; programs sampling a SurfaceTexture return GL_TEXTURE_EXTERNAL_OES.
     */
    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Compiles and links the shaders and looks up the common attributes and uniforms.
     */
    public void init() {
        mProgramHandle = GlUtil.createProgram(getVertexShader(), getFragmentShader());
        if (mProgramHandle == 0) {
            throw new RuntimeException("Unable to create program " + getClass().getSimpleName());
        }

        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        GlUtil.checkLocation(maTextureCoordLoc, "aTextureCoord");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
        GlUtil.checkLocation(muTexMatrixLoc, "uTexMatrix");
    }

    /**
     * Builds the program if it has not been built yet. Needs a current context.
     */
    public void create() {
        if (mProgramHandle == 0) {
            init();
        }
    }

    public boolean isCreated() {
        return mProgramHandle != 0;
    }

    /**
     * Uploads the subclass uniforms. Called by the full draw with the program in use.
     */
    public void draw() {
    }

    /**
     * Draws vertexCount vertices of a triangle strip with textureId bound to unit 0.
     *
     * @param mvpMatrix       4x4 model/view/projection matrix
     * @param vertexBuffer    vertex positions
     * @param firstVertex     index of the first vertex
     * @param vertexCount     number of vertices
     * @param coordsPerVertex coordinates per vertex (2 or 3)
     * @param vertexStride    bytes from one vertex to the next
     * @param texMatrix       4x4 texture coordinate transform
     * @param texBuffer       texture coordinates, 2 per vertex
     * @param textureId       texture to sample, of getTextureTarget()
     * @param texStride       bytes from one texture coordinate to the next
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex,
            int vertexCount, int coordsPerVertex, int vertexStride,
            float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        if (mProgramHandle == 0) {
            init();
        }
        GlUtil.checkGlError("draw start");

        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");

        int target = getTextureTarget();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        GlUtil.checkGlError("glVertexAttribPointer");

        draw();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        GlUtil.checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }

    public float getFadeCoef() {
        return fadeCoef;
    }

    public void setFadeCoef(float fadeCoef) {
        this.fadeCoef = fadeCoef;
    }

    /**
     * Deletes the program. Needs the context it was built in to be current. A later draw builds it
     * again.
     */
    public void release() {
        if (mProgramHandle != 0) {
            GLES20.glDeleteProgram(mProgramHandle);
            mProgramHandle = 0;
        }
    }
}
