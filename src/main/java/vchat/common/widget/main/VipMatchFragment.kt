/*
 * Fragment showing a VIP match tip. initView reads a "tips" string and an "img_id" drawable
 * resource from its arguments and puts them into tv_tips and iv_img.
 */
package vchat.common.widget.main

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import vchat.common.R
import vchat.common.mvp.ForegroundFragment
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

class VipMatchFragment: ForegroundFragment<ForegroundPresenter<ForegroundView>>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_vip_match
    }

    override fun initView(view: View?) {
        val tips = arguments?.getString("tips")
        // imgId is null only when arguments itself is null; a missing key makes getInt return 0,
        // and that 0 still reaches setImageResource.
        val imgId = arguments?.getInt("img_id")
        // A null tips leaves the text view empty.
        requireView().findViewById<AppCompatTextView>(R.id.tv_tips).text = tips
        if (imgId != null) {
            requireView().findViewById<AppCompatImageView>(R.id.iv_img).setImageResource(imgId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createPresenter(): ForegroundPresenter<ForegroundView> {
        return ForegroundPresenter()
    }
}
