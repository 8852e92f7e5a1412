/*
 * Builds the SDK delegate from a separately packaged APK. It first waits for the AppInitMonitor
 * gate. It then extracts dallevan/port.apk into the app's data directory and reads the entry class
 * named in that APK's meta-data. Finally it loads that class through a DexClassLoader and
 * constructs it with the real delegate and the shared event publisher.
 */
package cn.dallevan.loader;

import android.annotation.TargetApi;
import android.app.Application;

import cn.dallevan.app.AppInitMonitor;
import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.utils.StringUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;

/**
 * Extracts dallevan/port.apk into the app data directory and loads its entry class in a
 * DexClassLoader, wrapping realDelegate. Every failure returns null.
 */
public class DexSdkLoader implements ILoader {
    final private static String TAG = "b";
    final private static String PORT_NAME = "port";

    @TargetApi(14)
    @Override
    public ISdk loadSdkDelegate(Application app, ISdk realDelegate) {
        try {
            // 等待AppInitMonitor放行后立即释放
            AppInitMonitor.getInstance().acquire();
            AppInitMonitor.getInstance().release();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }

        String entryClassName = null;
        AssetExtractor assetExtractor = new AssetExtractor();
        String apkAssetPath = AssetExtractor.ASSET_FOLDER + File.separator + AssetExtractor.PORT_KEY + ".apk";
        // This is the parent of the files dir, so the apk ends up at <data dir>/dallevan/port.apk.
        String portApkDirPath = app.getFilesDir().getParent() + File.separator + AssetExtractor.CACHE_FOLDER;
        // extractAsset returns true both when a matching copy already exists and after a fresh
        // copy, so the loading below runs on every call.
        if(assetExtractor.extractAsset(app.getAssets(), apkAssetPath, portApkDirPath, AssetExtractor.PORT_KEY + ".apk")) {
            entryClassName = assetExtractor.readEntryClass(app, portApkDirPath + File.separator + AssetExtractor.PORT_KEY + ".apk");
            if(StringUtil.isEmpty(entryClassName)) {
                return null;
            }
            String externalApkPath = portApkDirPath + File.separator + AssetExtractor.PORT_KEY + ".apk";
            // Optimized dex output goes under <cache dir>/dallevan/odex, which is created first
            // because DexClassLoader writes there.
            String dexOutputPath = app.getCacheDir() + File.separator + AssetExtractor.CACHE_FOLDER + File.separator + "odex";
            String libPath = app.getFilesDir().getParent() + File.separator + "lib";
            ClassLoader delegateLoader = null;
            File dexDir = new File(dexOutputPath);
            if (!dexDir.exists()) {
                dexDir.mkdirs();
            }

            try {
                if (new File(externalApkPath).exists()) {
                    // The app's class loader is the parent, so ISdk and IEventPublisher resolve to
                    // the same classes on both sides and the cast below can succeed.
                    delegateLoader = new DexClassLoader(externalApkPath, dexOutputPath, libPath, app.getClassLoader());
                } else {
                    return null;
                }

                Class sdkClazz = delegateLoader.loadClass(entryClassName);
                // 通过反射以(ISdk, IEventPublisher)构造入口类
                Constructor constructor = sdkClazz.getConstructor(ISdk.class, IEventPublisher.class);

                ISdk sdk = (ISdk)constructor.newInstance(realDelegate, EventPublisher.instance());
                return sdk;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null ;
    }

}
