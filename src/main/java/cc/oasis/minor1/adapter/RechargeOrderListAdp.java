/*
 * Binds a list of recharge Order records into ListView rows and decides, per row, whether to show
 * a pay-now button with a live countdown or a buy-again button. getView reuses an OrderViewHolder
 * stored in the row's tag, sets the state text and goods name, and then calls setItemStatus.
 * setItemStatus routes the row to canPay or cannotPay by order status, channel and payment
 * platform. canPay starts a one-second CountDownTimer whose onFinish falls back to cannotPay;
 * timers live in countDownCounters keyed by the pay button's hash code, so a recycled row cancels
 * the timer it already owned. Clicks are forwarded to OrderCallback and reported to
 * TutorDataAutoTrackHelper.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.Order;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtils;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.UserSession;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.List;

public class RechargeOrderListAdp extends BaseAdapter {
    private static String TAG = RechargeOrderListAdp.class.getSimpleName();
    private OrderCallback mCallBack;
    /**
     * Running pay countdowns keyed by payNowButton.hashCode(); because ListView recycles row
     * views, the key follows the row view rather than the order, and entries are overwritten
     * rather than removed.
     */
    private SparseArray<CountDownTimer> countDownCounters;
    private Context context;
    /**
     * Payment window after getMakeTime(): 1*60*60*1000 = 3,600,000 ms, one hour; both the click
     * check and the countdown length use it.
     */
    private final long validMin =  1 * 60 * 60 * 1000;
    private List<Order> mData;
    private long mVipCategoryId=0;
    private  OnOrderItemClickListener mItemClickListener;

    public RechargeOrderListAdp(Context context, OrderCallback callBack, List<Order> list) {
        this.mData = list;
        this.context = context;
        this.mCallBack = callBack;
        countDownCounters = new SparseArray<>();
    }

    /**
     * Shows the pay button and wires its click; the click checks the window again because the row
     * may stay on screen past the deadline, and in that case it switches the row to cannotPay
     * instead of paying.
     */
    private void canPay(OrderViewHolder holder, final Order order) {
        holder.payNowButton.setVisibility(View.VISIBLE);
        holder.buyAgainButton.setVisibility(View.GONE);
        holder.payNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                // The window is half-open: makeTime is inclusive and makeTime + validMin
                // exclusive, so a make time still in the future also fails.
                if (System.currentTimeMillis() < order.getMakeTime() + validMin && System.currentTimeMillis() >= order.getMakeTime()) { //确认在可支付时间内

                    if (mCallBack != null) {
                        mCallBack.onPayNow(order);
                    }
                } else {
                    cannotPay(holder, order);
                }
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Cancel any countdown still attached to this button before starting a new one, otherwise
        // two timers would write competing texts into the same view.
        CountDownTimer oldTimer = countDownCounters.get(holder.payNowButton.hashCode());
        if (oldTimer != null) {
            oldTimer.cancel();
        }
        // Remaining milliseconds; e.g. an order made at 10:00 and bound at 10:20 gives 3,600,000 -
        // 1,200,000 = 2,400,000 ms, a 40-minute countdown ticking every 1000 ms.
        long payValidTime = order.getMakeTime() + validMin - System.currentTimeMillis();
        if (payValidTime > 0) {
            CountDownTimer countDownTimer = new CountDownTimer(payValidTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Resources res = context.getResources();
                    if (millisUntilFinished >= 0) {
                        final String orderRemainingValidTime = DateUtil.formatDurationWithUnits(millisUntilFinished,
                                res.getString(R.string.time_day), res.getString(R.string.time_hour), ":", "");

                        // Button text is the order_pay string followed by the formatted remaining
                        // time, refreshed on each tick.
                        holder.payNowButton.setText(res.getString(R.string.order_pay).concat(orderRemainingValidTime));
                    }
                }
                @Override
                public void onFinish() { //倒计时结束后判定
                    // When the hour runs out while the row is displayed, it flips to buy-again
                    // without a rebind.
                    cannotPay(holder,order);
                }

            }.start();
            countDownCounters.put(holder.payNowButton.hashCode(), countDownTimer);
        } else {
            //判断当前时间已经超过了支付期限
            cannotPay(holder, order);
        }

    }

    /**
     * Orders whose pay platform contains SUBSCRIPTION get an INVISIBLE buy-again button, which
     * keeps its space in the layout; the rest get a visible button that forwards the order's goods
     * list.
     */
    private void cannotPay(OrderViewHolder holder, final Order order) {
        holder.payNowButton.setVisibility(View.GONE);
        //订阅支付的订单不显示再次购买按钮
        if(!TextUtils.isEmpty(order.getPayPlatform())&&order.getPayPlatform().contains("SUBSCRIPTION")){
            holder.buyAgainButton.setVisibility(View.INVISIBLE);
        }else {
            holder.buyAgainButton.setVisibility(View.VISIBLE);
            holder.buyAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @TutorDataInstrumented
                public void onClick(View v) {
                    if (mCallBack != null) {
                        // With a null goods list the click only does the tracking call.
                        if(order.getGoods()!=null)
                            mCallBack.onBuyAgain(order.getGoods());
                    }
                    TutorDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }




    /**
     * True only for a non-empty string that contains both GOOGLE and APP_STORE_IAP and is exactly
     * 20 characters long; null or empty gives false.
     */
    private boolean isGoogleAndAppleGoods(String toString){
        if(TextUtils.isEmpty(toString)){
            return false;
        }
        return toString.contains("GOOGLE") && toString.contains("APP_STORE_IAP") && (toString.length() == 20);
    }
    private void setItemStatus(OrderViewHolder holder, final Order order) {
        Logger.log(TAG, "order status:" + order.getOrderStatus());
        // Statuses 0 and 2–14 are never payable, and status 1 may be; any other value changes
        // nothing here, leaving the button visibility the recycled row last had.
        switch (order.getOrderStatus()) {
            //以下几种状态,订单不能再支付,隐藏掉立即支付按钮
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                cannotPay(holder, order);
                break;
            case 1:
                // The category id is read from UserSession when first needed and then cached.
                // While it is not positive, it is fetched again on every bind.
                if(mVipCategoryId<=0){
                    mVipCategoryId=UserSession.getInstance().getVipCategoryId();
                }
                // Set when any non-gift goods item belongs to the VIP category.
                boolean isCome=false;
                Logger.log(TAG,"vipCategoryId:"+mVipCategoryId);
                if(mVipCategoryId>0){
                   List<Goods> goodsList=order.getGoods();
                   if(goodsList!=null&&goodsList.size()>0){
                       for (Goods goods : goodsList) {
                           if(!goods.isPresent()&&(mVipCategoryId==goods.getCategoryId())){//不是赠品
                               isCome=true;
                           }
                       }
                   }
                }
                // Missing UMENG_CHANNEL metadata defaults to googleplay, so VIP goods then take
                // the confirming branch.
                String channelName= AppInfoUtils.getMetaDataString(context, "UMENG_CHANNEL", "googleplay");
                // Status 1 shows the confirming text with no pay button when it holds VIP goods on
                // the googleplay channel or its platform matches isGoogleAndAppleGoods; otherwise
                // the time window decides.
                if((isCome&&channelName.equals("googleplay"))||isGoogleAndAppleGoods(order.getPayPlatform())){
                    holder.orderStateView.setText(context.getString(R.string.order_state_confirming));
                    cannotPay(holder, order);
                }else {
                    Logger.log(TAG,order.getOrderCode()+"leave time:"+(order.getMakeTime() + validMin - System.currentTimeMillis()));
                    // Unlike the click check in canPay, the lower bound here is strict, so an
                    // order bound at exactly its make time goes to cannotPay.
                    if (System.currentTimeMillis() < order.getMakeTime() + validMin && System.currentTimeMillis() > order.getMakeTime()) {//在交易截至时间之内
                        canPay(holder, order);
                    } else {//不在可支付时间内
                        cannotPay(holder, order);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels every stored countdown so none keeps updating views after the list is gone; the
     * entries stay in the map.
     */
    public void cancelAllTimers() {
        if (countDownCounters == null) {
            return;
        }
        Logger.log("TAG", "size :  " + countDownCounters.size());
        for (int i = 0, length = countDownCounters.size(); i < length; i++) {
            CountDownTimer cdt = countDownCounters.get(countDownCounters
                    .keyAt(i));
            if (cdt != null) {
                cdt.cancel();
            }

        }

    }

    private class OrderViewHolder {
        private View orderListLayout;
        private TextView payNowButton;
        private TextView orderCodeView;
        private TextView orderStateView;
        private TextView goodsNameView;
        private TextView buyAgainButton;
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView read mData directly and rely on it being
        // non-null whenever the count is positive.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Logger.log(TAG,"position:"+position);
        OrderViewHolder holder;
        // A new row inflates the layout and caches its views in the tag; a recycled row reads them
        // back, so the layout ids looked up here must exist in item_recharge_order.
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_order, parent, false);
            holder.orderListLayout = convertView.findViewById(R.id.id_view_order_list);
            holder.payNowButton = (TextView) convertView.findViewById(R.id.id_btn_pay_order_now);
            holder.orderCodeView = (TextView) convertView.findViewById(R.id.id_tv_order_num);
            holder.orderStateView = (TextView) convertView.findViewById(R.id.id_tv_order_state);
            holder.goodsNameView = (TextView) convertView.findViewById(R.id.id_recharge_goods_name);
            holder.buyAgainButton = (TextView) convertView.findViewById(R.id.id_btn_buy_again);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        final Order order = mData.get(position);
        Logger.log(TAG, "显示信息：" + order.toString());
        // Statuses 12, 3 and 6 use local strings, and all others show the server-provided
        // getOrderStatusInfo text; setItemStatus may overwrite this for status 1.
        if (order.getOrderStatus() == 12) {//用户取消
            holder.orderStateView.setText(context.getString(R.string.order_canceled));
        }else if(order.getOrderStatus()==3){//已关闭
            holder.orderStateView.setText(context.getString(R.string.order_over));
        }else if(order.getOrderStatus()==6){ //退款中
            holder.orderStateView.setText(context.getString(R.string.order_refunding));
        } else {
            holder.orderStateView.setText(order.getOrderStatusInfo());
        }

        holder.orderListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                if(mCallBack!=null){
                    mCallBack.onOrderClick(order);
                }
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Stop the timer left by the order this recycled row showed before, so it cannot overwrite
        // the new order's button; canPay starts a fresh one when needed.
        CountDownTimer oldTimer = countDownCounters.get(holder.payNowButton.hashCode());
        if (oldTimer != null) {
            oldTimer.cancel();
        }
        setItemStatus(holder, order);
        holder.orderCodeView.setText(order.getOrderCode());
        // Cleared first so a recycled row whose order has no goods does not keep the previous
        // order's name.
        holder.goodsNameView.setText("");
        List<Goods> goodsList = order.getGoods();
        if (goodsList != null && goodsList.size() > 0) {
            Goods subscriptionGoods = goodsList.get(0);
            if (subscriptionGoods != null) {
                // Only the first goods item is named; with a '#', the text between the first '#'
                // and the next one is shown, e.g. "A#B#C" shows "B" and "A#" shows an empty
                // string.
                if (!TextUtils.isEmpty(subscriptionGoods.getName())&&subscriptionGoods.getName().contains("#")) {
                    holder.goodsNameView.setText(subscriptionGoods.getName().split("#", -1)[1]);
                }else {
                    holder.goodsNameView.setText(subscriptionGoods.getName());

                }
            }
        }
        return convertView;
    }

    public void SetOnOrderItemClickListener(OnOrderItemClickListener listener){
        mItemClickListener=listener;
    }
    public interface OnOrderItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Host callbacks for pay, buy-again with the order's goods list, and row click; each call in
     * this adapter checks for a null callback first.
     */
    public interface OrderCallback {
        void onPayNow(Order order);
        void onBuyAgain(List<Goods> order);
        void onOrderClick(Order order);
        void onOrderSelected(Order selectItem);
    }

}
