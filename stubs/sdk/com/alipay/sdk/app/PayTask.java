// Stand-in for the Alipay pay task: answers unpaid (user cancelled, "6001") unless a test sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String sResultStatus = "6001";

    /** For tests only: the status that pay() answers from now on. */
    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status = sResultStatus;
        String memo = "9000".equals(status) ? "" : "6001".equals(status) ? "用户取消" : "支付未完成";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
    }
}
