/*
 * Feeds a list of MyAppInfo entries to an Android list, drawing each row from an inflated item
 * layout that shows the app's icon and name. getView reuses recycled rows through a holder kept in
 * the view tag, so the findViewById lookups run only when a row is first inflated. The list passed
 * to the constructor is kept by reference and read on every getCount and getView call.
 */
package com.xm_4399.cashback.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.settings.entity.MyAppInfo;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyAppInfo> apps;

    /**
     * Caches the two child views of one row so a recycled row can be rebound without searching its
     * layout again.
     */
    private class AppViewHolder {
        private ImageView iconView;
        private TextView nameView;
    }

    public AppListAdapter(Context context, ArrayList<MyAppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // A null convertView means the list has no recycled row to offer, so a new one is inflated
        // and its holder is attached as the tag.
        if (convertView == null) {
            holder = new AppViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.settings_market_pop_item, null);
            holder.iconView = (ImageView)convertView.findViewById(R.id.settings_market_pop_item_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.settings_market_pop_item_name);
            convertView.setTag(holder);
        } else {
            // Assumes every recycled row came from this adapter and so carries an AppViewHolder
            // tag; any other tag would fail the cast.
            holder = (AppViewHolder)convertView.getTag();
        }
        MyAppInfo item = apps.get(position);
        holder.iconView.setImageDrawable(item.getAppIcon());
        holder.nameView.setText(item.getAppName());
        return convertView;
    }
}
