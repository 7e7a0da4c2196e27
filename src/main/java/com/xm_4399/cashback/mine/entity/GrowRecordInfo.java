/*
 * Response model with a code, a message and a list of GrowInfo records. Each record keeps balance,
 * cyclenum, time, tips, title and type as raw Strings, so sorting by time or doing arithmetic on
 * balance means parsing them first.
 */
package com.xm_4399.cashback.mine.entity;

import java.util.ArrayList;

public class GrowRecordInfo {

        private String code;
        private String message;
        /**
         * Null if the response carried no list, which is a different case from an empty list.
         */
        private ArrayList<GrowInfo> result;

        public String getCode() {return code;}
        public String getMessage() { return message;}
        public ArrayList<GrowInfo> getResult() { return result;}
        public void setCode(String scode) { this.code = scode; }
        public void setMessage(String sMessage) { this.message = sMessage; }
        public void setResult(ArrayList<GrowInfo> sResult) { this.result = sResult;  }

         /**
          * Static nested, so records can be built directly without an outer GrowRecordInfo.
          */
         public static class GrowInfo {
             private String balance;
             private String cyclenum;
             private String time;
             private String tips;
             private String title;
             private String type;

             public String getBalance() { return balance;}
             public String getCyclenum() { return cyclenum;}
             public String getTime() { return time;}
             public String getTips() { return tips;}
             public String getTitle() { return title;}
             public String getType() { return type;}
             public void setBalance(String sBalance) { this.balance=sBalance;}
             public void setCyclenum(String sCyclenum) { this.cyclenum=sCyclenum;}
             public void setTime(String sTime) { this.time=sTime;}
             public void setTips(String sTips) { this.tips=sTips;}
             public void setTitle(String sTitle) { this.title=sTitle;}
             public void setType(String sType) { this.type=sType;}
         }

}
