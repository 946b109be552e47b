package cc.oasis.minor1.KfjsqUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.viewKfjsq.KfjsqRewardDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 奖励弹窗中转Activity
 */

public class KfjsqRewardDialogActivity extends KfjsqBaseActivity{
    /**
     * Starts this activity only to show the reward dialog. NEW_TASK lets callers start it from a
     * non-activity context.
     */
    public static void start(Context context,ArrayList<Coupon> coupons,KfjsqRewardDialog.DialogType type){
        Intent starter = new Intent(context,KfjsqRewardDialogActivity.class);
        starter.putExtra("params_coupon",coupons);
        starter.putExtra("param_coupon_type",type);
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRewardDialog();
    }


    private void showRewardDialog() {
        // The extra keys must match those written in start(). The type may be null if none was
        // passed.
        ArrayList<Coupon> coupons = (ArrayList<Coupon>) getIntent().getSerializableExtra("params_coupon");
        KfjsqRewardDialog.DialogType type = (KfjsqRewardDialog.DialogType) getIntent().getSerializableExtra("param_coupon_type");
        if(coupons == null || coupons.size() <= 0) {
            //如果没有任何奖励数据，则直接退出即可
            finish();
            return;
        }
        // The dialog receives a List built from the extra's contents.
        List<Coupon> rewards = new ArrayList<Coupon>();
        rewards.addAll(coupons);
        new KfjsqRewardDialog(this).setRewardData(rewards).setType(type).setReWardDailogLisener(new RewardDialogCallback(KfjsqRewardDialogActivity.this)).show();
    }
}
