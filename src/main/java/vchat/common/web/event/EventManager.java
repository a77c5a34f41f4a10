/*
 * Singleton that maps event names sent by the page to Event subclasses and routes activity results
 * back to page scripts. createEvent compares the name with the EventType constant names and falls
 * back to UndefineEvent, so it never returns null. handleActivityResult turns share, camera and
 * recording results into JavaScript calls on the given delegate. It returns true for each request
 * code it recognises, so the caller can handle the rest.
 */
package vchat.common.web.event;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.share.ShareHelper;
import vchat.common.web.fragment.WebDelegateImpl;
import vchat.common.webevent.BackUrlEvent;
import vchat.common.webevent.BannerAdEvent;
import vchat.common.webevent.CallNativeEvent;
import vchat.common.webevent.FinishWebPageEvent;
import vchat.common.webevent.GoConversationEvent;
import vchat.common.webevent.GooglePayEvent;
import vchat.common.webevent.HideTopBarEvent;
import vchat.common.webevent.IntertitialAdEvent;
import vchat.common.webevent.RecordEvent;
import vchat.common.webevent.RewardAdEvent;
import vchat.common.webevent.ShareEvent;
import vchat.common.webevent.ShowTopBarEvent;
import vchat.common.webevent.VideoPlayerEvent;
import vchat.common.widget.CommonToast;

public class EventManager {
    private EventManager() {

    }

    public static EventManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: class loading creates INSTANCE once, on the first getInstance call.
     */
    private static class Holder {
        private static final EventManager INSTANCE = new EventManager();
    }

    /**
     * The name must match an EventType constant exactly, case included. For example, "SHARE" gives
     * a ShareEvent, while "share" falls through to UndefineEvent. Each call builds a new instance
     * with no delegate or context set.
     */
    public Event createEvent(@NonNull String name) {

        Event event = null;
        if (name.equals(EventType.RECORD.name())) {
            event = new RecordEvent();
        } else if (name.equals(EventType.SHARE.name())) {
            event = new ShareEvent();
        } else if (name.equals(EventType.VIDEOPLAYER.name())) {
            event = new VideoPlayerEvent();
        } else if (name.equals(EventType.HIDE_TOPBAR.name())) {
            event = new HideTopBarEvent();
        } else if (name.equals(EventType.SHOW_TOPBAR.name())) {
            event = new ShowTopBarEvent();
        } else if (name.equals(EventType.FINSIH_PAGE.name())) {
            event = new FinishWebPageEvent();
        } else if (name.equals(EventType.BACK_URL.name())) {
            event = new BackUrlEvent();
        } else if (name.equals(EventType.GO_CONVERSATION.name())) {
            event = new GoConversationEvent();
        } else if (name.equals(EventType.GOOGLEPAY.name())) {
            event = new GooglePayEvent();
        } else if (name.equals(EventType.REWARDAD.name())) {
            event = new RewardAdEvent();
        } else if (name.equals(EventType.BANNERAD.name())) {
            event = new BannerAdEvent();
        } else if (name.equals(EventType.INTERSTITIALAD.name())) {
            event = new IntertitialAdEvent();
        } else if (name.equals(EventType.CALLNATIVE.name())) {
            event = new CallNativeEvent();
        }

        if (event == null) {
            event = new UndefineEvent();
        }

        return event;
    }


    /**
     * Returns true for the four handled request codes even when the result was a failure, which
     * tells the caller the result has been consumed.
     */
    public boolean handleActivityResult(WebDelegateImpl delegate, int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == ShareHelper.REQUEST_SHARE) {//分享失败发生错误
            // Only a non-OK result gives feedback; a successful share is silent.
            if (resultCode != Activity.RESULT_OK) {
                CommonToast.show("Failed to share");
            }
            return true;
        } else if (requestCode == 10002) {//大拍摄器
            LogUtil.debug("kevin_web", "大拍摄器返回");
            // A non-OK result, like a JSON error, still calls setCameraMatter with an empty
            // string, so the page gets an answer either way.
            if (resultCode == Activity.RESULT_OK) {
                String filePath = data.getStringExtra("file_path");
                String localFilePath = data.getStringExtra("local_file_path");
                // file_type defaults to 0 when missing and is sent as a string, so 1 becomes "1".
                int result = data.getIntExtra("file_type", 0);
                String videoThumbnailUrl = data.getStringExtra("file_video_thumb");
                LogUtil.info("kevin_web", "视频地址：" + filePath);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("remote", filePath);
                    jsonObject.put("loc", localFilePath);
                    jsonObject.put("type", result+"");
                    jsonObject.put("videothumb", videoThumbnailUrl);
                    delegate.callJsWithArg("setCameraMatter", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    delegate.callJsWithArg("setCameraMatter", "");
                }
            } else {
                delegate.callJsWithArg("setCameraMatter", "");
            }
            return true;
        } else if (requestCode == 10001) {//分享
            LogUtil.debug("kevin_web", "分享返回");
            // shareCallBack receives the literal text "true" or "false", not a boolean.
            if (resultCode == Activity.RESULT_OK) {
                LogUtil.info("kevin_web", "成功分享");
                delegate.callJsWithArg("shareCallBack", "true");
            } else {
                LogUtil.info("kevin_web", "成享失败");
                delegate.callJsWithArg("shareCallBack", "false");
            }
            return true;
        } else if (requestCode == RecordEvent.REQUEST_RECORD) {//录音
            // A non-OK result sends nothing to the page. On OK, audioRecordCallback gets five
            // string arguments in this order: local path, remote URL, tag id, duration and size,
            // with the three ints defaulting to 0.
            if (resultCode == Activity.RESULT_OK) {
                String localPath = data.getStringExtra("local_file_path");
                String remotePath = data.getStringExtra("remote_url");
                int tagId = data.getIntExtra("tag_id", 0);
                int audioDuration = data.getIntExtra("audio_duration", 0);
                int audioSize = data.getIntExtra("audio_size", 0);
                delegate.callJs("audioRecordCallback", localPath, remotePath, String.valueOf(tagId), String.valueOf(audioDuration), String.valueOf(audioSize));
            }
            return true;
        }

        // Any other request code is left to the caller.
        return false;
    }
}
