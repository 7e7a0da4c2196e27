/*
 * Shows the IDs already authorised, using a hint message and a serialized UserListInfo list taken
 * from the launching Intent. It reports the user's choice back to the caller through the result
 * code. initViews creates the list and adapter, then populateList fills the list with a label row
 * followed by the passed entries.
 */
package com.xm_4399.cashback.mine.login;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.mine.adapter.BindUserAdapter;
import com.xm_4399.cashback.mine.entity.BindUserListInfo.UserListInfo;

import java.util.ArrayList;

public class BindUserListActivity extends BaseTitleActivity  implements View.OnClickListener{

    private TextView promptView;
    private ListView listView;
    private Button confirmButton;
    private Button changeTaobaoButton;
    private BindUserAdapter listAdapter;
    private ArrayList<UserListInfo> userList;

    private void populateList() {
        Intent inputIntent = getIntent();
        String hintMsg = inputIntent.getStringExtra("extra_string_key_bind_user_list_msg");
        if (hintMsg != null && hintMsg.length() > 0) {
            // Checking "orange>" matches both the opening and the closing tag. Each is rewritten
            // to a font tag for Html.fromHtml, so "a <orange>5</orange>" becomes "a <font
            // color=#FF6C00>5</font>".
            if (hintMsg.contains("orange>")) {
                hintMsg = hintMsg.replaceAll("<orange>", "<font color=#FF6C00>").replaceAll("</orange>", "</font>");
            }
            promptView.setText(Html.fromHtml(hintMsg));
        }

        // The first row is a UserListInfo holding column labels, so the adapter renders labels and
        // data the same way. It is added even when no list was passed.
        UserListInfo headerRow = new UserListInfo();
        headerRow.setJifenbao("账户余额(集分宝)");
        headerRow.setUid("授权过的ID");
        userList.add(headerRow);

        // Unchecked cast: the extra must be an ArrayList of UserListInfo, which is why that class
        // is Serializable.
        ArrayList<UserListInfo> list = (ArrayList<UserListInfo>) inputIntent
                .getSerializableExtra("extra_string_key_bind_user_list_infos");
        if (list != null && list.size() > 0) {
            userList.addAll(list);
        }

        CommonUtils.getListViewHeight(listView);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_binduser_list;
    }

    @Override
    protected void initViews() {
        setPageTitle("淘宝授权登录");
        promptView = (TextView) findViewById(R.id.binduser_list_prompt);
        listView = (ListView) findViewById(R.id.binduser_list_list);
        confirmButton = (Button) findViewById(R.id.binduser_list_btn);
        changeTaobaoButton = (Button) findViewById(R.id.binduser_list_change_taobao);

        // Created before populateList runs, since populateList only appends to it.
        userList = new ArrayList<>();
        listAdapter = new BindUserAdapter(this, userList);
        listView.setAdapter(listAdapter);

        confirmButton.setOnClickListener(this);
        changeTaobaoButton.setOnClickListener(this);

        populateList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binduser_list_btn:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.binduser_list_change_taobao:
                // 111 is a result code distinct from RESULT_OK, letting the caller tell the
                // change-account button from the confirm button.
                setResult(111);
                finish();
                break;
            default:
                break;
        }
    }
}
