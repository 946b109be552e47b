package cc.oasis.minor1.KfjsqUI.discovery;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.DiscoveryFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Discovery screen with one DiscoveryKfjsqFragment per title in a ViewPager, and tabs that follow
 * the pager.
 */
public class FindKfjsqActivity extends KfjsqBaseActivity implements View.OnClickListener {
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private boolean dataLoaded = false;
	/**
	 * Each title is both a tab label and that page's fragment argument, and this order sets the
	 * tab order.
	 */
	private String[] titles = new String[]{"头条", "社会", "国内", "国际", "娱乐", "体育", "军事", "科技", "财经", "时尚"};
	private TabLayout.OnTabSelectedListener tabListener = new DiscoveryTabListener(this);
    private ViewPager.OnPageChangeListener pageListener = new DiscoveryPageListener(this);

	private void initView() {
		this.tabLayout = (TabLayout) this.findViewById(R.id.discovery_tablayout);
		this.viewPager = (ViewPager) this.findViewById(R.id.discovery_viewpager);
		// set title
		TextView tv = (TextView) this.findViewById(R.id.actionbar_title);
		tv.setText(R.string.main_tab_find);
		this.findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
	}

	private void setupPager() {
		List<Fragment> fragmentList = new ArrayList<>();
		for (String title : this.titles) {
			fragmentList.add(DiscoveryKfjsqFragment.newInstance(title));
		}
		DiscoveryFragmentAdapter fragmentAdapter = new DiscoveryFragmentAdapter(
			this.getSupportFragmentManager(), this.titles, fragmentList);
		this.viewPager.setAdapter(fragmentAdapter);
		// Called after setAdapter so the tabs are built from the adapter's pages.
		this.tabLayout.setupWithViewPager(viewPager);
	}

	private void bindListeners() {
		this.tabLayout.addOnTabSelectedListener(this.tabListener);
		this.viewPager.addOnPageChangeListener(this.pageListener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back_btn) {
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.aty_discovery);
		this.initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pager and listeners are built only on the first onResume. Later resumes would
		// otherwise create fresh fragments and add the listeners again.
		if (!this.dataLoaded) {
			this.setupPager();
			this.bindListeners();
			this.dataLoaded = true;
		}
	}

}
