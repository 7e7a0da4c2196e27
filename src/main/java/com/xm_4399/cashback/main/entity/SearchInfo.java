package com.xm_4399.cashback.main.entity;

import java.util.ArrayList;

/**
 * Search suggestions {"result":[["word","count"],...]}. Element 0 of each pair is the word.
 */
public class SearchInfo {

	private ArrayList<ArrayList<String>> result;

	public ArrayList<ArrayList<String>> getResult() {
		return result;
	}
}
