/*
 * Binds incoming jifenbao records into payment_item rows showing reason, formatted time, a
 * plus-signed amount with its unit, and the resulting balance. getView inflates the layout only
 * when no recycled view is given and caches its five text views in a ViewHolder tag. The list must
 * be non-null because getCount and getView use it directly.
 */
package com.xm_4399.cashback.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.mine.entity.ArrPaymentInInfo;

import java.util.List;

public class PaymentInAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ArrPaymentInInfo.PayMentInInfo> payments;

    public PaymentInAdapter(Context context, List<ArrPaymentInInfo.PayMentInInfo> payments) {
        inflater = LayoutInflater.from(context);
        this.payments = payments;
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public Object getItem(int position) {
        return payments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's ID is its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.payment_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.payment_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.payment_time);
            holder.numView = (TextView) convertView.findViewById(R.id.payment_num);
            holder.numUnitView = (TextView) convertView.findViewById(R.id.payment_num_unit);
            holder.balanceView = (TextView) convertView.findViewById(R.id.payment_balance);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(payments.get(position).getReason());
        long date = 0;
        try {
            // create_at is treated as seconds and scaled to milliseconds, e.g. "1500000000"
            // becomes 1500000000000. A value that fails to parse is swallowed and leaves 0, which
            // formatDateTime still receives.
            date = Long.valueOf(payments.get(position).getCreate_at()) * 1000;
        } catch(Exception e) {
        }
        String createTime = CommonUtils.formatDateTime(date);
        holder.timeView.setText(createTime);
        // A change of "50" shows as "+50".
        holder.numView.setText("+" + payments.get(position).getJifenbao_chg());
        // The unit label is made visible on every bind of an incoming row.
        holder.numUnitView.setVisibility(View.VISIBLE);
        // The balance sits between a fixed label and the unit, e.g. "当前余额：300集分宝".
        holder.balanceView.setText("当前余额：" + payments.get(position).getUser_jifenbao() +"集分宝");

        return convertView;
    }

    private class ViewHolder {
        TextView nameView, timeView, numView, numUnitView, balanceView;
    }
}
