/*
 * Draws planar YUV video frames on an OpenGL ES 2.0 surface, converting them to RGB in a fragment
 * shader. A producer thread hands each frame to refresh, which splits it into Y, U and V byte
 * planes and requests a render. The GL thread then runs onDrawFrame, which uploads the three
 * planes as luminance textures on units 0 to 2 and draws one full-viewport quad. onSurfaceCreated
 * must run first to build the program, bind the vertex attributes and create the three textures.
 * Both refresh and onDrawFrame are synchronized on this view, so a draw never sees a half-replaced
 * set of planes.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zendevel.MaApplication;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class YuvSurface extends GLSurfaceView implements GLSurfaceView.Renderer{

    private final static String  VERTEX_SHADER = "attribute vec4 position;"
                                +"attribute vec2 texCoord;"
                                +"varying vec2 textureCoord;"
                                +"void main(void) {"
                                +"  gl_Position = position;\t"
                                +" textureCoord = texCoord;"
                                +"}";

    /**
     * The GLSL mat3 constructor fills columns, and yuv * yuv2rgb multiplies a row vector, so each
     * output channel is the dot product of yuv with one group of three: R = Y + 1.2802V, G = Y -
     * 0.214821U - 0.380589V, B = Y + 2.127982U. Luma is offset and scaled before this, and both
     * chroma samples are centered on zero by subtracting 0.5.
     */
    private final static String FRAGMENT_SHADER = "precision mediump float;\n"
                               +"varying vec2 textureCoord;\n"
                               +"uniform sampler2D samplerY;\n"
                               +"uniform sampler2D samplerU;\n"
                               +"uniform sampler2D samplerV;\n"

                               +"const mat3 yuv2rgb = mat3(1, 0, 1.2802,"
                               +"1, -0.214821, -0.380589,"
                               +"1, 2.127982, 0);\n"

                               +"void main() {\n"
                               +"vec3 yuv = vec3(1.1643 * (texture2D(samplerY, textureCoord).r - 0.0625), "
                               +"texture2D(samplerU, textureCoord).r - 0.5, "
                               +"texture2D(samplerV, textureCoord).r - 0.5);\n"
                               +"vec3 rgb = yuv * yuv2rgb;\n"
                               +"gl_FragColor = vec4(rgb, 1.0);\n"
                               +"}\n";

    private ByteBuffer m_bufVertice;
    private ByteBuffer m_bufCoord;

    /**
     * Plane buffers and sizes are written by refresh and read by onDrawFrame, both under the
     * view's lock.
     */
    private Buffer m_bufferY;
    private Buffer m_bufferV;
    private Buffer m_bufferU;
    private int m_s32BufferWidthY;
    private int m_s32BufferHeightY;
    private int m_s32BufferWidthUV;
    private int m_s32BufferHeightUV;
    private int m_s32YBufferSize;
    private int m_s32UVBufferSize;

    private int m_s32PositionHandle;
    private int m_s32TextureHandle;
    private int m_s32Program;

    private int m_s32SamplerYHandle;
    private int m_s32SamplerVHandle;
    private int m_s32SamplerUHandle;

    private int[] m_s32TextureY = new int[1];
    private int[] m_s32TextureU = new int[1];
    private int[] m_s32TextureV = new int[1];

    /**
     * Stays false until the first refresh, so frames drawn before any data arrives do nothing, not
     * even a clear.
     */
    private boolean m_bIsOk = false;

    /**
     * Four corners of clip space in triangle-strip order, so two triangles cover the whole
     * viewport.
     */
    float[] m_arrayVertexVertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Each texture coordinate is paired with the vertex at the same index; clip-space bottom maps
     * to t = 1, which flips the image so that the first buffer row, uploaded at t = 0, appears at
     * the top.
     */
    float[] m_arrayTextureVertices = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };


    private final String TAG=MaApplication.getAppPackageName()+"_"+getClass().getSimpleName();

    public YuvSurface(Context context) {
        super(context);
        this.init(context);
    }

    public YuvSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    void init(Context context) {
        // glVertexAttribPointer reads client memory, so the data must sit in direct buffers in
        // native byte order, 4 bytes per float.
        m_bufVertice = ByteBuffer.allocateDirect(4 * m_arrayVertexVertices.length);
        m_bufVertice.order(ByteOrder.nativeOrder());
        m_bufVertice.asFloatBuffer().put(m_arrayVertexVertices);
        // GL reads from the buffer's current position, so it is kept at 0.
        m_bufVertice.position(0);

        m_bufCoord = ByteBuffer.allocateDirect(4 * m_arrayTextureVertices.length);
        m_bufCoord.order(ByteOrder.nativeOrder());
        m_bufCoord.asFloatBuffer().put(m_arrayTextureVertices);
        m_bufCoord.position(0);

        // These EGL settings must come before setRenderer, and setRenderMode only works after it.
        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser( 8, 8, 8, 8, 16, 0);
        this.setRenderer(this);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        // Frames are drawn only when requestRender is called, which refresh does once per frame.
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    }

    /**
     * Expects byteYuv to hold a Y plane of width*height bytes followed by a U plane and then a V
     * plane, each a quarter of that size; a shorter array makes System.arraycopy throw. For
     * 640x480 the Y plane is 307200 bytes, each chroma plane is 320x240 = 76800 bytes, and the
     * frame needs 460800 bytes. The planes are copied into new arrays, so the caller may reuse
     * byteYuv as soon as this returns.
     */
    public synchronized void refresh(byte[] byteYuv, int s32Width, int s32Height) {
        m_s32BufferWidthY = s32Width;
        m_s32BufferHeightY=s32Height;
        m_s32BufferWidthUV = (m_s32BufferWidthY>>1);
        m_s32BufferHeightUV=(m_s32BufferHeightY>>1);

        m_s32YBufferSize=m_s32BufferWidthY*m_s32BufferHeightY;
        m_s32UVBufferSize=(m_s32YBufferSize>>2);

        byte[] byteY=new byte[m_s32YBufferSize];
        System.arraycopy(byteYuv,0,byteY,0,m_s32YBufferSize);
        m_bufferY = ByteBuffer.wrap(byteY);

        byte[] byteV=new byte[m_s32UVBufferSize];
        byte[] byteU=new byte[m_s32UVBufferSize];
        System.arraycopy(byteYuv,m_s32YBufferSize,byteU,0,m_s32UVBufferSize);
        System.arraycopy(byteYuv,m_s32YBufferSize+m_s32UVBufferSize,byteV,0,m_s32UVBufferSize);
        m_bufferV =  ByteBuffer.wrap(byteV);
        m_bufferU =  ByteBuffer.wrap(byteU);

        m_bIsOk = true;
        this.requestRender();
    }

    /**
     * Runs on the GL thread and uploads all three planes on every frame, so a frame size change
     * only needs a new refresh call.
     */
    public synchronized void onDrawFrame(GL10 gl) {
        if (m_bIsOk) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // Use the program
            GLES20.glUseProgram(m_s32Program);
            checkGlError("glUseProgram");


            // Each plane goes on its own texture unit, and the sampler uniform is set to that
            // unit's index (0, 1, 2) so the shader reads the matching plane.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureY[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                    m_s32BufferWidthY, m_s32BufferHeightY, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
                    m_bufferY);
            checkGlError("glTexImage2D");
            GLES20.glUniform1i(m_s32SamplerYHandle, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureU[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                    m_s32BufferWidthUV, m_s32BufferHeightUV, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
                    m_bufferU);
            GLES20.glUniform1i(m_s32SamplerUHandle, 1);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureV[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                    m_s32BufferWidthUV, m_s32BufferHeightUV, 0,
                    GLES20.GL_LUMINANCE,GLES20.GL_UNSIGNED_BYTE,
                    m_bufferV);
            GLES20.glUniform1i(m_s32SamplerVHandle, 2);

            // Four vertices as a triangle strip give the two triangles of the full-screen quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Blocks until the GPU has finished this frame before returning to the render loop.
            GLES20.glFinish();
        }

    }

    /**
     * The viewport always fills the whole surface, so the frame is stretched to the view and its
     * aspect ratio is not kept.
     */
    public void onSurfaceChanged(GL10 gl, int s32Width, int s32Height) {
        Log.d(TAG,"onSurfaceChanged() s32Width = "+ s32Width+", s32Height = "+s32Height);
        GLES20.glViewport(0, 0, s32Width, s32Height);
    }


    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG,"onSurfaceCreated()");
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        // Luminance rows are one byte per pixel and may not be a multiple of 4 bytes wide; an
        // unpack alignment of 1 stops GL from padding each row.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Handles and textures are recreated here because a new surface can come with a new GL
        // context.
        m_s32Program = this.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (0>= m_s32Program) {
            Log.e(TAG, "Could not create program.");
            return;
        }
        m_s32PositionHandle = GLES20.glGetAttribLocation(m_s32Program, "position");
        m_s32TextureHandle = GLES20.glGetAttribLocation(m_s32Program, "texCoord");

        m_s32SamplerYHandle = GLES20.glGetUniformLocation(m_s32Program, "samplerY");
        m_s32SamplerUHandle = GLES20.glGetUniformLocation(m_s32Program, "samplerU");
        m_s32SamplerVHandle = GLES20.glGetUniformLocation(m_s32Program, "samplerV");

        // The attribute pointers refer to the field buffers and are set only once, since the same
        // program and quad are used on every frame.
        GLES20.glVertexAttribPointer(m_s32PositionHandle, 2, GLES20.GL_FLOAT, false, 0, m_bufVertice);
        checkGlError("glVertexAttribPointer m_s32PositionHandle");
        GLES20.glVertexAttribPointer(m_s32TextureHandle, 2, GLES20.GL_FLOAT, false,0,  m_bufCoord);
        checkGlError("glVertexAttribPointer m_s32TextureHandle");
        GLES20.glEnableVertexAttribArray(m_s32PositionHandle);
        GLES20.glEnableVertexAttribArray(m_s32TextureHandle);

        GLES20.glGenTextures(1, m_s32TextureY, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureY[0]);
        // Linear filtering without mipmaps and clamp-to-edge wrapping are what OpenGL ES 2.0
        // requires for textures whose sizes are not powers of two, as video frames usually are.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenTextures(1, m_s32TextureU, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureU[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenTextures(1, m_s32TextureV, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureV[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        Log.d(TAG,"onSurfaceCreated() finish");
    }

    /**
     * Returns the linked program handle, or 0 if GL could not create one or linking failed; in
     * that case the info log is written to the log. A shader handle of 0 from a failed compile
     * makes glAttachShader raise a GL error, which checkGlError turns into a RuntimeException.
     */
    public int createProgram(final String strVertexSource, final String strFragmentSource) {
        final int s32VertexShader = loadShader(GLES20.GL_VERTEX_SHADER, strVertexSource);
        final int s32PixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, strFragmentSource);

        int s32Program = GLES20.glCreateProgram();
        if (0 != s32Program) {
            GLES20.glAttachShader(s32Program, s32VertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(s32Program, s32PixelShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(s32Program);

            int[] abySource = new int[1];
            GLES20.glGetProgramiv(s32Program, GLES20.GL_LINK_STATUS, abySource, 0);
            if (abySource[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: ");
                Log.e(TAG, GLES20.glGetProgramInfoLog(s32Program));
                GLES20.glDeleteProgram(s32Program);
                s32Program = 0;
            }
        }

        return s32Program;
    }

    /**
     * Returns the compiled shader handle, or 0 after logging the compiler output and deleting the
     * shader.
     */
    private int loadShader(final int strShaderType, final String strSource) {
        int s32Shader = GLES20.glCreateShader(strShaderType);
        if (0 != s32Shader) {
            GLES20.glShaderSource(s32Shader, strSource);
            GLES20.glCompileShader(s32Shader);

            int[] abyCompiled = new int[1];
            GLES20.glGetShaderiv(s32Shader, GLES20.GL_COMPILE_STATUS, abyCompiled, 0);
            if (abyCompiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + strShaderType);
                Log.e(TAG, GLES20.glGetShaderInfoLog(s32Shader));
                GLES20.glDeleteShader(s32Shader);
                s32Shader = 0;
            }
        }

        return s32Shader;
    }

    /**
     * Reads one pending GL error flag and throws a RuntimeException on the GL thread if it is set.
     */
    private void checkGlError(final String strOption) {
        final int glError = GLES20.glGetError();
        if (GLES20.GL_NO_ERROR != glError) {
            Log.e(TAG, "strOption" + strOption + ": glError " + glError);
            throw new RuntimeException(strOption + ": glError " + glError);
        }
    }

}
