/*
 * Holds a fixed set of fragments for a pager, one page per fragment, in the given order.
 */
package cc.oasis.minor1.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LinesViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public LinesViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The fragments are copied into this adapter's own list, so later changes to the caller's
        // list do not change the pages.
        this.fragments.addAll(fragments);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
