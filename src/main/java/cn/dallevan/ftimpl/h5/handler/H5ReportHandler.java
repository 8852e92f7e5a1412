/*
 * Turns a web page's statistics request into a LogHelper.stat record. It reads bizType, bizId,
 * bizResult, bizResCode and an optional ext object, picks a success, fail or exception record from
 * bizResult, and then answers the page through sendCallback. The three private report helpers
 * differ only in the outcome method they call on the stat builder; each wraps the ids in an
 * anonymous IStatData.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.webkit.WebView;

import cn.dallevan.base.log.BizResult;
import cn.dallevan.base.log.IStatData;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class H5ReportHandler {
    private static final String TAG = "H5Report";

    /**
     * 处理h5端的打点请求
     */
    public static void report(final WebView webView, ProtocolParser.BridgeRequest request) {
        logDebug("h5端打点");
        final int callbackId = request.getCallbackId();
        final JSONObject jsonObject = request.getJsonObject();
        final JsonResponse jsonResponse = new JsonResponse();
        // -1 is the "missing" marker for both ids, so {"bizId":5} leaves bizType at -1 and is
        // rejected below before anything is logged.
        int bizType = jsonObject.optInt("bizType", -1);
        int bizId = jsonObject.optInt("bizId", -1);
        // Defaults to the SUCCESS code, so an absent bizResult behaves like an explicit success.
        int bizResult = jsonObject.optInt("bizResult", BizResult.SUCCESS.getCode());
        int bizResCode = jsonObject.optInt("bizResCode", 0);
        if (bizId == -1 || bizType == -1) {
            jsonResponse.setCode(-1);
            jsonResponse.setMessage("report_fail >> bizId为空或者bizType为空");
            NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
            return;
        }
        //解析扩展信息
        Map<String, String> ext = new HashMap<>();
        // Each ext value is stored through optString, so {"ext":{"n":3}} puts "3" under "n"; an
        // ext that is not a JSON object adds nothing.
        if (jsonObject.has("ext")) {
            JSONObject extObject = jsonObject.optJSONObject("ext");
            if (extObject != null) {
                Iterator<String> keys = extObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    ext.put(key, extObject.optString(key));
                }
            }
        }
        // A bizResult that matches none of the three BizResult codes logs nothing, yet the page
        // still receives the default response below.
        if (jsonObject.has("bizResult")) {
            if (bizResult == BizResult.SUCCESS.getCode()) {
                reportSuccess(bizId, bizType, bizResCode, ext);
            } else if (bizResult == BizResult.FAIL.getCode()) {
                reportFailure(bizId, bizType, bizResCode, ext);
            } else if (bizResult == BizResult.EXCEPTION.getCode()) {
                reportException(bizId, bizType, bizResCode, ext);
            }
        } else {
            reportSuccess(bizId, bizType, bizResCode, ext);
        }
        // Sent after any logging, with the response's default contents, because only the
        // validation branch above changes it.
        NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
    }

    /**
     * Builds a success record carrying bizResCode and all ext entries, and commit sends it;
     * reportFailure and reportException below follow the same chain with fail() and exception().
     */
    private static void reportSuccess(final int bizId, final int bizType, final int bizResCode, Map<String, String> ext) {
        LogHelper.stat(new IStatData() {
            @Override
            public int getBizId() {
                return bizId;
            }

            @Override
            public int getBizType() {
                return bizType;
            }
        }).success().resCode(bizResCode).putAll(ext).commit();
    }

    private static void reportFailure(final int bizId, final int bizType, final int bizResCode, Map<String, String> ext) {
        LogHelper.stat(new IStatData() {
            @Override
            public int getBizId() {
                return bizId;
            }

            @Override
            public int getBizType() {
                return bizType;
            }
        }).fail().resCode(bizResCode).putAll(ext).commit();
    }

    private static void reportException(final int bizId, final int bizType, final int bizResCode, Map<String, String> ext) {
        LogHelper.stat(new IStatData() {
            @Override
            public int getBizId() {
                return bizId;
            }

            @Override
            public int getBizType() {
                return bizType;
            }
        }).exception().resCode(bizResCode).putAll(ext).commit();
    }

    private static void logDebug(String content) {
        LogHelper.d(TAG, content);
    }

}
