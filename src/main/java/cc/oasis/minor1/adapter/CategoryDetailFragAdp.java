/*
 * Backs a pager with one page per fragment, using the category at the same index for each page
 * title. getCount follows only the fragment list, so the category list must be at least as long,
 * or getPageTitle throws for the missing index.
 */
package cc.oasis.minor1.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cc.oasis.minor1.KfjsqEntity.Category;

import java.util.List;

public class CategoryDetailFragAdp extends FragmentStatePagerAdapter {

    private List<Category> categories;
    private List<Fragment> fragments;

    public CategoryDetailFragAdp(FragmentManager fm, List<Category> categories, List<Fragment> fragments) {
        super(fm);
        this.categories = categories;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null category or a null name gives an empty tab title.
        Category category = categories.get(position);
        if (category != null && category.getName() != null) {
            return category.getName();
        } else {
            return "";
        }
    }

    /**
     * The empty body skips the base class's handling, so a fragment is not removed when its page
     * leaves the pager's range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
