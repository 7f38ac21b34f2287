package com.software.illusions.unlimited.filmit.render;

import android.opengl.Matrix;

/**
 * A textured Drawable2d placed in pixel space: position is the centre, scale the size in pixels,
 * rotations are in degrees. The projection passed to draw maps pixels to clip space.
 */
public class Sprite2d {
    public final Drawable2d drawable;
    public int textureId = -1;
    public float angle;
    public float angleX;
    public float angleY;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float posX;
    public float posY;

    public final float[] modelViewMatrix = new float[16];
    public boolean matrixReady;

    public final float[] texMatrix = new float[16];
    public final float[] scratchMatrix = new float[16];
    public final float[] mirrorTexMatrix = new float[16];

    public Sprite2d(Drawable2d drawable) {
        this.drawable = drawable;
        Matrix.setIdentityM(texMatrix, 0);
    }

    /**
     * Model matrix: translate · flatten z · rotate z · rotate x · rotate y · scale. The z
     * flattening keeps quads turned about x or y inside the -1..1 depth range of the orthographic
     * projections, so they shrink along that axis instead of being clipped.
     */
    public void recomputeMatrix() {
        float[] m = modelViewMatrix;
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, posX, posY, 0.0f);
        Matrix.scaleM(m, 0, 1.0f, 1.0f, 0.0f);
        if (angle != 0.0f) {
            Matrix.rotateM(m, 0, angle, 0.0f, 0.0f, 1.0f);
        }
        if (angleX != 0.0f) {
            Matrix.rotateM(m, 0, angleX, 1.0f, 0.0f, 0.0f);
        }
        if (angleY != 0.0f) {
            Matrix.rotateM(m, 0, angleY, 0.0f, 1.0f, 0.0f);
        }
        Matrix.scaleM(m, 0, scaleX, scaleY, 1.0f);
        matrixReady = true;
    }

    public float[] getModelViewMatrix() {
        if (!matrixReady) {
            recomputeMatrix();
        }
        return modelViewMatrix;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        matrixReady = false;
    }

    public void setPosition(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
        matrixReady = false;
    }

    /**
     * Rotation about the z axis in degrees, counter-clockwise. Normalised to 0..360.
     */
    public void setRotation(int angle) {
        this.angle = normalize(angle);
        matrixReady = false;
    }

    public void setRotationX(int angle) {
        this.angleX = normalize(angle);
        matrixReady = false;
    }

    public void setRotationY(int angle) {
        this.angleY = normalize(angle);
        matrixReady = false;
    }

    private static float normalize(float angle) {
        while (angle >= 360.0f) {
            angle -= 360.0f;
        }
        while (angle <= -360.0f) {
            angle += 360.0f;
        }
        return angle;
    }

    public void setTexture(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Copies the texture transform; null goes back to the identity.
     */
    public void setTexMatrix(float[] matrix) {
        if (matrix == null) {
            Matrix.setIdentityM(texMatrix, 0);
        } else {
            System.arraycopy(matrix, 0, texMatrix, 0, texMatrix.length);
        }
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Draws the sprite with program.
     *
     * @param projectionMatrix pixel-to-clip projection
     * @param mirror           mirror the picture horizontally (front camera)
     * @param portrait         the source texture is turned 90° by its texture matrix, so the
     *                         horizontal mirror is applied to t instead of s
     */
    public void draw(Texture2dProgram program, float[] projectionMatrix, boolean mirror, boolean portrait) {
        Matrix.multiplyMM(scratchMatrix, 0, projectionMatrix, 0, getModelViewMatrix(), 0);
        float[] textureMatrix = texMatrix;
        if (mirror) {
            // Maps the incoming coordinate c to 1 - c on the chosen axis before the texture
            // transform.
            System.arraycopy(texMatrix, 0, mirrorTexMatrix, 0, 16);
            if (portrait) {
                Matrix.translateM(mirrorTexMatrix, 0, 0.0f, 1.0f, 0.0f);
                Matrix.scaleM(mirrorTexMatrix, 0, 1.0f, -1.0f, 1.0f);
            } else {
                Matrix.translateM(mirrorTexMatrix, 0, 1.0f, 0.0f, 0.0f);
                Matrix.scaleM(mirrorTexMatrix, 0, -1.0f, 1.0f, 1.0f);
            }
            textureMatrix = mirrorTexMatrix;
        }
        program.draw(scratchMatrix, drawable.getVertexArray(), 0, drawable.getVertexCount(),
                drawable.getCoordsPerVertex(), drawable.getVertexStride(),
                textureMatrix, drawable.getTexCoordArray(), textureId, drawable.getTexCoordStride());
    }

    @Override
    public String toString() {
        return "[Sprite2d pos=" + posX + "," + posY + " scale=" + scaleX + "," + scaleY
                + " angle=" + angle + " drawable=" + drawable + "]";
    }
}
