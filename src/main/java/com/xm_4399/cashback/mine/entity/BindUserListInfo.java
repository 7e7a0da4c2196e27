/*
 * Response model whose result is a list of UserListInfo entries, each pairing a uid with a
 * jifenbao value as Strings.
 */
package com.xm_4399.cashback.mine.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BindUserListInfo {
	private String code;
	private String message;
	private ArrayList<UserListInfo> result;

	public String getCode() { return code;	}
	public String getMessage() { return message; }
	public ArrayList<UserListInfo> getResult() { return result; }
	public void setCode(String scode) { this.code = scode; }
	public void setMessage(String sMessage) { this.message = sMessage; }
	public void setResult(ArrayList<UserListInfo> sResult) { this.result = sResult; }

	 /**
	  * Static and Serializable so an ArrayList of these can travel in an Intent extra.
	  * BindUserListActivity reads such a list with getSerializableExtra, and also builds one
	  * itself as a column-label row.
	  */
	 public static  class UserListInfo implements Serializable {
		 private static final long serialVersionUID = 1L;
		 private String jifenbao;
		 private String uid;

		 public String getJifenbao() { return jifenbao;	}
		 public String getUid() { return uid;	}
		 public void setJifenbao(String sJifenbao) {	this.jifenbao = sJifenbao; }
		 public void setUid(String sUid) {this.uid = sUid; }
	 }

}
