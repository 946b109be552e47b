/*
 * Shows one coupon list, chosen by type and status, page by page, with pull-to-refresh at the top
 * and load-more at the bottom. Server calls run on BackgroundExecutor, and their results come back
 * to the UI through Handler messages. listHandler takes list results and either replaces or
 * appends to the shared coupons list, depending on the requestType that requestTickets stored
 * before the fetch. actionHandler takes the results of using or gifting a coupon, drops that
 * coupon from the list and the JSON cache, and reports the new total to the host TicketsCallback.
 * Both handlers use view fields that initViews assigns, so the views must exist before any result
 * arrives.
 */
package cc.oasis.minor1.KfjsqUI.mytickets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.CouponUsableRange;
import cc.oasis.minor1.KfjsqEntity.Page;
import cc.oasis.minor1.KfjsqEntity.RepMsg;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.KfjsqWebViewActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.TicketsLVAdapter;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.CategoryUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqErrView;
import cc.oasis.minor1.viewKfjsq.SweetAlert.ActivityCodeDlg;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayoutDirection;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter calls back into onShareClick and onUseNowClick for each row. The explain, invalid
 * and empty-view clicks all go through onClick.
 */
public class KfjsqTicketsListFragment extends Fragment implements TicketsLVAdapter.ShareClickListener, View.OnClickListener {
    /**
     * Prefix of the preference key for the cached first page, with ticketType appended. For
     * example, type 0 gives "key_tickets_list0".
     */
    public static final String TICKETS_CACHE_KEY = "key_tickets_list";
    /**
     * Also used as the intent extra that carries the type to the invalid tickets screen.
     * newInstance and onCreate write the same text as a literal.
     */
    public static final String TICKET_TYPE_KEY = "ticketType";
    public static final String TICKET_STATUS_KEY = "ticketStatus";
    private static final String TAG = KfjsqTicketsListFragment.class.getSimpleName();
    /**
     * Stored in requestType: page 1 means refresh, and any other page means load more. The empty
     * branch of listHandler compares requestType with the literal 257, which equals this value.
     */
    private static final int TYPE_REFRESH = 257;
    private static final int TYPE_LOAD_MORE = 258;
    /**
     * Passed in Message.arg1 to actionHandler, so one success code (what 1) can show the right
     * toast for each action.
     */
    private static final int EXCHANGE_SUCCESS = 272;
    private static final int GIFT_SUCCESS = 273;
    /**
     * Sent to the server as the page size, and compared with each page's size to decide whether
     * the bottom pull stays on.
     */
    private final int pageSize = 20;
    /**
     * Given to the error view. It goes through refreshList, so a request is only sent when the
     * conditions in refreshIfNeeded hold.
     */
    KfjsqErrView.RetryListener retryListener = new KfjsqErrView.RetryListener() {
        @Override
        public void onRetry() {
            refreshList();
        }
    };
    private View rootView;
    private ListView listView;
    private KfjsqSwipyRefreshLayout refreshLayout;
    private View noCouponView;
    private View noCouponClickView;
    private KfjsqErrView errView;
    private View noMoreView;
    private TicketsLVAdapter adapter;
    /**
     * This same instance is handed to the adapter in initViews. The code therefore changes it in
     * place (clear, addAll, remove) and then calls notifyDataSetChanged, and never reassigns it.
     */
    private List<Coupon> coupons;
    private View footView;
    private int ticketType;
    private int ticketStatus;
    private Handler categoryHandler;
    /**
     * Filled from UserSession in checkCategoryLimit and compared with coupon category ids in
     * openVipPage.
     */
    private long vipCategoryId;
    private long svipCategoryId;
    /**
     * Written on the calling thread before the background fetch starts, and read by listHandler
     * when the result arrives.
     */
    private int requestType = 0;
    private TicketsCallback listener;
    /**
     * The server's total for this list, or the cached list's size. actionHandler lowers it when a
     * coupon is removed, and the no-more footer compares it with the loaded count.
     */
    private int totalCount = 0;
    /**
     * Written on the background thread from the response's page object. The next bottom pull asks
     * for currentPage + 1.
     */
    private int currentPage = 0;
    private KfjsqCommonDlg commonDialog;
    private AppMessageKfjsq progressMessage;
    private Handler actionHandler;
    private ActivityCodeDlg activityCodeDialog;
    /**
     * Becomes true only if setUserVisibleHint runs after the view exists. onCreate resets it, and
     * onViewCreated reads it to pick how to start loading.
     */
    private boolean visibleHintSet;
    /**
     * Once an empty refresh has shown the empty view, a later network failure with no coupons
     * shows the empty view again instead of the error view.
     */
    private boolean emptyShown = false;
    /** Set by the host when this list changed elsewhere; the next refreshIfNeeded reloads it. */
    private boolean needRefresh = false;

    /**
     * Created with no explicit Looper, so it is bound to the thread that constructs the fragment.
     * Every list result (from network or cache) passes through here.
     */
    private Handler listHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            // The spinner is stopped 300 ms later for every result, including one that arrives
            // after destruction.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 300);
            if (destroyed) {
                return true;
            }

            // onLoaded is reported for every list message, whatever its code.
            if (listener != null) {
                listener.onLoaded();
            }

            // Both overlays are hidden first, so each branch below only turns on what it needs.
            noCouponView.setVisibility(View.GONE);
            errView.setVisibility(View.GONE);
            LogUtil2.log(TAG, "list what" + msg.what);


            switch (msg.what) {
                // Code 2 means the server or cache returned no coupons. On a refresh, the empty
                // view replaces the list and, for type 0, the cache is overwritten with an empty
                // array. On a load-more, only the bottom pull is turned off.
                case 2:
                    listener.onCountChanged(ticketType, totalCount);
                    if (requestType == 257) {
                        noCouponView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.INVISIBLE);
                        if (ticketType == 0) {
                            VpnUtils.saveString(KfjsqApplication.getInstance(), TICKETS_CACHE_KEY + ticketType, JsonUtil.toJson2(new ArrayList<Coupon>()));
                            //本地缓存记录为空，刷新页面后，缓存也为空
                        }
                        emptyShown = true;
                    } else {
                        refreshLayout.setDirection(KfjsqSwipyRefreshLayoutDirection.TOP);
                    }
                    break;
                case 1:
                    // The footer starts invisible in initViews and is shown once the first
                    // non-empty page arrives.
                    footView.setVisibility(View.VISIBLE);
                    List<Coupon> coupons1 = (List<Coupon>) msg.obj;
                    // A short page is the last one. For example, 13 items against pageSize 20
                    // turns off pulling from the bottom, and a full page turns it on.
                    if (coupons1.size() < pageSize) {
                        refreshLayout.setDirection(KfjsqSwipyRefreshLayoutDirection.TOP);
                    } else {
                        refreshLayout.setDirection(KfjsqSwipyRefreshLayoutDirection.BOTH);
                    }
                    // A refresh replaces the list, and for type 0 stores this first page in the
                    // cache. A load-more appends. Any other requestType leaves the list unchanged.
                    if (requestType == TYPE_REFRESH) {
                        if (ticketType == 0) {
                            VpnUtils.saveString(KfjsqApplication.getInstance(), TICKETS_CACHE_KEY + ticketType, JsonUtil.toJson2(coupons1));
                        }
                        coupons.clear();
                        coupons.addAll(coupons1);
                    } else if (requestType == TYPE_LOAD_MORE) {
                        coupons.addAll(coupons1);
                    }
                    // The no-more footer appears once everything is loaded. For example, a total
                    // of 45 after pages of 20, 20 and 5 gives 45 loaded items, so it shows.
                    if (totalCount == coupons.size()) {
                        noMoreView.setVisibility(View.VISIBLE);
                    } else {
                        noMoreView.setVisibility(View.GONE);
                    }
                    if (listener != null) {
                        listener.onCountChanged(ticketType, totalCount);
                    }
                    adapter.notifyDataSetChanged();
                    // After the status 1 list has reloaded, the shared used-coupon flag is
                    // cleared, so refreshIfNeeded stops forcing further reloads.
                    if (ticketStatus == 1 && VpnUtils.getBoolean(getContext(), "coupon_used_list_need_refresh", false)) {
                        VpnUtils.saveBoolean(getContext(), "coupon_used_list_need_refresh", false);
                    }

                    LogUtil2.log(TAG, "type:" + ticketStatus + "visiable:");

                    break;
                default:
                    // 256 is set by requestTickets when the server call returns null. Other codes
                    // in this branch are server statuses other than 1, with the server's message
                    // in obj.
                    if (msg.what == 256) {
                        // Coupons that were already loaded stay on screen and only a toast reports
                        // the failure. With nothing loaded, the empty or error view is chosen
                        // according to emptyShown.
                        if (coupons.size() > 0) {
                            noCouponView.setVisibility(View.GONE);
                            errView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            ToastUtil.showBriefToastText(getContext(), getString(R.string.common_bad_net));
                        } else {
                            if (emptyShown) {
                                noCouponView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.INVISIBLE);
                            } else {
                                errView.setVisibility(View.VISIBLE);
                                errView.setErrState(257);
                                refreshLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if (msg.what == 257) {
                        refreshLayout.setVisibility(View.GONE);
                        errView.setVisibility(View.VISIBLE);
                        errView.setErrState(256);
                    } else if (msg.what == -5) {
                        if (listener != null) {
                            listener.onError(-5);
                        }
                    } else if (msg.what == -12) {
                        if (listener != null) {
                            listener.onError(-12);
                        }
                    } else {
                        // Any other status shows the server's message string from obj.
                        VpnUtils.showErrorMessage(getContext(), (String) msg.obj);
                    }
                    break;
            }
            return true;
        }
    });

    private boolean destroyed;

    /**
     * Builds the two handlers that take background results. listHandler is built at its field
     * declaration.
     */
    public KfjsqTicketsListFragment() {
        // Receives the category list that checkCategoryLimit passes back after the background
        // category load. It ignores what and the RepMsg in obj, and skips opening a page when the
        // list is missing.
        categoryHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle data = msg.getData();
                ArrayList<Long> categoryList = (ArrayList<Long>) data.getSerializable("CategoryList");
                if (categoryList != null) {
                    openVipPage(categoryList);
                }
                return true;
            }
        });
        // Handles the result of useCouponNow and giftCoupon.
        actionHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The progress view and the open dialog are closed before the destroyed check, for
                // every result. The dialog is only dismissed while its activity is still alive.
                if (progressMessage != null) {
                    progressMessage.cancelProgress();
                }
                if (commonDialog != null && getActivity() != null && commonDialog.isShowing()
                        && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    commonDialog.dismissWithAnimation();
                }
                if (destroyed) {
                    return true;
                }

                if (msg.what == -5) {
                    if (listener != null) {
                        listener.onError(-5);
                    }
                    return true;
                } else if (msg.what == -12) {
                    if (listener != null) {
                        listener.onError(-12);
                    }
                    VpnUtils.showErrorMessage(getContext(), (String) msg.obj);
                    return true;
                }
                switch (msg.what) {
                    case 256:
                        ToastUtil.showBriefToastText(getContext(), getString(R.string.common_bad_net));
                        break;
                    case 0:
                        ToastUtil.showBriefToastText(getContext(), getString(R.string.common_bad_server));
                        break;
                    // Success (what 1): arg1 picks the toast, and only an exchange also calls
                    // onExchanged. obj holds the coupon, which is then removed from the list and
                    // the cache.
                    case 1:
                        if (msg.arg1 == GIFT_SUCCESS) {
                            ToastUtil.showLongToastText(getContext(), getString(R.string.coupon_gifted_success));
                        } else if (msg.arg1 == EXCHANGE_SUCCESS) {
                            if (listener != null) {
                                listener.onExchanged();
                            }
                            ToastUtil.showLongToastText(getContext(), getString(R.string.coupon_exchanged_success));
                        }
                        LogUtil2.log(TAG, "换成功后：" + msg.obj);
                        boolean removed = false;
                        // The coupon is matched with List.contains and remove, that is, by
                        // Coupon.equals. The cache removal below matches by id instead.
                        if (coupons != null && coupons.contains(msg.obj)) {
                            LogUtil2.log(TAG, "移除" + msg.obj);
                            coupons.remove(msg.obj);
                            removed = true;
                            adapter.notifyDataSetChanged();
                            removeCachedCoupon((Coupon) msg.obj);
                        }
                        // totalCount drops by one for the removed coupon, never below the loaded
                        // count, only when a host is attached to be told.
                        if (coupons != null && removed) {
                            if (listener != null) {
                                // For example, with a total of 30 and 19 coupons left after the
                                // removal, the total becomes 29. With a total of 19 and 19 left,
                                // it stays at 19.
                                totalCount = Math.max(totalCount - 1, coupons.size());
                                listener.onCountChanged(ticketType, totalCount);
                            }
                        }
                        break;
                    default:
                        // Any other server status shows its message from obj.
                        VpnUtils.showErrorMessage(getContext(), (String) msg.obj);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Routes to the VIP page by category. If neither category id is positive yet, the categories
     * are loaded on a background thread, the ids are re-read, and the list is posted to
     * categoryHandler, which opens the page on the handler's thread. Otherwise the page opens at
     * once.
     */
    private void checkCategoryLimit(final ArrayList<Long> categoryList) {
        LogUtil2.log(TAG, "limited  categoryList:" + categoryList);
        vipCategoryId = UserSession.getInstance().getVipCategoryId();
        svipCategoryId = UserSession.getInstance().getSvipCategoryId();
        if (vipCategoryId <= 0 && svipCategoryId <= 0) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    RepMsg repMsg = CategoryUtil.initVipCategories(KfjsqApplication.getInstance());
                    vipCategoryId = UserSession.getInstance().getVipCategoryId();
                    svipCategoryId = UserSession.getInstance().getSvipCategoryId();
                    Message message = categoryHandler.obtainMessage();
                    message.what = repMsg.getState();
                    message.obj = repMsg;
                    Bundle data1 = new Bundle();
                    data1.putSerializable("CategoryList", categoryList);
                    message.setData(data1);
                    categoryHandler.sendMessage(message);
                }
            });
        } else {
            openVipPage(categoryList);
        }

    }

    /**
     * Collects the category ids from the coupon's usable range, skipping null items. A missing
     * coupon, missing props, an empty range, or only null items all lead to the plain VIP page.
     */
    private void checkUsableRange(Coupon coupon) {
        ArrayList<Long> categoryList = new ArrayList<>();
        if (coupon != null && coupon.getProps() != null) {
            List<CouponUsableRange> usableRange = coupon.getProps().getUsableRange();
            if (usableRange != null && usableRange.size() > 0) {
                for (CouponUsableRange item : usableRange) {
                    if (item != null) {
                        categoryList.add(item.getCategoryId());
                    }
                }
                if (categoryList.size() > 0) {
                    checkCategoryLimit(categoryList);
                } else {
                    SpeedinRouter.openScheme(getContext(), "speedin://myVip?page=vip");
                }
            } else {
                SpeedinRouter.openScheme(getContext(), "speedin://myVip?page=vip");
            }
        } else {
            SpeedinRouter.openScheme(getContext(), "speedin://myVip?page=vip");
        }
    }

    /**
     * Walks the ids in order and stops at the first decision. A null id or a VIP match opens the
     * VIP page, and an SVIP match opens the SVIP page. For example, with ids [7, svipId] and 7
     * matching neither, the SVIP page opens. If nothing matches, the VIP page opens.
     */
    private void openVipPage(List<Long> categoryList) {
        LogUtil2.log(TAG, "mVipCategoryId:" + vipCategoryId + ",mSVipCategoryId:" + svipCategoryId);
        for (Long categoryId : categoryList) {
            // Checked first because the comparisons below unbox the Long, and unboxing null would
            // throw.
            if (categoryId == null) {
                SpeedinRouter.openScheme(getContext(), "speedin://myVip?page=vip");
                return;
            }
            if (vipCategoryId == categoryId) {
                SpeedinRouter.openScheme(getContext(), "speedin://myVip?page=vip");
                return;
            } else if (svipCategoryId == categoryId) {
                SpeedinRouter.openScheme(getContext(), "speedin://myVip?page=svip");
                return;
            }
        }
        SpeedinRouter.openScheme(getContext(), "speedin://myVip?page=vip");
    }

    /**
     * Shows progress, then sends the gift request on a background thread. On status 1 the message
     * is rewritten to what 1 with arg1 GIFT_SUCCESS and the coupon in obj, so actionHandler
     * removes it. Other statuses pass their message. A null response becomes 256.
     */
    private void giftCoupon(final Coupon coupon, final String tag, final int type) {
        progressMessage.showProgress(getActivity());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi kfjsqServerApi = new ServerApi();
                ServerData<Object> serverData = kfjsqServerApi.giveCoupon(getContext(), coupon.getId(), tag, type);
                Message message = actionHandler.obtainMessage();
                if (serverData != null) {
                    message.what = serverData.getStatus();
                    message.obj = serverData.getMsg();
                    if (serverData.getStatus() == 1) {
                        message.what = 1;
                        message.arg1 = GIFT_SUCCESS;
                        message.obj = coupon;
                    }
                } else {
                    message.what = 256;
                }
                actionHandler.sendMessage(message);
            }
        });

    }

    /**
     * Finds the views and sets up the footer, the adapter and the refresh listener. This must run
     * before any handler message is processed, since the handlers use these fields.
     */
    private void initViews(View rootView) {
        progressMessage = new AppMessageKfjsq();
        listView = (ListView) rootView.findViewById(R.id.id_swipe_listview);
        refreshLayout = (KfjsqSwipyRefreshLayout) rootView.findViewById(R.id.id_swipe_view);
        noCouponView = rootView.findViewById(R.id.id_coupon_no_own);
        noCouponClickView = rootView.findViewById(R.id.id_coupon_no_own_click);
        errView = (KfjsqErrView) rootView.findViewById(R.id.id_coupon_err);

        footView = View.inflate(getContext(), R.layout.layout_fragment_tickets_foot_view, null);
        footView.setVisibility(View.INVISIBLE);
        // Only status 0 lists show the explain and invalid links. Each link appears both in the
        // layout and in the footer, and its text depends on whether the type is 3.
        if (ticketStatus != 0) {
            footView.findViewById(R.id.foot_view_bottom).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_bottom).setVisibility(View.GONE);
        } else {
            TextView viewExplain1 = (TextView) rootView.findViewById(R.id.view_explain);
            viewExplain1.setText(ticketType == 3 ? getString(R.string.coupon_explain_1) : getString(R.string.coupon_explain_0));
            viewExplain1.setOnClickListener(this);
            TextView viewExplain = (TextView) footView.findViewById(R.id.foot_view_explain);
            viewExplain.setText(ticketType == 3 ? getString(R.string.coupon_explain_1) : getString(R.string.coupon_explain_0));
            viewExplain.setOnClickListener(this);
            TextView view_invalid1 = (TextView) rootView.findViewById(R.id.view_invalid);
            view_invalid1.setText(ticketType == 3 ? getString(R.string.coupon_invalid_look_1) : getString(R.string.coupon_invalid_look_0));
            view_invalid1.setOnClickListener(this);
            TextView view_invalid = (TextView) footView.findViewById(R.id.foot_view_invalid);
            view_invalid.setText(ticketType == 3 ? getString(R.string.coupon_invalid_look_1) : getString(R.string.coupon_invalid_look_0));
            view_invalid.setOnClickListener(this);
        }
        noMoreView = footView.findViewById(R.id.foot_view_no_more);
        listView.addFooterView(footView);
        coupons = new ArrayList<>();
        // The adapter is given the coupons list instance itself, so later in-place changes show
        // after notifyDataSetChanged.
        adapter = new TicketsLVAdapter(getContext(), coupons, ticketType, ticketStatus, false, this);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new KfjsqSwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(KfjsqSwipyRefreshLayoutDirection direction) {
                // A top pull always reloads page 1. A bottom pull asks for the page after the last
                // one the server reported.
                if (direction == KfjsqSwipyRefreshLayoutDirection.TOP) {
                    requestTickets(ticketType, ticketStatus, 1);
                } else if (direction == KfjsqSwipyRefreshLayoutDirection.BOTTOM) {
                    long lastId = 0;
                    if (coupons.size() > 0) {
                        lastId = coupons.get(coupons.size() - 1).getId();
                    }
                    requestTickets(ticketType, ticketStatus, currentPage + 1);
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.cl00be99);

        noCouponClickView.setOnClickListener(this);
        errView.setRetryListener(retryListener);
    }

    /**
     * Only status 0 lists have a cache. The cached JSON for this type is replayed through
     * listHandler as code 1 or 2, and totalCount is set to its size. sendMessage only queues the
     * message. onViewCreated then sends a page-1 request, which sets requestType to TYPE_REFRESH
     * before the message is handled, so the cached page replaces the list.
     */
    private void loadCachedTickets() {
        if (ticketStatus != 0) {
            return;
        }
        String jsonString = VpnUtils.getString(KfjsqApplication.getInstance(), TICKETS_CACHE_KEY + ticketType, "");
        List<Coupon> couponList = (List<Coupon>) JsonUtil.jsonToList(jsonString, Coupon[].class);
        if (couponList != null) {
            Message message = listHandler.obtainMessage();
            message.what = couponList.size() > 0 ? 1 : 2;
            message.obj = couponList;
            totalCount = couponList.size();
            listHandler.sendMessage(message);
            if (listener != null) {
                listener.onLoaded();
            }
        }

    }

    /**
     * The type and status go into the arguments bundle, which onCreate reads back.
     */
    public static KfjsqTicketsListFragment newInstance(int ticketType, int ticketStatus) {
        Bundle bundle = new Bundle();
        bundle.putInt("ticketType", ticketType);
        bundle.putInt("ticketStatus", ticketStatus);
        KfjsqTicketsListFragment ticketsListFragment = new KfjsqTicketsListFragment();
        ticketsListFragment.setArguments(bundle);
        return ticketsListFragment;
    }

    /**
     * Does nothing after destruction. The page number decides requestType, and then the list is
     * fetched in the background. Status 1 with coupons posts code 1 with the page and updates
     * totalCount. An empty page or missing fields posts 2. Other statuses post their status and
     * message, and a null response posts 256.
     */
    private void requestTickets(final int ticketType, final int ticketStatus, final int page) {
        if (destroyed) {
            return;
        }

        requestType = page == 1 ? TYPE_REFRESH : TYPE_LOAD_MORE;

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi kfjsqServerApi = new ServerApi();
                ServerData discountList = kfjsqServerApi
                        .getCouponList(getContext(), ticketStatus, ticketType, pageSize, page);
                Message message = listHandler.obtainMessage();
                if (discountList != null) {
                    LogUtil2.log(TAG, "ticketsList:" + discountList);
                    if (discountList.getStatus() == 1) {
                        if (discountList.getFields() != null && ((CouponList) discountList.getFields()).getCoupons() != null) {
                            Page ticketsListPage = ((CouponList) discountList.getFields()).getPage();
                            // currentPage is updated whenever the page object is present, even
                            // when the page holds no coupons.
                            if (ticketsListPage != null) {
                                currentPage = ticketsListPage.getCurrent();
                            }
                            List<Coupon> coupons = ((CouponList) discountList.getFields()).getCoupons();
                            if (coupons == null || coupons.size() <= 0) {
                                message.what = 2;
                            } else {
                                totalCount = ((CouponList) discountList.getFields()).getTotal();
                                message.what = 1;
                                message.obj = coupons;
                            }
                        } else {
                            message.what = 2;
                        }
                    } else {
                        message.what = discountList.getStatus();
                        message.obj = discountList.getMsg();
                    }
                } else {
                    message.what = 256;
                }
                listHandler.sendMessage(message);
            }
        });
    }

    /**
     * Removes the coupon with the same id as the used or gifted one from the status 0 cache. Only
     * the first match is removed, and the cache is rewritten only when something was removed.
     */
    private void removeCachedCoupon(Coupon coupon) {
        if (ticketStatus != 0) {
            return;
        }
        String jsonString = VpnUtils.getString(KfjsqApplication.getInstance(), TICKETS_CACHE_KEY + ticketType, "");
        List<Coupon> couponList = (List<Coupon>) JsonUtil.jsonToList(jsonString, Coupon[].class);
        if (couponList != null && couponList.size() > 0 && coupon != null) {
            List<Coupon> tempList = new ArrayList<>(couponList);
            boolean hasModified = false;
            for (Iterator<Coupon> iterator = tempList.iterator(); iterator.hasNext(); ) {
                Coupon item = iterator.next();
                if (item.getId() == coupon.getId()) {
                    iterator.remove();
                    hasModified = true;
                    break;
                }
            }
            if (hasModified) {
                VpnUtils.saveString(KfjsqApplication.getInstance(), TICKETS_CACHE_KEY + ticketType, JsonUtil.toJson2(tempList));
            }
        }
    }

    /**
     * Marks this list for reload. The flag is consumed by the next refreshIfNeeded that passes its
     * check.
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void refreshIfNeeded(boolean force) {
        // A reload happens when the list is empty, when forced, when the host marked it with
        // setNeedRefresh, or when a coupon was used and this is the status 1 list.
        if (coupons.size() <= 0 || force || needRefresh
                || (VpnUtils.getBoolean(getContext(), "coupon_used_list_need_refresh", false) && ticketStatus == 1)) {
            // The flag is cleared before the request, so a later call does not reload again unless
            // something sets it anew.
            needRefresh = false;
            //优惠券列表点了立即去就加这个刷新标志，使用了该优惠券后，再返回使用页面时，自动刷新该列表
            LogUtil2.log(TAG, "调用刷新");
            noCouponView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // The spinner starts 300 ms later. listHandler stops it 300 ms after the result.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            }, 300);

            requestTickets(ticketType, ticketStatus, 1);
        }
    }

    /**
     * Same flow as giftCoupon, except that success keeps what at the server's 1 and tags arg1
     * EXCHANGE_SUCCESS. It also sets the shared flag that makes the status 1 list reload the next
     * time refreshIfNeeded runs.
     */
    public void useCouponNow(final Coupon coupon) {
        progressMessage.showProgress(getActivity());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi kfjsqServerApi = new ServerApi();
                ServerData<Object> serverData = kfjsqServerApi.useCoupon(getContext(), coupon.getId());
                Message message = actionHandler.obtainMessage();
                if (serverData != null) {
                    message.what = serverData.getStatus();
                    message.obj = serverData.getMsg();
                    if (serverData.getStatus() == 1) {
                        message.arg1 = EXCHANGE_SUCCESS;
                        message.obj = coupon;
                        VpnUtils.saveBoolean(getContext(), "coupon_used_list_need_refresh", true);
                    }
                } else {
                    message.what = 256;
                }

                actionHandler.sendMessage(message);
            }
        });
    }

    /**
     * Only types 3 and 2 respond; other types do nothing. For type 3, a coupon whose start time
     * has passed gets a confirm dialog that calls useCouponNow. A coupon that has not started gets
     * a notice with its start time in yyyy/MM/dd HH:mm format. Type 2 is routed by its usable
     * categories instead.
     */
    public void showUseDialog(final Coupon coupon) {
        if (ticketType == 3) {
            String explainDialog;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            long startTime = coupon.getStartTime();
            if (startTime <= System.currentTimeMillis()) {
                explainDialog = getString(R.string.coupon_use_note_a) + coupon.getTitle() + getString(R.string.coupon_use_note_b);
                commonDialog = new KfjsqCommonDlg(getContext());
                commonDialog
                        .setContentText(explainDialog, true)
                        .setConfirmText(getContext().getResources().getString(R.string.common_user_now))
                        .setCancelText(getContext().getResources().getString(R.string.common_later))
                        .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                            @Override
                            public void onSure(String email) {
                                useCouponNow(coupon);
                            }
                        });
                commonDialog.show();
            } else {
                explainDialog = getString(R.string.coupon_err_not_start_a) + sdf.format(new Date(startTime)) + getString(R.string.coupon_err_not_start_b);
                commonDialog = new KfjsqCommonDlg(getContext());
                commonDialog.setContentText(explainDialog, true)
                        .setConfirmText(getContext().getResources().getString(R.string.common_know));
                commonDialog.show();
            }
        } else if (ticketType == 2) {
            checkUsableRange(coupon);
        }
    }

    /**
     * Asks for a recipient. An empty entry, or the user's own id or email, is refused with a
     * toast. A valid entry is sent through giftCoupon.
     */
    @Override
    public void onShareClick(final Coupon coupon) {
        activityCodeDialog = new ActivityCodeDlg(getContext());
        activityCodeDialog.setDlgTyp(2)
                .setSureClickListener(new ActivityCodeDlg.onSureClickListener() {
                    @Override
                    public void onSure(String tag) {
                        UserSession.getInstance().getAccountList(getContext());
                        if (TextUtils.isEmpty(tag)) {
                            ToastUtil.showBriefToastText(getContext(), getString(R.string.coupon_err_input_null));
                            if (getActivity() != null && commonDialog != null && commonDialog.isShowing()
                                    && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                                commonDialog.dismissWithAnimation();
                            }
                        } else if (tag.equalsIgnoreCase(String.valueOf(UserSession.getInstance().getUserId(getContext())))
                                || tag.equalsIgnoreCase(UserSession.getInstance().getEmailAccount(getContext()))) {
                            ToastUtil.showBriefToastText(getContext(), getString(R.string.coupon_err_input_yourself));
                        } else {
                            int type;
                            // A numeric tag is sent with type 0 and an email address with type 4.
                            // Anything else is refused and the dialog stays open.
                            if (VpnUtils.isNumericCode(tag)) {
                                type = 0;
                            } else if (VpnUtils.isEmail(tag)) {
                                type = 4;
                            } else {
                                ToastUtil.showBriefToastText(getContext(), getString(R.string.coupon_err_format_input));
                                return;
                            }
                            giftCoupon(coupon, tag, type);
                        }
                    }
                });
        activityCodeDialog.show();
    }

    /**
     * An index at or past the end of the loaded list is ignored.
     */
    @Override
    public void onUseNowClick(int position) {
        if (position >= coupons.size()) {
            return;
        }
        showUseDialog(coupons.get(position));
    }

    /**
     * The host Context is cast to TicketsCallback. A host that does not implement it makes this
     * cast throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            listener = (TicketsCallback) context;
        }
    }

    /**
     * The explain links open a web page chosen by whether the type is 3. The invalid links open
     * the invalid tickets screen for this type. The empty view retries through refreshList. Every
     * click is then reported to the tracking helper.
     */
    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_explain:
            case R.id.foot_view_explain:
                String explainUrl = ticketType == 3 ? "http://www.coupons.example/faq/aboutexchangecoupons.html" : "http://www.coupons.example/faq/aboutdiscountcoupons.html";
                String explainTitle = getString(ticketType == 3 ? R.string.coupon_explain_1 : R.string.coupon_explain_0);
                KfjsqWebViewActivity.openWebPageSimple(getContext(), explainTitle, explainUrl);
                break;
            case R.id.view_invalid:
            case R.id.foot_view_invalid:
                Intent intent = new Intent(getContext(), KfjsqInvalidTicketsActivity.class);
                intent.putExtra(TICKET_TYPE_KEY, ticketType);
                startActivity(intent);
                break;
            case R.id.id_coupon_no_own_click:
                refreshList();
                break;
            default:
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Reads the type and status from the arguments. Without arguments both stay 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visibleHintSet = false;
        Bundle bundle = getArguments();
        LogUtil2.log(TAG, "oncreate");
        if (bundle != null) {
            ticketType = bundle.getInt("ticketType");
            ticketStatus = bundle.getInt("ticketStatus");
            LogUtil2.log(TAG, "ticketType type:" + ticketType + "  ticketStatus" + ticketStatus);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil2.log(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.layout_fragment_tickets, container, false);
        return rootView;
    }

    /**
     * Drops queued results and marks the fragment destroyed. Background work that finishes later
     * still posts, so the handlers check destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        actionHandler.removeCallbacksAndMessages(null);
        listHandler.removeCallbacksAndMessages(null);
        destroyed = true;
    }

    /**
     * Both branches replay the cache and then ask for page 1. The first branch goes through
     * refreshList, which also shows the spinner. The list is always empty here, so refreshIfNeeded
     * always requests.
     */
    @Override
    @TutorDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil2.log(TAG, "onViewCreated");
        initViews(view);
        LogUtil2.log(TAG, "onViewCreated,type" + ticketStatus);
        LogUtil2.log(TAG, "list size:" + coupons.size());
        if (!visibleHintSet && getUserVisibleHint()) {
            loadCachedTickets();
            refreshList();
        } else {
            loadCachedTickets();
            requestTickets(ticketType, ticketStatus, 1);
        }
        TutorDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * visibleHintSet only becomes true when the hint arrives after the view has been created.
     */
    @Override
    @TutorDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil2.log(TAG, "isVisibleToUser" + isVisibleToUser + ",rootview:" + rootView);
        if (rootView != null) {
            visibleHintSet = true;
        }
        TutorDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Reloads without forcing, so it only fetches under the conditions in refreshIfNeeded.
     */
    public void refreshList() {
        refreshIfNeeded(false);
    }

    @Override
    @TutorDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TutorDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @TutorDataInstrumented
    public void onResume() {
        super.onResume();
        TutorDataAutoTrackHelper.trackFragmentResume(this);
    }

    /**
     * Contract that the host activity must implement, as onAttach casts to it. onCountChanged gets
     * the type and the current total. onLoaded fires on every list message, onExchanged after a
     * successful use, and onError with code -5 or -12.
     */
    public interface TicketsCallback {
        void onCountChanged(int ticketType, int count);

        void onLoaded();

        void onExchanged();

        void onError(int code);
    }

}
