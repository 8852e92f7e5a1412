// Stand-in for the NGA ad SDK (cn.alletia.nga), which cannot be had (an ad service, plain):
// a splash ad's callbacks: the countdown ticks.
package cn.alletia.nga.properties;

public interface NGAWelcomeListener extends NGAdListener {
    void onTimeTickAd(long millisLeft);
}
