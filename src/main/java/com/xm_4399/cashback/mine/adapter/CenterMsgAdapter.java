/*
 * Shows message-centre entries in a list, each row with a time, a title whose custom colour tags
 * become HTML font tags, and a copy button. selectedPosition is the shared state: a long press on
 * a title sets it to that row, and a tap on the title, the row background or the copy button
 * resets it to -1. Each change calls notifyDataSetChanged, so getView redraws and shows the copy
 * button only on the selected row. A title tap also passes the entry's link to DeepLinkRouter,
 * which needs the context to be an Activity.
 */
package com.xm_4399.cashback.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.mine.entity.ListCenterMsgInfo;

import java.util.ArrayList;

public class CenterMsgAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ListCenterMsgInfo.CenterMsgInfo> msgs;
    private LayoutInflater inflater;

    /**
     * Holds the row being bound; getView reassigns it on every call, so its value only means
     * something inside one call.
     */
    private ViewHolder holder = null;
    /**
     * -1 matches no position, so no row shows its copy button.
     */
    private int selectedPosition = -1;  //恢复默认

    public CenterMsgAdapter(Context context, ArrayList<ListCenterMsgInfo.CenterMsgInfo> msgs) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.msgs = msgs;
    }

    /**
     * Only stores the index; rows redraw only after notifyDataSetChanged is called.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_center_msg_item, null);
            holder = new ViewHolder();

            holder.timeView = (TextView) convertView.findViewById(R.id.centermsg_item_time);
            holder.titleView = (TextView) convertView.findViewById(R.id.centermsg_item_title);
            holder.copyView = (ImageView) convertView.findViewById(R.id.centermsg_item_copy);
            holder.backgroundView = (RelativeLayout) convertView.findViewById(R.id.centermsg_item_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ListCenterMsgInfo.CenterMsgInfo info = msgs.get(position);
        if (info != null) {
            //1.设置内容
            holder.timeView.setText(info.getTime());
            String content = info.getTitle();
            // Rewrites the custom tags for Html.fromHtml, e.g. "<red>5</red>" becomes "<font
            // color=#FE525D>5</font>". The blue tags are handled the same way below.
            if (content != null && content.contains("red>")) {
                content = content.replaceAll("<red>","<font color=#FE525D>")
                        .replaceAll("</red>", "</font>");
            }
            if (content != null && content.contains("blue>")) {
                content = content.replaceAll("<blue>","<font color=#4AA5FC>")
                        .replaceAll("</blue>","</font>");
            }
            holder.titleView.setText(Html.fromHtml(content));

            //长按标题显示复制消息
            holder.titleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });

            //点击标题跳转
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = -1;
                    notifyDataSetChanged();

                    String contentUrl = info.getLink();
                    // A null or empty link does nothing beyond clearing the selection.
                    if (contentUrl != null && contentUrl.length() > 0) {
                        // The cast requires the adapter to have been built with an Activity
                        // context.
                        DeepLinkRouter.handleUri((Activity)context, contentUrl, "");
                    }
                }
            });

            //消息复制
            if (selectedPosition == position) {
                holder.copyView.setVisibility(View.VISIBLE);
                // Captured in a final local because the shared holder field may point at another
                // row by the time the button is tapped.
                final TextView titleView = holder.titleView;  //本行的标题
                holder.copyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String copyTitle = titleView.getText().toString();
                        // The copied text is the rendered title with the tags already stripped.
                        // When it starts with "new", only that leading prefix is removed.
                        if (copyTitle != null && copyTitle.startsWith("new")) {
                            copyTitle = copyTitle.substring(3);
                        }
                        CommonUtils.copyToClipboard(context, copyTitle);

                        // Clearing the selection after copying hides the button again on the
                        // redraw.
                        selectedPosition = -1;
                        notifyDataSetChanged();
                        CommonUtils.showToast(context, "消息已复制到剪贴板");
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift when selection changes.
                holder.copyView.setVisibility(View.INVISIBLE);
            }

            //恢复默认
            holder.backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = -1;
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        TextView timeView;  //时间显示
        TextView titleView;  //消息标题
        ImageView copyView;  //复制区域
        RelativeLayout backgroundView;  //恢复默认背景
    }
}
