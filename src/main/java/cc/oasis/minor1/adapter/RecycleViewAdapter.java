/*
 * Shows goods in a RecyclerView framed by a header at position 0 and a footer at the last
 * position, so a goods index is the adapter position minus 1 and the count is the goods count plus
 * 2. onBindViewHolder sizes each goods cell to a third of the parent width and gets display prices
 * from computePrices. It chooses which price fills the large and small text from the goods code
 * and whether subscription platforms exist, then styles the row as selected or normal. Selection
 * lives in selectedPosition as a goods index. A click updates it, notifies OnGoodsClickListener
 * and rebinds every row, and the selected row's bind notifies the listener again.
 */
package cc.oasis.minor1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsTag;
import cc.oasis.minor1.KfjsqEntity.Property;
import cc.oasis.minor1.KfjsqEntity.SubscriptionInfo;
import cc.oasis.minor1.KfjsqUI.main.TabVipFragment;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.NumberUtil;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 功能：商品列表适配器
 */

public class RecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Goods> goodsList;
    private final int itemLayoutId;
    /**
     * Pixel width shared by three cells; it is fixed at construction, so a later width change is
     * not picked up.
     */
    private final int parentWidth;
    private final String logTag="RecycleViewAdapter";
    /**
     * Index into goodsList, not an adapter position; 0 selects the first goods item until
     * setSelectedPosition or a click changes it.
     */
    private int selectedPosition=0;
    private OnGoodsClickListener itemClickListener;
    /**
     * Value DeviceInfo.dp2px returns for 1.0F, used as the multiplier for the margin sums in
     * onBindViewHolder.
     */
    private int density=0;
    /**
     * Header and footer view types; goods rows use RecyclerView's default type 0, which must
     * differ from both.
     */
    private final int VIEW_TYPE_HEADER=1001;
    private final int VIEW_TYPE_FOOTER=1002;
    private final LayoutInflater inflater;
    /**
     * Null until setSubscriptionInfo is called; it decides which subscription price fills the
     * large text.
     */
    private SubscriptionInfo subscriptionInfo;
    public RecycleViewAdapter(Context context, int layoutId, List<Goods> data, int parentWidth) {
        this.context = context;
        itemLayoutId = layoutId;
        goodsList = data;
        this.parentWidth=parentWidth;
        density= DeviceInfo.dp2px(context,1.0F);
        inflater=LayoutInflater.from(context);
    }
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView currencyView;
        private final TextView totalPriceView;
        private final TextView monthPriceView;
        private final TextView couponView;
        private final ImageView labelImage;
        private final View parentLayout;
        private final View goodsLayout;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            parentLayout =(View) itemView.findViewById(R.id.id_goods_layout_parent);
            goodsLayout = (View) itemView.findViewById(R.id.id_goods_layout);
            nameView = (TextView) itemView.findViewById(R.id.id_vip_goods_name);
            currencyView = (TextView) itemView.findViewById(R.id.currency_unit);
            totalPriceView = (TextView) itemView.findViewById(R.id.id_vip_goods_price_total);
            monthPriceView = (TextView) itemView.findViewById(R.id.id_vip_goods_price_month);
            couponView     = (TextView) itemView.findViewById(R.id.id_coupon_sell);
            // The font asset is loaded again each time a goods holder is created.
            monthPriceView.setTypeface(Typeface.createFromAsset(context.getAssets(), "DINCond-Bold.otf"));
            labelImage = (ImageView) itemView.findViewById(R.id.id_vip_goods_label);
        }
    }

    /**
     * 计算商品展示价格
     * 订阅商品：{续订金额, 首月价格}
     * 其他商品：{总价(扣除优惠券), 总价 / tag(computePrice).desc 得到的月单价}
     */
    private String[] computePrices(Goods goods){
        Logger.log(logTag,"goods --->"+goods.getName());
        Logger.log(logTag,"goods --->"+goods.getDiscountPrice());
        // Both slots start empty, so a caller sees "" for any price that cannot be computed.
        String []results=new String[]{"",""};
        // A null discount price is written back to the goods object as "0", so the list's data
        // changes here.
        if(goods.getDiscountPrice()==null){
            goods.setDiscountPrice("0");
        }
        // For subscription goods, slot 0 is the discount price as given, and slot 1 takes the
        // compute value of the last property named dynamic.subscription, compared ignoring case.
        if(TabVipFragment.isSubscriptionCode(goods.getGoodsCode())){
            results[0]=goods.getDiscountPrice();
            if(goods.getProperties()!=null&&goods.getProperties().size()>0){
                for (Property property : goods.getProperties()) {
                    if(!TextUtils.isEmpty(property.getPropertyName())&&"dynamic.subscription".equalsIgnoreCase(property.getPropertyName())){
                        results[1]=property.getComputeValue();
                    }
                }
            }
            Logger.log(logTag,goods.getName()+"   续订金额 ："+results[0]+" 首月价格："+results[1]);
        }else {
            String discountPrice=goods.getDiscountPrice();
            discountPrice=NumberUtil.stripTrailingZeros(discountPrice);
            // For other goods, slot 0 is the discount price minus the coupon getSellMoney(), and
            // slot 1 is that total divided by the desc of a tag whose title contains computePrice.
            BigDecimal totalPrice=new BigDecimal(discountPrice);
            if(goods.getSellMoney()>0){
                BigDecimal fee=(BigDecimal.valueOf(goods.getSellMoney()));
                Logger.log(logTag,"小数点精度 1  fee="+fee+"  totalPrice="+totalPrice+"   goods.getSellMoney()="+goods.getSellMoney());
                totalPrice=totalPrice.subtract(fee);
            }
            // The total's scale sets the month price's decimals; e.g. a total of 30 with a 5.0
            // coupon gives 25.0 (BigDecimal.valueOf of a double has scale 1), and 25.0 / 12 = 2.1
            // HALF_UP, while 30 with no coupon gives 30 / 12 = 2.5 at scale 0, rounding to 3.
            int precision=totalPrice.scale();
            results[0]= NumberUtil.stripTrailingZeros(totalPrice.toString());
            Logger.log(logTag,"小数点精度 "+precision+"  totalPrice="+totalPrice);
            if(goods.getTags()!=null&&goods.getTags().size()>0){
               // If several tags match, the last successful division wins.
               for(GoodsTag goodsTag:goods.getTags()){
                   Logger.log(logTag," ===>"+goodsTag.getTitle());
                   if(goodsTag.getTitle()!=null&&goodsTag.getTitle().contains("computePrice")){
                       String monthRatio=goodsTag.getDesc();
                       // A non-numeric or zero desc throws here; the exception is logged and slot
                       // 1 keeps its earlier value.
                       try{
                           BigDecimal ratio=new BigDecimal(monthRatio);
                           BigDecimal monthPrice=totalPrice.divide (ratio,precision, RoundingMode.HALF_UP);
                          results[1]= NumberUtil.stripTrailingZeros(monthPrice.toString());
                       }catch (Exception e){
                           Logger.log(logTag,"计算价格时发生异常 ： "+e.toString());
                           e.printStackTrace();
                       }
                   }
               }
            }else {
                Logger.log(logTag," 没有配置 GoodsTag");
            }
        }
        Logger.log(logTag,goods.getName()+"   总价："+results[0]+" 月单价："+results[1]);
        return results;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first; with an empty or null list the count is 2, so only the
        // header and footer exist.
        if(position==0){
            return VIEW_TYPE_HEADER;
        }else if(position==getItemCount()-1){
            return VIEW_TYPE_FOOTER;
        }
        return super.getItemViewType(position);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof GoodsViewHolder){
            // Adapter position 1 maps to goods 0 because the header takes position 0.
            final int index=position-1;
            GoodsViewHolder viewHolder=(GoodsViewHolder) holder;

            ViewGroup.LayoutParams totalItemLayout=viewHolder.parentLayout.getLayoutParams();
            int totalWidth;

            // Cell width is parentWidth minus 44 units (16*2+12) with at most three goods, else
            // minus 54 units (18*3), divided by 3 with integer division; e.g. 1080 px with a unit
            // of 3 gives (1080-132)/3 = 316 or (1080-162)/3 = 306.
            if(goodsList!=null&&goodsList.size()<=3){
                totalWidth=(parentWidth-density*(16*2+12))/3;
            }else {
                totalWidth=(parentWidth-density*(18*3))/3;
            }
            totalItemLayout.width=totalWidth;
            final Goods good=goodsList.get(index);
            viewHolder.nameView.setText(good.getName());
            String currency=context.getResources().getString(R.string.currency_unit);
            viewHolder.currencyView.setText(currency);
            String[] monthPrices=  computePrices(good);
            // For subscription goods the large text is the renewal price (slot 0) when
            // subscription platforms are listed, else the first-month price (slot 1); the small
            // text always shows the renewal amount.
            if(TabVipFragment.isSubscriptionCode(good.getGoodsCode())){//订阅商品
                if(subscriptionInfo!=null){
                    if(subscriptionInfo.getSubscriptionPlatforms()!=null&&subscriptionInfo.getSubscriptionPlatforms().size()>0){
                        //存在订阅平台时显示续订金额
                        viewHolder.monthPriceView.setText(monthPrices[0]);
                    }else {//否则显示首月价格
                        viewHolder.monthPriceView.setText(monthPrices[1]);
                    }
                }else {//没有订阅信息时显示首月价格
                    viewHolder.monthPriceView.setText(monthPrices[1]);

                }
                viewHolder.totalPriceView.setVisibility(View.VISIBLE);
                viewHolder.totalPriceView.setText("续费金额"+currency+monthPrices[0]);
            }else { //其他商品

                // For other goods, totals longer than 6 characters, such as "1234.56", drop to
                // size 20; the per-month line is hidden when no computePrice tag produced a value.
                if(!TextUtils.isEmpty(monthPrices[0])){
                    if(monthPrices[0].length()>6){
                        viewHolder.monthPriceView.setTextSize(20);
                    }else {
                        viewHolder.monthPriceView.setTextSize(30);
                    }
                    viewHolder.monthPriceView.setText(monthPrices[0]);
                }else {
                    viewHolder.monthPriceView.setText("");
                }

                if(TextUtils.isEmpty(monthPrices[1])){
                    viewHolder.totalPriceView.setVisibility(View.GONE);
                }else {
                    viewHolder.totalPriceView.setVisibility(View.VISIBLE);
                    viewHolder.totalPriceView.setText(currency+monthPrices[1]+"/月");
                }
            }
            // Only the first tag's image is shown; exceptions thrown by the Glide call are caught
            // so binding continues.
            if (good.getTags() != null && good.getTags().size() > 0) {
                GoodsTag goodsTag = good.getTags().get(0);
                viewHolder.labelImage.setVisibility(View.VISIBLE);
                Logger.log(logTag,good.getName()+"  :  tag.getTitleImageUrl()="+ goodsTag.getTitleImageUrl());
                 try{
                     Glide.with(context).load(goodsTag.getTitleImageUrl()).into(viewHolder.labelImage);
                 }catch (Exception e){
                     e.printStackTrace();
                 }
            }else {
                viewHolder.labelImage.setVisibility(View.GONE);
            }
            //优惠卷显示
            if(good.getSellMoney()>0){
                String price=NumberUtil.formatDouble(good.getSellMoney());
                viewHolder.couponView.setVisibility(View.VISIBLE);
                viewHolder.couponView.setText("券已减"+currency+price);
            }else {
                viewHolder.couponView.setVisibility(View.GONE);
            }
            // The selected row gets highlight drawables and colours and reports itself to the
            // listener on every bind, so the host hears about the selection on first display too.
            if(selectedPosition==index){
                viewHolder.goodsLayout.setBackgroundResource(R.drawable.vip_good_item_select_bg);
                viewHolder.couponView.setBackgroundResource(R.drawable.vip_good_price_bg);
                viewHolder.couponView.setTextColor(context.getResources().getColor(R.color.cl2c313f));
                viewHolder.totalPriceView.setTextColor(context.getResources().getColor(R.color.clc28942));
                viewHolder.monthPriceView.setTextColor(context.getResources().getColor(R.color.clffbd6a));
                viewHolder.currencyView.setTextColor(context.getResources().getColor(R.color.clffbd6a));
                if (itemClickListener != null) {
                    itemClickListener.onGoodsClick(viewHolder.goodsLayout,index);
                }
            }else {
                viewHolder.goodsLayout.setBackgroundResource(R.drawable.vip_good_item_bg);
                viewHolder.couponView.setBackgroundResource(R.drawable.vip_good_price_bg_normal);
                viewHolder.couponView.setTextColor(context.getResources().getColor(R.color.cld1b28b));
                viewHolder.totalPriceView.setTextColor(context.getResources().getColor(R.color.cl817462));
                viewHolder.monthPriceView.setTextColor(context.getResources().getColor(R.color.cld1b28b));
                viewHolder.currencyView.setTextColor(context.getResources().getColor(R.color.cld1b28b));
            }
                // index is captured on each bind, so a recycled holder's listener refers to the
                // goods it currently shows.
                viewHolder.goodsLayout.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    @TutorDataInstrumented
                    public void onClick(View v) {
                        selectedPosition=index;
                        if (itemClickListener != null) {
                            itemClickListener.onGoodsClick(v,index);
                        }
                        // The full rebind restyles the old and new selected rows, and rebinding
                        // the new one calls onGoodsClick a second time.
                        notifyDataSetChanged();
                        TutorDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
          // Header and footer inflate the same layout, while goods rows use the layout id passed
          // to the constructor.
          if(viewType==VIEW_TYPE_HEADER){
            View headtView=inflater.inflate(R.layout.fregment_vip_goods_header_layout,parent,false);
            return new HeaderViewHolder(headtView);
        }else if(viewType==VIEW_TYPE_FOOTER){
            View foottView=inflater.inflate(R.layout.fregment_vip_goods_header_layout,parent,false);
            return new FooterViewHolder(foottView);
        }else {
            View itemView= LayoutInflater.from(context).inflate(itemLayoutId,parent,false);
            return new GoodsViewHolder(itemView);
        }

    }

    public void setOnItemClickListener(OnGoodsClickListener listener) {
        this.itemClickListener = listener;
    }
    /**
     * This does not rebind; the new highlight appears on the next bind.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition=position;
    }
    public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }

    @Override
    public int getItemCount() {
        // Two extra slots for the header and footer; an empty or null list still yields 2.
        return (goodsList != null && goodsList.size() > 0) ? (goodsList.size() + 2) : 2;
    }
    public interface OnGoodsClickListener {
        void onGoodsClick(View view, int position);
    }

}
