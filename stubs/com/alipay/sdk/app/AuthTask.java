package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's AuthTask (a billing service, not served): every auth answers not authorised (the user cancelled, 6001).
 * Only a test's own call to {@link #answerWith} changes the answer.
 */
public class AuthTask {
    private static String resultStatus = "6001";
    private static String result = "";

    public AuthTask(Activity activity) {
    }

    /** For tests: the answer every later authV2 gives. */
    public static synchronized void answerWith(String resultStatus, String result) {
        AuthTask.resultStatus = resultStatus;
        AuthTask.result = result;
    }

    public Map<String, String> authV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        synchronized (AuthTask.class) {
            answer.put("resultStatus", resultStatus);
            answer.put("result", result);
        }
        answer.put("memo", "6001".equals(answer.get("resultStatus")) ? "用户取消" : "");
        return answer;
    }
}
