package vchat.contacts.detail

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.kevin.core.imageloader.FaceImageView
import vchat.common.mvp.ForegroundActivity
import vchat.contacts.R

/**
 * A picture full screen: the thumbnail first, then the picture itself; a tap closes it.
 */
@Route(path = "/contacts/headerpreview")
class HeaderPreviewActivity : ForegroundActivity<Any>() {

    override fun getLayoutId(): Int = R.layout.contacts_header_preview_activity

    override fun initViews(savedInstanceState: Bundle?) {
        val image = findViewById<FaceImageView>(R.id.face_image_view)
        val url = intent.getStringExtra("url")
        image.loadImage(if (url.isNullOrEmpty()) intent.getStringExtra("Thumbnail") else url)
        image.setOnClickListener { finish() }
    }
}
