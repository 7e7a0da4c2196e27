package com.xm_4399.cashback.main.entity;

/**
 * Database row, one per user: the novice task step reached and when it started (ms, 0 when
 * not timed). Columns are the field names, so rows are looked up with "userId = " + id.
 */
public class NoviceTaskStepInfo {

	private String userId;
	private int step;
	private long startTime;

	public NoviceTaskStepInfo() {
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getStep() {
		return step;
	}
}
