/*
 * Renders sort options in a grid. The selected option is highlighted, and the price option gets an
 * icon that shows the current sort direction. Callers set selectedIndex, sortOrder and showDivider
 * and then redraw. getView reads only these fields and the list.
 */
package com.xm_4399.cashback.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.main.entity.ListSortInfo.SortInfo;

import java.util.ArrayList;

/**
 * 
 * @ClassName: SortAdapter
 * @Description: 排序选择适配器
 * 
 */
public class SortAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SortInfo> sorts;
	private LayoutInflater inflater;
	/**
	 * Index of the highlighted option; it starts at the first option.
	 */
	private int selectedIndex = 0;
	/**
	 * Price direction: 1 and 2 pick the low and high icons, and any other value picks the neutral
	 * icon.
	 */
	private int sortOrder = 0;
	private boolean showDivider = false;
	
	public SortAdapter(Context context, ArrayList<SortInfo> sorts) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.sorts = sorts;
	}

	public int getSortOrder() {
		return sortOrder;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	@Override
	public int getCount() {
		return sorts != null && sorts.size() > 0 ? sorts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return sorts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is not reused, so no holder is
		// kept.
		View view = inflater.inflate(
				R.layout.activity_search_result_sequence_griditem, null);
		TextView tv = (TextView) view
				.findViewById(R.id.search_result_seq_item_text);
		View line = view.findViewById(R.id.search_result_seq_item_line);

		String name = sorts.get(position).getName();
		tv.setText(name);
		// With dividers on, every option except the last shows its line. With dividers off, the
		// line keeps whatever visibility the layout gives it.
		if (showDivider) {
			if (sorts == null || position != sorts.size() - 1) {
				line.setVisibility(View.VISIBLE);
			} else {
				line.setVisibility(View.GONE);
			}
		}
		if (position == selectedIndex) {
			tv.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
			// The price option is matched by its display name 价格 and gets a right-side icon, while
			// other options have their compound drawables cleared. Example: if it is selected with
			// sortOrder 2, search_pri_high is shown.
			if ("价格".equals(name)) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.search_pri_default);
				if (sortOrder == 1) {
					drawable = context.getResources().getDrawable(R.drawable.search_pri_low);
				} else if (sortOrder == 2) {
					drawable = context.getResources().getDrawable(R.drawable.search_pri_high);
				}
				// setCompoundDrawables draws nothing without bounds, so the drawable is sized to
				// its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv.setCompoundDrawables(null, null, drawable, null);
				tv.setCompoundDrawablePadding(CommonUtils.dipToPx(context, 3));
			} else {
				tv.setCompoundDrawables(null, null, null, null);
			}
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.my_sort_gray));
			// An unselected price option always shows the neutral icon, whatever sortOrder holds.
			if ("价格".equals(name)) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.search_pri_default);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv.setCompoundDrawables(null, null, drawable, null);
				tv.setCompoundDrawablePadding(CommonUtils.dipToPx(context, 3));
			} else {
				tv.setCompoundDrawables(null, null, null, null);
			}
		}
		return view;
	}

}
