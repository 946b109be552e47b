/*
 * Coupon picker like the single-choice screen, with an extra "not use" view that clears the
 * selection and returns no coupon. onCreate decodes the "couponListJson" extra and finds the row
 * matching the "selectCoupon" id. init then wires the list, the back arrow and the not-use view.
 * Every exit calls setResult first, so the caller gets result code 1 each time. That result
 * carries a "RESULT" JSON coupon when a row is selected, and no RESULT extra after not-use or when
 * nothing matched.
 */
package cc.oasis.minor1.KfjsqUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.TicketsLVAdapter;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.List;

public class KfjsqSelectCouponActivity2 extends KfjsqBaseActivity implements TicketsLVAdapter.ShareClickListener, View.OnClickListener {
    /**
     * Position in coupons of the current pick. -1 is the "no coupon" state, reached both from the
     * not-use view and from a preselected id that matches no coupon.
     */
    private int selectedIndex = -1;
    private List<Coupon> coupons;
    private TicketsLVAdapter adapter;
    private long selectedCouponId = -1;

    private void init() {
        TextView titleTxt = findViewById(R.id.actionbar_title);
        titleTxt.setText(getString(R.string.select_coupon));
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        ListView listView = findViewById(R.id.id_select_coupon_list_view);
        adapter = new TicketsLVAdapter(this, coupons, 2, 0, true, this);
        adapter.setSelectPosition(selectedIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @TutorDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap saves the position, refreshes the check mark, publishes the result and
                // closes the screen in one step.
                selectedIndex = position;
                adapter.setSelectPosition(selectedIndex);
                adapter.notifyDataSetChanged();
                setResult();
                KfjsqSelectCouponActivity2.this.finish();
                TutorDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // Uses this activity as its listener, and onClick tells it apart from the back arrow by
        // view id.
        TextView tvNotUse = findViewById(R.id.id_not_use_coupon);
        tvNotUse.setOnClickListener(this);
    }

    /**
     * Returns the position of the first coupon whose id equals couponId. A null or empty list, or
     * no match, gives -1. With ids [3, 5] and couponId 5 the result is 1.
     */
    private int findCouponIndex(long couponId, List<Coupon> coupons) {
        int index = -1;
        if (coupons != null && coupons.size() > 0) {
            for (int i = 0; i < coupons.size(); i++) {
                if (coupons.get(i).getId() == couponId) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }


    @Override
    public void onBackPressed() {
        setResult();
        super.onBackPressed();
    }

    @Override
    public void onShareClick(Coupon coupon) {

    }

    @Override
    public void onUseNowClick(int position) {

    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_back_btn) {
            setResult();
            finish();
        } else if (id == R.id.id_not_use_coupon) {
            // Resetting to -1 before setResult makes the result Intent carry no RESULT extra,
            // which is how declining a coupon reaches the caller.
            selectedIndex = -1;
            adapter.setSelectPosition(selectedIndex);
            adapter.notifyDataSetChanged();
            setResult();
            finish();
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tickets_2);
        final Intent intent = getIntent();
        String couponListJson = intent.getStringExtra("couponListJson");
        selectedCouponId = intent.getLongExtra("selectCoupon", -1);
        if (couponListJson != null) {
            coupons = JsonUtil.jsonToList(couponListJson, Coupon[].class);
        }
        // Computed before init because init hands selectedIndex to the adapter when it builds it.
        selectedIndex = findCouponIndex(selectedCouponId, coupons);
        init();
    }

    /**
     * Reads selectedIndex at call time. Pressing back after a preselected coupon still returns
     * that coupon, while not-use returns none.
     */
    public void setResult() {
        Intent intent = new Intent(this, KfjsqSelectCouponActivity2.class);
        if (selectedIndex >= 0) {
            intent.putExtra("RESULT", JsonUtil.toJson(coupons.get(selectedIndex)));
        }
        setResult(1, intent);
    }
}
