/*
 * Response model whose single result, an InviterInfo, holds invite_num, invite_reward_jifenbao and
 * an invite_log list of InviteLogInfo entries, each a uid with its reward_jifenbao. Totals and
 * per-entry rewards are separate Strings, and nothing here checks that they agree.
 */
package com.xm_4399.cashback.mine.entity;

import java.util.ArrayList;

public class ListInviterInfo {
	private String code;
	private String message;
	private InviterInfo result;

	public String getCode() { return code; }
	public String getMessage() { return message; }
	public InviterInfo getResult() { return result; }
	public void setCode(String scode) {this.code = scode;	}
	public void setMessage(String sMessage) { this.message = sMessage;}
	public void setResult(InviterInfo sResult) {this.result = sResult;}

	/**
	 * Static, so log entries can be created on their own.
	 */
	public static  class InviteLogInfo {
		private String reward_jifenbao;
		private String uid;

		public String getReward_jifenbao() { return reward_jifenbao; }
		public String getUid() { return uid; }
		public void setReward_jifenbao(String sReward_jifenbao) { this.reward_jifenbao =  sReward_jifenbao; }
		public void setUid(String sUid) { this.uid = sUid; }
	}
	/**
	 * Non-static inner class: constructing one with new needs an enclosing ListInviterInfo, as in
	 * outer.new InviterInfo().
	 */
	public  class InviterInfo {
		/**
		 * Null until set, and set independently of invite_num.
		 */
		private ArrayList<InviteLogInfo> invite_log;
		private String invite_num;
		private String invite_reward_jifenbao;

		public ArrayList<InviteLogInfo> getInvite_log() {return invite_log;}
		public String getInvite_num() { return invite_num;	}
		public String getInvite_reward_jifenbao() { return invite_reward_jifenbao;}
		public void setInvite_log(ArrayList<InviteLogInfo> sInvite_log) {this.invite_log = sInvite_log;}
		public void setInvite_num(String sInvite_num) { this.invite_num = sInvite_num;}
		public void setInvite_reward_jifenbao(String sInvite_reward_jifenbao) { this.invite_reward_jifenbao = sInvite_reward_jifenbao;}
	}
}
