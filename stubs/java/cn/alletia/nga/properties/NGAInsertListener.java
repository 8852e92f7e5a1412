// Stand-in for the NGA ad SDK (cn.alletia.nga), which cannot be had (an ad service, plain):
// an interstitial ad's callbacks.
package cn.alletia.nga.properties;

public interface NGAInsertListener extends NGAdListener {
}
