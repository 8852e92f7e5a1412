// Stand-in for the NGA ad SDK (cn.alletia.nga), which cannot be had (an ad service, plain):
// any ad's general events.
package cn.alletia.nga.properties;

public interface NGAGeneralListener extends NGAdListener {
    void onEvent(NGAdEvent event);

    class NGAdEvent {
    }
}
