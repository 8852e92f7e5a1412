package cn.dallevan.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.stat.aclog.AcLogManager;

/**
 * The broadcasts the SDK listens to once init succeeded: when the network comes back, the logs
 * held meanwhile are sent.
 */
public class BroadcastRegistrar {
    private static final String TAG = "BroadcastRegistrar";
    private static final BroadcastRegistrar INSTANCE = new BroadcastRegistrar();

    private BroadcastReceiver networkReceiver;

    public static BroadcastRegistrar getInstance() {
        return INSTANCE;
    }

    /**
     * Registers once; later calls do nothing.
     */
    public synchronized void register(Context context) {
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtil.isNetworkAvailable()) {
                    LogHelper.d(TAG, "network back, sending held logs");
                    AcLogManager.uploadAsync(2);
                }
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
