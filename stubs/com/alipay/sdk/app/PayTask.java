package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (a billing service, not served): every pay answers unpaid (the user cancelled, 6001).
 * Only a test's own call to {@link #answerWith} changes the answer.
 */
public class PayTask {
    private static String resultStatus = "6001";
    private static String result = "";

    public PayTask(Activity activity) {
    }

    /** For tests: the answer every later payV2 gives. */
    public static synchronized void answerWith(String resultStatus, String result) {
        PayTask.resultStatus = resultStatus;
        PayTask.result = result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        synchronized (PayTask.class) {
            answer.put("resultStatus", resultStatus);
            answer.put("result", result);
        }
        answer.put("memo", "6001".equals(answer.get("resultStatus")) ? "用户取消" : "");
        return answer;
    }
}
