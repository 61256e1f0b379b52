// Stand-in for the app-side WeChat Pay helper: hands over a complete request, but nothing ever gets paid.
package pay;

import android.content.Context;
import android.text.TextUtils;

public class MWeChatPay {
    private final String appId;

    public MWeChatPay(Context context, String appId) {
        this.appId = appId;
    }

    /** True when the request is complete enough to be handed over; no payment result ever follows. */
    public boolean pay(String appid, String partnerid, String prepayid, String noncestr, String timestamp,
                       String packageValue, String sign) {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerid) && !TextUtils.isEmpty(prepayid)
                && !TextUtils.isEmpty(noncestr) && !TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(sign);
    }
}
