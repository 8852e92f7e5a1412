/*
 * Shows a two-step privacy consent flow over an activity, using dialogs that cannot be cancelled.
 * show() first builds the span listener that opens the policy page, then opens the terms dialog.
 * Agreeing calls the callback. Refusing swaps to a confirmation dialog, whose return button
 * reopens the terms dialog and whose exit button finishes the activity, goes to the home screen
 * and kills the process. Both dialogs are built once and cached in fields. Their message text is
 * filled in only after show(), and a custom touch listener sends taps on a TouchableSpan to that
 * listener.
 */
package com.torbenix.unisdk.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torbenix.fenvevio.browser.BrowserOpener;
import com.torbenix.fenvevio.touchspan.RichTextBuilder;
import com.torbenix.fenvevio.touchspan.TouchableSpan;
import com.torbenix.fenvevio.utils.LogUtil;

public class AgreementContent {
    private static final String TAG = "AgreementContent";
    // 隐私政策地址
    private static final String URL_USER_PRIVACY = "https://act.studio.example/privacy/privacy.html";
    private Activity attachActivity;
    /**
     * Set in show() before any dialog text is built, because both init*TextView methods pass this
     * field into their touchable spans.
     */
    private SpanTouchListener mUserPrivacyListener;
    private Checker.CheckCallback mCallback = null;

    /**
     * Null until first built; later visits reuse the instance, so its message text is set only
     * once.
     */
    private AlertDialog mTermsDialog;
    private AlertDialog mTermsConfirmDialog;

    public AgreementContent(Activity activity, Checker.CheckCallback callback) {
        this.attachActivity = activity;
        this.mCallback = callback;
    }

    public void show() {
        // Wraps the stored activity so that the span click, which only receives a view object, can
        // still open the policy page.
        mUserPrivacyListener = new SpanTouchListener(attachActivity) {
            @Override
            void onClickSpan(Activity activity) {
                LogUtil.d(TAG, " 点击《隐私权政策》");
                openWebView(activity, URL_USER_PRIVACY);
            }
        };

        showTermsDialog(attachActivity, mCallback);
    }

    private void showTermsDialog(final Activity activity, final Checker.CheckCallback callback) {
        LogUtil.d(TAG, "showTermsDialog, start show agreement");
        // Reached again through the confirmation dialog's return button; the dialog already holds
        // its spanned text, so it is only shown again.
        if (mTermsDialog != null) {
            LogUtil.d(TAG, "showTermsDialog again");
            mTermsDialog.show();
            return;
        }
        Context themeContext = getLightThemeContext(activity);

        mTermsDialog = new AlertDialog.Builder(themeContext)
            .setTitle("重要提示")
            .setMessage("")
            .setCancelable(false)
            .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtil.d(TAG, "onClick 拒绝");
                    mTermsDialog.dismiss();
                    // The refuse path never calls the callback; it only hands over to the
                    // confirmation dialog.
                    showComfirmDialog(activity, callback);
                }
            })
            .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtil.d(TAG, "onClick 同意");
                    callback.onFinish();
                }
            })
            .create();

        // Showing and the view lookup run on the UI thread, and findViewById finds the message
        // view only after show() has built the dialog content.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mTermsDialog.show();
                TextView messageText = (TextView) mTermsDialog.findViewById(android.R.id.message);
                initTermsTextView(activity, messageText);
                LogUtil.d(TAG, "showTermsDialog show end");
            }
        });
    }

    private void showComfirmDialog(final Activity activity, final Checker.CheckCallback callback) {
        if (mTermsConfirmDialog != null) {
            mTermsConfirmDialog.show();
            return;
        }
        Context themeContext = getLightThemeContext(activity);
        mTermsConfirmDialog = new AlertDialog.Builder(themeContext)
                .setTitle("重要提示")
                .setMessage("")
                .setCancelable(false)
                .setNegativeButton("拒绝并退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "onClick 拒绝并退出游戏");
                        mTermsConfirmDialog.dismiss();
                        // Exit order: finish the activity, bring the home screen to the front,
                        // then end the process.
                        attachActivity.finish();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        // NEW_TASK is needed because the intent is started from the Application
                        // context, not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.getApplication().startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                })
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "onClick 返回");
                        mTermsConfirmDialog.dismiss();
                        showTermsDialog(activity, callback);
                    }
                })
                .create();

        // Outside taps cannot close this dialog either, so the user must pick one of its two
        // buttons.
        mTermsConfirmDialog.setCanceledOnTouchOutside(false);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                mTermsConfirmDialog.show();
                TextView messageText1 = (TextView) mTermsConfirmDialog.findViewById(android.R.id.message);
                initTermsConfirmTextView(activity, messageText1);
            }
        });
    }

    /**
     * Wraps the activity in a light dialog theme: Holo light on API 11 and above, the older light
     * theme below that.
     */
    private Context getLightThemeContext(Activity activity) {
        Context themeContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themeContext = new ContextThemeWrapper(activity,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else { // for Android 2.x families
            themeContext = new ContextThemeWrapper(activity,
                    android.R.style.Theme_Light_NoTitleBar);
        }
        return themeContext;
    }

    private void initTermsTextView(final Activity activity, final TextView textView) {
        // This listener is what makes the policy span react to taps in the plain dialog TextView.
        initTextViewTouchListener(textView);
        final Spannable result = new RichTextBuilder(textView.getContext())
            .append("为更好地保障用户合法权益，结合最新的监管要求，我们更新了星河游戏的").withUnderLine(true)
            .appendTouchableText("《隐私权政策》", android.R.color.holo_blue_light, mUserPrivacyListener).withUnderLine(false)
            .append("，特向您说明如下：\n")
            .append("1、为向您提供基本功能，我们会收集、使用必要的信息；\n")
            .append("2、基于您的明示授权，我们可能会获取您的电话状态（推送游戏信息）、存储（游客登录、保存相片等）等信息，您有权拒绝或取消授权；\n")
            .append("3、我们会采取业界先进的安全措施保护您的信息安全；\n")
            .append("4、未经您同意，我们不会从第三方处获取、共享或向其提供您的信息；\n")
            .build();
        textView.setText(result);
    }

    private void initTermsConfirmTextView(final Activity activity, final TextView textView) {
        initTextViewTouchListener(textView);

        Spannable spannable = new RichTextBuilder(textView.getContext())
                .append("尊敬的用户，为了更好地为您提供游戏服务。\n")
                .append("您需要详细阅读并同意").withUnderLine(true)
                .appendTouchableText("《隐私权政策》", android.R.color.holo_blue_light, mUserPrivacyListener).withUnderLine(false)
                .append("，才可以进入游戏哦。")
                .build();
        textView.setText(spannable);
    }

    private void openWebView(Activity activity, String url) {
        try {
            // The last two arguments are JSON option strings; any exception is logged and
            // swallowed, so a failed open leaves the dialog as it is.
            BrowserOpener.open(activity, url,
                    "{}",
                    "{\"use_fragment\":true, \"compactMode\":true}"
            );
        } catch (Exception e) {
            LogUtil.e(TAG, "openWebView failed, msg:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void initTextViewTouchListener(TextView tv) {
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View widget, MotionEvent event) {
                // This local shadows the outer tv parameter; both refer to the touched view.
                TextView tv = (TextView) widget;
                CharSequence text = tv.getText();

                // Wrapping the text in a Spannable lets getSpans be called whatever CharSequence
                // type getText returns.
                Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                TouchableSpan[] spans = null;
                int action = event.getAction();

                // DOWN is consumed over a span so that the matching UP is delivered; only UP
                // triggers the click, and other actions such as MOVE fall through.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts the touch point to text-layout coordinates; for example a touch at
                    // x=120 with left padding 20 and no scroll gives x=100.
                    x -= tv.getTotalPaddingLeft();
                    y -= tv.getTotalPaddingTop();

                    x += tv.getScrollX();
                    y += tv.getScrollY();

                    Layout layout = tv.getLayout();
                    // Finds the line under the touch point, then the character offset in that line
                    // nearest to x.
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // A zero-length range at off returns every TouchableSpan that covers that
                    // character.
                    spans = stext.getSpans(off, off, TouchableSpan.class);
                    if (spans.length != 0) {
                        if(action == MotionEvent.ACTION_UP) {
                            // When spans overlap, only the first one returned is clicked.
                            spans[0].onClick(tv);
                        }
                        return true;
                    }

                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Adapts the span click callback, which only gets a view object, into a call that carries the
     * activity captured at construction.
     */
    private static abstract class SpanTouchListener implements TouchableSpan.OnClickListener {
        Activity activity;

        public SpanTouchListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(Object view) {
            onClickSpan(activity);
        }

        abstract void onClickSpan(Activity activity);
    }
}
