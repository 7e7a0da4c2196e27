/*
 * Shows each string of a list by reference as one text row. The list is read at every getCount and
 * getView call, so changes to it appear after notifyDataSetChanged. Each inflated row keeps a
 * ViewHolder in its tag, so a recycled row sets its text without another view lookup.
 */
package com.xm_4399.cashback.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xm_4399.cashback.R;

import java.util.ArrayList;

/**
 * Adapter that shows one notice line per row (the shake log ticker and the red-packet log).
 */
public class ShakeNoticeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> notices;

    public ShakeNoticeAdapter(Context context, ArrayList<String> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows instead of a NullPointerException.
        return (notices != null ? notices.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row gets a holder; recycled rows reuse the one stored in their
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_shake_notice_item, null);
            holder.noticeText = (TextView) convertView.findViewById(R.id.shake_notice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is set on every call, so a recycled row never keeps another position's notice.
        holder.noticeText.setText(notices.get(position));
        return convertView;
    }

    private class ViewHolder {
        TextView noticeText;
    }
}
