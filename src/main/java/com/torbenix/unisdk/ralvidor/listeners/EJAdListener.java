/*
 * Keeps a callback id and a ProxyCallback supplied by the constructor. Every NGAdListener callback
 * here has an empty body, so ad events have no effect unless a subclass overrides them.
 */
package com.torbenix.unisdk.ralvidor.listeners;

import cn.alletia.nga.properties.NGAdController;
import cn.alletia.nga.properties.NGAdListener;

import com.torbenix.unisdk.ralvidor.ProxyCallback;

public class EJAdListener implements NGAdListener {
    ProxyCallback proxy;
    int cbId;
    public EJAdListener(int cbId, ProxyCallback proxy) {
        this.cbId = cbId;
        this.proxy = proxy;
    }

    @Override
    public void onClickAd() {
    }

    @Override
    public void onCloseAd() {
    }

    @Override
    public void onErrorAd(int i, String s) {
    }

    @Override
    public <T extends NGAdController> void onReadyAd(T t) {
    }

    @Override
    public void onRequestAd() {
    }

    @Override
    public void onShowAd() {
    }
}
