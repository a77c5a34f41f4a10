package vchat.common.widget;

/**
 * Short toasts of a text or a string resource.
 */
public class ToastUtils {

    public static void showText(String text) {
        CommonToast.show(text);
    }

    public static void showTextRes(int resId) {
        CommonToast.showRes(resId);
    }
}
