/*
 * Adds a header row to a ListView that shows the red-packet total and jifenbao, and lets callers
 * read or overwrite jifenbao as an int. getView binds both TextViews, so it must run before
 * dealWithTheView.
 */
package com.xm_4399.cashback.reward.view;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.reward.entity.HongbaoEntity;

/**
 * 红包总计的view
 */
public class HeaderTotalView extends HeaderViewInterface<HongbaoEntity.HongbaoUserInfo> {

    private TextView tvRewardCount;
    private TextView tvRewardJifen;

    public HeaderTotalView(Activity activity) {
        super(activity);

    }

    /**
     * Null info leaves the current text unchanged.
     */
    public void dealWithTheView(HongbaoEntity.HongbaoUserInfo hongbaoUserInfo) {
        if (hongbaoUserInfo != null) {
            tvRewardCount.setText(hongbaoUserInfo.getTotal());
            tvRewardJifen.setText(hongbaoUserInfo.getJifenbao());
        }
    }

    /**
     * Parses the shown text back into an int. It returns 0 before getView, or when the text is
     * empty or not a whole number, such as "12.5".
     */
    public int getRewardJifenbao() {
        int jifenbao = 0;
        if (tvRewardJifen != null) {
            try {
                jifenbao = Integer.valueOf(tvRewardJifen.getText().toString());
            } catch (Exception e) {
            }
        }
        return jifenbao;
    }

    @Override
    protected void getView(HongbaoEntity.HongbaoUserInfo hongbaoUserInfo, ListView listView) {
        View parentView = mInflate.inflate(R.layout.header_total_layout,
                listView, false);

        tvRewardCount = (TextView) parentView.findViewById(R.id.reward_total_count);
        tvRewardJifen = (TextView) parentView.findViewById(R.id.reward_total_jifenbao);
        dealWithTheView(hongbaoUserInfo);
        // 添加headerView
        listView.addHeaderView(parentView);
    }

    /**
     * Writes the number as text, so getRewardJifenbao reads the same value back; it does nothing
     * before getView.
     */
    public void setRewardJifenbao(int count) {
        if (tvRewardJifen != null) {
            tvRewardJifen.setText(count + "");
        }
    }

}
