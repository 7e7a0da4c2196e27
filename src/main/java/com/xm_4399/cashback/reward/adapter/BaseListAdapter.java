/*
 * Base for list adapters backed by a List: count, item lookup and position-as-id all come from
 * items, and subclasses supply only getView.
 */
package com.xm_4399.cashback.reward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表/表格较基础类：继承自BaseAdapter.
 *
 */
public abstract class BaseListAdapter<E> extends BaseAdapter {
    /**
     * Defaults to an empty list, so an adapter built with the context-only constructor reports
     * zero rows.
     */
    private List<E> items = new ArrayList<E>();

    protected Context context;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up after notifyDataSetChanged.
     */
    public BaseListAdapter(Context context, List<E> items) {
        this(context);
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public E getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever rows are inserted or removed
        // before it.
        return position;
    }
}
