/*
 * Feeds a grid of nav cells from a list it keeps by reference, so the caller must call
 * notifyDataSetChanged or reset the adapter after changing that list. Each cell shows the nav's
 * name, and shows its icon only when the icon string starts with "http". The cell whose position
 * equals selected gets the orange text and underline, and every other cell gets gray text and a
 * hidden underline.
 */
package com.xm_4399.cashback.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.entity.ListHomeInfo.HomeNav;

import java.util.ArrayList;

/**
 * Grid of navigation cells: name, an icon when the nav's icon is a URL, and the selected cell
 * in orange with an underline.
 */
public class HomeNavAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HomeNav> navs;
	private LayoutInflater inflater;
	/**
	 * Defaults to 0, which highlights the first cell; a negative value highlights none, because no
	 * position matches it.
	 */
	private int selected = 0;

	public HomeNavAdapter(Context context, ArrayList<HomeNav> navs) {
		this.context = context;
		this.navs = navs;
		inflater = LayoutInflater.from(context);
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return navs != null ? navs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return navs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All ids are 0, so the grid cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_nav_adapter_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.home_nav_adapter_icon);
		TextView name = (TextView) convertView.findViewById(R.id.home_nav_adapter_name);
		View line = convertView.findViewById(R.id.home_nav_adapter_line);

		HomeNav nav = navs.get(position);
		name.setText(nav.getName());
		// The FAQ tabs carry a category number as icon, the home nav an image URL.
		String iconUrl = nav.getIcon();
		// A null icon or one that does not start with "http" hides the image, which also clears an
		// icon left over in a recycled cell.
		if (iconUrl != null && iconUrl.startsWith("http")) {
			icon.setVisibility(View.VISIBLE);
			((CBApplication) context.getApplicationContext()).getImageLoader().displayImage(iconUrl, icon, 0);
		} else {
			icon.setVisibility(View.GONE);
		}
		// Both branches set the color and the underline, because a recycled cell may still show
		// the state of another position.
		if (position == selected) {
			name.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
			line.setVisibility(View.VISIBLE);
		} else {
			name.setTextColor(context.getResources().getColor(R.color.my_sort_gray));
			line.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
