/*
 * Needle-style level meter drawn over a background image. While a MediaRecorder is attached, each
 * draw reads the recorder's maximum amplitude, turns it into a needle angle, and schedules another
 * draw 100 ms later. The needle jumps up at once but falls back by at most 0.18 rad per frame. The
 * largest amplitude seen since the last setRecorder is kept in peakAmplitude.
 */
package com.lanmevo.emtp.impl.ui.msg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;

import com.lanmevo.emtp.ui.R;

public class VUMeter extends View {
    Paint needlePaint;
    Paint shadowPaint;
    MediaRecorder recorder;

    int peakAmplitude = 0;

    float angle;

    public VUMeter(Context context) {
        super(context);
        initView(context);

    }

    public VUMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vumeter));

        needlePaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setColor(0xffffffff);
        shadowPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
        recorder     = null;
        angle        = 0;
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);

        // the needle sweeps from pi/8 (silence) up to at most 7*pi/8
        float targetAngle = 0.3926991f;

        if (recorder != null) {
            int maxa = recorder.getMaxAmplitude();
            // Amplitude maps linearly onto a 3*pi/4 sweep that starts at pi/8. For example, 16384
            // gives 0.3927 + 2.3562 * 0.5, about 1.571 rad, so the needle points straight up.
            targetAngle = 0.3926991f + 2.3561947f * maxa / 32768f;
            if (maxa > peakAmplitude) peakAmplitude = maxa;
        }

        if (targetAngle > angle)
            angle = targetAngle;
        else
            angle = Math.max(targetAngle, angle - 0.18f);
        angle = Math.min(2.7488937f, angle);

        float cx = getWidth()/2f;
        // The pivot sits near the bottom centre. x1, y1 is the needle tip at 4/5 of the view
        // height, where angle 0 points left and larger angles swing up toward the right.
        float cy = getHeight() - 3.5f - 10f;
        float radius = 4f*getHeight()/5f;
        float sinA = (float)Math.sin(angle);
        float x1 = cx - (float)Math.cos(angle)*radius;
        float y1 = cy - radius*sinA;

        canvas.drawLine(x1+2, y1+2, cx+2, cy+2, shadowPaint);
        canvas.drawCircle(cx+2, cy+2, 3.5f, shadowPaint);

        canvas.drawLine(x1, y1, cx, cy, needlePaint);
        canvas.drawCircle(cx, cy, 3.5f, needlePaint);

        // Redraws keep polling the recorder only while one is attached.
        if (recorder != null)
            postInvalidateDelayed(100);
    }

    public void setRecorder(MediaRecorder recorder) {
        this.recorder = recorder;
        peakAmplitude = 0;
        invalidate();
    }
}
