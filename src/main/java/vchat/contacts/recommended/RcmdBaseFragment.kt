/*
 * Each page of the ViewPager is a new instance of createFragmentClass(position), titled from
 * getTabTitles, and the SmartTabLayout is bound to the pager. selected remembers the page being
 * shown. On each change the old page is reported exposed first, then the new one is reported
 * selected and onTabChanged runs.
 */
package vchat.contacts.recommended

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import vchat.common.mvp.ForegroundFragment
import vchat.contacts.R

/**
 * Pages of child fragments under a tab strip: the layout holds R.id.tab_layout and R.id.view_pager.
 */
abstract class RcmdBaseFragment<P> : ForegroundFragment<P>() {
    protected lateinit var mTabLayout: SmartTabLayout
    protected lateinit var mViewPager: ViewPager
    private var selected = 0

    protected abstract fun createFragmentClass(index: Int): Class<out Fragment>

    protected abstract fun getTabTitles(): Array<String>

    /** A page became the one shown. */
    protected open fun trackPageSelected(index: Int) {}

    /** A page stopped being the one shown. */
    protected open fun trackPageExposed(index: Int) {}

    protected open fun onTabChanged(index: Int) {}

    protected open fun onFragmentViewCreated(view: View?) {}

    override fun initView(root: View) {
        mTabLayout = root.findViewById(R.id.tab_layout)
        mViewPager = root.findViewById(R.id.view_pager)
        val titles = getTabTitles()
        mViewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            // newInstance needs a public no-argument constructor on each class.
            override fun getItem(position: Int): Fragment = createFragmentClass(position).newInstance()

            // The titles are read once above, so the page count is fixed for this adapter.
            override fun getCount() = titles.size

            override fun getPageTitle(position: Int) = titles[position]
        }
        mTabLayout.setViewPager(mViewPager)
        mTabLayout.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                trackPageExposed(selected)
                selected = position
                trackPageSelected(position)
                onTabChanged(position)
            }
        })
        // The listener fires only on changes, so the first page (index 0) is reported here.
        trackPageSelected(selected)
        onFragmentViewCreated(root)
    }
}
