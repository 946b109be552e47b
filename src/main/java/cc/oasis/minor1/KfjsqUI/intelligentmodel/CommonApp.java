/*
 * Shows the installed apps with the accelerated ones first, lets the user add one app to
 * acceleration or remove one, and then hands that choice back to the caller and closes. onCreate
 * wires up the views and calls loadAppsInBackground. That method has AppListCache load apps off
 * the main thread, and loadAppList merges the accelerated and installed lists into appList;
 * message 257 then hides the progress dialog and refreshes the list. The search box fills a second
 * list through AppListCache.searchApps. Both lists report taps to listeners that update
 * AppListCache and finish with RESULT_OK.
 */
package cc.oasis.minor1.KfjsqUI.intelligentmodel;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonApp extends KfjsqBaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView searchButton;
    private SearchEditText searchEditText;
    private FrameLayout searchResultContainer;
    private View searchEmptyView;
    private CommonAppListAdapter searchAdapter;
    private RecyclerView appListView;
    private CommonAppListAdapter appListAdapter;
    /**
     * Shared AppListCache instance. It is assigned in onCreate after the adapters and listeners
     * are created, which works because they only use it once a load or a tap happens.
     */
    private AppListCache appManager;
    private AppMessageKfjsq progressMessage;
    /**
     * appListAdapter holds this same list object, so it must be cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<AppInfo> appList = new ArrayList<>();
    /**
     * searchAdapter holds this list by reference in the same way, so the text watcher refills it
     * in place.
     */
    private List<AppInfo> searchResults = new ArrayList<>();

    //加载应用列表
    private void loadAppList() {
        // 1、加速列表
        List<AppInfo> speed = new ArrayList<>(appManager.getAccelerateApps());
        // 2、全部列表
        List<AppInfo> all = new ArrayList<>(appManager.getInstalledApps());
        // This runs on the background thread. It builds a new list, which replaces the adapter's
        // list on the main thread before message 257 refreshes the adapter.
        final List<AppInfo> result = new ArrayList<>();
        // Only the installed list is sorted by AppNameComparator. The accelerated apps keep the
        // order that getAccelerateApps returned.
        Collections.sort(all, new AppNameComparator());
        // 3、添加非加速列表
        for (AppInfo a : all) {
            // contains uses AppInfo equality, so any installed app that equals an accelerated
            // entry is left out here and added back in the accelerated group below.
            if (!speed.contains(a)) {
                result.add(a);
            }
        }
        // Walking backwards and inserting each entry at index 0 keeps the accelerated order. For
        // example, with accelerated [X, Y] and non-accelerated [A, B], Y goes in first and then X,
        // which gives [X, Y, A, B].
        for (int i = speed.size() - 1; i >= 0; i--) {
            AppInfo appInfo = speed.get(i);
            // An accelerated app that is no longer installed is dropped. Setting sortKey to 1 puts
            // the app in the adapter's accelerated group and makes its button remove it.
            if (all.contains(appInfo)) {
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
     * Handles taps in the main list. It updates AppListCache, records an analytics event for
     * additions only, and ends the screen with the app and the direction of the change as the
     * result.
     */
    CommonAppListAdapter.AppActionListener adapterListener = new CommonAppListAdapter.AppActionListener() {
        @Override
        public void onAppToggled(AppInfo app, boolean isAdd) {
            // isAdd表示添加或者删除应用
            if (isAdd) {
                appManager.addAccelerateApp(getApplicationContext(), app, 0);
                trackOperateRule("add", app);
            } else {
                appManager.removeAccelerateApp(getApplicationContext(), app);
            }
            Intent intent = new Intent();
            intent.putExtra("isAdd", isAdd);
            intent.putExtra("appInfo", app);
            // The caller receives the "isAdd" flag and the "appInfo" extra through
            // onActivityResult. finish() means only one change can be made per visit.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onAppDelete(AppInfo app) {
        }
    };

    /**
     * Must run after setupAppList because it uses appListView. It replaces that list's layout
     * manager with a new vertical LinearLayoutManager.
     */
    private void setupAppListHeader() {
        final TextView headerView = ((TextView) findViewById(R.id.tv_list_header_view));
        headerView.setVisibility(View.VISIBLE);
        appListView.setLayoutManager(new LinearLayoutManager(this));
        appListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Probes the row 5 px below the top at the header's horizontal centre. That row's
                // content description, which the adapter sets to its group title, becomes the
                // floating header's text.
                View titleChild = recyclerView.findChildViewUnder(headerView.getMeasuredWidth() / 2, 5);
                if (titleChild != null && titleChild.getContentDescription() != null) {
                    headerView.setText(titleChild.getContentDescription() + "");
                }
                // Probes the row just below the floating header. If that row starts a new group,
                // its own header pushes the floating header upward.
                View tagChild = recyclerView.findChildViewUnder(headerView.getMeasuredWidth() / 2, headerView.getMeasuredHeight() + 1);
                if (tagChild != null && tagChild.getTag() != null) {
                    int tag = (int) tagChild.getTag();
                    // Example: with a header 40 px tall and a group-start row whose top is at 30
                    // px, the translation is -10, so the floating header slides 10 px up. Once the
                    // row's top reaches 0 or less, the translation resets to 0 and the text from
                    // the first probe takes over. Rows tagged ITEM_TAG_FIRST leave the translation
                    // unchanged.
                    int translation = tagChild.getTop() - headerView.getMeasuredHeight();
                    if (tag == CommonAppListAdapter.ITEM_TAG_HEADER) {
                        if (tagChild.getTop() > 0) {
                            headerView.setTranslationY(translation);
                        } else {
                            headerView.setTranslationY(0);
                        }
                    } else if (tag == CommonAppListAdapter.ITEM_TAG_PLAIN) {
                        headerView.setTranslationY(0);
                    }
                }
            }
        });
    }

    /**
     * Builds the search result list with its own adapter, with showHeaders off and searchListener
     * attached, and searches again on each text change.
     */
    private void setupSearchView() {
        searchEditText = (SearchEditText) findViewById(R.id.id_search_edit);
        searchResultContainer = (FrameLayout) findViewById(R.id.id_search_apps);
        searchEmptyView = findViewById(R.id.id_search_nothing);

        LinearLayoutManager searchListManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        RecyclerView searchList = (RecyclerView) findViewById(R.id.id_recycler_search_apps);
        searchList.setLayoutManager(searchListManager);
        searchList.setItemAnimator(new DefaultItemAnimator());
        searchAdapter = new CommonAppListAdapter(this, searchResults, false, searchListener);
        searchList.setAdapter(searchAdapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that is empty or only spaces changes nothing, so the previous results or
                // the empty view stay as they were.
                if (!TextUtils.isEmpty(s)) {
                    String keyword = s.toString().trim();
                    if (keyword.length() > 0) {
                        LogUtil2.log(className,"1 search apps: " + keyword);
                        List<AppInfo> search = appManager.searchApps(keyword);
                        // When there are matches, the result container is shown and the empty view
                        // hidden before the shared list is refilled and the adapter is notified.
                        if (search.size() > 0) { // 搜索到结果
                            LogUtil2.log(className,"2 search apps:" + search);
                            searchResultContainer.setVisibility(View.VISIBLE);
                            searchEmptyView.setVisibility(View.GONE);
                            searchResults.clear();
                            searchResults.addAll(search);
                            searchAdapter.notifyDataSetChanged();
                        } else { // 未搜到结果
                            // With no match, the list is emptied, the result container is hidden
                            // and the empty view is shown instead.
                            searchResults.clear();
                            searchResultContainer.setVisibility(View.GONE);
                            searchEmptyView.setVisibility(View.VISIBLE);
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
     * Does the same work as adapterListener for taps in the search results, so a change made from
     * search also ends the screen with a result.
     */
    CommonAppListAdapter.AppActionListener searchListener = new CommonAppListAdapter.AppActionListener() {
        @Override
        public void onAppToggled(AppInfo app, boolean isAdd) {
            // isAdd表示添加或者删除应用
            if (isAdd) {
                appManager.addAccelerateApp(getApplicationContext(), app, 0);
                trackOperateRule("add", app);
            } else {
                appManager.removeAccelerateApp(getApplicationContext(), app);
            }
            Intent intent = new Intent();
            intent.putExtra("isAdd", isAdd);
            intent.putExtra("appInfo", app);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onAppDelete(AppInfo app) {
        }
    };

    /**
     * Creates the main list. Its adapter draws appList with headers on, which gives the rows the
     * tags and descriptions the scroll listener reads.
     */
    private void setupAppList() {
        appListView = (RecyclerView) findViewById(R.id.id_app_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        appListView.setLayoutManager(layoutManager);
        appListView.setItemAnimator(new DefaultItemAnimator());
        appListAdapter = new CommonAppListAdapter(this, appList, true, adapterListener);
        appListView.setAdapter(appListAdapter);
    }

    /**
     * Created while the activity is being built, on the main thread, so Runnables posted to it and
     * messages sent to it from the background loader run on the main thread.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 513 only closes the progress dialog; nothing in this class sends it.
                case 513:
                    progressMessage.cancelProgress();
                    break;
                // The loader sends 257 whether or not loading threw, so the progress dialog is
                // always closed and the list is drawn even when it is empty.
                case 257:
                    progressMessage.cancelProgress();
                    appListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                // While searching, back leaves search mode: it restores the title and the search
                // button, hides all search views and closes the keyboard. Otherwise it closes the
                // screen.
                if (searchEditText.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    searchEditText.setVisibility(View.GONE);
                    searchResultContainer.setVisibility(View.GONE);
                    searchEmptyView.setVisibility(View.GONE);
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                } else {
                    finish();
                }
                break;
            // Enters search mode. The edit box takes focus before showSoftInput is called because
            // the keyboard needs a focused view to attach to.
            case R.id.id_search_button:
                titleView.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.showSoftInput(searchEditText, 0);
                break;
        }
        // Every click, whichever branch ran, is reported to the analytics helper.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_apps);
        titleView = ((TextView) findViewById(R.id.actionbar_title));
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        searchButton = (ImageView) findViewById(R.id.id_search_button);
        searchButton.setOnClickListener(this);
        // Order matters here: setupAppListHeader needs the appListView created by setupAppList,
        // and appManager must be set before loadAppsInBackground starts.
        setupAppList();
        setupSearchView();
        setupAppListHeader();
        appManager = AppListCache.getInstance();
        progressMessage = new AppMessageKfjsq();
        progressMessage.showProgress(this);
        loadAppsInBackground();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes search mode the same way as the toolbar button, but it
        // leaves the keyboard alone. Because super is not called in this branch, the activity
        // stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchEditText.getVisibility() == View.VISIBLE) {
            titleView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.GONE);
            searchResultContainer.setVisibility(View.GONE);
            searchEmptyView.setVisibility(View.GONE);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs the cache load and the list merge on BackgroundExecutor. Any exception is only printed,
     * so a failure shows an empty or stale list rather than crashing.
     */
    public void loadAppsInBackground() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    appManager.loadApps(getApplicationContext());
                    loadAppList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                messageHandler.sendEmptyMessage(257);
            }
        });
    }
}
