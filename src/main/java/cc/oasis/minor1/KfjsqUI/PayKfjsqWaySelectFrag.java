package cc.oasis.minor1.KfjsqUI;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cc.oasis.minor1.KfjsqEntity.PayWay;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.PayWayAdp;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom dialog for choosing a pay way. In PLACE_STORE mode a tap returns the choice at once. In
 * PLACE_VIP mode a tap only marks the choice, and the confirm button returns it.
 */
public class PayKfjsqWaySelectFrag extends DialogFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = PayKfjsqWaySelectFrag.class.getSimpleName();

    //入口参数 wayNames,selectedWay
    private static String payListKey = "payListTag";
    private static String selectedWayKey = "selectedWay";
    private static String placeKey = "argPlace";

    public static final String PLACE_STORE = "place_store";
    public static final String PLACE_VIP = "place_vip";
    private ArrayList<String> wayNames = new ArrayList<>();
    private List<PayWay> payWays = new ArrayList<PayWay>();
    private PayWayAdp adapter;
    private String selectedWay = "";
    private String place = "";
    private Button confirmButton;


    /**
     * Builds the list in order. First keep the allowed names from the arguments, then order them
     * by the saved "pay_way_order", then preselect one.
     */
    private void init(Dialog dialog) {
        ListView wayLv = (ListView) dialog.findViewById(R.id.id_lv_pay_way);
        confirmButton = (Button) dialog.findViewById(R.id.id_btn_confirm_buy);
        wayLv.setOnItemClickListener(this);
        //初始化展开支付方式
        List<String> allowName = Arrays.asList(new String[]{"ALIPAY", "PAYPAL", "WEIXIN", "PAYPAL_CREDIT", "GOOGLE"});
        List<String> displayName = new ArrayList<>();
        // Names are upper-cased before the allow-list check, so "alipay" passes. Empty and
        // unlisted names are dropped, and duplicates are kept.
        if (wayNames.size() > 0) {
            for (String name : wayNames) {
                if (!TextUtils.isEmpty(name)) {
                    name = name.toUpperCase();
                    if (allowName.contains(name)) {
                        displayName.add(name);
                    }
                }
            }
        }
        //获取用户自己存储的顺序
        String payWayListJson = PrefsUtil.getString(getContext(), "pay_way_order", "");
        LogUtil2.debug(TAG, "本地存储顺序：" + payWayListJson);
        // This local hides the wayNames field for the rest of the method.
        List<String> wayNames = null;
        if (!TextUtils.isEmpty(payWayListJson))
            wayNames = JsonUtil.parseList(payWayListJson, String[].class);
        // With a saved order, only names that are both saved and allowed are shown, in saved
        // order. For example, allowed [ALIPAY, WEIXIN] and saved [WEIXIN, GOOGLE] give [WEIXIN],
        // so an allowed way missing from the saved list is not shown.
        if (wayNames != null && wayNames.size() > 0) {
            //取交集
            for (String name : wayNames) {
                if (!TextUtils.isEmpty(name)) {
                    name = name.toUpperCase();
                    if (displayName.contains(name)) {
                        PayWay payWay = new PayWay();
                        payWay.setName(name);
                        payWay.setDisplayName(PrefsUtil.getPayWayDisplayName(payWay.getName()));
                        payWay.setLogoResId(PrefsUtil.getPayWayLogoResId(payWay.getName()));
                        payWays.add(payWay);
                    }
                }
            }
        } else {
            for (String name : displayName) {
                if (!TextUtils.isEmpty(name)) {
                    PayWay payWay = new PayWay();
                    payWay.setName(name);
                    payWay.setDisplayName(PrefsUtil.getPayWayDisplayName(payWay.getName()));
                    payWay.setLogoResId(PrefsUtil.getPayWayLogoResId(payWay.getName()));
                    payWays.add(payWay);
                }
            }
        }
        LogUtil2.debug(TAG, "way List:" + payWays);

        // The adapter shows payWays itself, so list positions in onItemClick match payWays
        // indices.
        adapter = new PayWayAdp(getContext(), payWays);
        wayLv.setAdapter(adapter);

        // An explicit selectedWay wins even if it is not in the list. Otherwise the first entry is
        // preselected, and an empty list gets no selection.
        if (!TextUtils.isEmpty(this.selectedWay)) {
            adapter.setSelectWay(selectedWay);
        } else {
            if (payWays.size() > 0) {
                PayWay payWay = payWays.get(0);
                if (payWay != null) {
                    adapter.setSelectWay(payWay.getName());
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing list leaves wayNames empty, so no pay ways are shown.
            ArrayList<String> payWayList = (ArrayList<String>) arguments.getSerializable(PayKfjsqWaySelectFrag.payListKey);
            if (payWayList != null)
                this.wayNames.addAll(payWayList);
            this.selectedWay = arguments.getString(PayKfjsqWaySelectFrag.selectedWayKey);
            this.place = arguments.getString(PayKfjsqWaySelectFrag.placeKey);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frag_select_pay_way);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);  // 添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;  // 底部
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  // 宽度持平
        window.setAttributes(lp);

        // init must run first because configureButtons uses the confirmButton that init finds.
        init(dialog);
        configureButtons(dialog, this.place);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checked against payWays, the same list the adapter shows.
        if (position >= 0 && position < this.payWays.size()) {
            PayWay payWay = this.payWays.get(position);
            this.adapter.setSelectWay(payWay.getName());
            // Returns the name and display name, then closes.
            if (PLACE_STORE.equalsIgnoreCase(place)) {  //购点时直接返回支付方式
                if (listener != null)
                    listener.onWaySelected(payWay.getName(), payWay.getDisplayName());
                dismiss();
            } else if (PLACE_VIP.equalsIgnoreCase(place)) {  //如果点击支付方式是购买vip时
                // The choice is saved under "buy_vip_select_way". Nothing is reported until
                // confirm is pressed.
                this.adapter.setSelectWay(payWay.getName());
                PrefsUtil.putString(getContext(), "buy_vip_select_way", payWay.getName());

                confirmButton.setClickable(true);
                confirmButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cl3ebfa6));
            }
        }
    }


    /**
     * pay way select listener
     */
    public  static interface WaySelectListener {
        void onWaySelected(String wayName, String wayDisplayName);
    }

    /**
     * Only set through setWaySelectListener and not kept in the arguments. While it is null, taps
     * and confirm only change the selection or close the dialog.
     */
    private  WaySelectListener listener;

    /**
     * strWay is the place, PLACE_STORE or PLACE_VIP, matched ignoring case.
     */
    public static PayKfjsqWaySelectFrag newInstance(ArrayList<String> payWays, String selectedWayName, String strWay) {
        LogUtil2.debug(TAG, "payWays:"+payWays);
        Bundle arguments = new Bundle();
        arguments.putSerializable(PayKfjsqWaySelectFrag.payListKey, payWays);
        arguments.putString(PayKfjsqWaySelectFrag.selectedWayKey, selectedWayName);
        arguments.putString(PayKfjsqWaySelectFrag.placeKey, strWay);

        PayKfjsqWaySelectFrag selectPayWayFrag = new PayKfjsqWaySelectFrag();
        selectPayWayFrag.setArguments(arguments);
        return selectPayWayFrag;
    }


    /**
     * An empty or unknown place leaves cancel and confirm as the layout defines them, and taps
     * then only highlight an item.
     */
    private void configureButtons(Dialog dialog, String place) {
        if (!TextUtils.isEmpty(place)) {
            View cancel = dialog.findViewById(R.id.id_iv_cancel_select);
            if (PLACE_STORE.equalsIgnoreCase(place)) { //购点时不要底部的部分
                cancel.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
            } else if (PLACE_VIP.equalsIgnoreCase(place)) { //购买vip时底部部分都有
                cancel.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(cancelClickListener);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setOnClickListener(confirmClickListener);

                confirmButton.setClickable(true);
                confirmButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cl3ebfa6));
            }
        }
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Sends the adapter's current selection with an empty display name, unlike store mode. Always
     * closes, even with no listener.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                String selectWay = PayKfjsqWaySelectFrag.this.adapter.getSelectWayName();
                listener.onWaySelected(selectWay, "");
            }
            dismiss();
        }
    };

    public void setWaySelectListener(WaySelectListener listener){
        this.listener = listener;
    }
}
