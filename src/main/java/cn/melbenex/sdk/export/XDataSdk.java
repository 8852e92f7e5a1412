/*
 * Static entry point exposing version constants and returning the shared XDataSdkImpl instance as
 * IXDataSdk.
 */
package cn.melbenex.sdk.export;

import cn.melbenex.sdk.core.XDataSdkImpl;

public class XDataSdk {
    public static final String VERSION = "2.0.7";
    public static final String BUILD = "200513113951";

    public static IXDataSdk getInstance() {
        return XDataSdkImpl.getInstance();
    }
}
