/*
 * Lists an order's goods as read-only rows. Each GoodsHolder looks up its four views once, when
 * the row is created. Each bind fills in the name, the non-empty option values, the price with the
 * count, and an image loaded by Glide. No listeners are set.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqEntity.CartGoods;
import cc.oasis.minor1.KfjsqEntity.Property;
import cc.oasis.minor1.R;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The goods of an order form: image, name, chosen options, and price x count.
 */
public class CartGoodsAdapter extends RecyclerView.Adapter<CartGoodsAdapter.GoodsHolder> {

    private final Context context;
    private final List<CartGoods> goods;

    public CartGoodsAdapter(Context context, List<CartGoods> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public GoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsHolder(LayoutInflater.from(context).inflate(R.layout.item_fill_order_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(GoodsHolder holder, int position) {
        CartGoods item = goods.get(position);
        holder.name.setText(item.getName());
        StringBuilder spec = new StringBuilder();
        if (item.getProperties() != null) {
            for (Property property : item.getProperties()) {
                if (!TextUtils.isEmpty(property.getShowValue())) {
                    // Each value is followed by a space, so trim drops the last one; for example,
                    // "Black", "" and "64GB" give "Black 64GB".
                    spec.append(property.getShowValue()).append(' ');
                }
            }
        }
        holder.spec.setText(spec.toString().trim());
        // Price 12.5 and count 3 give the currency string, a space, then "12.5 x3".
        holder.price.setText(context.getString(R.string.common_currency) + " " + item.getPrice() + " x" + item.getCount());
        // Any exception from Glide is swallowed so binding finishes; the icon then keeps what the
        // recycled holder showed before.
        try {
            Glide.with(context).load(item.getImageUrl()).into(holder.icon);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached.
        return goods == null ? 0 : goods.size();
    }

    /**
     * The views are looked up once per created row rather than on every bind.
     */
    static final class GoodsHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView spec;
        final TextView price;

        GoodsHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.id_iv_order_goods_icon);
            name = (TextView) itemView.findViewById(R.id.id_tv_order_goods_name);
            spec = (TextView) itemView.findViewById(R.id.id_tv_order_goods_spec);
            price = (TextView) itemView.findViewById(R.id.id_tv_order_goods_price);
        }
    }
}
