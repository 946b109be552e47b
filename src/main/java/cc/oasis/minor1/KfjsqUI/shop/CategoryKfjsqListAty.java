/*
 * Shows a two-pane category browser: first-level categories in a list and the children of the
 * selected one in a three-column grid. Every server call goes through fetchCategories on a
 * BackgroundExecutor thread, which posts a reply to handler. CategoryListHandler then works on the
 * UI thread. A reply for parent 0 refills the first level and shows the children of the entry at
 * selectedPosition, either from categoryCache or through a new fetch. Replies for any other parent
 * are cached per parent id and shown only if that parent is still selected. selectedPosition is
 * read and written by the adapter, the tasks and the handler.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Category;
import cc.oasis.minor1.KfjsqEntity.GoodsCategory;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;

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

    /**
     * These two lists are the same instances the adapters display. The handler refills them on the
     * UI thread and then notifies.
     */
    List<Category> firstCategories = new ArrayList<>();
    List<Category> secondCategories = new ArrayList<>();
    /**
     * Maps a parent category id to its children as last received. The handler fills it, and
     * RefreshCategoriesTask clears it before fetching the first level again.
     */
    Map<Long, List> categoryCache = new HashMap<>();

    /**
     * Bundle key under which a successful reply carries the parent id it was fetched for, so the
     * handler knows which level it got.
     */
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
        // The task is posted to the refresh view, so it runs on the UI thread 200 ms later and can
        // turn the spinner on.
        swipeRefresh.postDelayed(new InitCategoriesTask(this), 200);
    }



    /**
     * With parentId 0, this fetches the first level; the only call here is the one from
     * InitCategoriesTask.
     */
    private void loadSecondCategories(long parentId) {
        BackgroundExecutor.execute(new LoadSecondCategoriesTask(this, parentId));

    }


    private void initViews() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.id_swipe_category_list);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCategories();
            }
        });
        firstCategoryList = (RecyclerView) findViewById(R.id.id_first_category);
        secondCategoryList = (RecyclerView) findViewById(R.id.id_category_or_goods);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.category_title));

        // The first-level adapter gets the activity so it can read and set selectedPosition when a
        // row is tapped.
        firstAdapter = new FirstCategoryAdapter(this, this, R.layout.item_first_category, firstCategories);
        firstCategoryList.setLayoutManager(new LinearLayoutManager(this));
        firstCategoryList.setAdapter(firstAdapter);

        secondAdapter = new SecondCategoryAdapter(this, this, R.layout.item_second_category, secondCategories);
        secondCategoryList.setLayoutManager(new GridLayoutManager(this, 3));
        secondCategoryList.setAdapter(secondAdapter);

    }


    /**
     * This runs on a background thread and blocks on the request. Page 1 with size 200 is meant to
     * fetch all children in one call. On success, what is 1, arg1 is the position, obj is the
     * ServerData and the bundle holds parentId. On a server error, what is the status and obj its
     * message. With no response at all, what is 4097.
     */
    private void fetchCategories(long parentId, int position) {
        Map<String, Object> args = new HashMap<>();
        args.put("page", 1);
        args.put("pageSize", 200);
        args.put("parentCategoryId", parentId);
        args.put("time", DeviceInfo.getTimestamp());
        args.put("lang", PrefsUtil.getLanguage(getApplicationContext()));

        ServerData<GoodsCategory> result = new ServerApi().getGoodsCategory(getApplicationContext(), args);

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
     * A parentId of 0 or less does nothing. Only a cached list with entries counts as a hit, so a
     * parent whose children came back empty is fetched again every time it is shown.
     */
    final void showSecondCategories(long parentId) {
        if (parentId > 0) {
            // Check local cache
            if (categoryCache.containsKey(parentId)) {
                List list = categoryCache.get(parentId);
                if (list != null && list.size() > 0) {
                    Logger.debug(className, "本地已经请求了分类：" + parentId);
                    secondCategories.clear();
                    secondCategories.addAll(list);
                    secondAdapter.notifyDataSetChanged();
                    return;
                }
            }

            swipeRefresh.setRefreshing(true);
            // The task reads selectedPosition when it runs, not when it is queued. That is the
            // position the handler later checks the reply against.
            BackgroundExecutor.execute(new ShowSecondCategoriesTask(this, parentId));
        }
    }


    final void refreshCategories() {
        // With no first level loaded, a pull only stops the spinner and fetches nothing.
        if (firstCategories.size() > 0) {
            BackgroundExecutor.execute(new RefreshCategoriesTask(this));
        } else
            swipeRefresh.setRefreshing(false);

    }


    final void loadCategoryPage(int position) {

        // The position is checked against firstCategories on the background thread, when the task
        // runs.
        BackgroundExecutor.execute(new LoadCategoryPageTask(this, position));
    }

    /** Index of the first-level category whose children are shown. */
    int selectedPosition;

    /** First load: the first-level categories (parent 0), with the spinner on. */
    static final class InitCategoriesTask implements Runnable {
        private final CategoryKfjsqListAty activity;

        InitCategoriesTask(CategoryKfjsqListAty activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.swipeRefresh.setRefreshing(true);
            activity.loadSecondCategories(0);
        }
    }

    /** Fetches the children of parentId; parent 0 gives the first level. */
    static final class LoadSecondCategoriesTask implements Runnable {
        private final CategoryKfjsqListAty activity;
        private final long parentId;

        LoadSecondCategoriesTask(CategoryKfjsqListAty activity, long parentId) {
            this.activity = activity;
            this.parentId = parentId;
        }

        @Override
        public void run() {
            // For parent 0 the handler ignores arg1, so the position passed here only matters for
            // child fetches.
            activity.fetchCategories(parentId, activity.selectedPosition);
        }
    }

    /** Fetches the children of parentId for the selected first-level category. */
    static final class ShowSecondCategoriesTask implements Runnable {
        private final CategoryKfjsqListAty activity;
        private final long parentId;

        ShowSecondCategoriesTask(CategoryKfjsqListAty activity, long parentId) {
            this.activity = activity;
            this.parentId = parentId;
        }

        @Override
        public void run() {
            activity.fetchCategories(parentId, activity.selectedPosition);
        }
    }

    /** Pull to refresh: the cache is dropped and the first level is fetched again. */
    static final class RefreshCategoriesTask implements Runnable {
        private final CategoryKfjsqListAty activity;

        RefreshCategoriesTask(CategoryKfjsqListAty activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The cache is emptied first, so the children of the selected entry are fetched again
            // once the first level comes back.
            activity.categoryCache.clear();
            activity.fetchCategories(0, activity.selectedPosition);
        }
    }

    /** Fetches the children of the first-level category at position. */
    static final class LoadCategoryPageTask implements Runnable {
        private final CategoryKfjsqListAty activity;
        private final int position;

        LoadCategoryPageTask(CategoryKfjsqListAty activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void run() {
            List<Category> first = activity.firstCategories;
            // Positions outside the list fetch nothing, since the list may have been refilled
            // since the task was queued.
            if (position >= 0 && position < first.size()) {
                activity.fetchCategories(first.get(position).getCategoryId(), position);
            }
        }
    }

    /**
     * Replies of fetchCategories. Parent 0 fills the first level and then shows the children of
     * the selected entry; any other parent is cached and shown when it is still the selected one.
     */
    static final class CategoryListHandler implements Handler.Callback {
        private final CategoryKfjsqListAty activity;

        CategoryListHandler(CategoryKfjsqListAty activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            CategoryKfjsqListAty a = activity;
            // The spinner stops on every reply, success or failure.
            a.swipeRefresh.setRefreshing(false);
            if (msg.what != 1) {
                // 4097 is the no-response code set by fetchCategories, shown as a network error.
                // Other failures show the server message when one came back as a String.
                if (msg.what == 4097) {
                    ToastUtil.showBriefToastText(a, a.getString(R.string.common_bad_net));
                } else if (msg.obj instanceof String) {
                    ToastUtil.showBriefToastText(a, (String) msg.obj);
                }
                return true;
            }
            // Failures returned above, so only successful replies, which always carry this bundle,
            // reach this line.
            long parentId = msg.getData().getLong(KEY_CATEGORY_ID);
            ServerData<GoodsCategory> result = (ServerData<GoodsCategory>) msg.obj;
            List<Category> list = result.getFields() == null || result.getFields().getCategorys() == null
                    ? new ArrayList<Category>() : result.getFields().getCategorys();
            if (parentId == 0) {
                a.firstCategories.clear();
                a.firstCategories.addAll(list);
                // The selection is kept when it is still in range after a reload and reset to 0
                // otherwise. Example: selected 5 and a reload with 3 entries gives 0.
                if (a.selectedPosition >= list.size()) {
                    a.selectedPosition = 0;
                }
                a.firstAdapter.notifyDataSetChanged();
                if (list.size() > 0) {
                    // This chains to the children of the selected entry, served from the cache or
                    // fetched.
                    a.showSecondCategories(list.get(a.selectedPosition).getCategoryId());
                } else {
                    a.secondCategories.clear();
                    a.secondAdapter.notifyDataSetChanged();
                }
                return true;
            }
            // Every child reply is cached, even an empty one. showSecondCategories still treats an
            // empty entry as a miss.
            a.categoryCache.put(parentId, list);
            // The grid is replaced only if the entry at the requested position still has this id.
            // A late reply for a parent that is no longer selected is only cached.
            if (msg.arg1 >= 0 && msg.arg1 < a.firstCategories.size()
                    && a.firstCategories.get(msg.arg1).getCategoryId() == parentId) {
                a.secondCategories.clear();
                a.secondCategories.addAll(list);
                a.secondAdapter.notifyDataSetChanged();
            }
            return true;
        }
    }

    /** Redraws the second-level list and stops the spinner. */
    static final class DetailHandler implements Handler.Callback {
        private final CategoryKfjsqListAty activity;

        DetailHandler(CategoryKfjsqListAty activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            activity.swipeRefresh.setRefreshing(false);
            activity.secondAdapter.notifyDataSetChanged();
            return true;
        }
    }

    /** First-level names; a tap selects the entry and shows its children. */
    static final class FirstCategoryAdapter extends CommonAdapter<Category> {
        private final CategoryKfjsqListAty activity;

        FirstCategoryAdapter(Context context, CategoryKfjsqListAty activity, int layoutId, List<Category> datas) {
            super(context, layoutId, datas);
            this.activity = activity;
        }

        @Override
        protected void convert(ViewHolder holder, final Category category, final int position) {
            holder.setText(R.id.id_tv_first_category, category.getName());
            // Only the row at selectedPosition is drawn as selected.
            holder.getView(R.id.id_tv_first_category).setSelected(position == activity.selectedPosition);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.selectedPosition = position;
                    // All rows are redrawn so the highlight moves off the previously selected row
                    // before the children load.
                    notifyDataSetChanged();
                    activity.showSecondCategories(category.getCategoryId());
                }
            });
        }
    }

    /** Second-level image and name; a tap opens its goods. */
    static final class SecondCategoryAdapter extends CommonAdapter<Category> {

        SecondCategoryAdapter(Context context, CategoryKfjsqListAty activity, int layoutId, List<Category> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, final Category category, int position) {
            holder.setText(R.id.id_tv_second_category, category.getName());
            try {
                // A failed image load start is ignored so the name still shows.
                Glide.with(mContext).load(category.getImageUrl()).into((ImageView) holder.getView(R.id.id_iv_second_category));
            } catch (Exception e) {
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the goods view for this category, passing its id and its name as the
                    // title.
                    SecondCategoryListAty.start(v.getContext(), category.getCategoryId(), category.getName());
                }
            });
        }
    }

}
