/*
 * Backs a list of three-option quiz rows: it shows each question, records the option the user
 * checks, and once a row is graded shows the result and can turn options into links to a search
 * screen. getView builds every row from scratch from the item at its position. The checked option
 * is restored first from the item's own stored pick and otherwise from answerMap. answerMap is
 * shared by all rows and handed to callers live through getAnswers. Rows with an img also show a
 * banner that routes a deep link and logs an event when tapped.
 */
package com.xm_4399.cashback.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.ImageLoaderHelper;
import com.xm_4399.cashback.common.view.AnswerRadioButton;
import com.xm_4399.cashback.common.view.AnswerTextView;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.SearchResultActivity;
import com.xm_4399.cashback.main.entity.ListAnswerResultInfos;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 达人说答题
 */
public class AnswerListAdapter extends BaseAdapter {

    /**
     * Positions from getView, getCount and getItem index straight into this list, which is held as
     * passed in.
     */
    private ArrayList<ListAnswerResultInfos.AnswerResultInfo> items;
    private Context context;
    /**
     * Maps a row position written as a string, such as "0", to "A", "B" or "C"; only the option
     * group listener writes it and only resetAnswers clears it.
     */
    private HashMap<String, String> answerMap;
    private ImageLoaderHelper imageLoader;
    /**
     * Set only while setOptionsChecked changes checks in code, so the group listener does not
     * store those changes as user picks.
     */
    private boolean ignoreCheckChanges = false;

    public AnswerListAdapter(Context context,
                             ArrayList<ListAnswerResultInfos.AnswerResultInfo> items) {
        this.context = context;
        // One loader, built with the default_banner drawable, is reused for the banner image of
        // every row.
        imageLoader = new ImageLoaderHelper(context, R.drawable.default_banner);
        this.items = items;
        answerMap = new HashMap<String, String>();
    }

    /**
     * Holds one row's views; getView sets it as the row tag but never reads a tag back, since rows
     * are not recycled.
     */
    private class ViewHolder {

        public AnswerTextView questionView;
        public TextView numberView;
        public RadioGroup optionGroup;
        public AnswerRadioButton optionOne;
        public AnswerRadioButton optionTwo;
        public AnswerRadioButton optionThree;

        public TextView resultView;
        public ImageView imageView;
        public LinearLayout coverView;
    }

    /**
     * Each instance keeps one option's search name and title, so a tap on that option opens the
     * search screen for it.
     */
    private class OptionClickListener implements OnClickListener {

        private Context context;
        private String sortName;
        private String titleName;

        private OptionClickListener(Context context, String sortName, String titleName) {
            this.context     = context;
            this.sortName    = sortName ;
            this.titleName = titleName;
        }

        @Override
        public void onClick(View view) {
            startSearchResult(context, sortName, titleName);
        }
    }


    /**
     * The small category id is always "-1"; only the name and answer title vary per option.
     */
    private void startSearchResult(Context context, String sortName, String titleName) {
        // 进入搜索页面
        Intent intent = new Intent(context, SearchResultActivity.class);
        // 分类小id
        intent.putExtra("extra_sort_small_id", "-1");
        // 搜索小分类名
        intent.putExtra("extra_sort_small_name", sortName);
        // 答案标题名
        intent.putExtra("extra_answer_title_name", titleName);
        context.startActivity(intent);
    }

    /**
     * A non-empty sortName, which comes from the item's A_k, B_k or C_k, enables the button,
     * colours the whole title blue and wires a tap to the search screen. A null or empty sortName
     * disables it, greys it and removes any click listener.
     */
    private void bindOption(Context context, String sortName, String titleName, AnswerRadioButton optionButton){
        // 选项SpanBulider
        if (sortName != null && sortName.length() > 0) {
            optionButton.setEnabled(true);

            SpannableStringBuilder optionBuilder = new SpannableStringBuilder(titleName);
            ForegroundColorSpan optionsSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.my_blue));
            // EXCLUSIVE_INCLUSIVE also colours text that is later appended at the end of the
            // title.
            optionBuilder.setSpan(optionsSpan, 0, titleName.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            optionButton.setText(optionBuilder);
            optionButton.setOnClickListener(new OptionClickListener(context, sortName, titleName));
        }
        else {
            optionButton.setEnabled(false);
            optionButton.setTextColor(context.getResources().getColor(R.color.my_gray));
            optionButton.setOnClickListener(null);
        }
    }

    /**
     * Only the ungraded branch of getView calls this, to make all three options choosable.
     */
    private void setOptionsEnabled(final ViewHolder holder, boolean enabled){
        holder.optionOne.setEnabled(enabled);
        holder.optionTwo.setEnabled(enabled);
        holder.optionThree.setEnabled(enabled);
    }

    /**
     * RadioGroup reports setChecked calls to its listener, so the flag must wrap all three calls.
     * Passing all false leaves the row with nothing checked.
     */
    private void setOptionsChecked(final ViewHolder holder, boolean oneChecked, boolean twoChecked, boolean threeChecked){
        ignoreCheckChanges = true;
        holder.optionOne.setChecked(oneChecked);
        holder.optionTwo.setChecked(twoChecked);
        holder.optionThree.setChecked(threeChecked);
        ignoreCheckChanges = false;
    }

    /**
     * Returns the adapter's own map, so later picks still show up in what the caller holds.
     */
    public HashMap<String, String> getAnswers() {
        return answerMap;
    }

    /**
     * The map is cleared only when null is passed; a non-null argument is ignored and the current
     * answers are kept.
     */
    public void resetAnswers(HashMap<String, String> answers){
        if(answers == null && answerMap != null){
            answerMap.clear();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter offers no stable ids.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so each row gets fresh
        // views and fresh listeners bound to its own position.
        final ViewHolder holder = new ViewHolder();

        convertView = LayoutInflater.from(context).inflate(R.layout.activity_home_answer_item,
                                    null);

        holder.questionView = (AnswerTextView) convertView.findViewById(R.id.answer_item_question);
        holder.numberView = (TextView) convertView.findViewById(R.id.answer_item_num);
        holder.optionGroup = (RadioGroup) convertView.findViewById(R.id.answer_item_group);
        holder.optionOne = (AnswerRadioButton) convertView.findViewById(R.id.answer_item_one);
        holder.optionTwo = (AnswerRadioButton) convertView.findViewById(R.id.answer_item_two);
        holder.optionThree = (AnswerRadioButton) convertView.findViewById(R.id.answer_item_three);

        holder.resultView = (TextView) convertView.findViewById(R.id.answer_item_result);
        holder.imageView = (ImageView) convertView.findViewById(R.id.answer_item_img);
        holder.coverView = (LinearLayout) convertView.findViewById(R.id.answer_item_cover);
        convertView.setTag(holder);

        holder.coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 拦截选项的点击事件
            }
        });

        // This is attached before setOptionsChecked runs below, which is why that method needs the
        // ignore flag.
        holder.optionGroup.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {
                        if(!ignoreCheckChanges){
                            // Any other id is ignored. For example, checking the second option in
                            // the first row stores "0" → "B".
                            if (id == R.id.answer_item_one) {
                                // 选中了第一个答案
                                answerMap.put(position+"", "A");
                            } else if (id == R.id.answer_item_two) {
                                // 选中了第二个答案
                                answerMap.put(position+"", "B");
                            } else if (id == R.id.answer_item_three) {
                                // 选中了第三个答案
                                answerMap.put(position+"", "C");
                            }
                        }
                    }
                });

        final ListAnswerResultInfos.AnswerResultInfo item = items.get(position);
        holder.numberView.setText(String.valueOf(position + 1));
        holder.questionView.setText(item.getTitle());
        holder.optionOne.setText(item.getA());
        holder.optionTwo.setText(item.getB());
        holder.optionThree.setText(item.getC());
        // The cover's height is copied from the option group's layout height before the row is
        // laid out.
        holder.coverView.getLayoutParams().height = holder.optionGroup
                .getLayoutParams().height;

        // The item's own pick wins over answerMap. An unknown letter in either source leaves the
        // checks as the freshly inflated layout has them.
        String myCheck = item.getMyCheck();
        if (myCheck != null && myCheck.length() > 0) {
            if (myCheck.equals("A")) {
                setOptionsChecked(holder, true, false, false);
            }
            else if (myCheck.equals("B")) {
                setOptionsChecked(holder, false, true, false);
            }
            else if (myCheck.equals("C")) {
                setOptionsChecked(holder, false, false, true);
            }
        } else {
            String answer = answerMap.get(position + "");
            if (answer != null && answer.length() > 0) {
                if (answer.equals("A")) {
                    setOptionsChecked(holder, true, false, false);
                }
                else if (answer.equals("B")) {
                    setOptionsChecked(holder, false, true, false);
                }
                else if (answer.equals("C")) {
                    setOptionsChecked(holder, false, false, true);
                }
            } else {
                setOptionsChecked(holder, false, false, false);
            }

        }

        String result = item.getResult();
        String a_k = item.getA_k();
        String b_k = item.getB_k();
        String c_k = item.getC_k();
        // A result of "1" means answered correctly; any other non-empty result is taken as the
        // correct answer and shown.
        if (result != null && result.equals("1")) {
            // 回答正确
            holder.resultView.setText("恭喜您，答对了！");
            // In both graded branches the options become search links if they have a search name,
            // and the cover is shown.
            bindOption(context, a_k, item.getA(), holder.optionOne);
            bindOption(context, b_k, item.getB(), holder.optionTwo);
            bindOption(context, c_k, item.getC(), holder.optionThree);
            holder.coverView.setVisibility(View.VISIBLE);
        } else if (result != null && result.length() > 0) {
            // 回答错误，显示正确答案
            String text = "您答错了哦~正确答案：" + result;
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan resultSpan = new ForegroundColorSpan(Color.argb(
                    255, 245, 131, 107));
            // Index 6 skips the six-character lead "您答错了哦~", so only "正确答案：" and the answer are
            // tinted. For result "B" the text has 12 characters and the span covers 6 to 12.
            builder.setSpan(resultSpan, 6, text.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.resultView.setText(builder);
            bindOption(context, a_k, item.getA(), holder.optionOne);
            bindOption(context, b_k, item.getB(), holder.optionTwo);
            bindOption(context, c_k, item.getC(), holder.optionThree);
            holder.coverView.setVisibility(View.VISIBLE);

        } else {
            // An ungraded row skips bindOption, so its options get no search listener from this
            // adapter.
            holder.resultView.setText("");

            setOptionsEnabled(holder, true);
            holder.coverView.setVisibility(View.GONE);
        }

        final String img = item.getImg();
        final String click = item.getClick();
        if (img != null && img.length() > 0) {
            // 显示广告图片
            holder.imageView.setVisibility(View.VISIBLE);
            int screenWidth = CommonUtils.getScreenSize(context, 0);
            screenWidth = screenWidth - CommonUtils.dipToPx(context, 38.0F);
            // Height is 5/16 of the value from CommonUtils.getScreenSize less 38 dp. For example,
            // 1080 less 114 px (38 dp at density 3) gives 966, and 966 * 5 / 16 = 301 in integer
            // math.
            holder.imageView.getLayoutParams().height = screenWidth * 5 / 16;
            imageLoader.displayImage(img, holder.imageView, 0);
            holder.imageView
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no click target the tap does nothing. The cast means the
                            // adapter must be built with an Activity context.
                            if (click != null && click.length() > 0) {
                                // 调用路由表
                                DeepLinkRouter.handleUri(
                                        (Activity) context, click, "");
                                        // The event id uses the 1-based row number, so the row at
                                        // position 2 logs "darenbanner3".
                                        int num = position + 1;
                                        String eventId = "darenbanner" + num;
                                        MainActivity
                                        .logEvent(context, eventId);
                            }
                        }
                    });

        } else {
            // Rows without an image hide the banner entirely.
            holder.imageView.setVisibility(View.GONE);
        }

        return convertView;
    }

}
