/*
 * Draws a bitmap scaled to fit the view and centred, shades everything outside a crop frame, and
 * lets a drag move that frame within the bitmap. setImage must run before getCropRect or any
 * layout-time use of scale, since those read the bitmap directly; only onDraw and onTouchEvent
 * check it for null. The frame is kept in bitmap pixels, and both onDraw and onTouchEvent convert
 * through the same fit scale, so drawing and dragging agree.
 */
package vchat.common.photoprocess.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture fitted into the view with the largest frame of the aspect ratio over it, which a drag moves.
 */
public class CropView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    /** The frame in the picture's own pixels. */
    private final RectF frame = new RectF();
    private float lastX;
    private float lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    public void setImage(Bitmap bitmap, float aspectRatio) {
        this.bitmap = bitmap;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Picks the widest frame of the ratio that still fits both ways. For a 4000x3000 bitmap
        // and ratio 1, frameW = min(4000, 3000) = 3000 and frameH = 3000. For ratio 2, frameW =
        // min(4000, 6000) = 4000 and frameH = 2000.
        float frameW = Math.min(w, h * aspectRatio);
        float frameH = frameW / aspectRatio;
        // Centres the frame; the 3000x3000 case gives left 500, top 0, right 3500, bottom 3000.
        frame.set((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
        invalidate();
    }

    /** The frame in the picture's pixels. */
    public Rect getCropRect() {
        Rect rect = new Rect();
        frame.round(rect);
        // Rounding can push an edge past the bitmap, so the rectangle is clipped to the bitmap's
        // bounds.
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    private float scale() {
        // The smaller of the two axis ratios, so the whole bitmap shows. A 1080x1920 view over a
        // 4000x3000 bitmap gives min(0.27, 0.64) = 0.27.
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float scale = scale();
        // Offsets that centre the scaled bitmap, leaving equal bars on the axis it does not fill.
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        RectF image = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, null);
        RectF shown = new RectF(left + frame.left * scale, top + frame.top * scale,
                left + frame.right * scale, top + frame.bottom * scale);
        // Four strips, above, below, left and right of the frame, cover the rest of the image
        // without overlapping, so the shade is even.
        canvas.drawRect(image.left, image.top, image.right, shown.top, shadePaint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float scale = scale();
            // Dividing finger movement in view pixels by the scale gives bitmap pixels, so the
            // frame follows the finger exactly.
            float dx = (event.getX() - lastX) / scale;
            float dy = (event.getY() - lastY) / scale;
            // Clamps the step so the frame stays inside the bitmap. With left 500 and right 3500
            // in a 4000-wide bitmap, dx is held between -500 and 500.
            dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
            dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
            frame.offset(dx, dy);
            invalidate();
        }
        // Every event, the first touch included, records the position, so the next move measures
        // from it. Returning true keeps the gesture's later events coming to this view.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
