package vchat.common.provider.userchoose;

import android.app.Activity;

import java.util.List;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.entity.TransmitResourceBean;

/**
 * Sends a resource to the users and groups chosen on the forward screen; MessageSendSuccessEvent tells
 * that it reached them all.
 */
public interface IUserChooseHandler {
    int getMaxSelectCount();

    void handle(Activity activity, List<SearchTransmitBean> selected, TransmitResourceBean resource);
}
