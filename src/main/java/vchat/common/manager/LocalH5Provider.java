package vchat.common.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import vchat.common.entity.response.ConfigInfo;
import vchat.common.web.view.WebActivity;

/**
 * Opens the app's own web pages (addresses from the server's config) in WebActivity; a query such as
 * "?from=40" tells the page where it was opened from.
 */
public class LocalH5Provider {
    private static final LocalH5Provider INSTANCE = new LocalH5Provider();

    public static LocalH5Provider getInstance() {
        return INSTANCE;
    }

    private static ConfigInfo.H5 h5() {
        return ConfigManager.getInstance().getConfig().h5;
    }

    public void openVipCenter(Context context, String title, String query) {
        openPage(context, h5().vip_center, title, query);
    }

    public void openRecharge(Context context, String title, String query) {
        openPage(context, h5().recharge, title, query);
    }

    /** The pay page of an order: query "?from=F&p_id=P&pay_channel=C&need_create_order=1". */
    public void openPayH5(Context context, String title, String query) {
        openPage(context, h5().pay, title, query);
    }

    /** The task centre, where diamonds are earned. */
    public void openTaskCenter(Context context, String title, String from) {
        openWebPage(context, h5().newTaskCenter, from);
    }

    /** The lucky games. */
    public void openGame(Context context, String title, String from) {
        openWebPage(context, h5().luckyWheel, from);
    }

    public void openRecommend(Context context, String title) {
        openPage(context, h5().recommend, title, null);
    }

    public void openWallet(Context context, String title, String query) {
        openPage(context, h5().wallet, title, query);
    }

    public void openSetMyCost(Context context, String title) {
        openPage(context, h5().set_cost, title, null);
    }

    public void openAnchorCenter(Context context, String title) {
        openPage(context, h5().mcn_center, title, null);
    }

    public void openHostCenter(Context context, String title) {
        openPage(context, h5().host_center, title, null);
    }

    /** The diamonds page: the recharge page under its own title. */
    public void openDiamonds(Context context, String title, String query) {
        openPage(context, h5().recharge, title, query);
    }

    public void openMyLevel(Context context, String title, String query) {
        openPage(context, h5().my_level, title, query);
    }

    /** What makes a video match valid, and what it earns; from is the page's "from" parameter. */
    public void openViewMore(Context context, String title, String from) {
        openPage(context, h5().view_more, title, "?from=" + from);
    }

    /** Any page by its address, with from as its "from" parameter. */
    public void openWebPage(Context context, String url, String from) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        WebActivity.start(context, TextUtils.isEmpty(from) ? url : url + (url.contains("?") ? "&" : "?") + "from=" + from);
    }

    /** A page the app may keep as a local file (localPath), else the one at url; from is its "from" parameter. */
    public void openLocalPage(Context context, String url, String localPath, String from) {
        if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
            openWebPage(context, Uri.fromFile(new File(localPath)).toString(), from);
        } else {
            openWebPage(context, url, from);
        }
    }

    private void openPage(Context context, String url, String title, String query) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        WebActivity.startWithTitle(context, TextUtils.isEmpty(query) ? url : url + query, title, true);
    }
}
