/*
 * Compiles GLES 2.0 shaders from source strings or raw resources and links them into programs.
 * When creation, compilation or linking fails, the failed object is deleted and NO_HANDLE (0) is
 * returned. The usual order is createShader for the vertex and fragment stages, then createProgram
 * with both handles; the calls need a current GL context on the calling thread.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.content.Context;
import android.opengl.GLES20;

public class ShaderUtils {

    public final static int NO_HANDLE = 0;

    /**
     * Checks GL_LINK_STATUS after linking and deletes the program on failure; the shader handles
     * passed in are neither detached nor deleted here.
     */
    public static int createProgram(int vertexShaderHandle, int fragmentShaderHandle) {
        int programHandle = GLES20.glCreateProgram();
        if (programHandle != NO_HANDLE) {
            GLES20.glAttachShader(programHandle, vertexShaderHandle);
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);
            GLES20.glLinkProgram(programHandle);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] == 0) {
                GLES20.glDeleteProgram(programHandle);
                programHandle = NO_HANDLE;
            }
        }
        return programHandle;
    }

    /**
     * Loads the source text from a raw resource through FileUtils.readTextFromRaw, then compiles
     * it like the string overload.
     */
    public static int createShader(Context context, int type, int resourceRawId) {
        String source = FileUtils.readTextFromRaw(context, resourceRawId);
        return createShader(type, source);
    }

    /**
     * type is a GL shader stage such as GLES20.GL_VERTEX_SHADER; the info log is never read, so a
     * failed compile shows up only as NO_HANDLE.
     */
    public static int createShader(int type, String source) {
        int handle = GLES20.glCreateShader(type);
        if (handle != NO_HANDLE) {
            GLES20.glShaderSource(handle, source);
            GLES20.glCompileShader(handle);
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == 0) {
                GLES20.glDeleteShader(handle);
                handle = NO_HANDLE;
            }
        }
        return handle;
    }

}
