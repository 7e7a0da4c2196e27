/*
 * Binds growth-value records into list rows showing title, change amount, an optional tip, time
 * and current balance. getView caches the five text views in a ViewHolder when a row is first
 * inflated, then rebinds them on every call and colours the amount by the record's numeric type.
 */
package com.xm_4399.cashback.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.mine.entity.GrowRecordInfo;

import java.util.ArrayList;

public class GrowRecordAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<GrowRecordInfo.GrowInfo> growInfos;

    public GrowRecordAdapter(Context context, ArrayList<GrowRecordInfo.GrowInfo> growInfos) {
        this.context = context;
        this.growInfos = growInfos;
    }

    @Override
    public int getCount() {
        return (growInfos != null ? growInfos.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (growInfos != null ? growInfos.get(position) : null);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.growrecord_listitem, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.growrecord_item_title);
            holder.cyclenumView = (TextView) convertView.findViewById(R.id.growrecord_item_cyclenum);
            holder.tipsView = (TextView) convertView.findViewById(R.id.growrecord_item_tip);
            holder.timeView = (TextView) convertView.findViewById(R.id.growrecord_item_time);
            holder.balanceView = (TextView) convertView.findViewById(R.id.growrecord_item_balance);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GrowRecordInfo.GrowInfo info = growInfos.get(position);
        String title = info.getTitle();
        String cyclenum = info.getCyclenum();
        String tips = info.getTips();
        String time = info.getTime();
        String balance = info.getBalance();
        String type = info.getType();

        holder.titleView.setText(title);
        holder.cyclenumView.setText(cyclenum);
        // An empty tip hides its line; a non-empty one sets VISIBLE explicitly so that a recycled
        // row which had hidden it shows it again.
        if (tips != null && tips.length() > 0) {
            holder.tipsView.setText(tips);
            holder.tipsView.setVisibility(View.VISIBLE);
        } else {
            holder.tipsView.setVisibility(View.GONE);
        }
        holder.timeView.setText(time);
        // A balance of "120" is shown after the label as "当前成长值：120".
        holder.balanceView.setText("当前成长值："+balance);

        // A null or non-integer type throws inside the try and is swallowed, leaving 0.
        int intType = 0;
        try{
            intType = Integer.valueOf(type);
        } catch (Exception e) {
        }
        // Types below 88, including unparsable ones left at 0, use my_share_num; 88 and above use
        // payment_green. Both branches set a colour, so a recycled row never keeps the previous
        // row's colour.
        if (intType < 88) {
            holder.cyclenumView.setTextColor(context.getResources().getColor(R.color.my_share_num));
        } else {
            holder.cyclenumView.setTextColor(context.getResources().getColor(R.color.payment_green));
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView titleView;//标题
        private TextView cyclenumView;//成长值
        private TextView tipsView;//导示语
        private TextView timeView;//时间
        private TextView balanceView;//当前成长值
    }
}
