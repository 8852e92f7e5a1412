/*
 * Sets up the Umeng SDK and its share platforms from a config, then shares an RtShareInfo in one
 * of two ways: straight to one named platform, or through a share board the user picks from. Both
 * paths turn a platform string into a ShareAction by running the ordered processor list in
 * prepareShareAction. Both report results to a ShareCallback through RantuUMShareListener. The
 * direct path checks the forbidden list and the processor's support check, then waits for a
 * permission grant before sharing. The board path builds its buttons in withPlatforms, which also
 * refills the custom-button list that the board click handler later searches by keyword.
 */
package com.torbenix.unisdk.umeng.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.ShareInterface;
import com.torbenix.unisdk.umeng.PermissionHelper;
import com.torbenix.unisdk.umeng.R;
import com.torbenix.unisdk.umeng.base.buttons.CopyLinkButton;
import com.torbenix.unisdk.umeng.base.buttons.CustomButton;
import com.torbenix.unisdk.umeng.base.buttons.MoreButton;
import com.torbenix.unisdk.umeng.base.buttons.ShareButton;
import com.torbenix.unisdk.umeng.base.processor.FillCommonParamsProcessor;
import com.torbenix.unisdk.umeng.base.processor.MoreFillActionProcessor;
import com.torbenix.unisdk.umeng.base.processor.QQFillActionProcessor;
import com.torbenix.unisdk.umeng.base.processor.QzoneFillActionProcessor;
import com.torbenix.unisdk.umeng.base.processor.SinaFillActionProcessor;
import com.torbenix.unisdk.umeng.base.processor.WechatFillActionProcessor;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds the processors and the custom-button list shared between board building and
 * board clicks, so every dialog opened from the same instance works on that one list.
 */
public final class ShareGateway {

    private static final String TAG = "umeng#ShareGateway";

    private static final String STAT_KEY_SHARE_PAGE = "sharepage";
    private static final String STAT_KEY_SHARE_CONTENT = "sharecontent";
    private static final String STAT_KEY_SHARE_METHOD = "sharemethod";
    private static final String STAT_KEY_RESULT = "result";

    private Context mContext;
    private UMShareAPI mShareAPI;
    /**
     * Platform strings listed here are left off the board and rejected by share with code 10003;
     * it starts empty, and while empty nothing is forbidden.
     */
    private JSONArray mForbiddenArr =new JSONArray();
    /**
     * Applied in list order by prepareShareAction, so the common-params processor runs before any
     * platform processor and the 'more' processor runs last.
     */
    private List<ShareInfoProcessor> mShareInfoProcessors;
    /**
     * Despite its name this is a list: withPlatforms rebuilds it each time a board opens, and
     * findShareButtonByKeyword searches it when an item is clicked.
     */
    private List<ShareButton> mCustomShareButtonMap = new ArrayList<>();
    /**
     * Built lazily by getShareBoardConfig and reused for every board this instance opens.
     */
    private ShareBoardConfig mShareBoardConfig;
    /**
     * Maps the platform strings that share accepts to the processor whose checkShareSupport
     * decides if that platform can be used; checkPlatformValid rejects any other string with
     * 10004.
     */
    private Map<String, ShareInfoProcessor> mPlatformProcessorMap = new HashMap<>();

    /**
     * SDK and platform setup runs here, once per instance, before the processors are built.
     */
    public ShareGateway(Context context, UmengPlatformConfig config) {
        this.mContext = context;
        initUMShare(config);
        initProcessors();
    }

    private void initProcessors() {
        mShareInfoProcessors = new ArrayList<>(5);
        mShareInfoProcessors.add(new FillCommonParamsProcessor());

        WechatFillActionProcessor fillWechatActionProcessor = new WechatFillActionProcessor();
        QQFillActionProcessor qqProcessor = new QQFillActionProcessor();
        QzoneFillActionProcessor qzoneProcessor = new QzoneFillActionProcessor();
        SinaFillActionProcessor sinaProcessor = new SinaFillActionProcessor();

        mShareInfoProcessors.add(fillWechatActionProcessor);
        mShareInfoProcessors.add(qqProcessor);
        mShareInfoProcessors.add(qzoneProcessor);
        mShareInfoProcessors.add(sinaProcessor);
        // 'more' is at end of list.
        mShareInfoProcessors.add(new MoreFillActionProcessor());

        // Both WeChat targets map to one processor, so they pass or fail checkShareSupport
        // together.
        mPlatformProcessorMap.put("qq_share_messenger", qqProcessor);
        mPlatformProcessorMap.put("qq_share_qzone", qzoneProcessor);
        mPlatformProcessorMap.put("wechat_share_messenger", fillWechatActionProcessor);
        mPlatformProcessorMap.put("wechat_share_timeline", fillWechatActionProcessor);
        mPlatformProcessorMap.put("sina_share_weibo", sinaProcessor);
    }

    /**
     * Reads every key of the config; the common SDK is initialised before the platforms are
     * configured, and the resulting UMShareAPI is used for the installed-app check on board
     * clicks.
     */
    private void initUMShare(UmengPlatformConfig config) {
        // init Umeng common sdk.
        UMConfigure.init(mContext, config.umengAppKey, "umeng",
                UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(true);

        // init Share platforms.
        PlatformConfig.setWeixin(config.wechatAppId, config.wechatAppSecret);
        PlatformConfig.setSinaWeibo(config.sinaAppId, config.sinaAppSecret, config.sinaUrl);
        PlatformConfig.setQQZone(config.qqAppId, config.qqAppSecret);
        mShareAPI = UMShareAPI.get(mContext);
    }

    /**
     * Rejects in a fixed order and reports each failure through shareCallback, which must
     * therefore be non-null: null shareInfo gives 10001, null activity 10002, a forbidden platform
     * 10003, then the processor's own code, or 10004 for a string absent from
     * mPlatformProcessorMap. sharePlatform must also be non-null. The share itself only starts
     * once PermissionHelper reports the grant complete.
     */
    public void share(final Activity activity, final RtShareInfo shareInfo,
                      final SharePlatform sharePlatform, final ShareInterface.ShareCallback shareCallback) {
        if (shareInfo == null) {
            LogUtil.e(TAG, "ShareGateway# share, 'shareInfo' is null!");
            shareCallback.onError(10001, "shareInfo is null!");
            return;
        }
        if (activity == null) {
            LogUtil.e(TAG, "ShareGateway# share, no foreground activity");
            shareCallback.onError(10002,
                    "activity is null!");
            return;
        }

        // check forbidden config while share.
        if (isPlatformForbidden(sharePlatform.getPlatform())) {
            LogUtil.e(TAG, "ShareGateway# share, platform forbidden.");
            shareCallback.onError(10003,
                    "share platform is forbidden!");
            return;
        }
        // A first value of 0 means supported; for example "sina_share_weibo" is checked by the
        // Sina processor, while "fzlj" has no processor and yields 10004.
        Pair<Integer, String> checkPlatformRes = checkPlatformValid(sharePlatform.getPlatform());
        if (checkPlatformRes.first != 0) {
            LogUtil.e(TAG, "ShareGateway# share, platform is not support.");
            shareCallback.onError(checkPlatformRes.first, checkPlatformRes.second);
            return;
        }
        PermissionHelper.operateWithPermissions(activity, new PermissionHelper.GrantCompleteCallback() {
                    @Override
                    public void onGrantComplete() {
                        ShareAction shareAction = new ShareAction(activity);
                        UMShareListener umShareListener = new RantuUMShareListener(mContext, shareInfo,
                                shareCallback);
                        // Cannot be null here, since checkPlatformValid only lets through the five
                        // strings this switch maps.
                        SHARE_MEDIA platform = getInnerPlatformBySharePlatform(sharePlatform);
                        LogUtil.i(TAG, "get umeng share platform :" + platform);
                        // Exceptions from the processors or the SDK call are routed into the
                        // listener, so the caller sees them as onError with code 10006 rather than
                        // as a thrown exception.
                        try {
                            prepareShareAction(shareAction, shareInfo, sharePlatform.getPlatform());
                            shareAction.setPlatform(platform)
                                    .setCallback(umShareListener)
                                    .share();
                        } catch (Exception e) {
                            umShareListener.onError(platform, e);
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.SYSTEM_ALERT_WINDOW);

    }

    /**
     * Unlike share, a null shareInfo or activity is only logged and the callback is not invoked.
     * One listener serves the whole board: the board's own callback and whichever item is clicked
     * both report through it.
     */
    public void openShareDialog(final Activity activity, final RtShareInfo shareInfo,
                                final ArrayList<SharePlatform> platforms,
                                final ShareInterface.ShareCallback shareCallback) {
        if (shareInfo == null) {
            LogUtil.e(TAG, "Argument 'shareInfo' is null!");
            return;
        }
        if (activity == null) {
            LogUtil.e(TAG, "no foreground activity");
            return;
        }
        final RantuUMShareListener umShareListener = new RantuUMShareListener(mContext,
                shareInfo, shareCallback);
        ShareAction shareAction = new ShareAction(activity);
        // Must run before any click can be handled, because it refills mCustomShareButtonMap,
        // which the click handler searches.
        withPlatforms(shareAction, platforms);
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
                // Records the clicked item's keyword on the shared listener.
                umShareListener.setPlatform(snsPlatform.mKeyword);
                // A fresh action for each click, separate from the board's action, so each click
                // is prepared from scratch.
                ShareAction shareAction = new ShareAction(activity);
                ShareButton customButton = findShareButtonByKeyword(snsPlatform.mKeyword);
                // The platform string comes from the SDK media when there is one, otherwise from
                // the matching custom button; for example a tap on WeChat gives WEIXIN and so
                // "wechat_share_messenger".
                String rantuPlatform = null;
                if (platform != null) {
                    rantuPlatform = translateToRantuPlatform(platform);
                } else if (customButton != null){
                    rantuPlatform = customButton.platform;
                }
                // Buttons marked "custom" receive the content of the still unprepared action, and
                // no processors run for them.
                if ("custom".equals(rantuPlatform)) {
                    if (customButton != null) {
                        customButton.onShareBtnClick(activity, shareAction.getShareContent(), umShareListener);
                    }
                    return;
                }
                // Reached when neither a media nor a matching button supplied a platform string.
                if (rantuPlatform == null) {
                    umShareListener.onError(platform, new RuntimeException("cannot find platform"));
                    return;
                }
                // Only SDK platforms are checked for an installed app; button-only items skip this
                // check.
                if (platform != null && !mShareAPI.isInstall(activity, platform)) {
                    Toast.makeText(activity, activity.getString(R.string.share_app_not_installed),
                            Toast.LENGTH_SHORT).show();
                    umShareListener.onError(platform, new RuntimeException("platform app has not installed"));
                    return;
                }
                // A processor failure stops the click and is reported through the listener as
                // onError.
                try {
                    prepareShareAction(shareAction, shareInfo, rantuPlatform);
                } catch (Exception e) {
                    umShareListener.onError(platform, e);
                    return;
                }
                // Buttons such as copy-link and 'more' receive the prepared content and share it
                // themselves instead of going through the SDK.
                if (customButton != null) {
                    customButton.onShareBtnClick(activity, shareAction.getShareContent(), umShareListener);
                } else {
                    shareAction.setPlatform(platform)
                            .setCallback(umShareListener)
                            .share();
                }
            }
        }).setCallback(umShareListener).open(getShareBoardConfig());
    }

    /**
     * Wraps each string with the one-argument SharePlatform constructor, so the entries carry only
     * a platform and no label or icon. A null or empty array becomes a null list, which
     * withPlatforms replaces with the default list.
     */
    public void openShareDialog(Activity activity, RtShareInfo shareInfo, String[] platforms,
                                ShareInterface.ShareCallback shareCallback) {
        ArrayList<SharePlatform> platformList = null;
        if (platforms != null && platforms.length > 0) {
            platformList = new ArrayList<>();
            for (String item : platforms) {
                SharePlatform sharePlatform = new SharePlatform(item);
                platformList.add(sharePlatform);
            }
        }
        openShareDialog(activity, shareInfo, platformList, shareCallback);
    }

    private ShareBoardConfig getShareBoardConfig() {
        if (mShareBoardConfig == null) {
            mShareBoardConfig = new ShareBoardConfig()
                    .setCancelButtonVisibility(false)
                    .setTitleVisibility(false)
                    .setIndicatorVisibility(true)
                    .setShareboardBackgroundColor(mContext.getResources().getColor(android.R.color.white))
                    .setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)
                    .setIndicatorColor(0xffffff, 0xffffff);
        }
        return mShareBoardConfig;
    }

    /**
     * Returns the first button with an equal keyword. Only buttons added for the latest dialog
     * are searched.
     */
    private ShareButton findShareButtonByKeyword(String keyword) {
        // A null keyword matches nothing, so the click handler then depends only on the SDK media
        // it was given.
        if (keyword == null) {
            return null;
        }
        ShareButton result = null;
        for (ShareButton btn : mCustomShareButtonMap) {
            if (keyword.equals(btn.keyword)) {
                result = btn;
                break;
            }
        }
        return result;
    }

    /**
     * Runs every processor whose accept returns true for this info and platform string, in list
     * order, each writing into the same ShareAction. Exceptions from a processor propagate to the
     * caller. The elapsed time is only logged.
     */
    private void prepareShareAction(ShareAction shareAction, RtShareInfo shareInfo, String platform) {

        long startTime = System.currentTimeMillis();

        LogUtil.i(TAG, String.format("Begin preparation, platform: %s, share info: %s", platform,
                shareInfo));
        for (ShareInfoProcessor p : mShareInfoProcessors) {
            if (p.accept(shareInfo, platform)) {
                p.process(mContext, shareInfo, shareAction, platform);
            }
        }
        long cost = System.currentTimeMillis() - startTime;
        LogUtil.i(TAG, String.format("Finish preparation, seq: %d, platform: %s, cost %d ms",
                shareInfo.getSeq(), platform, cost));
        LogUtil.i(TAG, String.format("share out: %s", shareInfo.toDetailString()));
    }

    /**
     * Splits the requested platforms into SDK display media and extra buttons, skipping forbidden
     * ones, and rebuilds mCustomShareButtonMap to match. The four mapped strings keep their input
     * order on the board; any other string becomes an added button, with 'more' added last. For
     * example [more, wechat_share_messenger, fzlj] gives the display list [WEIXIN] plus a
     * copy-link button followed by a more button.
     */
    private ShareAction withPlatforms(ShareAction shareAction, ArrayList<SharePlatform> platforms) {
        ArrayList<SharePlatform> shareList;
        if (platforms == null || platforms.isEmpty()) {
            shareList = ShareConfigs.getDefaultSharePlatformList();
        } else {
            shareList = platforms;
        }

        // Cleared first, so buttons from an earlier board on this instance can no longer be
        // matched by keyword.
        mCustomShareButtonMap.clear();
        ArrayList<SHARE_MEDIA> displayedList = new ArrayList<>();
        ArrayList<SharePlatform> customButtonList = new ArrayList<>();
        for (SharePlatform sharePlatform : shareList) {
            if (isPlatformForbidden(sharePlatform.getPlatform())) {
                continue;
            }
            if ("qq_share_messenger".equals(sharePlatform.getPlatform())) {
                displayedList.add(SHARE_MEDIA.QQ);
            } else if ("qq_share_qzone".equals(sharePlatform.getPlatform())) {
                displayedList.add(SHARE_MEDIA.QZONE);
            } else if ("wechat_share_messenger".equals(sharePlatform.getPlatform())) {
                displayedList.add(SHARE_MEDIA.WEIXIN);
            } else if ("wechat_share_timeline".equals(sharePlatform.getPlatform())) {
                displayedList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
            } else {
                customButtonList.add(sharePlatform);
            }
        }
        SHARE_MEDIA[] shareMEDIAS = new SHARE_MEDIA[displayedList.size()];
        displayedList.toArray(shareMEDIAS);
        shareAction.setDisplayList(shareMEDIAS);

        // 'more' is only noted inside the loop and appended after it, so its position in the input
        // does not matter.
        boolean showMore = false;
        for (SharePlatform sharePlatform : customButtonList) {
            if ("more".equals(sharePlatform.getPlatform())) {
                showMore = true;
                continue;
            }
            // 如果包含复制内容，则在右边显示复制按钮
            if ("fzlj".equals(sharePlatform.getPlatform())) {
                CopyLinkButton copyLinkButton = new CopyLinkButton();
                shareAction.addButton(copyLinkButton.showword, copyLinkButton.keyword,
                        copyLinkButton.icon, copyLinkButton.grayicon);
                mCustomShareButtonMap.add(copyLinkButton);
                continue;
            }
            // Any other string becomes a generic button carrying the entry's label, keyword, icons
            // and platform.
            CustomButton customButton = new CustomButton(sharePlatform.getShowWord(),
                    sharePlatform.getKeyword(), sharePlatform.getIcon(), sharePlatform.getGrayIcon(),
                    sharePlatform.getPlatform());
            shareAction.addButton(sharePlatform.getShowWord(), sharePlatform.getKeyword(),
                    sharePlatform.getIcon(), sharePlatform.getGrayIcon());
            mCustomShareButtonMap.add(customButton);
        }
        if (showMore) {
            MoreButton moreButton = new MoreButton();
            shareAction.addButton(moreButton.showword, moreButton.keyword,
                    moreButton.icon, moreButton.grayicon);
            mCustomShareButtonMap.add(moreButton);
        }
        return shareAction;
    }

    /**
     * Compares each entry, read with optString, by equality; a null platform never matches.
     */
    public boolean isPlatformForbidden(String platform) {
        int size = mForbiddenArr.length();
        if (size == 0) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            String tmpPlatform = mForbiddenArr.optString(i);
            if (tmpPlatform.equals(platform)) return true;
        }
        return false;
    }

    /**
     * Delegates to the mapped processor's checkShareSupport; share treats a first value other than
     * 0 as failure and passes the pair on as the error code and message.
     */
    public Pair<Integer, String> checkPlatformValid(String platform) {
        ShareInfoProcessor processor = mPlatformProcessorMap.get(platform);
        if (processor != null) {
            return processor.checkShareSupport(mContext);
        }
        return new Pair<>(10004, "不支持此平台分享");
    }

    /**
     * Covers the same five strings as mPlatformProcessorMap and returns null for anything else.
     */
    private static SHARE_MEDIA getInnerPlatformBySharePlatform(SharePlatform sharePlatform) {
        switch (sharePlatform.getPlatform()) {
            case "wechat_share_messenger":
                return SHARE_MEDIA.WEIXIN;
            case "wechat_share_timeline":
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case "qq_share_messenger":
                return SHARE_MEDIA.QQ;
            case "qq_share_qzone":
                return SHARE_MEDIA.QZONE;
            case "sina_share_weibo":
                return SHARE_MEDIA.SINA;
        }
        return null;
    }

    /**
     * Reverse mapping used for board clicks and log text: null gives "unknown", DROPBOX gives
     * "fzlj", and any media not listed gives "more".
     */
    private static String translateToRantuPlatform(SHARE_MEDIA platform) {
        if (platform == null) {
            return "unknown";
        }
        switch (platform) {
            case WEIXIN:
                return "wechat_share_messenger";
            case WEIXIN_CIRCLE:
                return "wechat_share_timeline";
            case QQ:
                return "qq_share_messenger";
            case QZONE:
                return "qq_share_qzone";
            case SINA:
                return "sina_share_weibo";
            case DROPBOX:
                return "fzlj";
            default:
                return "more";
        }
    }

    private static String translateToStr(Context context, SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return context.getString(R.string.flatform_name_wechat);
            case WEIXIN_CIRCLE:
                return context.getString(R.string.flatform_name_timeline);
            case QQ:
                return context.getString(R.string.flatform_name_qq);
            case QZONE:
                return context.getString(R.string.flatform_name_qzone);
            case SINA:
                return context.getString(R.string.flatform_name_sina);
        }
        return "";
    }

    /**
     * Bridges SDK results to a ShareCallback: any error becomes code 10006 with a message naming
     * the platform, a cancel becomes onCancel, and a result becomes onSuccess with an empty JSON
     * object.
     */
    private static class RantuUMShareListener implements UMShareListener {

        private String mPlatform;
        private Context context;
        private RtShareInfo shareInfo;
        private ShareInterface.ShareCallback shareCallback;

        RantuUMShareListener(Context context, RtShareInfo shareInfo, ShareInterface.ShareCallback shareCallback) {
            this.context = context;
            this.shareInfo = shareInfo;
            this.shareCallback = shareCallback;
        }

        /**
         * Called only from the board click handler, so the field stays null on the direct share
         * path.
         */
        void setPlatform(String platform) {
            mPlatform = platform;
        }

        @Override
        public void onStart(SHARE_MEDIA media) {
            LogUtil.i(TAG, String.format("onStart SHARE_MEDIA: %s", media.getName()));
        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            String useMethod = mPlatform;
            if (!SHARE_MEDIA.KAKAO.equals(media)) {
                LogUtil.e(TAG, String.format("onError while share to %s", translateToRantuPlatform(media)));
            }
            shareCallback.onSuccess(new JSONObject());
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable t) {
            // t may be null, in which case the message shows null in place of the error text.
            String errMsg = String.format("onError while share to %s, errMsg:%s",
                    translateToRantuPlatform(media), t != null ? t.getMessage() : null);
            LogUtil.e(TAG, errMsg);
            if (t != null) {
                LogUtil.e(TAG, t.getMessage());
            }
            shareCallback.onError(10006, errMsg);
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            LogUtil.e(TAG, String.format("onCancel while share to %s",
                    translateToRantuPlatform(media)));
            shareCallback.onCancel();
        }
    }

    /**
     * Plain holder whose strings are read once, when the gateway is constructed; later changes to
     * its fields have no effect on that gateway.
     */
    public static class UmengPlatformConfig {
        public String wechatAppId;
        public String wechatAppSecret;
        public String qqAppId;
        public String qqAppSecret;
        public String sinaAppId;
        public String sinaAppSecret;
        public String sinaUrl;
        public String umengAppKey;
    }
}
