package com.lanmevo.emtp.impl.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.SurfaceHolder;

import com.lanmevo.emtp.service.EMTPMemoryFile;
import com.lanmevo.emtp.service.EMTPYuv;
import com.lanmevo.emtp.ui.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Thread responsible for actual rendering of video frames.
 *
 */
final class VideoRenderThread extends Thread
{

    /**
     * Reused across frames and reallocated only when the frame size changes. pixelBuffer holds 2
     * bytes per pixel plus 1024 spare: 320x240 gives 154,624 bytes.
     */
    private Bitmap frameBitmap = null;
    private byte[] pixelBuffer = null;

    private Context context;
    private SurfaceHolder holder;
    private Paint paint = new Paint();

    private int rotation;	// rotation applied to the rendered video

    /**
     * Set only by an overlay command's show flag. Frames are decoded only while it is true, so no
     * frame is drawn before an overlay command with show set.
     */
    private volatile boolean frameReady = false;

    private volatile String overlayText = "";

    private int overlayIconRes = R.drawable.people;

    private int backgroundColor = 0xFF7FFF00;
    private int textColor = 0xFFFFFFFF;

    /**
     * Given in dp and sp here and converted to pixels in the constructor.
     */
    private int iconSize = 32;
    private int rowHeight = 40;
    private int textSize = 26;

    private boolean hasOverlay = false;

    private Bitmap overlayBitmap;

    private Bitmap handBitmap;

    private Rect handSrc;
    private Rect iconRect;

    /**
     * Set by command 13. While it is true, frame commands are dropped and not returned to the free
     * pool.
     */
    private volatile boolean hideFrames = false;

    // Flag denoting whether the thread is in the run loop or not. Synchronized.
    private volatile boolean stopped = true;
    // Free render command queue from which render commands are obtained for reuse
    private ArrayList freeQueue = new ArrayList();
    // Pending render command queue to which render commands are enqueued for rendering
    // NOTE: when accessing, always access the whole structure
    // as one object.
    private ArrayList pendingQueue = new ArrayList();
    // Command queue for commands that need to be executed immediately regardless of
    // having pending frames or not. Need to be processed before anything in the
    // pendingQueue
    ArrayList commandQueue = new ArrayList();

    // Base for the pending queue length limit. When pendingQueue grows beyond the limit
    // the oldest frame is dropped for each frame enqueued
    private static int queueLimit = 15;

    // Frame rate of the incoming stream, used to pace rendering
    private int frameRate = 15;

    private long lastFrameTime = 0;

    private Object			lock = new Object();

    long lastUpdate = 0;

    /**
     * Constructs video render thread for a given surface
     *
     * @param context
     * @param holder
     */
    VideoRenderThread(Context context, SurfaceHolder holder)
    {
        this.holder = holder;

        // Converted once: at density 2.0 the 40 dp row becomes 80 px.
        this.rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowHeight, context.getResources().getDisplayMetrics());
        this.iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, context.getResources().getDisplayMetrics());
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());

        this.overlayBitmap = ((BitmapDrawable) context.getResources().getDrawable(this.overlayIconRes)).getBitmap();

        this.handBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.video_hand_flag)).getBitmap();

        this.handSrc = new Rect(0, 0, this.handBitmap.getWidth(), this.handBitmap.getHeight());
        // Rect takes right and bottom, not a size; at density 1.0 this is (10, 4, 42, 36).
        this.iconRect = new Rect(10, (this.rowHeight - this.iconSize) / 2, 10 + this.iconSize, (this.rowHeight - this.iconSize) / 2 + this.iconSize);
        this.context = context;

        this.paint.setARGB(255, 255, 255, 255);
        this.paint.setTextSize(this.textSize);

        setName("VideoRenderThread");
    }

    /**
     * Copy a video frame into the frame bitmap and draw it.
     *
     * @param frameData Frame data; YUV when c is positive, RGB565 otherwise
     * @return Always 0
     */
    private int decodeFrame(int w, int h, int l, int c, byte[] frameData)
    {
        // Frames are only rendered while video display is enabled

        try {

            // Any exception, such as a frame shorter than w*h*2 on the RGB565 path, is caught, and
            // only that frame is lost.
            if (this.frameReady)
            {
                if (this.frameBitmap == null)
                {
                    this.frameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    this.pixelBuffer = new byte[w * h * 2 + 1024];
                }
                else if (this.frameBitmap.getWidth() != w || this.frameBitmap.getHeight() != h)
                {
                    this.frameBitmap.recycle();
                    this.frameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    this.pixelBuffer = new byte[w * h * 2 + 1024];
                }

                // c is the command type. 1 means YUV converted by EMTPYuv; 0 means RGB565 bytes
                // copied as they are. A non-positive decoded length skips drawing.
                if (c > 0) {

                    int decodedLen = EMTPYuv.convertToRgb565(frameData, w, h, this.pixelBuffer, this.pixelBuffer.length);
                    if (decodedLen > 0) {

                        ByteBuffer b = ByteBuffer.wrap(this.pixelBuffer, 0, decodedLen);
                        this.frameBitmap.copyPixelsFromBuffer(b);

                        this.draw();

                    }

                } else {

                    ByteBuffer b = ByteBuffer.wrap(frameData, 0, l);
                    this.frameBitmap.copyPixelsFromBuffer(b);

                    this.draw();

                }

            }

        } catch (Throwable t) {

            t.printStackTrace();

        }

        return 0;
    }

    /**
     * Enqueue encoded frame data.
     * <p>This function puts outside data into inernal queue of frames to decode and display.
     * This function returns immediately after the frame data is dropped in the pending queue.</p>
     *
     * @param w
     * @param h
     * @param l
     * @param c
     * @param flags
     * @param albuf
     */
    synchronized void enqueueFile(int w, int h, int l, int c, int flags, EMTPMemoryFile albuf)
    {
        if (l > 0)
        {
            // The limit is queueLimit times the rate c over 10. At 15 fps, more than 22 pending
            // frames cause the oldest one to be overwritten. A rate of 0 gives a limit of 0.
            RenderCommand cmd = null;

            // Enforce queue length limit
            if (this.pendingQueue.size() > queueLimit * c / 10)
            {
                // Perform a forced dequeue
                cmd = (RenderCommand) this.pendingQueue.remove(0);
            }
            else
            {
                // Use free queue if there are readily available command elements
                if (this.freeQueue.size() > 0)
                {
                    cmd = (RenderCommand) this.freeQueue.remove(0);
                }
                else
                {
                    cmd = new RenderCommand();
                }
            }

            // Compared against the previous frame length, not the array size, so the buffer is
            // kept only if the last frame was at least as long.
            if (cmd.data == null || cmd.length < l)
            {
                cmd.data = new byte[l];
            }

            try {

                // On a failed read the command goes to the free pool. If it was taken from the
                // pending queue, that older frame is lost too.
                albuf.readBytes(cmd.data, l);

                cmd.value = w;
                cmd.flag = h;
                cmd.length = l;
                cmd.param = c;
                // Any positive flags value selects the YUV path in decodeFrame.
                cmd.type = flags > 0 ? 1 : 0;
                this.pendingQueue.add(cmd);

            } catch (Throwable t) {

                t.printStackTrace();
                //drop on error
                this.freeQueue.add(cmd);

            }

        }
    }

    /**
     * Enqueue encoded frame data.
     * <p>This function puts outside data into inernal queue of frames to decode and display.
     * This function returns immediately after the frame data is dropped in the pending queue.</p>
     *
     * @param w
     * @param h
     * @param l
     * @param c
     * @param flags
     * @param vbuf
     */
    synchronized void enqueueBytes(int w, int h, int l, int c, int flags, byte[] vbuf)
    {
        if (l > 0)
        {
            RenderCommand cmd = null;

            // Enforce queue length limit
            if (this.pendingQueue.size() > queueLimit * c / 10)
            {
                // Perform a forced dequeue
                cmd = (RenderCommand) this.pendingQueue.remove(0);
            }
            else
            {
                // Use free queue if there are readily available command elements
                if (this.freeQueue.size() > 0)
                {
                    cmd = (RenderCommand) this.freeQueue.remove(0);
                }
                else
                {
                    cmd = new RenderCommand();
                }
            }

            if (cmd.data == null || cmd.length < l)
            {
                cmd.data = new byte[l];
            }

            // vbuf must hold at least l bytes. Otherwise the exception reaches the caller, and the
            // reused command is in neither queue.
            System.arraycopy(vbuf, 0, cmd.data, 0, l);

            cmd.value = w;
            cmd.flag = h;
            cmd.length = l;
            cmd.param = c;
            cmd.type = flags > 0 ? 1 : 0;
            this.pendingQueue.add(cmd);

        }
    }

    /**
     * Get the size of the pending queue of render commands.
     *
     * @return
     */
    private synchronized int queueSize()
    {
        return this.pendingQueue.size();
    }

    /**
     * Take the next command to process.
     * <p>Commands in the command queue are taken before frames in the pending queue.</p>
     *
     * @return
     */
    private synchronized RenderCommand pollCommand()
    {
        // Control commands always go first, so rotation or overlay changes apply before older
        // queued frames.
        return this.commandQueue.size() > 0 ? (RenderCommand) this.commandQueue.remove(0) : (this.pendingQueue.size() > 0 ? (RenderCommand) this.pendingQueue.remove(0) : null);
    }

    /**
     * Re-draw the video surface at current size
     *
     */
    private synchronized void draw()
    {
        // Synchronized on the thread, so enqueue calls wait while a frame is drawn. If the canvas
        // cannot be locked, the draw is skipped; only a locked canvas is posted.
        Canvas c = null;
        try
        {

            try {

                c = this.holder.lockCanvas();

            } catch (IllegalArgumentException e) {

                e.printStackTrace();

                return;
            }
            if (c != null)
            {

                // Translating, then rotating by the negative angle about the origin, keeps the
                // drawing inside the view. At 90 the origin moves to the bottom-left and x points
                // up. Any other angle is rotated without a translation.
                if (this.hasOverlay) {

                    c.save();

                    Rect src = c.getClipBounds();
                    int width = src.width();
                    int height = src.height();
                    int newRotation = this.rotation;
                    switch (newRotation)
                    {
                        case 0:
                        {
                            c.translate(0f, 0f);
                            break;
                        }

                        case 90:
                        {
                            c.translate(0f, height);
                            break;
                        }

                        case 180:
                        {
                            c.translate(width, height);
                            break;
                        }

                        case 270:
                        {
                            c.translate(width, 0f);
                            break;
                        }

                        default:
                            break;
                    }
                    c.rotate(-newRotation, 0f, 0f);
                    Rect dst = c.getClipBounds();

                    c.drawColor(this.backgroundColor);

                    c.drawBitmap(this.handBitmap, this.handSrc, this.iconRect, this.paint);

                    c.drawText(this.overlayText, this.iconSize + 5, (this.rowHeight - this.textSize) / 2 + this.textSize, this.paint);

                    c.restore();

                }

                if (this.frameReady && this.frameBitmap != null) {

                    c.save();

                    Rect src = c.getClipBounds();
                    int width = src.width();
                    int height = src.height();
                    // The offset is 360 minus the absolute value of EmtpClient.getState(). A state
                    // of 90 gives 270, and rotation 90 then gives (90 + 270) % 360 = 0. A state of
                    // 0 gives 360, which the inset switch below reads as 0.
                    int displayOffset = 360 - Math.abs(EmtpClient.getState());
                    int newRotation = (this.rotation + displayOffset) % 360;
                    switch (newRotation)
                    {
                        case 0:
                        {
                            c.translate(0f, 0f);
                            break;
                        }

                        case 90:
                        {
                            c.translate(0f, height);
                            break;
                        }

                        case 180:
                        {
                            c.translate(width, height);
                            break;
                        }

                        case 270:
                        {
                            c.translate(width, 0f);
                            break;
                        }

                        default:
                            break;
                    }
                    c.rotate(-newRotation, 0f, 0f);
                    Rect dst = c.getClipBounds();

                    if (this.hasOverlay) {

                        // A 1 px inset on every side, then the row height is taken from the side
                        // where the caption row ends up after rotation, so the frame does not
                        // cover it.
                        dst.top += 1;
                        dst.bottom -= 1;
                        dst.left += 1;
                        dst.right -= 1;

                        switch (displayOffset % 360)
                        {
                            case 0:
                            {
                                dst.top += this.rowHeight;
                                break;
                            }

                            case 90:
                            {
                                dst.right -= this.rowHeight;
                                break;
                            }

                            case 180:
                            {
                                dst.bottom -= this.rowHeight;
                                break;
                            }

                            case 270:
                            {
                                dst.left += this.rowHeight;
                                break;
                            }

                            default:
                                break;
                        }
                    }

                    c.drawBitmap(this.frameBitmap, null, dst, this.paint);

                    c.restore();

                } else {

                    c.save();

                    Rect src = c.getClipBounds();
                    int width = src.width();
                    int height = src.height();
                    int newRotation = this.rotation;
                    switch (newRotation)
                    {
                        case 0:
                        {
                            c.translate(0f, 0f);
                            break;
                        }

                        case 90:
                        {
                            c.translate(0f, height);
                            break;
                        }

                        case 180:
                        {
                            c.translate(width, height);
                            break;
                        }

                        case 270:
                        {
                            c.translate(width, 0f);
                            break;
                        }

                        default:
                            break;
                    }
                    c.rotate(-newRotation, 0f, 0f);
                    Rect dst = c.getClipBounds();

                    // With an overlay, the background was already filled above. The icon bitmap
                    // sits 2 px inside the view and below the caption row.
                    if (!this.hasOverlay) c.drawColor(this.backgroundColor);

                    dst.left += 2;
                    dst.right -= 2;
                    dst.top += this.hasOverlay ? this.rowHeight : 2;
                    dst.bottom -= 2;

                    c.drawBitmap(this.overlayBitmap, null, dst, this.paint);

                    c.restore();

                }

            }

        }
        finally
        {
            if (c != null)
            {
                this.holder.unlockCanvasAndPost(c);
            }
        }
    }

    /**
     * Free all frame bitmaps and render command queues
     *
     * @return
     */
    private synchronized boolean clearQueues()
    {
        // Called only from run's finally, after the loop has ended.
        if (this.frameBitmap != null)
        {
            this.frameBitmap.recycle();
            this.frameBitmap = null;
        }

        this.freeQueue.clear();
        this.pendingQueue.clear();
        this.commandQueue.clear();

        return true;
    }

    /**
     * Wait until the render thread signals that it has entered or left its run loop.
     * <p>Returns immediately if the thread is already running.</p>
     */
    final void waitWhilePaused()
    {
        // The flag is checked and waited on under the monitor run() uses to clear it, so the start
        // signal cannot be missed. A single wait with no loop returns on any notify, including the
        // one sent on exit.
        synchronized (this)
        {
            try
            {
                if (this.stopped)
                {
                    this.wait();
                }
            }
            catch (InterruptedException e)
            {
                // Just get out of the wait
                e.printStackTrace();
            }
        }
    }

    /**
     * Set rotation for the video display.
     * <p>The rotation is given in degrees. It is not applied immediately; the renderer
     * thread applies it when it processes its command queue.</p>
     *
     * @param ori Rotation value
     */
    public final void setRotation(int ori, boolean flip)
    {
        RenderCommand cmd = new RenderCommand();
        cmd.type = 11;	// Special command type indicating a rotation command
        // The remainder keeps the sign: 450 becomes 90, but -90 stays -90 and matches no case in
        // draw.
        cmd.value = ori % 360;
        cmd.flag = flip ? 1 : 0;

        synchronized (this)
        {
            this.commandQueue.add(cmd);
        }
    }

    public final void setOverlay(int icon, boolean show, String caption, int bkgndColor, int textColor)
    {
        synchronized (this)
        {
            RenderCommand cmd = new RenderCommand();
            cmd.type = 12;	// Special command type indicating an overlay command
            cmd.value = icon;
            cmd.flag = show ? 1 : 0;
            cmd.param = bkgndColor;
            cmd.length = textColor;
            // A null caption becomes empty, which turns the caption row off. It is encoded and
            // decoded with the platform default charset.
            cmd.data = (caption == null ? "" : caption).getBytes();

            synchronized (this) {

                this.commandQueue.add(cmd);

            }
        }
    }

    public final void setSuspended(boolean on)
    {
        RenderCommand cmd = new RenderCommand();
        cmd.type = 13;	// Special command type indicating a suspend command
        cmd.value = on ? 1 : 0;

        synchronized (this) {

            this.commandQueue.add(cmd);

        }
    }

    /**
     * Instruct the thread to exit. Upon exit the frame bitmap and queues are freed.
     * <p>
     * <p>This function returns immediately after it sends the stop instruction so the thread dies eventually
     * and not instantaneously with this call.</p>
     *
     */
    public final void quit()
    {
        // Only sets the flag. The loop sees it at the top of its next pass, after the current
        // command and sleep.
        this.stopped = true;

        synchronized (this.lock)
        {
            this.lock.notifyAll();
        }
    }

    @Override
    public final void run()
    {

        synchronized (this)
        {
            this.stopped = false;
            this.notifyAll();
        }

        try
        {

            while (true)
            {

                if (this.stopped) {

                    break;

                }

                RenderCommand cmd = pollCommand();
                if (cmd != null)
                {
                    switch (cmd.type)
                    {

                        case 0:
                        case 1:

                            if (!this.hideFrames)
                            {
                                // The type is passed as c to choose YUV or RGB565. A positive param
                                // becomes the new frame rate only after a frame is shown.
                                this.decodeFrame(cmd.value, cmd.flag, cmd.length, cmd.type, cmd.data);
                                if (cmd.param > 0) this.frameRate = cmd.param;

                                synchronized (this)
                                {
                                    // The free pool is capped at 15 entries; extra commands are
                                    // left to the garbage collector.
                                    if (this.freeQueue.size() < 15)
                                    {
                                        this.freeQueue.add(cmd);
                                    }
                                }
                            }

                            break;

                        case 10:

                            this.draw();
                            // Control commands continue without sleeping, so a burst is drained at
                            // once. Frames and command 13 fall through to the pacing sleep.
                            continue;

                        case 11: // rotation command
                        {

                            if (this.rotation != cmd.value) {

                                this.rotation = cmd.value;
                                this.draw();

                            }

                            continue;
                        }

                        case 12: // overlay command
                        {

                            int ico = cmd.value;
                            boolean show = cmd.flag > 0;
                            int bkgndColor = cmd.param;
                            int textColor = cmd.length;
                            String caption = new String(cmd.data);
                            // An identical overlay state is skipped to avoid a resource reload and
                            // redraw.
                            if (this.frameReady == show
                                    && this.backgroundColor == bkgndColor
                                    && this.textColor == textColor
                                    && this.overlayIconRes == ico
                                    && this.overlayText.equals(caption)
                                    ) continue;

                            // The caption decides whether the caption row is drawn; show decides
                            // whether video frames are decoded.
                            this.hasOverlay = !TextUtils.isEmpty(caption);

                            this.frameReady = show;
                            this.overlayIconRes = ico;
                            this.overlayText = caption;
                            this.textColor = textColor;
                            this.paint.setColor(textColor);
                            this.backgroundColor = bkgndColor;

                            this.overlayBitmap = ((BitmapDrawable) this.context.getResources().getDrawable(this.overlayIconRes)).getBitmap();

                            // Hiding frees the frame bitmap; the next shown frame allocates a new
                            // one.
                            if (!show && this.frameBitmap != null) {

                                this.frameBitmap.recycle();
                                this.frameBitmap = null;

                            }

                            this.draw();

                            continue;
                        }

                        case 13:
                        {
                            this.hideFrames = cmd.value > 0;

                            break;
                        }

                        default:
                            break;
                    }

                }

                // Sleep less the more frames are waiting in the pending queue
                int timeToWait = 1000 / this.frameRate;

                // At 15 fps with queueLimit 15 the base wait is 66 ms. More than 15 pending gives
                // 22 ms, more than 11 gives 33, more than 7 gives 44, otherwise 64.
                int queueSize = this.queueSize();
                if (queueSize > this.frameRate * queueLimit / 15)
                    timeToWait /= 3;
                else if (queueSize > this.frameRate * queueLimit / 20)
                    timeToWait /= 2;
                else if (queueSize > this.frameRate * queueLimit / 30)
                    timeToWait = timeToWait * 2 / 3;
                else
                    timeToWait -= 2;


                SystemClock.sleep(timeToWait);

            }

        } catch (Throwable t) {

            t.printStackTrace();

        } finally {

            // Runs on any exit, normal or by exception. It frees the bitmap and queues, then wakes
            // anyone in waitWhilePaused.
            this.clearQueues();

            synchronized (this)
            {
                this.stopped = true;
                this.notifyAll();
            }

        }
    }
}
