package com.software.illusions.unlimited.filmit.render;

import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of a shape drawn as a triangle strip. The rectangle is a unit
 * square centred on the origin; Sprite2d scales it to pixels. Its texture coordinates put t = 0 at
 * the top edge, so bitmaps uploaded with GLUtils (first row at t = 0) come out upright. Sources
 * whose first row is the bottom one, such as SurfaceTexture frames, are flipped with the texture
 * matrix instead.
 */
public class Drawable2d {
    public static final int SIZEOF_FLOAT = 4;

    /**
     * Bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] RECTANGLE_COORDS = {
            -0.5f, -0.5f,
            0.5f, -0.5f,
            -0.5f, 0.5f,
            0.5f, 0.5f,
    };
    private static final float[] RECTANGLE_TEX_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    private static final FloatBuffer RECTANGLE_BUF = GlUtil.createFloatBuffer(RECTANGLE_COORDS);
    private static final FloatBuffer RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(RECTANGLE_TEX_COORDS);

    public final FloatBuffer vertexArray;
    public final FloatBuffer texCoordArray;
    public final int vertexCount;
    public final int coordsPerVertex;
    public final int vertexStride;
    public final int texCoordStride;
    public final Prefab prefab;

    public enum Prefab {
        RECTANGLE
    }

    public Drawable2d(Prefab shape) {
        switch (shape) {
            case RECTANGLE:
            default:
                vertexArray = RECTANGLE_BUF;
                texCoordArray = RECTANGLE_TEX_BUF;
                coordsPerVertex = 2;
                vertexStride = coordsPerVertex * SIZEOF_FLOAT;
                vertexCount = RECTANGLE_COORDS.length / coordsPerVertex;
                break;
        }
        texCoordStride = 2 * SIZEOF_FLOAT;
        prefab = shape;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getVertexStride() {
        return vertexStride;
    }

    public int getTexCoordStride() {
        return texCoordStride;
    }

    public int getCoordsPerVertex() {
        return coordsPerVertex;
    }

    @Override
    public String toString() {
        return "[Drawable2d: " + prefab + "]";
    }
}
