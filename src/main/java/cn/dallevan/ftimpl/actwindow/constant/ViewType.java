/*
 * String constants naming the native, web view and fallback view types.
 */
package cn.dallevan.ftimpl.actwindow.constant;

public interface ViewType {
    String TYPE_NATIVE = "native";
    String TYPE_WEB_VIEW = "webview";
    String TYPE_UN_KNOEW = "unknow";
}
