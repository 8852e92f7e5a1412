package cn.dallevan.loader;

import android.app.Application;

import cn.dallevan.base.ISdk;

/**
 * Loads the channel's ISdk around realDelegate; null when it cannot be loaded.
 */
public interface ILoader {
    ISdk loadSdkDelegate(Application app, ISdk realDelegate);
}
