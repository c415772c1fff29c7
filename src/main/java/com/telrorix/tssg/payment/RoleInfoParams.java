/*
 * Mutable holder for one in-game role, filled field by field in GameSdk.reportRole and attached to
 * orders by reference. roleId is the only field with a getter; the others can be read only through
 * toString.
 */
package com.telrorix.tssg.payment;

public class RoleInfoParams {
    /**
     * Comes from the "type" key and is 0 when that key is absent.
     */
    private int dataType;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int roleVip;
    private String rolePartyId;
    private String rolePartyName;
    /**
     * reportRole parses this from a string, so a balance sent as "12.5" becomes 12.5f.
     */
    private float roleBalance;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleVip(int roleVip) {
        this.roleVip = roleVip;
    }

    public void setRolePartyName(String rolePartyName) {
        this.rolePartyName = rolePartyName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }


    /**
     * Lists every field, printing strings that were never set as null, e.g. roleId='null'.
     */
    @Override
    public String toString() {
        return "RoleInfoParams{" +
                "dataType=" + dataType +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", roleVip=" + roleVip +
                ", rolePartyId='" + rolePartyId + '\'' +
                ", rolePartyName='" + rolePartyName + '\'' +
                ", roleBalance=" + roleBalance +
                '}';
    }

    /**
     * GameSdk reads this to copy the role id into the report client's rid entry.
     */
    public String getRoleId() {
        return roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRolePartyId(String rolePartyId) {
        this.rolePartyId = rolePartyId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleBalance(float roleBalance) {
        this.roleBalance = roleBalance;
    }
}
