/*
 * Shows a list of VIP notice titles, one text row per notice. getView inflates the notice row only
 * when no recycled view is given, paints it white, and caches its single text view in a ViewHolder
 * tag.
 */
package com.xm_4399.cashback.mine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.mine.entity.MyVipInfo;

import java.util.ArrayList;

public class ShakeNoticeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyVipInfo.VipNoticeInfo> notices;  //VIP须知

    public ShakeNoticeAdapter(Context context, ArrayList<MyVipInfo.VipNoticeInfo> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (notices != null ? notices.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (notices != null ? notices.get(position) : position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.activity_shake_notice_item, null);
            holder.noticeText = (TextView) convertView.findViewById(R.id.shake_notice);  //须知显示
            // The background is set only when a row is inflated, so recycled rows keep it.
            convertView.setBackgroundColor(Color.WHITE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //VIP须知显示
        if (notices != null && notices.get(position) != null && notices.get(position).getTitle() != null) {
            holder.noticeText.setText(notices.get(position).getTitle());
        }

        return convertView;
    }

    private class ViewHolder {  //摇一摇ViewHolder
        TextView noticeText;
    }
}
