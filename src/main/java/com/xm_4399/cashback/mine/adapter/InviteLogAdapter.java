/*
 * Lists invite records as rows of invited UID and reward, reusing the share-friend row layout and
 * view IDs that the bound-user list also uses. The view lookups run once per inflated row and are
 * cached in a ViewHolder tag.
 */
package com.xm_4399.cashback.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.mine.entity.ListInviterInfo;

import java.util.ArrayList;

public class InviteLogAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<ListInviterInfo.InviteLogInfo> logs;

    public InviteLogAdapter(Context context, ArrayList<ListInviterInfo.InviteLogInfo> logs) {
        this.context = context;
        this.logs = logs;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (logs != null ? logs.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (logs != null ? logs.get(position) : position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated; a recycled one supplies its holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.activity_sharefriend_item, null);
            holder.uidView = (TextView) convertView.findViewById(R.id.sharefriend_item_uid);
            holder.rewardView = (TextView) convertView.findViewById(R.id.sharefriend_item_jifenbao);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ListInviterInfo.InviteLogInfo log = logs.get(position);

        // The UID is shown exactly as received, with no rearranging.
        holder.uidView.setText(log.getUid());
        holder.rewardView.setText(log.getReward_jifenbao());

        return convertView;
    }

    private class ViewHolder {
        private TextView uidView;  //UID
        private TextView rewardView;  //奖励
    }
}
