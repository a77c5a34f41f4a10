package vchat.common.callback;

/**
 * The answer of a request: its result, or what made it fail.
 */
public interface IRequestCallBack {
    void onSuccess(Object data);

    void onFailed(Object data);
}
