/*
 * Keeps whether a call is in progress in one volatile flag that any thread can read or set through
 * the route's provider interface; init does nothing.
 */
package vchat.video.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import vchat.common.provider.call.ICallProvider;

@Route(path = "/video/provider/call")
public class CallProviderImpl implements ICallProvider {
    private volatile boolean inCall;

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean getCallStatus() {
        return inCall;
    }

    @Override
    public void setCallStatus(boolean inCall) {
        this.inCall = inCall;
    }
}
