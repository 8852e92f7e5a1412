/*
 * Collects device, channel, SDK and host-game version details into one JSON object and sends it to
 * H5 through NativeAppCaller under the request's callback id. Any exception while collecting
 * replaces the whole payload with code -1 and the exception message, so H5 never gets a partial
 * object.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import cn.dallevan.base.proguard.KeepMe;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.zip.ZipPackInfoHelper;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;
import com.torbenix.ut.device.UTDevice;

import org.json.JSONObject;

@KeepMe
public class H5GetDeviceInfo {

    private static final String LOG_TAG = "H5GetDeviceInfo";

    /**
     * 设备信息-发送给H5
     *
     * @param webView
     * @param message
     */
    public static void sendDeviceInfo(WebView webView, ProtocolParser.BridgeRequest message) {
        JSONObject deviceInfo = new JSONObject();
        int callbackId = message.getCallbackId();
        JsonResponse result = new JsonResponse();
        try {
            // Uses the WebView's own context for the utdid and channel lookups.
            Context context = webView.getContext();
            deviceInfo.put("utdid", UTDevice.getUtdid(context));
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("fr", "API Level-" + Build.VERSION.SDK);
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("ch", FTGameSdk.getChannelId(context));
            deviceInfo.put("subCh", ZipPackInfoHelper.resolveSubChannel(context));
            deviceInfo.put("sdkVer", FTGameSdk.getVersion());
            deviceInfo.put("sdkName", FTGameSdk.getSdkName());
            // Host-game version values come from PersistStore and fall back to "" and 0 when never
            // saved.
            deviceInfo.put("appVer", PersistStore.getOr("ft_game_ver_name", ""));
            // The version code is sent as a string, so an unsaved code reaches H5 as "0" rather
            // than the number 0.
            deviceInfo.put("appVerCode", String.valueOf(PersistStore.getOr("ft_game_ver_code", Integer.valueOf(0))));
            result.setData(deviceInfo);
        } catch (Exception e) {
            result.setCode(-1);
            result.setMessage(e.getMessage());
        }
        NativeAppCaller.sendCallback(webView, result.toString(), callbackId);
    }
}
