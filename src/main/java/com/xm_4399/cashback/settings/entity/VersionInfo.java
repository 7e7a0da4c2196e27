/*
 * Plain holder for five string fields, need, notice, data, ver and content, each with a getter and
 * setter.
 */
package com.xm_4399.cashback.settings.entity;

public class VersionInfo {
    /**
     * No field has an initial value, so each getter returns null until its setter has run.
     */
    private String need;
    private String notice;
    private String data;
    private String ver;
    private String content;

    public String getContent() {
        return content;
    }

    public String getData() {
        return data;
    }

    public String getNeed() {
        return need;
    }

    public String getNotice() {
        return notice;
    }

    public String getVer() {
        return ver;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setNeed(String need) {
        this.need = need;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
