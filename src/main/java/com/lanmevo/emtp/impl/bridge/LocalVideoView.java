/*
 * Draws the local preview straight onto a SurfaceView canvas. The constructor registers the view
 * as the EmtpClient frame sink, so onFrame receives each frame. onFrame reads the bytes out of the
 * memory file, and decodeFrame turns them into an RGB565 bitmap, converting from YUV when the flag
 * asks for it. redraw then paints the caption bar, the video or an avatar, each turned by the
 * current rotation. updateState and setOrientation repaint only when something changed, and the
 * surface callbacks report the surface state to the client. Every method that touches the bitmap,
 * the buffers or the canvas synchronizes on the instance.
 */
package com.lanmevo.emtp.impl.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanmevo.emtp.service.EMTPMemoryFile;
import com.lanmevo.emtp.service.EMTPYuv;
import com.lanmevo.emtp.ui.R;

import java.nio.ByteBuffer;

public final class LocalVideoView implements VideoFrameSink, VideoViewControl {

	private Context context;
	private SurfaceHolder holder;
	private Bitmap frameBitmap = null;

	/**
	 * Reused from frame to frame and reallocated only when the frame length changes.
	 */
	private byte[] frameBytes = null;
	/**
	 * Sized at width*height*2+1024: two bytes per RGB565 pixel plus slack. For example, 320x240
	 * gives 153600+1024 = 154624 bytes.
	 */
	private byte[] convertBuffer = null;

	private int rotation;
	private Paint paint = new Paint();
	private Rect flagSrcRect;
	private Rect flagDstRect;
	private Bitmap avatarBitmap;
	private Bitmap flagBitmap;

	private volatile boolean hasVideo = false;
	private volatile String caption = "";
	private boolean hasCaption = false;
	private int avatarRes = R.drawable.people;
	/**
	 * Opaque ARGB colour, used until updateState supplies one.
	 */
	private int backgroundColor = 0xff7fff00;
	private int textColor = 0xffffffff;

	/**
	 * Given in dp here; the constructor converts this value and the two sizes below into pixels.
	 */
	private int titleBarHeight = 40;

	private int flagIconSize = 32;
	private int captionTextSize = 26;

	private volatile boolean paused = false;
	private volatile boolean released = false;

	public LocalVideoView(SurfaceView previewSurface) {
		context = previewSurface.getContext();
		holder = previewSurface.getHolder();
		holder.setKeepScreenOn(true);
		holder.addCallback(this);
		EmtpClient.getOrCreate(context).setFrameSink(this);

		titleBarHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, titleBarHeight, context
						.getResources().getDisplayMetrics());

		flagIconSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, flagIconSize, context
						.getResources().getDisplayMetrics());

		captionTextSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, captionTextSize, context
						.getResources().getDisplayMetrics());

		avatarBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				avatarRes)).getBitmap();

		flagBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.video_hand_flag)).getBitmap();

		flagSrcRect = new Rect(0, 0, flagBitmap.getWidth(),
				flagBitmap.getHeight());

		// The flag icon sits 10 px from the left and is centred vertically in the title bar. With
		// a bar of 40 and an icon of 32 at density 1, it spans y 4 to 36.
		flagDstRect = new Rect(10, (titleBarHeight - flagIconSize) / 2,
				10 + flagIconSize, (titleBarHeight - flagIconSize) / 2 + flagIconSize);
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		paint.setTextSize(captionTextSize);

	}

	/**
	 * Does nothing unless hasVideo is set. The bitmap and the conversion buffer are created on
	 * first use and recreated, after recycling the old bitmap, whenever the size changes. Errors
	 * are printed and swallowed, and the method always returns 0.
	 */
	private int decodeFrame(int width, int height, int length, int flags,
			byte[] local) {
		try {
			if (hasVideo) {
				if (frameBitmap == null) {
					frameBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.RGB_565);
					this.convertBuffer = new byte[width * height * 2 + 1024];
				} else if (frameBitmap.getWidth() != width
						|| frameBitmap.getHeight() != height) {
					frameBitmap.recycle();
					frameBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.RGB_565);
					this.convertBuffer = new byte[width * height * 2 + 1024];
				}

				// A positive flag means the bytes are YUV: they are converted into convertBuffer,
				// and len counts the bytes written. Otherwise the raw bytes are copied into the
				// RGB565 bitmap as they are.
				if (flags > 0) {
					int len = EMTPYuv.convertToRgb565(local, width, height,
							this.convertBuffer, this.convertBuffer.length);
					// A failed or empty conversion leaves the previous picture on screen.
					if (len > 0) {
						ByteBuffer buf = ByteBuffer.wrap(convertBuffer, 0, len);
						frameBitmap.copyPixelsFromBuffer(buf);
						redraw();
					}
				} else {
					ByteBuffer buf = ByteBuffer.wrap(local, 0, length);
					frameBitmap.copyPixelsFromBuffer(buf);
					redraw();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	private synchronized void redraw() {
		Canvas c = null;
		try {
			try {
				// lockCanvas can throw here or return null while the surface is not ready, and
				// then the frame is skipped. The finally block posts the canvas only if one was
				// locked.
				c = holder.lockCanvas();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return;
			}
			if (c == null)
				return;

			// For each rotation, the translation moves the origin so that drawing rotated by
			// -degree stays on screen. With 90, a point (x, y) lands at (y, h - x).
			if (hasCaption && flagBitmap != null) {
				c.save();

				Rect oldRect = c.getClipBounds();
				int w = oldRect.width();
				int h = oldRect.height();
				int degree = rotation;
				switch (degree) {
				case 90:
					c.translate(0, h);
					break;
				case 180:
					c.translate(w, h);
					break;
				case 270:
					c.translate(w, 0);
					break;
				default:
				case 0: {
					c.translate(0, 0);
					break;
				}
				}
				c.rotate(-degree, 0, 0);

				c.getClipBounds();
				// Fills the whole surface with the background. Video or avatar drawn afterwards is
				// inset, so this colour shows through as the bar and the border.
				c.drawColor(backgroundColor);

				c.drawBitmap(flagBitmap, flagSrcRect, flagDstRect, paint);
				// The baseline is centred in the bar: with a bar of 40 and text of 26, y = 7 + 26
				// = 33.
				c.drawText(caption, flagIconSize + 5,
						((titleBarHeight - captionTextSize) / 2)
								+ captionTextSize, paint);
				c.restore();
			}

			if (hasVideo && frameBitmap != null) {
				c.save();
				Rect clipBounds = c.getClipBounds();
				int w = clipBounds.width();
				int h = clipBounds.height();

				int g = Math.abs(EmtpClient.getState());
				// Combines the client state's magnitude with the view rotation. For example, a
				// state of -90 with rotation 0 gives (360 - 90 + 0) % 360 = 270.
				int degree = (360 - g + this.rotation) % 360;
				switch (degree) {
				case 90:
					c.translate(0, h);
					break;
				case 180:
					c.translate(w, h);
					break;
				case 270:
					c.translate(w, 0);
					break;
				default:
				case 0: {
					c.translate(0, 0);
					break;
				}
				}
				c.rotate(-degree, 0, 0);
				clipBounds = c.getClipBounds();
				// With a caption, the frame is inset by 1 px on every side and also loses
				// titleBarHeight on the side picked by (360 - g) % 360. Angles other than the four
				// listed get no bar gap.
				if (hasCaption) {
					clipBounds.top += 1;
					clipBounds.bottom -= 1;
					clipBounds.left += 1;
					clipBounds.right -= 1;
					switch ((360 - g) % 360) {
					case 90:
						clipBounds.right -= titleBarHeight;
						break;
					case 180:
						clipBounds.bottom -= titleBarHeight;
						break;
					case 270:
						clipBounds.left += titleBarHeight;
						break;
					case 0:
						clipBounds.top += titleBarHeight;
						break;
					}
				}
				// A null source rectangle scales the whole bitmap into the bounds.
				c.drawBitmap(frameBitmap, null, clipBounds, paint);
				c.restore();
			} else {
				// now draw avatar
				c.save();
				Rect oldRect = c.getClipBounds();
				int w = oldRect.width();
				int h = oldRect.height();
				int degree = this.rotation;
				switch (degree) {
				case 90:
					c.translate(0, h);
					break;
				case 180:
					c.translate(w, h);
					break;
				case 270:
					c.translate(w, 0);
					break;
				default:
				case 0: {
					c.translate(0, 0);
					break;
				}
				}
				c.rotate(-degree, 0, 0);
				Rect clipBounds = c.getClipBounds();
				// With a caption, the caption block above has already filled the background.
				if (!hasCaption)
					c.drawColor(backgroundColor);
				clipBounds.left += 2;
				clipBounds.right -= 2;
				// Leaves room for the title bar under a caption, or a 2 px border otherwise.
				clipBounds.top += (hasCaption ? titleBarHeight : 2);
				clipBounds.bottom -= 2;
				c.drawBitmap(avatarBitmap, null, clipBounds, paint);
				c.restore();
			}

		} finally {
			if (c != null)
				holder.unlockCanvasAndPost(c);

		}
	}

	@Override
	public final synchronized int onFrame(int width, int height, int length,
			int rate, int yuvFlag, EMTPMemoryFile memoryFile) {
		// Frames are dropped while the view is paused or after release.
		if (paused || released)
			return 0;

		if (this.frameBytes == null || this.frameBytes.length != length) {
			this.frameBytes = new byte[length];
		}

		try {
			// Reads length bytes of the frame into the reused frameBytes array.
			memoryFile.readBytes(frameBytes, length);
			final byte[] local = frameBytes;

			// yuvFlag is handed to decodeFrame as its flags, which choose the decode
			// path.
			decodeFrame(width, height, length, yuvFlag, local);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public final synchronized int onData(int width, int height, int length,
			int rate, int yuvFlag, byte[] data) {
		// Byte-array frames are ignored here; only memory-file frames are drawn.
		return 0;
	}

	@Override
	public final synchronized void setOrientation(int rotation,
			boolean runInMainUI) {
		// Repaints only when the rotation really changes.
		if (this.rotation != rotation) {
			this.rotation = rotation;
			redraw();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder,
			int format, final int width, final int height) {
		// getInstance can return null, so the state is reported only when a client exists. Changed
		// and created surfaces report 0, and a destroyed one reports 1.
		EmtpClient client = EmtpClient.getInstance();
		if (client != null)
			client.setSurfaceState(0);
		redraw();
	}

	@Override
	public final void surfaceCreated(final SurfaceHolder holder) {
		EmtpClient client = EmtpClient.getInstance();
		if (client != null)
			client.setSurfaceState(0);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		EmtpClient client = EmtpClient.getInstance();
		if (client != null)
			client.setSurfaceState(1);
	}

	@Override
	public final synchronized void updateState(int defaultIcon,
			boolean hasVideo, String caption, int backgroudColor, int textColor) {
		try {


			// Repaints only when a visible value differs. The avatar bitmap is reloaded from
			// avatarRes each time.
			if (this.hasVideo != hasVideo
					|| this.backgroundColor != backgroudColor
					|| this.textColor != textColor
					|| this.avatarRes != defaultIcon
					|| !this.caption.equals(caption)) {

				hasCaption = !TextUtils.isEmpty(caption);

				this.hasVideo = hasVideo;
				this.avatarRes = defaultIcon;
				this.caption = caption;
				this.textColor = textColor;
				paint.setColor(this.textColor);

				this.backgroundColor = backgroudColor;

				avatarBitmap = ((BitmapDrawable) context.getResources()
						.getDrawable(avatarRes)).getBitmap();

				// Turning video off frees the bitmap. decodeFrame recreates it when video comes
				// back.
				if (!this.hasVideo && frameBitmap != null) {
					frameBitmap.recycle();
					frameBitmap = null;
				}

				redraw();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public final synchronized boolean release() {
		// After this, onFrame returns at once because released is set. holder and context are
		// cleared, and the view stops being the client's frame sink.
		holder.removeCallback(this);
		released = true;
		this.holder = null;
		this.context = null;
		EmtpClient.getInstance().clearFrameSink(this);
		if (this.frameBitmap != null) {
			this.frameBitmap.recycle();
			this.frameBitmap = null;
		}

		this.flagBitmap = null;
		return true;
	}

}
