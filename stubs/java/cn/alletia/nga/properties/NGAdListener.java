// Stand-in for the NGA ad SDK (cn.alletia.nga), which cannot be had (an ad service, plain):
// the callbacks every kind of ad gives.
package cn.alletia.nga.properties;

public interface NGAdListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);
}
