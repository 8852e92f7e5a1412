/*
 * Scripts PlatformServer replies for the message check, window config, activity fetch and award,
 * enters the game and opens the activity window with call("showActivityPage"). It checks the two
 * configured tabs, the rule list filled from windows.act.fetch and the badge on the first tab. It
 * then makes a successful claim, then a refused one, and inspects the fail dialog's skin. Replies
 * arrive asynchronously, so every check polls with AppHost.waitFor.
 */
package cn.dallevan.ftimpl.actwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.ftimpl.actwindow.dialog.RewardFailDialog;
import cn.dallevan.ftimpl.actwindow.dialog.RewardSuccessDialog;
import cn.dallevan.ftimpl.actwindow.widget.ContentTabView;
import cn.dallevan.ftimpl.actwindow.widget.tab.VerticalTabLayout;
import cn.dallevan.ftimpl.message.MsgFacade;
import cn.dallevan.ftimpl.message.RedDotTest;

/** call("showActivityPage") opens the activity window from the server's config; claiming a reward asks windows.act.award. */
@RunWith(RobolectricTestRunner.class)
public class ActWindowTest {

    static PlatformServer.Reply json(String s) {
        // parseString returns a JsonElement; these replies are all objects, so the cast holds.
        return PlatformServer.Reply.ok((JsonObject) JsonParser.parseString(s));
    }

    @Test
    public void windowShowsTabsAndAClaimShowsItsOutcome() throws Exception {
        PlatformServer server = AppHost.startServer();
        // Gives bizId b1 a count of 2, which the red-dot wait below depends on.
        server.on("msg.check", r -> RedDotTest.msgs(101001, "{\"bizId\":\"b1\",\"count\":2,\"displayMode\":1}"));
        // One native window with two tabs; the first, "Gifts", is tied to activeId 7, which the
        // fetch reply describes.
        server.on("windows.config.check", r -> json("{\"actWindows\":[{\"type\":\"native\",\"name\":\"w\",\"items\":["
                + "{\"type\":\"native\",\"name\":\"welfare\",\"tabTitle\":\"Gifts\",\"bizId\":\"b1\",\"activeId\":7},"
                + "{\"type\":\"native\",\"name\":\"notice\",\"tabTitle\":\"News\",\"bizId\":\"b2\"}]}]}"));
        server.on("windows.act.fetch", r -> json("{\"activeId\":7,\"activeName\":\"Daily\",\"activeDesc\":\"Log in daily\","
                + "\"activeRules\":[{\"ruleId\":1,\"ruleName\":\"Day 1\",\"awardStatus\":1,\"awardName\":\"Claim\",\"awardId\":11,"
                + "\"prizes\":[{\"count\":5,\"title\":\"Gem\"}]}]}"));
        // Code 2000000 with awardStatus 2 is taken as success: a RewardSuccessDialog follows and
        // the badge drops to 0.
        server.on("windows.act.award", r -> json("{\"code\":2000000,\"awardStatus\":2,\"awardName\":\"Claimed\"}"));
        AppHost app = RedDotTest.enterGame(server);
        assertTrue(AppHost.waitFor(MsgFacade.getInstance()::hasRedDotForEntrance));

        FTGameSdk.call("showActivityPage", app.activity(), new SDKParams());
        assertTrue(AppHost.waitFor(() -> AppHost.showingDialog() != null));
        Dialog window = AppHost.showingDialog();
        VerticalTabLayout tabs = window.findViewById(RHelper.getId("tab_layout"));
        assertEquals(2, tabs.getTabCount());
        assertTrue(AppHost.waitFor(() -> !server.received("windows.act.fetch").isEmpty()));
        ListView list = window.findViewById(RHelper.getId("list_view"));
        // claim uses adapter position 1, so the list needs at least two rows.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        // the tab's badge counts the rewards left to claim: one, then none once claimed
        ContentTabView gifts = (ContentTabView) tabs.getTab(0);
        // badge returns -1 when there is no badge data, so a missing badge is not mistaken for
        // zero.
        assertTrue(AppHost.waitFor(() -> badge(gifts) == 1));

        claim(list);
        assertTrue(AppHost.waitFor(() -> AppHost.showingDialog() instanceof RewardSuccessDialog));
        assertEquals(1, server.received("windows.act.award").size());
        assertTrue(AppHost.waitFor(() -> badge(gifts) == 0));
        AppHost.showingDialog().dismiss();

        // Replaces the award reply; code 4001 leads to a RewardFailDialog.
        server.on("windows.act.award", r -> json("{\"code\":4001,\"message\":\"Sold out\"}"));
        AppHost.idle(1100);
        claim(list);
        assertTrue(AppHost.waitFor(() -> AppHost.showingDialog() instanceof RewardFailDialog));

        // the skin: skin.json's colour and size (32 half-dp) and skin/img's button states reach the dialog
        Dialog fail = AppHost.showingDialog();
        TextView title = fail.findViewById(RHelper.getId("tv_title"));
        assertEquals(Color.parseColor("#333333"), title.getCurrentTextColor());
        // 32 half-dp is 16 dp, so the text size in pixels is 16 × density, e.g. 32 px at density
        // 2, within 1 px.
        assertEquals(16 * fail.getContext().getResources().getDisplayMetrics().density, title.getTextSize(), 1f);
        View button = fail.findViewById(RHelper.getId("tv_btn"));
        assertTrue(button.getBackground() instanceof StateListDrawable);
        // The button background must define more than one state.
        assertTrue(((StateListDrawable) button.getBackground()).getStateCount() >= 2);
    }

    private static int badge(ContentTabView tab) {
        return tab.getCurrentBadgeData() == null ? -1 : tab.getCurrentBadgeData().totalCount;
    }

    private static void claim(ListView list) {
        // getView builds row 1 afresh from the adapter; clicking its button sends the claim.
        View row = list.getAdapter().getView(1, null, list);
        ((TextView) row.findViewById(RHelper.getId("tv_btn"))).performClick();
    }
}
