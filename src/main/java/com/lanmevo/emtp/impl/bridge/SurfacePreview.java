/*
 * Hands the camera preview to a PreviewRenderer and forwards the SurfaceView lifecycle and the
 * CallMediaController calls to it. The constructor creates and starts the renderer, registers the
 * renderer rather than this object with the CallbackRegistry, and reports an already valid surface
 * at once. Toggling and snapshots share one 2500 ms rate limit kept in lastActionTime. close
 * releases the renderer, detaches from the holder and lets the screen turn off.
 */
package com.lanmevo.emtp.impl.bridge;

import android.app.Activity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class SurfacePreview implements SurfaceHolder.Callback, CallMediaController
{

    private SurfaceHolder holder;

    private Activity activity;

    private PreviewRenderer renderer;

    private SurfaceView surfaceView;

    /** Last time a camera-changing action (toggle / snapshot) was accepted. */
    private long lastActionTime = 0;

    /**
     * hardwarePath and encCover are passed to the renderer unchanged.
     */
    public SurfacePreview(SurfaceView surface, CallbackRegistry controller, boolean hardwarePath, int encCover)
    {

        this.surfaceView = surface;
        this.activity = (Activity) surface.getContext();

        surface.setKeepScreenOn(true);

        this.holder = surface.getHolder();
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        this.renderer = new PreviewRenderer(this.activity, controller, hardwarePath, encCover);
        this.renderer.start();
        // The renderer itself receives the registry's callbacks.
        controller.addListener(this.renderer);
        this.holder.setKeepScreenOn(true);

        this.holder.addCallback(this);
        Surface sur = surface.getHolder().getSurface();
        // Adding the callback does not report a surface that already exists, so surfaceCreated is
        // called directly for a valid one.
        if (sur != null && sur.isValid()) {

            this.surfaceCreated(surface.getHolder());

        }
    }

    @Override
    public final void setOrientation(int orient)
    {
        if (this.renderer != null) this.renderer.setOrientation(orient);
    }

    @Override
    public final boolean close()
    {
        if (this.renderer != null) this.renderer.release();
        this.holder.removeCallback(this);

        this.surfaceView.setKeepScreenOn(false);

        return true;
    }

    @Override
    public final void pause()
    {
        if (this.renderer != null) this.renderer.pause();
    }

    @Override
    public final void toggleCamera()
    {
        // Guard against rapid repeated taps: ignore if called within
        // 2500 ms of the previous accepted action.
        if (this.renderer != null && Math.abs(System.currentTimeMillis() - lastActionTime) >= 2500L) {
            // lastActionTime is shared with snapshot: after a toggle at 10000 ms, a snapshot at
            // 11000 ms is ignored and one at 12500 ms is accepted.
            lastActionTime = System.currentTimeMillis();
            this.renderer.toggleCamera();
        }
    }

    @Override
    public final boolean isFrontCamera()
    {
        // Reads the renderer's fields directly.
        return this.renderer != null && this.renderer.frontCamera;
    }

    @Override
    public final boolean isCameraSupported()
    {
        return this.renderer != null && this.renderer.cameraSupported;
    }

    @Override
    public final void snapshot()
    {
        // Same rate limit as toggleCamera: ignore if called within
        // 2500 ms of the previous accepted action.
        if (this.renderer != null && Math.abs(System.currentTimeMillis() - lastActionTime) >= 2500L) {
            lastActionTime = System.currentTimeMillis();
            this.renderer.snapshot();
        }
    }

    @Override
    public final void startRecording()
    {
        if (this.renderer != null) this.renderer.startRecording();
    }

    @Override
    public final void stopRecording()
    {
        if (this.renderer != null) this.renderer.stopRecording();
    }

    /**
     * Size changes are not forwarded to the renderer.
     */
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    public final void surfaceCreated(SurfaceHolder holder)
    {
        // The constructor always creates the renderer, so no null check is made here.
        this.renderer.surfaceCreated(holder);
    }

    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        this.renderer.surfaceDestroyed(holder);
    }

}
