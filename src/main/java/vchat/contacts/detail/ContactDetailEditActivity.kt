/*
 * Edit screen for a contact profile: it shows the user's details and a row of background photo
 * slots in the page layout, where child 0 is an add button and each later child shows an item the
 * presenter pushes through setPhotoItem. Tapping the add button, or choosing "change" on an item,
 * first records a pending item in the presenter and then opens the photo-wall picker. The picked
 * photo comes back through onActivityResult to setBackground. While the presenter reports it is
 * not ready, leaving by back press or by the toolbar is held up by a tip dialog, and cancelling
 * that dialog closes the screen.
 */
package vchat.contacts.detail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import vchat.common.greendao.user.User
import vchat.common.widget.ContactTitleBar
import vchat.common.widget.UserAvatarView
import vchat.common.widget.UserNameView
import vchat.common.widget.dialog.BottomListDialog
import vchat.common.widget.dialog.TipsDialog
import vchat.contacts.R
import vchat.contacts.photowall.PhotoWallPickerActivity
import vchat.contacts.widget.UserBgEditLayout

@Route(path = "/contacts/detail_edit")
class ContactDetailEditActivity : AbsContactDetailActivity<ContactsDetailEditContract.Presenter>(),
    ContactsDetailEditContract.View {

    /**
     * Returns true when the presenter is not ready and a tip dialog was shown instead, so callers
     * must leave only on false.
     */
    private fun showNotReadyDialog(): Boolean {
        if (!presenter.isReady()) {
            TipsDialog.builder()
                .setTitle(null)
                .setContent(getString(R.string.detail_working_dialog_tip))
                .setCancelListener { _, _ ->
                    finish()
                    false
                }
                .build(this).show()
            return true
        }
        return false
    }

    /**
     * A non-null item gets a menu to replace it (record it as pending, then pick) or delete it. A
     * null item skips the menu and goes straight to the picker as a new addition.
     */
    private fun showItemOptions(item: ContactsDetailEditContract.Item?) {
        if (item != null) {
            BottomListDialog.builder()
                .addItems(BottomListDialog.Item(getString(R.string.change)) {
                    // Set before the picker starts, so the presenter already knows which item the
                    // result from onActivityResult should go to.
                    presenter.setPendingItem(item)
                    PhotoWallPickerActivity.startForResult(this, REQUEST_SELECT_BG)
                    it.dismiss()
                })
                .addItems(BottomListDialog.Item(R.string.delete) {
                    presenter.deleteItem(item)
                    it.dismiss()
                })
                .build(this).show()
        } else {
            presenter.setPendingItem(item)
            PhotoWallPickerActivity.startForResult(this, REQUEST_SELECT_BG)
        }
    }

    override fun createPresenter(): ContactsDetailEditContract.Presenter {
        return ContactsDetailEditPresenter()
    }

    override fun setPhotoItem(index: Int, item: ContactsDetailEditContract.Item?) {
        val page = findViewById<UserBgEditLayout>(R.id.page)
        // Offset by one because child 0 is the add button, so slot index 0 maps to child 1.
        val child = page.getChildAt(index + 1)
        child.setOnClickListener {
            // Taps do nothing for a null item or for a selected one, so only present, unselected
            // items open the options menu.
            if (item?.selected?.not() == true) {
                showItemOptions(item)
            }
        }
        (child as? EditPhotoItemView)?.setData(item)
        // Empty slots are removed from the layout with GONE, not left as blank space.
        child.visibility = if (item != null) View.VISIBLE else View.GONE
    }

    override fun setAddButtonVisible(visible: Boolean) {
        val page = findViewById<UserBgEditLayout>(R.id.page)
        page.getChildAt(0).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onUserInfoLoaded(user: User) {
        bindUserInfo(user)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_SELECT_BG -> {
                // A cancelled pick or missing data changes nothing, and any pending item set
                // before launch stays as it was.
                if (RESULT_OK == resultCode && data != null) {
                    presenter.setBackground(PhotoWallPickerActivity.getResult(data))
                }
            }
        }
    }

    override fun onBackPressed() {
        if (!showNotReadyDialog()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contacts_detail_edit_activity)
        findViewById<UserAvatarView>(R.id.head).setSize(24, 24)

        handleIntent(intent, true)

        // The add button always starts a new addition, so it clears the pending item to null
        // before opening the picker.
        findViewById<UserBgEditLayout>(R.id.page).getChildAt(0).setOnClickListener {
            presenter.setPendingItem(null)
            PhotoWallPickerActivity.startForResult(this, REQUEST_SELECT_BG)
        }

        findViewById<ContactTitleBar>(R.id.title_bar).toolbar.setBackClickListener {
            if (!showNotReadyDialog()) {
                finish()
            }
        }
    }

    override fun showError(userId: Long?, status: String?) {
        // With call type 1 the presenter is asked to save the changes; any other call type simply
        // closes the screen.
        if (getCallType() != 1) {
            finish()
        } else {
            presenter.saveChanges()
        }
    }

    override fun bindUserInfo(info: User) {
        super.bindUserInfo(info)
        findViewById<ImageView>(R.id.edit).setOnClickListener {
            ARouter.getInstance()
                .build("/account/login/info_edit")
                .navigation(this)
        }
        findViewById<ContactTitleBar>(R.id.title_bar).toolbar.setTitleText(info.showRemarkName)
        val sexView = findViewById<TextView>(R.id.sex_text_view)
        // This view shows the age as text, and the sex only through its start icon.
        sexView.text = info.age.toString()
        // Sex 1 picks the male icon, 2 the female icon, and any other value gives 0, which means
        // no drawable at all.
        val sexDrawable = when (info.sex) {
            1 -> R.mipmap.detail_sex_male
            2 -> R.mipmap.detail_sex_female
            else -> 0
        }
        findViewById<TextView>(R.id.sex_text_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
            sexDrawable, 0, 0, 0)
        val idView = findViewById<TextView>(R.id.id_view)
        idView.text = getString(R.string.contact_detail_id, info.nick_id)

        // 隐藏黑名单指示标志
        val blockView = findViewById<ImageView>(R.id.block_image)
        blockView.visibility = View.GONE

        // 头像
        findViewById<UserAvatarView>(R.id.head).setUser(info)
        findViewById<UserAvatarView>(R.id.head).setOnClickListener {
            // The same avatar address is passed as both the full image and the thumbnail.
            ARouter.getInstance().build("/contacts/headerpreview")
                .withString("url", info.avatar)
                .withString("Thumbnail", info.avatar)
                .navigation(this)
        }
        findViewById<UserNameView>(R.id.name).text = info.showRemarkName
        findViewById<UserNameView>(R.id.name).setUser(info, 0xFF212121.toInt())
        findViewById<TextView>(R.id.signature).text = info.signOrDefault
    }

    companion object {
        /**
         * One request code serves both the add button and the "change" option, and
         * onActivityResult matches only this code.
         */
        private const val REQUEST_SELECT_BG = 200
    }

}
