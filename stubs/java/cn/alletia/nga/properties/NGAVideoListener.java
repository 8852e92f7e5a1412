// Stand-in for the NGA ad SDK (cn.alletia.nga), which cannot be had (an ad service, plain):
// a video ad's callbacks: the video was watched to its end (the reward).
package cn.alletia.nga.properties;

public interface NGAVideoListener extends NGAdListener {
    void onCompletedAd();
}
