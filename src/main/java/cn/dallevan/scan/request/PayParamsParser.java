/*
 * Turns the order-detail JSON from a scanned pay code into pay parameters and a role record,
 * returned together as a pair. Gson reads the text into PayRequestBody. The order part becomes
 * SDKParams under the key names the pay call reads. The role part becomes a RoleInfo, with
 * defaults filling blank optional fields.
 */
package cn.dallevan.scan.request;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import cn.dallevan.base.b.RoleInfo;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.GsonUtil;

public class PayParamsParser {

    /**
     * Either side of the returned pair can be null, independently: params when the order part is
     * missing, roleInfo when the role part is missing, and both when the text is empty or not
     * valid JSON.
     */
    public static Pair<SDKParams, RoleInfo> parsePayParams(String original) {
        if (TextUtils.isEmpty(original)) {
            return new Pair<>(null, null);
        } else {
            SDKParams params = null;
            RoleInfo roleInfo = null;

            try {
                Gson gson = GsonUtil.gson();
                // PayRequestBody starts both parts as empty objects, so a key absent from the JSON
                // still yields output with null fields. Only an explicit JSON null for a part
                // skips it below.
                PayRequestBody payRequestBody = (PayRequestBody)gson.fromJson(original, PayRequestBody.class);
                if (payRequestBody.orderInfo != null) {
                    params = new SDKParams();
                    params.put("cpOrderId", payRequestBody.orderInfo.cpOrderId);
                    params.put("amount", payRequestBody.orderInfo.amount);
                    // Two keys change name here: payCallbackUrl is stored as "payCallbackURL", and
                    // cpOrderParam is stored as "payCallbackParams".
                    params.put("payCallbackURL", payRequestBody.orderInfo.payCallbackUrl);
                    params.put("payCallbackParams", payRequestBody.orderInfo.cpOrderParam);
                    params.put("payProductName", payRequestBody.orderInfo.payProductName);
                    params.put("payProductID", payRequestBody.orderInfo.payProductId);
                    params.put("payProductDescribe", payRequestBody.orderInfo.payProductDescribe);
                }

                if (payRequestBody.roleInfo != null) {
                    roleInfo = new RoleInfo();
                    // The identity fields, from roleId to zoneName, are copied as they are, even
                    // when null. Only the fields below get defaults.
                    roleInfo.setRoleId(payRequestBody.roleInfo.roleId);
                    roleInfo.setRoleName(payRequestBody.roleInfo.roleName);
                    roleInfo.setRoleLevel(payRequestBody.roleInfo.roleLevel);
                    roleInfo.setZoneId(payRequestBody.roleInfo.zoneId);
                    roleInfo.setZoneName(payRequestBody.roleInfo.zoneName);
                    // A blank optional field gets a default: "0" for ids and numeric values, ""
                    // for union name and game money, and "无" for text such as gender, profession,
                    // title and friend list.
                    roleInfo.setRoleUnionId(TextUtils.isEmpty(payRequestBody.roleInfo.roleUnionId) ? "0" : payRequestBody.roleInfo.roleUnionId);
                    roleInfo.setUnionName(TextUtils.isEmpty(payRequestBody.roleInfo.unionName) ? "" : payRequestBody.roleInfo.unionName);
                    roleInfo.setGameMoney(TextUtils.isEmpty(payRequestBody.roleInfo.gameMoney) ? "" : payRequestBody.roleInfo.gameMoney);
                    roleInfo.setRoleGender(TextUtils.isEmpty(payRequestBody.roleInfo.roleGender) ? "无" : payRequestBody.roleInfo.roleGender);
                    roleInfo.setRoleProfessionId(TextUtils.isEmpty(payRequestBody.roleInfo.roleProfessionId) ? "0" : payRequestBody.roleInfo.roleProfessionId);
                    roleInfo.setRoleProfessionName(TextUtils.isEmpty(payRequestBody.roleInfo.roleProfessionName) ? "无" : payRequestBody.roleInfo.roleProfessionName);
                    roleInfo.setRolePowerValue(TextUtils.isEmpty(payRequestBody.roleInfo.rolePowerValue) ? "0" : payRequestBody.roleInfo.rolePowerValue);
                    roleInfo.setRoleVipLevel(TextUtils.isEmpty(payRequestBody.roleInfo.roleVipLevel) ? "0" : payRequestBody.roleInfo.roleVipLevel);
                    roleInfo.setRoleUnionTitleId(TextUtils.isEmpty(payRequestBody.roleInfo.roleUnionTitleId) ? "0" : payRequestBody.roleInfo.roleUnionTitleId);
                    roleInfo.setRoleUnionTitleName(TextUtils.isEmpty(payRequestBody.roleInfo.roleUnionTitleName) ? "无" : payRequestBody.roleInfo.roleUnionTitleName);
                    roleInfo.setRoleFriendList(TextUtils.isEmpty(payRequestBody.roleInfo.roleFriendList) ? "无" : payRequestBody.roleInfo.roleFriendList);
                    // A missing create time becomes the current Unix time in seconds, for example
                    // 1700000000123 ms / 1000 gives "1700000000".
                    roleInfo.setRoleCreateTime(TextUtils.isEmpty(payRequestBody.roleInfo.roleCreateTime) ? String.valueOf(System.currentTimeMillis() / 1000L) : payRequestBody.roleInfo.roleCreateTime);
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON fails inside fromJson before anything is built, so both sides of
                // the pair stay null.
                e.printStackTrace();
            }

            return new Pair<>(params, roleInfo);
        }
    }
}
