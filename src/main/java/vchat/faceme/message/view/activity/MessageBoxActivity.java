/*
 * Hosts ConversationBoxFragment as the message box screen at its route. The status-bar setup
 * switches to light mode and adds a top margin equal to the status bar height to the content view,
 * then returns white as the bar color.
 */
package vchat.faceme.message.view.activity;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.BarUtils;
import com.innotech.deercommon.base.BaseFragmentActivity;
import com.innotech.deercommon.utils.StatusBarUtil;

import vchat.faceme.message.R;
import vchat.faceme.message.view.fragment.ConversationBoxFragment;

@Route(path = "/message/conversation/messagebox")
public class MessageBoxActivity extends BaseFragmentActivity {
    @Override
    protected int getStatusBarColor() {
        StatusBarUtil.setLightMode(this);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
        return R.color.common_white;
    }

    @Override
    protected Fragment createFragment() {
        return new ConversationBoxFragment();
    }
}
