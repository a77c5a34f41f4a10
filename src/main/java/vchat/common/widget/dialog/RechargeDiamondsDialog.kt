/*
 * Bottom sheet that lets the user pick a diamond package, showing the current balance in the title
 * and up to four products in a two-column grid. Once the view is built it asks the presenter for
 * the balance and for the product list of the given source. The contract's View callbacks
 * updateDiamondBalance and showProducts then put the results on screen. Tapping a product
 * dismisses the dialog and hands the chosen ProductInfo to rechargeListener. Callers go through
 * show, which stores the source in the arguments.
 */
package vchat.common.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.app.KlCore
import vchat.common.R
import vchat.common.entity.ProductInfo
import vchat.common.manager.VipManager
import vchat.common.mvp.BottomFragmentDialog
import vchat.common.presenter.RechargeDiamondsDialogContract
import vchat.common.presenter.RechargeDiamondsDialogPresenter

class RechargeDiamondsDialog : BottomFragmentDialog<RechargeDiamondsDialogPresenter>(), RechargeDiamondsDialogContract.View {

    /**
     * Read from the arguments in onCreate; stays 0 when no "from" key was supplied.
     */
    private var from = 0
    private var diamondBalance: Long = 0
    /**
     * Held only as a field, not in the arguments, so it is null after the framework recreates the
     * dialog, and a selection then just closes it.
     */
    var rechargeListener: IRecharge? = null
    override fun close() {
        dismiss()
    }

    override fun updateDiamondBalance(info: VipManager.VipInfo?) {
        // A null info leaves the title unchanged; otherwise the balance is formatted into the
        // my_diamonds string.
        if (info != null) {
            diamondBalance = info.getDiamonds()
            (getCachedView(R.id.title) as TextView).text = KlCore.getContext().getString(R.string.my_diamonds).format(diamondBalance)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            from = it.getInt("from")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_live_diamond_recharge_dialog, null)
    }

    /**
     * Created with the fragment rather than the view, so its data survives onDestroyView.
     */
    private val adapter: Adapter = Adapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val gridLayoutManager = GridLayoutManager(context, 2)
        (getCachedView(R.id.recycler_view) as RecyclerView).apply {
            layoutManager = gridLayoutManager
            adapter = this@RechargeDiamondsDialog.adapter
        }
        view.findViewById<ImageView>(R.id.arrow)!!.setOnClickListener {
            dismiss()
        }
        // Both loads start only after the grid has its adapter, so results can be shown as soon as
        // they arrive.
        presenter.loadDiamondBalance()
        presenter.loadProducts(from)

        adapter.setOnItemClickListener { _, _, position ->
            adapter.onItemSelected(position)
            adapter.notifyDataSetChanged()
            dismiss()
            // The product is read after dismiss; this still works because the adapter is a
            // fragment field, not part of the view.
            val product: ProductInfo = adapter.data.get(position)
            rechargeListener?.onProductSelected(product)
        };
    }

    override fun showProducts(list: List<ProductInfo?>?, balance: Long) {
        if (list != null) {
            // The list is cut to its first four entries, filling two rows of the grid: 6 products
            // show indexes 0 to 3, while 3 products show all three. A null list leaves the grid as
            // it was.
            val count = list.size;
            adapter.setNewData(list.subList(0, if(count > 4){4}else{count}))
        }
    }

    override fun createPresenter(): RechargeDiamondsDialogPresenter {
        return RechargeDiamondsDialogPresenter()
    }

    interface IRecharge {
        fun onProductSelected(product: ProductInfo)
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache?.clear();
    }

    // Looks up views of the fragment's root by id and keeps them until the view is destroyed.
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    class Adapter : BaseQuickAdapter<ProductInfo, BaseViewHolder>(R.layout.video_live_show_diamond_item) {

        override fun convert(helper: BaseViewHolder, item: ProductInfo) {
            val diamonds = helper.getView<TextView>(R.id.tv_diamond)
            val price = helper.getView<TextView>(R.id.price)

            val contentLayout = helper.getView<ConstraintLayout>(R.id.content_layout)
            diamonds.text = item.diamond.toString()
            // The price is shown as whole units after toInt, prefixed with "$ ".
            price.text = "$ " + item.real_price.toInt().toString();
        }

        fun onItemSelected(position: Int) {
        }
    }

    companion object {

        /**
         * The listener is set before the dialog is shown, so a click made right away reaches it.
         */
        fun show(fragmentManager: FragmentManager, from: Int, diamondBalance: Long, listener: IRecharge) {
            val dialog = RechargeDiamondsDialog()
            dialog.rechargeListener = listener
            val bundle = Bundle()
            bundle.putInt("from", from)
            dialog.arguments = bundle
            dialog.showDialog(fragmentManager)
        }
    }
}
