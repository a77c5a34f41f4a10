/*
 * Shows one game banner in the voice room as an SVGA animation and acts on taps by the game's
 * type. initView needs a "gameInfo" serializable argument. Its icon address is handed to
 * SVGALoader, and its type picks what a tap does.
 */
package vchat.faceme.message.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.innotech.deercommon.basemvp.BasePresenter;
import com.opensource.svgaplayer.SVGAImageView;

import org.greenrobot.eventbus.EventBus;

import vchat.common.analytics.Analytics;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.event.ShowGiftPackEvent;
import vchat.common.manager.LocalH5Provider;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.util.SVGALoader;
import vchat.faceme.message.R;

public class RoomGameCenterFragment extends ForegroundFragment {

    private SVGAImageView svgaImageView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_game_center;
    }

    @Override
    protected void initView(View view) {
        svgaImageView = (SVGAImageView) view.findViewById(R.id.svg_image_view);
        Bundle bundle = getArguments();
        // Reads the bundle without a null check, so the fragment must be created with arguments
        // that hold this entry.
        final VoiceRoomBannerInfo.VoiceRoomGameInfo info = (VoiceRoomBannerInfo.VoiceRoomGameInfo) bundle.getSerializable("gameInfo");
        String url = info.getIcon();

        view.setOnClickListener(v -> {
            if (info != null){
                int  type = info.getType();
                // Type 0 opens the jump address as a web page, type 1 logs an analytics event and
                // posts a gift pack event with the gift id, and type 2 opens a local page from the
                // jump address and local path. Any other type ignores the tap.
                switch (type) {
                    case 0:
                        LocalH5Provider.getInstance().openWebPage(getActivity(), info.getJump_address(),"104");
                        break;
                    case 1:
                        Analytics.getInstance().logEvent("602");
                        EventBus.getDefault().post(new ShowGiftPackEvent(info.getGift_id()));
                        break;
                    case 2:
                        LocalH5Provider.getInstance().openLocalPage(getActivity(), info.getJump_address(), info.getLocal_path(),"104");
                        break;
                    default:
                        break;

                }
            }
        });

        SVGALoader.load(svgaImageView,url);
    }

    /**
     * No presenter is created; this fragment works only from its arguments.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

}
