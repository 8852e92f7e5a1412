// Stand-in for the NGA ad SDK (cn.alletia.nga), which cannot be had (an ad service, plain):
// a banner ad's callbacks.
package cn.alletia.nga.properties;

public interface NGABannerListener extends NGAdListener {
}
