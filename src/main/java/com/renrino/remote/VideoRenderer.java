/*
 * Draws three-plane video frames through an OpenGL ES 2.0 shader program on a GLSurfaceView that
 * redraws only on request. The frames have a full-size first plane and two half-height planes.
 * setFrame stores the latest frame under the view's lock and requests a render. On the GL thread,
 * onSurfaceCreated builds the program and vertex data, and onDrawFrame uploads each plane into its
 * own single-channel texture and draws a full-view quad. That quad goes into a viewport panned by
 * viewX and viewY and scaled by viewScaleX and viewScaleY. Failed GL checks are logged and set
 * glError.
 */
package com.renrino.remote;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.renrino.photon.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Set by any failed GL check during texture creation or drawing and never cleared in this
     * class, so callers can poll it.
     */
    public boolean glError;
    private int ratioHandle;
    int programId;

    private FloatBuffer vertexBuffer;
    private int positionHandle;

    /**
     * Two triangles covering clip space from -1 to 1 on x and y, so the quad fills the whole
     * viewport; z stays 0.
     */
    final float vertices[] = {
            1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,

            -1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f
    };

    private final int vertexCount = vertices.length / 3;

    private int renderBufferId;

    /**
     * Latest frame to draw. setFrame and takeFrame write it under this object's lock, and
     * onDrawFrame reads it on the GL thread.
     */
    Frame frame;
    private boolean paused;

    private int  textureWidth;
    private int  textureHeight;

    /**
     * Pan offset in pixels and viewport scale relative to the view size. They are public so a
     * panning caller can write them directly.
     */
    public double viewX = 0;
    public double viewY = 0;
    public double viewScaleX = 1.0;
    public double viewScaleY = 1.0;
    
    /**
     * One GL texture per frame plane. A value of -1 means the texture has not yet been created in
     * the current GL context, which onDrawFrame checks before uploading.
     */
    int textureIds[] = new int[3];
    int textureUniforms[] = new int[3];

    /**
     * Requests a GLES 2 context before setRenderer, which GLSurfaceView requires in that order,
     * and redraws only when requestRender is called.
     */
    public VideoRenderer(final Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        textureIds[0] = -1;
        textureIds[1] = -1;
        textureIds[2] = -1;
    }

    /**
     * Reads a raw resource line by line and appends a newline to each, so shader source keeps its
     * line structure. Returns null if reading fails.
     */
    public static String readRawResource(Context context, int id) {
        final InputStream inputStream = context.getResources().openRawResource(id);
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String nextLine;
        final StringBuilder body = new StringBuilder();

        try {
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
            bufferedReader.close();
        } catch (IOException e) {
            return null;
        }

        return body.toString();
    }

    /**
     * Rounds up to a power of two between 2 and 2048. For example, 600 gives 1024, and anything
     * above 1024, however large, gives 2048.
     */
    int nextPowerOfTwo(int n)
    {
        if (n <= 2)
            return 2;

        if (n <= 4)
            return 4;

        if (n <= 8)
            return 8;

        if (n <= 16)
            return 16;

        if (n <= 32)
            return 32;

        if (n <= 64)
            return 64;

        if (n <= 128)
            return 128;

        if (n <= 256)
            return 256;

        if (n <= 512)
            return 512;

        if (n <= 1024)
            return 1024;

        return 2048;
    }

    /**
     * Compiles a shader from a raw resource. On a compile failure it logs the GL info log and ends
     * the process with System.exit, so callers only ever receive a compiled shader.
     */
    int compileShader(int resourceId, int type) {
        int shader = GLES20.glCreateShader(type);
        String source = readRawResource(getContext(), resourceId);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        IntBuffer compiled = IntBuffer.allocate(1);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled);
        if (compiled.get(0) == 0) {
            Logger.log("Shader compile fail - %s", GLES20.glGetShaderInfoLog(shader));
            System.exit(-1);
        }

        return shader;
    }

    /**
     * Creates a single-channel GL_ALPHA texture of the given size, filled from pixelBuffer, with
     * linear filtering. Edge clamping keeps sampling near the quad border from wrapping around.
     * The new texture is left bound to the active unit.
     */
    int createTexture (ByteBuffer pixelBuffer, int width, int height)
    {
        IntBuffer textureIds = IntBuffer.allocate(1);

        // Generate the texture to where the yuv pixels will be passed and associate with the initialized program.
        GLES20.glGenTextures(1, textureIds);

        final int id = textureIds.get(0);

        // Bind the texture to the GL_TEXTURE_2D ID.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            Logger.log("GLError");
        }

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_ALPHA,
                width,
                height,
                0,
                GLES20.GL_ALPHA,
                GLES20.GL_UNSIGNED_BYTE,
                pixelBuffer);
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            glError = true;
            Logger.log("GLError");
        }

        return id;
    }

    /**
     * Removes and returns the current frame, or null if there is none, handing it to the caller;
     * onDrawFrame skips drawing until setFrame supplies another.
     */
    public Frame takeFrame()
    {
        synchronized (this) {
            Frame oldFrame = frame;
            frame = null;
            return oldFrame;
        }
    }
    
    /**
     * Swaps in a frame, requests a redraw and returns the frame it replaced, or null, handing that
     * one back to the caller.
     */
    public Frame setFrame(Frame newFrame) {
        Frame oldFrame = null;
        synchronized (this) {
            if (frame != null) {
                oldFrame = frame;
            }

            frame = newFrame;
            // update the frame immediately
            requestRender();
        }

        return oldFrame;
    }

    /**
     * Links the vertex and fragment shaders into programId and exits the process if linking fails.
     * It then enables the Position attribute and caches the uniform locations tex0 to tex2 and
     * ratio for onDrawFrame.
     */
    void createProgram () {
        int v = compileShader(R.raw.yuvrgb_vertex_shader, GLES20.GL_VERTEX_SHADER);
        int f = compileShader(R.raw.yuvrgb_frag_shader_slow, GLES20.GL_FRAGMENT_SHADER);

        programId = GLES20.glCreateProgram();

        GLES20.glAttachShader(programId, v);
        GLES20.glAttachShader(programId, f);
        GLES20.glLinkProgram(programId);

        IntBuffer linked = IntBuffer.allocate(1);
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linked);
        if (linked.get(0) == 0) {
            Logger.log("program linking fail - %s", GLES20.glGetProgramInfoLog(programId));
            System.exit(-1);
        }

        positionHandle = GLES20.glGetAttribLocation(programId, "Position");
        GLES20.glEnableVertexAttribArray(positionHandle);

        textureUniforms[0] = GLES20.glGetUniformLocation(programId, "tex0");
        textureUniforms[1] = GLES20.glGetUniformLocation(programId, "tex1");
        textureUniforms[2] = GLES20.glGetUniformLocation(programId, "tex2");

        ratioHandle = GLES20.glGetUniformLocation(programId, "ratio");
    }

    public void detachFromParent() {
        Logger.log("glsurface dealloc");
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
    }
    
    public void pause() {
        paused = true;
    }
    
    public void resume() {
        paused = false;
    }

    void createFramebuffer() {
        IntBuffer buffer = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, buffer);
    }

    /**
     * Allocates a 1150 x 1150 RGB565 renderbuffer (2300 / 2 on each side) and keeps its id in
     * renderBufferId.
     */
    void createRenderbuffer() {
        IntBuffer buffer = IntBuffer.allocate(1);
        GLES20.glGenRenderbuffers(1, buffer);
        renderBufferId = buffer.get(0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBufferId);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_RGB565, 2300 / 2, 2300 / 2);
    }

    /**
     * Copies the quad into a direct, native-order float buffer, as GL needs for client-side vertex
     * data, and points the Position attribute at it. Each vertex is 3 floats, giving a stride of 3
     * x 4 = 12 bytes. Must run after createProgram, which sets positionHandle.
     */
    void createVertexBuffer() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        vertexBuffer = buffer.asFloatBuffer();
        vertexBuffer.position(0);
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 4 * 3, vertexBuffer);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Reads the field once so the whole draw uses one frame even if setFrame replaces it
        // meanwhile.
        Frame frame = this.frame;
        if (frame == null || paused) { 
            return;
        }

        // Scales the viewport about the view centre, then shifts it by the pan. Example: width
        // 1000 and viewScaleX 2 give viewWidth 2000 and x = viewX + (1000 - 2000) / 2 = viewX -
        // 500.
        double viewWidth = getWidth() * viewScaleX;
        double viewHeight = getHeight() * viewScaleY;
        double viewX = this.viewX + (getWidth() - viewWidth) / 2;
        double viewY = this.viewY + (getHeight() - viewHeight) / 2;
        GLES20.glViewport((int) (viewX), (int) (viewY), (int) viewWidth, (int) viewHeight);
        GLES20.glUseProgram(programId);
       
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Textures are created once per GL context: 2048 x 2048 for the first plane and 1024 x
        // 1024 for the others. Later frames reuse them, and each is tied to its texture unit
        // through its sampler uniform.
        if (textureIds[0] == -1) {
            
            Logger.log("glsurface ondrawframe" +" width:"+viewWidth+",height:"+viewHeight);
            Logger.log("glsurface video widthxheight - %dx%d", frame.width, frame.height);
            //Dimensions of texture should be a power of 2.
            textureWidth = nextPowerOfTwo(2048);
            textureHeight = nextPowerOfTwo(2048);

            ByteBuffer pixelBuffer1 = ByteBuffer.allocate(textureWidth * textureHeight);
            textureIds[0] = createTexture(pixelBuffer1, textureWidth, textureHeight);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            GLES20.glUniform1i(textureUniforms[0], 0);
        }
        
        // Tells the shader how much of the texture the frame fills, so it samples only that
        // region. Example: a 1280 x 720 frame gives 1279 / 2048 ≈ 0.6245 and 719 / 2048 ≈ 0.3511.
        GLES20.glUniform2f(ratioHandle, (float)(frame.width - 1)/ textureWidth, (float)(frame.height - 1) / textureHeight);
        // Uploads the first plane into the top-left corner of its texture. The row width passed is
        // the stride, so each row's padding is copied too, but ratio uses frame.width, so the
        // padding is not shown.
        GLES20.glTexSubImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                0,
                0,
                frame.strides[0],
                frame.height,
                GLES20.GL_ALPHA,
                GLES20.GL_UNSIGNED_BYTE,
                ByteBuffer.wrap(frame.planes[0]));
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            glError = true;
            Logger.log("GLError");
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

        if (textureIds[1] == -1) {
            ByteBuffer pixelBuffer2 = ByteBuffer.allocate(textureWidth * textureHeight / 4);
            textureIds[1] = createTexture(pixelBuffer2, textureWidth / 2, textureHeight / 2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
            GLES20.glUniform1i(textureUniforms[1], 1);
        }
        
        // The second and third planes are half height and go into the half-size textures, each
        // with its own stride.
        GLES20.glTexSubImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                0,
                0,
                frame.strides[1],
                frame.height / 2,
                GLES20.GL_ALPHA,
                GLES20.GL_UNSIGNED_BYTE,
                ByteBuffer.wrap(frame.planes[1]));
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            glError = true;
            Logger.log("GLError");
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

        if (textureIds[2] == -1) {
            ByteBuffer pixelBuffer3 = ByteBuffer.allocate(textureWidth * textureHeight / 4);
            textureIds[2] = createTexture(pixelBuffer3, textureWidth / 2, textureHeight / 2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[2]);
            GLES20.glUniform1i(textureUniforms[2], 2);
        }
        
        GLES20.glTexSubImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                0,
                0,
                frame.strides[2],
                frame.height / 2,
                GLES20.GL_ALPHA,
                GLES20.GL_UNSIGNED_BYTE,
                ByteBuffer.wrap(frame.planes[2]));

        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            glError = true;
            Logger.log("GLError");
        }

        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            glError = true;
            Logger.log("GLError");
        }

        // Draws the two triangles: vertexCount is 18 / 3 = 6 vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            glError = true;
            Logger.log("GLError");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.log("Surface changed");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.log("Surface created");
        
        // A newly created surface comes with a new GL context, so the old texture ids are dropped
        // and onDrawFrame recreates the textures on the next draw.
        textureIds[0] = -1;
        textureIds[1] = -1;
        textureIds[2] = -1;
        
        // Order matters here: createVertexBuffer uses the positionHandle that createProgram sets.
        createRenderbuffer();
        createFramebuffer();
        createProgram();
        createVertexBuffer();

        GLES20.glClearColor(0f, 0f, 0f, 1);
        // Rows of the single-byte planes can have any length, so unpacking must not assume 4-byte
        // row alignment.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }
}
