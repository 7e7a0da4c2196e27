/*
 * Binds RewardEntity.RewardInfo items into item_travel rows, or into an item_no_data_layout
 * placeholder of height emptyHeight when the empty flag is set. Each row shows the source, the
 * jifenbao amount, the tag and the memo, and loads the picture through one shared
 * ImageLoaderHelper. The item's status sets the tag color and decides whether the open button is
 * shown; that button hands the position and item to the OnRewardClickListener given at
 * construction.
 */
package com.xm_4399.cashback.reward.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ImageLoaderHelper;
import com.xm_4399.cashback.reward.entity.RewardEntity;

import java.util.List;

public class RewardListAdapter extends BaseListAdapter<RewardEntity.RewardInfo> {

    private ImageLoaderHelper imageLoader;
    private OnRewardClickListener listener;
    /**
     * Height of the placeholder row in pixels, used only while empty is true.
     */
    private int emptyHeight;
    /**
     * While true, every position draws the placeholder, whatever the number of items.
     */
    private boolean empty;

    public RewardListAdapter(Context context, List<RewardEntity.RewardInfo> items, OnRewardClickListener listener) {
        super(context, items);
        imageLoader = new ImageLoaderHelper(context, R.drawable.default_image_brand);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (empty) {
            // The placeholder is inflated fresh on each call and is never taken from convertView.
            convertView = inflater.inflate(R.layout.item_no_data_layout, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, emptyHeight);
            ((RelativeLayout) convertView.findViewById(R.id.rl_root_view)).setLayoutParams(params);
        } else {
            ViewHolder holder;
            // A recycled view that is not a LinearLayout is not reused, so a new item_travel row
            // is inflated and gets its own holder.
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                convertView = inflater.inflate(R.layout.item_travel, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RewardEntity.RewardInfo info = getItem(position);
            holder.titleView.setText(info.getSource());
            String jifenbao = info.getJifenbao();
            // A null or empty amount makes the rank INVISIBLE rather than GONE, so its space stays
            // and the row layout does not shift.
            if (jifenbao != null && jifenbao.length() > 0) {
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rankView.setText(info.getJifenbao());
            } else {
                holder.rankView.setVisibility(View.INVISIBLE);
            }
            holder.tagView.setText(info.getTag());
            // A null memo becomes an empty string, so a recycled row does not keep the memo of its
            // previous item.
            holder.memoView.setText(info.getMemo() != null ? info.getMemo() : "");

            String status = info.getStatus();
            // Status "1" shows the open button with an orange tag, and "2" hides the button with a
            // green tag. Any other value, including null, hides the button and keeps the tag
            // orange: for example, "3" gives an orange tag with no button.
            if ("1".equals(status)) {
                holder.openView.setVisibility(View.VISIBLE);
                // A new listener is set on every bind, so a recycled button reports this row's
                // position and item rather than those of its earlier item.
                holder.openView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRewardClick(position, info);
                    }
                });
                holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.my_reward_orange));
            } else {
                holder.openView.setVisibility(View.GONE);
                if ("2".equals(status)) {
                    holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.my_reward_green));
                } else {
                    holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.my_reward_orange));
                }
            }
            imageLoader.displayImage(info.getPic(), holder.imageView, 0);
        }

        return convertView;
    }

    public interface OnRewardClickListener {
        void onRewardClick(int position, RewardEntity.RewardInfo info);
    }

    static class ViewHolder {
        LinearLayout rootView;
        ImageView imageView;
        TextView titleView;
        TextView rankView;
        TextView tagView;
        TextView openView;
        TextView memoView;

        ViewHolder(View view) {
            rootView = (LinearLayout) view.findViewById(R.id.ll_root_view);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            rankView = (TextView) view.findViewById(R.id.tv_rank);
            tagView = (TextView) view.findViewById(R.id.tv_tag);
            openView = (TextView) view.findViewById(R.id.tv_open);
            memoView = (TextView) view.findViewById(R.id.tv_memo);
        }
    }
}
