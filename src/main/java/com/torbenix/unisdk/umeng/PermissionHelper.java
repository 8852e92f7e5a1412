/*
 * Calls a completion callback once every requested runtime permission has been answered, whatever
 * the answers were. Below API 23, or when no permissions are given, the callback fires at once.
 * Otherwise GrantManager is asked, and each granted, denied or never-ask answer is counted in one
 * shared GrantResult. onGrantComplete fires when that count reaches the number requested.
 */
package com.torbenix.unisdk.umeng;

import android.app.Activity;
import android.os.Build;

import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.utils.LogUtil;

public class PermissionHelper {

    private static final String TAG = "umeng#PermissionHelper";

    public static void operateWithPermissions(Activity activity, final GrantCompleteCallback grantCompleteCallback, String... permissions) {
        // A null varargs array counts as zero permissions and takes the immediate-callback branch.
        final int permissionsLen = null != permissions ? permissions.length : 0;
        final GrantResult result = new GrantResult(permissionsLen);
        if (Build.VERSION.SDK_INT < 23 || permissionsLen == 0) {
            LogUtil.i(TAG, "operateWithPermissions sdk int < 23, then callback onGrantComplete");
            grantCompleteCallback.onGrantComplete();
        } else {
            LogUtil.i(TAG, "operateWithPermissions sdk int >= 23, then call request permissions");
            GrantManager.requestPermissions(activity, permissions, new GrantCallback() {

                @Override
                public void onGranted(String permission) {
                    // Each of the three outcomes counts as one answer. With three permissions, the
                    // third answer of any kind triggers completion.
                    boolean isGrantFinish = result.grantFinish();
                    LogUtil.i(TAG, "onGranted:" + permission + ", isGrantFinish:" + isGrantFinish);
                    if (isGrantFinish) {
                        grantCompleteCallback.onGrantComplete();
                    }
                }

                @Override
                public void onDeny(String permission) {
                    boolean isGrantFinish = result.grantFinish();
                    LogUtil.i(TAG, "onDeny:" + permission + ", isGrantFinish:" + isGrantFinish);
                    if (isGrantFinish) {
                        grantCompleteCallback.onGrantComplete();
                    }
                }

                @Override
                public void onDenyNeverAsk(String permission) {
                    boolean isGrantFinish = result.grantFinish();
                    LogUtil.i(TAG, "onDenyNeverAsk:" + permission + ", isGrantFinish:" + isGrantFinish);
                    if (isGrantFinish) {
                        grantCompleteCallback.onGrantComplete();
                    }
                }
            });
        }
    }

    public interface GrantCompleteCallback {

        void onGrantComplete();

    }

    /**
     * A single GrantResult is shared by every callback of one request, and its counter is not
     * synchronized.
     */
    private static class GrantResult {

        public int grantCount = 0;
        private int mTotalCount = 0;

        public GrantResult(int totalCount) {
            mTotalCount = totalCount;
        }

        public boolean grantFinish() {
            grantCount++;
            LogUtil.i(TAG, "grantFinish>> current grant count:" + grantCount + ", total permission count:" + mTotalCount);
            // The strict equality fires exactly once: for three permissions, a fourth answer gives
            // 4 == 3, which is false, so completion is not repeated.
            return grantCount == mTotalCount;
        }
    }

}
