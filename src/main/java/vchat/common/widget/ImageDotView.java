package vchat.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a small red dot at its top end corner, shown while the option the image stands for is off.
 */
public class ImageDotView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dotVisible;

    public ImageDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setDotVisible(boolean visible) {
        dotVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotVisible) {
            float radius = getWidth() / 10f;
            canvas.drawCircle(getWidth() - radius, radius, radius, paint);
        }
    }
}
