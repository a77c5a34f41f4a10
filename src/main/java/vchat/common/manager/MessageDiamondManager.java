package vchat.common.manager;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SPUtils;

import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.RechargeDiamondsDialog;
import vchat.common.widget.dialog.RoomPayListDialog;

/**
 * The diamonds the user pays messages and calls with.
 */
public class MessageDiamondManager {

    /** Asks the server again for the user's VIP state and diamond balance (VipManager keeps the answer). */
    public static void refresh() {
        RxTools2Kt.exec(new IExec<VipManager.VipInfo>() {
            @Override
            public VipManager.VipInfo doInBackground() throws Exception {
                return VipManager.getInstance().getVipInfo();
            }

            @Override
            public void onSuccess(VipManager.VipInfo result) {
            }

            @Override
            public void onError(LocaleException e) {
            }
        });
    }

    /** Whether the user's one free message chance is spent. */
    public static boolean isFreeChanceUsed() {
        return SPUtils.getInstance().getBoolean("free_chance_used", false);
    }

    public static void showVideoCallInsufficient(Activity activity, int stringRes, String from) {
        showInsufficient(activity, stringRes, from);
    }

    public static void showVoiceCallInsufficient(Activity activity, int stringRes, String from) {
        showInsufficient(activity, stringRes, from);
    }

    /** Says what the diamonds were short for and offers the diamond products. */
    private static void showInsufficient(Activity activity, int stringRes, String from) {
        CommonToast.show(activity.getString(stringRes));
        VipManager.VipInfo info = VipManager.getInstance().getInfo();
        FragmentActivity screen = (FragmentActivity) activity;
        RechargeDiamondsDialog.Companion.show(screen.getSupportFragmentManager(), Integer.parseInt(from),
                info == null ? 0 : info.getDiamonds(),
                product -> new RoomPayListDialog(product, from).showDialog(screen.getSupportFragmentManager()));
    }
}
