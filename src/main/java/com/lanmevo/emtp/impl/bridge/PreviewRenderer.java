/*
 * Calls from other threads only set volatile flags or post a message through send. The camera,
 * holder and recorder are touched only on this thread. The handler is created after start, so send
 * blocks on lock until run has made it. ended, set under the same lock, stops new posts once the
 * loop is gone. The camera follows the surface: created opens it, destroyed closes it, and toggle
 * reopens it only while there is a surface.
 */
package com.lanmevo.emtp.impl.bridge;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanmevo.emtp.impl.audio.NativeBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SurfacePreview's camera thread. It runs a Looper, so the camera is opened, switched and closed
 * here and its callbacks come here too; SurfacePreview's calls are queued to it in order. Each
 * preview frame goes to the engine as CameraPreview sends it, until pause. Snapshots and recordings
 * of the camera test are written to the app's files folder. When the thread ends, after release, it
 * closes the camera and removes itself from the CallbackRegistry, which CallingUi waits on.
 */
final class PreviewRenderer extends Thread implements Handler.Callback, Camera.PreviewCallback, Camera.PictureCallback {
	private static final String TAG = "EMTPPreviewRenderer";
	private static final int SURFACE_CREATED = 1, SURFACE_DESTROYED = 2, ORIENTATION = 3, TOGGLE_CAMERA = 4,
			SNAPSHOT = 5, START_RECORDING = 6, STOP_RECORDING = 7, RELEASE = 8;

	volatile boolean frontCamera;
	volatile boolean cameraSupported;

	private final Activity activity;
	private final CallbackRegistry registry;
	private final CameraSettings settings = new CameraSettings();
	private final Object lock = new Object();
	private Handler handler;
	private boolean ended = false;
	/**
	 * Written on the caller's thread and read in onPreviewFrame on this one. It is never cleared,
	 * so a pause lasts until the renderer ends.
	 */
	private volatile boolean paused = false;

	private SurfaceHolder holder;
	private Camera camera;
	private MediaRecorder recorder;

	/**
	 * isGroup and mode are what CallingUi passes (mode 1 camera test, 2 sending, 3 otherwise); the
	 * preview runs the same way for each.
	 */
	PreviewRenderer(Activity activity, CallbackRegistry registry, boolean isGroup, int mode) {
		super("PreviewRenderer");
		this.activity = activity;
		this.registry = registry;
		// Switching facing is offered only with more than one camera; with one, frontCamera starts
		// false and toggleCamera does nothing.
		this.cameraSupported = CameraUtils.hasMultipleCameras();
		this.frontCamera = this.cameraSupported;
	}

	@Override
	public void run() {
		Looper.prepare();
		synchronized (this.lock) {
			this.handler = new Handler(this);
			this.lock.notifyAll();
		}
		try {
			Looper.loop();
		} finally {
			// ended is set before cleanup, so a send arriving now is dropped rather than posted to
			// a dead looper.
			synchronized (this.lock) {
				this.ended = true;
			}
			stopRecorder();
			closeCamera();
			// Leaving the registry last means a waiter sees the renderer gone only after the
			// camera is closed.
			this.registry.removeListener(this);
		}
	}

	/**
	 * Queues a request for the camera thread, waiting for it to start if need be; dropped once it
	 * has ended.
	 */
	private void send(int what, Object obj, int arg) {
		synchronized (this.lock) {
			while (this.handler == null) {
				try {
					this.lock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
			if (!this.ended)
				this.handler.obtainMessage(what, arg, 0, obj).sendToTarget();
		}
	}

	void surfaceCreated(SurfaceHolder holder) {
		send(SURFACE_CREATED, holder, 0);
	}

	void surfaceDestroyed(SurfaceHolder holder) {
		send(SURFACE_DESTROYED, holder, 0);
	}

	void setOrientation(int orientation) {
		send(ORIENTATION, null, orientation);
	}

	/**
	 * The facing changes at once, so isFrontCamera answers the new one right after; the camera
	 * thread reopens it, or the next surface opens it.
	 */
	void toggleCamera() {
		if (this.cameraSupported) {
			this.frontCamera = !this.frontCamera;
			send(TOGGLE_CAMERA, null, 0);
		}
	}

	void snapshot() {
		send(SNAPSHOT, null, 0);
	}

	void startRecording() {
		send(START_RECORDING, null, 0);
	}

	void stopRecording() {
		send(STOP_RECORDING, null, 0);
	}

	/**
	 * Frames stop going to the engine; the preview stays.
	 */
	void pause() {
		this.paused = true;
	}

	void release() {
		send(RELEASE, null, 0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case SURFACE_CREATED:
				this.holder = (SurfaceHolder) msg.obj;
				// The holder must be set first, because openCamera hands it to the camera as the
				// preview display.
				openCamera(this.frontCamera);
				break;
			case SURFACE_DESTROYED:
				stopRecorder();
				closeCamera();
				this.holder = null;
				break;
			case ORIENTATION:
				this.settings.orientation = msg.arg1;
				applyOrientation();
				break;
			case TOGGLE_CAMERA:
				// Without a surface, the flipped flag is used when the next surface arrives.
				if (this.holder != null) {
					stopRecorder();
					openCamera(this.frontCamera);
				}
				break;
			case SNAPSHOT:
				// No picture is taken while recording, since the recorder holds the unlocked
				// camera.
				if (this.camera != null && this.recorder == null)
					this.camera.takePicture(null, null, this);
				break;
			case START_RECORDING:
				startRecorder();
				break;
			case STOP_RECORDING:
				stopRecorder();
				break;
			case RELEASE:
				Looper.myLooper().quit();
				break;
			}
		} catch (Throwable t) {
			// A failure is logged and the message still counts as handled, so one bad request does
			// not end the thread.
			t.printStackTrace();
		}
		return true;
	}

	private void openCamera(boolean front) throws IOException {
		closeCamera();
		this.frontCamera = front;
		CameraHandle handle = CameraUtils.openCamera(this.activity, front);
		// If no camera opened, camera stays null after the close above and later requests skip it.
		if (handle.camera == null)
			return;
		this.camera = handle.camera;
		this.settings.frontFacing = handle.frontFacing;
		this.settings.displayRotation = handle.displayRotation;

		// The rate, format, size and focus are chosen as CameraPreview chooses them.
		Camera.Parameters params = this.camera.getParameters();
		CameraPreview.applyConfig(params, EmtpClient.getOrCreate(this.activity).getConfig());
		this.camera.setParameters(params);
		// The size is read back after setParameters, so the size sent with the frames is the one
		// the camera holds.
		Camera.Size size = this.camera.getParameters().getPreviewSize();
		this.settings.previewWidth = size.width;
		this.settings.previewHeight = size.height;

		applyOrientation();
		this.camera.setPreviewCallback(this);
		this.camera.setPreviewDisplay(this.holder);
		this.camera.startPreview();
	}

	private void closeCamera() {
		if (this.camera != null) {
			this.camera.setPreviewCallback(null);
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}

	/**
	 * The preview turns with the screen: the camera's own display rotation plus the angle of the
	 * calling panels.
	 */
	private void applyOrientation() {
		if (this.camera != null)
			this.camera.setDisplayOrientation((this.settings.displayRotation + Math.max(this.settings.orientation, 0)) % 360);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!this.paused)
			NativeBridge.writePacket(data, data.length, this.settings.previewWidth, this.settings.previewHeight);
	}

	@Override
	public void onPictureTaken(byte[] jpeg, Camera camera) {
		File file = outputFile("snapshot_", ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(jpeg);
			} finally {
				out.close();
			}
			Log.i(TAG, "snapshot " + file);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Taking a picture stops the preview.
		camera.startPreview();
	}

	private void startRecorder() throws Exception {
		if (this.camera == null || this.recorder != null)
			return;
		File file = outputFile("record_", ".mp4");
		MediaRecorder recorder = new MediaRecorder();
		// MediaRecorder needs the camera unlocked; on any failure the camera is locked again and
		// the error goes up to handleMessage.
		this.camera.unlock();
		try {
			recorder.setCamera(this.camera);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setVideoSize(this.settings.previewWidth, this.settings.previewHeight);
			recorder.setOutputFile(file.getPath());
			// holder is not null here, because a camera exists only after a surface was created.
			recorder.setPreviewDisplay(this.holder.getSurface());
			recorder.prepare();
			recorder.start();
			this.recorder = recorder;
			Log.i(TAG, "recording " + file);
		} catch (Exception e) {
			recorder.release();
			this.camera.lock();
			throw e;
		}
	}

	private void stopRecorder() {
		if (this.recorder == null)
			return;
		try {
			this.recorder.stop();
		} catch (RuntimeException e) {
			// Stopped before any frame was written: the file holds nothing.
			e.printStackTrace();
		}
		this.recorder.release();
		this.recorder = null;
		if (this.camera != null) {
			this.camera.lock();
			// The callback is set again so that frames go back to the engine after recording.
			this.camera.setPreviewCallback(this);
		}
	}

	private File outputFile(String prefix, String suffix) {
		File dir = this.activity.getExternalFilesDir(null);
		// Falls back to internal storage when getExternalFilesDir returns null.
		if (dir == null)
			dir = this.activity.getFilesDir();
		// A name is the prefix, the current millis and the suffix, as in record_<millis>.mp4.
		return new File(dir, prefix + System.currentTimeMillis() + suffix);
	}
}
