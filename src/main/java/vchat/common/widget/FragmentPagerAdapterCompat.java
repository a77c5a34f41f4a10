/*
 * Adapts a FragmentPagerItems list to a ViewPager: the count and titles come from the list, and
 * each fragment is instantiated from its item.
 */
package vchat.common.widget;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * Pages built from FragmentPagerItems, each page's fragment made when it is first shown.
 */
public class FragmentPagerAdapterCompat extends FragmentPagerAdapter {
    private final FragmentPagerItems pages;

    public FragmentPagerAdapterCompat(FragmentManager fm, FragmentPagerItems pages) {
        // Only the current page's fragment reaches RESUMED; other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The base adapter calls getItem only when no fragment exists yet for that position.
        return pages.get(position).instantiate(pages.getContext(), position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}
