/*
 * Binds a list of Coupon objects to ListView rows inflated from one layout, caching each row's
 * child views in a TicketHolder stored as the view's tag. For each row, getView marks the row
 * whose index equals selectPosition. It fills the value as a duration or as a price depending on
 * ticketType, then colors and shows the controls according to mType and isSelect. Share and
 * use-now clicks go out through ShareClickListener, and each row's expanded or collapsed detail is
 * remembered by position in couponDetailShowMap, which the detail toggle updates.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.CouponProp;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.NumberUtil;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.HashMap;
import java.util.List;

public class TicketsLVAdapter extends BaseAdapter {

    private static final String TAG = TicketsLVAdapter.class.getSimpleName();
    private List<Coupon> mData;
    private Context context;
    /**
     * Row styling: 0 uses the normal colors and share handling, while 1 and -1 use dimmed colors
     * and a seal drawable picked by the value. Any other value skips both.
     */
    private int mType;
    private ShareClickListener mshareClick;
    /**
     * 3 shows a duration with its unit and 2 shows a price with the currency sign; other values
     * leave those views as they were.
     */
    private int ticketType;
    /**
     * -1 means no row shows the select icon until setSelectPosition is called.
     */
    private int selectPosition = -1;
    private boolean isSelect = false;
    /**
     * 优惠券详情是否显示, key代表第几条记录, value代表相应的优惠券详情是否显示的状态
     */
    private HashMap<Integer, Boolean> couponDetailShowMap = new HashMap<>();

    /**
     * Both callbacks are optional, because every call is guarded by a null check. onShareClick
     * receives the coupon, while onUseNowClick receives only the row position.
     */
    public interface ShareClickListener {
        void onShareClick(Coupon coupon);
        void onUseNowClick(int position);
    }

    public TicketsLVAdapter(Context context, List<Coupon> data, int ticketType, int type,
                            boolean _isSelect, ShareClickListener shareClickListener) {
        this.mData = data;
        this.context = context;
        this.mType = type;
        this.ticketType = ticketType;
        this.isSelect = _isSelect;
        this.mshareClick = shareClickListener;
    }

    /**
     * Start and end are millisecond timestamps. A span of one day or less, for example 12 hours,
     * shows the start date with the same-day note; exactly 86,400,000 ms still counts because the
     * test is strict. A zero, negative or longer span shows a start-to-end range.
     */
    private String calcValid(long start, long end) {
        long diff = end - start;
        final long DAY = 24 * 60 * 60 * 1000;
        if (diff <= 0 || diff > DAY) {
            return DateUtil.formatDateDot(start) + "—" + DateUtil.formatDateDot(end);
        } else {
            return DateUtil.formatDateDot(start) + " 当日可用";
        }
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a coupon when the data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TicketHolder holder;
        if (convertView == null) {
            holder = new TicketHolder();
            // Inflating with parent and false gives the row layout params from the list without
            // attaching it. The holder saves the findViewById lookups when rows are recycled.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tickets_t, parent, false);
            holder.couponName = (TextView) convertView.findViewById(R.id.id_coupon_name);
            holder.validTime = (TextView) convertView.findViewById(R.id.id_coupon_valid_time);
            holder.discountPrice = (TextView) convertView.findViewById(R.id.id_coupon_discount_price);
            holder.priceType = (TextView) convertView.findViewById(R.id.id_coupon_price_type);
            holder.timeUnit = (TextView) convertView.findViewById(R.id.id_coupon_time_unit);
            holder.detailText = (TextView) convertView.findViewById(R.id.coupon_detail);
            holder.detailPic = (ImageView) convertView.findViewById(R.id.pic_detail);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.id_coupon_select);
            holder.sealIcon = (ImageView) convertView.findViewById(R.id.id_coupon_seal);
            holder.shareView = convertView.findViewById(R.id.id_coupon_share);
            holder.useNowView = convertView.findViewById(R.id.id_use_now);
            holder.checkDetailView = convertView.findViewById(R.id.coupon_check_detail);
            holder.detailTextView = (TextView) convertView.findViewById(R.id.coupon_detail_tv);
            convertView.setTag(holder);
        } else {
            holder = (TicketHolder) convertView.getTag();
        }

        // Recycled rows are reused for other positions, so the select icon is set explicitly both
        // ways.
        if (this.selectPosition == position) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        final Coupon coupon = mData.get(position);
        holder.validTime.setText(calcValid(coupon.getStartTime(), coupon.getExpireTime()));

        //显示时长
        if (ticketType == 3) {
            holder.discountPrice.setVisibility(View.VISIBLE);
            holder.priceType.setVisibility(View.GONE);
            holder.timeUnit.setVisibility(View.VISIBLE);
            CouponProp couponProp = coupon.getProps();
            // Only VIP props carry a duration. Any other coupon hides the number and unit but
            // keeps their space with INVISIBLE.
            if (couponProp != null && "VIP".equals(couponProp.getType())) {
                holder.discountPrice.setText(String.valueOf(couponProp.getDuration()));
                holder.timeUnit.setText(VpnUtils.formatUnit(couponProp.getUnit()));
            } else {
                holder.discountPrice.setVisibility(View.INVISIBLE);
                holder.timeUnit.setVisibility(View.INVISIBLE);
            }

        } else if (ticketType == 2) {//显示价格

            // Coupons shown with ticketType 2 need non-null props, since the fee is read without
            // the check used in the duration branch.
            holder.discountPrice.setText(NumberUtil.formatDouble(coupon.getProps().getFee()));
            holder.discountPrice.setVisibility(View.VISIBLE);
            holder.timeUnit.setVisibility(View.GONE);
            holder.priceType.setVisibility(View.VISIBLE);
            holder.priceType.setText(context.getString(R.string.common_currency));
        }

        if (mType == 0) {
            holder.couponName.setTextColor(context.getResources().getColor(R.color.clf2ffffff));
            holder.discountPrice.setTextColor(context.getResources().getColor(R.color.cl00be99));
            holder.priceType.setTextColor(context.getResources().getColor(R.color.cl00be99));
            holder.timeUnit.setTextColor(context.getResources().getColor(R.color.cl00be99));
            holder.validTime.setTextColor(context.getResources().getColor(R.color.cl59ffffff));
            holder.detailTextView.setTextColor(context.getResources().getColor(R.color.cla6ffffff));
            holder.sealIcon.setVisibility(View.GONE);
            // Selection mode overrides the value colors set just above, so these calls must stay
            // after them.
            if (isSelect) {
                holder.shareView.setVisibility(View.GONE);
                holder.useNowView.setVisibility(View.GONE);
                holder.discountPrice.setTextColor(context.getResources().getColor(R.color.clDF9C3A));
                holder.priceType.setTextColor(context.getResources().getColor(R.color.clDF9C3A));
                holder.timeUnit.setTextColor(context.getResources().getColor(R.color.clDF9C3A));
            } else {
                // Giftable 1 or 2 shows share, and 0 hides it but keeps its space. The listener
                // captures this row's coupon and is replaced on each bind.
                if (coupon.getGiftable() == 1 || coupon.getGiftable() == 2) {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.shareView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @TutorDataInstrumented
                        public void onClick(View v) {
                            if (mshareClick != null) {
                                mshareClick.onShareClick(coupon);
                            }
                            TutorDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else if (coupon.getGiftable() == 0) {
                    holder.shareView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (mType == 1 || mType == -1) {
            // 1 picks the used seal and -1 the invalid one. Share and use-now become INVISIBLE, so
            // they still take up space in the row.
            holder.sealIcon.setBackgroundResource(mType == 1 ? R.drawable.pic_coupon_item_used : R.drawable.pic_coupon_item_invalid);
            holder.shareView.setVisibility(View.INVISIBLE);
            holder.useNowView.setVisibility(View.INVISIBLE);
            holder.couponName.setTextColor(context.getResources().getColor(R.color.cl4dffffff));
            holder.discountPrice.setTextColor(context.getResources().getColor(R.color.cl4dffffff));
            holder.priceType.setTextColor(context.getResources().getColor(R.color.cl666666));
            holder.timeUnit.setTextColor(context.getResources().getColor(R.color.cl666666));
            holder.validTime.setTextColor(context.getResources().getColor(R.color.cl4dffffff));
            holder.detailTextView.setTextColor(context.getResources().getColor(R.color.cl4dffffff));
        }

        holder.couponName.setText(coupon.getTitle());

        // A new listener is attached on every bind, so a recycled view reports the position it now
        // shows, not the one it was inflated for.
        holder.useNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                if (mshareClick != null) {
                    LogUtil2.debug(TAG,"     position="+position);
                    mshareClick.onUseNowClick(position);
                }
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Positions never toggled are absent from the map, so they display collapsed with the show
        // arrow.
        if (couponDetailShowMap.containsKey(position)) {
            boolean couponDetailShow = couponDetailShowMap.get(position);
            holder.detailText.setVisibility(couponDetailShow ? View.VISIBLE : View.GONE);
            holder.detailPic.setImageResource(couponDetailShow ? R.drawable.pic_coupon_item_up : R.drawable.pic_coupon_item_show);
        } else {
            holder.detailText.setVisibility(View.GONE);
            holder.detailPic.setImageResource(R.drawable.pic_coupon_item_show);
        }

        // Called for every row. A coupon without props shows an empty detail.
        holder.detailText.setText(coupon.getProps() != null ? coupon.getProps().getDesc() : "");
        // The click listener below works on this holder's views directly, so the visible row
        // changes at once without a rebind.
        final TicketHolder holderCopy = holder;
        holder.checkDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                // The first click on an untoggled row expands it and stores true; later clicks
                // flip the stored value and swap the arrow. State is keyed by position, not by
                // coupon, so it stays with the index if the list changes.
                if (couponDetailShowMap.containsKey(position)) {
                    boolean couponDetailShow = couponDetailShowMap.get(position);
                    holderCopy.detailText.setVisibility(couponDetailShow ? View.GONE : View.VISIBLE);
                    couponDetailShowMap.put(position, !couponDetailShow);
                    holderCopy.detailPic.setImageResource(couponDetailShow ? R.drawable.pic_coupon_item_show : R.drawable.pic_coupon_item_up);
                } else {
                    holderCopy.detailText.setVisibility(View.VISIBLE);
                    holderCopy.detailPic.setImageResource(R.drawable.pic_coupon_item_up);
                    couponDetailShowMap.put(position, true);
                }
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return convertView;
    }

    /**
     * Maps HOUR, DAY and MINUTE to Chinese labels and anything else to an empty string. A null
     * unit throws NullPointerException, as any switch on a String does.
     */
    private String convertUnit(String unit) {

        switch (unit) {
            case "HOUR":
                return "小时";
            case "DAY":
                return "天";
            case "MINUTE":
                return "分钟";
            default:
                return "";
        }
    }

    /**
     * Only stores the index; the icon moves when rows are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setSelectPosition(int position) {
        this.selectPosition = position;
    }

    /**
     * Caches one row's child views. detailText holds the coupon description, while detailTextView
     * only has its color set here.
     */
    private class TicketHolder {
        private TextView couponName;
        private TextView validTime;
        private TextView discountPrice;
        private TextView priceType;
        private TextView timeUnit;
        private TextView detailText;
        private ImageView detailPic;
        private View checkDetailView;
        private ImageView selectIcon;
        private ImageView sealIcon;
        private View shareView;
        private View useNowView;
        private TextView detailTextView;
    }
}
