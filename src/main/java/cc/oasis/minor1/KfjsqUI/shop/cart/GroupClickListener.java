package cc.oasis.minor1.KfjsqUI.shop.cart;

import android.view.View;
import android.widget.ExpandableListView;

/** The promotion groups stay open: a tap on a group header does not collapse it. */
class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    GroupClickListener(ShopKfjsqCartActivity activity) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
