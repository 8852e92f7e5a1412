/*
 * Loads and shows one rewarded video for a single request through the Xiaomi mediation SDK, acting
 * as both its load listener and its interaction listener. generate stores the request properties,
 * creates the SDK loader for the slot id and starts a load. onRewardVideoAdLoaded keeps the ad,
 * stamps a fresh impression id, records AdReady and hands the listener a controller whose showAd
 * displays it. Display callbacks are then forwarded to EventHelper with the same properties, and
 * every error is reported with code 8802.
 */
package cn.ralvidor.ejoya.plugin.xiaomi.video;

import android.app.Activity;
import android.content.Context;

import cn.ralvidor.ejoya.plugin.IAdCreator;
import cn.ralvidor.ejoya.plugin.adevent.AdEvent;
import cn.ralvidor.ejoya.plugin.adevent.AdEventType;
import cn.ralvidor.ejoya.plugin.stat.AdStat;
import cn.ralvidor.ejoya.plugin.stat.EventHelper;
import cn.ralvidor.ejoya.properties.NGAVideoController;
import cn.ralvidor.ejoya.properties.NGAVideoProperties;
import cn.ralvidor.ejoya.router.NGAPropertiesExtra;
import cn.ejoygame.library.stat.log.NGLog;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.util.UUID;

import org.json.JSONObject;

public class XiaomiVideo implements IAdCreator<NGAVideoProperties>, MMAdRewardVideo.RewardVideoAdListener, MMRewardVideoAd.RewardVideoAdInteractionListener {
    private static final NGLog LOGGER = NGLog.createNGLog(XiaomiVideo.class.getName());

    /**
     * Portrait 1080x1920 is used for both the image and view sizes in the load config.
     */
    private final int AD_HEIGHT = 1920;
    private final int AD_WIDTH = 1080;
    private MMRewardVideoAd mmRewardVideoAd;
    private MMAdRewardVideo mAdRewardVideo;
    private NGAVideoProperties mProperties;
    private String mRewardAdId;
    private int videoId = hashCode();


    @Override
    public void generate(NGAVideoProperties properties) {
        mProperties = properties;
        NGAPropertiesExtra propertiesExtra = NGAPropertiesExtra.extract(properties);
        // The slot id chosen by the request identifies which ad unit the loader fetches.
        mRewardAdId = propertiesExtra.getSlotId();
        Activity activity = properties.getActivity();
        Context context = activity.getApplicationContext();
        // An exception here is printed and reported to the listener as an error.
        try{
            // Exceptions thrown while setting up the load are reported here; asynchronous load
            // failures arrive in onRewardVideoAdLoadError instead.
            mAdRewardVideo = new MMAdRewardVideo(context, mRewardAdId);
            mAdRewardVideo.onCreate();
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;
            adConfig.imageHeight = AD_HEIGHT;
            adConfig.imageWidth = AD_WIDTH;
            adConfig.viewWidth = AD_WIDTH;
            adConfig.viewHeight = AD_HEIGHT;
            adConfig.setRewardVideoActivity(properties.getActivity());
            // This object receives the load result, which later triggers onRewardVideoAdLoaded.
            mAdRewardVideo.load(adConfig, this);
        }catch (Exception e){
            e.printStackTrace();
            EventHelper.onError(mProperties, 8802, "Error: " + e.toString());
        }


    }

    private void showRewardAd() {
        try {
            //加载成功后可进行投放展示
            if (mmRewardVideoAd != null) {
                // The interaction listener is attached before display, so shown, click, reward and
                // close events reach this object.
                mmRewardVideoAd.setInteractionListener(this);
                mmRewardVideoAd.showAd(mProperties.getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventHelper.onError(mProperties, 8802, e.toString());
        }
    }


    @Override
    public void onRewardVideoAdLoaded(MMRewardVideoAd rewardVideoAd) {
        // A null ad returns without notifying the listener, so the request gets neither a ready
        // nor an error callback.
        if (rewardVideoAd == null) {
            return;
        }
        mmRewardVideoAd = rewardVideoAd;
        NGAPropertiesExtra extra = NGAPropertiesExtra.extract(mProperties);
        // Each successful load gets a new random impression id, set before the AdReady event is
        // recorded.
        extra.setImpId(UUID.randomUUID().toString());
        AdStat.get().statEvent(mProperties, new AdEvent(AdEventType.AdReady));
        mProperties.getListener().onReadyAd(new NGAVideoController() {
            @Override
            public void destroyAd() {
                // destroyAd and closeAd only log a warning and leave the ad untouched.
                LOGGER.w("video ad isn't support this api");
            }

            @Override
            public void showAd(JSONObject config) {
                showRewardAd();
            }

            @Override
            public void closeAd() {
                // xiaomi ad isn't support this api
                LOGGER.w("video ad isn't support this api");
            }

            @Override
            public boolean hasCacheAd() {
                // The controller is handed out only after a successful load, so it reports a
                // cached ad.
                return true;
            }
        });
    }

    @Override
    public void onRewardVideoAdLoadError(MMAdError mmAdError) {
        LOGGER.i("xiaomi ad onRewardVideoAdLoadError");
        EventHelper.onError(mProperties, 8802, "Error: " + mmAdError.toString());
    }

    @Override
    public void onAdShown(MMRewardVideoAd mRewardAd) {
        LOGGER.i("xiaomi ad onAdShown");
        EventHelper.onAdPlaySuccess(mProperties);
    }

    @Override
    public void onAdClicked(MMRewardVideoAd mRewardAd) {
        LOGGER.i("xiaomi ad onAdClicked");
        EventHelper.onAdClicked(mProperties);
    }

    @Override
    public void onAdError(MMRewardVideoAd mRewardAd, MMAdError mmAdError) {
        LOGGER.e("xiaomi ad onVideoError, errmsg: " + mmAdError);
        EventHelper.onError(mProperties, 8802, mmAdError.toString());
    }

    @Override
    public void onAdVideoComplete(MMRewardVideoAd mRewardAd) {
        // Completion and skip are only logged; reward and close are the callbacks that drive the
        // statistics events.
        LOGGER.i("xiaomi ad onAdVideoComplete");
    }

    @Override
    public void onAdClosed(MMRewardVideoAd mRewardAd) {
        LOGGER.i("xiaomi ad close");
        EventHelper.onAdClosed(mProperties);
    }

    @Override
    public void onAdReward(MMRewardVideoAd mRewardAd, MMAdReward mmAdReward) {
        LOGGER.i("xiaomi ad onAdReward");
        // A granted reward is reported as play completion with the flag false.
        EventHelper.onAdPlayComplete(mProperties, false);
    }

    @Override
    public void onAdVideoSkipped(MMRewardVideoAd mRewardAd) {
        LOGGER.i("xiaomi ad onAdVideoSkipped");
    }
}
