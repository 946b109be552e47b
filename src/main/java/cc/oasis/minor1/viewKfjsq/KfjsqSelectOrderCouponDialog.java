/*
 * Shows a pick-one dialog for an order discount: a list of sales promotions, a single coupon row,
 * or neither. The choice is tracked as option 0, 1 or 2. The constructor derives a default option
 * from which inputs are present. onCreate hides absent sections and ticks the matching box, and
 * onClick and the list's item listener move the tick and update option. Confirm passes option to
 * onBtnClickListener.onSure and cancels the dialog. Tapping the coupon arrow or discount text asks
 * the listener to pick another coupon, which can then be shown with updateCouponInfo.
 */
package cc.oasis.minor1.viewKfjsq;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.SalesPromotion;
import cc.oasis.minor1.R;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqOptAnimationLoader;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.List;

public class KfjsqSelectOrderCouponDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = KfjsqSelectOrderCouponDialog.class.getSimpleName();


    private int mImageResource;
    private String mContentText;

    /**
     * Receives the selectCoupon and onSure callbacks; null is allowed and simply skips them.
     * setBtnClickListener replaces it.
     */
    private onBtnClickListener listener;

    private String mTitleText = "Prompt:";
    private String mSureBtnText =  "OK";
    private String mCancelBtnText = "Cancel";

    private TextView mTitleTV;
    private TextView mContentTV;
    private Button mSureBtn;
    private Button mCancelBtn;
    private ImageView mImageView;
    private onBtnClickListener mBtnClickListener;
    private View mDialogView;
    private AnimationSet enterAnim;
    private AnimationSet quitAnim;
    private Coupon coupon;
    private ImageView mSelectCouponBtn;
    private View mSelectCouponView;
    private List<SalesPromotion> salesPromotions;
    /**
     * Current choice: 0 for promotion, 1 for coupon, 2 for none. It is -1 when neither input
     * exists and no option was passed, in which case no box starts ticked.
     */
    private int option = -1;
    private View mSelectPromotionBtn;
    private ListView promotionList;
    private View mSelectNoneBtn;

    public KfjsqSelectOrderCouponDialog(Context context, Coupon coupon, List<SalesPromotion> salesPromotions, int option, onBtnClickListener listener) {
        super(context, R.style.alert_dialog);
        // An empty promotion list is turned into null, so later code needs only a null test and
        // hides the promotion section.
        if(salesPromotions!=null && salesPromotions.size()<=0) salesPromotions = null;
        this.listener = listener;
        this.coupon = coupon;
        this.salesPromotions = salesPromotions;
        // The default prefers promotions: with both inputs, or only promotions, option is 0; with
        // only a coupon it is 1; with neither it stays -1. Example: coupon set, empty promotion
        // list and -1 passed gives option 1.
        if (coupon != null && salesPromotions != null) {
            this.option = 0;
        }else if(coupon == null && salesPromotions != null){
            this.option = 0;
        }else if(coupon != null && salesPromotions == null){
            this.option = 1;
        }
        // A non-negative option from the caller replaces the default derived above.
        if(option>=0){
            this.option = option;
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The casts require R.anim.modal_in and R.anim.modal_out to load as AnimationSet
        // instances.
        enterAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            // When the exit animation ends, dismissal is posted to the content view so it runs
            // after this callback returns, and goes through Dialog's own dismiss via super.
            @Override
            public void onAnimationEnd(Animation arg0) {
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        KfjsqSelectOrderCouponDialog.super.dismiss();
                    }
                });
            }
        });
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // Every coupon-row view selects option 1, and the three boxes are always updated together
        // so only the coupon box shows checked.
        switch (v.getId()) {
            case R.id.id_tv_coupon_title:
            case R.id.id_tv_coupon_discount:
            case R.id.id_Iv_select_coupon:
            case R.id.id_rl_select_coupon:
            case R.id.id_iv_coupon_arrow:{
                option = 1;
                mSelectPromotionBtn.setBackgroundResource(R.drawable.check_box_normal);
                mSelectCouponBtn.setBackgroundResource(R.drawable.check_box_checked);
                mSelectNoneBtn.setBackgroundResource(R.drawable.check_box_normal);
                // Only the arrow and the discount text ask the listener to choose another coupon;
                // the title, box and row just select.
                if(v.getId() == R.id.id_iv_coupon_arrow || v.getId() == R.id.id_tv_coupon_discount){
                    if (listener != null) {
                        listener.selectCoupon();
                    }
                }
            }break;
            case R.id.id_tv_not_select:
            case R.id.id_iv_not_select: {
                option = 2;
                mSelectPromotionBtn.setBackgroundResource(R.drawable.check_box_normal);
                mSelectCouponBtn.setBackgroundResource(R.drawable.check_box_normal);
                mSelectNoneBtn.setBackgroundResource(R.drawable.check_box_checked);
            } break;
            // The listener gets option as it stands, which is still -1 if nothing was ever ticked;
            // the dialog is then cancelled.
            case R.id.id_button_confirm:{
                if (listener != null) {
                    listener.onSure(option);
                }
                cancel();
            }break;
            case R.id.id_Iv_select_promotion: {
                option = 0;
                mSelectPromotionBtn.setBackgroundResource(R.drawable.check_box_checked);
                mSelectCouponBtn.setBackgroundResource(R.drawable.check_box_normal);
                mSelectNoneBtn.setBackgroundResource(R.drawable.check_box_normal);
            } break;
        }
        // Runs for every click after the switch, including confirm.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_order_coupon);
        // mDialogView is the content view; it is the target of the enter animation and posts the
        // delayed dismiss. It stays null without a window.
        if (this.getWindow() != null) {
            mDialogView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        // With no promotions the whole section is hidden and promotionList stays null.
        if (salesPromotions != null && salesPromotions.size()>0) {
            promotionList = findViewById(R.id.id_promotion_list);
            PromotionListAdapter adapter = new PromotionListAdapter();
            // Tapping any promotion row selects option 0 as a whole; the row position is only sent
            // to tracking, not stored.
            promotionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @TutorDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    option = 0;
                    mSelectPromotionBtn.setBackgroundResource(R.drawable.check_box_checked);
                    mSelectCouponBtn.setBackgroundResource(R.drawable.check_box_normal);
                    mSelectNoneBtn.setBackgroundResource(R.drawable.check_box_normal);
                    TutorDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
            promotionList.setAdapter(adapter);
        }else{
            findViewById(R.id.id_ll_sales_promotions).setVisibility(View.GONE);
        }
        // A non-null coupon must also have non-null props, since the fee is read through
        // getProps().
        if (coupon != null) {
            TextView tvCouponTitle = findViewById(R.id.id_tv_coupon_title);
            tvCouponTitle.setOnClickListener(this);
            TextView tvCouponDiscount = findViewById(R.id.id_tv_coupon_discount);
            tvCouponDiscount.setOnClickListener(this);
            // The title reads the coupon_0 string, a colon and the title. The discount reads "- ",
            // the currency unit, a space and the fee, so a fee of 5 shows "- " + unit + " 5".
            tvCouponTitle.setText(getContext().getString(R.string.coupon_0) + ":" + coupon.getTitle());
            tvCouponDiscount.setText("- " + getContext().getResources().getString(R.string.currency_unit) + " " + coupon.getProps().getFee());
            findViewById(R.id.id_iv_coupon_arrow).setOnClickListener(this);
        }else{
            findViewById(R.id.id_rl_coupon_item).setVisibility(View.GONE);
        }

        mSelectPromotionBtn = findViewById(R.id.id_Iv_select_promotion);
        mSelectCouponBtn = findViewById(R.id.id_Iv_select_coupon);
        mSelectNoneBtn = findViewById(R.id.id_iv_not_select);
        // Only the box for the current option is ticked here; -1 ticks none.
        if (option == 0) {
            mSelectPromotionBtn.setBackgroundResource(R.drawable.check_box_checked);
        }else if (option == 1) {
            mSelectCouponBtn.setBackgroundResource(R.drawable.check_box_checked);
        }else if (option == 2) {
            mSelectNoneBtn.setBackgroundResource(R.drawable.check_box_checked);
        }
        // Click listeners are attached after the three check views are found, so onClick can use
        // them.
        findViewById(R.id.id_button_confirm).setOnClickListener(this);
        mSelectPromotionBtn.setOnClickListener(this);
        mSelectCouponBtn.setOnClickListener(this);
        mSelectNoneBtn.setOnClickListener(this);
        findViewById(R.id.id_tv_not_select).setOnClickListener(this);
        mSelectCouponView = findViewById(R.id.id_rl_select_coupon);
        mSelectCouponView.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        // The enter animation plays each time the dialog starts, on the content view found in
        // onCreate.
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }

    public static void newInstance() {
    }

    /**
     * 设置取消按钮文字
     *
     * @param cancelBtnText
     * @return
     */
    public KfjsqSelectOrderCouponDialog setCancelBtnText(String cancelBtnText) {
        mCancelBtnText = cancelBtnText;
        // The text is applied only when both the cancel button view and the text are non-null.
        // Returning this lets setters be chained.
        if (mCancelBtn != null && mCancelBtnText != null) {
            mCancelBtn.setText(mCancelBtnText);
        }
        return this;
    }

    /**
     * 设置图片
     *
     * @param resId
     * @return
     */
    public KfjsqSelectOrderCouponDialog setDialogImage(int resId) {
        mImageResource = resId;
        // A resource id of 0 is stored but not applied.
        if (mImageView != null && mImageResource != 0) {
            mImageView.setImageResource(mImageResource);
        }
        return this;
    }

    /**
     * 设置标题
     *
     * @param text
     * @return
     */
    public KfjsqSelectOrderCouponDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTV != null && mTitleText != null) {
            mTitleTV.setText(mTitleText);
        }
        return this;
    }

    /**
     * Rewrites the coupon row in the same format as onCreate, so it must run after onCreate has
     * set the layout. A null coupon leaves the row unchanged.
     */
    public void updateCouponInfo(Coupon coupon) {
        if(coupon!=null){
            TextView tvCouponTitle = findViewById(R.id.id_tv_coupon_title);
            TextView tvCouponDiscount = findViewById(R.id.id_tv_coupon_discount);
            tvCouponTitle.setText(getContext().getString(R.string.coupon_0) + ":" + coupon.getTitle());
            tvCouponDiscount.setText("- " + getContext().getResources().getString(R.string.currency_unit) + " " + coupon.getProps().getFee());
        }
    }

    /**
     * Sets both listener fields; the one named listener is the one onClick calls.
     */
    public KfjsqSelectOrderCouponDialog setBtnClickListener(onBtnClickListener btn) {
        mBtnClickListener = btn;
        listener = btn;
        return this;
    }

    /**
     * Caches a promotion row's two text views so recycled rows skip findViewById.
     */
    class Holder{
        private TextView promotionDesc;
        private TextView promotionPrice;
        public Holder(View view){
            promotionDesc = view.findViewById(R.id.id_promotion_desc);
            promotionPrice = view.findViewById(R.id.id_promotion_price);
        }
    }

    private class PromotionListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return salesPromotions==null? 0 : salesPromotions.size();
        }

        @Override
        public SalesPromotion getItem(int position) {
            return salesPromotions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A row is inflated only when no recycled view is given; a recycled view carries its
            // Holder as its tag.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_order_promotion_item, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            SalesPromotion salesPromotion = getItem(position);
            // Numbering starts at 1: position 0 shows 活动1, a colon and the title.
            holder.promotionDesc.setText("活动"+(position+1)+":"+salesPromotion.getTitle());
            // mode 3 promotions have no discount price to show
            if(salesPromotion.getMode()== 3){
                // INVISIBLE hides the price but keeps its space in the row layout.
                holder.promotionPrice.setVisibility(View.INVISIBLE);
            }else{
                holder.promotionPrice.setText("- "+getContext().getResources().getString(R.string.currency_unit) + " " + salesPromotion.getPromotion().getDiscountPrice());
                // Visibility is reset here because a recycled row may come from a mode 3 item
                // whose price was hidden.
                holder.promotionPrice.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * onSure receives option as 0, 1, 2 or -1; selectCoupon is called from taps on the coupon
     * arrow or discount text.
     */
    public interface onBtnClickListener {
        /**
         * When you click the button,Will callback when
         */
        public void onSure(int option);

        public void onCancel();

        public void selectCoupon();
    }
}
