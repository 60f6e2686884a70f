/*
 * Builds itself from a map holding resultStatus and result, then pulls auth_code and result_code
 * out of the result string's &-separated key=value pairs. Surrounding double quotes can be
 * stripped on request. The class has getters only, and any key that is not found leaves its field
 * null.
 */
package com.zenroro.club.sv.bean;

import java.util.Map;

public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        // A null map leaves every field null, and a map without result still sets resultStatus but
        // nothing else.
        if (result == null) {
            return;
        }
        // Pairs without '=' are skipped, and a later duplicate key overwrites the earlier value.
        for (String value : result.split("&")) {
            int eq = value.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = value.substring(0, eq);
            // Only the first '=' splits the pair, so a value may itself contain '='.
            String val = value.substring(eq + 1);
            // With removeBrackets, "abc" in quotes becomes abc, while a lone quote is kept because
            // the length must exceed 1.
            if (removeBrackets && val.startsWith("\"") && val.endsWith("\"") && val.length() > 1) {
                val = val.substring(1, val.length() - 1);
            }
            if (key.equals("auth_code")) {
                authCode = val;
            } else if (key.equals("result_code")) {
                resultCode = val;
            }
        }
    }
}
