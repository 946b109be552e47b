/*
 * Shown after a payment and offers two exits, both of which close this screen. One opens the paid
 * order and the other opens the membership page through SpeedinRouter. The order id comes from the
 * "orderId" extra and defaults to 0 when that extra is absent.
 */
package cc.oasis.minor1.KfjsqUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqUI.shop.OrderKfjsqDetailAty;
import cc.oasis.minor1.KfjsqUI.shop.OrderListKfjsqActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class PayConfirmActivity extends KfjsqBaseActivity {
    private long orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_confirm);
        orderId = getIntent().getLongExtra("orderId", 0);
        findViewById(R.id.id_pay_finish).setOnClickListener(new View.OnClickListener() {
            @TutorDataInstrumented
            @Override
            public void onClick(View v) {
                navigateAfterPay(PayConfirmActivity.this.orderId);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.id_pay_again).setOnClickListener(new View.OnClickListener() {
            @TutorDataInstrumented
            @Override
            public void onClick(View v) {
                openVipPage();
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    public void navigateAfterPay(long orderId) {
        Intent intent = new Intent();
        if (orderId <= 0) {
            intent.setClass(this, OrderListKfjsqActivity.class);
        } else {
            intent.putExtra("MessageInfo", "speedin" + "://orderdetail?orderId=" + orderId);
            intent.setClass(this, OrderKfjsqDetailAty.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }


    /**
     * Passes the application context and the vip scheme to the router, then finishes this screen
     * right after the request.
     */
    public void openVipPage() {
        Context appContext = getApplicationContext();
        String schema = "speedin" + "://myVip?page=vip";
        SpeedinRouter.openScheme(appContext, schema);
        finish();
    }

}
