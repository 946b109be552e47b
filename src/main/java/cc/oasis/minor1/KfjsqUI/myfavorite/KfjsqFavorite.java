/*
 * Shows the goods the user has saved as favourites on the phone, as a list loaded one page at a
 * time. onCreate posts FavoriteLoadTask, which calls requestFavorites(0). That method runs
 * FavoriteRequestTask on BackgroundExecutor: the task slices the locally stored goods ids, asks
 * ServerApi for those goods and builds one Favorite per id. The results reach mHandler, where
 * FavoriteMessageCallback changes the favorites list on the UI thread; the adapter shares that
 * same list instance. Deleting from the swipe menu goes through deleteFavorite and
 * DeleteFavoriteTask, which posts MSG_DELETED to the same handler.
 */
package cc.oasis.minor1.KfjsqUI.myfavorite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Favorite;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsFields;
import cc.oasis.minor1.KfjsqEntity.Page;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.Sku;
import cc.oasis.minor1.KfjsqUI.shop.GoodsKfjsqDetailAty;
import cc.oasis.minor1.KfjsqUI.shop.cart.LocalShopStore;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqErrView;
import cc.oasis.minor1.viewKfjsq.swipemenu.SwipeKfjsqMenuLayout;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayoutDirection;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */

public class KfjsqFavorite extends KfjsqBaseActivity implements View.OnClickListener {
    private ListView listView;
    KfjsqSwipyRefreshLayout refreshLayout;
    AppMessageKfjsq messageDialog;
    KfjsqErrView errView;
    View emptyView;
    FavoriteAdapter adapter;

    /**
     * These two codes tell a first-page request (id 0) from a request for the next page;
     * requestFavorites records the kind in requestType.
     */
    private static final int REQUEST_REFRESH = 0X0101;
    private static final int REQUEST_MORE = REQUEST_REFRESH + 1;

    /**
     * This list instance is shared with the adapter, so changes show after notifyDataSetChanged.
     * Only FavoriteMessageCallback changes it, on the UI thread. Background tasks never read it:
     * FavoriteRequestTask copies its ids in its constructor.
     */
    List<Favorite> favorites = new ArrayList<>();

    /**
     * 分页大小
     */
    private final int pageSize = 10;

    /**
     * FavoriteRequestTask writes this after every successful load. current is the index just past
     * the last id loaded, total is the number of stored favourites and count is the size of the
     * page.
     */
    Page page;
    int requestType = 0;
    /**
     * The adapter calls this for a tap on a row. FavoriteItemListener opens the goods detail page;
     * it does not delete anything.
     */
    private DeleteListener deleteListener = new FavoriteItemListener(this);

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.actionbar_back_btn)
            this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.my_favorite));
        messageDialog = new AppMessageKfjsq();

        errView = (KfjsqErrView) findViewById(R.id.id_favorite_err);
        errView.setRetryListener(retryListener);
        emptyView = findViewById(R.id.id_favorite_empty);

        listView = (ListView) findViewById(R.id.id_favorite_list);
        refreshLayout = (KfjsqSwipyRefreshLayout) findViewById(R.id.id_favorite_view);

        // The adapter gets the application context, which it uses for inflating rows and for
        // Glide. It also gets the very list that the message callback changes.
        adapter = new FavoriteAdapter(getApplicationContext(), favorites, deleteListener);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new FavoriteRefreshListener(this));
        refreshLayout.setColorSchemeResources(R.color.main_background_color);
        //首次自动加载
        refreshLayout.postDelayed(new FavoriteLoadTask(this), 200);
    }

    /**
     * Field initializers run when the activity object is constructed, before onCreate.
     * retryListener is therefore already set when onCreate hands it to errView.
     */
    KfjsqErrView.RetryListener retryListener = new FavoriteRetryListener(this);

    /**
     * id 0 asks for the first page and replaces the list. Any other id is the goods id of the last
     * row shown, and the next page starts after it in the local store. Callers are on the UI
     * thread, because the FavoriteRequestTask constructor snapshots the current rows there.
     */
    public void requestFavorites(long id) {
        requestType = id == 0 ? REQUEST_REFRESH : REQUEST_MORE;

        BackgroundExecutor.execute(new FavoriteRequestTask(this, id));
    }

    public void deleteFavorite(Favorite favorite) {
        // The progress dialog stays up until FavoriteMessageCallback cancels it on the MSG_DELETED
        // reply.
        messageDialog.showProgressText(KfjsqFavorite.this, getResources().getString(R.string.my_favorite_delete));
        BackgroundExecutor.execute(new DeleteFavoriteTask(this, favorite));
    }

    /**
     * The handler is created with the activity on the main thread, so FavoriteMessageCallback runs
     * on the UI thread. Background tasks may therefore send to it.
     */
    Handler mHandler = new Handler(new FavoriteMessageCallback(this));

    class FavoriteAdapter extends BaseAdapter {
        private Context context;
        private List<Favorite> favorites;
        private DeleteListener deleteListener;

        public FavoriteAdapter(Context context,  List<Favorite> favorites, DeleteListener deleteListener) {
            this.context = context;
            this.favorites = favorites;
            this.deleteListener = deleteListener;
        }

        @Override
        public int getCount() {
            // Reports 0 rows when the list is null.
            return favorites == null ? 0 : favorites.size();
        }

        @Override
        public Favorite getItem(int position) {
            return favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_favorite_remove_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Favorite favorite = getItem(position);
            holder.titleView.setText(favorite.getName());
            // toFavorite only produces the values 1 (show the price), 0 (sold out) and -1 (no
            // longer listed). The two status views are shown only for 0 and -1.
            if (favorite.getAvailable() == 1) {
                holder.priceView.setText(getResources().getString(R.string.currency_unit) + "   " + favorite.getPrice());
                holder.priceView.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
                holder.stockStatusView.setVisibility(View.GONE);
            } else if (favorite.getAvailable() == 0) {
                holder.priceView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.stockStatusView.setVisibility(View.VISIBLE);
                holder.stockStatusView.setText(getString(R.string.favorite_goods_sell_finish));
            }else if (favorite.getAvailable() == -1) {
                holder.priceView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.stockStatusView.setVisibility(View.VISIBLE);
                holder.stockStatusView.setText(getString(R.string.favorite_goods_no));
            }

            // A tap on the row body goes to deleteListener. In this activity that opens the goods
            // detail page.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onItemDelete(v, favorite);
                    }
                }
            });
            // Any exception thrown while starting the Glide load is ignored, so one bad image URL
            // does not break binding. The colour placeholder shows while the image loads.
            try {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.color.clebebeb);
                Glide.with(context).load(favorite.getImageUrl())
                        .apply(options).into(holder.iconView);
            } catch (Exception ex) { }

            // The swipe menu is closed before the delete starts. The row is found again through
            // the position captured when the view was bound.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.menuLayout.quickClose();
                    outerFavorite().deleteFavorite(getItem(position));
                }
            });
            return convertView;
        }

        private class ViewHolder {

            public TextView titleView, priceView, statusView, stockStatusView;
            public ImageView iconView;
            private ViewGroup deleteView;
            private SwipeKfjsqMenuLayout menuLayout;
            public View itemLayout;

            public ViewHolder(View itemView) {
                menuLayout = (SwipeKfjsqMenuLayout) itemView.findViewById(R.id.id_swipe_favorite_view);
                iconView = (ImageView) itemView.findViewById(R.id.id_favorite_icon);
                titleView = (TextView) itemView.findViewById(R.id.id_favorite_title);
                priceView = (TextView) itemView.findViewById(R.id.id_favorite_price);
                statusView = (TextView) itemView.findViewById(R.id.favorite_goods_status);
                stockStatusView = (TextView) itemView.findViewById(R.id.favorite_goods_stock_status);
                deleteView = (ViewGroup)itemView.findViewById(R.id.favorite_delete);
                itemLayout = itemView.findViewById(R.id.id_favorite_item_layout);
            }
        }

        /**
         * This gives the inner listener the enclosing activity, so it can call deleteFavorite.
         */
        final KfjsqFavorite outerFavorite() {
            return KfjsqFavorite.this;
        }
    }

    /**
     * Called with the tapped view and the Favorite bound to that row.
     */
    public interface DeleteListener {
        void onItemDelete(View v, Favorite favorite);
    }

    /**
     * mHandler message codes. For MSG_LOADED, obj is a List of Favorite and arg1 1 means replace.
     * MSG_FAILED carries nothing. For MSG_DELETED, obj is the removed Favorite.
     */
    static final int MSG_LOADED = 1;
    static final int MSG_FAILED = -1;
    static final int MSG_DELETED = 2;

    /** The first page, with the spinner on. */
    static final class FavoriteLoadTask implements Runnable {
        private final KfjsqFavorite activity;

        FavoriteLoadTask(KfjsqFavorite activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The task is posted to a view, so it runs on the UI thread. requestFavorites does not
            // start the spinner itself, so it is started here.
            activity.refreshLayout.setRefreshing(true);
            activity.requestFavorites(0);
        }
    }

    /** A pull at the top reloads; a pull at the bottom loads the page after the last favourite. */
    static final class FavoriteRefreshListener implements KfjsqSwipyRefreshLayout.OnRefreshListener {
        private final KfjsqFavorite activity;

        FavoriteRefreshListener(KfjsqFavorite activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(KfjsqSwipyRefreshLayoutDirection direction) {
            List<Favorite> list = activity.favorites;
            // A pull at the bottom of an empty list falls back to a full reload, because there is
            // no last goods id to page from.
            if (direction == KfjsqSwipyRefreshLayoutDirection.BOTTOM && !list.isEmpty()) {
                activity.requestFavorites(list.get(list.size() - 1).getGoodsId());
            } else {
                activity.requestFavorites(0);
            }
        }
    }

    /** Retry after a failed load. */
    static final class FavoriteRetryListener implements KfjsqErrView.RetryListener {
        private final KfjsqFavorite activity;

        FavoriteRetryListener(KfjsqFavorite activity) {
            this.activity = activity;
        }

        @Override
        public void onRetry() {
            // The error view is hidden before the retry. The spinner is turned on here because the
            // request does not do that.
            activity.errView.setVisibility(View.GONE);
            activity.refreshLayout.setRefreshing(true);
            activity.requestFavorites(0);
        }
    }

    /** A tap on a row opens its goods. */
    static final class FavoriteItemListener implements DeleteListener {
        private final KfjsqFavorite activity;

        FavoriteItemListener(KfjsqFavorite activity) {
            this.activity = activity;
        }

        @Override
        public void onItemDelete(View v, Favorite favorite) {
            GoodsKfjsqDetailAty.start(activity, favorite.getGoodsId());
        }
    }

    /**
     * One page of the favourites kept on the phone, after the one with goods id afterId (0 for
     * the first page), filled in from the server: goods no longer listed are -1, sold-out goods
     * 0, the rest 1 with their lowest SKU price.
     */
    static final class FavoriteRequestTask implements Runnable {
        private final KfjsqFavorite activity;
        private final long afterId;
        /**
         * This snapshot of the goods ids already shown is taken on the calling thread. run() can
         * then find a resume point without reading the shared list.
         */
        private final List<Long> shownIds = new ArrayList<>();

        FavoriteRequestTask(KfjsqFavorite activity, long afterId) {
            this.activity = activity;
            this.afterId = afterId;
            for (Favorite shown : activity.favorites) {
                shownIds.add(shown.getGoodsId());
            }
        }

        @Override
        public void run() {
            Context app = activity.getApplicationContext();
            List<Long> ids = LocalShopStore.favorites(app);
            // When afterId is no longer stored, indexOf gives -1 and from becomes 0. The loop then
            // walks the shown ids from the end and resumes after the last one still stored.
            // Example: store [5,7,11], shown [5,7,9], afterId 9 gives from 0; the loop tries id 9
            // (0), then id 7 (index 1), so from is 2 and the page starts at 11. If no shown id is
            // stored any more, from stays 0.
            int from = afterId == 0 ? 0 : ids.indexOf(afterId) + 1;
            for (int i = shownIds.size() - 1; afterId != 0 && from == 0 && i >= 0; i--) {
                from = ids.indexOf(shownIds.get(i)) + 1;
            }
            // Both ends are clamped to the store size, and the slice is copied out of ids.
            // Example: 23 ids, from 20 and page size 10 give subList(20,23), which is 3 ids. A
            // from past the end gives an empty page.
            List<Long> pageIds = new ArrayList<>(ids.subList(Math.min(from, ids.size()),
                    Math.min(from + activity.pageSize, ids.size())));
            List<Favorite> result = new ArrayList<>();
            // With no ids left, no request is made, but an empty MSG_LOADED is still sent. A
            // reload of an empty store therefore clears the list and shows the empty view.
            if (!pageIds.isEmpty()) {
                ServerData<GoodsFields> data = new ServerApi().getGoodsByIds(app, pageIds);
                // On failure only MSG_FAILED is sent. The page info and the list are left
                // unchanged.
                if (data == null || data.getStatus() != 1) {
                    activity.mHandler.sendEmptyMessage(MSG_FAILED);
                    return;
                }
                // Missing fields or goods count as an empty list, so every id in the page turns
                // into a not-listed (-1) favourite.
                List<Goods> goods = data.getFields() == null || data.getFields().getGoods() == null
                        ? new ArrayList<Goods>() : data.getFields().getGoods();
                // The results follow the local store order of pageIds, not the order the server
                // used.
                for (Long id : pageIds) {
                    result.add(toFavorite(id, goods));
                }
            }
            Page page = new Page();
            // Continuing the example, from 20 plus 3 ids gives current 23, with total 23 and count
            // 3.
            page.setCurrent(from + pageIds.size());
            page.setTotal(ids.size());
            page.setCount(pageIds.size());
            // arg1 is 1 for a first-page request, which makes the callback clear the list before
            // adding, and 0 for appending.
            Message msg = activity.mHandler.obtainMessage(MSG_LOADED, afterId == 0 ? 1 : 0, 0, result);
            activity.page = page;
            activity.mHandler.sendMessage(msg);
        }

        private static Favorite toFavorite(long goodsId, List<Goods> goods) {
            Favorite favorite = new Favorite();
            favorite.setGoodsId(goodsId);
            // A goods id the server did not return keeps only its id and -1.
            favorite.setAvailable(-1);
            for (Goods item : goods) {
                if (item.getGoodsId() != goodsId) {
                    continue;
                }
                favorite.setName(item.getName());
                favorite.setImageUrl(item.getImageUrl());
                BigDecimal lowest = null;
                int stock = 0;
                if (item.getSkues() != null) {
                    for (Sku sku : item.getSkues()) {
                        // The stock adds up the inventory of all SKUs, with negative values
                        // counted as 0.
                        stock += Math.max(0, sku.getInventory());
                        try {
                            // A SKU price that cannot be converted throws and is skipped, so only
                            // SKUs with a valid price compete for the lowest. Example: "12.50",
                            // "9.90" and "abc" give 9.90.
                            BigDecimal price = new BigDecimal(sku.getDiscountPrice());
                            if (lowest == null || price.compareTo(lowest) < 0) {
                                lowest = price;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // When no SKU price was valid, the goods' own discount price is used.
                // BigDecimal.toString keeps the scale, so 9.90 stays "9.90".
                favorite.setPrice(lowest == null ? item.getDiscountPrice() : lowest.toString());
                // Goods that are not on sale are -1. Goods on sale are 1 with any stock and 0 with
                // none.
                favorite.setAvailable(!item.isSale() ? -1 : (stock > 0 ? 1 : 0));
            }
            return favorite;
        }
    }

    /** Removes the favourite on the phone. */
    static final class DeleteFavoriteTask implements Runnable {
        private final KfjsqFavorite activity;
        private final Favorite favorite;

        DeleteFavoriteTask(KfjsqFavorite activity, Favorite favorite) {
            this.activity = activity;
            this.favorite = favorite;
        }

        @Override
        public void run() {
            // The favourite is removed from the local store on the background thread. The visible
            // list changes only when the message arrives.
            LocalShopStore.removeFavorite(activity.getApplicationContext(), favorite.getGoodsId());
            // The same Favorite object is sent back, so remove(Object) in the callback finds that
            // row.
            activity.mHandler.sendMessage(activity.mHandler.obtainMessage(MSG_DELETED, favorite));
        }
    }

    /** Loaded pages (arg1 1 replaces the list), failures and deletions. */
    static final class FavoriteMessageCallback implements Handler.Callback {
        private final KfjsqFavorite activity;

        FavoriteMessageCallback(KfjsqFavorite activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            KfjsqFavorite a = activity;
            // Every reply, whatever its kind, stops the pull spinner and the delete progress
            // dialog.
            a.refreshLayout.setRefreshing(false);
            a.messageDialog.cancelProgress();
            if (msg.what == MSG_FAILED) {
                // With nothing on screen, the error view and its retry are shown. Otherwise the
                // rows stay and only a short toast appears.
                if (a.favorites.isEmpty()) {
                    a.errView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.showBriefToastText(a, a.getString(R.string.common_bad_net));
                }
                return true;
            }
            if (msg.what == MSG_DELETED) {
                a.favorites.remove(msg.obj);
            } else {
                if (msg.arg1 == 1) {
                    a.favorites.clear();
                }
                a.favorites.addAll((List<Favorite>) msg.obj);
                a.errView.setVisibility(View.GONE);
            }
            // The empty view is updated after both loads and deletions, so deleting the last row
            // shows it.
            a.emptyView.setVisibility(a.favorites.isEmpty() ? View.VISIBLE : View.GONE);
            a.adapter.notifyDataSetChanged();
            return true;
        }
    }
}
