/*
 * Swaps fragments inside one container as a RadioGroup's checked button changes, mapping the
 * checked child at index i to fragments.get(i). The constructor adds the first fragment and
 * registers itself as the group's listener. onCheckedChanged then pauses the current fragment and
 * adds or resumes the chosen one, and switchTo shows it and hides the rest. createTransaction
 * picks slide animations by comparing the target with currentIndex, which switchTo updates only
 * after building its transactions. An optional OnTabSwitchListener hears about each switch.
 */
package com.fenlatec.devtool.widget.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.fenlatec.devtool.R;

import java.util.List;

public class FragmentSwitcher implements RadioGroup.OnCheckedChangeListener {

    private FragmentActivity activity;
    private List<Fragment> fragments;
    private RadioGroup radioGroup;
    private int containerId;
    /**
     * Index of the shown fragment; it starts at 0 to match the fragment the constructor adds.
     */
    private int currentIndex;
    private OnTabSwitchListener tabSwitchListener;
    private boolean animationEnabled = true;

    public FragmentSwitcher(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup) {
        this.fragments = fragments;
        this.radioGroup = radioGroup;
        this.activity = activity;
        this.containerId = containerId;

        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        // The list must hold at least one fragment; only the first is added now, and each other
        // one is added on its first selection.
        trans.add(containerId, fragments.get(0));
        trans.commitAllowingStateLoss();

        radioGroup.setOnCheckedChangeListener(this);
    }

    private void switchTo(int position) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Each fragment gets its own transaction, committed before the next one is built.
            FragmentTransaction fragmentTransaction = createTransaction(position);

            if (position == i) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(fragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
        currentIndex = position;
    }

    private FragmentTransaction createTransaction(int position) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        if (animationEnabled) {
            // Moving to a higher index, such as 1 to 3, slides left; a lower or equal one, such as
            // 3 to 0, slides right.
            if (position > currentIndex) {
                trans.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                trans.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        }
        return trans;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setOnTabSwitchListener(OnTabSwitchListener listener) {
        this.tabSwitchListener = listener;
    }

    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentIndex);
    }

    /**
     * Called when the checked radio button has changed. When the
     * selection is cleared, checkedId is {@link android.view.View#NO_ID}.
     *
     * @param group     the group in which the checked radio button has changed
     * @param checkedId the unique identifier of the newly checked radio button
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction fragmentTransaction;
        Fragment fragment;

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            // Child order must match the fragment list. A cleared selection reports NO_ID, which
            // matches only a child without an id.
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                fragment = fragments.get(i);
                fragmentTransaction = createTransaction(i);

                // Runs before switchTo, so getCurrentFragment still returns the fragment being
                // left.
                getCurrentFragment().onPause();

                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    fragmentTransaction.add(containerId, fragment);
                }
                switchTo(i);

                try {
                    // The add transaction commits after switchTo's show and hide transactions.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }
                if (tabSwitchListener != null) {
                    tabSwitchListener.onTabSelected(group, checkedId, i);
                }
            }
        }
    }

    public static class OnTabSwitchListener {

        public void onTabSelected(RadioGroup group, int checkedId, int position) {
        }

    }
}
