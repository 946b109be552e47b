/*
 * Fills the VIP goods list. Each row shows the goods name, an optional description, the discount
 * price after a currency unit, and a label image taken from the first tag. That tag's type also
 * picks the row's background and text color, and rows with no tags use the default look. getView
 * binds one row through a GoodsViewHolder kept in the view's tag.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsTag;
import cc.oasis.minor1.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class VipGoodsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Goods> mDatas;

    public VipGoodsListAdapter(Context mContext, List<Goods> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Goods getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GoodsViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vip_goods_list, parent, false);
            holder = new GoodsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }

        Goods goods = getItem(position);
        holder.nameText.setText(goods.getName());
        String desc = goods.getDesc();
        // A description made only of whitespace counts as empty and hides the view with GONE.
        if (desc!=null&&desc.trim().length()>0){
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(goods.getDesc());
        }else{
            holder.descText.setVisibility(View.GONE);
        }
        // The discount price is appended as the goods returns it, with no rounding or formatting
        // here.
        holder.priceText.setText(mContext.getResources().getString(R.string.currency_unit) + " " + goods.getDiscountPrice());

        List<GoodsTag> labels = goods.getTags();
        // Only the first tag is used; later tags affect neither the label image nor the colors.
        if (labels != null && labels.size() > 0) {
            GoodsTag tag = labels.get(0);
            try {
                // Any exception from starting the image load is swallowed; the label is still made
                // visible afterward.
                Glide.with(mContext).load(tag.getTitleImageUrl()).into(holder.labelImage);
            } catch (Exception e) {

            }
            holder.labelImage.setVisibility(View.VISIBLE);

            // Type 2 selects the alternative background with white text; any other type gets the
            // default background and text color, the same as a row without tags.
            if (tag.getType() == 2) {
                holder.itemLayout.setBackgroundResource(R.drawable.pic_vip_goods_bg_1);
                holder.nameText.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.priceText.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.descText.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.pic_vip_goods_bg);
                holder.nameText.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
                holder.priceText.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
                holder.descText.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
            }
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so a row without tags keeps the
            // same layout as a row with one.
            holder.labelImage.setVisibility(View.INVISIBLE);
            holder.itemLayout.setBackgroundResource(R.drawable.pic_vip_goods_bg);
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
            holder.descText.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
            holder.priceText.setTextColor(mContext.getResources().getColor(R.color.clc3a46a));
        }

        return convertView;
    }

    /**
     * Caches the child views, which are looked up once for each inflated row.
     */
    private class GoodsViewHolder {
        private TextView nameText;
        private TextView descText;
        private TextView priceText;
        private ImageView labelImage;
        private View itemLayout;

        public GoodsViewHolder(View view) {

            itemLayout = view.findViewById(R.id.id_vip_goods_item);
            nameText = (TextView) view.findViewById(R.id.id_vip_goods_name);
            descText = (TextView)view.findViewById(R.id.id_vip_goods_desc);
            priceText = (TextView) view.findViewById(R.id.id_vip_goods_price);
            labelImage = (ImageView) view.findViewById(R.id.id_vip_goods_label);
        }
    }
}
