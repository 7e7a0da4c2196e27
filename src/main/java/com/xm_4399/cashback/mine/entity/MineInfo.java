/*
 * Both fields start as empty strings rather than null, so getBalance and getID return "" until a
 * setter stores something else.
 */
package com.xm_4399.cashback.mine.entity;

/**
 * 我的页面个人信息实体
 */
public class MineInfo {
    private String strID = "";
    private String strBalance = "";

    public String getBalance() { return strBalance;}
    public String getID() { return strID;}
    public void setBalance(String sBalance) { this.strBalance = sBalance;}
    public void setID(String sID) { this.strID = sID;}

}
