/*
 * Shows the VIP membership screen as a tab pager, and holds static helpers used by the purchase
 * pages. On view creation it asks the server, on a background thread, for the top-level goods
 * categories and then for the sub-categories of the VIP entry, and it creates a VIP page, an SVIP
 * page or both. Results reach the main thread as Handler messages whose what code selects success,
 * empty result, server error or network error. refreshViewPage then hands the shared tabTitles and
 * fragments lists to the pager adapter, rebuilds the tab styling and selects the page named by
 * jumpUrl. The static methods pick coupons for goods, filter goods by pay platform and
 * subscription code, sort them, and send purchase analytics events.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cc.oasis.minor1.BaseFragment;
import cc.oasis.minor1.KfjsqEntity.Category;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.CouponUsableGoodsId;
import cc.oasis.minor1.KfjsqEntity.CouponUsableRange;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsCategory;
import cc.oasis.minor1.KfjsqEntity.ParamGoods;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.Sku;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.TabLayoutHelper;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqErrView;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VIP会员分类页面
 */
public class TabVipFragment extends BaseFragment {
    /**
     * Visible until the handler receives its first message, whatever the outcome.
     */
    private ProgressBar loadingProgress;
    private TabLayout tabLayout;
    private CategoryPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView emptyTitle;
    private KfjsqErrView errView;
    /**
     * Created at most once per fragment instance, inside loadCategories. It stays null when the
     * server returns no VIP or VIP_SUBSCRIPTION category.
     */
    private VipFragment vipFragment;
    private SVipFragment sVipFragment;
    /**
     * Tab labels for the pager; the label at index i belongs to the page at index i in fragments.
     * Both lists only grow here: they are filled on the background thread in loadCategories and
     * read on the main thread, and the adapter holds the same fragments list object.
     */
    private final List<String> tabTitles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private TabLayoutHelper tabHelper;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private AppMessageKfjsq loadingHelper;
    /**
     * Comes from the launching intent's MessageInfo extra. A non-empty value shows the back bar,
     * and two fixed values select the VIP or SVIP tab in refreshViewPage. onResume overwrites it
     * when a child page was requested.
     */
    private String jumpUrl;
    /**
     * When true, every handler message first cancels loadingHelper's progress. Only the
     * one-argument constructor sets it.
     */
    private boolean showProgress = false;
    /**
     * Both intent flags only affect which notice text, if any, a child page shows in
     * refreshViewPage.
     */
    private boolean isLinesPage = false;
    private boolean isGameLine = false;
    //-1 表示没有子页面
    private int childPage = -1;
    //是否是第一次加载
    private boolean firstLoad = true;

    /**
     * Leaves showProgress false, so the handler never calls loadingHelper.cancelProgress for this
     * instance.
     */
    public TabVipFragment() {

    }

    public TabVipFragment(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Factory that forwards to the one-argument constructor.
     */
    public static TabVipFragment newInstance(boolean showProgress) {
        return new TabVipFragment(showProgress);
    }

    @Override
    protected int getLayoutId() {
        // Layout resource that holds every view looked up in initView.
        return R.layout.fregment_vip;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void initView(final View rootView, Bundle savedInstanceState) {
        // This call runs before the activity check, so the identity refresh is requested even when
        // no activity is attached. The arguments are passed as given.
        new ServerApi().refreshUserIdentity(124, getContext(), null);
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The extras are read from the host activity's intent, not from fragment arguments, so
        // each fragment in the same activity sees the same values.
        Intent intent = activity.getIntent();
        if (intent != null) {
            jumpUrl = intent.getStringExtra("MessageInfo");
            isLinesPage = intent.getBooleanExtra("isLinesPage", false);
            isGameLine = intent.getBooleanExtra("isGameLine", false);
            LogUtil2.log(tag, "================> jumpUrl=" + jumpUrl + "  isLinesPage=" + isLinesPage + "  isGameLine=" + isGameLine);
        }
        loadingProgress = rootView.findViewById(R.id.id_loading_category_progress);
        RelativeLayout title = rootView.findViewById(R.id.id_vip_back);
        // The back bar appears only when a jump link was supplied. Tapping it finishes the whole
        // host activity.
        if (TextUtils.isEmpty(jumpUrl)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                @TutorDataInstrumented
                public void onClick(View v) {
                    // The tracking call runs on both paths, so a click is recorded even when no
                    // activity is attached any more.
                    if (getActivity() == null) {
                        TutorDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    getActivity().finish();
                    TutorDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        emptyTitle = rootView.findViewById(R.id.id_vip_goods_empty_title);
        loadingHelper = new AppMessageKfjsq();
        viewPager = rootView.findViewById(R.id.vip_viewpager);
        // With this behavior only the page on screen reaches the resumed state, and the adapter
        // returns no pages until setFragments is called.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = rootView.findViewById(R.id.id_tab_layout);
        // The first colour is used for unselected tab text and the second for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.cl77e2b26d), getResources().getColor(R.color.cle2b26d));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.cle9c582));

        tabLayout.setSelectedTabIndicator(getResources().getDrawable(R.drawable.vip_tab_indicator));
        // Tab labels come from the adapter's getPageTitle, which reads tabTitles.
        tabLayout.setupWithViewPager(viewPager);
        errView = rootView.findViewById(R.id.id_adp_err_view);
        errView.setRetryListener(new KfjsqErrView.RetryListener() {
            @Override
            public void onRetry() {
                // A user id of zero or below leads to a guest login before the reload. Login codes
                // 119 and 1 continue the load; any other code shows the returned message.
                long userId = UserSession.getInstance().getUserId(getContext());

                if (userId <= 0) {
                    LoginManager.getInstance().guestLogin(getContext(), true, new LoginManager.LoginCallback() {
                        @Override
                        public void onResult(int code, String message) {
                            if (code == 119 || code == 1) {
                                loadCategories(getContext(), true);
                            } else {
                                ToastUtil.showBriefToastText(getContext(), message);
                                // Restores the retry button so that the user can press it again
                                // after a failed login.
                                errView.resetBtn();
                            }
                        }
                    });
                } else {
                    loadCategories(getContext(), true);
                }
            }
        });

        // firstLoad is cleared only in onResume, so a load made before the first resume passes
        // init as true and also requests the goods lists.
        loadCategories(getContext(), firstLoad);
    }

    @Override
    public void onResume() {
        // From here on, further loads from this path would pass init as false. Retry always passes
        // true.
        firstLoad = false;
        // 更新一些状态
        if (fragments.size() > 0) {
            // Selects the SVIP tab at index 1 for SVIP users and the first tab otherwise. This
            // runs on every resume once pages exist.
            if (UserSession.getInstance().isSvip(getContext())) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
        }

        // A page set through setChildPage overrides the selection above. It is turned into the
        // matching jump link and used once, then reset to -1.
        if (childPage == 0 || childPage == 1) {
            LogUtil2.log(tag, "========childPage=========== " + childPage);
            jumpUrl = childPage == 0 ? "speedin://myVip?page=vip" : "speedin://myVip?page=svip";
            refreshViewPage();
            childPage = -1;
        }
        super.onResume();
    }

    /**
     * @param page     0是vip tab页面  1是svip tab页面
     */
    public void setChildPage(int page, int position, boolean fromFloat) {
        // Only the page number is kept. It takes effect on the next onResume.
        this.childPage = page;
    }

    /**
     * Makes two server calls in sequence off the main thread. Every finished path posts exactly
     * one message to handler, except the case where no top-level category has the VIP name; then
     * nothing is posted and the views keep their current state. When init is true it also requests
     * the goods list for each sub-category it recognises.
     */
    private void loadCategories(Context context, boolean init) {
        if (context == null) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                // 请求一级分类
                ServerData<GoodsCategory> data1 = api.getGoodsCategory(context, 0L);
                if (data1 != null) {
                    if (data1.getStatus() == 1 && data1.getFields() != null && data1.getFields().getCategorys() != null
                            && data1.getFields().getCategorys().size() > 0) {
                        // -1 means the VIP top-level category was not found. The first category
                        // with a matching name wins.
                        long vipId = -1;
                        // 找到vip大分类
                        for (Category category : data1.getFields().getCategorys()) {
                            if ("SpeedinVIP".equals(category.getName())) {
                                vipId = category.getCategoryId();
                                break;
                            }
                        }
                        if (vipId != -1) {
                            // 请求二级分类
                            ServerData<GoodsCategory> data2 = api.getGoodsCategory(context, vipId);
                            if (data2 != null) {
                                if (data2.getStatus() == 1 && data2.getFields() != null && data2.getFields().getCategorys() != null
                                        && data2.getFields().getCategorys().size() > 0) {
                                    // This class only appends to tabTitles and fragments and never
                                    // clears them. In both branches, the checks keep a repeated
                                    // load from adding a second tab or a second VIP or SVIP page.
                                    final List<Category> categories = data2.getFields().getCategorys();
                                    // A single category adds one tab title if none exists yet. A
                                    // DISCOUNT-only answer stores its id but adds no page.
                                    if (categories != null && categories.size() == 1) {
                                        if (tabTitles.isEmpty()) {
                                            // A single category gets one generic tab title. Its
                                            // position matches the single page added below.
                                            tabTitles.add(context.getString(R.string.my_vip_tab_0));
                                        }
                                        if ("VIP".equals(categories.get(0).getName())) {
                                            if (init) {
                                                // The goods request runs only on an initial load.
                                                // Its last argument is passed through unchanged.
                                                api.getGoodsList(context, "VIP", categories.get(0).getCategoryId(), 2);
                                            }
                                            if (vipFragment == null) {
                                                vipFragment = new VipFragment(categories.get(0).getCategoryId());
                                                fragments.add(vipFragment);
                                            }
                                            // The category id is saved to the session on every
                                            // load, even when the page already exists.
                                            UserSession.getInstance().setVipCategoryId(categories.get(0).getCategoryId());
                                        } else if ("SVIP".equals(categories.get(0).getName())) {
                                            if (init) {
                                                api.getGoodsList(context, "SVIP", categories.get(0).getCategoryId(), 3);
                                            }
                                            if (sVipFragment == null) {
                                                sVipFragment = new SVipFragment(categories.get(0).getCategoryId());
                                                fragments.add(sVipFragment);
                                            }
                                            UserSession.getInstance().setSvipCategoryId(categories.get(0).getCategoryId());
                                        } else if ("DISCOUNT".equals(categories.get(0).getName())) {
                                            long englishPriceCategoryId = categories.get(0).getCategoryId();
                                            // 限时折扣分类的id
                                            VpnUtils.putLong(context, "limited_time_discount_category_id", englishPriceCategoryId);
                                        }
                                        // Sent even when the single category is DISCOUNT and no
                                        // page was added. refreshViewPage then shows whatever
                                        // pages already exist.
                                        handler.sendEmptyMessage(1);
                                    } else if (categories != null && categories.size() > 1) {
                                        LogUtil2.log(tag, "AAAA =======================3==================");
                                        // The categories are handled in server order. A VIP or
                                        // VIP_SUBSCRIPTION entry creates the VIP page through the
                                        // no-argument constructor, and the channel ids are set
                                        // afterwards, so both kinds share one VIP tab.
                                        for (Category category : categories) {
                                            if ("VIP".equals(category.getName()) || "VIP_SUBSCRIPTION".equals(category.getName())) {
                                                if (vipFragment == null) {
                                                    vipFragment = new VipFragment();
                                                    fragments.add(vipFragment);
                                                    tabTitles.add(context.getString(R.string.my_vip_tab_vip));
                                                }
                                            }
                                            if ("SVIP".equals(category.getName())) {
                                                if (sVipFragment == null) {
                                                    UserSession.getInstance().setSvipCategoryId(category.getCategoryId());
                                                    sVipFragment = new SVipFragment(category.getCategoryId());
                                                    fragments.add(sVipFragment);
                                                    tabTitles.add(context.getString(R.string.my_vip_tab_svip));
                                                }
                                            }
                                            if ("DISCOUNT".equals(category.getName())) {
                                                long englishPriceCategoryId = category.getCategoryId();
                                                // 限时折扣分类的id
                                                VpnUtils.putLong(context, "limited_time_discount_category_id", englishPriceCategoryId);
                                            }
                                            if ("VIP_SUBSCRIPTION".equals(category.getName())) {
                                                // vipFragment was created just above for this
                                                // category name, so it holds at least this page.
                                                vipFragment.setSubscriptionChannelId(category.getCategoryId());
                                                if (init) {
                                                    api.getGoodsList(context, "VIP_SUBSCRIPTION", category.getCategoryId(), 4);
                                                }
                                            } else if ("VIP".equals(category.getName())) {
                                                LogUtil2.log(tag, " 开始请求商品分类信息  开始请求VIP商品");
                                                UserSession.getInstance().setVipCategoryId(category.getCategoryId());
                                                vipFragment.setVipChannelId(category.getCategoryId());

                                                if (init) {
                                                    api.getGoodsList(context, "VIP", category.getCategoryId(), 5);
                                                }
                                            } else if ("SVIP".equals(category.getName())) {
                                                if (init) {
                                                    api.getGoodsList(context, "SVIP", category.getCategoryId(), 6);
                                                }
                                            }
                                        }
                                        // A list with two or more entries always reports success,
                                        // even when none of the names matched and no page was
                                        // added.
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        // Reached only when the list is empty or null, so it
                                        // reports the empty state with code 0.
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    Message errMsg = handler.obtainMessage();
                                    // A status of 1 with an empty list becomes what 0 with no
                                    // text. Any other status is passed through as the what code
                                    // with the server message. For example, status 3 with message
                                    // m becomes what 3 with m, which the handler's default branch
                                    // shows.
                                    errMsg.what = data2.getStatus() == 1 ? 0 : data2.getStatus();
                                    errMsg.obj = data2.getStatus() == 1 ? null : data2.getMsg();
                                    handler.sendMessage(errMsg);
                                }
                            } else {
                                // A null response from the second call is treated as a network
                                // failure, the same as a null first response.
                                handler.sendEmptyMessage(4097);
                            }
                        }
                    } else {
                        Message errMsg = handler.obtainMessage();
                        errMsg.what = data1.getStatus() == 1 ? 0 : data1.getStatus();
                        errMsg.obj = data1.getStatus() == 1 ? null : data1.getMsg();
                        handler.sendMessage(errMsg);
                    }
                } else {
                    handler.sendEmptyMessage(4097);
                }
            }
        });
    }

    /**
     * Bound to the main looper, so the view updates are safe to make from the background thread's
     * messages. It only touches views while the activity exists and is not finishing; the progress
     * cancel happens even without an activity.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (showProgress) {
                loadingHelper.cancelProgress();
            }
            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                loadingProgress.setVisibility(View.GONE);
                switch (msg.what) {
                    case 1: {
                        errView.setVisibility(View.GONE);
                        emptyTitle.setVisibility(View.GONE);
                        refreshViewPage();
                        break;
                    }
                    // 4097 is the code for a null server response. It shows the network error
                    // state and a toast.
                    case 4097: {
                        emptyTitle.setVisibility(View.VISIBLE);
                        errView.setVisibility(View.VISIBLE);
                        errView.setErrState(257);
                        ToastUtil.showBriefToastText(getContext(), getString(R.string.common_bad_net));
                        break;
                    }
                    // This branch covers code 0, an empty category list with no text, and server
                    // error statuses, which carry the server message in msg.obj.
                    default: {
                        emptyTitle.setVisibility(View.VISIBLE);
                        errView.setVisibility(View.VISIBLE);
                        errView.setErrState(256);
                        VpnUtils.showErrorText(getContext(), (String) msg.obj);
                        break;
                    }
                }
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Safe to call more than once. Each call rebinds the same fragments list, rebuilds the tab
     * helper and replaces the tab listener. A jump link selects a page only when there are at
     * least two pages.
     */
    private void refreshViewPage() {
        LogUtil2.log(tag, "----------------refreshViewPage---------1--------");
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            LogUtil2.log(tag, "----------------refreshViewPage----------2-------");

            // The adapter keeps a reference to the shared list, and notifyDataSetChanged makes the
            // pager read its new size.
            pagerAdapter.setFragments(fragments);
            pagerAdapter.notifyDataSetChanged();
            // A new helper is built on each refresh from the current tabTitles, so tabs added by a
            // later load get their styling.
            tabHelper = new TabLayoutHelper(getContext(), tabLayout, tabTitles);
            tabHelper.setupTabs();
            // The previous listener is replaced on every refresh. It reads the field tabHelper, so
            // it always uses the most recently built helper.
            if (tabSelectedListener != null) {
                tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            }
            tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                @TutorDataInstrumented
                public void onTabSelected(TabLayout.Tab tab) {
                    tabHelper.enlargeTab(tab);
                    TutorDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Leaving any tab hides the notice on both pages, so a notice shown from the
                    // intent flags disappears after the first tab switch.
                    tabHelper.shrinkTab(tab);
                    if (sVipFragment != null) {
                        sVipFragment.setNoticeVisibility(View.GONE);
                    }
                    if (vipFragment != null) {
                        vipFragment.setNoticeVisibility(View.GONE);
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
            // With one tab, the indicator is made transparent so that no underline is shown.
            if (tabTitles.size() == 1) {
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.transparent));
            }

            // With one page, the notice goes to whichever page exists. When isLinesPage is true,
            // isGameLine chooses the game text over the regular VIP or SVIP notice.
            if (fragments.size() == 1) {
                if (vipFragment == null) {
                    if (sVipFragment != null) {
                        if (isLinesPage) {
                            if (isGameLine) {
                                sVipFragment.setNoticeText(getString(R.string.my_vip_vip_notice_game));
                            } else {
                                sVipFragment.setNoticeText(getString(R.string.my_vip_svip_notice));
                            }
                            sVipFragment.setNoticeVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (isLinesPage) {
                        if (isGameLine) {
                            vipFragment.setNoticeText(getString(R.string.my_vip_vip_notice_game));
                        } else {
                            vipFragment.setNoticeText(getString(R.string.my_vip_vip_notice));
                        }
                        vipFragment.setNoticeVisibility(View.VISIBLE);
                    }
                }
            } else if (fragments.size() > 1) {
                // With two or more pages, index 0 is the VIP page and index 1 the SVIP page. Any
                // other link leaves the current selection unchanged.
                if ("speedin://myVip?page=vip".equals(jumpUrl)) {
                    viewPager.setCurrentItem(0);
                    if (isLinesPage) {
                        vipFragment.setNoticeText(getString(R.string.my_vip_vip_notice));
                        vipFragment.setNoticeVisibility(View.VISIBLE);
                    }
                } else if ("speedin://myVip?page=svip".equals(jumpUrl)) {
                    viewPager.setCurrentItem(1);
                    if (isLinesPage) {
                        sVipFragment.setNoticeText(getString(R.string.my_vip_svip_notice));
                        sVipFragment.setNoticeVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Serves pages from the list given by setFragments and titles from the outer tabTitles, so
     * both lists must stay index-aligned.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        CategoryPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // Returns 0 before the first setFragments call, so the pager shows nothing until the
            // first successful load.
            return fragments == null ? 0 : fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the outer list directly, so the label follows tabTitles as it grows.
            return tabTitles.get(position);
        }
    }

    /**
     * 加载商品可用优惠券
     */
    public static void loadCoupons(final List<Goods> goodsList, final Context context, final Handler handler) {
        // Resets every goods item on the caller's thread before the request starts. A sell type of
        // -1 marks coupon data as pending until the background pass sets it to 0 or 1.
        for (Goods goods : goodsList) {
            goods.setSellType(-1);
            goods.setSelectCoupon(null);
            goods.setCoupons(null);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<ParamGoods> paramGoodsList = new ArrayList<>();
                for (Goods goods : goodsList) {
                    ParamGoods paramGoods = new ParamGoods();
                    paramGoods.setCount(goods.getCount());
                    paramGoods.setGoodsId(goods.getGoodsId());
                    paramGoods.setGoodsPropIds(new ArrayList<>());
                    paramGoods.setSelected(true);
                    paramGoods.setPrice(goods.getDiscountPrice());
                    // Only the first SKU's id and property ids are sent. Goods without SKUs are
                    // sent without them.
                    if (goods.getSkues() != null && goods.getSkues().size() > 0) {
                        paramGoods.setSkuId(goods.getSkues().get(0).getId());
                        paramGoods.setPropIds(goods.getSkues().get(0).getPropIds());
                    }
                    paramGoodsList.add(paramGoods);
                }
                ServerApi api = new ServerApi();
                ServerData<CouponList> data = api.selectCoupons(context, paramGoodsList);
                // Every item is reset to a sell money of 0 and a sell type of 0 before matching,
                // so any response, even a failed one, clears the pending state.
                for (Goods goods : goodsList) {
                    goods.setSellMoney(0);
                    goods.setSellType(0);
                }
                // A non-null response posts 1 whatever its status, after coupons were applied only
                // when the status is 1 and the list is not empty. A null response posts 0 and
                // leaves every item at sell type 0.
                if (data != null) {
                    if (data.getStatus() == 1 && data.getFields() != null && data.getFields().getCoupons() != null
                            && data.getFields().getCoupons().size() > 0) {
                        for (Goods goods : goodsList) {
                            List<Coupon> coupons = new ArrayList<>();
                            for (Coupon coupon : data.getFields().getCoupons()) {
                                if (coupon.getProps() != null && coupon.getProps().getUsableRange() != null
                                        && coupon.getProps().getUsableRange().size() > 0) {
                                    for (CouponUsableRange range : coupon.getProps().getUsableRange()) {
                                        if (range.getGoods() != null && range.getGoods().size() > 0) {
                                            for (CouponUsableGoodsId id : range.getGoods()) {
                                                // A coupon is added each time one of its usable
                                                // ranges lists this goods id.
                                                if (goods.getGoodsId() == id.getGoodsId()) {
                                                    coupons.add(coupon);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (coupons.size() > 0) {
                                goods.setCoupons(coupons);
                                // When the best coupon exists, sell type 1 marks a coupon as
                                // applied, and its fee becomes the sell money.
                                Coupon bestCoupon = selectBestCoupon(coupons);
                                if (bestCoupon != null) {
                                    goods.setSelectCoupon(bestCoupon);
                                    goods.setSellType(1);
                                    goods.setSellMoney(bestCoupon.getProps().getFee());
                                } else {
                                    goods.setSellMoney(0);
                                    goods.setSellType(0);
                                }
                            } else {
                                goods.setCoupons(null);
                                goods.setSelectCoupon(null);
                                goods.setSellMoney(0);
                                goods.setSellType(0);
                            }
                        }
                    }
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 选择一张可用优惠券
     * 算法，面值优先，面值大使用面值大的， 面值相同，哪个过期时间快就用哪个
     */
    public static Coupon selectBestCoupon(List<Coupon> coupons) {
        // Picks the coupon with the highest fee and, among those, the earliest expiry. Example:
        // fees 5, 10 and 10 with expiry times 300, 400 and 200 give the third coupon. For equal
        // expiry times the earlier one in the list is kept, because the comparison is strict.
        Coupon result = null;
        if (coupons != null && coupons.size() > 0) {
            List<Coupon> selected = new ArrayList<>();
            // 根据面值选
            double max = 0;
            for (Coupon cp : coupons) {
                if (cp.getProps().getFee() > max) {
                    max = cp.getProps().getFee();
                }
            }
            for (Coupon cp : coupons) {
                if (cp.getProps().getFee() >= max) {
                    selected.add(cp);
                }
            }
            // 再根据时间选
            if (selected.size() > 0) {
                // Only coupons with an expiry time below this starting bound can be chosen; if
                // none has one, the method returns null.
                long min = 9999999999999L;
                for (Coupon coupon : selected) {
                    if (coupon.getExpireTime() < min) {
                        min = coupon.getExpireTime();
                        result = coupon;
                    }
                }
            }
        }
        return result;
    }

    // 常规分类商品过滤
    public static List<Goods> filterNormalGoods(List<Goods> serverList) {
        // Keeps goods that have at least one pay platform left after the filter in hasPayPlatform
        // and whose code does not mark a subscription. filterSubscriptionGoods keeps the other
        // part of the same set.
        List<Goods> list = new ArrayList<>();
        if (serverList != null && serverList.size() > 0) {
            for (Goods gd : serverList) {
                String payPlatform = gd.getPayPlatform();
                if (hasPayPlatform(payPlatform)) {
                    if (!isSubscriptionCode(gd.getGoodsCode())) {
                        list.add(gd);
                    }
                }
            }
        }
        return list;
    }

    // 订阅分类商品过滤
    public static List<Goods> filterSubscriptionGoods(List<Goods> serverList) {
        List<Goods> list = new ArrayList<>();
        if (serverList != null && serverList.size() > 0) {
            for (Goods gd : serverList) {
                String payPlatform = gd.getPayPlatform();
                if (hasPayPlatform(payPlatform)) {
                    if (isSubscriptionCode(gd.getGoodsCode())) {
                        list.add(gd);
                    }
                }
            }
        }
        return list;
    }

    public static boolean isSubscriptionCode(String goodsCode) {
        if (TextUtils.isEmpty(goodsCode)) {
            return false;
        }
        // A case-sensitive substring test. A null or empty code counts as not a subscription.
        return goodsCode.contains("subscription");
    }

    public static boolean hasPayPlatform(String payPlatform) {
        if (TextUtils.isEmpty(payPlatform)) {
            return false;
        }
        // The platform names and the pipe separators are removed, and the string counts only if
        // something is left. Example: "GOOGLE|ABC" leaves "ABC" and returns true, while
        // "APP_STORE_IAP|GOOGLE" leaves "" and returns false. replaceAll takes a regular
        // expression, so the pipe needs escaping.
        String str = payPlatform.replaceAll("APP_STORE_IAP",
                "");
        str = str.replaceAll("GOOGLE", "");
        str = str.replaceAll("MAC_IAP", "");
        str = str.replaceAll("\\|", "");
        return str.length() > 0;
    }

    // 排序
    public static void sortByRank(List<Goods> goodsList) {
        if (goodsList != null && goodsList.size() > 0) {
            // Sorts the caller's list in place with the rank comparator and then logs the new
            // order. A null or empty list is left unchanged.
            Collections.sort(goodsList, new GoodsRankComparator());
            for (Goods goods : goodsList) {
                LogUtil2.log("TAG", " 排序后 " + goods.getRank() + "  " + goods.getName());
            }
        }
    }

    /**
     * Sends the event only when the goods have at least one SKU. The unit and total price come
     * from the first SKU's discount price and are omitted when that text is empty.
     */
    public static void trackBuyGoodsDetail(Context context, Goods goods) {
        if (goods != null) {
            Map<String, Object> attributes = new HashMap<>(6);
            attributes.put("category_id", goods.getCategoryId());
            attributes.put("goods_id", goods.getGoodsId());
            attributes.put("goods_name", goods.getName());
            attributes.put("goods_quantity", 1);

            if (goods.getSkues() != null) {
                if (goods.getSkues() != null && goods.getSkues().size() > 0) {
                    Sku sku = goods.getSkues().get(0);
                    if (!TextUtils.isEmpty(sku.getDiscountPrice())) {
                        BigDecimal price;
                        try {
                            price = new BigDecimal(sku.getDiscountPrice());
                        } catch (Exception ignore) {
                            price = new BigDecimal(0);
                        }
                        attributes.put("unit_price", price);
                        // The quantity is fixed at 1, so the goods price equals the unit price.
                        attributes.put("goods_price", price.multiply(BigDecimal.valueOf(1)));
                    }
                    AnalyticsTracker.track(context, "BuyGoodsDetail", attributes);
                }
            }
        }
    }

    public static void trackOrder(Context context, Goods goods, int status, String msg, String orderCode) {
        // Sends two events for one order and swallows any exception, so tracking can never
        // interrupt the payment flow. Nothing is sent when goods is null.
        try {
            Map<String, Object> attributes = new HashMap<>();
            if (goods != null) {
                List<Sku> skues = goods.getSkues();
                double price = 0.00;
                double discount = 0.00;
                int discountWay = 0;
                // An empty SKU list leaves the price at 0.
                if (skues != null && skues.size() > 0 && goods.getSkues().get(0) != null) {
                    try {
                        price = Double.parseDouble(goods.getSkues().get(0).getDiscountPrice());
                    } catch (Exception e) {
                    }
                }
                if (goods.getSelectCoupon() != null) {
                    discount = goods.getSelectCoupon().getProps().getFee();
                    discountWay = 1;
                }
                // The summary event always reports status 1 and an empty message. The status and
                // message passed in are reported only in the detail event below.
                attributes.put("status", 1);
                attributes.put("msg", "");
                attributes.put("order_code", orderCode);
                attributes.put("discount_price", discount);
                attributes.put("discount_way", discountWay);
                attributes.put("goods_quantity", 1);
                attributes.put("goods_price", price);
                // The pay price is the first SKU price minus the selected coupon's fee. Example: a
                // price of 30 with a coupon fee of 5 gives 25.
                attributes.put("pay_price", price - discount);
                AnalyticsTracker.track(context, "GenerateOrder", attributes);

                Map<String, Object> attr2 = new HashMap<>();
                // Carries the caller's actual status and message together with the goods identity,
                // for the same order code.
                attr2.put("status", status);
                attr2.put("msg", msg);
                attr2.put("order_code", orderCode);
                attr2.put("category_id", goods.getCategoryId());
                attr2.put("goods_id", goods.getGoodsId());
                attr2.put("goods_name", goods.getName());
                attr2.put("goods_quantity", 1);
                attr2.put("unit_price", price);
                attr2.put("goods_price", price);
                AnalyticsTracker.track(context, "GenerateOrderDetail", attr2);
            }
        } catch (Exception ignore) {

        }
    }
}
