/*
 * Keeps the player's server and role in static fields shared by the whole process. update merges
 * an InitParam into them and the getters return whatever was last merged, or null for a field no
 * param has supplied yet.
 */
package cn.melbenex.sdk.device.info;

import cn.melbenex.sdk.export.InitParam;

/**
 * The player's role as the game last gave it.
 */
public class GameRoleInfo {
    private static String serverId;
    private static String serverName;
    private static String roleId;
    private static String roleName;
    private static String roleLevel;

    public static String getServerId() {
        return serverId;
    }

    public static String getServerName() {
        return serverName;
    }

    public static String getRoleId() {
        return roleId;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static String getRoleLevel() {
        return roleLevel;
    }

    /**
     * Only the values the param holds (non-null) replace the current ones.
     */
    public static void update(InitParam param) {
        // A null in the param keeps the earlier value, so no update can clear a field back to null
        // once it has been set.
        if (param.serverId != null) serverId = param.serverId;
        if (param.serverName != null) serverName = param.serverName;
        if (param.roleId != null) roleId = param.roleId;
        if (param.roleName != null) roleName = param.roleName;
        if (param.roleLevel != null) roleLevel = param.roleLevel;
    }
}
