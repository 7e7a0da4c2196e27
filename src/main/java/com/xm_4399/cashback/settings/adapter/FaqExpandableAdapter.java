/*
 * Shows FAQ entries in an expandable list: each group is one question title with an arrow that
 * reflects its expanded state, and each group has exactly one child, the answer. Group rows are
 * recycled through a holder in the view tag, while the answer view is built fresh on every call
 * and styled in code. Custom <red> and <blue> tags in the answer are rewritten into HTML font tags
 * before parsing. When an entry has a non-empty link, tapping the answer hands it to
 * DeepLinkRouter, which needs the adapter's context to be an Activity.
 */
package com.xm_4399.cashback.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.settings.entity.ListFAQInfo;

import java.util.ArrayList;

public class FaqExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<ListFAQInfo.FAQInfo> faqItems;

    private class GroupViewHolder {
        private TextView questionView;
        private ImageView iconView;
    }

    public FaqExpandableAdapter(Context context, ArrayList<ListFAQInfo.FAQInfo> faqItems) {
        this.context = context;
        this.faqItems = faqItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return faqItems.get(groupPosition).getContent();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group this is always 0, so child ids are only unique within a group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call allocates and styles a new TextView.
        TextView childTextView = new TextView(context);
        childTextView.setTextColor(context.getResources().getColor(R.color.my_faq_answer));
        childTextView.setTextSize(12);
        childTextView.setBackgroundColor(context.getResources().getColor(R.color.white));
        // Padding is given in sp and converted to pixels: 28 on the left, 13 on the right, 7 at
        // the bottom, none on top.
        childTextView.setPadding(CommonUtils.spToPx(context, 28), 0, CommonUtils.spToPx(this.context, 13), CommonUtils.spToPx(this.context, 7));
        String content = faqItems.get(groupPosition).getContent();
        // Matching "red>" covers both the opening and closing tag; for example "<red>10%</red>"
        // becomes "<font color=#FE525D>10%</font>". Both replacements run, so a text holding only
        // one of the tags has just that one rewritten.
        if ( content != null && content.contains("red>")) {
            content = content.replaceAll("<red>", "<font color=#FE525D>");
            content = content.replaceAll("</red>", "</font>");
        }
        if (content != null && content.contains("blue>")) {
            content = content.replaceAll("<blue>", "<font color=#4AA5FC>");
            content = content.replaceAll("</blue>", "</font>");
        }
        // A null answer renders as empty text instead of being passed to the HTML parser.
        childTextView.setText(Html.fromHtml(content != null ? content : ""));
        childTextView.setLineSpacing(5, 1);
        //Uri协议请求
        final String link = faqItems.get(groupPosition).getLink();
        // The click listener is attached only for a non-null, non-empty link; otherwise the answer
        // text does nothing when tapped.
        if (link != null && link.length() > 0) {
            childTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast throws ClassCastException if the adapter was built with a context
                    // that is not an Activity.
                    DeepLinkRouter.handleUri((Activity)context, link, "");
                }
            });
        }
        return childTextView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question has exactly one answer row, whatever its content.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return faqItems.get(groupPosition).getTitle();
    }

    @Override
    public int getGroupCount() {
        return faqItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.settings_faq_item_group, null);
            holder.questionView = (TextView)convertView.findViewById(R.id.settings_faq_item_group_question);
            holder.iconView = (ImageView)convertView.findViewById(R.id.settings_faq_item_group_icon);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder)convertView.getTag();
        }
        // The arrow is set on every bind, so a recycled row never keeps the arrow state of the
        // group it showed before.
        if (isExpanded) {
            holder.iconView.setImageResource(R.drawable.icon_up_arrow);
        } else {
            holder.iconView.setImageResource(R.drawable.icon_down_arrow);
        }
        holder.questionView.setText(faqItems.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the group positions and child positions, so they stay stable only while faqItems
        // is not reordered.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the list's own child-click handling from firing; the listener set
        // on the answer TextView still handles taps.
        return false;
    }
}
