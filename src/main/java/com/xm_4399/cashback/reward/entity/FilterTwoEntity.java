/*
 * Models one category of a two-level filter: a type label, the options under it, which option is
 * picked, and whether the category itself is selected.
 */
package com.xm_4399.cashback.reward.entity;

import java.io.Serializable;
import java.util.List;

public class FilterTwoEntity implements Serializable{
    private String type;
    private List<FilterEntity> list;
    /**
     * Stays null until setSelectedFilterEntity runs; neither constructor sets it, and nothing
     * checks that it is one of the entries in list.
     */
    private FilterEntity selectedFilterEntity;
    /**
     * Defaults to false, and setSelected is its only writer.
     */
    private boolean isSelected;

    public FilterTwoEntity(){

    }

    public FilterTwoEntity(String type, List<FilterEntity> list) {
        this.type = type;
        this.list = list;
    }

    public List<FilterEntity> getList() {
        return list;
    }

    public FilterEntity getSelectedFilterEntity() {
        return selectedFilterEntity;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setList(List<FilterEntity> list) {
        this.list = list;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setSelectedFilterEntity(FilterEntity selectedEntity) {
        this.selectedFilterEntity = selectedEntity;
    }

    public void setType(String type) {
        this.type = type;
    }
}
