/*
 * Shows the remote party's video through OpenGL ES 2. onFrame reads an I420 frame from the memory
 * file, splits it into Y, U and V ByteBuffers under the instance lock, and requests a render.
 * onDrawFrame takes the same lock and hands the planes and the frame size to YuvRenderer.
 * updateState switches between the GL view and a placeholder image and shows or hides the title
 * panel. setOrientation rotates the panel and moves the GL view's margins out of the way of the
 * title bar. paused, released and hasFrame are volatile because the frame, render and UI paths all
 * read them.
 */
package com.lanmevo.emtp.impl.bridge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevo.emtp.service.EMTPMemoryFile;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.call.RotateLayout;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class RemoteVideoView implements GLSurfaceView.Renderer, VideoFrameSink, VideoViewControl {

	/**
	 * supportsGlEs2 reports false until setGlSupported(true) has been called.
	 */
	private static boolean glSupported = false;

	private volatile boolean paused = false;
	private volatile boolean released = false;

	private ByteBuffer yPlane;
	private ByteBuffer uPlane;
	private ByteBuffer vPlane;

	private byte[] frameData;
	/**
	 * Starting at -1 forces the planes to be allocated on the first frame with a positive size.
	 */
	private int frameWidth = -1;
	private int frameHeight = -1;
	/**
	 * Stays -1 until setOrientation runs; updateLayoutMargins has no case for it.
	 */
	private int orientation = -1;

	private GLSurfaceView glView;
	private RotateLayout rotatePanel;
	private ImageView imageView;
	private TextView titleText;
	private View titlePanel;

	private YuvRenderer yuvRenderer;
	private Context context;
	private int titleBarHeight = 35;
	private volatile boolean hasFrame = false;
	private volatile boolean titleShown = false;

	public RemoteVideoView(View hostView) {
		context = hostView.getContext();
		yuvRenderer = new YuvRenderer();
		titleBarHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, titleBarHeight, context
						.getResources().getDisplayMetrics());

		rotatePanel = (RotateLayout) hostView
				.findViewById(R.id.func_calling_remote_rotate_panel);
		glView = (GLSurfaceView) hostView
				.findViewById(R.id.func_calling_remote_glsurfaceView);
		glView.getHolder().setKeepScreenOn(true);
		glView.getHolder().addCallback(this);
		// The client version must be set before setRenderer.
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(this);

		titleText = (TextView) hostView
				.findViewById(R.id.func_calling_remote_title_textview);
		imageView = (ImageView) hostView
				.findViewById(R.id.func_calling_remote_imageView);
		titlePanel = hostView.findViewById(R.id.func_calling_remote_title_panel);

		EmtpClient.getOrCreate(context).setFrameSink(this);
	}

	public static boolean supportsGlEs2(Context context) {
		if (!glSupported) {
			return false;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means ES 2.0.
		return info.reqGlEsVersion >= 0x20000;
	}

	/**
	 * Only orientations 0 and 90 change the margins: the title bar height goes on top for 0 and on
	 * the left for 90. Any other value reapplies the params unchanged.
	 */
	private void updateLayoutMargins() {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) glView
				.getLayoutParams();
		switch (this.orientation) {
		case 0:
			params.topMargin = this.titleShown ? this.titleBarHeight : 0;
			params.bottomMargin = 0;
			params.leftMargin = 0;
			params.rightMargin = 0;
			break;
		case 90:
			params.topMargin = 0;
			params.bottomMargin = 0;
			params.leftMargin = this.titleShown ? this.titleBarHeight : 0;
			params.rightMargin = 0;
			break;
		}
		glView.setLayoutParams(params);
	}

	public static void setGlSupported(boolean supported) {
		glSupported = supported;
	}

	@Override
	public final void updateState(int defaultIcon, boolean hasVideo,
			String caption, int backgroudColor, int textColor) {

		boolean showTitle = !TextUtils.isEmpty(caption);
		if (titleShown != showTitle) {
			titleShown = showTitle;
			updateLayoutMargins();
		}

		// onDrawFrame draws nothing while this is false.
		hasFrame = hasVideo;

		imageView.setImageResource(defaultIcon);

		if (hasVideo) {
			glView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.INVISIBLE);
		} else {
			glView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
		}

		rotatePanel.setBackgroundColor(backgroudColor);
		titleText.setTextColor(textColor);

		if (!showTitle) {
			titleText.setText("");
			titlePanel.setVisibility(View.GONE);
		} else {
			titleText.setText(caption);
			titlePanel.setVisibility(View.VISIBLE);
		}

		GLES20.glViewport(0, 0, glView.getWidth(), glView.getHeight());
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Render a new video frame.
	 */
	@Override
	public final void onDrawFrame(GL10 unused) {
		// These checks happen before the lock, so a paused or released view never waits on
		// onFrame.
		if (paused || released || !hasFrame)
			return;

		// Hold the lock through the upload, because onFrame refills the planes and swaps in new
		// buffers and sizes when the frame size changes.
		ByteBuffer y, u, v;
		synchronized (this) {
			y = yPlane;
			u = uPlane;
			v = vPlane;

			// yPlane is null until the first sized frame arrives.
			if (y != null) {
				// The put calls in onFrame leave each position at the end, so the positions are
				// rewound before the renderer reads them.
				y.position(0);
				u.position(0);
				v.position(0);

				// Clear the view.
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
						| GLES20.GL_DEPTH_BUFFER_BIT);

				yuvRenderer.updateFrame(y, u, v, frameWidth, frameHeight);
				yuvRenderer.draw();

				SystemClock.uptimeMillis();
			}
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	/**
	 * GLSurfaceView calls this when the OpenGL surface is created.
	 */
	@Override
	public final void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// Initialized once. A recreated surface keeps the existing renderer.
		if (!yuvRenderer.isInitialized()) {
			yuvRenderer.initialize();
		}
	}

	@Override
	public final int onFrame(int width, int height, int length, int rate,
			int yuvFlag, EMTPMemoryFile memoryFile) {
		if (paused || released)
			return 0;

		if (this.frameData == null || this.frameData.length != length) {
			this.frameData = new byte[length];
		}

		try {
			memoryFile.readBytes(frameData, length);
			final byte[] local = frameData;

			int rotation = Math.abs(EmtpClient.getState());
			// For example, a state of 90 with orientation 90 gives 0. Before setOrientation runs,
			// orientation is -1, so a state of 0 gives 359.
			rotation = (360 - rotation + orientation) % 360;
			yuvRenderer.setRotation(rotation);

			if (width > 0 && height > 0) {
				if (width != frameWidth || height != frameHeight) {
					synchronized (this) {
						frameWidth = width;
						frameHeight = height;
						// I420 plane sizes: for 640x480, Y holds 307200 bytes and U and V hold
						// 76800 each, 460800 in all.
						yPlane = ByteBuffer.allocate(width * height);
						uPlane = ByteBuffer.allocate(width * height / 4);
						vPlane = ByteBuffer.allocate(width * height / 4);
					}
				}
			}

			// Split the I420 frame into its Y, U and V planes.
			synchronized (this) {
				// clear rewinds each buffer. U starts at width*height and V a quarter-plane after
				// that, so for 640x480 the offsets are 307200 and 384000.
				yPlane.clear();
				uPlane.clear();
				vPlane.clear();

				yPlane.put(local, 0, width * height);
				uPlane.put(local, width * height, width * height / 4);
				vPlane.put(local, width * height + width * height / 4, width
						* height / 4);

			}

			// Asks the GL thread to call onDrawFrame.
			glView.requestRender();

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public final int onData(int width, int height, int length, int rate, int yuvFlag,
			byte[] data) {
		return 0;
	}

	@Override
	public final synchronized boolean release() {
		context = null;
		// Setting released makes onFrame and onDrawFrame return early from now on.
		released = true;
		yuvRenderer.release();
		EmtpClient.getInstance().clearFrameSink(this);
		return true;
	}

	@Override
	public final void setOrientation(int rotation, boolean runInMainUI) {
		// The panel gets the rotation on every call; margins and viewport change only when it
		// differs.
		rotatePanel.setOrientation(rotation);
		if (this.orientation != rotation) {
			this.orientation = rotation;
			updateLayoutMargins();

			GLES20.glViewport(0, 0, glView.getWidth(), glView.getHeight());
		}
	}

	@Override
	public final void setPaused(boolean paused) {
		this.paused = paused;
	}
}
