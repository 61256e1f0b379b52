// Stand-in for the app-side Alipay helper: only its result callback is used.
package pay;

public class MALiPay {
    public interface PayCallback {
        void onPaySuccess();

        void onPayWaiting();

        void onPayFail(String msg);
    }
}
