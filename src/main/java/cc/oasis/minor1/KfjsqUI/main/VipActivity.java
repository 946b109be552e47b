/*
 * Hosts the VIP tabs in a single container, adding the tab fragment only on first creation because
 * a restored state already holds it, and asks the server to refresh the user's identity on every
 * resume.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;

public class VipActivity extends KfjsqBaseActivity {

    /**
     * Fetched once when the activity object is built and reused in onCreate.
     */
    private final FragmentManager fmManager = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        if (savedInstanceState != null) return;
        FragmentTransaction transaction = fmManager.beginTransaction();
        TabVipFragment tabHListFragment = TabVipFragment.newInstance(true);
        transaction.add(R.id.vip_frame, tabHListFragment);
        transaction.commitAllowingStateLoss();
        transaction.show(tabHListFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ServerApi().refreshUserIdentity(32, getApplicationContext(), null);
    }
}
