/*
 * Shows the top-level categories from two string-array resources in a list and, for the selected
 * one, a grid of subcategories fetched from the server. Selecting a row calls showBig, which sets
 * the title, empties the grid and posts a signed request; the response fills smalls and smallNames
 * in step, so their positions match the grid. The search bar, the title and the grid cells start
 * SearchActivity, SortDetailActivity and SearchResultActivity, passing the current category read
 * through bigIndex.
 */
package com.xm_4399.cashback.sort;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlatec.devtool.json.GsonUtils;
import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.SearchActivity;
import com.xm_4399.cashback.main.action.SearchResultActivity;
import com.xm_4399.cashback.main.action.SortDetailActivity;
import com.xm_4399.cashback.main.entity.ListSortInfo;

import java.util.ArrayList;

/**
 * 分类: the big categories (res arrays sort_big_ids / sort_big_names) and, for the chosen one, its
 * small categories from ac=goods_small_category.
 */
public class SortFragment extends Fragment {
    /**
     * Parallel to bigNames: the same index gives a category's id and its name, so both resource
     * arrays need the same length and order.
     */
    private String[] bigIds;
    private String[] bigNames;
    /**
     * Index of the selected category in bigIds and bigNames; the click handlers and the response
     * check read it when they run, not when they were created.
     */
    private int bigIndex = 0;
    private TextView bigTitle;
    /**
     * smalls and smallNames are filled in the same loop, so grid position n (backed by smallNames)
     * is entry n of smalls, which the grid click reads for the id and name.
     */
    private final ArrayList<ListSortInfo.SortInfo> smalls = new ArrayList<ListSortInfo.SortInfo>();
    private final ArrayList<String> smallNames = new ArrayList<String>();
    /**
     * Wraps the smallNames list itself, so the grid is updated by changing that list and then
     * calling notifyDataSetChanged.
     */
    private ArrayAdapter<String> smallAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_sort, container, false);
        // Read here because showBig(0) at the end of this method indexes both arrays; an empty
        // sort_big_ids array would make that call throw an index error.
        bigIds = getResources().getStringArray(R.array.sort_big_ids);
        bigNames = getResources().getStringArray(R.array.sort_big_names);
        view.findViewById(R.id.sort_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SearchActivity.class));
            }
        });
        bigTitle = (TextView) view.findViewById(R.id.sort_big_title);
        bigTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SortDetailActivity.class);
                // Uses the category selected at the moment the title is tapped, through bigIndex.
                intent.putExtra("extra_sort_big_id", bigIds[bigIndex]);
                intent.putExtra("extra_sort_big_name", bigNames[bigIndex]);
                startActivity(intent);
            }
        });
        ListView bigList = (ListView) view.findViewById(R.id.sort_big_list);
        bigList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, bigNames));
        bigList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showBig(position);
            }
        });
        GridView smallGrid = (GridView) view.findViewById(R.id.sort_small_grid);
        smallAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, smallNames);
        smallGrid.setAdapter(smallAdapter);
        smallGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes both the current top-level category and the tapped subcategory, so the
                // results screen gets four extras.
                Intent intent = new Intent(activity, SearchResultActivity.class);
                intent.putExtra("extra_sort_big_id", bigIds[bigIndex]);
                intent.putExtra("extra_sort_big_name", bigNames[bigIndex]);
                intent.putExtra("extra_sort_small_id", smalls.get(position).getId());
                intent.putExtra("extra_sort_small_name", smalls.get(position).getName());
                startActivity(intent);
            }
        });
        // Runs last because showBig writes to bigTitle and smallAdapter, which are set above; each
        // new view shows the first category and requests its subcategories again.
        showBig(0);
        return view;
    }

    private void showBig(int index) {
        bigIndex = index;
        // For example, a category named Shoes gives the title "Shoes >".
        bigTitle.setText(bigNames[index] + " >");
        // Clearing before the request leaves the grid empty while it loads, and still empty if the
        // request fails.
        smalls.clear();
        smallNames.clear();
        smallAdapter.notifyDataSetChanged();
        final String cid = bigIds[index];
        RequestParams params = CommonUtils.buildRequestParams(getActivity(), false);
        String time = CommonUtils.getCurrentDate();
        params.put("time", time);
        params.put("cid", cid);
        // The signed string joins each name=value pair with no separators in the fixed order cid,
        // device_id, time, ver; for cid 3 it begins "cid=3device_id=" followed by
        // MainActivity.deviceId.
        params.put("sign", SignUtil.buildSign("cid=" + cid + "device_id=" + MainActivity.deviceId + "time=" + time + "ver=" + MainActivity.deviceKey));
        HttpRequestManager.getInstance(getActivity()).post(ApiUrls.getApiUrl("goods_small_category"), params, new HttpRequestManager.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                ListSortInfo sort = GsonUtils.fromJson(ListSortInfo.class, result);
                // cid is captured per request, so a slow reply for category A arriving after B was
                // chosen fails the last check and never fills B's grid; a detached fragment or an
                // unparsed body is dropped as well.
                if (getActivity() == null || sort == null || sort.getData() == null || !cid.equals(bigIds[bigIndex])) {
                    return;
                }
                for (ListSortInfo.SortInfo info : sort.getData()) {
                    smalls.add(info);
                    smallNames.add(info.getName());
                }
                smallAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Shows the toast only while attached, since getString needs the fragment to be
                // attached to an activity.
                if (getActivity() != null) {
                    CommonUtils.showToast(getActivity(), getString(R.string.net_connect_error));
                }
            }
        });
    }
}
