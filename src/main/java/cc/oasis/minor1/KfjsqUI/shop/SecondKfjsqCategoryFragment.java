/*
 * Shows one category's goods in a grid, loaded page by page. newInstance stores the category id in
 * the arguments, and onCreate reads it back. setupViews builds the grid and posts LoadGoodsTask to
 * load page 1. GoodsRefreshListener sets page before each request; LoadGoodsRequestTask fetches
 * that page on BackgroundExecutor and posts it with the page number to handler.
 * GoodsMessageHandler merges the results on the UI thread and rolls page back when a later page
 * fails or comes back empty.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.oasis.minor1.KfjsqBaseFragment;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsFields;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.main.GoodsRankComparator;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.CategoryDetailAdp;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一，二级分类商品列表
 */

public class SecondKfjsqCategoryFragment extends KfjsqBaseFragment {

    KfjsqSwipyRefreshLayout refreshLayout;
    private GridView gridView;
    CategoryDetailAdp adapter;

    /**
     * The 1-based number of the last page asked for. It is raised before a request and lowered
     * again by the handler when that page brings nothing.
     */
    int page = 1;
    /**
     * This list instance is shared with the grid adapter. Only the handler changes it, on the UI
     * thread.
     */
    List<Goods> goods = new ArrayList<>();

    private static final String ARG_CATEGORY_ID = "param_category_id";

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    long categoryId;

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getLong(ARG_CATEGORY_ID);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_second_category;
    }

    public static SecondKfjsqCategoryFragment newInstance(long categoryId) {
        Bundle args = new Bundle();
        args.putLong(ARG_CATEGORY_ID, categoryId);

        SecondKfjsqCategoryFragment fragment = new SecondKfjsqCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private KfjsqSwipyRefreshLayout.OnRefreshListener refreshListener = new GoodsRefreshListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new GoodsItemClickListener(this);

    @Override
    protected void setupViews(View rootView, Bundle bundle) {
        refreshLayout = (KfjsqSwipyRefreshLayout) rootView.findViewById(R.id.id_swipe_goods_list);
        gridView = (GridView) rootView.findViewById(R.id.id_grid_goods_list);

        adapter = new CategoryDetailAdp(activity, goods);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        refreshLayout.setOnRefreshListener(refreshListener);
        // The first load is posted to the refresh layout so it runs on the UI thread after a 200
        // ms delay.
        refreshLayout.postDelayed(new LoadGoodsTask(this), 200);
    }


    Handler handler = new Handler(new GoodsMessageHandler(this));

    private void loadGoods(long id, int num) {
        // The task constructor takes the page before the id, which is the reverse of this method's
        // parameters.
        BackgroundExecutor.execute(new LoadGoodsRequestTask(this, num, id));
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
    }

    /** A pull at the top reloads page 1; a pull at the bottom loads the next page. */
    static final class GoodsRefreshListener implements KfjsqSwipyRefreshLayout.OnRefreshListener {
        private final SecondKfjsqCategoryFragment fragment;

        GoodsRefreshListener(SecondKfjsqCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh(KfjsqSwipyRefreshLayoutDirection direction) {
            if (direction == KfjsqSwipyRefreshLayoutDirection.BOTTOM) {
                // A bottom pull asks for the next page before knowing whether it exists. Example:
                // page 3 requests 4, and a failure or an empty reply sets it back to 3.
                fragment.page = fragment.page + 1;
            } else {
                fragment.page = 1;
            }
            fragment.loadGoods(fragment.categoryId, fragment.page);
        }
    }

    /** Opens the tapped goods. */
    static final class GoodsItemClickListener implements AdapterView.OnItemClickListener {
        private final SecondKfjsqCategoryFragment fragment;

        GoodsItemClickListener(SecondKfjsqCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position past the loaded goods opens nothing.
            if (position < fragment.goods.size()) {
                GoodsKfjsqDetailAty.start(view.getContext(), fragment.goods.get(position).getGoodsId());
            }
        }
    }

    /** The first load: page 1 with the spinner on. */
    static final class LoadGoodsTask implements Runnable {
        private final SecondKfjsqCategoryFragment fragment;

        LoadGoodsTask(SecondKfjsqCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Nothing is loaded if the views are not set up.
            if (fragment.refreshLayout == null) {
                return;
            }
            fragment.refreshLayout.setRefreshing(true);
            fragment.page = 1;
            fragment.loadGoods(fragment.categoryId, fragment.page);
        }
    }

    /** Fetches one page of the category's goods; the reply goes to handler with the page in arg1. */
    static final class LoadGoodsRequestTask implements Runnable {
        private final SecondKfjsqCategoryFragment fragment;
        private final int page;
        private final long categoryId;

        LoadGoodsRequestTask(SecondKfjsqCategoryFragment fragment, int page, long categoryId) {
            this.fragment = fragment;
            this.page = page;
            this.categoryId = categoryId;
        }

        @Override
        public void run() {
            ServerData<GoodsFields> result = new ServerApi().getGoodsPage(fragment.activity.getApplicationContext(),
                    categoryId, page, PAGE_SIZE);
            // The page travels in arg1, so the handler acts on the page this reply belongs to even
            // if page has changed since.
            fragment.handler.sendMessage(fragment.handler.obtainMessage(0, page, 0, result));
        }
    }

    /**
     * Number of goods asked for per page.
     */
    static final int PAGE_SIZE = 20;

    /**
     * Page 1 replaces the list, later pages append; goods are shown by rank, highest first. A
     * failed later page steps the page number back.
     */
    static final class GoodsMessageHandler implements Handler.Callback {
        private final SecondKfjsqCategoryFragment fragment;

        GoodsMessageHandler(SecondKfjsqCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean handleMessage(Message msg) {
            SecondKfjsqCategoryFragment f = fragment;
            if (f.refreshLayout != null) {
                f.refreshLayout.setRefreshing(false);
            }
            ServerData<GoodsFields> result = (ServerData<GoodsFields>) msg.obj;
            if (result == null || result.getStatus() != 1) {
                // Page 1 is never rolled back; for later pages the number comes from the reply,
                // not from the current page field.
                if (msg.arg1 > 1) {
                    f.page = msg.arg1 - 1;
                }
                // The toast needs the host activity, so it is skipped when there is none.
                if (f.activity != null) {
                    ToastUtil.showBriefToastText(f.activity, result == null
                            ? f.activity.getString(R.string.common_bad_net) : result.getMsg());
                }
                return true;
            }
            List<Goods> list = result.getFields() == null ? null : result.getFields().getGoods();
            if (msg.arg1 == 1) {
                f.goods.clear();
            } else if (list == null || list.isEmpty()) {
                f.page = msg.arg1 - 1;
            }
            if (list != null) {
                f.goods.addAll(list);
            }
            // The whole list is re-sorted after every merge, so appended goods are mixed in among
            // earlier ones by rank rather than added at the end.
            Collections.sort(f.goods, new GoodsRankComparator());
            f.adapter.notifyDataSetChanged();
            return true;
        }
    }

}
