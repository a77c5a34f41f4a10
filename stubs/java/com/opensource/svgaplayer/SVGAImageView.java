// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer, not served): an ImageView that decodes and draws no
// SVGA frames, so starting and stopping its animation changes nothing on screen.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SVGAImageView extends AppCompatImageView {

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
    }
}
