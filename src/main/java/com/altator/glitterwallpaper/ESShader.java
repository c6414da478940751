package com.altator.glitterwallpaper;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Shader helpers that return 0 on any GL failure and log the driver's info log.
 */
public class ESShader {

    /**
     * Returns the new shader handle, or 0 if creation or compilation fails, so callers must check
     * for 0.
     */
    public static int compileShader(final int shaderType, final String shaderSource) {
        int shaderHandle = 0;

        final int[] compileStatus = new int[1];
        shaderHandle = GLES20.glCreateShader(shaderType);

        if (shaderHandle != 0) {
            // Pass in the shader source.
            GLES20.glShaderSource(shaderHandle, shaderSource);
            // Compile the shader.
            GLES20.glCompileShader(shaderHandle);

            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0) {
                // The info log has to be read before the delete, since the handle is no longer
                // valid afterwards.
                Log.e("ESShader", GLES20.glGetShaderInfoLog(shaderHandle));
                GLES20.glDeleteShader(shaderHandle);
                shaderHandle = 0;
            }
        }

        return shaderHandle;
    }

    /**
     * Returns a linked program handle, or 0 if either shader or the link fails.
     */
    public static int createProgram(String vertexShader, String fragmentShader) {
        int programHandle = 0;

        final int[] linkStatus = new int[1];
        int vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vertexShaderHandle != 0) {
            int fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            // The fragment shader failed, so the vertex shader is freed here rather than left
            // behind.
            if (fragmentShaderHandle == 0) {
                GLES20.glDeleteShader(vertexShaderHandle);
            } else {
                // Create a program object and store the handle to it.
                programHandle = GLES20.glCreateProgram();

                if (programHandle != 0) {
                    // Bind the vertex shader to the program.
                    GLES20.glAttachShader(programHandle, vertexShaderHandle);
                    // Bind the fragment shader to the program.
                    GLES20.glAttachShader(programHandle, fragmentShaderHandle);
                    // Link the two shaders together into a program.
                    GLES20.glLinkProgram(programHandle);
                    GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    // If the link failed, delete the program.
                    if (linkStatus[0] == 0) {
                        Log.e("ESShader", "Error linking program:");
                        Log.e("ESShader", GLES20.glGetProgramInfoLog(programHandle));
                        GLES20.glDeleteProgram(programHandle);
                        programHandle = 0;
                    } else {
                        // Attached shaders are only flagged for deletion here; GL frees them once
                        // the program itself is deleted.
                        GLES20.glDeleteShader(vertexShaderHandle);
                        GLES20.glDeleteShader(fragmentShaderHandle);
                    }
                }

            }
        }

        return programHandle;
    }
}
