package vchat.common.mvp;

import com.innotech.deercommon.base.BaseActivity;

/**
 * The app's screen base: the layout, ButterKnife and the presenter are set up by BaseActivity.
 */
public abstract class ForegroundActivity<P> extends BaseActivity<P> {
}
