package com.lanmevo.emtp.impl.bridge;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanmevo.emtp.service.EMTPMemoryFile;

/**
 * Render incoming video frames onto a {@link SurfaceView}.
 * <p>
 * This class receives the video data; the actual rendering is done
 * in {@link VideoRenderThread}.
 * </p>
 */
public final class VideoRenderController implements VideoFrameSink, VideoViewControl
{

    private SurfaceHolder holder;
    private VideoRenderThread	renderer	= null;
    private Context context;

    /**
     * Create a video render controller that keeps handling rendering for a given surface.
     */
    public VideoRenderController(SurfaceView svSrc)
    {

        this.context = svSrc.getContext();

        this.holder = svSrc.getHolder();
        this.holder.setKeepScreenOn(true);
        this.holder.addCallback(this);
        // Registered as the client's frame sink; release clears the registration.
        EmtpClient.getOrCreate(this.context).setFrameSink(this);

        this.renderer = new VideoRenderThread(this.context, this.holder);
        this.renderer.start();
        // Blocks until run() has set stopped to false, so the thread is live when the constructor
        // returns.
        this.renderer.waitWhilePaused();

    }

    /**
     * Synchronized with release, so frames either reach the renderer before release or are dropped
     * after it. Always returns 0.
     */
    @Override
    public final synchronized int onFrame(int w, int h, int l, int c, int flag, EMTPMemoryFile albuf)
    {

        if (this.renderer != null) this.renderer.enqueueFile(w, h, l, c, flag, albuf);

        return 0;
    }

    @Override
    public final synchronized int onData(int w, int h, int l, int c, int flag, byte[] vbuf)
    {

        if (this.renderer != null) this.renderer.enqueueBytes(w, h, l, c, flag, vbuf);

        return 0;
    }

    /**
     * Set orientation for the video display.
     * <p>The orientation is given in degrees. It is not applied immediately; the renderer
     * thread applies it when it processes its command queue.</p>
     *
     * @param ori Orientation value
     */
    @Override
    public final synchronized void setOrientation(int ori, boolean flip)
    {
        if (this.renderer != null) this.renderer.setRotation(ori, flip);
    }

    @Override
    public final synchronized void updateState(int icon, boolean show, String text, int bkgndColor, int textColor)
    {

        if (this.renderer != null) this.renderer.setOverlay(icon, show, text, bkgndColor, textColor);

    }

    /**
     * Pause or resume the renderer. While paused, incoming video frames are dropped
     * without being rendered.
     *
     * @param pause
     */
    @Override
    public final synchronized void setPaused(boolean pause)
    {

        if (this.renderer != null) this.renderer.setSuspended(pause);

    }

    /**
     * Closes and release the renderer.
     */
    @Override
    public final synchronized boolean release()
    {

        if (this.renderer != null) {

            this.renderer.quit();

            this.renderer.quit();

        }

        this.holder.removeCallback(this);

        // quit returns without waiting for the thread to exit; clearing the field turns every
        // later call here into a no-op.
        this.renderer = null;
        this.holder = null;

        this.context = null;

        EmtpClient.getInstance().clearFrameSink(this);

        return true;
    }

    /**
     * Not synchronized on this object; it locks the renderer, the monitor its queue methods use.
     * Type 10 is taken before pending frames and redraws at the new size.
     */
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

        VideoRenderThread renderer = this.renderer;
        if (renderer != null)
        {
            RenderCommand cmd = new RenderCommand();
            cmd.type = 10;	// force to re-cut the video view according to actual size

            synchronized (renderer)
            {

                renderer.commandQueue.add(cmd);

            }
        }
    }

    public final void surfaceCreated(SurfaceHolder holder)
    {

    }

    public final void surfaceDestroyed(SurfaceHolder holder)
    {
    }

}
