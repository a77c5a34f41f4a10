/*
 * Lets the user choose a country during sign-up and then submits the collected registration data.
 * onCreate reads the Information object passed in the intent, sets up a vertical list, and asks
 * the LoginPresenter for countries. The showCountries callback then builds the adapter and its
 * click handling. Picking a row records its nationId into that same Information object, which the
 * next button hands to the PersonalFillPresenter registered in initPresenters.
 */
package vchat.account.login.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.innotech.deercommon.ui.FaceToolbar
import vchat.account.R
import vchat.account.login.adapter.CountryAdapter
import vchat.account.login.bean.Information
import vchat.account.login.contract.LoginContract
import vchat.account.login.contract.PersonalFillContract
import vchat.account.login.presenter.LoginPresenter
import vchat.account.login.presenter.PersonalFillPresenter
import vchat.common.entity.response.UploadImageResponse
import vchat.common.entity.response.UserInfo
import vchat.common.manager.CountryManager
import vchat.common.mvp.ForegroundActivity
import vchat.common.widget.ShadowLayout

@Route(path = "/account/country_register")
class CountryRegisterActivity : ForegroundActivity<LoginPresenter>(), LoginContract.View, PersonalFillContract.View {

    /**
     * Registration data carried across the sign-up screens. It is null when the intent has no such
     * extra; country picks are then not recorded and null is submitted.
     */
    var information: Information? = null
        private set
    var adapter: CountryAdapter? = null
        private set

    /**
     * Adds a second presenter alongside the main one, so the next button can reach
     * PersonalFillPresenter through findPresenter.
     */
    override fun initPresenters() {
        super.initPresenters()
        addPresenter(PersonalFillPresenter())
    }

    override fun finishPage() {
        finish()
    }

    override fun showCameraPreview() {

    }

    override fun onImageUploaded(response: UploadImageResponse?) {

    }

    override fun onUserInfoLoaded(info: UserInfo?) {
    }

    override fun onBackPressed() {

    }

    override fun onInfoMessage(message: String?) {
    }

    override fun onAvatarUploaded(path: Pair<String, String>) {
    }

    override fun onRequestComplete() {
    }

    /**
     * A new adapter is built on every call and replaces any earlier list, and a null list is
     * passed to it as is.
     */
    override fun showCountries(countries: List<CountryManager.Country>?) {
        adapter = CountryAdapter(countries)
        adapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            adapter?.selectCountry(countries?.get(position)?.code)
            adapter?.notifyDataSetChanged()
            information?.countryId = countries?.get(position)?.nationId
            findViewById<AppCompatTextView>(R.id.tv_next).isEnabled = true
        })
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_register)
        findViewById<ShadowLayout>(R.id.btn_ok).visibility = View.VISIBLE
        findViewById<FaceToolbar>(R.id.toolbar).setLeftTitleText(R.string.string_country)
        findViewById<FaceToolbar>(R.id.toolbar).leftTitle.paint.isFakeBoldText = true
        findViewById<FaceToolbar>(R.id.toolbar).leftImage.visibility = View.GONE
        information = intent.getSerializableExtra("information") as Information?

        val linearLayoutManager = LinearLayoutManager(this@CountryRegisterActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager

        // Submits whatever Information holds at tap time, including the countryId from the last
        // pick.
        findViewById<AppCompatTextView>(R.id.tv_next).setOnClickListener {
            findPresenter(PersonalFillPresenter::class.javaObjectType).submitInformation(
                information
            )
        }

        presenter.loadCountries()
    }

    override fun createPresenter(): LoginPresenter? {
        return LoginPresenter()
    }
}
