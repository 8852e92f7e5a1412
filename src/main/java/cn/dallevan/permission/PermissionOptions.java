/*
 * Immutable settings for a permission request: an enabled flag, whether the dialog is disabled,
 * and the flags for an Intent. Instances come only from the Builder, either from explicit values
 * or from defaultOptions.
 */
package cn.dallevan.permission;

import android.content.Intent;

public class PermissionOptions {

    public final boolean enabledFlag;
    public final boolean disableDialog;
    public final int intentFlags;

    private PermissionOptions(boolean enabledFlag, boolean disableDialog, int intentFlags) {
        this.enabledFlag = enabledFlag;
        this.disableDialog = disableDialog;
        this.intentFlags = intentFlags;
    }

    public static class Builder {

        private final boolean enabledFlag;
        private final boolean disableDialog;
        private final int intentFlags;

        public Builder(boolean enabledFlag, boolean disableDialog, int intentFlags) {
            this.enabledFlag = enabledFlag;
            this.disableDialog = disableDialog;
            this.intentFlags = intentFlags;
        }

        public static PermissionOptions defaultOptions() {
            // The saved disableDialog value is used, or false if none is stored; enabledFlag is
            // always off and FLAG_ACTIVITY_NEW_TASK is set, which Android needs to start an
            // activity from a non-activity context.
            boolean disableDialog = PermissionUtils.getSavedBoolean(PermissionConstants.DISABLE_DIALOG_KEY, false);
            return new PermissionOptions(false, disableDialog, Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        public PermissionOptions build() {
            return new PermissionOptions(enabledFlag, disableDialog, intentFlags);
        }
    }
}
