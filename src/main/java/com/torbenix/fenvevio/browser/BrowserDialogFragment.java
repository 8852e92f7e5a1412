/*
 * Shows a web page full screen in a dialog, reading the URL, a BrowserOption and a
 * BrowserInjection from arguments that BrowserOpener fills in. onCreateView builds a
 * BrowserWebView under either a compact or a simple navbar. A local broadcast receiver, registered
 * in onCreateView and removed in onDestroyView, forwards script calls and callback messages to
 * that webview. Page-load callbacks drive a progress bar and a 5 second timer that decides whether
 * the close button shows. The static showingInstance is set in show and cleared in onDismiss,
 * which also destroys the webview and, unless fragment mode was chosen, finishes the host
 * activity.
 */
package com.torbenix.fenvevio.browser;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torbenix.fenvevio.utils.LogUtil;

public class BrowserDialogFragment extends DialogFragment {
    public static final String ACTION_WEBVIEW_CALLBACK_JS = "com.torbenix.fenvevio.browser.CALLBACK_JS";
    public static final String ACTION_WEBVIEW_CALL_JS = "com.torbenix.fenvevio.browser.CALL_JS";
    public static final String KEY_WEBVIEW_CALLBACK_ID = "webviewCallbackId";
    public static final String KEY_WEBVIEW_CALLBACK_MSG = "webviewCallbackMsg";
    public static final String KEY_WEBVIEW_HASH = "webviewHash";
    public static final String KEY_WEBVIEW_SCRIPT = "webviewScript";
    private static final String TAG = "BrowserDialogFragment";
    /**
     * Lets BrowserOpener refuse a second browser and lets close and capture reach the open one; it
     * holds one instance at a time.
     */
    private static BrowserDialogFragment showingInstance;
    private Activity mActivity;
    private Context mAppContext;
    private BroadcastReceiver mBrowserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after onDismiss has nulled the webview are dropped.
            if (BrowserDialogFragment.this.webView == null) {
                LogUtil.w(BrowserDialogFragment.TAG, "receive and webview is null, do nothing");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                LogUtil.w(BrowserDialogFragment.TAG, "action is not recognized, do nothing");
                return;
            }
            String webviewHashStr = intent.getStringExtra("webviewHash");
            // An empty or missing hash addresses whichever webview is open. A non-empty hash must
            // equal this webview's hashCode in decimal, so a hash of "12" is ignored by a webview
            // whose hashCode is 34.
            if (!TextUtils.isEmpty(webviewHashStr) && !TextUtils.equals(webviewHashStr, String.valueOf(BrowserDialogFragment.this.webView.hashCode()))) {
                LogUtil.w(BrowserDialogFragment.TAG, "could not find webview, do nothing and return, webview_hash:" + webviewHashStr);
            } else if (BrowserDialogFragment.ACTION_WEBVIEW_CALL_JS.equals(action)) {
                LogUtil.d(BrowserDialogFragment.TAG, "handled ACTION_WEBVIEW_CALL_JS");
                String script = intent.getStringExtra("webviewScript");
                BrowserWebView.callJS(BrowserDialogFragment.this.webView, script);
            } else if (BrowserDialogFragment.ACTION_WEBVIEW_CALLBACK_JS.equals(action)) {
                LogUtil.d(BrowserDialogFragment.TAG, "handled ACTION_WEBVIEW_CALLBACK_JS");
                String callbackId = intent.getStringExtra("webviewCallbackId");
                // The message is wrapped by createJsPromptText with an empty second argument
                // before callbackJs delivers it under the given callback id.
                String js = BrowserWebView.createJsPromptText(intent.getStringExtra("webviewCallbackMsg"), "");
                BrowserWebView.callbackJs(BrowserDialogFragment.this.webView, js, callbackId);
            }
        }
    };
    private FrameLayout mainLayout = null;
    private BrowserWebView webView = null;
    private String url = "about:blank";
    private BrowserOption option = null;
    private BrowserInjection injection = null;
    private BrowserNavbar navbar = null;
    private ProgressBar progressBar = null;
    private boolean mOpenWithFragmentMode = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean pageDidLoaded = false;
    private boolean pageLoadErr = false;
    // Shows the close button if the page has not finished loading in time
    private Runnable pageFinishedTask = new Runnable() {
        @Override
        public void run() {
            if (BrowserDialogFragment.this.navbar != null) {
                // The button shows when there is no option, when hideCloseBtn is false, or when
                // the page has not loaded yet. With hideCloseBtn true, a page that finishes in 2 s
                // runs this with pageDidLoaded true and hides the button. A page still loading
                // after 5 s gets the timer run with it false, which shows the button.
                boolean showCloseBtn = BrowserDialogFragment.this.option == null || !BrowserDialogFragment.this.option.hideCloseBtn || !BrowserDialogFragment.this.pageDidLoaded;
                BrowserDialogFragment.this.navbar.showCloseBtn(showCloseBtn);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    private void initArguments() {
        // The four keys are the ones BrowserOpener puts into the bundle, and a fragment created
        // without arguments fails here.
        Bundle b = getArguments();
        this.url = b.getString("url");
        this.option = new BrowserOption(b.getString("option"));
        this.injection = new BrowserInjection(b.getString("injection"));
        this.mOpenWithFragmentMode = b.getBoolean("useFragment");
    }

    public Activity getAttachActivity() {
        return this.mActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the platform calls the Context overload below, which sets the field, so this
        // overload records the activity only on earlier releases.
        if (Build.VERSION.SDK_INT < 23) {
            this.mActivity = activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onDismiss does not finish an activity the fragment has already left.
        this.mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window dialog_window = dialog.getWindow();
        // -1 is MATCH_PARENT in both directions, and together with the fullscreen window and
        // system UI flags below it makes the dialog cover the whole screen.
        dialog_window.setLayout(-1, -1);
        int flags = 0 | 1024;
        dialog_window.addFlags(flags);
        dialog_window.getDecorView().setSystemUiVisibility(1028);
        dialog_window.addFlags(512);
        // From API 28 the layout also extends into the display cutout (mode 1 is short edges).
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = dialog_window.getAttributes();
            params.layoutInDisplayCutoutMode = 1;
            dialog_window.setAttributes(params);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window dialog_window = dialog.getWindow();
        // Feature 1 is FEATURE_NO_TITLE, which must be requested before content is added, so it is
        // set here rather than in onStart. Clearing flag 2 (FLAG_DIM_BEHIND) removes the dim, and
        // soft input mode 16 resizes the window for the keyboard.
        dialog_window.requestFeature(1);
        dialog_window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog_window.clearFlags(2);
        dialog_window.setSoftInputMode(16);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The application context is kept so that onDestroyView unregisters the receiver with the
        // same LocalBroadcastManager it was registered with.
        this.mAppContext = activity.getApplicationContext();
        IntentFilter filter = new IntentFilter(ACTION_WEBVIEW_CALL_JS);
        filter.addAction(ACTION_WEBVIEW_CALLBACK_JS);
        LocalBroadcastManager.getInstance(this.mAppContext).registerReceiver(this.mBrowserReceiver, filter);
        this.progressBar = new ProgressBar(activity);
        this.progressBar.setIndeterminate(true);
        BrowserOption browserOption = this.option;
        // option was parsed in onCreate, which runs before this method, so it is non-null here.
        boolean compactMode = browserOption.compactMode;
        String closeEventData = browserOption.closeEventData;
        this.webView = new BrowserWebView(this, compactMode, closeEventData);
        this.webView.setInjection(this.injection);
        this.webView.setOnPageChangeStatusListener(new BrowserWebView.onPageStatusChangeListener() {
            @Override
            public void onStarted(String url) {
                if (BrowserDialogFragment.this.progressBar != null) {
                    BrowserDialogFragment.this.progressBar.setVisibility(0);
                }
                BrowserDialogFragment.this.navbar.setTitle(BrowserDialogFragment.this.webView.getTitle());
                BrowserDialogFragment.this.pageDidLoaded = false;
                BrowserDialogFragment.this.pageLoadErr = false;
                // Each start resets both flags and arms the timer, which runs pageFinishedTask
                // after 5000 ms unless finish cancels it first.
                BrowserDialogFragment.this.handler.postDelayed(BrowserDialogFragment.this.pageFinishedTask, 5000L);
            }

            @Override
            public void onFinished(String url) {
                finish(url);
                if (BrowserDialogFragment.this.navbar != null && BrowserDialogFragment.this.webView != null) {
                    BrowserDialogFragment.this.navbar.setTitle(BrowserDialogFragment.this.webView.getTitle());
                }
                BrowserDialogFragment.this.pageLoadErr = false;
            }

            @Override
            public void onError(String url) {
                finish(url);
                BrowserDialogFragment.this.pageLoadErr = true;
                // A failed load always shows the close button, whatever the option says.
                BrowserDialogFragment.this.navbar.showCloseBtn(true);
            }

            // The timer is cancelled and the task run at once only when no error was recorded.
            // After onError has forced the button visible, a following onFinished therefore does
            // not hide it again. The progress bar is hidden either way.
            private void finish(String url) {
                if (!BrowserDialogFragment.this.pageLoadErr) {
                    BrowserDialogFragment.this.handler.removeCallbacks(BrowserDialogFragment.this.pageFinishedTask);
                    BrowserDialogFragment.this.pageDidLoaded = true;
                    BrowserDialogFragment.this.pageFinishedTask.run();
                }
                if (BrowserDialogFragment.this.progressBar != null) {
                    BrowserDialogFragment.this.progressBar.setVisibility(8);
                }
            }
        });
        this.progressBar.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 17));
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.webView.loadUrl(this.url);
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the release (action 1, ACTION_UP) of the back key (4) consumes the event,
                // and only when the webview has history to go back to. Otherwise returning false
                // lets the dialog handle back and close.
                if (keyCode != 4 || event.getAction() != 1 || !BrowserDialogFragment.this.webView.canGoBack()) {
                    return false;
                }
                // goBack is posted and checks webView again, because onDismiss may have nulled it
                // before the runnable runs.
                BrowserDialogFragment.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (BrowserDialogFragment.this.webView != null) {
                            BrowserDialogFragment.this.webView.goBack();
                        }
                    }
                });
                return true;
            }
        });
        // In compact mode the navbar overlays the top right corner (gravity 5 is RIGHT) with 10dp
        // margins, in one FrameLayout where later children draw on top. Otherwise a vertical
        // LinearLayout stacks the simple navbar above the webview, and the progress bar sits over
        // both.
        if (this.option.compactMode) {
            BrowserCompactNavbar compactNavbar = new BrowserCompactNavbar(activity, this.option);
            this.navbar = compactNavbar;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 5);
            int space = BrowserUtils.dp2px(activity, 10.0f);
            params.setMargins(0, space, space, 0);
            compactNavbar.setLayoutParams(params);
            this.mainLayout = new FrameLayout(activity);
            this.mainLayout.addView(this.progressBar);
            this.mainLayout.addView(this.webView);
            this.mainLayout.addView(compactNavbar);
        } else {
            BrowserSimpleNavbar simpleNavbar = new BrowserSimpleNavbar(activity, this.option);
            this.navbar = simpleNavbar;
            LinearLayout innerLayout = new LinearLayout(activity);
            innerLayout.setOrientation(1);
            innerLayout.addView(simpleNavbar);
            innerLayout.addView(this.webView);
            this.mainLayout = new FrameLayout(activity);
            this.mainLayout.addView(innerLayout);
            this.mainLayout.addView(this.progressBar);
        }
        // Both navbar kinds close through dismissDialog, which leads to the teardown in onDismiss.
        this.navbar.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserDialogFragment.this.dismissDialog();
            }
        });
        return this.mainLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(this.mAppContext).unregisterReceiver(this.mBrowserReceiver);
    }

    public static BrowserDialogFragment getShowingInstance() {
        return showingInstance;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Set before super.show, so getShowingInstance sees the instance at once.
        showingInstance = this;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        BrowserWebView browserWebView = this.webView;
        if (browserWebView != null) {
            // The close event is sent before the webview is destroyed. The fields are then nulled,
            // so the receiver and the page callbacks stop touching released views.
            browserWebView.sendCloseBrowserEvent();
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
        this.progressBar = null;
        this.navbar = null;
        this.mainLayout.removeAllViews();
        showingInstance = null;
        super.onDismiss(dialog);
        LogUtil.d(TAG, "onDismiss received, mActivity:" + this.mActivity + ", mOpenWithFragmentMode:" + this.mOpenWithFragmentMode);
        // In fragment mode the caller's activity stays open; otherwise the activity hosting the
        // browser is finished along with the dialog.
        if (this.mActivity != null && !this.mOpenWithFragmentMode) {
            LogUtil.d(TAG, "onDismiss need finish Activity ");
            this.mActivity.finish();
        }
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * Draws the current webview into an ARGB_8888 bitmap of its on-screen size. Returns null when
     * no browser is showing or the webview has been destroyed.
     */
    public Bitmap capture() {
        BrowserDialogFragment instance = getShowingInstance();
        if (instance != null && this.webView != null) {
            Bitmap bitmap = Bitmap.createBitmap(this.webView.getWidth(), this.webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            this.webView.draw(canvas);
            return bitmap;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BrowserWebView browserWebView = this.webView;
        // 10001 is treated as the file chooser's request code, and its result goes back to the
        // webview.
        if (requestCode == 10001) {
            this.webView.onFileChooserActivityClose(resultCode, data);
        }
    }
}
