package com.xm_4399.cashback.reward.entity;

import java.io.Serializable;

/**
 * One filter option: key is the label shown, value what it stands for. isSelected stays false.
 */
public class FilterEntity implements Serializable {
    private String key;
    private String value;
    private boolean isSelected;

    public FilterEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
