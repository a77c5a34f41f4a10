/*
 * Bottom-tab item that inflates its own layout, shows an icon through FaceImageView, and shows an
 * unread count that showNum controls. Call setIsShowNum before setNumber, because setNumber reads
 * the flag only at the moment it is called.
 */
package vchat.common.widget.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.kevin.core.imageloader.FaceImageView

import vchat.common.R
import vchat.common.widget.UnreadTextView

class MainTabLangView @JvmOverloads constructor(context: Context, attr: AttributeSet?, defStyleRes: Int = 0): FrameLayout(context, attr, defStyleRes) {

    /**
     * A null value makes setNumber do nothing at all, and false makes it show 0 instead of the
     * given number.
     */
    var showNum : Boolean? = false

    init {
        initView()
    }

    fun initView() {
        View.inflate(context, R.layout.view_main_tab_lang_layout, this)
    }

    fun setIsShowNum(isShow : Boolean) {
        showNum = isShow
    }

    fun setFaceImage(icon: Int) {
        findViewById<FaceImageView>(R.id.face_image_view).loadImageRes(icon)
    }

    fun setNumber(num: Int) {
        showNum?.let {
            if (it) findViewById<UnreadTextView>(R.id.unread_text).setNumber(num)
            else findViewById<UnreadTextView>(R.id.unread_text).setNumber(0)
        }
    }

}
