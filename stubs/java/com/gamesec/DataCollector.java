// Stand-in for the game-security risk-data SDK (com.gamesec), which cannot be had: the risk-data
// collector. Once started, each event the game gives it (OnEvent) is reported at once through the
// Uploader it was built with, as "sdk.security.<event>", with the game data it asks the
// GameDataLoader for under the keys below (those the game has a value for) and its oversea flag.
// Events given before start() are dropped.
package com.gamesec;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DataCollector {
    private static final String EVENT_PREFIX = "sdk.security.";
    private static final String[] GAME_DATA_KEYS = {"channelId", "subCh", "gameversion", "userid", "gameid",
            "region", "product", "utdid", "vanguardConfig"};

    private final Uploader mUploader;
    private final GameDataLoader mLoader;
    private final boolean mOversea;
    private volatile boolean mStarted;

    private DataCollector(DataCollectBuilder builder) {
        mUploader = builder.uploader;
        mLoader = builder.loader;
        mOversea = builder.oversea;
    }

    public void start() {
        mStarted = true;
    }

    public void OnEvent(String event) {
        if (!mStarted) {
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        if (mLoader != null) {
            for (String key : GAME_DATA_KEYS) {
                String value = mLoader.query(key);
                if (value != null) {
                    data.put(key, value);
                }
            }
        }
        data.put("oversea", mOversea);
        mUploader.commitEvent(EVENT_PREFIX + event, data, true);
    }

    public static class DataCollectBuilder {
        private final Uploader uploader;
        private GameDataLoader loader;
        private boolean oversea;

        // The context is where the real SDK reads the device; the stand-in reads none.
        public DataCollectBuilder(Context context, Uploader uploader) {
            this.uploader = uploader;
        }

        public DataCollectBuilder dataLoader(GameDataLoader loader) {
            this.loader = loader;
            return this;
        }

        public DataCollectBuilder setOversean(boolean oversea) {
            this.oversea = oversea;
            return this;
        }

        public DataCollector build() {
            return new DataCollector(this);
        }
    }
}
