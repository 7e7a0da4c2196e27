/*
 * Holds the three option lists a filter screen works from. Categories each carry their own
 * sub-list, while sorts and filters are flat lists. Every field starts null until its setter runs,
 * and the getters return the stored list itself.
 */
package com.xm_4399.cashback.reward.entity;

import java.io.Serializable;
import java.util.List;

public class FilterData implements Serializable{
    private List<FilterTwoEntity> category;
    private List<FilterEntity> sorts;
    private List<FilterEntity> filters;

    public List<FilterTwoEntity> getCategory() {
        return category;
    }

    public List<FilterEntity> getFilters() {
        return filters;
    }

    public List<FilterEntity> getSorts() {
        return sorts;
    }

    public void setCategory(List<FilterTwoEntity> category) {
        this.category = category;
    }

    public void setFilters(List<FilterEntity> filters) {
        this.filters = filters;
    }

    public void setSorts(List<FilterEntity> sorts) {
        this.sorts = sorts;
    }

}
