/*
 * Runs a camera preview through OpenGL ES 2.0 on this view's GL thread. Surface creation makes an
 * external texture, wraps it in a SurfaceTexture, builds two shader programs and then opens the
 * camera onto it. Each new camera frame requests a render; onDrawFrame latches the frame, asks the
 * status listener which texture to show, and draws it on a full-screen quad with the external or
 * 2D program. Camera switching and teardown are queued onto the GL thread, so camera and GL state
 * are touched from that thread only. The listener and handler must be set before the surface is
 * created to hear its callbacks.
 */
package com.zenroro.club.sv.agora.avchat.beauty;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.zenroro.club.sv.common.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Local camera preview of a video call. The camera fills an external texture on this view's GL
 * thread; each frame goes through the status listener (the beauty renderer and the push to the
 * engine) and the texture it returns is drawn on the view.
 */
public class CustomizedCameraRenderer extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Positions pass straight through; texture coordinates are transformed by uMatrix, which is
     * the SurfaceTexture transform for camera frames and the identity otherwise.
     */
    private static final String VERTEX = "attribute vec4 aPosition;attribute vec4 aCoord;uniform mat4 uMatrix;varying vec2 vCoord;"
            + "void main(){gl_Position=aPosition;vCoord=(uMatrix*aCoord).xy;}";
    /**
     * External textures need the OES extension and a samplerExternalOES, which a plain sampler2D
     * cannot read, hence two fragment shaders.
     */
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;"
            + "varying vec2 vCoord;uniform samplerExternalOES uTexture;void main(){gl_FragColor=texture2D(uTexture,vCoord);}";
    private static final String FRAGMENT_2D = "precision mediump float;"
            + "varying vec2 vCoord;uniform sampler2D uTexture;void main(){gl_FragColor=texture2D(uTexture,vCoord);}";
    /**
     * Triangle-strip order for a full-screen quad in clip space: bottom-left, bottom-right,
     * top-left, top-right; TEXTURE gives the matching 0 to 1 corners.
     */
    private static final float[] SQUARE = {-1, -1, 1, -1, -1, 1, 1, 1};
    private static final float[] TEXTURE = {0, 0, 1, 0, 0, 1, 1, 1};
    /**
     * Column-major 4x4 identity, used when the listener returns a 2D texture.
     */
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private RendererStatusListener statusListener;
    private EGLContextHandler contextHandler;
    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private SurfaceTexture surfaceTexture;
    private int cameraTexture;
    /**
     * Requested from the camera in openCamera and passed unchanged to the listener with every
     * frame.
     */
    private int previewWidth = 640;
    private int previewHeight = 480;
    /**
     * Filled by getTransformMatrix each frame, after updateTexImage has latched that frame.
     */
    private final float[] matrix = new float[16];
    private EGLContext eglContext;
    private int oesProgram;
    private int texture2dProgram;
    private final FloatBuffer squareBuffer = floats(SQUARE);
    private final FloatBuffer textureBuffer = floats(TEXTURE);

    public CustomizedCameraRenderer(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only when onFrameAvailable calls requestRender, so the draw rate
        // follows the camera.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setOnRendererStatusListener(RendererStatusListener listener) {
        statusListener = listener;
    }

    public void setOnEGLContextHandler(EGLContextHandler handler) {
        contextHandler = handler;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The GL thread's current context, passed to the handler now and to the listener with
        // every frame.
        eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        if (contextHandler != null) {
            // The handler hears of the context before any texture is created.
            contextHandler.onEGLContextReady(eglContext);
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        cameraTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Camera frames reach this texture name once openCamera connects the SurfaceTexture with
        // setPreviewTexture.
        surfaceTexture = new SurfaceTexture(cameraTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        oesProgram = program(FRAGMENT_OES);
        texture2dProgram = program(FRAGMENT_2D);
        if (statusListener != null) {
            statusListener.onSurfaceCreated(gl, config);
        }
        // Opened last, after the SurfaceTexture exists and the listener has set up its GL state,
        // because setPreviewTexture needs the SurfaceTexture.
        openCamera();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        if (statusListener != null) {
            statusListener.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Null after destroy, so a draw that still arrives after teardown does nothing.
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera frame on the GL thread; the transform read next describes that
        // frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(matrix);
        int texture = cameraTexture;
        if (statusListener != null) {
            texture = statusListener.onDrawFrame(cameraTexture, eglContext, previewWidth, previewHeight, matrix);
        }
        // A listener returning the camera texture itself means it is drawn as external; any other
        // id, e.g. 5 while cameraTexture is 3, is bound as GL_TEXTURE_2D and drawn with the
        // identity matrix.
        boolean external = texture == cameraTexture;
        int program = external ? oesProgram : texture2dProgram;
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, texture);
        // Sampler set to texture unit 0, the unit activated above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, external ? matrix : IDENTITY, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, squareBuffer);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        // Four vertices as a strip make two triangles covering the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // SurfaceTexture calls this on an arbitrary thread; requestRender only schedules
        // onDrawFrame on the GL thread.
        requestRender();
    }

    /**
     * Front and back camera swap; the beauty renderer hears of the new one through
     * onCameraChanged.
     */
    public void switchCamera() {
        // Queued so the camera is reopened on the GL thread between frames; openCamera releases
        // the old camera first.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
                openCamera();
            }
        });
    }

    /**
     * Stops the camera and frees the GL objects; the listener hears onSurfaceDestroy.
     */
    public void destroy() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The camera stops before the SurfaceTexture is released; the texture is deleted
                // only while a SurfaceTexture exists, so a second destroy deletes nothing but
                // still calls onSurfaceDestroy.
                releaseCamera();
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                    GLES20.glDeleteTextures(1, new int[]{cameraTexture}, 0);
                }
                if (statusListener != null) {
                    statusListener.onSurfaceDestroy();
                }
            }
        });
    }

    private void openCamera() {
        // Releasing first lets one method serve both the first open and a switch, since
        // Camera.open fails while another Camera object holds the device.
        releaseCamera();
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewWidth, previewHeight);
            camera.setParameters(parameters);
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (statusListener != null) {
                // orientation is the sensor's clockwise rotation in degrees: 0, 90, 180 or 270.
                statusListener.onCameraChanged(cameraId, info.orientation);
            }
        } catch (Exception e) {
            // Any failure is only logged; the preview then stays blank and the listener gets no
            // onCameraChanged.
            LogUtil.getInstance().logException(e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Both programs share VERTEX and differ only in the sampler of their fragment shader.
     */
    private static int program(String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floats(float[] values) {
        // A direct buffer in native byte order, 4 bytes per float, as glVertexAttribPointer needs;
        // the position is reset to 0 so reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Every callback of this listener is made on the GL thread.
     */
    public interface RendererStatusListener {
        /** Gets the camera texture of a frame; returns the texture to show. */
        int onDrawFrame(int textureId, EGLContext eglContext, int width, int height, float[] matrix);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceDestroy();

        void onCameraChanged(int cameraType, int orientation);
    }

    public interface EGLContextHandler {
        /**
         * Called on the GL thread at each surface creation, before the camera texture exists.
         */
        void onEGLContextReady(EGLContext eglContext);
    }
}
