/*
 * Shows a popup message as a web page window on the current activity and reports its life cycle to
 * the stats module. consumeMsgOnUI builds the window with options taken from the message and runs
 * the resulting UI task. The consume listener is told the message is done only when the window is
 * dismissed. A per-window callback watches page loading to record whether the page displayed and
 * whether it was reloaded.
 */
package cn.dallevan.ftimpl.message.modules.popup;

import android.graphics.Bitmap;
import android.webkit.WebView;

import cn.dallevan.base.activity.ActivityDetector;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.UITask;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;
import cn.dallevan.ftimpl.init.popupWindow.PopupWindowBuilder;
import cn.dallevan.ftimpl.message.MsgStat;
import cn.dallevan.ftimpl.message.modules.BaseMsgHandler;
import cn.dallevan.ftimpl.message.modules.ConsumeMsgListener;
import cn.dallevan.ftimpl.message.modules.FTMsgModel;

public class PopupMsgHandler extends BaseMsgHandler<PopupMsgEntity> {

    private static final String TAG = "msg#ActPopupMsgHandler";

    /**
     * 消费消息
     */
    @Override
    protected boolean consumeMsgOnUI(final PopupMsgEntity msg, final ConsumeMsgListener listener) {
        LogHelper.d(TAG, "consumeMsgOnUI, msg:" + msg.msgEntityId);
        UITask uiTask = null;
        // Only this template id opens a window; for any other id nothing is shown, the listener is
        // never called and true is still returned.
        if (msg.templateId == 902001) {
            final SDKParams param = new SDKParams();
            // Errors keep the window open, and closability is the inverse of the message flag:
            // closeDisabled true gives windowCanClose false.
            param.put("windowAutoCloseOnErr", false);
            param.put("windowCanClose", !msg.closeDisabled);

            uiTask = PopupWindowBuilder.create(ActivityDetector.getInstance().getCurrentActivity(),
                    msg.url, param,
                    new PopupPageCallback(msg),
                    new PopupWindowBuilder.OnDismissListener() {
                        @Override
                        public void onDismiss(int dimissType, int windowId) {
                            LogHelper.d(TAG, "consumeMsgOnUI onDismiss, dimissType:" + dimissType);
                            listener.onMsgConsumed();
                            MsgStat.statPopupClose(msg, windowId);
                        }
                    });
            // A null task means no window was built, so nothing runs and the listener is not
            // notified from here.
            if (uiTask != null) {
                uiTask.run();
            }
        }

        return true;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public FTMsgModel getCacheKey() {
        return new PopupMsgModel();
    }

    /**
     * Created once per shown window; it holds that window's entity and whether its page has
     * finished loading at least once.
     */
    private static class PopupPageCallback implements NativeWebViewClient.WebViewStateCallback{

        PopupMsgEntity entity;
        private boolean pageLoaded = false;

        public PopupPageCallback(PopupMsgEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onPageStart(WebView view, String url, Bitmap favicon) {
            // A load that starts after an earlier finish counts as a refresh; the first start is
            // not counted.
            if (pageLoaded) {
                MsgStat.statPopupRefresh(entity);
            }
        }

        @Override
        public void onPageFinish(WebView view, String url) {
            pageLoaded = true;
        }

        @Override
        public void onPageLoadSuccess(WebView view, String url) {
            MsgStat.statPopupDisplay(entity, true);
        }

        @Override
        public void onH5CloseSelf(String url) {
        }

        @Override
        public void onTimeout(String iamUrl) {
            // A timeout, like a load error, records the popup as not displayed.
            MsgStat.statPopupDisplay(entity, false);
        }

        @Override
        public void onLoadError(String iamUrl, int errorCode, String description) {
            MsgStat.statPopupDisplay(entity, false);
        }
    }

}
