/*
 * Lists category names in the grid of the sort popup, reading the list by reference. The row at
 * position selected gets the check frame and orange text, and every other row gets the plain frame
 * and gray text. The caller sets selected and then refreshes the grid for the change to show.
 */
package com.xm_4399.cashback.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.main.entity.ListSortInfo.SortInfo;

import java.util.ArrayList;

/**
 * Category grid of the sort detail popup; the selected category is framed in orange.
 */
public class SortPopupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SortInfo> categories;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first category is framed until setSelected changes it; the grid redraws
	 * only after notifyDataSetChanged or a new adapter.
	 */
	private int selected = 0;

	public SortPopupAdapter(Context context, ArrayList<SortInfo> categories) {
		this.context = context;
		this.categories = categories;
		inflater = LayoutInflater.from(context);
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sort_popup_adapter_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.sort_popup_adapter_text);
		tv.setText(categories.get(position).getName());
		// Same styles as SortDetailActivity.updateRadioStyles.
		if (position == selected) {
			tv.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
			tv.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
		} else {
			tv.setBackgroundResource(R.drawable.sortdetail_small_frame);
			tv.setTextColor(context.getResources().getColor(R.color.my_sort_gray));
		}
		return convertView;
	}
}
