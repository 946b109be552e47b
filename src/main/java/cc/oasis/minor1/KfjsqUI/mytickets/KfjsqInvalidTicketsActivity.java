package cc.oasis.minor1.KfjsqUI.mytickets;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;

/**
 * The coupons of one type (extra KfjsqTicketsListFragment.TICKET_TYPE_KEY, 2 or 3) that can no
 * longer be used: the used ones (status 1) on the first tab, the expired ones (status -1) on the
 * second.
 */
public class KfjsqInvalidTicketsActivity extends KfjsqBaseActivity implements View.OnClickListener,
        KfjsqTicketsListFragment.TicketsCallback {

    private static final int STATUS_USED = 1;
    private static final int STATUS_INVALID = -1;

    private ViewPager viewPager;
    private TextView usedTab;
    private TextView invalidTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytickets);
        int ticketType = getIntent().getIntExtra(KfjsqTicketsListFragment.TICKET_TYPE_KEY, 2);

        TextView title = findViewById(R.id.actionbar_title);
        title.setText(getString(ticketType == 3 ? R.string.coupon_invalid_look_1 : R.string.coupon_invalid_look_0));
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.action_bar_right).setVisibility(View.GONE);
        findViewById(R.id.id_tv_overdue).setVisibility(View.GONE);
        findViewById(R.id.tickets_empty_loading).setVisibility(View.GONE);

        usedTab = findViewById(R.id.id_tab_vip);
        usedTab.setText(getString(R.string.coupon_status_used));
        usedTab.setOnClickListener(this);
        invalidTab = findViewById(R.id.id_tab_svip);
        invalidTab.setText(getString(R.string.coupon_status_invalid));
        invalidTab.setOnClickListener(this);

        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(KfjsqTicketsListFragment.newInstance(ticketType, STATUS_USED));
        fragments.add(KfjsqTicketsListFragment.newInstance(ticketType, STATUS_INVALID));
        viewPager = findViewById(R.id.id_tickets_viewpager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void selectTab(int position) {
        usedTab.setSelected(position == 0);
        invalidTab.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_btn) {
            finish();
        } else if (v == usedTab) {
            viewPager.setCurrentItem(0);
        } else if (v == invalidTab) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onCountChanged(int ticketType, int count) {
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onExchanged() {
        new ServerApi().refreshUserIdentity(7, getApplicationContext(), null);
    }

    @Override
    public void onError(int code) {
        showServerStatusError(code);
    }
}
