package com.xm_4399.cashback.reward.entity;

import java.util.ArrayList;

/**
 * The hongbao_list reply {result:{data:[{id,link,source,jifenbao,tag,memo,status,pic}]}}.
 */
public class RewardEntity {

    private RewardResult result;

    public RewardResult getResult() {
        return result;
    }

    public static class RewardResult {
        private ArrayList<RewardInfo> data;

        public ArrayList<RewardInfo> getData() {
            return data;
        }
    }

    /**
     * One red packet. status "1" can be opened, "2" is shown with a green tag, and "3" is set
     * here once it has been opened, together with a jifenbao text that tells what it gave.
     */
    public static class RewardInfo {
        private String id;
        private String link;
        private String source;
        private String jifenbao;
        private String tag;
        private String memo;
        private String status;
        private String pic;

        public String getId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        public String getSource() {
            return source;
        }

        public String getJifenbao() {
            return jifenbao;
        }

        public String getTag() {
            return tag;
        }

        public String getMemo() {
            return memo;
        }

        public String getStatus() {
            return status;
        }

        public String getPic() {
            return pic;
        }

        public void setJifenbao(String jifenbao) {
            this.jifenbao = jifenbao;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
