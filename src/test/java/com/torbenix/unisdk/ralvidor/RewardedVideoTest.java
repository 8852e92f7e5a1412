/*
 * Drives rewarded video ads on the RALVIDOR channel through LuaCall. Loads and shows go out as
 * async calls with chosen cbids, and their answers are read back from the printed lines.
 * ADS_STATUS is a sync call whose answer is the return value. The ad SDK serves only the position
 * ids listed in the nga.slots system property, so the first test sets it before starting the app.
 */
package com.torbenix.unisdk.ralvidor;

import static org.junit.Assert.assertEquals;

import com.Selberix.lxqw.AppHost;
import com.torbenix.fenvevio.LuaCall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    @Test
    public void aLoadedVideoIsShownAndRewardsThenCloses() throws Exception {
        // Set before startAgreed so that pos_id 9001 is a served slot.
        System.setProperty("nga.slots", "9001");
        AppHost.startAgreed();
        String ad = "\"id\":\"reward1\",\"order_id\":\"o-1\",\"service\":\"ninegame\",\"service_extra\":{\"pos_id\":\"9001\"}";

        // a second load while the first is on its way answers that it is loading
        async(1, "ADS_LOAD", "{" + ad + "}");
        // Both loads are sent before the looper idles, so the second arrives while the first is
        // pending. Cbid 2 gets status 10101, and cbid 1 ends with 10103 once the SDK's callbacks
        // run.
        async(2, "ADS_LOAD", "{" + ad + "}");
        AppHost.idle(0);
        assertEquals("[{\"code\":0,\"body\":{\"status\":10101}}]", answers(2).toString());
        assertEquals("[{\"code\":0,\"body\":{\"status\":10103}}]", answers(1).toString());
        // After the load, the sync status reports code 10004 with its message.
        assertEquals("{\"code\":10004,\"msg\":\"广告已就绪\"}", status("reward1"));

        // shown: the reward (with the order), then the close; the slot is then free again
        async(3, "ADS_SHOW", "{\"id\":\"reward1\"}");
        // Showing runs on the main looper, so idling delivers every callback of the show.
        AppHost.idle(0);
        // One show answers cbid 3 twice: first 10203 with the order_id and service from the load,
        // then 10202. The status then returns to 10002, the same as never loaded.
        assertEquals("[{\"code\":0,\"body\":{\"status\":10203,\"data\":{\"order_id\":\"o-1\",\"service\":\"ninegame\"}}}, "
                + "{\"code\":0,\"body\":{\"status\":10202}}]", answers(3).toString());
        assertEquals("{\"code\":10002,\"msg\":\"广告未加载\"}", status("reward1"));
    }

    @Test
    public void unknownSlotsEmptyIdsAndUnloadedAdsAnswerErrors() throws Exception {
        AppHost.startAgreed();
        // 404 is not a served slot, so the load answers err_code 10102 with an empty message.
        async(11, "ADS_LOAD", "{\"id\":\"reward2\",\"service\":\"ninegame\",\"service_extra\":{\"pos_id\":\"404\"}}");
        // A load without an id is rejected with -99.
        async(12, "ADS_LOAD", "{\"service\":\"ninegame\"}");
        // reward2 never loaded, so the show answers 10201.
        async(13, "ADS_SHOW", "{\"id\":\"reward2\"}");
        AppHost.idle(0);
        assertEquals("[{\"code\":-1,\"body\":{\"err_code\":10102,\"err_msg\":\"\"}}]", answers(11).toString());
        assertEquals("[{\"code\":-1,\"body\":{\"err_code\":-99,\"err_msg\":\"参数错误\"}}]", answers(12).toString());
        assertEquals("[{\"code\":-1,\"body\":{\"err_code\":10201,\"err_msg\":\"显示错误\"}}]", answers(13).toString());
        assertEquals("{\"code\":10002,\"msg\":\"广告未加载\"}", status("reward2"));
    }

    private static void async(int cbid, String type, String params) throws Exception {
        // channel and type are added to the params object, so params must be the text of a JSON
        // object.
        LuaCall.async_call("UNISDK_ASYNC_CALL", cbid, new JSONObject(params).put("channel", "RALVIDOR").put("type", type).toString(), null);
    }

    private static String status(String id) throws Exception {
        // The answer is the return value of the sync call itself.
        return LuaCall.sync_call("UNISDK_SYNC_CALL", "{\"channel\":\"RALVIDOR\",\"type\":\"ADS_STATUS\",\"id\":\"" + id + "\"}", null);
    }

    /** What reached Lua as answers to cbid. */
    private static List<String> answers(int cbid) {
        // Every printed line for the cbid is kept in print order, so a call answered more than
        // once yields several entries.
        List<String> out = new ArrayList<String>();
        String prefix = "[to Lua] ASYNC_CALL " + cbid + " ";
        for (String line : AppHost.printed(prefix)) {
            out.add(line.substring(prefix.length()));
        }
        return out;
    }
}
