/*
 * Fills a list with payment methods and shows which one is selected, based on one selected name
 * compared case-insensitively with each PayWay's name. With no selection, every row shows the
 * unselected mark. When the selection is "ALI_SUBSCRIPTION", the matching row shows the selected
 * mark, and every other row hides its mark and shows an overlay and a notice. Any other selection
 * shows plain rows with a selected or unselected mark. setSelectWay changes the selection and
 * rebinds the rows.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.PayWay;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import java.util.List;

public class PayWayAdp extends BaseAdapter {

    private static final String TAG = PayWayAdp.class.getSimpleName();

    private List<PayWay> mDatas;
    private Context mContext;

    /**
     * May be null or empty, which means no method is selected.
     */
    private String mSelectedWayName;//选中的支付类型

    public PayWayAdp(Context context, List<PayWay> data) {

        this.mContext = context;
        this.mDatas = data;
    }

    @Override
    public PayWay getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        PayWayViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_pay_way, null);
            viewHolder = new PayWayViewHolder();
            viewHolder.logoView = view.findViewById(R.id.item_pay_way_logo);//支付方式图标
            viewHolder.nameView = (TextView) view.findViewById(R.id.item_pay_way_name);//支付方式名称
            viewHolder.selectedView = (ImageView) view.findViewById(R.id.item_pay_selected);//支付方式是否选中
            viewHolder.descView = (TextView) view.findViewById(R.id.id_tv_pay_desc);//支付方式描述
            viewHolder.notifyView = (TextView) view.findViewById(R.id.item_not_pay_way_notify);
            viewHolder.mengCengLayout = (RelativeLayout) view.findViewById(R.id.id_meng_ceng);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PayWayViewHolder) view.getTag();
        }
        PayWay payWay = getItem(position);
        viewHolder.nameView.setText(payWay.getDisplayName());
        // Each branch below sets the visibility of all three views, because a recycled row can
        // still hold another branch's state.
        if (!TextUtils.isEmpty(mSelectedWayName)) {
            //当选择的支付方式为支付宝代扣协议时，
            if ("ALI_SUBSCRIPTION".equalsIgnoreCase(mSelectedWayName)) {
                if (mSelectedWayName.equalsIgnoreCase(payWay.getName())) {
                    viewHolder.mengCengLayout.setVisibility(View.GONE);
                    viewHolder.notifyView.setVisibility(View.GONE);
                    viewHolder.selectedView.setVisibility(View.VISIBLE);
                    viewHolder.selectedView.setBackgroundResource(R.drawable.pic_pay_way_selected);
                } else {
                    viewHolder.selectedView.setVisibility(View.GONE);
                    viewHolder.notifyView.setVisibility(View.VISIBLE);
                    viewHolder.mengCengLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // For any other selection, the overlay and notice are hidden and only the mark's
                // image tells the rows apart.
                viewHolder.mengCengLayout.setVisibility(View.GONE);
                viewHolder.notifyView.setVisibility(View.GONE);
                viewHolder.selectedView.setVisibility(View.VISIBLE);
                if (mSelectedWayName.equalsIgnoreCase(payWay.getName())) {

                    viewHolder.selectedView.setBackgroundResource(R.drawable.pic_pay_way_selected);

                } else {
                    viewHolder.selectedView.setBackgroundResource(R.drawable.pic_pay_way_unselected);
                }
            }

        } else {
            // With nothing selected, every row is shown plain with the unselected mark.
            viewHolder.mengCengLayout.setVisibility(View.GONE);
            viewHolder.notifyView.setVisibility(View.GONE);
            viewHolder.selectedView.setVisibility(View.VISIBLE);
            viewHolder.selectedView.setBackgroundResource(R.drawable.pic_pay_way_unselected);
        }


        int logoResId = payWay.getLogoResId();
        // An id of 0 or less leaves the background unchanged, so a recycled row keeps the previous
        // row's logo.
        if (logoResId > 0) {
            viewHolder.logoView.setBackgroundResource(logoResId);
        }
        viewHolder.descView.setText(payWay.getDecs());

        return view;
    }

    /**
     * 设置选中的支付方式
     */
    public void setSelectWay(String selectedWayName) {
        // The name is stored as given, and notifyDataSetChanged rebinds every visible row against
        // it.
        this.mSelectedWayName = selectedWayName;
        LogUtil2.debug(TAG, "selected Way Name:" + mSelectedWayName);
        notifyDataSetChanged();
    }

    public String getSelectWayName(){
        // Returns the stored name as set, which may be null before any selection.
        return mSelectedWayName;
    }

    class PayWayViewHolder {

        private ImageView logoView;
        private TextView nameView;
        private ImageView selectedView;
        private TextView descView;
        private TextView notifyView;
        private RelativeLayout mengCengLayout;


    }


}
