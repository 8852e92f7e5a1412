/*
 * Adds the NGAVideoListener completion callback, also with an empty body, and passes the callback
 * id and ProxyCallback on to EJAdListener.
 */
package com.torbenix.unisdk.ralvidor.listeners;

import cn.alletia.nga.properties.NGAVideoListener;

import com.torbenix.unisdk.ralvidor.ProxyCallback;

public class EJAdVideoListener extends EJAdListener implements NGAVideoListener {
    public EJAdVideoListener(int cbId, ProxyCallback proxy) {
        super(cbId, proxy);
    }

    @Override
    public void onCompletedAd() {
    }
}
