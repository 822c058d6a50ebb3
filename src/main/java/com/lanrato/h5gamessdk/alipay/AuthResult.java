/*
 * Parses the raw Alipay result map, keeping resultStatus and pulling result_code out of the
 * ampersand-joined result string.
 */
package com.lanrato.h5gamessdk.alipay;

import java.util.Map;

/**
 * 支付宝授权结果，result 形如 key=value&key=value
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // When there is no result string, resultCode stays null.
        if (result == null) {
            return;
        }
        // Scans every pair, so if result_code appears more than once the last one wins.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                // With removeBrackets set, one pair of surrounding double quotes is stripped, so a
                // quoted 200 becomes 200. The length check keeps a single quote character from
                // making substring throw.
                if (removeBrackets && resultCode.length() >= 2 && resultCode.startsWith("\"") && resultCode.endsWith("\"")) {
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
