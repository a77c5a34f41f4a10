/*
 * Runs a screen that searches for a user by a typed phone number or ID. A text watcher stores the
 * trimmed input in keyword and shows or hides the result row. Tapping that row asks the presenter
 * to search, and the presenter answers through showSearchResult, which either opens a user's
 * detail page or shows the empty text. Setup resets the presenter first, then finds the views and
 * attaches the listeners. The share row and onActivityResult pass the same two arguments to
 * ShareHelper, so a share and its reported outcome match.
 */
package vchat.contacts.search.net

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.innotech.deercommon.ui.FaceToolbar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundActivity
import vchat.common.provider.ProviderFactory
import vchat.common.share.ShareHelper
import vchat.contacts.R
import vchat.contacts.widget.ClearableEditText

@Route(path = "/contacts/search/net")
class SearchNetFriendActivity : ForegroundActivity<SearchNetFriendPresent>(), SearchNetFriendContract.View {

    lateinit var etSearch: ClearableEditText
    lateinit var ivSearchResult: AppCompatImageView
    lateinit var tvSearchResultContent: TextView
    lateinit var llSearch: LinearLayout
    lateinit var tvSearchEmpty: TextView

    lateinit var searchResultContainer: ConstraintLayout
    lateinit var emptyView: View
    lateinit var mToolbar: FaceToolbar

    /**
     * Holds the last trimmed input and is passed to the presenter when the row is tapped; it stays
     * null until the first text change.
     */
    private var keyword: String? = null

    override fun getLayoutId(): Int {
        return R.layout.contacts_activity_search_net_friend
    }

    @SuppressLint("CheckResult")
    private fun initViews() {
        etSearch = findViewById(R.id.et_search)
        ivSearchResult = findViewById(R.id.iv_search_result)
        tvSearchResultContent = findViewById(R.id.tv_search_result_content)
        llSearch = findViewById(R.id.ll_search)
        tvSearchEmpty = findViewById(R.id.tv_search_empty)
        searchResultContainer = findViewById(R.id.search_result_container)
        emptyView = findViewById(R.id.empty_view)
        mToolbar = findViewById(R.id.toolbar)
        mToolbar.leftTitle.text = getString(R.string.friend_add)
        mToolbar.setBackClickListener(View.OnClickListener {
            finish()
        })
        // Shows the soft keyboard once, 100 ms after setup, with the callback run on the main
        // thread.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    val imm = etSearch.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(etSearch, 0)
                })

        etSearch.setHint(R.string.contacts_input_phone_or_id_search)
        etSearch.isFocusable = true
        etSearch.requestFocus()

        findViewById<LinearLayout>(R.id.share_item).setOnClickListener {
            ShareHelper.share(this, true, "5", "203")
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Runs before views are looked up and listeners attached, so the presenter is reset before
        // any search can be started.
        presenter.reset()
        initViews()
        setListeners()
    }

    private fun setListeners() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Trims characters at or below a space from both ends, so "  123 " becomes "123",
                // while input made only of spaces becomes empty and hides the row.
                keyword = s.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(keyword)) {
                    searchResultContainer.isClickable = true
                    searchResultContainer.visibility = View.VISIBLE
                    llSearch.visibility = View.VISIBLE
                    // Hiding the empty text on each new keyword makes the row clickable again,
                    // since the row's click handler does nothing while that text is visible.
                    tvSearchEmpty.visibility = View.GONE
                    tvSearchResultContent.text = resources.getString(R.string.contacts_search) + ":" + keyword
                } else {
                    searchResultContainer.visibility = View.GONE
                    llSearch.visibility = View.GONE
                    tvSearchResultContent.text = ""
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Tapping outside the field clears its focus and hides the keyboard.
        emptyView.setOnClickListener {
            etSearch.clearFocus()
            val imm = etSearch.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(etSearch.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        // nothing extra to do when the input is cleared
        etSearch.setOnClearableClickListener {
        }

        searchResultContainer.setOnClickListener {
            // 如果没有结果,不搜索
            if (tvSearchEmpty.visibility == View.VISIBLE) {
                return@setOnClickListener
            }
            // Sends the current keyword, which reflects the latest text change.
            presenter.searchUser(keyword)
        }
    }

    fun onBackPress(view: View) {
        finish()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the share request code is handled, and success is reported only when the result is
        // RESULT_OK.
        if (requestCode == ShareHelper.REQUEST_SHARE) {
            ShareHelper.onShareResult(resultCode == RESULT_OK, "5", "203")
        }
    }

    override fun createPresenter(): SearchNetFriendPresent {
        return SearchNetFriendPresent()
    }


    /**
     * With a count of 1 and a non-empty list, opens the detail page for the first user and saves
     * value 1 as that user's source. With a count of 0, shows the empty text. Any other count
     * leaves the screen unchanged.
     */
    override fun showSearchResult(count: Int, users: List<UserBase>?) {
        if (count == 1 && users != null && users.isNotEmpty()) {
            val postcard = ARouter.getInstance().build("/contacts/detail")
            postcard.withLong("user_id", users[0].userId)
            postcard.navigation()
            val provider = ProviderFactory.getInstance()
            provider.getRelationProvider().saveUserSource(users[0].userId, 1)
        } else if (count == 0) {
            // Keeps the row visible so the empty text can be seen, while the now-visible
            // tvSearchEmpty makes a row tap return without searching.
            searchResultContainer.visibility = View.VISIBLE
            tvSearchEmpty.visibility = View.VISIBLE
            llSearch.visibility = View.GONE
            tvSearchResultContent.text = ""
        }
    }
}
