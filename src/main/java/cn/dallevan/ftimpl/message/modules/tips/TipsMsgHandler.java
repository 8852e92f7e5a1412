/*
 * Shows a tip message as a small auto-dismissing popup over the current activity, with its
 * description as text and a close button. The consume listener is told the message is done when
 * that popup is dismissed, whether by timeout or by the close button.
 */
package cn.dallevan.ftimpl.message.modules.tips;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dallevan.base.activity.ActivityDetector;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.message.modules.BaseMsgHandler;
import cn.dallevan.ftimpl.message.modules.ConsumeMsgListener;
import cn.dallevan.ftimpl.message.modules.FTMsgModel;
import cn.dallevan.ui.PopupHelper;

public class TipsMsgHandler extends BaseMsgHandler<TipsMsgEntity> {

    public static final String TAG = "msg#TipsMsgHandler";

    @Override
    protected boolean consumeMsgOnUI(final TipsMsgEntity msg, final ConsumeMsgListener listener) {
        LogHelper.d(TAG, "consumeMsgOnUI, msg:" + msg.msgEntityId);
        // Only this template id shows a tip; other ids return true without showing anything or
        // notifying the listener.
        if (msg.templateId == 901001) {
            View view = LayoutInflater.from(ActivityDetector.getInstance().getCurrentActivity()).
                    inflate(RHelper.getLayout("fly_msg_tip_content_layout"), null);
            TextView textView = view.findViewById(RHelper.getId("flysdk_tv_content"));
            textView.setText(msg.desc);
            final PopupWindow window = PopupHelper.showAutoDismiss(ActivityDetector.getInstance().getCurrentActivity(), view,
                    msg.displayTime);
            // A null window means nothing was shown, so the message is marked consumed at once
            // instead of waiting for a dismiss.
            if(window == null){
                listener.onMsgConsumed();
            } else {
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        listener.onMsgConsumed();
                    }
                });
            }

            view.findViewById(RHelper.getId("flysdk_img_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing here fires the dismiss listener above, which reports consumption.
                    window.dismiss();
                }
            });
        }
        return true;
    }

    @Override
    public FTMsgModel getCacheKey() {
        return new TipsMsgModel();
    }

    @Override
    public String getLogTag(){
        return TAG;
    }
}
