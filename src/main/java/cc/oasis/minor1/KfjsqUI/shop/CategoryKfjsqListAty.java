package cc.oasis.minor1.KfjsqUI.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Category;
import cc.oasis.minor1.KfjsqEntity.ServiceData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.api.ApiRequest;
import cc.oasis.minor1.commonKfjsq.util.AsyncRunner;
import cc.oasis.minor1.commonKfjsq.util.LogUtil;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.ServicePath;
import cc.oasis.minor1.commonKfjsq.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品分类二级目录
 */

public class CategoryKfjsqListAty extends KfjsqBaseActivity implements View.OnClickListener {

    private RecyclerView firstCategoryList, secondCategoryList;
    private TextView titleView;
    SwipeRefreshLayout swipeRefresh;

    com.zhy.adapter.recyclerview.CommonAdapter firstAdapter, secondAdapter;

    List<Category> firstCategories = new ArrayList<>();
    List<Category> secondCategories = new ArrayList<>();
    /**
     * Second-level categories, keyed by their parent category id.
     */
    Map<Long, List> categoryCache = new HashMap<>();

    private static final String KEY_CATEGORY_ID = "key_category_id";

    Handler handler = new Handler(new CategoryListHandler(this));

    Handler detailHandler = new Handler(new DetailHandler(this));

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_back_btn)
            this.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_category_list);

        initViews();
        initData();
    }

    private void initData() {
        // The first load runs on the main thread 200 ms after onCreate, posted through
        // swipeRefresh.
        swipeRefresh.postDelayed(new InitCategoriesTask(this), 200);
    }



    private void loadSecondCategories(long parentId) {
        AsyncRunner.execute(new LoadSecondCategoriesTask(this, parentId));

    }


    private void initViews() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.id_swipe_category_list);
        firstCategoryList = (RecyclerView) findViewById(R.id.id_first_category);
        secondCategoryList = (RecyclerView) findViewById(R.id.id_category_or_goods);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.category_title));

        firstAdapter = new FirstCategoryAdapter(this, this, R.layout.item_first_category, firstCategories);
        firstCategoryList.setLayoutManager(new LinearLayoutManager(this));
        firstCategoryList.setAdapter(firstAdapter);

        secondAdapter = new SecondCategoryAdapter(this, this, R.layout.item_second_category, secondCategories);
        // Second-level categories are shown in a three-column grid.
        secondCategoryList.setLayoutManager(new GridLayoutManager(this, 3));
        secondCategoryList.setAdapter(secondAdapter);

    }


    /**
     * Returns nothing; the outcome reaches the UI only as a message to handler. On status 1,
     * what=1, arg1 is the position, obj is the result and the data bundle holds parentId. On any
     * other status, what is that status and obj is its message. With no result, what is 4097.
     */
    private void fetchCategories(long parentId, int position) {
        Map<String, Object> args = new HashMap<>();
        // One request, page 1, up to 200 categories. There is no further paging here.
        args.put("page", 1);
        args.put("pageSize", 200);
        args.put("parentCategoryId", parentId);
        args.put("time", TimeUtil.current());
        args.put("lang", PrefsUtil.getLanguage(getApplicationContext()));

        ApiRequest apiRequest = new ApiRequest();
        ServiceData result = apiRequest.request(getApplicationContext(),
                ServicePath.UrlTypeEnum.CategoryList, args);

        Message message = handler.obtainMessage();

        if (result != null) {
            if (result.getStatus() == 1) {
                message.what = 1;
                message.arg1 = position;
                message.obj = result;

                Bundle bundle = new Bundle();
                bundle.putLong(KEY_CATEGORY_ID, parentId);
                message.setData(bundle);
            } else {
                message.what = result.getStatus();
                message.obj = result.getMsg();
            }
        } else {
            // no response from the service
            message.what = 4097;
        }

        handler.sendMessage(message);
    }

    /**
     * A parentId of 0 or less does nothing. A non-empty cached list is shown without a request. A
     * missing or empty entry falls through to a fresh load with the spinner on.
     */
    final void showSecondCategories(long parentId) {
        if (parentId > 0) {
            // Check local cache
            if (categoryCache.containsKey(parentId)) {
                List list = categoryCache.get(parentId);
                if (list != null && list.size() > 0) {
                    LogUtil.debug(TAG, "本地已经请求了分类：" + parentId);
                    // Updated in place, because secondCategories is the list given to
                    // secondAdapter.
                    secondCategories.clear();
                    secondCategories.addAll(list);
                    secondAdapter.notifyDataSetChanged();
                    return;
                }
            }

            swipeRefresh.setRefreshing(true);
            AsyncRunner.execute(new ShowSecondCategoriesTask(this, parentId));
        }
    }


    /**
     * With no first-level categories loaded, this only stops the spinner.
     */
    final void refreshCategories() {
        if (firstCategories.size() > 0) {
            AsyncRunner.execute(new RefreshCategoriesTask(this));
        } else
            swipeRefresh.setRefreshing(false);

    }


    final void loadCategoryPage(int position) {

        AsyncRunner.execute(new LoadCategoryPageTask(this, position));
    }



}
