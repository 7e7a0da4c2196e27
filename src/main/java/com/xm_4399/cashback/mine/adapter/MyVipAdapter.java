/*
 * Renders a VIP level table in which each row is a list of strings giving level, title and
 * message, and row 0 is the header. setHighlight chooses which data row is coloured orange.
 * getView styles the header gray, data rows white and the chosen row orange, then fills the three
 * columns. The header's text colours are read from the freshly inflated layout and saved in the
 * holder, so a recycled row can return to them.
 */
package com.xm_4399.cashback.mine.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;

import java.util.ArrayList;

public class MyVipAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each inner list needs at least three entries, because getView reads indexes 0 to 2.
     */
    private ArrayList<ArrayList<String>> lists;

    /**
     * Starts at 1, the first data row, until setHighlight changes it.
     */
    private int selectedIndex = 1;

    public MyVipAdapter(Context context, ArrayList<ArrayList<String>> lists) {
        this.context = context;
        this.lists = lists;
    }

    /**
     * Level "3" selects position 4. A null or non-numeric level throws inside the try and leaves
     * the previous index. The method does not notify, so call it before the list draws or refresh
     * the list afterwards.
     */
    public void setHighlight(String level) {
        try {
            //第0行为表头，故位置加1
            selectedIndex = Integer.valueOf(level) + 1;
        } catch (Exception e) {}
    }

    @Override
    public int getCount() {
        return (lists != null ? lists.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (lists != null ? lists.get(position) : null);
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

            convertView = LayoutInflater.from(context).inflate(R.layout.myvip_listitem, null);
            holder.layoutView = (LinearLayout) convertView.findViewById(R.id.myvip_item_layout);
            holder.levelView = (TextView) convertView.findViewById(R.id.myvip_item_level);
            holder.titleView = (TextView) convertView.findViewById(R.id.myvip_item_title);
            holder.msgView = (TextView) convertView.findViewById(R.id.myvip_item_msg);
            holder.line1View = convertView.findViewById(R.id.myvip_item_line1);
            holder.line2View = convertView.findViewById(R.id.myvip_item_line2);
            // Read before any colour change, so this holds the layout's own header colours for
            // later reuse.
            holder.headerColors = holder.levelView.getTextColors();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The header gets a gray background with white dividers, and data rows get the reverse.
        // Both branches set all three colours and the text colours so recycled rows are reset.
        if (position == 0) {
            //设置表头背景色
            holder.layoutView.setBackgroundColor(context.getResources().getColor(R.color.my_vip_gray));

            //设置分割线背景色
            holder.line1View.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            holder.line2View.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            // The header keeps the layout's own text colour.
            holder.levelView.setTextColor(holder.headerColors);
            holder.titleView.setTextColor(holder.headerColors);
            holder.msgView.setTextColor(holder.headerColors);

        } else {
            //设置非表头背景色
            holder.layoutView.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            //设置分割线背景色
            holder.line1View.setBackgroundColor(context.getResources().getColor(R.color.my_vip_gray));
            holder.line2View.setBackgroundColor(context.getResources().getColor(R.color.my_vip_gray));

            // Only the data row at selectedIndex turns orange; every other data row gets
            // my_sort_gray.
            if (selectedIndex == position) {
                holder.levelView.setTextColor(context.getResources().getColor(R.color.my_vip_orange));
                holder.titleView.setTextColor(context.getResources().getColor(R.color.my_vip_orange));
                holder.msgView.setTextColor(context.getResources().getColor(R.color.my_vip_orange));
            } else {
                holder.levelView.setTextColor(context.getResources().getColor(R.color.my_sort_gray));
                holder.titleView.setTextColor(context.getResources().getColor(R.color.my_sort_gray));
                holder.msgView.setTextColor(context.getResources().getColor(R.color.my_sort_gray));
            }
        }

        // The text is filled after styling, and the inner list is read by fixed index.
        ArrayList<String> list = lists.get(position);

        String level = list.get(0);
        String title = list.get(1);
        String msg = list.get(2);

        //设置显示内容
        holder.levelView.setText(level);
        holder.titleView.setText(title);
        holder.msgView.setText(msg);

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout layoutView;  //item布局
        private TextView levelView;  //等级
        private TextView titleView;  //VIP名
        private TextView msgView;  //提示

        private View line1View;  //分割线1
        private View line2View;  //分割线2
        private ColorStateList headerColors;  //表头文字颜色
    }
}
