/*
 * Binds a list of ActivitiesInfo entries to ListView rows, each with an icon, an optional title
 * and a description. Rows are reused through a holder kept in the view's tag. Remote icons go
 * through the application's shared ImageLoaderHelper.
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
import com.xm_4399.cashback.common.ImageLoaderHelper;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.entity.ListActivitiesInfo.ActivitiesInfo;

import java.util.ArrayList;

/**
 * 
 * @ClassName: ActivitiesAdapter
 * @Description: 赚集分列表适配器
 * 
 */
public class ActivitiesAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ActivitiesInfo> activities;
	private CBApplication app;
	private ImageLoaderHelper imageLoader;
	
	public ActivitiesAdapter(Context context, ArrayList<ActivitiesInfo> activities) {
		app = (CBApplication) context.getApplicationContext();
		this.context = context;
		this.activities = activities;
		imageLoader = app
				.getImageLoader();
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so the list asks for no positions.
		return activities != null && activities.size() > 0 ? activities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivitiesViewHolder holder;
		// A new row inflates the layout and caches its three child views in a holder. A recycled
		// row gets its holder back from the tag.
		if (convertView == null) {
			holder = new ActivitiesViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_earnjifen_item, null);
			holder.iconView = (ImageView)convertView.findViewById(R.id.earnjifen_list_icon);
			holder.titleView = (TextView)convertView.findViewById(R.id.earnjifen_list_title);
			holder.descView = (TextView)convertView.findViewById(R.id.earnjifen_list_msg);
			convertView.setTag(holder);
		} else {
			holder = (ActivitiesViewHolder) convertView.getTag();
		}

		ActivitiesInfo item = activities.get(position);
		String icon_url = item.getIcon_url();
		// Two fixed marker values select bundled drawables instead of a network load. Any other
		// non-empty URL is fetched by the loader. A null or empty URL leaves the icon untouched.
		if ("jifen_icon_url".equals(icon_url)) {
			holder.iconView.setImageResource(R.drawable.home_task);
		} else if ("nodata_icon_url".equals(icon_url)) {
			holder.iconView.setImageResource(R.drawable.earnicon_nodata);
		} else {
			if (icon_url != null && icon_url.length() > 0) {
				imageLoader.displayImage(icon_url, holder.iconView, 0);
			}
		}
		// The title is set to GONE rather than left blank, so a missing title takes no space in
		// the row.
		if(item.getTitle()!=null && item.getTitle().length()>0){
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(item.getTitle());
		} else {
			holder.titleView.setVisibility(View.GONE);
		}
		
		holder.descView.setText(item.getDescription());

		return convertView;
	}
	
	private class ActivitiesViewHolder {
		ImageView iconView;//图标
		TextView titleView;// 标题
		TextView descView;// 描述
	}

}
