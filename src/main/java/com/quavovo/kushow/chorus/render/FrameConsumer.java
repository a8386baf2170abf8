/*
 * A producer thread calls setFrameSize once and then pushFrame for each frame. Both write the
 * plane buffers and size under this object's monitor, which onDrawFrame also holds on the GL
 * thread while uploading, so a frame is never replaced mid-upload. Rendering is on demand: each
 * push asks for one redraw, and the GL thread draws a textured strip over the whole viewport.
 * Until a size is set, pushes are dropped and draws only clear to black.
 */
package com.quavovo.kushow.chorus.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows I420 frames on a GLSurfaceView. pushFrame copies the three planes and asks for a redraw;
 * the GL thread uploads them as luminance textures and converts to RGB (BT.601) in the shader.
 */
public class FrameConsumer implements GLSurfaceView.Renderer {
    private static final String vertexShader = "attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
            + "void main() { gl_Position = aPos; vTex = aTex; }";
    /**
     * The V sampler is named vTex2 because vTex is already the varying that carries the texture
     * coordinate; u and v are centred by subtracting 0.5 before the colour matrix.
     */
    private static final String fragmentShader = "precision mediump float; varying vec2 vTex;"
            + "uniform sampler2D yTex; uniform sampler2D uTex; uniform sampler2D vTex2;"
            + "void main() { float y = texture2D(yTex, vTex).r; float u = texture2D(uTex, vTex).r - 0.5;"
            + " float v = texture2D(vTex2, vTex).r - 0.5;"
            + " gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0); }";
    // x, y, s, t for a full-screen strip; t runs downwards so row 0 of the frame is at the top
    private static final float[] quad = {-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

    private final GLSurfaceView view;
    private final FloatBuffer vertices;
    private final int[] textures = new int[3];
    private ByteBuffer[] planes = new ByteBuffer[3];
    private int width;
    private int height;
    private int program;

    public FrameConsumer(Context context, GLSurfaceView view) {
        this.view = view;
        // A direct buffer in native order with 4 bytes per float, as glVertexAttribPointer needs
        // for client-side arrays.
        vertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(quad).position(0);
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        // onDrawFrame runs only after requestRender, so the screen updates once per pushed frame.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Sizes the plane buffers; frames pushed before this call are not shown.
     */
    public synchronized void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
        // For 480x480 the Y buffer holds 230400 bytes and U and V 57600 each, the quarter-size
        // chroma planes of I420.
        planes[0] = ByteBuffer.allocateDirect(width * height);
        planes[1] = ByteBuffer.allocateDirect(width * height / 4);
        planes[2] = ByteBuffer.allocateDirect(width * height / 4);
    }

    public void pushFrame(byte[] y, byte[] u, byte[] v) {
        synchronized (this) {
            if (width == 0) {
                return;
            }
            byte[][] data = {y, u, v};
            for (int i = 0; i < 3; i++) {
                planes[i].clear();
                // Copies exactly capacity() bytes, so each input array must be at least that long;
                // position(0) rewinds the buffer for glTexImage2D.
                planes[i].put(data[i], 0, planes[i].capacity()).position(0);
            }
        }
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        // Runs for every new EGL context, so the program and textures are rebuilt after the
        // surface is lost.
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Rows are tightly packed at one byte per pixel; the default alignment of 4 would misread
        // planes whose width is not a multiple of 4.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        String[] samplers = {"yTex", "uTex", "vTex2"};
        synchronized (this) {
            if (width == 0) {
                return;
            }
            for (int i = 0; i < 3; i++) {
                // Plane i uses texture unit i, and the chroma planes are half size in each
                // direction, e.g. 240x240 for a 480x480 frame.
                int w = i == 0 ? width : width / 2;
                int h = i == 0 ? height : height / 2;
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
                // Uniforms are set after glUseProgram because glUniform writes to the program
                // currently in use.
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
            }
        }
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        vertices.position(0);
        // A stride of 16 bytes is four floats per vertex; position 0 reads x,y and position 2
        // reads s,t from the same buffer.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, vertices);
        vertices.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
