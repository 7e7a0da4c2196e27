package com.xm_4399.cashback.reward.entity;

/**
 * An entry ranked by TravelingEntityComparator; rank is the only value it reads.
 */
public class TravelingEntity {
    private int rank;

    public int getRank() {
        return rank;
    }
}
