package com.torbenix.fenvevio.utils;

import android.text.TextUtils;

import java.util.Map;

/**
 * Parses the map returned by Alipay's AuthTask.authV2: resultStatus, result and memo, and from
 * result (key=value pairs joined by '&') the auth_code, result_code and alipay_open_id. A null map
 * (no Alipay SDK, or a failed call) leaves every field null.
 */
public class AlipayAuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    /**
     * removeBrackets strips the double quotes Alipay puts around the values inside result.
     */
    public AlipayAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("alipay_open_id=")) {
                alipayOpenId = removeBrackets(pair.substring("alipay_open_id=".length()), removeBrackets);
            } else if (pair.startsWith("auth_code=")) {
                authCode = removeBrackets(pair.substring("auth_code=".length()), removeBrackets);
            } else if (pair.startsWith("result_code=")) {
                resultCode = removeBrackets(pair.substring("result_code=".length()), removeBrackets);
            }
        }
    }

    private String removeBrackets(String str, boolean remove) {
        if (remove && !TextUtils.isEmpty(str)) {
            if (str.startsWith("\"")) {
                str = str.substring(1);
            }
            if (str.endsWith("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    /**
     * Same "key={value}" form as the string Alipay's AuthTask.auth returns.
     */
    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result
                + "};authCode={" + authCode + "};resultCode={" + resultCode
                + "};alipayOpenId={" + alipayOpenId + "}";
    }
}
