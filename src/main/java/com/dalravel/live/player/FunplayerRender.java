/*
 * Renders video frames as one textured quad on a GLSurfaceView, uploading 2-byte RGB 5-6-5 pixels
 * each frame. initPalette sizes the pixel buffer and recomputes the quad corners for the chosen
 * scale mode, and putImgData copies a frame into that buffer. onDrawFrame, on the GL thread,
 * rebuilds the vertex buffer when the corners changed, then uploads and draws. The synchronized
 * methods keep the caller and the GL thread from touching the buffer and the coordinates at the
 * same time.
 */
package com.dalravel.live.player;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FunplayerRender implements GLSurfaceView.Renderer {
    FloatBuffer mSquareBuff;
    float x = 0.5f;
    /**
     * x, y, z for four corners in triangle-strip order, starting at half size until initPalette
     * rescales them.
     */
    float[] mSquareCoords = {// the vertex arr
    -1.0f * x, -1.0f * x, 0.0f, // bottom left
            1.0f * x, -1.0f * x, 0.0f, // bottom right
            -1.0f * x, 1.0f * x, 0.0f, // top left
            x, x, 0.0f, // top right

    };
    /**
     * Top-left vertex takes t = 0, the first row of the uploaded pixels, so the image is not drawn
     * upside down.
     */
    float[] mTexCoords =
            {// tex arr
            0.0f, 1.0f, // bottom left (V3)
                    1.0f, 1.0f, // bottom right (V1)
                    0.0f, 0.0f, // top left (V4)
                    1.0f, 0.0f // top right (V2)

            };
    /**
     * Set by initPalette and consumed by onDrawFrame on the GL thread.
     */
    boolean mSquareCoordsChanged =false;
ByteBuffer mByteBuffer;
 int[] mTextures;

    /**
     * Source image size, fitted texture size, and view size in pixels.
     */
    int mTexWidth, mTexHeight, mTexFitW, mTexFitH, mViewW, mViewH;
    int mScale = IPlayer.SCALE_FIT;
    /**
     * Extra multiplier applied to every corner coordinate.
     */
    float mRatio = 1;
    private FloatBuffer makeFloatBuffer(float[] arr) {
            // Direct, native-order storage (4 bytes per float) that GL reads as a client array;
            // the buffer is rewound so GL reads from the start.
            ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
            bb.order(ByteOrder.nativeOrder());
            FloatBuffer fb = bb.asFloatBuffer();
            fb.put(arr);
            fb.position(0);
            return fb;

    }
    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        if(mSquareCoordsChanged)//need change?
        {
            // Wraps the updated corners in a new buffer and points the vertex array at it.
            mSquareBuff = makeFloatBuffer(mSquareCoords);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mSquareBuff);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            mSquareCoordsChanged = false;
        }
        
        // Until initPalette allocates a buffer, frames are only cleared to black.
        if(mByteBuffer != null)
        {
            // Uploads fitW by fitH pixels to the bound texture on every frame.
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB,  mTexFitW,  mTexFitH,
                    0, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, mByteBuffer );
 
            
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.opengl.GLSurfaceView.Renderer#onSurfaceChanged(javax.microedition
     * .khronos.opengles.GL10, int, int)
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glClearColor(0, 0, 0, 1);
        gl.glViewport(0, 0, width, height);

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.opengl.GLSurfaceView.Renderer#onSurfaceCreated(javax.microedition
     * .khronos.opengles.GL10, javax.microedition.khronos.egl.EGLConfig)
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The texture is recreated because a new surface brings a new GL context.
        this.initTexFit(gl);
        mSquareBuff = makeFloatBuffer(mSquareCoords);
        
        FloatBuffer mTexBuf = makeFloatBuffer(mTexCoords);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glDisable(GL10.GL_DEPTH_BUFFER_BIT);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_DITHER);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mSquareBuff);
        
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuf); 
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        this.createTexture(gl);
    }

    /**
     * val must not exceed the buffer capacity, or the put throws BufferOverflowException. A null
     * val drops the buffer and zeroes the stored size, so the next initPalette passes its change
     * check and reallocates.
     */
    public synchronized void putImgData(byte[] val)
    {
        if (mByteBuffer != null)
        {
            if (val != null)
            {
                mByteBuffer.clear();
                mByteBuffer.put(val);
                mByteBuffer.position(0);
            }
            else
            {
                mByteBuffer = null;
                mTexHeight = 0;
                mTexWidth=0;
            }
        }
    }
    public synchronized void initPalette(int w, int h, int fitW, int fitH,
            int viewW, int viewH, int scale, float ratio)
    {
        // Recomputes only when all sizes are positive and something changed; ratio counts as
        // changed only when it differs by 0.01 or more.
        if (h > 0 && w > 0 && viewH > 0 && viewW > 0&& (h!=mTexHeight||w!=mTexWidth||mViewH!=viewH||mViewW!=viewW||mScale!=scale||!(Math.abs(mRatio-ratio)<0.01)))
        {
            mTexHeight = h;
            mTexWidth = w;
            mTexFitW = fitW;
            mTexFitH = fitH;
            mViewW = viewW;
            mViewH = viewH;
            mScale = scale;
            mRatio = ratio;
            final   int BytesPerPixel = 2;
            // Reallocates only when the byte size differs: 320 by 240 by 2 gives 153600.
            if (mByteBuffer==null ||fitW * fitH* BytesPerPixel!=mByteBuffer.capacity())
            {
               
              mByteBuffer = ByteBuffer.allocateDirect(fitW * fitH* BytesPerPixel);

            }
           
            float fImgRatio = (float) w / h;
            float fScaleW = 1, fScaleH = 1;

            
            if(mScale==IPlayer.SCALE_FULL)
            {
                fScaleW = fScaleH = 1;
                mSquareCoordsChanged = true;
            }
            else if( mScale==IPlayer.SCALE_ORI&&viewH>=h&&viewW>=w)
            {
                fScaleW =(float) w/viewW ;
                fScaleH =(float) h/viewH ;
                 mSquareCoordsChanged = true;
                 
            }
            else
            {
                // Letterboxes by aspect ratio. An 800 by 480 view (1.667) showing 640 by 480
                // (1.333) gives a width scale of 1.333 times 480 divided by 800, which is 0.8, and
                // a height scale of 1.
                float fViewRatio = (float) viewW / viewH;
                if (fViewRatio >= fImgRatio) 
                {
                    fScaleW = fImgRatio * viewH / viewW;
                    mSquareCoordsChanged = true;
                } 
                else 
                {
                    fScaleH = (float) viewW / (fImgRatio * viewH);
                    mSquareCoordsChanged = true;
                }
            }

            if(mSquareCoordsChanged)
            {
                  // Scales by fitted over source size, so 512 over 480 enlarges the quad by about
                  // 1.067. Indices 0, 3, 6 and 9 hold x and 1, 4, 7 and 10 hold y; z is untouched.
                  fScaleW=fScaleW*fitW/mTexWidth;
                  fScaleH=fScaleH*fitH/mTexHeight;
                  mSquareCoords[0] = -1.0f * fScaleW *ratio;
                  mSquareCoords[1] = -1.0f * fScaleH* ratio;
                  mSquareCoords[3] = 1.0f *fScaleW * ratio;
                  mSquareCoords[4] = -1.0f * fScaleH* ratio;
                  mSquareCoords[6] = -1.0f * fScaleW * ratio;
                  mSquareCoords[7] = 1.0f* fScaleH * ratio;
                  mSquareCoords[9] = 1.0f *fScaleW * ratio;
                  mSquareCoords[10] = 1.0f * fScaleH* ratio;
            }

        }
    }
    private void initTexFit(GL10 gl) {
        // Checked once per process: 0 if GL_VERSION contains "2.0", otherwise 1.
        if(FunVvInterface.OpenGlFit==-1)
        {
            String ext = gl.glGetString(GL10.GL_VERSION);
            if (ext != null && ext.indexOf("2.0") != -1) {
                FunVvInterface.OpenGlFit = 0;
            } else {
                FunVvInterface.OpenGlFit = 1;
            }
        }
 
    }
    private void createTexture(GL10 gl) {
        // Deletes the previous texture name, then generates and binds a new one that later uploads
        // target. It uses nearest minification, linear magnification, edge clamping and REPLACE,
        // so texels replace the fragment colour.
        if (mTextures != null) {
            gl.glDeleteTextures(1, mTextures, 0);

        }
        mTextures = new int[1];

        // Generate the texture the video frames are uploaded to
        gl.glGenTextures(1, mTextures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
         gl.glTexParameterf
        ( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
         gl.glTexParameterf
        ( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
        GL10.GL_LINEAR);
        gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
 
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    }


}
