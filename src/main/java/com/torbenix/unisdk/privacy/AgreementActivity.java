/*
 * Hosts the agreement flow in its own activity: onCreate shows an AgreementContent and, when it
 * finishes, calls the static callback if one is set, then closes the activity.
 */
package com.torbenix.unisdk.privacy;

import android.app.Activity;
import android.os.Bundle;

public class AgreementActivity extends Activity {

    //协议流程结束时的回调
    public static Checker.CheckCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AgreementContent(this, new Checker.CheckCallback() {
            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
                finish();
            }
        }).show();
    }
}
