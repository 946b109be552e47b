package cc.oasis.minor1.KfjsqUI.myfavorite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Favorite;
import cc.oasis.minor1.KfjsqEntity.Page;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AsyncRunner;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqErrView;
import cc.oasis.minor1.viewKfjsq.swipemenu.SwipeKfjsqMenuLayout;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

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
     * Tags for the two request kinds; REQUEST_MORE is derived from REQUEST_REFRESH so the two
     * values always differ.
     */
    private static final int REQUEST_REFRESH = 0X0101;
    private static final int REQUEST_MORE = REQUEST_REFRESH + 1;

    /**
     * This list is passed to the adapter in onCreate. Change it in place rather than reassigning
     * it, or the list will stop showing updates.
     */
    List<Favorite> favorites = new ArrayList<>();

    /**
     * 分页大小
     */
    private final int pageSize = 10;

    Page page;
    int requestType = 0;
    /**
     * This is a field initializer, so it is set at construction, before onCreate hands it to the
     * adapter.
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

        // The adapter inflates its rows with this application context.
        adapter = new FavoriteAdapter(getApplicationContext(), favorites, deleteListener);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new FavoriteRefreshListener(this));
        refreshLayout.setColorSchemeResources(R.color.main_background_color);
        //首次自动加载
        refreshLayout.postDelayed(new FavoriteLoadTask(this), 200);
    }

    /**
     * Although it is declared after onCreate, this field is initialized at construction, so it is
     * set when onCreate passes it to errView.
     */
    KfjsqErrView.RetryListener retryListener = new FavoriteRetryListener(this);

    /**
     * An id of 0 reloads from the start; any other id loads more. requestType is set before the
     * background task starts.
     */
    public void requestFavorites(long id) {
        requestType = id == 0 ? REQUEST_REFRESH : REQUEST_MORE;

        AsyncRunner.execute(new FavoriteRequestTask(this, id));
    }

    /**
     * The progress dialog is shown first, then the delete runs off the main thread.
     */
    public void deleteFavorite(Favorite favorite) {
        messageDialog.showProgress(KfjsqFavorite.this, getResources().getString(R.string.my_favorite_delete));
        AsyncRunner.execute(new DeleteFavoriteTask(this, favorite));
    }

    /**
     * Created at construction, so it is bound to the looper of the thread building the activity.
     * Messages sent to it are handled there.
     */
    Handler mHandler = new Handler(new FavoriteMessageCallback(this));

    /**
     * This is an inner class, so it can use the activity's getResources and getString. It reads
     * the same list the activity holds.
     */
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
            // A null list counts as empty instead of failing.
            return favorites == null ? 0 : favorites.size();
        }

        @Override
        public Favorite getItem(int position) {
            return favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is only the position, so it shifts when an earlier item is removed.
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

            // Rows are recycled. Each availability branch (1, 0, -1) sets all three status views,
            // so a reused row shows nothing left over from its previous item.
            final Favorite favorite = getItem(position);
            holder.titleView.setText(favorite.getName());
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

            // Tapping the whole row hands this row's favorite to deleteListener.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onItemDelete(v, favorite);
                    }
                }
            });
            // Any exception while requesting the image is swallowed, so the row is still returned
            // without it.
            try {
                RequestOptions options = new RequestOptions()
                        .c(R.color.clebebeb);
                Glide.c(context).load(favorite.getImageUrl())
                        .a(options).a(holder.iconView);
            } catch (Exception ex) { }

            // The swipe menu is closed before the delete starts. The item is looked up by the
            // position this row was bound with.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.menuLayout.quickClose();
                    outerFavorite().deleteFavorite(getItem(position));
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views so recycled rows skip findViewById. It is stored as the
         * row's tag.
         */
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
         * Gives the click handlers the enclosing activity.
         */
        final KfjsqFavorite outerFavorite() {
            return KfjsqFavorite.this;
        }
    }

    /**
     * Called with the tapped row's view and its favorite.
     */
    public interface DeleteListener {
        void onItemDelete(View v, Favorite favorite);
    }
}
