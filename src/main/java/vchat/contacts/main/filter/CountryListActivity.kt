/*
 * A screen of countries with a checkbox on each. The caller's selected nation ids come in under
 * the "data" extra, the user toggles them in a set, and Save returns the set as an id list in the
 * result. CountryListPresenter loads the list, and showCountries hands it to the adapter.
 */
package vchat.contacts.main.filter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import kotlinx.android.synthetic.main.title_list_activity.*
import vchat.common.manager.CountryManager
import vchat.common.mvp.ForegroundActivity
import vchat.common.recycler.BindAdapter
import vchat.common.recycler.BindViewHolder
import vchat.contacts.R

class CountryListActivity : ForegroundActivity<CountryFilterContract.Presenter>(), CountryFilterContract.View {
    companion object {
        /**
         * The same "data" key is used for both the incoming ids and the returned result, so a
         * caller can read either one with this method.
         */
        fun getIdsFromIntent(intent: Intent): ArrayList<Int> = intent.getIntegerArrayListExtra("data")

        /**
         * Uses the fragment's startActivityForResult, so the result is delivered to that
         * fragment's onActivityResult under requestCode.
         */
        fun start(fragment: Fragment, requestCode: Int, selectedIds: ArrayList<Int>) {
            val intent = Intent(fragment.context, CountryListActivity::class.java)
            intent.putExtra("data", selectedIds)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Selection is kept by nationId outside the rows, so it survives row recycling and changes in
     * list order. A set means toggling the same id twice cancels out.
     */
    private val selectedIds = HashSet<Int>()

    override fun showCountries(countries: List<CountryManager.Country>) {
        adapter.submitList(countries)
    }

    override fun createPresenter(): CountryFilterContract.Presenter = CountryListPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.title_list_activity)
        // The toolbar's right text is turned into a padded Save button. Its click copies the set
        // into an ArrayList, because an Intent extra needs a serializable list and the order is
        // not preserved.
        title_bar.toolbar.rightText.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
            setTextColor(Color.WHITE)
            text = KlCore.getContext().getString(R.string.common_save)
            includeFontPadding = false
            setBackgroundResource(R.drawable.save_right_bg)
            visibility = View.VISIBLE
            val h = DensityUtil.dip2px(this@CountryListActivity, 12f)
            val v = DensityUtil.dip2px(this@CountryListActivity, 2f)
            setPadding(h, v, h, v)
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setOnClickListener {
                val intent = Intent()
                intent.putExtra("data", ArrayList(selectedIds))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // Selection is reset from the intent on every onCreate, so toggles made before a
        // recreation are not kept.
        selectedIds.clear()
        selectedIds.addAll(getIdsFromIntent(intent))
        recycler_view.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        recycler_view.adapter = adapter
        presenter.loadCountries()
    }

    /**
     * Created during construction, before onCreate, so it is ready when onCreate attaches it to
     * the recycler.
     */
    private val adapter = object : BindAdapter<CountryManager.Country>() {
        override fun getLayoutId(): Int = R.layout.country_list_item

        override fun bindItem(holder: BindViewHolder<CountryManager.Country>, item: CountryManager.Country, position: Int) {
            holder.setText(R.id.name, item.name)
            val headView = holder.getView<FaceImageView>(R.id.head)
            headView.loadImage(item.icon)
            holder.getView<ImageView>(R.id.head)
            // A click updates both the set and this row's icon at once, without rebinding the row.
            holder.itemView.setOnClickListener {
                if (selectedIds.contains(item.nationId)) {
                    selectedIds.remove(item.nationId)
                    holder.setImageResource(R.id.select, 0)
                } else {
                    selectedIds.add(item.nationId)
                    holder.setImageResource(R.id.select, R.mipmap.checkbox_country)
                }
            }

            // The icon is set in both branches, because a recycled holder may still show the
            // previous item's check.
            if (selectedIds.contains(item.nationId)) {
                holder.setImageResource(R.id.select, R.mipmap.checkbox_country)
            } else {
                holder.setImageResource(R.id.select, 0)
            }
        }
    }
}
