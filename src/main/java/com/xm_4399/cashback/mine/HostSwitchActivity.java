/*
 * Lets the user choose one of five host configurations, stored in UserPrefs as indices 0 to 4.
 * Each radio change is saved immediately, and on open the button at the stored index is checked.
 */
package com.xm_4399.cashback.mine;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.UserPrefs;

public class HostSwitchActivity extends BaseTitleActivity {
    private RadioGroup hostGroup;
    private UserPrefs settings;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_host_switch;
    }

    @Override
    protected void initViews() {
        setPageTitle("环境切换");
        settings = UserPrefs.getInstance(this);

        hostGroup = (RadioGroup) findViewById(R.id.hostswitch_group);
        // The listener is attached before selectCurrentHost, so the initial check fires it too and
        // writes the stored value back unchanged.
        hostGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.hostswitch_test) {
                    settings.setHostConfig(0);
                } else if (checkedId == R.id.hostswitch_fanxian) {
                    settings.setHostConfig(1);
                } else if (checkedId == R.id.hostswitch_8yuan) {
                    settings.setHostConfig(2);
                } else if (checkedId == R.id.hostswitch_edit) {
                    settings.setHostConfig(3);
                } else if (checkedId == R.id.hostswitch_l) {
                    settings.setHostConfig(4);
                }
            }
        });

        selectCurrentHost();
    }

    /**
     * 选择当前使用的host
     */
    private void selectCurrentHost() {
        int hostConfig = settings.getHostConfig();
        // The stored index picks the child directly, e.g. 2 checks the third child, so the group's
        // child order must match the index mapping in the listener.
        RadioButton rb = (RadioButton) hostGroup.getChildAt(hostConfig);
        rb.setChecked(true);
    }
}
