/*
 * Holds a game role's profile as plain strings and converts it to and from SDKParams under keys
 * that match the field names exactly. The SDKParams constructor reads each of the eighteen keys
 * with a null default, so an absent key leaves its field null, and toSDKParams writes all eighteen
 * back, passing null values through to put. No value is parsed here, so level, money or creation
 * time keep whatever text format the caller used.
 */
package cn.dallevan.base.b;

import cn.dallevan.base.param.SDKParams;

public class RoleInfo {

	private String roleId;
	private String roleName;
	/**
	 * Stored as text, like every field here, even when it holds a number.
	 */
	private String roleLevel;
	private String zoneId;
	private String zoneName;
	private String opportunityType;
	private String unionName;
	private String gameMoney;
	private String roleUnionId;
	private String roleProfessionId;
	private String roleProfessionName;
	private String roleGender;
	private String rolePowerValue;
	private String roleVipLevel;
	private String roleUnionTitleId;
	private String roleUnionTitleName;
	/**
	 * Kept as a single string; any list encoding is left to the caller.
	 */
	private String roleFriendList;
	/**
	 * A string, not a number; no format is checked in this class.
	 */
	private String roleCreateTime;
		
	/**
	 * Leaves every field null; the setters can fill them in one by one.
	 */
	public RoleInfo(){
		
	}
	/**
	 * params must not be null, since each field is read from it directly. For example, params
	 * holding only roleId "42" gives a RoleInfo with roleId "42" and the other seventeen fields
	 * null.
	 */
	public RoleInfo(SDKParams params){
		// Uses the same eighteen key strings that toSDKParams writes, so each key written there is
		// read here into the same field.
		this.roleId = params.get("roleId", null);
		this.roleName = params.get("roleName", null);
		this.roleLevel = params.get("roleLevel", null);
		this.zoneId = params.get("zoneId", null);
		this.zoneName = params.get("zoneName", null);
		this.opportunityType = params.get("opportunityType", null);
		this.unionName = params.get("unionName", null);
		this.gameMoney = params.get("gameMoney", null);
		this.roleUnionId = params.get("roleUnionId", null);
		this.roleProfessionId = params.get("roleProfessionId", null);
		this.roleProfessionName = params.get("roleProfessionName", null);
		this.roleGender = params.get("roleGender", null);
		this.rolePowerValue = params.get("rolePowerValue", null);
		this.roleVipLevel = params.get("roleVipLevel", null);
		this.roleUnionTitleId = params.get("roleUnionTitleId", null);
		this.roleUnionTitleName = params.get("roleUnionTitleName", null);
		this.roleFriendList = params.get("roleFriendList", null);
		this.roleCreateTime = params.get("roleCreateTime", null);
	}
	
	/**
	 * Static, so it takes the RoleInfo as an argument, which must not be null. A new SDKParams is
	 * built on each call, so changing the result never changes roleData's fields.
	 */
	public static SDKParams toSDKParams(RoleInfo roleData) {
		SDKParams params = new SDKParams();
		
		params.put("roleId", roleData.roleId);
		params.put("roleName", roleData.roleName);
		params.put("roleLevel", roleData.roleLevel);
		params.put("zoneId", roleData.zoneId);
		params.put("zoneName", roleData.zoneName);
						
		params.put("opportunityType", roleData.opportunityType);
		params.put("unionName", roleData.unionName);
		params.put("gameMoney", roleData.gameMoney);
		params.put("roleUnionId", roleData.roleUnionId);
				
		params.put("roleProfessionId", roleData.roleProfessionId);
		params.put("roleProfessionName", roleData.roleProfessionName);
		params.put("roleGender", roleData.roleGender);
		params.put("rolePowerValue", roleData.rolePowerValue);
		params.put("roleVipLevel", roleData.roleVipLevel);
		params.put("roleUnionTitleId", roleData.roleUnionTitleId);
		params.put("roleUnionTitleName", roleData.roleUnionTitleName);
		params.put("roleFriendList", roleData.roleFriendList);
		params.put("roleCreateTime", roleData.roleCreateTime);
		
		return params;
	}
	
	/**
	 *      get/set
	 */
	
    public String getRoleId() {
        // Like every accessor below, returns the field as stored; the setters do no checks, so
        // null or empty strings pass through unchanged.
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getOpportunityType() {
        return opportunityType;
    }

    public String getUnionName() {
        return unionName;
    }

    public String getGameMoney() {
        return gameMoney;
    }

    public String getRoleUnionId() {
        return roleUnionId;
    }

    public String getRoleProfessionId() {
        return roleProfessionId;
    }

    public String getRoleProfessionName() {
        return roleProfessionName;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public String getRolePowerValue() {
        return rolePowerValue;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public String getRoleUnionTitleId() {
        return roleUnionTitleId;
    }

    public String getRoleUnionTitleName() {
        return roleUnionTitleName;
    }

    public String getRoleFriendList() {
        return roleFriendList;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * Each setter overwrites one field and leaves the rest untouched, so a RoleInfo can be filled
     * field by field after the no-argument constructor and then passed to toSDKParams.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setOpportunityType(String opportunityType) {
        this.opportunityType = opportunityType;
    }

    public void setUnionName(String unionName) {
        this.unionName = unionName;
    }

    public void setGameMoney(String gameMoney) {
        this.gameMoney = gameMoney;
    }

    public void setRoleUnionId(String roleUnionId) {
        this.roleUnionId = roleUnionId;
    }

    public void setRoleProfessionId(String roleProfessionId) {
        this.roleProfessionId = roleProfessionId;
    }

    public void setRoleProfessionName(String roleProfessionName) {
        this.roleProfessionName = roleProfessionName;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public void setRolePowerValue(String rolePowerValue) {
        this.rolePowerValue = rolePowerValue;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public void setRoleUnionTitleId(String roleUnionTitleId) {
        this.roleUnionTitleId = roleUnionTitleId;
    }

    public void setRoleUnionTitleName(String roleUnionTitleName) {
        this.roleUnionTitleName = roleUnionTitleName;
    }

    public void setRoleFriendList(String roleFriendList) {
        this.roleFriendList = roleFriendList;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

}
