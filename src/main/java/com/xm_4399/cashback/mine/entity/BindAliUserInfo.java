/*
 * Response model for the bind_ali_user request. BindUserActivity parses the reply into it,
 * compares code with "200", shows message, and passes the AliUserInfo result with UserPrefs to
 * GetUserInfoService.saveAliUserInfo. Every field, including numeric-looking ones, is kept as a
 * String.
 */
package com.xm_4399.cashback.mine.entity;

import java.io.Serializable;

public class BindAliUserInfo {

        private String code;
        private String message;
        /**
         * Null when the reply has no result. BindUserActivity then skips saving user info, but
         * still runs the rest of its success path when code is "200".
         */
        private AliUserInfo result;

        public String getCode() { return code;}
        public String getMessage() { return message;}
        public AliUserInfo getResult() { return result;}
        public void setCode(String scode) { this.code=scode;}
        public void setMessage(String sMessage) { this.message=sMessage;}
        public void setResult(AliUserInfo sResult) { this.result=sResult;}



        /**
         * Declared as a non-static inner class. Creating one with new therefore needs an enclosing
         * BindAliUserInfo, as in outer.new AliUserInfo().
         */
        public class AliUserInfo implements Serializable {

            /**
             * Fixed serialization version for this Serializable class. Keep it unchanged while
             * serialized instances are expected to stay readable.
             */
            private static final long serialVersionUID = 1L;
            private String alipay;
            private String growth_value;
            private String invite_id;
            private String jifenbao;
            private String message_num;
            private String need_bind_phone;
            private String nick;
            private String phone;
            private String portrait;
            private String token;
            private String user_id;
            private String vip_level;


            public String getAlipay() { return alipay;}
            public String getGrowth_value() { return growth_value;}
            public String getInvite_id() { return invite_id;}
            public String getJifenbao() { return jifenbao;}
            public String getMessage_num() { return message_num;}
            public String getNeed_bind_phone() { return need_bind_phone;}
            public String getNick() { return nick;}
            public String getPhone() { return phone;}
            public String getPortrait() { return portrait;}
            public String getToken() { return token;}
            public String getUser_id() { return user_id;}
            public String getVip_level() { return vip_level;}

            public void setAlipay(String sAlipay) { this.alipay=sAlipay;}
            public void setGrowth_value(String sGrowth_value) { this.growth_value=sGrowth_value;}
            public void setInvite_id(String sInvite_id) { this.invite_id=sInvite_id;}
            public void setJifenbao(String sJifenbao) { this.jifenbao=sJifenbao;}
            public void setMessage_num(String sMessage_num) { this.message_num=sMessage_num;}
            public void setNeed_bind_phone(String sNeed_bind_phone) { this.need_bind_phone=sNeed_bind_phone;}
            public void setNick(String sNick) { this.nick=sNick;}
            public void setPhone(String sPhone) { this.phone=sPhone;}
            public void setPortrait(String sPortrait) { this.portrait=sPortrait;}
            public void setToken(String sToken) { this.token=sToken;}
            public void setUser_id(String sUser_id) { this.user_id=sUser_id;}
            public void setVip_level(String sVip_level) { this.vip_level=sVip_level;}
        }
}
