/*
 * Holds one record's prize, number, time and state as strings, each with a getter and setter.
 */
package com.xm_4399.cashback.settings.entity;

public class ShakeRecord {
    /**
     * Every field starts as an empty string, so a getter returns "" rather than null until a
     * setter stores something else.
     */
    private String strPrize = "";
    private String strNum = "";
    private String strTime = "";
    private String strState = "";

    public String getStrNum() {
        return strNum;
    }

    public String getStrPrize() {
        return strPrize;
    }

    public String getStrState() {
        return strState;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrNum(String strNum) {
        this.strNum = strNum;
    }

    public void setStrPrize(String strPrize) {
        this.strPrize = strPrize;
    }

    public void setStrState(String strState) {
        this.strState = strState;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }
}
