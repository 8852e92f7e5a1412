/*
 * Builds the order-creation request body from caller params and values kept in PersistStore. init
 * fills every field in one pass. Token, channel version and pay type come from the store, and
 * order and product values come from params. Role data comes from params or, failing that, from
 * stored role data. Fields marked @Expose carry the serialized names shown, while the three plain
 * product fields only feed the nested ProductInfo.
 */
package cn.dallevan.ftimpl.pay.order;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.protocol.BaseParams;

public class CreateOrderReq extends BaseParams {

    @Expose
    @SerializedName("payType")
    private int payType;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("cpOrderId")
    private String cpOrderId;

    @Expose
    @SerializedName("amount")
    private int amount;

    /**
     * 该次支付完成后的回调地址
     */
    @Expose
    @SerializedName("callbackUrl")
    private String callbackUrl;

    /**
     * 业务方扩展参数
     */
    @Expose
    @SerializedName("cpOrderParam")
    private String cpOrderParam;

    @Expose
    @SerializedName("channelSDKVe")
    private String channelSdkVer;

    // 道具信息
    @Expose
    @SerializedName("productInfo")
    private ProductInfo productInfo;

    // 角色信息
    @Expose
    @SerializedName("roleInfo")
    private RoleInfo roleInfo;

    /**
     * 订单扩展信息
     */
    @Expose
    @SerializedName("clientOrderEx")
    private JsonObject clientOrderEx;

    /**
     * 订单来源
     */
    @Expose
    @SerializedName("orderSrc")
    private String orderSrc;

    private String productName;
    private String productDesc;
    private String productId;

    @Override
    public void init(SDKParams params) {
        // The casts here fail if something other than a String was stored under the key.
        token = (String) PersistStore.get("ft_token");
        cpOrderId = SDKParams.get(params, "cpOrderId", "");
        // Defaults to 0 when the caller sent no amount.
        amount = SDKParams.get(params, "amount", 0);
        callbackUrl = SDKParams.get(params, "payCallbackURL", "");
        cpOrderParam = SDKParams.get(params, "payCallbackParams", "");
        channelSdkVer = (String) PersistStore.get("ft_channel_ver");
        // Defaults to 0 when no pay type was stored.
        payType = PersistStore.getOr("ft_pay_type", 0);
        productName = SDKParams.get(params, "payProductName", "");
        productDesc = SDKParams.get(params, "payProductDescribe", "");
        productId = SDKParams.get(params, "payProductID", "");
        // Absent product values become empty strings, and productInfo is always built, even when
        // all three are empty.
        productInfo = new ProductInfo(productId, productName, productDesc);

        // Role data from params wins and marks the order source as pc; otherwise orderSrc stays
        // unset and the stored role data is converted, leaving roleInfo null if none was stored.
        RoleInfo pcRoleInfo = SDKParams.get(params, "pcRoleInfo", null);
        if (pcRoleInfo != null) {
            roleInfo = pcRoleInfo;
            orderSrc = "pc";

        } else {
            cn.dallevan.base.b.RoleInfo gsdkRoleInfo = PersistStore.getOr("ft_role_data", null);
            roleInfo = gsdkRoleInfo == null ? null : new RoleInfo(gsdkRoleInfo);
        }
        // Only a non-empty string is parsed into clientOrderEx; otherwise the field stays null.
        String ex = SDKParams.get(params, "clientOrderEx", "");
        if (!StringUtil.isEmpty(ex)) {
            LogHelper.d("CreateOrderReq", ex);
            clientOrderEx = GsonUtil.toJsonObject(ex);
        }
    }

    // 道具信息
    public class ProductInfo {

        /**
         * In this inner class these names resolve to ProductInfo's own fields, which shadow the
         * outer productId and productName, so the outer fields are left unchanged.
         */
        ProductInfo(String id, String name, String detail) {
            productId = id;
            productName = name;
            productDetail = detail;
        }

        /**
         * 商品ID
         */
        @Expose
        @SerializedName("productId")
        public String productId;

        /**
         * 商品名
         */
        @Expose
        @SerializedName("productName")
        public String productName;

        /**
         * 作用说明描述
         */
        @Expose
        @SerializedName("productDetail")
        public String productDetail;
    }

    // 角色信息
    public static class RoleInfo {

        /**
         * Lets a RoleInfo be built empty and filled through its public fields.
         */
        public RoleInfo() {
        }

        /**
         * Copies each value of the stored role data; zone ID and zone name become serverId and
         * serverName, and the role union ID becomes unionId.
         */
        public RoleInfo(cn.dallevan.base.b.RoleInfo roleInfo) {
            roleId = roleInfo.getRoleId();
            roleName = roleInfo.getRoleName();
            roleLevel = roleInfo.getRoleLevel();
            serverId = roleInfo.getZoneId();
            serverName = roleInfo.getZoneName();
            gameMoney = roleInfo.getGameMoney();
            unionId = roleInfo.getRoleUnionId();
            unionName = roleInfo.getUnionName();
            gender = roleInfo.getRoleGender();
            powerValue = roleInfo.getRolePowerValue();
            vipLevel = roleInfo.getRoleVipLevel();
            roleCreateTime = roleInfo.getRoleCreateTime();
        }

        /**
         * 角色ID
         */
        @Expose
        @SerializedName("roleId")
        public String roleId;

        /**
         * 角色名称
         */
        @Expose
        @SerializedName("roleName")
        public String roleName;

        /**
         * 角色等级
         */
        @Expose
        @SerializedName("roleLevel")
        public String roleLevel;

        /**
         * 服务器ID
         */
        @Expose
        @SerializedName("serverId")
        public String serverId;

        /**
         * 服务器名称
         */
        @Expose
        @SerializedName("serverName")
        public String serverName;

        /**
         * 游戏币余额
         */
        @Expose
        @SerializedName("gameMoney")
        public String gameMoney;

        /**
         * 帮派ID
         */
        @Expose
        @SerializedName("unionId")
        public String unionId;

        /**
         * 帮派名称
         */
        @Expose
        @SerializedName("unionName")
        public String unionName;

        /**
         * 角色性别
         */
        @Expose
        @SerializedName("gender")
        public String gender;

        /**
         * 角色战力
         */
        @Expose
        @SerializedName("powerValue")
        public String powerValue;

        /**
         * 角色VIP等级
         */
        @Expose
        @SerializedName("vipLevel")
        public String vipLevel;

        /**
         * 角色创建时间
         */
        @Expose
        @SerializedName("roleCreateTime")
        public String roleCreateTime;
    }

}
