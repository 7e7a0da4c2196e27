/*
 * Feeds a list view with bound-user rows, one per entry of the given list, each showing a user ID
 * and a jifenbao value. getView inflates the share-friend row layout only when no recycled view is
 * passed in, and caches its two text views in a ViewHolder stored as the view's tag, so later
 * calls only rebind text. The list is kept by reference, not copied.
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
import com.xm_4399.cashback.mine.entity.BindUserListInfo;

import java.util.ArrayList;

public class BindUserAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BindUserListInfo.UserListInfo> infos;

    public BindUserAdapter(Context context, ArrayList<BindUserListInfo.UserListInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return (infos != null ? infos.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (infos != null ? infos.get(position) : position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its views; a recycled row brings its
        // holder back through the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.activity_sharefriend_item, null);
            holder.uidView = (TextView) convertView.findViewById(R.id.sharefriend_item_uid);
            holder.jifenbaoView = (TextView) convertView.findViewById(R.id.sharefriend_item_jifenbao);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BindUserListInfo.UserListInfo info = infos.get(position);
        // A null entry leaves the recycled row showing whatever it last displayed.
        if (info != null) {
            //设置UID
            if ("授权过的ID".equals(info.getUid())) {
                holder.uidView.setText(info.getUid());
            } else {
                holder.uidView.setText(CommonUtils.rearrangeCode(info.getUid()));
            }
            holder.jifenbaoView.setText(info.getJifenbao());
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView uidView;  //UID
        private TextView jifenbaoView;  //集分宝
    }
}
