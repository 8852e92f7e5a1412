/*
 * Keeps the one IPermissionRequestBridge; setting it also installs a PermissionRequestAdapter
 * around it as PermissionRequestManager's backend, so requests made there reach this bridge.
 */
package cn.dallevan.permission;

/**
 * 该类用于管理IPermissionRequestBridge 的实现
 */
public class PermissionBridgeManager {

    private PermissionBridgeManager() {

    }

    private IPermissionRequestBridge bridge;

    public void setBridge(IPermissionRequestBridge bridge) {
        this.bridge = bridge;
        // 同时将权限申请的功能转换为IPermissionRequest实现
        PermissionRequestManager.getInstance().setRequest(new PermissionRequestAdapter(bridge));
    }

    public IPermissionRequestBridge getBridge() {
        return bridge;
    }

    public static final PermissionBridgeManager getInstance() {
        return BridgeManagerHolder.INSTANCE;
    }

    /**
     * The holder class creates the instance on first use, and JVM class initialization makes that
     * creation thread-safe.
     */
    private static class BridgeManagerHolder {
        private static final PermissionBridgeManager INSTANCE = new PermissionBridgeManager();
    }

}
