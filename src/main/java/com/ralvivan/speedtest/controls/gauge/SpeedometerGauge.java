package com.ralvivan.speedtest.controls.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 速度表盘：半圆刻度、标签和指针
 */
public class SpeedometerGauge extends View {

    public interface LabelConverter {
        String getLabelFor(double progress, double maxProgress);
    }

    private double maxSpeed = 100;
    private double speed = 0;
    private double majorTickStep = 20;
    private int minorTicks = 1;
    private LabelConverter labelConverter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SpeedometerGauge(Context context) {
        super(context);
    }

    public SpeedometerGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedometerGauge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        if (speed < 0) {
            speed = 0;
        }
        this.speed = Math.min(speed, maxSpeed);
        invalidate();
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        if (maxSpeed <= 0) {
            throw new IllegalArgumentException("Non-positive value specified as max speed.");
        }
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public double getMajorTickStep() {
        return majorTickStep;
    }

    public void setMajorTickStep(double majorTickStep) {
        if (majorTickStep <= 0) {
            throw new IllegalArgumentException("Non-positive value specified as a major tick step.");
        }
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    public int getMinorTicks() {
        return minorTicks;
    }

    public void setMinorTicks(int minorTicks) {
        this.minorTicks = minorTicks;
        invalidate();
    }

    public LabelConverter getLabelConverter() {
        return labelConverter;
    }

    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        float r = Math.min(w / 2f, h) * 0.9f;
        if (r <= 0) {
            return;
        }
        float cx = w / 2f, cy = h * 0.95f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.05f);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 180, 180, false, paint);
        paint.setStrokeWidth(2);
        paint.setTextSize(r * 0.1f);
        double minorStep = majorTickStep / (minorTicks + 1);
        for (double v = 0; v <= maxSpeed + 1e-9; v += minorStep) {
            double a = Math.PI * (1 - v / maxSpeed);
            boolean major = Math.abs(v / majorTickStep - Math.round(v / majorTickStep)) < 1e-6;
            float len = major ? r * 0.12f : r * 0.06f;
            float x1 = (float) (cx + r * Math.cos(a)), y1 = (float) (cy - r * Math.sin(a));
            float x2 = (float) (cx + (r - len) * Math.cos(a)), y2 = (float) (cy - (r - len) * Math.sin(a));
            canvas.drawLine(x1, y1, x2, y2, paint);
            if (major && labelConverter != null) {
                String label = labelConverter.getLabelFor(v, maxSpeed);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(label, (float) (cx + (r - len * 2.5f) * Math.cos(a)) - paint.measureText(label) / 2,
                        (float) (cy - (r - len * 2.5f) * Math.sin(a)), paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
        double a = Math.PI * (1 - speed / maxSpeed);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(r * 0.03f);
        canvas.drawLine(cx, cy, (float) (cx + r * 0.8f * Math.cos(a)), (float) (cy - r * 0.8f * Math.sin(a)), paint);
    }
}
