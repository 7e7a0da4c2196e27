package com.xm_4399.cashback.reward.view.SmoothListView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.reward.entity.FilterData;

/**
 * The three-tab filter bar of the red-packet list, with a count on the first two tabs and a
 * message line under the tabs for an empty or failed tab.
 */
public class FilterView extends LinearLayout implements View.OnClickListener {

	public interface OnFilterClickListener {
		void onFilterClick(int position);
	}

	private TextView[] tabs = new TextView[3];
	private View[] indicators = new View[3];
	private String[] names;
	private View stickyShadow;
	private TextView noDataText;
	private OnFilterClickListener onFilterClickListener;
	private Activity activity;
	private FilterData filterData;

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.filter_view, this, true);
		names = getResources().getStringArray(R.array.h6_filter_tabs);
		tabs[0] = (TextView) findViewById(R.id.filter_view_tab_0);
		tabs[1] = (TextView) findViewById(R.id.filter_view_tab_1);
		tabs[2] = (TextView) findViewById(R.id.filter_view_tab_2);
		indicators[0] = findViewById(R.id.filter_view_indicator_0);
		indicators[1] = findViewById(R.id.filter_view_indicator_1);
		indicators[2] = findViewById(R.id.filter_view_indicator_2);
		stickyShadow = findViewById(R.id.filter_view_shadow);
		noDataText = (TextView) findViewById(R.id.filter_view_no_data);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setText(names[i]);
			tabs[i].setTag(i);
			tabs[i].setOnClickListener(this);
		}
		setTabStatus(0);
	}

	/**
	 * Kept only; the bar shows no filter lists.
	 */
	public void setFilterData(Activity activity, FilterData filterData) {
		this.activity = activity;
		this.filterData = filterData;
	}

	/**
	 * Selects tab 0..2; any other index leaves the bar as it is.
	 */
	public void setTabStatus(int index) {
		if (index < 0 || index >= tabs.length) {
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			boolean selected = i == index;
			tabs[i].setTextColor(getResources().getColor(selected ? R.color.h6_filter_selected : R.color.h6_filter_normal));
			indicators[i].setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Counts on the tabs: the claimable count (total_status_1) on the first tab, total_status_2
	 * on the second. A null count shows the name alone.
	 */
	public void setTagText(String totalStatus2, String totalStatus1) {
		tabs[0].setText(withCount(names[0], totalStatus1));
		tabs[1].setText(withCount(names[1], totalStatus2));
	}

	private String withCount(String name, String count) {
		if (count == null || count.length() == 0) {
			return name;
		}
		return name + "(" + count + ")";
	}

	/**
	 * Shows or hides the message line. isEmpty true: the tab loaded and has no packets; false: the
	 * tab could not be loaded.
	 */
	public void setNoDataView(int visibility, boolean isEmpty, int tabIndex) {
		if (isEmpty) {
			noDataText.setText(R.string.h6_filter_no_data);
		} else {
			noDataText.setText(R.string.net_connect_failed);
		}
		noDataText.setVisibility(visibility);
	}

	/**
	 * While stuck at the top of the list the bar casts a shadow.
	 */
	public void setStickyTop(boolean sticky) {
		stickyShadow.setVisibility(sticky ? View.VISIBLE : View.GONE);
	}

	public void setOnFilterClickListener(OnFilterClickListener listener) {
		onFilterClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		setTabStatus(position);
		if (onFilterClickListener != null) {
			onFilterClickListener.onFilterClick(position);
		}
	}
}
