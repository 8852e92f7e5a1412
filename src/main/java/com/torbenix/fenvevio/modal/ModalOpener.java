package com.torbenix.fenvevio.modal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One modal dialog at a time, opened and closed on the UI thread (EjoyModal posts both).
 * Option example: {"content":"Leave the game?","buttons":["OK","Cancel"],"forceopen":false}.
 * Buttons 0, 1 and 2 become the positive, negative and neutral buttons; any more are ignored.
 * The dialog cannot be cancelled by back or an outside touch (without buttons only close() ends
 * it). When it goes away its cbid is answered once with {"index":i}: the button chosen, or -1
 * when close() dismissed it.
 */
public class ModalOpener {
    private static final String TAG = "ModalOpener";

    private static AlertDialog sDialog;

    /**
     * A modal that is already open stays, and the new request is answered with -1 at once.
     * EjoyModal closes the old one first when the option says "forceopen".
     */
    public static void open(Activity activity, final int cbid, String title, String optionJson) throws JSONException {
        if (sDialog != null) {
            LogUtil.w(TAG, "a modal is already open, cbid:" + cbid);
            answer(cbid, -1);
            return;
        }
        JSONObject option = new JSONObject(optionJson);
        JSONArray buttons = option.optJSONArray("buttons");

        // index chosen, read when the dialog is dismissed
        final int[] chosen = {-1};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(option.optString("content"))
                .setCancelable(false);
        if (buttons != null) {
            if (buttons.length() > 3) {
                LogUtil.w(TAG, "only 3 buttons are shown, got " + buttons.length());
            }
            for (int i = 0; i < buttons.length() && i < 3; i++) {
                final int index = i;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosen[0] = index;
                    }
                };
                String text = buttons.optString(i);
                if (i == 0) {
                    builder.setPositiveButton(text, listener);
                } else if (i == 1) {
                    builder.setNegativeButton(text, listener);
                } else {
                    builder.setNeutralButton(text, listener);
                }
            }
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (sDialog == dialog) {
                    sDialog = null;
                }
                answer(cbid, chosen[0]);
            }
        });
        sDialog = builder.show();
    }

    public static void close() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    private static void answer(int cbid, int index) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("index", index);
            LuaCall.onAsyncCallResponse(cbid, ret, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
