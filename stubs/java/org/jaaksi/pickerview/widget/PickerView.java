// Stand-in for jaaksi pickerview (org.jaaksi.pickerview, not served): a wheel column of text rows; the middle row is
// the selection, a drag moves it by whole rows and a tap on a row selects that row.
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws text rows around the selected index, the middle one larger and in the centre colour, sizes
 * in dp scaled by density. A drag only offsets the rows while moving; on release, a move under a
 * quarter row is read as a tap on the touched row, and a longer one shifts the selection by the
 * nearest whole number of rows, with no fling. Positions are clamped to the items, and the
 * listener hears only touch-made changes.
 */
public class PickerView extends View {

    public interface CenterDecoration {
        void drawIndicator(PickerView pickerView, Canvas canvas, int left, int top, int right, int bottom);
    }

    public interface OnSelectedListener {
        void onSelected(PickerView pickerView, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private List<CharSequence> items = new ArrayList<>();
    private int selected;
    private int visibleItemCount = 5;
    private int itemSize = 50;
    private int minTextSize = 14;
    private int maxTextSize = 18;
    private int centerColor = Color.BLACK;
    private int outColor = Color.GRAY;
    private CenterDecoration centerDecoration;
    private OnSelectedListener listener;
    private float downY;
    private float offset;

    public PickerView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
    }

    /** The height of a row, in dp. */
    public void setItemSize(int dp) {
        itemSize = dp;
        requestLayout();
    }

    /** The text size of the rows away from the middle and of the middle row, in dp. */
    public void setTextSize(int minDp, int maxDp) {
        minTextSize = minDp;
        maxTextSize = maxDp;
        invalidate();
    }

    public void setColor(int center, int out) {
        centerColor = center;
        outColor = out;
        invalidate();
    }

    public void setCenterDecoration(CenterDecoration decoration) {
        centerDecoration = decoration;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<CharSequence> items) {
        this.items = new ArrayList<>(items);
        selected = Math.max(0, Math.min(selected, this.items.size() - 1));
        invalidate();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setSelectedPosition(int position) {
        selected = Math.max(0, Math.min(position, items.size() - 1));
        invalidate();
    }

    private float rowHeight() {
        return itemSize * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * visibleItemCount), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float middle = getHeight() / 2f;
        int half = visibleItemCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float centerY = middle + i * row + offset;
            boolean center = Math.abs(centerY - middle) < row / 2;
            paint.setColor(center ? centerColor : outColor);
            paint.setTextSize((center ? maxTextSize : minTextSize) * density);
            canvas.drawText(items.get(index).toString(), getWidth() / 2f,
                    centerY - (paint.descent() + paint.ascent()) / 2, paint);
        }
        if (centerDecoration != null) {
            centerDecoration.drawIndicator(this, canvas, 0, (int) (middle - row / 2), getWidth(), (int) (middle + row / 2));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                float moved = event.getY() - downY;
                int rows = Math.abs(moved) < rowHeight() / 4
                        ? Math.round((event.getY() - getHeight() / 2f) / rowHeight())
                        : -Math.round(moved / rowHeight());
                offset = 0;
                select(selected + rows);
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void select(int position) {
        int before = selected;
        setSelectedPosition(position);
        if (selected != before && listener != null) {
            listener.onSelected(this, selected);
        }
    }
}
