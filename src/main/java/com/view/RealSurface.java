/*
 * A GLSurfaceView that acts as its own renderer and hands decoding, drawing, recording, playback
 * and PTZ work to a native video player, reached through NetCore by a long handle. The constructor
 * opens the handle, registers this view for native callbacks and attaches the shared net manager,
 * then sets up GLES 2 rendering on demand. The GL callbacks and the public controls forward to the
 * handle only while it is nonzero. destroy zeroes the handle and closes the native player on a
 * separate thread. Native events come back through VPCallBack, which relays them to the listener.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.zendevel.MaApplication;
import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManage;
import com.struct.StructNetInfo;
import com.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RealSurface extends GLSurfaceView implements GLSurfaceView.Renderer
{

    private VideoListener   m_videoListener = null;
    
    /**
     * The native player handle, where 0 means no player is open, either because opening returned 0
     * or because destroy has run. Every forwarding method checks it first, except setNetManage and
     * setNetManageAll.
     */
    private long            m_s64VideoPlayer = 0;

    public RealSurface(Context context)
    {
        super(context);
        
        m_s64VideoPlayer = NetCore.VPOpenHandle(5);

        LogUtil.d("VideoSurface_m_s64VideoPlayer="+m_s64VideoPlayer);

        // Registers this object so native code can call VPCallBack on it.
        NetCore.VPSetCallBack(m_s64VideoPlayer, this);
        NetCore.VPSetNetManage(m_s64VideoPlayer, NetManage.getSingleton().getManage());

        setEGLContextClientVersion(2);
        // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no stencil
        // buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(this);

        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        // Frames are drawn only when requestRender runs, either through refresh or through a type
        // 1 callback.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Synchronized like destroy, so the handle check and the native call cannot overlap with
     * destroy clearing the handle.
     */
    @Override
    public synchronized void onDrawFrame(GL10 gl)
    {
        if(m_s64VideoPlayer!=0)
            NetCore.VPOnNdkDrawFrame(m_s64VideoPlayer);
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int s32Width, int s32Height)
    {
        if(m_s64VideoPlayer!=0)
            NetCore.VPOnNdkSurfaceChanged(m_s64VideoPlayer, s32Width, s32Height);
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        if(m_s64VideoPlayer!=0)
            NetCore.VPOnNdkSurfaceCreated(m_s64VideoPlayer);
    }

    public void setVideoListener(VideoListener listener)
    {
        m_videoListener = listener;
    }
    
    
    public void setNetInfo(StructNetInfo stNetInfo)
    {
        try
        {
            // If getByteArrayOutputStream throws, the stack trace is printed and no net info is
            // sent.
            ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
            if(m_s64VideoPlayer!=0)
                NetCore.VPSetNetInfo(m_s64VideoPlayer, baos.toByteArray(), baos.size());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void setNetManage(long m_s64NetManage)
    {
        NetCore.VPSetNetManage(m_s64VideoPlayer, m_s64NetManage);
    }
    
    public void setNetManageAll(long m_s64NetManageAll)
    {
        NetCore.VPSetNetManageAll(m_s64VideoPlayer, m_s64NetManageAll);
    }

    public boolean isPlay()
    {
        if(m_s64VideoPlayer==0)
            return false;
        
        return NetCore.VPIsPlay(m_s64VideoPlayer);
    }

    public boolean isAudio()
    {
        if(m_s64VideoPlayer==0)
            return false;
        
        return NetCore.VPIsAudio(m_s64VideoPlayer);
    }

    public boolean isRecord()
    {
        if(m_s64VideoPlayer==0)
            return false;
        
        return NetCore.VPIsRecord(m_s64VideoPlayer);
    }

    public void refresh()
    {
        this.requestRender();
    }

    // Called from native code; forwards player events to the listener
    public void VPCallBack(int s32Type, int s32Arg)
    {
        // Only types 0, 1, 3, 4, 6 and 7 are relayed, and any other type is ignored. Types 0 and 7
        // always pass 0 as the argument, while the others pass s32Arg through.
        if(s32Type==0)
        {
            if(m_videoListener!=null)
            {
                m_videoListener.onVideoCallBack(0, 0);
            }
        }
        else if(s32Type==1)
        {
            if(m_videoListener!=null)
            {
                m_videoListener.onVideoCallBack(1, s32Arg);
            }
            // The redraw is requested even when no listener is set.
            this.requestRender();
        }
        else if(s32Type==3)
        {
            if(m_videoListener!=null)
                m_videoListener.onVideoCallBack(3, s32Arg);
        }
        else if(s32Type==4)
        {
            if(m_videoListener!=null)
                m_videoListener.onVideoCallBack(4, s32Arg);
        }
        else if(s32Type==6)
        {
            if(m_videoListener!=null)
                m_videoListener.onVideoCallBack(6, s32Arg);
        }
        else if(s32Type==7)
        {
            if(m_videoListener!=null)
                m_videoListener.onVideoCallBack(7, 0);
        }
    }
    
    /**
     * s32Ch is never passed to native code, here or in the other channel-taking methods; the
     * handle alone selects the player.
     */
    public void startPlayReal(int s32Ch)
    {
        if(m_s64VideoPlayer!=0)
            NetCore.VPStartPlayReal(m_s64VideoPlayer);
    }
    
    public void startPlayRealMain(int s32Ch)
    {
        if(m_s64VideoPlayer!=0)
            NetCore.VPStartPlayRealMain(m_s64VideoPlayer);
    }

    public void stopPlayReal(int s32Ch)
    {
        if(m_s64VideoPlayer!=0)
            NetCore.VPStopPlayReal(m_s64VideoPlayer);
    }

    /**
     * Returns true only when the start request is actually sent. If the player is playing with
     * audio off, it returns true; if audio is already on or nothing is playing, it returns false
     * and sends nothing.
     */
    public boolean openAudio(int s32Ch)
    {
        boolean bFlag = false;
        
        if(isPlay() && !isAudio())
        {
            if(m_s64VideoPlayer!=0)     
                NetCore.VPStartAudio(m_s64VideoPlayer);
            
            bFlag = true;
        }
        
        return bFlag;
    }

    /**
     * Mirrors openAudio: it returns true only if the player is playing with audio on, so a stop
     * request is sent.
     */
    public boolean closeAudio(int s32Ch)
    {
        boolean bFlag = false;
        
        if(isPlay() && isAudio())
        {
            if(m_s64VideoPlayer!=0)
                NetCore.VPStopAudio(m_s64VideoPlayer);
            
            bFlag = true;
        }
        
        return bFlag;
    }

    public void shotScreen()
    {
        // The JPEG is written under the directory from MaApplication.getPicPath.
        if(m_s64VideoPlayer!=0)
            NetCore.VPShotScreenJpeg(m_s64VideoPlayer, MaApplication.getPicPath());
    }

    public void startRecord()
    {
        if(m_s64VideoPlayer!=0)
            NetCore.VPStartRecordVideo(m_s64VideoPlayer, MaApplication.getLocalVideoPath());
    }

    public void stopRecord()
    {
        if(m_s64VideoPlayer!=0)
            NetCore.VPStopRecordVideo(m_s64VideoPlayer);
    }
    
    public void setWaitReplayTime(byte[] bytesXml)
    {
        // The length of bytesXml is read as the size argument, so bytesXml must be non-null while
        // a handle is open.
        if(m_s64VideoPlayer!=0)
            NetCore.VPReqXmlStartPlayback(m_s64VideoPlayer, bytesXml, bytesXml.length);
    }
    
    public void pausePlayback()
    {
        if(m_s64VideoPlayer!=0)
            NetCore.VPReqXmlPausePlayback(m_s64VideoPlayer);
    }
    
    public void stopPlayback()
    {
        // The stop request carries no XML, so it passes null with size 0.
        if(m_s64VideoPlayer!=0)
            NetCore.VPReqXmlStopPlayback(m_s64VideoPlayer, null, 0);
    }

    public void startPlayLocalFile(String strFilePath)
    {
        if(m_s64VideoPlayer!=0)
            NetCore.VPStartPlayLocalFile(m_s64VideoPlayer, strFilePath);
    }
    
    public void stopPlayLocalFile()
    {
        if(m_s64VideoPlayer!=0)
            NetCore.VPStopPlayLocalFile(m_s64VideoPlayer);
    }
    
    /**
     * The native close runs on a ThreadDestroy, so the caller does not wait for it. Zeroing the
     * handle under the lock makes later GL callbacks and controls skip native calls, and a second
     * destroy call does nothing.
     */
    public synchronized void destroy()
    {
        if(m_s64VideoPlayer!=0)
        {
            new ThreadDestroy(m_s64VideoPlayer).start();
        }
        m_s64VideoPlayer = 0;
    }

    public void setPtz(int command)
    {
        if(m_s64VideoPlayer!=0)
        {
            NetCore.VPSetPtz(m_s64VideoPlayer, command);
        }
    }

    public void setPtzEx(int action, int step)
    {
        if(m_s64VideoPlayer!=0)
        {
            // action and step are passed to native code unchanged.
            NetCore.VPSetPtzEx(m_s64VideoPlayer, action, step);
        }
    }

    // Closes the native player handle on a background thread
    class ThreadDestroy extends Thread
    {
        /**
         * Holds its own copy of the player handle, because destroy clears the view's field right
         * after starting this thread.
         */
        long m_s64NetManageBase = 0;
        
        public ThreadDestroy(long s64NetManageBase)
        {
            m_s64NetManageBase = s64NetManageBase;
        }
        
        public void run()
        {
            NetCore.VPCloseHandle(m_s64NetManageBase);
        }
    }
}
