/*
 * Mirrors ViewPager's page order in a right-to-left default locale, while callers keep using
 * adapter positions. setAdapter keeps the caller's adapter and gives the pager a ReversingAdapter;
 * when the pager wants slot p, that adapter asks for page count−1−p. setCurrentItem,
 * getCurrentItem and the wrapped page-change listeners pass their positions through the same flip.
 * The direction is read once, when the view is built. In a left-to-right locale every flip returns
 * its input, so the view acts as a plain ViewPager.
 */
package vchat.common.widget.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A ViewPager that runs from right to left in a right-to-left locale: page 0 is the rightmost. Positions given
 * to and reported by it are the adapter's own.
 */
public class RtlViewPager extends ViewPager {
    /**
     * Maps each caller's listener to the flipping wrapper registered for it, so
     * removeOnPageChangeListener can find the wrapper.
     */
    private final Map<OnPageChangeListener, OnPageChangeListener> listeners = new HashMap<>();
    /**
     * Fixed at construction; a later locale change does not alter this view's order.
     */
    private final boolean rtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    private PagerAdapter adapter;

    public RtlViewPager(@NonNull Context context) {
        super(context);
    }

    public RtlViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The position on the other side, in a right-to-left locale. */
    private int flip(int position) {
        // E.g. 5 pages in RTL: 0 becomes 4 and 4 becomes 0; with no adapter or in LTR the position
        // passes through.
        return rtl && adapter != null ? adapter.getCount() - 1 - position : position;
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter == null ? null : new ReversingAdapter(adapter));
        // Flipped inside setCurrentItem, so in RTL the pager starts on its last slot, which holds
        // the adapter's page 0 at the right end.
        setCurrentItem(0, false);
    }

    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        // The caller's adapter, not the wrapper the pager works with.
        return adapter;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(flip(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(flip(item), smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        // E.g. pager slot 4 of 5 reads as adapter page 0.
        return flip(super.getCurrentItem());
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        OnPageChangeListener flipping = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only the position is flipped; offset and pixels are passed on as the pager
                // computed them.
                listener.onPageScrolled(flip(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(flip(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        listeners.put(listener, flipping);
        super.addOnPageChangeListener(flipping);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        OnPageChangeListener flipping = listeners.remove(listener);
        if (flipping != null) {
            super.removeOnPageChangeListener(flipping);
        }
    }

    /** Shows the pages of the given adapter in the pager's order. */
    private class ReversingAdapter extends PagerAdapter {
        private final PagerAdapter inner;

        ReversingAdapter(PagerAdapter inner) {
            this.inner = inner;
            // The pager observes the wrapper, so a change announced on the caller's adapter is
            // forwarded to it here.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            inner.startUpdate(container);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each per-page call maps the pager's slot to the adapter's page before delegating, so
            // the caller's adapter sees only its own positions.
            return inner.instantiateItem(container, flip(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            inner.destroyItem(container, flip(position), object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            inner.setPrimaryItem(container, flip(position), object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            inner.finishUpdate(container);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = inner.getItemPosition(object);
            // Negative results are PagerAdapter's POSITION_UNCHANGED or POSITION_NONE and pass
            // unchanged; real positions are flipped into pager order.
            return position < 0 ? position : flip(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return inner.getPageTitle(flip(position));
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            return inner.saveState();
        }

        @Override
        public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
            inner.restoreState(state, loader);
        }
    }
}
