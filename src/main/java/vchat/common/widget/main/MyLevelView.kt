/*
 * Level badge that inflates view_my_level and sets the iv_level image from one of two 11-entry
 * tables indexed by level. setMyLevel uses the small icons and setMeLevel the large ones. The two
 * setters handle level 0 and out-of-range values differently.
 */
package vchat.common.widget.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import vchat.common.R

class MyLevelView(context: Context, attr: AttributeSet?): FrameLayout(context, attr) {

    /**
     * The index equals the level, so entry 0 holds the lv0 icon, and both tables cover indices 0
     * to 10.
     */
    val levelSmallImgs = intArrayOf(R.mipmap.ic_small_lv0, R.mipmap.ic_small_lv1, R.mipmap.ic_small_lv2,
        R.mipmap.ic_small_lv3, R.mipmap.ic_small_lv4, R.mipmap.ic_small_lv5,
        R.mipmap.ic_small_lv6, R.mipmap.ic_small_lv7,
        R.mipmap.ic_small_lv8, R.mipmap.ic_small_lv9, R.mipmap.ic_small_lv10)

    val levelImgs = intArrayOf(R.mipmap.ic_lv0, R.mipmap.ic_lv1, R.mipmap.ic_lv2,
        R.mipmap.ic_lv3, R.mipmap.ic_lv4, R.mipmap.ic_lv5,
        R.mipmap.ic_lv6, R.mipmap.ic_lv7,
        R.mipmap.ic_lv8, R.mipmap.ic_lv9, R.mipmap.ic_lv10)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_my_level, this, true)
    }

    fun setMyLevel(level: Int) {
        // Level 0, negative levels and levels above 10 hide the badge, so lv0 is never shown by
        // this method; for example, 3 shows ic_small_lv3.
        if (level < 1 || level > 10) {
            findViewById<ImageView>(R.id.iv_level).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_level).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_level).setImageResource(levelSmallImgs[level])
        }
    }

    fun setMeLevel(level: Int) {
        // Accepts 0 to 10. Any other value leaves the current image and visibility unchanged, with
        // no hiding.
        if (level in 0..10) {
            findViewById<AppCompatImageView>(R.id.iv_level).setImageResource(levelImgs[level])
        }
    }

}
