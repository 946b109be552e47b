/*
 * Shows one news category as a paged list with pull-to-refresh. newInstance stores the category
 * name in the arguments, onCreate reads it back, and setupViews binds the adapter to newsList.
 * When the fragment becomes visible with an empty list, or the retry button is pressed, it shows
 * the refresh indicator, resets page to 1 and calls loadNews. loadNews builds page, size and type
 * parameters and runs NewsRequestCallback on BackgroundExecutor. handler is built with
 * NewsHandlerCallback.
 */
package cc.oasis.minor1.KfjsqUI.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.oasis.minor1.KfjsqBaseFragment;
import cc.oasis.minor1.KfjsqEntity.DiscoveryNews;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.DiscoveryListViewAdapter;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现页新闻列表
 */
public class DiscoveryKfjsqFragment extends KfjsqBaseFragment implements View.OnClickListener {
    private final String TAG = DiscoveryKfjsqFragment.class.getSimpleName();

    /**
     * 新闻列表
     */
    List<DiscoveryNews> newsList = new ArrayList<>();


    private String categoryName;

    DiscoveryListViewAdapter adapter;
    private ListView listView;

    KfjsqSwipyRefreshLayout refreshLayout;

    LinearLayout emptyView;
    /**
     * 当前页
     */
    int page = 1;

    boolean loading = false;
    /** 是否为头条 */
    private boolean isTopCategory = false;

    /**
     * The name is stored under "fragmentName". onCreate uses it both for the 头条 flag and as the
     * key that loadNews maps to the API type.
     */
    public static DiscoveryKfjsqFragment newInstance(String fragmentName) {
        Bundle args = new Bundle();
        args.putString("fragmentName", fragmentName);
        DiscoveryKfjsqFragment fra = new DiscoveryKfjsqFragment();
        fra.setArguments(args);
        return fra;
    }

    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        // Retry hides the empty view, shows the list again and restarts from the first page.
        if (v.getId() == R.id.id_btn_bad_net_retry) {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            startRefreshDelayed(true);
            page = 1;
            loadNews();
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryName = (String) bundle.get("fragmentName");
            Logger.debug(TAG, "onCreate === " + categoryName);
            // Only an exact match with 头条 sets the flag; every other name leaves it false.
            if (TextUtils.equals("头条", categoryName)) {
                isTopCategory = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void refreshIfEmpty() {
        // Loading only starts when the list has no items, so a fragment that already holds news
        // keeps it when it is shown again.
        if (newsList == null || newsList.size() <= 0) {
            startRefreshDelayed(true);
            page = 1;
            loadNews();
        }
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler(new NewsHandlerCallback(this));

    private void startRefreshDelayed(boolean isRefresh) {
        // The refresh indicator is started 100 ms later through the layout's own message queue
        // rather than immediately.
        refreshLayout.postDelayed(new StartRefreshRunnable(this, isRefresh), 100);
    }

    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        emptyView = (LinearLayout) view.findViewById(R.id.discovery_fragment_empty_ll);
        view.findViewById(R.id.id_btn_bad_net_retry).setOnClickListener(this);
        refreshLayout = (KfjsqSwipyRefreshLayout) view.findViewById(R.id.id_swipe_news_list);
        listView = (ListView) view.findViewById(R.id.discovery_fragment_lv);

        refreshLayout.setColorSchemeResources(R.color.cl00be99);
        refreshLayout.setOnRefreshListener(new NewsRefreshListener(this));

        // 初始化列表
        adapter = new DiscoveryListViewAdapter(getContext(), newsList, categoryName);
        listView.setAdapter(adapter);
    }

    /**
     * 根据栏目名称映射到API的type参数
     * 
     * @param categoryName 中文栏目名
     * @return API所需的英文type，默认返回"top"
     */
    private String mapCategoryToApiType(String categoryName) {
        // An exact match is required. For example "科技" gives "keji", while null, an empty name or
        // any unlisted name such as "汽车" leaves type null and yields "top".
        String type = null;
        if (!TextUtils.isEmpty(categoryName)) {
            switch (categoryName) {
                case "头条":
                    type = "top";
                    break;
                case "社会":
                    type = "shehui";
                    break;
                case "国内":
                    type = "guonei";
                    break;
                case "国际":
                    type = "guoji";
                    break;
                case "娱乐":
                    type = "yule";
                    break;
                case "体育":
                    type = "tiyu";
                    break;
                case "军事":
                    type = "junshi";
                    break;
                case "科技":
                    type = "keji";
                    break;
                case "财经":
                    type = "caijing";
                    break;
                case "时尚":
                    type = "shishang";
                    break;
                default:
                    break;
            }
        }
        return type != null ? type : "top";
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        // Becoming visible may start a load. Becoming hidden calls onEmptyLoad, whose body is
        // empty.
        if (isVisible) {
            refreshIfEmpty();
        } else {
            onEmptyLoad();
        }
    }

    private void onEmptyLoad() {
    }

    final void loadNews() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Pages hold 16 items. For example, page 1 of 财经 sends {page=1, size=16, type=caijing}.
        params.put("size", 16);

        String type = mapCategoryToApiType(categoryName);
        params.put("type", type);

        Runnable authRunnable = new NewsRequestCallback(this, params);
        // The request runs on a background executor, so loadNews returns before any news arrives.
        BackgroundExecutor.execute(authRunnable);

    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_discovery;
    }
}
