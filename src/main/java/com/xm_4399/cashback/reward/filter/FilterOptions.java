/*
 * Builds fixed option lists for the filter UI: four categories, two sort choices and six
 * countries, each made of label and value pairs. Every call creates new lists.
 */
package com.xm_4399.cashback.reward.filter;

import com.xm_4399.cashback.reward.entity.FilterEntity;
import com.xm_4399.cashback.reward.entity.FilterTwoEntity;

import java.util.ArrayList;
import java.util.List;

public class FilterOptions {
    /**
     * Calls getCountries once per category, so each of the four categories gets its own list of
     * new entities and none are shared between them.
     */
    public static List<FilterTwoEntity> getCategories() {
        List<FilterTwoEntity> categories = new ArrayList<FilterTwoEntity>();
        categories.add(new FilterTwoEntity("风景", getCountries()));
        categories.add(new FilterTwoEntity("建筑", getCountries()));
        categories.add(new FilterTwoEntity("动物", getCountries()));
        categories.add(new FilterTwoEntity("植物", getCountries()));
        return categories;
    }

    /**
     * Sort values are the strings "1" and "2", in that order.
     */
    public static List<FilterEntity> getSortOptions() {
        List<FilterEntity> sortOptions = new ArrayList<FilterEntity>();
        sortOptions.add(new FilterEntity("排序从高到低", "1"));
        sortOptions.add(new FilterEntity("排序从低到高", "2"));
        return sortOptions;
    }

    /**
     * Values run from "1" to "6" in list order, so an entry's value is its index plus one.
     */
    public static List<FilterEntity> getCountries() {
        List<FilterEntity> countries = new ArrayList<FilterEntity>();
        countries.add(new FilterEntity("中国", "1"));
        countries.add(new FilterEntity("美国", "2"));
        countries.add(new FilterEntity("英国", "3"));
        countries.add(new FilterEntity("德国", "4"));
        countries.add(new FilterEntity("西班牙", "5"));
        countries.add(new FilterEntity("意大利", "6"));
        return countries;
    }
}
