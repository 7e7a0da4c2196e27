/*
 * Renders each FilterEntity as an item_filter_one row that shows its key, in orange when the
 * entity is selected and in black otherwise. Rows are reused through a ViewHolder kept in the
 * view's tag, so lookups run once per inflated row.
 */
package com.xm_4399.cashback.reward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.reward.entity.FilterEntity;

import java.util.List;

public class FilterOneAdapter extends BaseListAdapter<FilterEntity> {

    /**
     * Protected, so only subclasses and classes in this package can build it.
     */
    protected FilterOneAdapter(Context context, List<FilterEntity> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the row uses default layout params instead of those in
            // the layout file.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_one, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FilterEntity item = getItem(position);
        holder.titleView.setText(item.getKey());
        // Both branches set the color because a recycled row would otherwise keep the color of the
        // item it showed before.
        if (item.isSelected()) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView titleView;

        ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
