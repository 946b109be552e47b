/*
 * Shows a paged grid of goods for one tag, with an optional header built from that tag's detail. A
 * top pull resets page to 1 and clears the header, and a bottom pull moves page forward; both then
 * call loadGoods. loadGoods fetches on a background executor and posts the goods, plus the tag
 * detail for page 1, to mHandler, which merges the goods into goodsList or rebuilds the header on
 * the main thread. The page counter is shared: the background fetch reads it, and the handler
 * steps it back when a later page returns null. While the grid scrolls, the title bar fades in
 * over a header image, or a plain bar with the tag name stays shown when there is no image.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.GoodsTag;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.CategoryDetailAdp;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.HtmlUtil;
import cc.oasis.minor1.viewKfjsq.GridViewWithHeaderAndFooter;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagKfjsqGoodsActivity extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * Extras keys written by launch and read back by initData.
     */
    private static final String PARAM_TAG_ID_KEY = "param_tag_id";
    private static final String PARAM_TAG_NAME_KEY = "param_tag_name";
    
    //Views
    private GridViewWithHeaderAndFooter goodsGrid;
    /**
     * Replaced by a freshly inflated view each time updateHeader shows an image, so headPic,
     * headTitle and headDesc are reassigned with it and always point into the header currently in
     * the grid.
     */
    private View headView;
    private ImageView headPic;
    private TextView headTitle;
    private TextView headDesc;
    private CategoryDetailAdp goodsAdapter;
    KfjsqSwipyRefreshLayout refreshLayout;


    /**
     * Bar shown over the header image; its title background starts transparent and gains alpha as
     * the grid scrolls.
     */
    private View transBar;
    /**
     * Plain bar with the tag name, shown when the tag has no header image and hidden once a header
     * image is in place.
     */
    private View customBar;
    private TextView actionBarTitle;

    View extraView;
    RelativeLayout detailTitleLayout;
    ImageView backImageA;
    ImageView backImageB;

    private String tagName;
    long tagId;

    /**
     * 1-based number of the page being requested or last applied: set to 1 by a top pull, raised
     * by a bottom pull, and lowered again by mHandler when that page comes back null.
     */
    int page = 1;

    List<Goods> goodsList = new ArrayList<>();

    /**
     * Set by updateHeader and read by the scroll listener to decide between fading the title bar
     * and keeping the plain bar.
     */
    boolean hasHeadImage;

    private KfjsqSwipyRefreshLayout.OnRefreshListener refreshListener = new KfjsqSwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(KfjsqSwipyRefreshLayoutDirection direction) {
            if (direction == KfjsqSwipyRefreshLayoutDirection.TOP) {
                // This holds both for a user pull and for the delayed start in initViews, which
                // turns the spinner on before calling this listener.
                if (refreshLayout.isRefreshing()) {
                    page = 1;
                    // Drops any old header and shows the plain bar until loadGoods posts the new
                    // tag detail.
                    updateHeader(null, true);
                    loadGoods();
                }
            } else {
                // For example page 2 becomes 3; if page 3 comes back null, mHandler sets it back
                // to 2, so the next bottom pull asks for page 3 again.
                page = page + 1;
                loadGoods();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the end of goodsList are ignored rather than looked up.
            if (goodsList.size() > position) {
                GoodsKfjsqDetailAty.start(view.getContext(), goodsList.get(position).getGoodsId());
            }
        }
    };

    /**
     * Built in a field initializer while the activity is being created, so it is bound to the main
     * thread's looper and both kinds of message are applied there.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what == 1 carries the tag detail for the header
            if (msg.what == 1) {
                updateHeader((GoodsTag) msg.obj, true);
                return false;
            }
            // Any message other than what == 1 must carry a List<Goods> or null. A null list
            // leaves the current items in place and steps a later page back, so the next pull
            // asks for it again; on page 1 the list is still cleared first.
            List<Goods> results = (List<Goods>) msg.obj;
            // Worked cases: page 1 with null results gives an empty grid and page stays 1; page 3
            // with null results keeps the current items and sets page to 2.
            if (page == 1) {
                goodsList.clear();
            }
            if (results != null) {
                goodsList.addAll(results);
            } else if (page > 1) {
                page--;
            }
            goodsAdapter.notifyDataSetChanged();

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_tag_goods);

        // initViews only schedules the first load 200 ms ahead, so initData below has set tagId
        // before loadGoods first reads it.
        initViews();
        initData();
    }

    @Override
    public void onContentChanged() {
    }

    public static void launch(Context context, long tagId, String tagName) {
        Intent intent = new Intent(context, TagKfjsqGoodsActivity.class);
        intent.putExtra(PARAM_TAG_ID_KEY, tagId);
        intent.putExtra(PARAM_TAG_NAME_KEY, tagName);
        context.startActivity(intent);
    }

    private void initData() {
        Bundle rs = getIntent().getExtras();
        tagId = rs.getLong(PARAM_TAG_ID_KEY, 0l);
        tagName = rs.getString(PARAM_TAG_NAME_KEY, "");

        // Fallback when no positive id came with launch. The whole MessageInfo string is
        // lowercased before parsing, which is why the key is looked up as "tagid".
        if (tagId <= 0) {
            String msgInfo = rs.getString("MessageInfo");
            if (msgInfo != null && msgInfo.toLowerCase().contains("speedin://tag")) {
                Map<String, String> params = HtmlUtil.parseQuery(msgInfo.toLowerCase());
                if (params != null && !TextUtils.isEmpty(params.get("tagid"))) {
                    tagId = Long.valueOf(params.get("tagid"));
                }
            }
        }

        // A tag id still not positive after both sources ends the screen.
        if (tagId <= 0) {
            finish();
        }

    }

    private void initViews() {
        findViewById(R.id.id_goods_detail_tab).setVisibility(View.GONE);
        transBar = findViewById(R.id.id_layout_trans_bar);
        customBar = findViewById(R.id.id_layout_custom_bar);
        actionBarTitle = ((TextView) findViewById(R.id.actionbar_title));

        refreshLayout = (KfjsqSwipyRefreshLayout) findViewById(R.id.id_swipe_tag);
        goodsGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.id_grid_tag_goods_list);

        // The adapter is given goodsList itself, so changing that list and then calling
        // notifyDataSetChanged is what updates the grid.
        goodsAdapter = new CategoryDetailAdp(this, goodsList);
        // First header view. It is only added to the grid once updateHeader finds a header image.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_head_tag_goods, null);
        headPic = (ImageView) headView.findViewById(R.id.id_iv_tag_goods_pic);
        headTitle = (TextView) headView.findViewById(R.id.id_tag_goods_title);
        headDesc = (TextView) headView.findViewById(R.id.id_tv_tag_goods_desc);

        detailTitleLayout = (RelativeLayout) findViewById(R.id.id_view_detail_title);
        extraView = findViewById(R.id.id_view_extra);
        backImageA = (ImageView) findViewById(R.id.id_image_back_a);
        backImageB = (ImageView) findViewById(R.id.id_image_back_b);
        backImageA.setOnClickListener(this);
        backImageB.setOnClickListener(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        goodsGrid.setAdapter(goodsAdapter);
        goodsGrid.setOnItemClickListener(itemClickListener);

        refreshLayout.setColorSchemeResources(R.color.cl1cba9b);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Starts the first load 200 ms after setup, turning the spinner on first so the
        // isRefreshing check in the listener's TOP branch passes.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshListener.onRefresh(KfjsqSwipyRefreshLayoutDirection.TOP);
            }
        }, 200);

        goodsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Without a header image there is nothing to fade over, so only the plain bar is
                // kept visible.
                if (!hasHeadImage) {
                    if (customBar.getVisibility() != View.VISIBLE) {
                        customBar.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                Drawable d = detailTitleLayout.getBackground();
                if (firstVisibleItem == 0) {
                    View itemView = view.getChildAt(0);
                    // With firstVisibleItem 0 this is the top row; a negative top means it has
                    // scrolled partly off screen.
                    int minusY = itemView.getTop();
                    if (minusY < 0) {
                        // Alpha grows with scroll distance: a top of -300 in a 1200 px grid gives
                        // 255 * 0.25, cast to 63.
                        d.mutate().setAlpha((int) (255 * (((float) minusY) / (-view.getHeight()))));
                    } else {
                        d.mutate().setAlpha(0);
                        if (customBar.getVisibility() == View.VISIBLE) {
                            customBar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Once the first row is fully scrolled off, the title background is fully
                    // opaque.
                    d.mutate().setAlpha(255);
                    if (customBar.getVisibility() == View.VISIBLE) {
                        customBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    final void loadGoods() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi im = new ServerApi();
                // Runs off the main thread and uses whatever tagId and page hold when the task
                // starts.
                List<Goods> result = im.getGoodsListByTag(getApplicationContext(), tagId, page);

                if (goodsGrid.getVisibility() != View.VISIBLE) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goodsGrid.setVisibility(View.VISIBLE);

                        }
                    }, 200);
                }

                // Message what 0 takes the goods branch of mHandler. It is sent before the tag
                // detail, so on page 1 the list is replaced before the header is rebuilt.
                mHandler.sendMessage(mHandler.obtainMessage(0, result));

                // Only the first page also fetches the tag detail, posted as what 1 so mHandler
                // rebuilds the header.
                if (page == 1) {
                    GoodsTag fields = im.getTagDetail(getApplicationContext(), tagId);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = fields;
                    mHandler.sendMessage(msg);
                }

                // The spinner is turned off 300 ms later through the view's own post, not from
                // this background thread.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 300);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_image_back_a:
            case R.id.id_image_back_b:
                finish();
                break;
            case R.id.actionbar_back_btn:
                finish();
                break;
        }
    }

    /**
     * With reset true, detaches the adapter, swaps the header and bars according to whether the
     * tag has a head image, then reattaches it. With reset false it only refreshes the grid. A
     * null tag takes the no-image branch.
     */
    private void updateHeader(GoodsTag fields, boolean reset) {
        if (reset) {
            goodsGrid.setAdapter(null);

            if (fields != null && !TextUtils.isEmpty(fields.getHeadImageUrl())) {
                hasHeadImage = true;
                customBar.setVisibility(View.GONE);
                goodsGrid.removeHeaderView(headView);

                transBar.setVisibility(View.VISIBLE);
                adjustStatusBar(transBar);

                // Both the title and status-bar backgrounds start fully transparent, and the
                // scroll listener raises the title's alpha. mutate keeps these alpha changes from
                // reaching other users of the same drawable.
                detailTitleLayout.getBackground().mutate().setAlpha(0);
                extraView.getBackground().mutate().setAlpha(0);
                backImageA.getBackground().mutate().setAlpha(255);
                //Reset head view as new
                headView = LayoutInflater.from(this).inflate(R.layout.layout_head_tag_goods, null);
                headPic = (ImageView) headView.findViewById(R.id.id_iv_tag_goods_pic);
                headTitle = (TextView) headView.findViewById(R.id.id_tag_goods_title);
                headDesc = (TextView) headView.findViewById(R.id.id_tv_tag_goods_desc);

                goodsGrid.addHeaderView(headView);

                // Exceptions thrown while starting the image load are swallowed, so the title and
                // description below are still filled in.
                try {
                    RequestOptions options = new RequestOptions().centerCrop();
                    Glide.with(this).load(fields.getHeadImageUrl()).apply(options).into(headPic);
                } catch (Exception imageLoadErr) {
                }
                headTitle.setText(fields.getTitle());
                headDesc.setText(fields.getDesc());
            } else {
                hasHeadImage = false;
                goodsGrid.removeHeaderView(headView);
                transBar.setVisibility(View.GONE);
                customBar.setVisibility(View.VISIBLE);
                // An empty tagName keeps whatever title text the bar already has.
                if (!TextUtils.isEmpty(tagName)) {
                    actionBarTitle.setText(tagName);
                }
            }
            goodsGrid.setAdapter(goodsAdapter);
        }
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * On KitKat and later, makes the status bar translucent and sets extraView to the status bar's
     * height, with a transparent background.
     */
    protected void adjustStatusBar(View rlTitle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = DeviceInfo.getStatusBarHeight(getBaseContext());
            extraView.getLayoutParams().height = statusHeight;
            extraView.getBackground().mutate().setAlpha(0);
        }
    }
}
