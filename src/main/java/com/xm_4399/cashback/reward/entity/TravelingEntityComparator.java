/*
 * Orders TravelingEntity objects by rank from highest to lowest; for example, ranks 2 and 5 sort 5
 * first.
 */
package com.xm_4399.cashback.reward.entity;

import java.util.Comparator;

public class TravelingEntityComparator implements Comparator<TravelingEntity> {

	@Override
	public int compare(TravelingEntity left, TravelingEntity right) {
		return right.getRank() - left.getRank();
	}
}
