/*
 * Mirrors the response to opening a red packet: a code and message plus a result that holds the
 * jifenbao amount and a tips string, all kept as Strings.
 */
package com.xm_4399.cashback.reward.entity;

/** 开红包信息 */

public class OpenHongbaoEntity {
	private String code;
	private String message;
	private OpenHongbaoResult result;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public OpenHongbaoResult getResult() {
		return result;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(OpenHongbaoResult result) {
		this.result = result;
	}

	/**
	 * Declared as an inner class, not a static one, so each OpenHongbaoResult needs an enclosing
	 * OpenHongbaoEntity to be created.
	 */
	public class OpenHongbaoResult {
		private String jifenbao;
		private String tips;

		/* getters */
		public String getJifenbao() {
			return jifenbao;
		}

		public String getTips() {
			return tips;
		}

		public void setJifenbao(String jifenbao) {
			this.jifenbao = jifenbao;
		}

		public void setTips(String tips) {
			this.tips = tips;
		}

	}
}
