/*
 * Gson shape of the scanned order-detail JSON, split into an order part and a role part that
 * PayParamsParser maps onto SDK structures. Every field is a String except the order amount.
 */
package cn.dallevan.scan.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayRequestBody {
    /**
     * The initialiser keeps this part non-null when the key is absent, because Gson only
     * overwrites it when the key is present.
     */
    @Expose
    @SerializedName("orderInfo")
    public OrderInfo orderInfo = new OrderInfo();
    @Expose
    @SerializedName("roleInfo")
    public RoleInfo roleInfo = new RoleInfo();

    /**
     * All role fields are strings, including numeric ones such as level, VIP level and create
     * time. The parser does not convert them.
     */
    public static class RoleInfo {
        @SerializedName("roleId")
        @Expose
        public String roleId;
        @SerializedName("roleName")
        @Expose
        public String roleName;
        @SerializedName("roleLevel")
        @Expose
        public String roleLevel;
        @SerializedName("zoneId")
        @Expose
        public String zoneId;
        @SerializedName("zoneName")
        @Expose
        public String zoneName;
        @SerializedName("unionName")
        @Expose
        public String unionName;
        @SerializedName("gameMoney")
        @Expose
        public String gameMoney;
        @SerializedName("roleUnionId")
        @Expose
        public String roleUnionId;
        @SerializedName("roleProfessionId")
        @Expose
        public String roleProfessionId;
        @SerializedName("roleProfessionName")
        @Expose
        public String roleProfessionName;
        @SerializedName("roleGender")
        @Expose
        public String roleGender;
        @SerializedName("rolePowerValue")
        @Expose
        public String rolePowerValue;
        @SerializedName("roleVipLevel")
        @Expose
        public String roleVipLevel;
        @SerializedName("roleUnionTitleId")
        @Expose
        public String roleUnionTitleId;
        @SerializedName("roleUnionTitleName")
        @Expose
        public String roleUnionTitleName;
        @SerializedName("roleFriendList")
        @Expose
        public String roleFriendList;
        @SerializedName("roleCreateTime")
        @Expose
        public String roleCreateTime;
    }

    public static class OrderInfo {
        @SerializedName("cpOrderId")
        @Expose
        public String cpOrderId;
        /**
         * An int, so a missing amount reads as 0, and a non-numeric value makes Gson throw
         * JsonSyntaxException, which the parser catches.
         */
        @SerializedName("amount")
        @Expose
        public int amount;
        @SerializedName("payCallbackURL")
        @Expose
        public String payCallbackUrl;
        /**
         * Read from "cpOrderParam" but passed on under "payCallbackParams" by the parser.
         */
        @SerializedName("cpOrderParam")
        @Expose
        public String cpOrderParam;
        @SerializedName("payProductName")
        @Expose
        public String payProductName;
        @SerializedName("payProductID")
        @Expose
        public String payProductId;
        @SerializedName("payProductDescribe")
        @Expose
        public String payProductDescribe;
    }
}
