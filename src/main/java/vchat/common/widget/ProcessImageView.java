/*
 * Wraps one FaceImageView that fills the frame. The frame adds nothing else, so callers load and
 * style pictures through getIvContent().
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kevin.core.imageloader.FaceImageView;

/**
 * A message picture: the image, filling the view.
 */
public class ProcessImageView extends FrameLayout {
    private final FaceImageView ivContent;

    public ProcessImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivContent = new FaceImageView(context);
        addView(ivContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public FaceImageView getIvContent() {
        return ivContent;
    }
}
