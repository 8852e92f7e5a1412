// Stand-in for the NGA ad SDK (cn.alletia.nga), which cannot be had (an ad service, plain):
// a loaded ad, shown on request.
package cn.alletia.nga.properties;

public interface NGAdController {
    void showAd();
}
