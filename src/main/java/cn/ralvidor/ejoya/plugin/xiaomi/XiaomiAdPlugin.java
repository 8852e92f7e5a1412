/*
 * Connects the Xiaomi mediation SDK to the plugin framework for rewarded video ads. onCreate
 * registers VIDEO support and an intercept filter that matches Xiaomi call-stack prefixes.
 * generateAd puts each request's properties on that filter, then afterInit initialises the SDK
 * once per plugin instance. Each request is then handed to a new XiaomiVideo. Initialisation
 * failures are recorded as AdLoadFail events and passed to the request's listener. onCreate must
 * run before generateAd, which uses the filter it creates.
 */
package cn.ralvidor.ejoya.plugin.xiaomi;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import cn.ralvidor.ejoya.adapter.NGAPlatform;
import cn.ralvidor.ejoya.base.Callback;
import cn.ralvidor.ejoya.plugin.AbstractAdPlugin;
import cn.ralvidor.ejoya.plugin.PluginManager;
import cn.ralvidor.ejoya.plugin.adevent.AdEvent;
import cn.ralvidor.ejoya.plugin.adevent.AdEventType;
import cn.ralvidor.ejoya.plugin.stat.AdStat;
import cn.ralvidor.ejoya.plugin.xiaomi.video.XiaomiVideo;
import cn.ralvidor.ejoya.properties.NGAProperties;
import cn.ralvidor.ejoya.properties.NGAVideoProperties;
import cn.ralvidor.ejoya.router.NGAPropertiesExtra;
import cn.ralvidor.ejoya.shield.biz.InterceptConfig;
import cn.ralvidor.ejoya.shield.biz.ThirdPartySdkInterceptFilter;
import cn.ralvidor.ejoya.shield.core.TacticalShieldManager;
import cn.ejoygame.library.stat.log.NGLog;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class XiaomiAdPlugin extends AbstractAdPlugin {
    private static final String TAG = XiaomiAdPlugin.class.getSimpleName();
    private static final NGLog LOGGER = NGLog.createNGLog(XiaomiAdPlugin.class.getName());
    /**
     * Set only in the SDK's success callback, so after a failure the next request retries
     * initialisation.
     */
    private boolean mHasInit = false;
    private ThirdPartySdkInterceptFilter mInterceptFilter;


    @Override
    public void onCreate(Application application) {
        addSupportAdType(NGAPropertiesExtra.AdType.VIDEO);
        // The guard keeps a repeated onCreate from registering a second filter with the shield
        // manager.
        if (mInterceptFilter == null) {
            InterceptConfig interceptConfig = new InterceptConfig();
            interceptConfig.platformId = NGAPlatform.AD_XIAOMI.id();
            interceptConfig.priority = 0;
            // Stack frames whose classes start with these prefixes are attributed to this
            // platform's filter.
            interceptConfig.invokeStackPrefix.add("com.xiaomi");
            interceptConfig.invokeStackPrefix.add("com.miui");
            mInterceptFilter = new ThirdPartySdkInterceptFilter(NGAPlatform.AD_XIAOMI.id(), interceptConfig);
            TacticalShieldManager.instance().addFilter(mInterceptFilter);
        }

    }

    @Override
    public void generateAd(NGAProperties properties, NGAPropertiesExtra.AdType adType) throws Exception {
        // Needs the filter created in onCreate; without it, this line throws.
        mInterceptFilter.setProperties(properties);
        switch (adType) {
            case VIDEO:
                generateAd((NGAVideoProperties) properties);
                break;
            default:
                // Non-video types throw to the caller instead of reaching the listener.
                throw new RuntimeException(String.format("%s: LmJoy doesn't support adType:%s", "Load Ad Failed", adType.name()));
        }
    }


    private void afterInit(NGAVideoProperties properties, final Callback<Boolean> callback) {
        if (!mHasInit) {
            NGAPropertiesExtra extraProperties = NGAPropertiesExtra.extract(properties);
            // A missing media id fails with 8117 before the SDK is touched.
            if (TextUtils.isEmpty(extraProperties.getMediaId())) {
                callback.onFailure(8117, "app key id is missing");
                return;
            }
            try {
                Activity activity = properties.getActivity();
                boolean isDebug = PluginManager.getInstance().isDebugMode();
                Log.i(TAG, "debug模式: " + isDebug);
                String id = extraProperties.getMediaId();
                // The debug flag drives both setDebug and setStaging, so a debug build also
                // targets staging.
                MiMoNewSdk.init(activity.getApplicationContext(), id, activity.getPackageName(), new MIMOAdSdkConfig.Builder().setDebug(isDebug)
                        .setStaging(isDebug)
                        .build(), new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        LOGGER.i("小米广告初始化成功");
                        // The flag is set before the callback, so a load started from the callback
                        // sees the SDK as ready.
                        mHasInit = true;
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        LOGGER.e("小米广告初始化失败，错误码: " + errorCode);
                        callback.onFailure(8301, "");
                    }
                });
            } catch (Throwable e) {
                String errMsg = e.getMessage();
                // Synchronous init errors also report 8301, with the exception message or, if that
                // is empty, the class name.
                callback.onFailure(8301, TextUtils.isEmpty(errMsg) ? e.getClass().getName() : errMsg);
            }
        } else {
            // Already initialised, so the request proceeds at once.
            callback.onSuccess(true);
        }
    }


    private void generateAd(final NGAVideoProperties properties) {
        afterInit(properties, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A fresh XiaomiVideo per request keeps each request's properties and SDK objects
                // separate.
                new XiaomiVideo().generate(properties);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                AdStat.get().statEvent(properties, new AdEvent(AdEventType.AdLoadFail, errorCode, errorMsg));
                properties.getListener().onErrorAd(errorCode, errorMsg);
            }
        });
    }
}
