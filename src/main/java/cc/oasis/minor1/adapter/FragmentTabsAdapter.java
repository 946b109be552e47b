/*
 * Serves a fixed list of fragments to a ViewPager, each page titled from a parallel array.
 */
package cc.oasis.minor1.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentTabsAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    private List<Fragment> fragments;

    public FragmentTabsAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as there are fragments, since it is indexed by the
        // same positions.
        return titles[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁页面
    }
}
