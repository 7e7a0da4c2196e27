/*
 * Renders each FilterTwoEntity as an item_filter_left row that shows its type. A selected row has
 * orange text on white and any other row has black text on my_vip_gray, so the selected entry
 * stands out from the column. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.xm_4399.cashback.reward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.reward.entity.FilterTwoEntity;

import java.util.List;

public class FilterTwoAdapter extends BaseListAdapter<FilterTwoEntity> {

    /**
     * Protected, so only subclasses and classes in this package can build it.
     */
    protected FilterTwoAdapter(Context context, List<FilterTwoEntity> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the row uses default layout params instead of those in
            // the layout file.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_left, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FilterTwoEntity item = getItem(position);
        holder.titleView.setText(item.getType());
        // Text color and background are both set on each branch; a recycled row would otherwise
        // keep the selection look of its previous item.
        if (item.isSelected()) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.orange));
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.my_vip_gray));
        }

        return convertView;
    }

    static class ViewHolder {
        LinearLayout rootView;
        TextView titleView;

        ViewHolder(View view) {
            rootView = (LinearLayout) view.findViewById(R.id.ll_root_view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
