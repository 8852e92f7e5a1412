// Stand-in for the NGA ad SDK (cn.alletia.nga), which cannot be had (an ad service, plain). init
// needs the config's "appId". The ad service has a video ad for each position id named in the
// system property nga.slots (comma-separated; none by default). A load of such a slot gets the
// listener's onReadyAd with a controller; showing it gives onShowAd, onCompletedAd, onCloseAd, in
// that order. A load of any other slot gets onErrorAd. Every callback comes on the main thread, as
// the real SDK's do.
package cn.alletia.nga;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAdController;

import java.util.Arrays;
import java.util.Map;

public class NGASDKFactory {
    private static final String TAG = "NGASDK";
    private static final int ERROR_NO_AD = 40020;

    private static final NGASDK SDK = new NGASDK() {
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void init(Activity activity, final Map<String, Object> config, final InitCallback callback) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (config == null || TextUtils.isEmpty((CharSequence) config.get("appId"))) {
                        callback.fail(new IllegalArgumentException("no appId"));
                    } else {
                        callback.success();
                    }
                }
            });
        }

        @Override
        public void loadAd(NGAProperties properties) {
            final NGAVideoListener listener = (NGAVideoListener) properties.getListener();
            final String posId = properties.getPosId();
            final boolean served = !TextUtils.isEmpty(posId)
                    && Arrays.asList(System.getProperty("nga.slots", "").split("\\s*,\\s*")).contains(posId);
            Log.d(TAG, "loadAd appId:" + properties.getAppId() + ", posId:" + posId + ", served:" + served);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!served) {
                        listener.onErrorAd(ERROR_NO_AD, "no ad for slot " + posId);
                        return;
                    }
                    listener.onReadyAd(new NGAdController() {
                        @Override
                        public void showAd() {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onShowAd();
                                    listener.onCompletedAd();
                                    listener.onCloseAd();
                                }
                            });
                        }
                    });
                }
            });
        }
    };

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
