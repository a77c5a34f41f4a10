package vchat.faceme.message.widget.room

import android.content.res.Resources
import android.graphics.Typeface

/**
 * Shared measures of the room banners.
 */
object AnimationConfig {

    /** How far a banner rises while it fades out, in px (40dp). */
    fun moveDistance(): Float = 40 * Resources.getSystem().displayMetrics.density

    fun countTypeface(): Typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
}
