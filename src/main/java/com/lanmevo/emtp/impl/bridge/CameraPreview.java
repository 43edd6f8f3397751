/*
 * Opens a camera with the legacy API, shows its preview on the given SurfaceView's holder and
 * passes every preview frame, with the preview width and height, to NativeBridge.writePacket.
 * startCamera always releases any open camera first, then opens one, applies applyConfig's choices
 * and starts the preview. The surface callbacks drive the camera: creation restarts it, a change
 * starts it only when none is open, and destruction releases it. close must be called to detach
 * from the holder and the CallbackRegistry; several of the controller operations here do nothing.
 */
package com.lanmevo.emtp.impl.bridge;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanmevo.emtp.impl.audio.NativeBridge;
import com.lanmevo.emtp.service.EMTPCfg;

import java.util.List;

/**
 * Local camera preview over a {@link SurfaceView} using the legacy {@link Camera} API.
 * <p>
 * Each preview frame is forwarded directly to {@link NativeBridge#writePacket}.
 * </p>
 */
public final class CameraPreview implements Camera.PreviewCallback, SurfaceHolder.Callback, CallMediaController
{

    /** Size of the current preview, passed along with every written frame. */
    private Camera.Size previewSize = null;

    private boolean			previewing	= false;

    /**
     * The camera object reference.
     */
    private Camera			camera	= null;

    /** Whether the front (secondary) camera is currently selected. */
    private volatile boolean frontCamera = false;

    /** Whether more than one camera is available on this device. */
    private volatile boolean cameraSupported = false;

    private SurfaceHolder holder;

    private Activity activity;
    private CallbackRegistry controller;
    /**
     * Read once in the constructor and reused by every later start and toggle.
     */
    private EMTPCfg config;

    public CameraPreview(SurfaceView surface, CallbackRegistry controller)
    {
        this.controller = controller;
        this.activity = (Activity) surface.getContext();

        this.holder = surface.getHolder();
        this.holder.setKeepScreenOn(true);

        this.holder.addCallback(this);

        // Starts on the front camera only when more than one camera exists; otherwise frontCamera
        // stays false and toggleCamera does nothing.
        this.cameraSupported = CameraUtils.hasMultipleCameras();
        this.frontCamera = this.cameraSupported;

        this.config = EmtpClient.getOrCreate(activity).getConfig();

        // Adding the callback does not report a surface that already exists, so an already valid
        // surface is started here directly.
        if (this.holder.getSurface().isValid()) {

            this.startCamera(this.frontCamera);

        }

        controller.addListener(this);

    }

    /**
     * Start the camera preview.
     */
    private void startCamera(boolean front)
    {

        // After this the camera is always null, so the check below always opens a new one;
        // toggling therefore reopens with the other facing.
        this.releaseCamera();

        // Set before opening, so isFrontCamera reports the requested side even when opening fails.
        this.frontCamera = front;

        if (this.camera == null) {

            this.camera = CameraUtils.openCamera(activity, this.frontCamera).camera;

        }

        // No camera could be opened (busy or not allowed): no preview until the next surface change.
        if (this.camera == null) {

            return;

        }

        Camera.Parameters params = this.camera.getParameters();

        applyConfig(params, this.config);

        this.camera.setParameters(params);
        // Read back after setParameters because applyConfig sets the configured size only when the
        // camera offers it exactly; onPreviewFrame uses these dimensions.
        this.previewSize = this.camera.getParameters().getPreviewSize();

        Log.i("EMTPVideoUpTask", "CurrentPreviewSize = " + this.previewSize.width + " X " + this.previewSize.height);

        try {

            this.camera.lock();

            // The callback is registered only after previewSize is set, so onPreviewFrame never
            // sees it null.
            this.camera.setPreviewCallback(this);
            this.camera.setPreviewDisplay(this.holder);
            if (holder.getSurface() != null) {

                this.camera.startPreview();

            }

        } catch (Throwable t) {

            // Any failure here is only logged; the camera stays open without a running preview.
            t.printStackTrace();

        }

    }

    /**
     * The configured frame rate, NV21 and the configured size where the camera offers them, and
     * continuous video focus; SurfacePreview's camera thread takes the same choices.
     */
    static void applyConfig(Camera.Parameters params, EMTPCfg config)
    {

        // set camera's desired preview frame rate
        boolean res = false;
        List<Integer> fpsList = params.getSupportedPreviewFrameRates();
        if (fpsList != null) {
            // Example: supported rates [15, 24, 30] and a configured 20: the loop keeps the
            // running maximum, 15 then 24, and stops at 24 because it exceeds 20. With [10, 15]
            // and 30 it ends at 15.
            if (fpsList.contains(config.videoFrameRate)) {

                params.setPreviewFrameRate(config.videoFrameRate);

            } else if (fpsList.size() > 0) {

                int fps = 0;

                for (int prevfps : fpsList) {

                    fps = Math.max(fps, prevfps);
                    if (fps > config.videoFrameRate) {

                        break;

                    }

                }
                params.setPreviewFrameRate(fps);

            }
        }

        try {
            List<Integer> formatList = params.getSupportedPreviewFormats();
            // NV21 is chosen only when listed; otherwise the camera keeps its default format and
            // frames are still passed on unchanged.
            if (formatList != null && formatList.contains(ImageFormat.NV21)) {
                params.setPreviewFormat(ImageFormat.NV21);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
        if (sizeList != null) {

            for (Camera.Size size : sizeList) {

                // Only an exact width and height match counts; there is no nearest-size fallback.
                if (size.width == config.videoWidth && size.height == config.videoHeight) {

                    res = true;
                    break;

                }

            }

        }

        if (res) {

            params.setPreviewSize(config.videoWidth, config.videoHeight);

        }

        List<String> focusList = params.getSupportedFocusModes();
        // Continuous video focus is set only when listed; otherwise the focus mode is left as it
        // was.
        if (focusList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {

            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        }

    }

    /**
     * Stop camera, and release the listener and data buffers.
     */
    private void releaseCamera()
    {
        if (this.camera != null)
        {
            // The callback is cleared before stopping so no further frames are delivered to
            // onPreviewFrame.
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.unlock();
            this.camera.release();
            this.camera = null;
            try
            {
                // The caller is blocked 200 ms after every release; on a toggle or restart this
                // delay comes before the camera is reopened.
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public final void setOrientation(int orient)
    {

    }

    @Override
    public final boolean close()
    {

        boolean result = true;

        this.holder.removeCallback(this);
        this.releaseCamera();
        this.controller.removeListener(this);
        return result;
    }

    @Override
    public final void pause()
    {

    }

    @Override
    public final void toggleCamera()
    {

        // With a single camera the toggle is ignored and the current camera keeps running.
        if (this.cameraSupported) {
            this.startCamera(!this.frontCamera);
        }

    }

    @Override
    public final boolean isFrontCamera()
    {
        return this.frontCamera;
    }

    @Override
    public final boolean isCameraSupported()
    {
        return this.cameraSupported;
    }

    @Override
    public final void snapshot()
    {

    }

    @Override
    public final void startRecording()
    {

    }

    @Override
    public final void stopRecording()
    {

    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera)
    {
        NativeBridge.writePacket(data, data.length, this.previewSize.width, this.previewSize.height);

    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Only starts when nothing is open, so a size change does not restart a running preview.
        if (this.camera == null)
        {
            this.startCamera(this.frontCamera);
        }

    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
        // Always releases and reopens, even if the constructor already started the camera.
        this.startCamera(this.frontCamera);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        this.releaseCamera();
    }

}
