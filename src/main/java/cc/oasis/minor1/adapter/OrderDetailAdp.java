/*
 * RecyclerView adapter that shows an order's goods. Each row shows the goods name and the order
 * code set through setOrderCode, and tapping a row hands its Goods to the item listener. When
 * setHeaderView has supplied a view, it is added as one extra last row of footer type. That row's
 * binding is skipped, so goods positions match list indexes.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdp extends RecyclerView.Adapter<OrderDetailAdp.GoodsViewHolder> {

    /**
     * Two view types: goods rows, and the single extra row built from headerView.
     */
    private static final int VIEW_TYPE_ITEM = 0x101;
    private static final int VIEW_TYPE_FOOTER = 0x102;

    private View headerView;
    private String orderCode;


    private OnItemClickListener itemClickListener;

    Context context ;
    /**
     * The constructor replaces this list with the one passed in, which may be null; getItemCount
     * handles null.
     */
    List<Goods> goodsList = new ArrayList<>();

    public OrderDetailAdp(Context context, List<Goods> data) {
        this.context = context;
        this.goodsList = data;
    }

    /**
     * 定义 RecyclerView 的 ViewHolder
     */
     class GoodsViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View selectedLayout;

        private TextView codeView;
        public GoodsViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.id_tv_goods_name);
            selectedLayout = itemView.findViewById(R.id.id_layout_selected_goods);
            codeView = itemView.findViewById(R.id.order_detail_order_code);
        }
    }




    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        // The extra row has no goods behind it; returning here stops goodsList.get from being
        // called with an index equal to the list size.
        if(getItemViewType(position) == VIEW_TYPE_FOOTER){
            // 去除最后一项（footView）
            return;
        }
        Goods goods = goodsList.get(position);

        if (!TextUtils.isEmpty(goods.getName()) && goods.getName().contains("#")) {

            // A limit of -1 keeps empty parts, so the text after the first "#" is shown. For
            // example, "VIP#Month#x" shows "Month", and "VIP#" shows an empty name.
            holder.nameView.setText(goods.getName().split("#", -1)[1]);
        } else {
            holder.nameView.setText(goods.getName());
        }
        // orderCode is appended as is; before setOrderCode is called, string concatenation shows
        // "null".
        holder.codeView.setText(context.getString(R.string.recharge_order_order_num)+orderCode);

        // The listener captures this row's goods, and itemClickListener is read at tap time, so a
        // listener set after binding still receives taps.
        holder.selectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View view) {
                LogUtil2.debug("adp", "onitemClick" + itemClickListener);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(goods);
                }
                TutorDataAutoTrackHelper.trackViewOnClick(view);
            }
        });


    }

    @Override
    public OrderDetailAdp.GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载 布局
        if(headerView != null && viewType == VIEW_TYPE_FOOTER){
            return new OrderDetailAdp.GoodsViewHolder(headerView);
        }
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_order_detail_goods, parent, false);
        // 返回 ViewHolder
        return new OrderDetailAdp.GoodsViewHolder(view);
    }



    @Override
    public int getItemCount() {
        int count = (goodsList != null ? goodsList.size() : 0);
        // For example, 3 goods plus a header view give 4 rows, and position 3 is the footer.
        if(headerView != null){
            count +=1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
                return VIEW_TYPE_ITEM;
        }
        if (position == getItemCount() - 1 ) {
                return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * No notify happens here; the extra row appears once the RecyclerView next reads getItemCount.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }








    // *************** 点击事件******************

    public interface OnItemClickListener {
        void onItemClick(Goods good);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
