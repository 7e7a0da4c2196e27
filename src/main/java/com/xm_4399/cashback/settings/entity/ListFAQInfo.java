/*
 * Data holder for an FAQ response: a top-level list of SortFaqInfo, each holding four FAQInfo
 * lists in fields named account, jifenbao, other and shopping. Each FAQInfo carries a title,
 * answer content and an optional link, which FaqExpandableAdapter shows as question, answer and
 * tap target. FaqData is a separate holder for a single content string.
 */
package com.xm_4399.cashback.settings.entity;

import java.util.ArrayList;

public class ListFAQInfo {
    private ArrayList<SortFaqInfo> data;

    public ArrayList<SortFaqInfo> getData() {
        return data;
    }

    public void setData(ArrayList<SortFaqInfo> data) {
        this.data = data;
    }

    /**
     * An inner (non-static) class, so creating one directly in code needs an enclosing ListFAQInfo
     * instance.
     */
    public class SortFaqInfo {
        private ArrayList<FAQInfo> account;
        private ArrayList<FAQInfo> jifenbao;
        private ArrayList<FAQInfo> other;
        private ArrayList<FAQInfo> shopping;

        public ArrayList<FAQInfo> getAccount() {
            return account;
        }

        public ArrayList<FAQInfo> getJifenbao() {
            return jifenbao;
        }

        public ArrayList<FAQInfo> getOther() {
            return other;
        }

        public ArrayList<FAQInfo> getShopping() {
            return shopping;
        }

        public void setAccount(ArrayList<FAQInfo> account) {
            this.account = account;
        }

        public void setJifenbao(ArrayList<FAQInfo> jifenbao) {
            this.jifenbao = jifenbao;
        }

        public void setOther(ArrayList<FAQInfo> other) {
            this.other = other;
        }

        public void setShopping(ArrayList<FAQInfo> shopping) {
            this.shopping = shopping;
        }
    }

    /**
     * Also an inner class; content may contain the <red> and <blue> tags that FaqExpandableAdapter
     * turns into colored text, and a null or empty link means the answer is not clickable.
     */
    public class FAQInfo {
        private String content;
        private String link;
        private String title;

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Declared static, unlike the other nested classes, so it can be created without a
     * ListFAQInfo.
     */
    public static class FaqData{

        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

}
