/*
 * Draws a full ring in one paint and, over it, an arc in another that starts at the top and sweeps
 * clockwise by progress divided by totalProgress. Each setter stores its value and redraws.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress out of the total; it can be drawn scaled about its centre.
 */
public class CircleProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private float totalProgress = 100f;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 4dp wide, for example 12px at density 3.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.RED);
    }

    public void setScale(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTotalProgress(float totalProgress) {
        this.totalProgress = totalProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the stroke stays inside the view: a 100px view with a 12px
        // stroke draws on 6..94.
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(bounds, ringPaint);
        if (totalProgress > 0) {
            // Progress is capped at the total, so 25 of 100 sweeps 90 degrees and 150 of 100
            // sweeps a full 360. With a total of 0 or below, only the ring is drawn.
            canvas.drawArc(bounds, -90, 360 * Math.min(progress, totalProgress) / totalProgress, false, progressPaint);
        }
    }
}
