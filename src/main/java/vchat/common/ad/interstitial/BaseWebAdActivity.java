/*
 * Base screen that sets its layout, then a presenter, then its views, and can place banner ads
 * over the content at rectangles given in dp. Each banner is kept by its position id, so showing a
 * banner for an id replaces the earlier one, and removeBannerAd takes it away. A presenter that is
 * a BasePresenter is attached to this screen, and it is detached when it is replaced or the screen
 * is destroyed.
 */
package vchat.common.ad.interstitial;

import android.graphics.Outline;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.innotech.deercommon.basemvp.BasePresenter;

import adnetwork.AdNetwork;
import vchat.common.entity.AdPosition;

/**
 * A screen with a presenter that can lay banner ads over its content where a web page asks for them: at the
 * page's rectangle, moved down by getAdTopOffset().
 */
public abstract class BaseWebAdActivity<P> extends AppCompatActivity {
    protected P presenter;
    /**
     * Holds at most one banner view per position id, each one already added to the content view.
     */
    private final SparseArray<View> banners = new SparseArray<>();

    @Nullable
    protected P createPresenter() {
        return null;
    }

    /** Where the web content starts on the screen, in pixels. */
    protected int getAdTopOffset() {
        return 0;
    }

    protected boolean isAdEnabled() {
        return false;
    }

    public abstract int getLayoutId();

    protected void initView(Bundle bundle) {
    }

    /**
     * Builds a presenter only when none was set, so a presenter set before onCreate is kept.
     */
    protected void preparePresenter() {
        if (presenter == null) {
            setPresenter(createPresenter());
        }
    }

    @SuppressWarnings("unchecked")
    public void setPresenter(P presenter) {
        // The old presenter is detached before the new one is attached, so the screen is never
        // attached to two presenters at once.
        if (this.presenter instanceof BasePresenter) {
            ((BasePresenter<Object>) this.presenter).detachView();
        }
        this.presenter = presenter;
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<Object>) presenter).attachView(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first, then the presenter, then initView, so initView can use both.
        setContentView(getLayoutId());
        preparePresenter();
        initView(savedInstanceState);
    }

    /** Loads a banner ad and lays it at the position; with no ad to show, nothing is shown. */
    public void showBannerAd(AdPosition position) {
        if (!isAdEnabled()) {
            return;
        }
        AdNetwork.load(this, AdNetwork.Format.BANNER, position.getId(), new AdNetwork.LoadListener() {
            @Override
            public void onLoaded(AdNetwork.Ad ad) {
                // The load finishes later; a screen that is closing by then gets no banner.
                if (isFinishing()) {
                    return;
                }
                // Drops any earlier banner for this id, so repeated calls leave a single view.
                removeBannerAd(position.getId());
                float density = getResources().getDisplayMetrics().density;
                // Position values are dp scaled by density: with density 3, a width of 100 becomes
                // 300 px, and a y of 20 with an offset of 150 gives a topMargin of 210.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        (int) (position.getWidth() * density), (int) (position.getHeight() * density));
                params.leftMargin = (int) (position.getX() * density);
                params.topMargin = (int) (position.getY() * density) + getAdTopOffset();
                View view = ad.createView(BaseWebAdActivity.this);
                float radius = (float) position.getRadius() * density;
                // Corners are rounded only when the scaled radius is positive; the outline clips
                // the ad's view to that rounded rectangle.
                if (radius > 0) {
                    view.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View v, Outline outline) {
                            outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
                        }
                    });
                    view.setClipToOutline(true);
                }
                ViewGroup content = findViewById(android.R.id.content);
                content.addView(view, params);
                banners.put(position.getId(), view);
            }

            @Override
            public void onFailed(int errorCode) {
            }
        });
    }

    public void removeBannerAd(int adId) {
        View view = banners.get(adId);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            banners.remove(adId);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter before the screen is destroyed.
        setPresenter(null);
        super.onDestroy();
    }
}
