package com.xm_4399.cashback.main.entity;

import java.util.List;

/**
 * The goods_small_category reply {"data":[{"id","name"}]}. Gson fills data with an ArrayList.
 */
public class ListSortInfo {

	private List<SortInfo> data;

	public List<SortInfo> getData() {
		return data;
	}

	/**
	 * A category from the server (id, name) or a sort tab built by hand (name, type). type is
	 * never in the reply.
	 */
	public static class SortInfo {

		private String id;
		private String name;
		private String type;

		public void setName(String name) {
			this.name = name;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}
	}
}
