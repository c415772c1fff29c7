/*
 * Plain holder of public user fields that are set and read directly with no validation; toString
 * holds its only logic.
 */
package com.telrorix.tssg.payment;

public class UserInfo {
    public String userToken;
    public String userId;
    public boolean isLoginMode;
    public boolean isBindingMobile;
    public String idcard;
    public long onlineDuration;
    public String userFrom;
    public String nickname;
    public String portrait;
    public String sex;
    public String city;
    public String province;
    public String country;
    public String birthdate;

    public UserInfo() {
    }

    /**
     * Concatenates every field, printing unset strings as null and unset numbers and flags as 0 or
     * false; idcard is the only string not wrapped in quotes.
     */
    public String toString() {
        return "UserInfo{userToken='" + this.userToken + '\'' + ", userId='" + this.userId + '\'' + ", isLoginMode=" + this.isLoginMode + ", isBindingMobile=" + this.isBindingMobile + ", idcard=" + this.idcard + ", onlineDuration=" + this.onlineDuration + ", userfrom='" + this.userFrom + '\'' + ", nickname='" + this.nickname + '\'' + ", portrait='" + this.portrait + '\'' + ", sex='" + this.sex + '\'' + ", city='" + this.city + '\'' + ", province='" + this.province + '\'' + ", country='" + this.country + '\'' + ", birthdate='" + this.birthdate + '\'' + '}';
    }
}
