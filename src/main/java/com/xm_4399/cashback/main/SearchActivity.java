/*
 * Runs the search screen: the user types, taps a stored history entry or a suggestion, or accepts
 * a phrase offered from the clipboard, and each path calls doSearch to open the result screen and
 * saveHistoryDelayed to queue the keyword for history. Typing drives loadSuggestions through the
 * text watcher, and its network reply or the stored history decides which list
 * updateListVisibility shows. History lives as a comma-joined string in UserPrefs and is mirrored
 * in historyList, which both loadHistory and historyHandler edit. A per-user search count stored
 * in the database decides whether the tutorial steps are hidden. onCreate must create the lists
 * and helpers before initViews, and must call checkClipboardKeyword before loadHistory.
 */
package com.xm_4399.cashback.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DatabaseHelper;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.action.LotteryActivity;
import com.xm_4399.cashback.main.action.SearchResultActivityNew;
import com.xm_4399.cashback.main.entity.SearchInfo;
import com.xm_4399.cashback.main.entity.UserActionInfo;
import com.fenlatec.devtool.json.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SearchActivity
 * @Description: 搜索界面
 */
public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;
	private UserPrefs prefsManager;
	private DatabaseHelper dbManager;
	private ImageView backButton, cancelButton;
	private EditText searchInput;
	private TextView actionButton, noHistoryText, recommendText, courseText;
	private View recommendLine, historyPromptLine;
	private ListView historyListView, keywordListView;
	private ArrayList<String> historyList, keywordList;
	private Button clearButton;
	private RelativeLayout searchLayout;
	private LinearLayout stepTitleLayout, stepContentLayout;
	private ArrayAdapter<String> historyAdapter, keywordAdapter;
	private UserActionInfo userActionInfo;
	/**
	 * currentKeyword holds the clipboard text read by checkClipboardKeyword, and recommendShown
	 * records whether that text is on offer, so doSearch knows to store it as already used.
	 */
	private String currentKeyword = "";
	private boolean recommendShown = false;

	/**
	 * 处理延迟保存搜索历史的消息
	 */
	@SuppressLint("HandlerLeak")
	Handler historyHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The message is posted with a delay, so it can arrive after the screen has been
			// closed; in that case it is dropped.
			if (context == null || ((Activity) context).isFinishing() || msg == null) {
				return;
			}

			switch (msg.what) {
			// 101 is the code that saveHistoryDelayed posts, and msg.obj carries the keyword.
			case 101:
				String keyWord = (String) msg.obj;
				String sortSearchHistory = prefsManager.getSortSearchHistory();
				boolean isExistInHistory = false;
				int index = 0;
				if (sortSearchHistory != null && sortSearchHistory.length() > 0) {
					String[] split = sortSearchHistory.split(",");
					for (int i = 0; i < split.length; i++) {
						if (keyWord != null && keyWord.equals(split[i])) {
							isExistInHistory = true;
							index = i;
							// A keyword that is already first needs no reordering, so nothing is
							// stored and the adapter is not refreshed.
							if (index == 0) {
								return;
							}
							break;
						}
					}
				}

				// Edit the list: remove the matched position or the oldest entry, then insert at
				// the front, and store the edited list. This relies on historyList having been
				// built from the same string by loadHistory.
				if (isExistInHistory) {
					historyList.remove(index);
				} else if (historyList != null && historyList.size() > 4) {
					// Example: with five entries [a,b,c,d,e] and a new keyword f, e is dropped and
					// f is inserted first, giving [f,a,b,c,d], so a list of five stays at five.
					historyList.remove(historyList.size() - 1);
				}
				historyList.add(0, keyWord);
				prefsManager.setSortSearchHistory(android.text.TextUtils.join(",", historyList));
				historyAdapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化搜索界面
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.search_back);
		cancelButton = (ImageView) findViewById(R.id.search_cancel);
		searchInput = (EditText) findViewById(R.id.search_input);
		actionButton = (TextView) findViewById(R.id.search_action);
		noHistoryText = (TextView) findViewById(R.id.search_no_history);
		recommendText = (TextView) findViewById(R.id.search_recommend);
		recommendLine = findViewById(R.id.search_recommend_line);
		historyPromptLine = findViewById(R.id.search_history_prompt_line2);
		historyListView = (ListView) findViewById(R.id.search_history_listview);
		keywordListView = (ListView) findViewById(R.id.search_keyword_listview);
		clearButton = (Button) findViewById(R.id.search_clear);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		stepTitleLayout = (LinearLayout) findViewById(R.id.search_step_title);
		stepContentLayout = (LinearLayout) findViewById(R.id.search_step_content);
		courseText = (TextView) findViewById(R.id.search_step_title_course);

		// 初始化历史搜索和关键词提示适配器
		historyAdapter = new ArrayAdapter<String>(this, R.layout.sort_search_history, historyList);
		// Both adapters wrap the live lists, so any later add or clear on historyList or
		// keywordList shows only after notifyDataSetChanged.
		keywordAdapter = new ArrayAdapter<String>(this, R.layout.sort_search_history, keywordList);

		// 初始化搜索输入框的默认内容和搜索历史、关键词提示列表
		String searchText = prefsManager.getUserSearchText();
		searchInput.setHint(searchText);
		historyListView.setAdapter(historyAdapter);
		keywordListView.setAdapter(keywordAdapter);
		historyListView.setOnItemClickListener(this);
		keywordListView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		recommendText.setOnClickListener(this);
		courseText.setOnClickListener(this);

		// A user id of "0" is replaced by the bound user id, the same substitution doSearch uses
		// when it creates the record, so both look up the same row.
		String userId = prefsManager.getUserId();
		if (userId != null && userId.length() > 0) {
			if ("0".equals(userId)) {
				userId = prefsManager.getBindUserId();
			}
			List<?> userActionInfoList = dbManager.query(UserActionInfo.class, true, "userId=" + userId, "",
					"", "", "");
			if (userActionInfoList != null && userActionInfoList.size() > 0) {
				userActionInfo = (UserActionInfo) userActionInfoList.get(0);
				// The count is capped at 6 by doSearch, so the tutorial steps stay hidden, with
				// the keyboard opened, once six long searches have been counted.
				if (userActionInfo != null && userActionInfo.getSearchTime() > 5) {
					stepTitleLayout.setVisibility(View.GONE);
					stepContentLayout.setVisibility(View.GONE);
					CommonUtils.showSoftInput(context, searchInput);
				}
			}
		}

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text hides the clipboard offer for the rest of the visit, and
				// every change, including an empty one, is passed to loadSuggestions.
				String content = s.toString();
				if (content != null && content.length() > 0) {
					cancelButton.setVisibility(View.VISIBLE);
					recommendText.setVisibility(View.GONE);
					recommendLine.setVisibility(View.GONE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}
				loadSuggestions(content);
			}
		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean status = false;
				// Returning true consumes the action so the keyboard does not handle it again.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// This path repeats the search button's handling in onClick: a trimmed,
					// non-empty keyword searches and is queued for history, and an empty one only
					// shows a toast.
					String keyword = searchInput.getText().toString().trim();
					if (keyword != null && keyword.length() > 0) {
						doSearch(context, keyword);
						saveHistoryDelayed(keyword);
					} else {
						CommonUtils.showToast(context, "还没有输入关键字哦");
					}
					status = true;
				}
				return status;
			}
		});
	}

	/**
	 * 更新界面搜索提示列表内容显示情况
	 * 
	 * @param type
	 *            0:默认的搜索历史列表,1:搜索提示关键字列表,2:当搜索历史列表为空的情况下
	 */
	private void updateListVisibility(int type) {
		// Any value other than 0, 1 or 2 leaves every view as it is.
		if (type == 0) {
			historyListView.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.VISIBLE);
			historyPromptLine.setVisibility(View.VISIBLE);
			noHistoryText.setVisibility(View.GONE);
			keywordListView.setVisibility(View.GONE);
		} else if (type == 1) {
			historyListView.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			historyPromptLine.setVisibility(View.GONE);
			noHistoryText.setVisibility(View.GONE);
			keywordListView.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			historyListView.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			historyPromptLine.setVisibility(View.GONE);
			noHistoryText.setVisibility(View.VISIBLE);
			keywordListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据关键词搜索商品
	 * 
	 * @param context
	 *            视图上下文
	 * @param keyword
	 *            关键词
	 */
	private void doSearch(Context context, String keyword) {
		// Callers pass text that is already trimmed and non-empty, but currentKeyword from the
		// recommendation path is not trimmed here beforehand.
		keyword = keyword.trim();
		if (keyword != null && keyword.length() > 0) {
			// Storing the clipboard text as copy content makes checkClipboardKeyword skip the same
			// text when it is next run, whichever way the search was started.
			if (recommendShown) {
				prefsManager.setCopyContent(currentKeyword);
			}

			// Only keywords with 20 to 30 Chinese characters are counted. Example: a stored count
			// of 5 becomes 6 and is saved, the next visit hides the tutorial, and a count of 6 is
			// left unchanged. With no record loaded, a new one is inserted with a count of 1.
			int chineseLength = CommonUtils.countChineseChars(keyword);
			if (chineseLength > 19 && chineseLength < 31) {
				if (userActionInfo != null) {
					if (userActionInfo.getSearchTime() < 6) {
						userActionInfo.setSearchTime(userActionInfo.getSearchTime() + 1);
						dbManager.update(userActionInfo, "userId=" + userActionInfo.getUserId());
					}
				} else {
					String userId = prefsManager.getUserId();
					if ("0".equals(userId)) {
						userId = prefsManager.getBindUserId();
					}
					userActionInfo = new UserActionInfo();
					userActionInfo.setUserId(userId);
					userActionInfo.setSearchTime(1);
					dbManager.insert(userActionInfo);
				}
			}

			// Request code 100 is checked in onActivityResult to pick up the keyword that the
			// result screen sends back.
			Intent intent = new Intent(context, SearchResultActivityNew.class);
			intent.putExtra("extra_sort_small_name", keyword);
			startActivityForResult(intent, 100);
		} else {
			CommonUtils.showToast(context, "请输入商品关键字");
		}
	}

	/**
	 * 获取搜索提示关键字
	 * 
	 * @param keyWord
	 *            搜索关键词
	 */
	private void loadSuggestions(String keyWord) {
		// An empty box shows the history list, or the empty-history text when the list is empty,
		// and sends no request.
		if ("".equals(keyWord)) {
			if (historyList != null && historyList.size() > 0) {
				updateListVisibility(0);
			} else {
				updateListVisibility(2);
			}
		} else {
			// The raw text is kept before URL-encoding, so the reply is compared with what is in
			// the box now and not with the encoded form.
			final String typed = keyWord;
			try {
				keyWord = URLEncoder.encode(keyWord, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String listSearchParam = "&q=" + keyWord;
			String url = "https://suggest.taobao.com/sug?code=utf-8" + listSearchParam + "&k=1&qq-pf-to=pcqq.discussion";

			HttpRequestManager.getInstance(this).get(url, new HttpRequestManager.ResponseCallback() {
				@Override
				public void onSuccess(int responseCode, String response) {
					// The response can arrive after the activity has closed or the box has changed,
					// so its views are then left alone.
					if (isFinishing() || !typed.equals(searchInput.getText().toString())) {
						return;
					}

					// Each inner list of the result is one suggestion, and only its first element,
					// the text, is shown; null inner lists are skipped.
					SearchInfo searchInfo = GsonUtils.fromJson(SearchInfo.class, response);
					if (searchInfo != null) {
						ArrayList<ArrayList<String>> result = searchInfo.getResult();
						if (result != null && result.size() > 0) {
							// Old suggestions are cleared only when a non-empty result has
							// arrived, so an empty reply keeps them and falls back to the history
							// view.
							if (keywordList != null && keywordList.size() > 0) {
								keywordList.clear();
							}
							for (int i = 0; i < result.size(); i++) {
								if (result.get(i) != null) {
									keywordList.add(result.get(i).get(0));
								}
							}
							keywordAdapter.notifyDataSetChanged();
							updateListVisibility(1);
						} else {
							if (historyList != null && historyList.size() > 0) {
								updateListVisibility(0);
							} else {
								updateListVisibility(2);
							}
						}
					}
				}

				// A failed request changes nothing, and whichever list was showing stays.
				@Override
				public void onFailure(Throwable error, String msg) {
				}
			});
		}
	}

	/**
	 * 验证剪贴板上的关键字
	 */
	private void checkClipboardKeyword() {
		// The clipboard is read on each creation of the screen, and the same value is later used
		// by the recommendation click and by loadHistory.
		currentKeyword = CommonUtils.getClipboardText(context);
		int chineseLength = CommonUtils.countChineseChars(currentKeyword);
		String copyContent = prefsManager.getCopyContent();
		// The text is offered only when it has 20 to 30 Chinese characters and differs from the
		// copy content that was stored when it was last searched.
		if (currentKeyword != null && chineseLength > 19 && chineseLength < 31 && !currentKeyword.equals(copyContent)) {
			recommendText.setText("点此搜索：" + currentKeyword);
			recommendText.setVisibility(View.VISIBLE);
			recommendLine.setVisibility(View.VISIBLE);
			recommendShown = true;
		} else {
			recommendText.setVisibility(View.GONE);
			recommendLine.setVisibility(View.GONE);
			recommendShown = false;
		}
	}

	/**
	 * 延迟保存搜索历史关键词
	 * 
	 * @param keyword
	 *            历史关键词
	 */
	private void saveHistoryDelayed(String keyword) {
		// No history message is queued when CommonUtils.isDoubleClick returns true.
		if (!CommonUtils.isDoubleClick()) {
			Message msg = new Message();
			msg.what = 101;
			msg.obj = keyword;
			// The history is updated 500 ms later by historyHandler, after doSearch has already
			// started the result screen.
			historyHandler.sendMessageDelayed(msg, 500);
		}
	}

	/**
	 * 获取搜索历史
	 */
	private void loadHistory() {
		String sortSearchHistory = prefsManager.getSortSearchHistory();
		// An empty stored string leaves historyList as it was, so clearing the history must empty
		// the list itself, as the clear button does.
		if (sortSearchHistory != null && sortSearchHistory.length() > 0) {
			if (historyList != null && historyList.size() > 0) {
				historyList.clear();
			}
			String[] split = sortSearchHistory.split(",");
			for (int i = 0; i < split.length; i++) {
				historyList.add(split[i]);
			}
		}

		if (historyList != null && historyList.size() > 0) {
			// A clipboard phrase that is already in the history is not offered again, which is why
			// this runs after checkClipboardKeyword in onCreate.
			if (historyList.contains(currentKeyword)) {
				recommendText.setVisibility(View.GONE);
				recommendLine.setVisibility(View.GONE);
			}
			updateListVisibility(0);
		} else {
			updateListVisibility(2);
		}
	}

	@Override
	public Resources getResources() {
		// Every call rewrites the configuration with default values such as a font scale of 1, so
		// text is laid out at default size whatever the system font setting.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned keyword is written into the box only when it differs from the box's text;
		// setText fires the text watcher, which requests suggestions for it.
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			String text = searchInput.getText().toString();
			if (text == null || !text.equals(data.getStringExtra("keyWord"))) {
				String keyword = data.getStringExtra("keyWord");
				searchInput.setText(keyword);
				searchInput.setSelection(keyword.length());
			}
		} else {
			// Any other outcome, such as a cancelled result screen, empties the box and reloads
			// the history from preferences, showing the history view.
			searchInput.setText("");
			loadHistory();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			CommonUtils.hideSoftInput(context, searchInput);
			finish();
			break;
		case R.id.search_action:
			String keyword = searchInput.getText().toString().trim();
			if (keyword != null && keyword.length() > 0) {
				doSearch(context, keyword);
				saveHistoryDelayed(keyword);
			} else {
				CommonUtils.showToast(context, "还没有输入关键字哦");
			}
			break;
		case R.id.search_clear:
			// Clearing wipes both the stored string and the list, so a later loadHistory finds
			// nothing to restore.
			prefsManager.setSortSearchHistory("");
			historyList.clear();
			updateListVisibility(2);
			break;
		case R.id.search_cancel:
			// setText("") also runs the text watcher, which calls loadSuggestions with an empty
			// string and shows the same view again.
			searchInput.setText("");
			if (historyList != null && historyList.size() > 0) {
				updateListVisibility(0);
			} else {
				updateListVisibility(2);
			}
			break;
		case R.id.search_layout:
			CommonUtils.hideSoftInput(context, searchInput);
			break;
		case R.id.search_recommend:
			// The clipboard phrase is stored as copy content before searching so it is not offered
			// again.
			if (currentKeyword != null && currentKeyword.length() > 0) {
				prefsManager.setCopyContent(currentKeyword);
				doSearch(context, currentKeyword);
				saveHistoryDelayed(currentKeyword);
			}
			break;
		case R.id.search_step_title_course:
			// Opens the search tutorial page in LotteryActivity and logs the "jiaocheng" event.
			Intent intent = new Intent(context, LotteryActivity.class);
			intent.putExtra("_extra_html_url", ApiUrls.getBaseUrl() + "mobile_h5/search_tutorial.html");
			intent.putExtra("extra_lottery_title", "下单拿红包教程");
			startActivity(intent);
			MainActivity.logEvent(context, "jiaocheng");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// context must be set before initViews, because the text watcher, the handler and the
		// helpers called from initViews all use it.
		context = this;
		prefsManager = UserPrefs.getInstance(this);
		dbManager = ((CBApplication) getApplication()).getDataCache();
		historyList = new ArrayList<String>();
		keywordList = new ArrayList<String>();

		// The lists must exist before initViews builds adapters over them, and prefsManager and
		// dbManager before it reads the hint and the search count.
		initViews();
		checkClipboardKeyword();
		loadHistory();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.search_history_listview:// 当点击历史关键词时，直接搜索
			// The position indexes the list that backs the clicked view, so a history click and a
			// suggestion click each search the entry that was shown.
			String keyword = historyList.get(position);
			doSearch(context, keyword);
			saveHistoryDelayed(keyword);
			break;
		case R.id.search_keyword_listview:// 当点击关键词提示时，直接搜索
			String keyword2 = keywordList.get(position);
			doSearch(context, keyword2);
			saveHistoryDelayed(keyword2);
			break;
		default:
			break;
		}
	}
}
