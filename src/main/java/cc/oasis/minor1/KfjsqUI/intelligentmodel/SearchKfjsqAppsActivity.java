/*
 * Shows a search screen that filters app entries from AppListCache as the user types and lists the
 * matches in a vertical RecyclerView. onCreate inflates the layout and then calls initView,
 * setupList and bindListeners in that order, because each step uses views or objects set by the
 * step before it. The adapter is built over appList itself, so every search result is written into
 * that shared list in place and then announced with notifyDataSetChanged. Each text change either
 * fills and sorts the list and shows the results view, or clears the list and shows the empty view
 * instead. The cancel button closes the activity.
 */
package cc.oasis.minor1.KfjsqUI.intelligentmodel;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.AppInfo;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.evtatix.inesdk.util.V2rayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchKfjsqAppsActivity extends KfjsqBaseActivity implements TextWatcher, View.OnClickListener {

    private static final String TAG = "SearchKfjsqAppsActivity";
    EditText searchInput;
    private RecyclerView resultsRecycler;
    private View emptyView;
    private View resultsView;
    /**
     * Backing list shared with appsAdapter; it is mutated in place rather than replaced, so the
     * adapter keeps seeing the current data.
     */
    private List<AppInfo> appList = new ArrayList<>();
    private CommonAppListAdapter appsAdapter;

    AppListCache appSearcher;
    AppMessageKfjsq appMessage;

    CommonAppListAdapter.AppActionListener itemListener = new AppItemClickListener(this);
    private V2rayUtils adsController;
    private Handler handler = new Handler(new SearchHandlerCallback(this));

    private void initView() {
        searchInput = findViewById(R.id.id_et_input_search);
        resultsRecycler = findViewById(R.id.id_recycler_search_app);
        emptyView = findViewById(R.id.id_view_nothing);
        resultsView = findViewById(R.id.id_list_search_apps);
        appMessage = new AppMessageKfjsq();
    }

    /**
     * Must run after initView, since it reads resultsRecycler, which initView looks up.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        resultsRecycler.setLayoutManager(layoutManager);
        resultsRecycler.setItemAnimator(new DefaultItemAnimator());
        appsAdapter = new CommonAppListAdapter(this, appList, false, itemListener);
        resultsRecycler.setAdapter(appsAdapter);
        appSearcher = AppListCache.getInstance();
        adsController = V2rayUtils.INSTANCE;
    }

    /**
     * Must run after initView, since searchInput is null until then; this activity is registered
     * as the TextWatcher and as the cancel button's click listener.
     */
    private void bindListeners() {
        searchInput.setOnKeyListener(new SearchKeyListener(this));
        searchInput.addTextChangedListener(this);
        findViewById(R.id.id_cancel_search_apps).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, or every findViewById call returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_search_apps);
        initView();
        setupList();
        bindListeners();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty or whitespace-only input leaves the current list and views untouched; for example,
        // "  " trims to length 0, so no search runs.
        if (!TextUtils.isEmpty(s)) {
            String query = s.toString().trim();
            if (query.length() > 0) {
                List<AppInfo> apps = appSearcher.searchApps(query);
                Logger.log(TAG, "apps:" + apps);
                if (apps.size() > 0) {
                    resultsView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    appList.clear();
                    appList.addAll(apps);
                    // The ordering comes from AppInfo's own compareTo, applied to the copied
                    // results rather than to the list returned by searchApps.
                    Collections.sort(appList);
                    appsAdapter.notifyDataSetChanged();
                } else {
                    // With no matches the backing list is emptied and the results view is hidden,
                    // so the empty view takes its place.
                    appList.clear();
                    resultsView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    private void onQueryChanged(String query){

    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cancel_search_apps:
                finish();
                break;
            default:
                break;

        }
        // Runs after the switch for every click, including cancel, because finish() only schedules
        // the close and does not stop this method.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }
}
