/*
 * Builds the dark rounded panel shown when permissions are missing, entirely in code. The panel
 * holds a message naming what is affected, cancel and settings buttons side by side, and a "do not
 * show again" checkbox. One click listener is attached to all three controls, which can be told
 * apart by the ID constants here. The message comes from buildMessage, which looks up each missing
 * permission in PermissionConstants.PERMISSION_MESSAGES. Sizes are written in dp and converted to
 * pixels through PermissionUtils.dpToPixels.
 */
package cn.dallevan.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallevan.publish.R;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.ui.layout.Layouts;

/**
 * 权限对话框的工厂
 */
public class PermissionDialogFactory {
    /**
     * View IDs 1, 2 and 3 for cancel, settings and checkbox; a shared listener can tell the
     * controls apart only by these, so they must stay distinct.
     */
    static final int ID_CANCEL = 0x01;
    static final int ID_SETTING = ID_CANCEL + 1;
    static final int ID_CHECKBOX = ID_SETTING + 1;

    /**
     * The JELLY_BEAN target is there because View.setBackground(Drawable), used below, needs API
     * 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static View createPermissionView(Activity context, View.OnClickListener listener, String[] notGrantedPermissions) {
        LinearLayout content = new LinearLayout(context);
        // Fixed 576 x 330 dp panel; the padding leaves 44 dp at each side.
        content.setLayoutParams(new LinearLayout.LayoutParams(PermissionUtils.dpToPixels(576), PermissionUtils.dpToPixels(330)));
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(PermissionUtils.dpToPixels(44), PermissionUtils.dpToPixels(30), PermissionUtils.dpToPixels(44), PermissionUtils.dpToPixels(25));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(PermissionUtils.dpToPixels(6));
        // Colors are ARGB: a faint translucent white border over a mostly opaque near-black fill.
        drawable.setStroke(PermissionUtils.dpToPixels(2), Color.parseColor("#33ffffff"));
        drawable.setColor(Color.parseColor("#cc0a0a0a"));
        content.setBackground(drawable);
        TextView message = new TextView(context);
        message.setTextColor(Color.parseColor("#ffffff"));
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, PermissionUtils.dpToPixels(28));
        message.setText(buildMessage(notGrantedPermissions));
        message.setLineSpacing(1, 1.3f);
        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setPadding(0, PermissionUtils.dpToPixels(30), 0, 0);
        Button cancel = new Button(context);
        cancel.setId(ID_CANCEL);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(Color.WHITE);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, PermissionUtils.dpToPixels(28));
        GradientDrawable cancelDraw = new GradientDrawable();
        cancelDraw.setCornerRadius(PermissionUtils.dpToPixels(6));
        cancelDraw.setStroke(PermissionUtils.dpToPixels(2), Color.parseColor("#ffffff"));
        // Alpha 51 of 255 keeps the cancel button's background at about 20% opacity; the settings
        // button below uses 205, about 80%.
        cancelDraw.setAlpha(51);
        cancelDraw.setColor(Color.TRANSPARENT);
        cancel.setBackground(cancelDraw);
        // Empty view that only serves as a 26 dp gap between the two buttons.
        View cancelLine = new View(context);
        Button confirm = new Button(context);
        confirm.setId(ID_SETTING);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, PermissionUtils.dpToPixels(28));
        confirm.setText("设置");
        confirm.setGravity(Gravity.CENTER);
        confirm.setTextColor(Color.parseColor("#f67b29"));
        GradientDrawable confirmDraw = new GradientDrawable();
        confirmDraw.setCornerRadius(PermissionUtils.dpToPixels(6));
        confirmDraw.setStroke(PermissionUtils.dpToPixels(2), Color.parseColor("#ffffff"));
        confirmDraw.setAlpha(205);
        confirmDraw.setColor(Color.WHITE);
        confirm.setBackground(confirmDraw);
        LinearLayout checkBoxLayout = new LinearLayout(context);
        checkBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        CheckBox checkBox = new CheckBox(context);
        checkBox.setChecked(false);
        checkBox.setId(ID_CHECKBOX);
        checkBox.setTextColor(Color.parseColor("#a4a3a9"));
        checkBox.setText("不再显示");
        checkBox.setPadding(PermissionUtils.dpToPixels(5), 0, 0, 0);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, PermissionUtils.dpToPixels(30));
        StateListDrawable stateDrawable = new StateListDrawable();
        // Checkbox images come from the application context's resources and are switched by
        // checked state, with one entry for checked and one for unchecked.
        Drawable uncheckedDrawable = AppContextHelper.appContext().getResources().getDrawable(R.drawable.uncheck);
        Drawable checkedDrawable = AppContextHelper.appContext().getResources().getDrawable(R.drawable.checked);
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
        checkBox.setButtonDrawable(stateDrawable);
        // Both buttons have width 0 and weight 1, so they split the row equally once the fixed 26
        // dp gap is taken out.
        Layouts.linear(buttonsLayout)
                .attach(cancel).setWidth(0).setHeight(PermissionUtils.dpToPixels(80)).setWeight(1.0f)
                .attach(cancelLine).matchHeight().setWidth(PermissionUtils.dpToPixels(26))
                .attach(confirm).setWidth(0).setHeight(PermissionUtils.dpToPixels(80)).setWeight(1.0f).build();
        Layouts.linear(checkBoxLayout).attach(checkBox).build();
        Layouts.linear(content).attach(message).matchWidth()
                .attach((View) buttonsLayout).matchWidth()
                .attach((View) checkBoxLayout).matchWidth()
                .setMargin(PermissionUtils.dpToPixels(20)).build();
        // The checkbox uses a click listener, not a checked-change listener, so the listener
        // receives the CheckBox view after each toggle and must read its state itself.
        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
        checkBox.setOnClickListener(listener);
        return content;
    }

    /**
     * Joins the parts of each known permission's message pair with 、: the first parts into what
     * becomes unavailable, the second parts into what to allow. For example, permissions with
     * pairs (a1, a2) and (b1, b2) give "a1、b1" and "a2、b2". Unknown permissions are skipped,
     * repeated ones are listed again, and a null array counts as empty.
     */
    private static String buildMessage(String[] notGrantedPermissions) {
        StringBuilder contentBuilder = new StringBuilder();
        StringBuilder actionBuilder = new StringBuilder();
        if (notGrantedPermissions != null) {
            for (String perm : notGrantedPermissions) {
                if (PermissionConstants.PERMISSION_MESSAGES.containsKey(perm)) {
                    Pair<String, String> pair = PermissionConstants.PERMISSION_MESSAGES.get(perm);
                    if (contentBuilder.length() > 0) {
                        contentBuilder.append("、");
                    }
                    if (actionBuilder.length() > 0) {
                        actionBuilder.append("、");
                    }
                    contentBuilder.append(pair.first);
                    actionBuilder.append(pair.second);
                }
            }
        }
        // With no known permission the message falls back to a general "some features are
        // unavailable" phrase, and the action part stays empty.
        if (contentBuilder.length() == 0) {
            contentBuilder.append("部分功能不可用");
        }
        return String.format("当前的设置可能导致 %s，请点击下方的“设置”，在应用信息中→打开权限管理→允许 %s", contentBuilder.toString(), actionBuilder.toString());
    }
}
