/*
 * Bridge from page to native features, chosen by the integer "action" in a JSON message with an
 * optional "data" object. Actions cover navigation (main tab, back, login, profile, chat, game
 * center), EventBus notifications, preloading ads, purchase analytics and log monitoring. Nothing
 * happens unless the event is active and params is non-empty. A JSONException is printed and stops
 * the dispatch, a missing or unknown action does nothing, and the result is always null.
 */
package vchat.common.webevent;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.utils.LogStatus;
import com.kevin.core.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.constant.Values;
import vchat.common.event.GetRewardEvent;
import vchat.common.event.GetVideoMatchChanceEvent;
import vchat.common.event.GiftPackagePaySuccessEvent;
import vchat.common.manager.MessageDiamondManager;
import vchat.common.provider.PageNavigation;
import vchat.common.report.AppFlyer;
import vchat.common.report.FirebaseReportKt;
import vchat.common.util.LogMonitor;
import vchat.common.web.event.Event;
import vchat.common.web.view.WebActivity;

public class CallNativeEvent extends Event {

    @Override
    public String onMessage(String params) {
        if (isActive()) {
            if (!TextUtils.isEmpty(params)) {
                LogUtil.debug("app_webcall", "params:" + params);
                try {
                    JSONObject paramsJson = new JSONObject(params);
                    if (paramsJson.has("action")) {
                        int action = paramsJson.getInt("action");
                        // Stays null when "data" is missing. Actions 0, 6, 7, 8 and 13 read from
                        // it, so those messages must include it; action 10 checks for null.
                        JSONObject dataObj = null;
                        if (paramsJson.has("data")) {
                            dataObj = paramsJson.getJSONObject("data");
                        }
                        if (action == 0) {//找到首页tab
                            // Only the page name "MAIN" is handled, e.g.
                            // {"action":0,"data":{"pageName":"MAIN","tabNo":2}} switches to tab 2.
                            if (dataObj.getString("pageName").equals("MAIN")) {
                                int tabNo = dataObj.getInt("tabNo");
                                PageNavigation.toMainTab(getDelegate().getActivity(), tabNo);
                            }
                        } else if (action == 1) {//点击左键
                            ((WebActivity) delegate.getActivity()).handleBack();
                        } else if (action == 2) {//返回或关闭页面
                            ((WebActivity) delegate.getActivity()).goBackOrFinish();
                        } else if (action == 3) {//礼包支付成功
                            GiftPackagePaySuccessEvent event = new GiftPackagePaySuccessEvent();
                            EventBus.getDefault().post(event);
                        } else if (action == 4) {//拉取广告
                            // Starts loading both reward and interstitial ads, with null passed as
                            // the argument to loadAd.
                            RewardAdManager.getInstance().loadAd(null);
                            InterstitialAdManager.getInstance().loadAd(null);
                        } else if (action == 5) {//跳转到登录界面
                            // Opened for a result with REQUEST_RECORD; WebActivity passes that
                            // result on to EventManager in onActivityResult.
                            ARouter.getInstance().build("/account/login/chatting_tag")
                                    .navigation((Activity) getContext(), RecordEvent.REQUEST_RECORD);
                        } else if (action == 6) {//跳转个人资料
                            // The user id is read as a long and passed to the profile screen as
                            // "user_id".
                            long userId = dataObj.getLong("userId");
                            final Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                            postcard.withLong("user_id", userId);
                            postcard.navigation();
                        } else if (action == 7) {//跳转聊天界面
                            String targetId = dataObj.getString("targetId");
                            final Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                            postcard.withString("targetId", targetId);
                            postcard.withInt("type", Values.CONVERSATION_TYPE);
                            postcard.navigation(delegate.getContext());
                        } else if (action == 8) {//支付打点
                            int type = dataObj.getInt("type");
                            String orderId = dataObj.getString("order_id");
                            String name = dataObj.getString("name");
                            Double real_prize = dataObj.getDouble("real_prize");
                            int product_id = dataObj.getInt("product_id");
                            // Type 0 reports the purchase to both AppFlyer and Firebase, type 1
                            // reports only a payment to AppFlyer, and other types are ignored.
                            if (type == 0) {
                                AppFlyer.getInstance().trackPurchase(real_prize, orderId, product_id, name, "h5");
                                FirebaseReportKt.reportPurchase(getContext(), real_prize, orderId, product_id, name);
                            } else if (type == 1) {
                                AppFlyer.getInstance().reportPayment(real_prize, orderId, product_id, name, "h5");
                            }
                        } else if (action == 9) {//跳转游戏界面
                            final Postcard postcard = ARouter.getInstance().build("/contacts/match/game_center");
                            postcard.navigation(delegate.getContext());
                        } else if (action == 10) {//打点日志
                            if (dataObj != null) {
                                String log_tag = dataObj.getString("log_tag");
                                String log_value = dataObj.getString("log_value");
                                boolean is_end = dataObj.getBoolean("is_end");
                                boolean is_failed = dataObj.getBoolean("is_failed");
                                // Events with an empty tag or value are dropped. is_end chooses
                                // between ending and logging, and is_failed only matters when
                                // ending.
                                if (!TextUtils.isEmpty(log_tag) && !TextUtils.isEmpty(log_value)) {
                                    if (is_end) {
                                        LogMonitor.getInstance().withTag(log_tag).end(log_value, is_failed ? LogStatus.FAILED : LogStatus.SUCCESS);
                                    } else {
                                        LogMonitor.getInstance().withTag(log_tag).log(log_value);
                                    }
                                }
                            }
                        } else if (action == 11) {//领取奖励
                            // Refreshes diamonds before other screens are told a reward was
                            // claimed.
                            MessageDiamondManager.refresh();
                            final GetRewardEvent event = new GetRewardEvent();
                            EventBus.getDefault().post(event);
                        } else if (action == 12) {//获取视频匹配机会
                            final GetVideoMatchChanceEvent event = new GetVideoMatchChanceEvent();
                            EventBus.getDefault().post(event);
                        } else if (action == 13) {//只打点
                            // Same fields as the type 0 branch of action 8, minus "type", but
                            // reported only to Firebase.
                            String orderId = dataObj.getString("order_id");
                            String name = dataObj.getString("name");
                            Double real_prize = dataObj.getDouble("real_prize");
                            int product_id = dataObj.getInt("product_id");
                            FirebaseReportKt.reportPurchase(getContext(), real_prize, orderId, product_id, name);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }

}
