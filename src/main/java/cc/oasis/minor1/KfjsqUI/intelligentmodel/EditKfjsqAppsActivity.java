/*
 * Lets the user edit which apps are accelerated, with installed apps listed accelerated first, a
 * search box and a floating group header. onCreate builds the views, shows a progress dialog and
 * calls loadAppsInBackground. That method has AppListCache load apps on BackgroundExecutor, merges
 * them in loadAppList and posts the merged list into appList; message 257 then closes the dialog
 * and refreshes the adapter. Changes made in either StickyAdapter go straight to AppListCache
 * through the listeners. Unlike CommonApp, the screen stays open after each change.
 */
package cc.oasis.minor1.KfjsqUI.intelligentmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.AppInfo;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.SearchEditText;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditKfjsqAppsActivity extends KfjsqBaseActivity implements View.OnClickListener  {
	private TextView titleView;
	private ImageView searchButton;
	private SearchEditText searchEditText;
	private FrameLayout searchResultContainer;
	private View emptyView;
	private StickyAdapter searchAdapter;
	private RecyclerView appListView;
	private StickyAdapter appAdapter;

	/**
	 * Shared AppListCache instance. It is set in onCreate before any view setup or loading.
	 */
	private AppListCache accelerateManager;
	private AppMessageKfjsq progressMessage;

	/**
	 * Both adapters hold their lists by reference, so these lists are only ever cleared and
	 * refilled, never reassigned.
	 */
	private List<AppInfo> appList = new ArrayList<>();
	private List<AppInfo> searchResults = new ArrayList<>();

	/**
	 * Receives add and remove events from the main list. It records an analytics event and updates
	 * the cache directly, passing 1 as the third argument when adding.
	 */
	StickyAdapter.AppChangeListener adapterListener = new StickyAdapter.AppChangeListener() {
		@Override
		public void onAppRemoved(AppInfo app) {
			// 用户点击了断开接入或者删除应用的按钮。
			trackOperateRule("delete", app);
			accelerateManager.removeAccelerateApp(EditKfjsqAppsActivity.this, app);
		}

		@Override
		public void onAppAdded(AppInfo app) {
			accelerateManager.addAccelerateApp(EditKfjsqAppsActivity.this, app, 1);
			trackOperateRule("add", app);
		}
	};
	/**
	 * Does the same for the search results list, with the application context used for removals.
	 */
	StickyAdapter.AppChangeListener searchListener = new StickyAdapter.AppChangeListener() {
		@Override
		public void onAppRemoved(AppInfo app) {
			// 用户点击了断开接入或者删除应用的按钮。
			trackOperateRule("delete", app);
			accelerateManager.removeAccelerateApp(getApplicationContext(), app);
		}

		@Override
		public void onAppAdded(AppInfo app) {
			accelerateManager.addAccelerateApp(EditKfjsqAppsActivity.this, app, 1);
			trackOperateRule("add", app);
		}
	};

	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// 513 only hides the progress dialog; nothing in this class sends it.
				case 513:
					progressMessage.cancelProgress();
					break;
				// Sent by the loader after the merge, even if loading failed, so the progress
				// dialog always closes.
				case 257:
					progressMessage.cancelProgress();
					appAdapter.notifyDataSetChanged();
				default:
					break;
			}
			return true;
		}
	});

	//加载应用列表
	private void loadAppList() {
		// 1、加速列表
		List<AppInfo> speed = new ArrayList<>(accelerateManager.getAccelerateApps());
		// 2、全部列表
		List<AppInfo> all = new ArrayList<>(accelerateManager.getInstalledApps());
		// Filled on the background thread, then handed over in a Runnable posted to the
		// main-thread handler, which runs before the 257 message sent after it.
		final List<AppInfo> result = new ArrayList<>();
		Collections.sort(all, new AppNameComparator());
		// 3、添加非加速列表
		for (AppInfo a : all) {
			// Null entries from either cache list are skipped, so the contains checks and the
			// adapter never see null.
			if (a == null) {
				continue;
			}
			if (!speed.contains(a)) {
				result.add(a);
			}
		}
		// Inserting at index 0 while walking backwards keeps the accelerated order. For example,
		// accelerated [X, Y] ahead of [A, B] gives [X, Y, A, B].
		for (int i = speed.size() - 1; i >= 0; i--) {
			AppInfo appInfo = speed.get(i);
			if (appInfo == null) {
				continue;
			}
			if (all.contains(appInfo)) {
				// Only accelerated apps that are still installed are kept, each marked with
				// sortKey 1 for grouping.
				appInfo.setSortKey(1);
				result.add(0, appInfo);
			}
		}
		// 3、加速应用加入全部应用之前 顺序为：1、加速应用 2、非加速应用
		LogUtil2.log(className, "appList:" + result);
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				appList.clear();
				appList.addAll(result);
			}
		});
	}

	/**
	 * Must run after setupActionBar because it needs appListView. It also replaces that list's
	 * layout manager with a new vertical one.
	 */
	private void setupAppListHeader() {
		final TextView headerView = ((TextView) findViewById(R.id.tv_sticky_header_view));
		headerView.setVisibility(View.VISIBLE);
		appListView.setLayoutManager(new LinearLayoutManager(this));
		appListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// >> 1 halves the width, so the probe is at the header's horizontal centre, 5 px
				// below the top. The row found there supplies the header text through its content
				// description.
				View titleChild = recyclerView.findChildViewUnder(headerView.getMeasuredWidth() >> 1, 5);
				if (titleChild != null && titleChild.getContentDescription() != null) {
					headerView.setText(titleChild.getContentDescription() + "");
				}
				// Tags 2 and 3 follow the same numbering as CommonAppListAdapter's ITEM_TAG_HEADER
				// and ITEM_TAG_PLAIN. A group's first row below the header pushes the header up by
				// the difference between its top and the header's height.
				View tagChild = recyclerView.findChildViewUnder(headerView.getMeasuredWidth() >> 1, headerView.getMeasuredHeight() + 1);
				if (tagChild != null && tagChild.getTag() != null) {
					int tag = (int) tagChild.getTag();
					// Example: header 48 px, row top 20 px → translation -28. Once the row's top
					// is 0 or less, the header snaps back to 0.
					int translation = tagChild.getTop() - headerView.getMeasuredHeight();
					if (tag == 2) {
						if (tagChild.getTop() > 0) {
							headerView.setTranslationY(translation);
						} else {
							headerView.setTranslationY(0);
						}
					} else if (tag == 3) {
						headerView.setTranslationY(0);
					}
				}
			}
		});
	}

	/**
	 * Sets up the search button, the result and empty views, and a second StickyAdapter over
	 * searchResults, then searches again on each text change.
	 */
	private void setupSearchView() {
		searchButton = (ImageView) findViewById(R.id.id_search_button);
		searchButton.setOnClickListener(this);

		searchEditText = (SearchEditText) findViewById(R.id.id_search_edit);
		searchResultContainer = (FrameLayout) findViewById(R.id.id_list_search_apps);
		emptyView = findViewById(R.id.id_view_nothing);

		LinearLayoutManager searchListManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		RecyclerView searchList = (RecyclerView) findViewById(R.id.id_recycler_search_app);
		searchList.setLayoutManager(searchListManager);
		searchList.setItemAnimator(new DefaultItemAnimator());
		searchAdapter = new StickyAdapter(this, searchResults, searchListener);
		searchList.setAdapter(searchAdapter);

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text that is empty or only spaces leaves the current result or empty view as it
				// is.
				if (!TextUtils.isEmpty(s)) {
					String keyword = s.toString().trim();
					if (keyword.length() > 0) {
						LogUtil2.log(className, "1 search apps: " + keyword);
						List<AppInfo> search = accelerateManager.searchApps(keyword);
						if (search.size() > 0) { // 搜索到结果
							LogUtil2.log(className, "2 search apps:" + search);
							searchResultContainer.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
							searchResults.clear();
							searchResults.addAll(search);
							// Search results are sorted by AppInfo's natural ordering before being
							// shown, unlike in CommonApp.
							Collections.sort(searchResults);
							searchAdapter.notifyDataSetChanged();
						} else {
							// With no match, the list is emptied, its container is hidden and the
							// empty view is shown.
							searchResults.clear();
							searchResultContainer.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Also creates the main app list and its adapter. setupAppListHeader and the handler's 257
	 * case depend on these existing.
	 */
	private void setupActionBar() {
		titleView = ((TextView) findViewById(R.id.actionbar_title));
		titleView.setText(getString(R.string.intelli_edit_accele_apps));
		findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

		appListView = (RecyclerView) findViewById(R.id.rv_sticky_example);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		appListView.setLayoutManager(layoutManager);
		appListView.setItemAnimator(new DefaultItemAnimator());
		appAdapter = new StickyAdapter(this, appList, adapterListener);
		appListView.setAdapter(appAdapter);
	}

	@Override
	@TutorDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_btn:
				// Back while searching closes search mode and hides the keyboard; otherwise it
				// closes the screen.
				if (searchEditText.getVisibility() == View.VISIBLE) {
					titleView.setVisibility(View.VISIBLE);
					searchEditText.setVisibility(View.GONE);
					searchResultContainer.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					searchButton.setVisibility(View.VISIBLE);
					InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm1.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				} else {
					finish();
				}
				break;
			// Focus is requested before showSoftInput so the keyboard can attach to the edit box.
			case R.id.id_search_button:
				titleView.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				searchEditText.setVisibility(View.VISIBLE);
				searchEditText.requestFocus();
				InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.showSoftInput(searchEditText, 0);
				break;
		}
		// Every click is reported to the analytics helper after the switch runs.
		TutorDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_accelerate_apps_aty);
		// The progress dialog and the cache are created before the views, and the dialog is shown
		// just before the load that closes it.
		progressMessage = new AppMessageKfjsq();
		accelerateManager = AppListCache.getInstance();
		setupActionBar();
		setupSearchView();
		setupAppListHeader();
		progressMessage.showProgress(this);
		loadAppsInBackground();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes search mode without calling super, so the activity stays
		// open. The keyboard is not hidden here.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchEditText.getVisibility() == View.VISIBLE) {
			titleView.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			searchEditText.setVisibility(View.GONE);
			searchResultContainer.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Cache loading and merging run off the main thread. An exception is printed and the list
	 * stays as it was, but 257 is still sent.
	 */
	public void loadAppsInBackground() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					accelerateManager.loadApps(getApplicationContext());
					loadAppList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				messageHandler.sendEmptyMessage(257);
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
