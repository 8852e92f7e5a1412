// Stand-in for the NGA ad SDK (cn.alletia.nga), which cannot be had (an ad service, plain):
// a native ad's data.
package cn.alletia.nga.properties;

public interface NGANativeAdData {
}
