/*
 * Shows a list of ShakeChanceInfo entries as rows of a name and a status text, both coloured by
 * the entry's status code. Two LinearLayout parameter objects are built once in the constructor
 * and applied to every bound row, so all rows split their width the same way. Views are reused
 * through a holder kept in the row's tag.
 */
package com.xm_4399.cashback.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.main.entity.ShakeIndexInfo.ShakeChanceInfo;

import java.util.ArrayList;

/**
 * 
 * 
 * @ClassName: ShakeChanceAdapter
 * @Description: 摇一摇抽奖机会列表适配器
 * 
 */
public class ShakeChanceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ShakeChanceInfo> chances;
	private ViewGroup.LayoutParams wideParams;
	private ViewGroup.LayoutParams narrowParams;
	
	public ShakeChanceAdapter(Context context, ArrayList<ShakeChanceInfo> chances) {
		this.context = context;
		this.chances = chances;
		
		// Zero width with weights 2 and 1 gives the name two thirds of the row and the status one
		// third, both 20dp tall.
		wideParams = new LinearLayout.LayoutParams(0, CommonUtils.dipToPx(context, 20), 2.0f);
		narrowParams = new LinearLayout.LayoutParams(0, CommonUtils.dipToPx(context, 20), 1.0f);
	}
	
	@Override
	public int getCount() {
		return chances != null ? chances.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With no list, the position itself is returned, boxed as an Integer.
		return chances != null ? chances.get(position) : Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShakeChanceViewHolder holder;
		if (convertView == null) {
			holder = new ShakeChanceViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_shake_chance_item, null);
			holder.nameView = (TextView)convertView.findViewById(R.id.shake_chance_name);
			holder.statusView = (TextView)convertView.findViewById(R.id.shake_chance_status);
			convertView.setTag(holder);
		} else {
			holder = (ShakeChanceViewHolder) convertView.getTag();
		}
		
		// The parameters are applied on every bind, for new and recycled rows alike.
		holder.nameView.setLayoutParams(wideParams);
		holder.statusView.setLayoutParams(narrowParams);
		
		ShakeChanceInfo item = chances.get(position);
		// A null entry skips the colour and text updates.
		if (item != null) {
			String status = item.getStatus();
			// Status "0" and "1" each map to their own colour, and any other value, null included,
			// uses the third. The name and status always share one colour.
			if ("0".equals(status)) {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.my_shake_chance_status_2));
				holder.statusView.setTextColor(context.getResources().getColor(R.color.my_shake_chance_status_2));
			} else if ("1".equals(status)) {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.my_shake_chance_status_1));
				holder.statusView.setTextColor(context.getResources().getColor(R.color.my_shake_chance_status_1));
			} else {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.my_shake_chance_status_3));
				holder.statusView.setTextColor(context.getResources().getColor(R.color.my_shake_chance_status_3));
			}
			
			holder.nameView.setText(item.getName());
			holder.statusView.setText(item.getStatus_text());
		}
		
		return convertView;
	}

	private class ShakeChanceViewHolder {
		TextView nameView;
		TextView statusView;
	}
}
