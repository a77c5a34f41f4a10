/*
 * Opens MediaPlayerActivity for a video requested by the page. "type", "loc" and "remote" are all
 * required, and only type "2" plays anything. A missing key prints the JSONException and nothing
 * is played.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import com.kevin.core.utils.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.player.MediaPlayerActivity;
import vchat.common.web.event.Event;

/**
 * 视频播放
 */
public class VideoPlayerEvent extends Event
{
    @Override
    public String onMessage(String params)
    {

        LogUtil.debug("app_web", "video play params:" + params);
        try
        {
            JSONObject jsonObject = new JSONObject(params);
            String type = jsonObject.getString("type");
            String loc = jsonObject.getString("loc");
            String remote = jsonObject.getString("remote");
            if (type.equals("1"))
            {
                // type "1" is not handled
            }
            else if (type.equals("2"))
            {
                // prefer the local file when it exists
                if (!TextUtils.isEmpty(loc) && new File(loc).exists())
                {
                    MediaPlayerActivity.start(getContext(), loc);
                    // Local playback returns an empty string, while remote playback and every
                    // other case return null.
                    return "";
                } else {
                    // Used when loc is empty or the file does not exist; remote is passed
                    // unchecked.
                    MediaPlayerActivity.start(getContext(), remote);
                }
            }
            else if (type.equals("3"))
            {
                // type "3" is not handled
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
