package vchat.common.provider.call;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Whether a one-to-one call is running; the call screens set it, and a match arriving meanwhile is declined.
 */
public interface ICallProvider extends IProvider {

    boolean getCallStatus();

    void setCallStatus(boolean inCall);
}
