/*
 * A Runnable posted in the constructor invalidates the view and posts itself again after 1000 ms
 * while running is true. Each onDraw reads the current time, so the hands' accuracy depends on
 * that reading, not on counting ticks. stopClock clears the flag and removes the pending tick, and
 * nothing here sets running back to true. Sizes scale with screen density, and the hour and minute
 * hands take numberPaint's colour at every draw, so recolouring the public paints recolours the
 * face.
 */
package com.daldetix.birthday.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * An analog clock: a circle, the twelve hour numbers and three hands showing the current time.
 * It redraws itself every second until stopClock().
 */
public class ClockView extends View {
    /**
     * Public so other code can recolour the circle and numbers; the hands follow numberPaint's
     * colour on the next draw.
     */
    public Paint circlePaint;
    public Paint numberPaint;
    private final Paint handPaint;
    private boolean running = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (running) {
                postDelayed(this, 1000);
            }
        }
    };

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.BLACK);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setColor(Color.BLACK);
        numberPaint.setTextSize(12 * density);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handPaint.setStrokeCap(Paint.Cap.ROUND);
        post(tick);
    }

    public void stopClock() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is subtracted so the circle's outline stays inside the view; a 200 by
        // 300 px view at density 2 gives centre x 100 and radius 96.
        float radius = Math.min(cx, cy) - circlePaint.getStrokeWidth();
        // A view without size, for example before layout, draws nothing.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // The numbers sit one text height inside the rim.
        float numberRadius = radius - numberPaint.getTextSize();
        // ascent is negative and descent positive; subtracting their mean centres the digits
        // vertically on the point instead of putting the baseline there.
        float textOffset = (numberPaint.descent() + numberPaint.ascent()) / 2;
        for (int hour = 1; hour <= 12; hour++) {
            // 30 degrees per hour with 0 at twelve o'clock; x uses sin and y uses minus cos
            // because screen y grows downward. Hour 3 gives 90 degrees, so x is centre plus radius
            // and y is the centre.
            double angle = Math.toRadians(hour * 30);
            canvas.drawText(String.valueOf(hour), cx + (float) (numberRadius * Math.sin(angle)),
                    cy - (float) (numberRadius * Math.cos(angle)) - textOffset, numberPaint);
        }
        Calendar now = Calendar.getInstance();
        int second = now.get(Calendar.SECOND);
        // Fractional minutes and hours make the hands move between marks; at 10:30:00 the hour is
        // 10.5, that is 315 degrees.
        float minute = now.get(Calendar.MINUTE) + second / 60f;
        // Calendar.HOUR runs from 0 to 11, so twelve o'clock gives 0 and points straight up.
        float hour = now.get(Calendar.HOUR) + minute / 60f;
        handPaint.setColor(numberPaint.getColor());
        // Hand widths are multiples of the circle's stroke: 2 for hours, 1.5 for minutes and 0.5
        // for seconds.
        drawHand(canvas, cx, cy, hour * 30, radius * 0.5f, circlePaint.getStrokeWidth() * 2);
        drawHand(canvas, cx, cy, minute * 6, radius * 0.7f, circlePaint.getStrokeWidth() * 1.5f);
        handPaint.setColor(Color.RED);
        drawHand(canvas, cx, cy, second * 6, radius * 0.8f, circlePaint.getStrokeWidth() / 2);
    }

    private void drawHand(Canvas canvas, float cx, float cy, float degrees, float length, float width) {
        double angle = Math.toRadians(degrees);
        handPaint.setStrokeWidth(width);
        canvas.drawLine(cx, cy, cx + (float) (length * Math.sin(angle)), cy - (float) (length * Math.cos(angle)), handPaint);
    }
}
