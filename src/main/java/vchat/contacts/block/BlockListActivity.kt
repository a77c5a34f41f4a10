/*
 * Lists the blocked users and lets each row unblock its user. Every change goes through load. In
 * one background step, load takes a storage context, applies the change and reads the blocked list
 * again; it then gives the new list to the adapter, or shows the error as a toast. The first call
 * passes an empty change, so it only reads the list.
 */
package vchat.contacts.block

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.innotech.deercommon.ui.FaceToolbar
import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundActivity
import vchat.common.mvp.IExec
import vchat.common.mvp.LocaleException
import vchat.common.mvp.StorageContext
import vchat.common.mvp.exec
import vchat.common.provider.ProviderFactory
import vchat.common.provider.StorageProvider
import vchat.common.widget.CommonToast
import vchat.contacts.R
import vchat.contacts.model.UserInternalProvider

/**
 * The users the owner blocked; unblock takes one off the list.
 */
@Route(path = "/contacts/block")
class BlockListActivity : ForegroundActivity<Any>() {

    /**
     * Each row shows the user's remark name and registers its unblock button, so a tap on it
     * reaches the item-child listener set in initViews.
     */
    private val adapter = object : BaseQuickAdapter<UserBase, BaseViewHolder>(R.layout.contacts_block_item) {
        override fun convert(helper: BaseViewHolder, item: UserBase) {
            helper.setText(R.id.name, item.showRemarkName)
            helper.addOnClickListener(R.id.unblock)
        }
    }

    override fun getLayoutId(): Int = R.layout.contacts_block_activity

    override fun initViews(savedInstanceState: Bundle?) {
        val toolbar = findViewById<FaceToolbar>(R.id.toolbar)
        toolbar.setTitleText(getString(R.string.setting_blocked))
        toolbar.setBackClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setOnItemChildClickListener { _, _, position ->
            val user = adapter.getItem(position) ?: return@setOnItemChildClickListener
            // Removal and reload share one background step, so the next list shown already lacks
            // the unblocked user.
            load { provider.removeBlockUsers(it, user.userId) }
        }
        load { }
    }

    /** Runs the change, then shows the blocked users. */
    private fun load(change: (StorageContext) -> Unit) {
        exec(object : IExec<List<UserBase>> {
            override fun doInBackground(): List<UserBase> {
                val context = StorageProvider.getInstance().getStorageContext(null)
                change(context)
                return provider.getBlockedUsers(context)
            }

            override fun onSuccess(result: List<UserBase>) {
                // Replaces the whole list rather than removing one row.
                adapter.setNewData(result)
            }

            override fun onError(e: LocaleException) {
                CommonToast.show(e.message)
            }
        })
    }

    /**
     * Looked up on each access and cast to UserInternalProvider, the type that offers the
     * block-list calls used here.
     */
    private val provider: UserInternalProvider
        get() = ProviderFactory.getInstance().relationProvider as UserInternalProvider
}
