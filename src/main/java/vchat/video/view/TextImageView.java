/*
 * A text view that resizes its left, top, right and bottom drawables to sizes given as XML
 * attributes. The sizes are read once in the constructor, each side's drawable gets new bounds,
 * and the drawables are set again so the text layout uses them. When only one of a side's width
 * and height is given, the other follows the drawable's own aspect ratio. Drawables set after
 * construction are not resized.
 */
package vchat.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import vchat.video.R;

/**
 * 自定义 局部修改 drawablexWidth/drawablexHeight
 *
 */
public class TextImageView extends AppCompatTextView {

  private int drawableLeftWidth;
  private int drawableLeftHeight;
  private int drawableTopWidth;
  private int drawableTopHeight;
  private int drawableRightWidth;
  private int drawableRightHeight;
  private int drawableBottomWidth;
  private int drawableBottomHeight;


  public TextImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyAttributes(context, attrs);
  }

  private void applyAttributes(Context context, AttributeSet attrs) {
    // A size of 0, the default for a missing attribute, means that dimension was not given.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextImageView);
    drawableLeftWidth = a.getDimensionPixelOffset(R.styleable.TextImageView_drawableLeftWidth, 0);
    drawableLeftHeight = a.getDimensionPixelOffset(R.styleable.TextImageView_drawableLeftHeight, 0);
    drawableTopWidth = a.getDimensionPixelOffset(R.styleable.TextImageView_drawableTopWidth, 0);
    drawableTopHeight = a.getDimensionPixelOffset(R.styleable.TextImageView_drawableTopHeight, 0);
    drawableRightWidth = a.getDimensionPixelOffset(R.styleable.TextImageView_drawableRightWidth, 0);
    drawableRightHeight = a.getDimensionPixelOffset(R.styleable.TextImageView_drawableRightHeight, 0);
    drawableBottomWidth = a.getDimensionPixelOffset(R.styleable.TextImageView_drawableBottomWidth, 0);
    drawableBottomHeight = a.getDimensionPixelOffset(R.styleable.TextImageView_drawableBottomHeight, 0);
    // The TypedArray is recycled only after all eight sizes are read, since it must not be used
    // once recycled.
    a.recycle();
    applyCompoundDrawableSizes();
  }


  private void setDrawableBounds(Drawable drawable, int width, int height) {
    // A drawable with neither side given keeps its intrinsic bounds.
    if (drawable == null || (width == 0 && height == 0)) {
      return;
    }
    // ratio is intrinsic height over width; e.g. a 48x24 drawable gives 0.5.
    float ratio = drawable.getIntrinsicHeight() * 1.0f / drawable.getIntrinsicWidth();
    drawable.setBounds(0, 0, width, height);

    // a missing side is derived from the other one, keeping the intrinsic aspect ratio
    Rect bounds = drawable.getBounds();
    if (bounds.right == 0 && bounds.bottom == 0) {
      return;
    }
    if (bounds.right == 0) {
      // Only height given: with ratio 0.5 and height 30, width becomes 60.
      bounds.right = (int) (bounds.bottom / ratio);
      drawable.setBounds(bounds);
    }

    if (bounds.bottom == 0) {
      // Only width given: with ratio 0.5 and width 40, height becomes 20; the (int) cast truncates
      // any fraction.
      bounds.bottom = (int) (bounds.right * ratio);
      drawable.setBounds(bounds);
    }
  }

  private void applyCompoundDrawableSizes() {
    Drawable[] drawables = getCompoundDrawables();
    // getCompoundDrawables returns left, top, right, bottom in that order, which decides which
    // size pair each index gets.
    for (int i = 0; i < drawables.length; i++) {
      if (i == 0) {
        setDrawableBounds(drawables[i], drawableLeftWidth, drawableLeftHeight);
      } else if (i == 1) {
        setDrawableBounds(drawables[i], drawableTopWidth, drawableTopHeight);
      } else if (i == 2) {
        setDrawableBounds(drawables[i], drawableRightWidth, drawableRightHeight);
      } else if (i == 3) {
        setDrawableBounds(drawables[i], drawableBottomWidth, drawableBottomHeight);
      }
    }
    // Set again so that the padding and placement follow the new bounds.
    setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
  }

}
