/*
 * Shows the goods of one category. The category comes from the start intent, or from a category
 * link in a "MessageInfo" extra. LoadCategoryTask fetches its children on a background thread and
 * hands the reply to SecondCategoryHandler on the UI thread. A category with children gets one tab
 * and one SecondKfjsqCategoryFragment page per child, through CategoryDetailFragAdp over the
 * shared categories and mFragments lists. A category without children hides the tabs and shows a
 * single goods fragment for itself in goodsContainer.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Category;
import cc.oasis.minor1.KfjsqEntity.GoodsCategory;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.CategoryDetailFragAdp;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.HtmlUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二级分类列表展示
 */

public class SecondCategoryListAty extends KfjsqBaseActivity implements View.OnClickListener {

    private static String TAG = SecondCategoryListAty.class.getSimpleName();

    /**
     * start() writes these extras and initData reads them.
     */
    private static final String CATEGORY_ID_KEY = "category_id";
    private static final String CATEGORY_NAME_KEY = "category_name";

    ViewPager viewPager;
    TabLayout tabLayout;
    FragmentStatePagerAdapter pagerAdapter;
    private TextView titleView;
    FrameLayout goodsContainer;

    AppMessageKfjsq messageDialog;

    /**
     * This holds 0 until it is resolved. If it stays 0 or below, nothing is loaded and the screen
     * keeps only its title.
     */
    long categoryId;

    /**
     * The pager adapter reads both lists by index: tab i shows categories i and page i is
     * mFragments i. They are always refilled together.
     */
    List<Category> categories = new ArrayList<>();
    List<Fragment> mFragments = new ArrayList<>();

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_back_btn)
            this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_second_category);
        initViews();
        initData();
    }

    private void initData() {
        // start() always puts both extras. When this screen is opened another way, the id may be
        // missing and default to 0.
        Bundle bundle = getIntent().getExtras();
        categoryId = bundle.getLong(CATEGORY_ID_KEY, 0);
        String categoryName = bundle.getString(CATEGORY_NAME_KEY);

        if (categoryId <= 0) {
            // fall back to the category id carried by a category link
            String messageInfo = bundle.getString("MessageInfo");
            // The whole message is lowercased before the link check and the parse, so the
            // parameter is looked up as "categoryid". Long.valueOf throws NumberFormatException on
            // a non-numeric value.
            if (messageInfo != null && messageInfo.toLowerCase().contains("speedin://category?")) {
                Map<String, String> params = HtmlUtil.parseQuery(messageInfo.toLowerCase());
                if (params != null && !TextUtils.isEmpty(params.get("categoryid"))) {
                    categoryId = Long.valueOf(params.get("categoryid"));
                }
            }
        }

        if (!TextUtils.isEmpty(categoryName))
            titleView.setText(categoryName);

        if (categoryId > 0) {
            loadCategory(categoryId);
        }
    }

    private void placeholder() {

    }

    private void initViews() {
        messageDialog = new AppMessageKfjsq();

        titleView = (TextView) findViewById(R.id.actionbar_title);
        tabLayout = (TabLayout) findViewById(R.id.id_second_c_tablayout);
        viewPager = (ViewPager) findViewById(R.id.id_second_c_viewpager);
        goodsContainer = (FrameLayout) findViewById(R.id.id_layout_goods_list);


        // The adapter holds the same list instances that the handler later refills.
        pagerAdapter = new CategoryDetailFragAdp(
                getSupportFragmentManager(), categories, mFragments);
        viewPager.setAdapter(pagerAdapter);
        // The tabs mirror the pager pages, so refilling the adapter also rebuilds the tabs.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
    }

    Handler handler = new Handler(new SecondCategoryHandler(this));

    private void loadCategory(long categoryId) {
        // The progress dialog is cancelled by SecondCategoryHandler, whatever the reply.
        messageDialog.showProgressText(this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new LoadCategoryTask(this, categoryId));
    }

    public static void start(Context context, long categoryId, String categoryName) {
        Logger.debug(TAG, "parentId:" + categoryId);
        Intent intent = new Intent(context, SecondCategoryListAty.class);
        intent.putExtra(CATEGORY_ID_KEY, categoryId);
        intent.putExtra(CATEGORY_NAME_KEY, categoryName);
        context.startActivity(intent);
    }

    /**
     * This switches from the tabbed pager to a single goods list for the category.
     * commitAllowingStateLoss does not throw when the reply arrives after the activity has saved
     * its state, but the change may then be lost.
     */
    final void showGoodsList(long categoryId) {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        goodsContainer.setVisibility(View.VISIBLE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.id_layout_goods_list, SecondKfjsqCategoryFragment.newInstance(categoryId));

        transaction.commitAllowingStateLoss();
    }

    /** Fetches the children of the category; the reply goes to handler. */
    static final class LoadCategoryTask implements Runnable {
        private final SecondCategoryListAty activity;
        private final long categoryId;

        LoadCategoryTask(SecondCategoryListAty activity, long categoryId) {
            this.activity = activity;
            this.categoryId = categoryId;
        }

        @Override
        public void run() {
            Map<String, Object> args = new HashMap<>();
            // Page 1 with size 200 is meant to return all children at once. The obj may be null
            // when there is no response; the handler checks for that.
            args.put("parentCategoryId", categoryId);
            args.put("page", 1);
            args.put("pageSize", 200);
            ServerData<GoodsCategory> result = new ServerApi().getGoodsCategory(activity.getApplicationContext(), args);
            activity.handler.sendMessage(activity.handler.obtainMessage(0, result));
        }
    }

    /**
     * A category with children gets one tab and goods page per child; one without children shows
     * its own goods in a single list.
     */
    static final class SecondCategoryHandler implements Handler.Callback {
        private final SecondCategoryListAty activity;

        SecondCategoryHandler(SecondCategoryListAty activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            SecondCategoryListAty a = activity;
            a.messageDialog.cancelProgress();
            ServerData<GoodsCategory> result = (ServerData<GoodsCategory>) msg.obj;
            if (result == null) {
                ToastUtil.showBriefToastText(a, a.getString(R.string.common_bad_net));
                return true;
            }
            if (result.getStatus() != 1) {
                // Both the shared server-status handling of the base activity and the server's own
                // message are shown.
                a.showServerStatusError(result.getStatus());
                ToastUtil.showBriefToastText(a, result.getMsg());
                return true;
            }
            List<Category> children = result.getFields() == null ? null : result.getFields().getCategorys();
            // A category without children shows its own goods instead of tabs.
            if (children == null || children.isEmpty()) {
                a.showGoodsList(a.categoryId);
                return true;
            }
            // Both lists are cleared and refilled in the same loop so that tab i and page i stay
            // matched.
            a.categories.clear();
            a.mFragments.clear();
            for (Category child : children) {
                a.categories.add(child);
                a.mFragments.add(SecondKfjsqCategoryFragment.newInstance(child.getCategoryId()));
            }
            a.pagerAdapter.notifyDataSetChanged();
            return true;
        }
    }

}
