/*
 * Binds withdrawal records into payment_item rows with a title built from the status, formatted
 * time and a minus-signed amount coloured green. getView inflates the layout only when no recycled
 * view is given, caches three text views in a ViewHolder, then maps the record's status string to
 * the title text. The list must be non-null because it is used directly.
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
import com.xm_4399.cashback.mine.entity.ArrPaymentOutInfo;

import java.util.List;

public class PaymentOutAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ArrPaymentOutInfo.PayMentOutInfo> payments;
    private Context context;

    public PaymentOutAdapter(Context context, List<ArrPaymentOutInfo.PayMentOutInfo> payments) {
        inflater = LayoutInflater.from(context);
        this.payments = payments;
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.payment_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.payment_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.payment_time);
            holder.numView = (TextView) convertView.findViewById(R.id.payment_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String status = payments.get(position).getStatus();
        // Starts empty, so a null status or any status other than "0", "1" or "2" shows a blank
        // title.
        String nameContent = "";
        if (status != null && status.equals("0")) {
            nameContent = "提现（提现中）";
        } else if (status != null && status.equals("1")) {
            nameContent = "提现（提现成功）";
        } else if(status != null && status.equals("2")) {
            nameContent = "提现（" + payments.get(position).getReason() + "）";
        }

        holder.nameView.setText(nameContent);
        // A marquee text view only scrolls while selected, so this lets a long title scroll if the
        // layout sets marquee.
        holder.nameView.setSelected(true);

        long date = 0;
        try {
            // Seconds scaled to milliseconds as in the incoming list; a parse failure leaves 0.
            date = Long.valueOf(payments.get(position).getCreate_at()) * 1000;
        }catch(Exception e) {};
        String createTime = CommonUtils.formatDateTime(date);
        holder.timeView.setText(createTime);
        holder.numView.setText("-" + payments.get(position).getJifenbao());
        // The amount colour is set on every bind, so recycled rows stay green.
        holder.numView.setTextColor(context.getResources().getColor(R.color.payment_green));

        return convertView;
    }

    private class ViewHolder {
        TextView nameView, timeView, numView;
    }
}
