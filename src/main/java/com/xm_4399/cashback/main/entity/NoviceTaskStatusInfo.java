package com.xm_4399.cashback.main.entity;

/**
 * The new_hand_task_status reply {code,result:{status}}. code "200" carries a status, "300"
 * means the user may not take part.
 */
public class NoviceTaskStatusInfo {

	private String code;
	private TaskStatusInfo result;

	public String getCode() {
		return code;
	}

	public TaskStatusInfo getResult() {
		return result;
	}

	/**
	 * status is the task step as a string; "2" means finished.
	 */
	public static class TaskStatusInfo {

		private String status;

		public String getStatus() {
			return status;
		}
	}
}
