package cc.oasis.minor1.KfjsqUI.shop;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.oasis.minor1.KfjsqBaseFragment;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.CategoryDetailAdp;
import cc.oasis.minor1.commonKfjsq.util.AsyncRunner;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 一，二级分类商品列表
 */

public class SecondKfjsqCategoryFragment extends KfjsqBaseFragment {

    KfjsqSwipyRefreshLayout refreshLayout;
    private GridView gridView;
    CategoryDetailAdp adapter;

    /**
     * Paging starts at 1.
     */
    int page = 1;
    List<Goods> goods = new ArrayList<>();

    private static final String ARG_CATEGORY_ID = "param_category_id";

    long categoryId;

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, categoryId stays 0. Create this fragment through newInstance.
            categoryId = bundle.getLong(ARG_CATEGORY_ID);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_second_category;
    }

    /**
     * The id goes into the arguments bundle, which survives fragment recreation; plain fields do
     * not.
     */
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
        // The first load starts 200 ms after the views are set up.
        refreshLayout.postDelayed(new LoadGoodsTask(this), 200);
    }


    Handler handler = new Handler(new GoodsMessageHandler(this));

    /**
     * The task takes the page number before the id, the reverse of this method's parameter order.
     */
    private void loadGoods(long id, int num) {
        AsyncRunner.execute(new LoadGoodsRequestTask(this, num, id));
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
    }


}
