/*
 * Fills list rows with goods: each row shows the goods image, its name, its tags in a flow layout,
 * and the lowest discount price among its skus. getView reuses an inflated row through an
 * ItemHolder kept in the view's tag. It sorts the goods' tags, hands them to a new
 * GoodsTagAdapter, and asks getLowerPrice for the price text. The goods list is held by reference,
 * so changes the caller makes to it show on the next redraw.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsTag;
import cc.oasis.minor1.KfjsqEntity.Sku;
import cc.oasis.minor1.KfjsqUI.shop.TagComparator;
import cc.oasis.minor1.R;

import com.bumptech.glide.Glide;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryDetailAdp extends BaseAdapter {

    Context mContext;
    private List<Goods> mDatas;

    private static String TAG = "CategoryDetailAdp";

    private int mSelectedId = -1;
    private int mScreenWidth = 0;

    public CategoryDetailAdp(Context context, List<Goods> datas) {
        this.mContext = context;
        this.mDatas = datas;
        this.mSelectedId = -1;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows empty instead of failing.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Only a fresh row is inflated and given a holder; a recycled row brings its holder back
        // through getTag, so the child lookups run once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_third_category, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        Goods goods = mDatas.get(position);
        // A null entry leaves the row untouched, which for a recycled view means the previous
        // goods' content stays on screen.
        if (goods != null) {
            try {
                // Any exception from starting the image load is swallowed, so a failed load leaves
                // the icon unchanged rather than breaking the list.
                Glide.with(mContext).load(goods.getImageUrl()).into(holder.icon);
            } catch (Exception e) { 
            }
            holder.title.setText(goods.getName());
            // The sort works in place on the goods' own tag list, so the new order stays with the
            // goods object and the sort repeats on every redraw of the row.
            if (goods.getTags() != null) {
                //进行标签排序
                Collections.sort(goods.getTags(),new TagComparator());
            }
            // A new tag adapter is set on each bind because the flow layout on a recycled row
            // still holds the previous goods' tags.
            holder.tagLayout.setAdapter(new GoodsTagAdapter(this, goods.getTags(), inflater));
            String price = getLowerPrice(goods.getSkues());
            if (!TextUtils.isEmpty(price)) {
                // When no price comes back, the text is cleared so a recycled row does not keep
                // the price text of the goods it showed before.
                holder.price.setText(mContext.getString(R.string.common_currency) + " " + price);
            } else {
                holder.price.setText("");
            }
        }
        return convertView;
    }

    /**
     * Serves only as a cache of the row's child views, stored in the row's tag; the RecyclerView
     * base class is just given the row view through super.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        private View itemContainer;
        private ImageView icon;
        private TextView title;
        private TextView price;
        private TagFlowLayout tagLayout;

        public ItemHolder(View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.id_item_third_c);
            icon = (ImageView) itemView.findViewById(R.id.id_iv_recharge_icon);
            title = (TextView) itemView.findViewById(R.id.id_iv_recharge_title);
            price = (TextView) itemView.findViewById(R.id.id_tv_goods_price);
            tagLayout = (TagFlowLayout) itemView.findViewById(R.id.id_flow_label);
        }
    }

    public void setmScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    /**
     * Returns the lowest discount price among the skus as text, or an empty string when the list
     * is null or empty or no price can be turned into a BigDecimal. A sku whose price throws
     * during that conversion is skipped. Only a strictly lower value replaces the current one, so
     * ties keep the earlier sku: for prices 9.90, 5.00 and a second 5.00, the first 5.00 is
     * returned.
     */
    private String getLowerPrice(List<Sku> skues) {
        if (skues != null && skues.size() > 0) {
            BigDecimal lowerPrice = null;
            for (Sku sku : skues) {
                try {
                    BigDecimal price = new BigDecimal(sku.getDiscountPrice());
                    // compareTo returns -1 only when price is below lowerPrice; the null check
                    // makes the first price that converts the starting value.
                    if (lowerPrice == null || price.compareTo(lowerPrice) == -1) {
                        //sku的价格更低，整体商品显示更低价格
                        lowerPrice = price;
                    }
                } catch (Exception e) {
                 
                }
            }
            return lowerPrice != null ? lowerPrice.toString() : "";
        } else {
            return "";
        }
    }

    /** One text view per tag, with the tag's title. */
    static final class GoodsTagAdapter extends TagAdapter<GoodsTag> {
        private final LayoutInflater inflater;

        /**
         * A null tag list becomes an empty list, so the flow layout shows zero tags instead of
         * failing.
         */
        GoodsTagAdapter(CategoryDetailAdp adapter, List<GoodsTag> tags, LayoutInflater inflater) {
            super(tags != null ? tags : new ArrayList<GoodsTag>());
            this.inflater = inflater;
        }

        @Override
        public View getView(FlowLayout parent, int position, GoodsTag tag) {
            // Each tag view is inflated with attachToRoot false because the flow layout adds the
            // returned view itself.
            TextView view = (TextView) inflater.inflate(R.layout.item_goods_tag, parent, false);
            view.setText(tag.getTitle());
            return view;
        }
    }

}
