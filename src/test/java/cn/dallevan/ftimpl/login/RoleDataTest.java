/*
 * Checks that set_player_info messages from the game's JS are stored as the ft_role_data RoleInfo
 * and switch MsgFacade's scene. After a login, report sends each message type and checks the
 * stored role's id, zone and opportunity type. The test then expects scene 3 after enterGame, -1
 * after exitGame, and 3 again when a second role enters.
 */
package cn.dallevan.ftimpl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.b.RoleInfo;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.message.MsgFacade;

/** The game's JS reports its role; the SDK keeps it and enters or leaves the in-game scene. */
@RunWith(RobolectricTestRunner.class)
public class RoleDataTest {

    /**
     * Sends one set_player_info of the given type, lets queued work run, and asserts the persisted
     * role mirrors what was sent: server_id becomes the zone name and type becomes the opportunity
     * type.
     */
    static RoleInfo report(AppHost app, String type, String roleId) {
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"set_player_info\",\"chl\":\"SELBERIX\",\"type\":\""
                + type + "\",\"params\":{\"player_id\":\"" + roleId + "\",\"player_name\":\"Ann\",\"server_id\":\"s7\"}}");
        AppHost.idle(0);
        // A null default: if no role was stored, the next line fails with a NullPointerException
        // rather than an assertion message.
        RoleInfo role = PersistStore.getOr("ft_role_data", null);
        assertEquals(roleId, role.getRoleId());
        assertEquals("s7", role.getZoneName());
        assertEquals(type, role.getOpportunityType());
        return role;
    }

    @Test
    public void roleIsKeptAndEnterAndExitSwitchTheScene() throws Exception {
        AppHost.startServer();
        AppHost app = AppHost.startInited();
        app.egret().callFromJs("sendToNative", LoginTest.LOGIN);
        assertTrue(AppHost.waitFor(() -> app.lastEvent("login") != null));

        report(app, "createRole", "r1");
        report(app, "enterGame", "r1");
        assertEquals(3, MsgFacade.getInstance().getScene());
        report(app, "exitGame", "r1");
        assertEquals(-1, MsgFacade.getInstance().getScene());
        // another role entering replaces the first
        report(app, "enterGame", "r2");
        assertEquals(3, MsgFacade.getInstance().getScene());
    }
}
