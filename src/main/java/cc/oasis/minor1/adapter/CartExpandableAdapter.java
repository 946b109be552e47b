/*
 * Drives an expandable list whose groups are Cart objects and whose children are their CartGoods.
 * A row's check box reads one of two states: in edit mode the adapter's own checkedCartIds set,
 * otherwise the goods' isSelected flag. The adapter never changes that flag; it only reports the
 * requested value through OnSelectionChangeListener. Count, spec and gift actions go out through
 * OnCartChangeListener. Toggling a mark, or calling setAllChecked, redraws the list and reports
 * the new mark count.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.Cart;
import cc.oasis.minor1.KfjsqEntity.CartGoods;
import cc.oasis.minor1.KfjsqEntity.Property;
import cc.oasis.minor1.R;
import cc.oasis.minor1.viewKfjsq.NumberKfjsqButton;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The cart: one group per promotion (its title, and a gift link when the promotion offers gifts),
 * one row per goods with its check box, name, spec, price and count. Gifts show without a check
 * box or count. In edit mode the check boxes are local marks for deleting; otherwise they are the
 * goods' selection for the order.
 */
public class CartExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * These are the data-changing actions a row can ask for; the adapter only forwards them and
     * changes no cart data itself.
     */
    public interface OnCartChangeListener {
        void onCountChange(Cart cart, CartGoods goods, int count);

        void onEditSpec(CartGoods goods);

        void onSelectGifts(Cart cart);
    }

    public interface OnSelectionChangeListener {
        /** Normal mode: the goods' selection is to change to selected. */
        void onSelectionChange(Cart cart, CartGoods goods, boolean selected);

        /** Edit mode: the number of goods marked for deleting. */
        void onCheckedCountChange(int checkedCount);
    }

    private final Context context;
    private final List<Cart> carts;
    /**
     * Holds the cart ids of goods marked in edit mode. Gifts are never added, and the set is
     * emptied on every setEditMode call.
     */
    private final Set<Long> checkedCartIds = new HashSet<>();
    private boolean editMode;
    private OnCartChangeListener cartChangeListener;
    private OnSelectionChangeListener selectionChangeListener;

    public CartExpandableAdapter(Context context, List<Cart> carts) {
        this.context = context;
        this.carts = carts;
    }

    public void setOnCartChangeListener(OnCartChangeListener listener) {
        this.cartChangeListener = listener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    /**
     * No notifyDataSetChanged is called here, so rows keep showing the old mode until the list is
     * redrawn.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        checkedCartIds.clear();
    }

    /** Edit mode: marks every goods (not gifts) for deleting, or none. */
    public void setAllChecked(boolean checked) {
        // The set is cleared first, so false leaves no marks and true rebuilds the set without
        // leftovers from goods no longer in carts.
        checkedCartIds.clear();
        if (checked) {
            for (Cart cart : carts) {
                // A cart with a null goods list has nothing to mark, which matches
                // getChildrenCount returning zero for it.
                if (cart.getGoods() == null) {
                    continue;
                }
                for (CartGoods goods : cart.getGoods()) {
                    if (!isGift(goods)) {
                        checkedCartIds.add(goods.getCartId());
                    }
                }
            }
        }
        // The list is redrawn first, then the size is reported; for example, 3 goods plus 1 gift
        // with everything marked reports 3.
        notifyDataSetChanged();
        if (selectionChangeListener != null) {
            selectionChangeListener.onCheckedCountChange(checkedCartIds.size());
        }
    }

    /** The goods marked for deleting in edit mode. */
    public List<CartGoods> getCheckedGoods() {
        // The list is built fresh from carts on each call, in group order and then row order, so
        // ids whose goods are gone from the lists are not returned.
        List<CartGoods> list = new ArrayList<>();
        for (Cart cart : carts) {
            if (cart.getGoods() == null) {
                continue;
            }
            for (CartGoods goods : cart.getGoods()) {
                if (!isGift(goods) && checkedCartIds.contains(goods.getCartId())) {
                    list.add(goods);
                }
            }
        }
        return list;
    }

    public static boolean isGift(CartGoods goods) {
        // getPresent is a Boolean. A null value counts as not a gift, and the null check stops
        // unboxing from throwing.
        return goods.getPresent() != null && goods.getPresent();
    }

    @Override
    public int getGroupCount() {
        return carts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null goods list gives zero rows, so getChild is never asked for a row of that group.
        List<CartGoods> goods = carts.get(groupPosition).getGoods();
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Cart getGroup(int groupPosition) {
        return carts.get(groupPosition);
    }

    @Override
    public CartGoods getChild(int groupPosition, int childPosition) {
        return carts.get(groupPosition).getGoods().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions and hasStableIds is false, so the list does not rely on ids
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getCartId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView may be a recycled row, so every text, visibility and listener below is set
        // on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cart_group, parent, false);
        }
        final Cart cart = getGroup(groupPosition);
        TextView title = (TextView) convertView.findViewById(R.id.id_tv_cart_promotion_title);
        TextView giftLink = (TextView) convertView.findViewById(R.id.id_tv_cart_select_gift);
        // The title and description are joined by a space; for example, "Buy 2" and "get 1 free"
        // give "Buy 2 get 1 free". A null title with an empty description gives "", which hides
        // the title.
        String text = cart.getPromotionTitle() == null ? "" : cart.getPromotionTitle();
        if (!TextUtils.isEmpty(cart.getPromotionDesc())) {
            text = text + " " + cart.getPromotionDesc();
        }
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // The link shows only outside edit mode, for a triggered promotion that offers gifts. With
        // maxFreebie 2 and triggered it shows; maxFreebie 0 or edit mode hides it.
        boolean gifts = cart.getMaxFreebie() > 0 && cart.isTriggered() && !editMode;
        giftLink.setVisibility(gifts ? View.VISIBLE : View.GONE);
        // The listener is set on every bind, even when the link is hidden, so a recycled view
        // calls back with this group's cart.
        giftLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartChangeListener != null) {
                    cartChangeListener.onSelectGifts(cart);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cart_goods, parent, false);
        }
        final Cart cart = getGroup(groupPosition);
        final CartGoods goods = getChild(groupPosition, childPosition);
        final boolean gift = isGift(goods);
        ImageView check = (ImageView) convertView.findViewById(R.id.id_iv_cart_check);
        TextView name = (TextView) convertView.findViewById(R.id.id_tv_cart_goods_name);
        TextView spec = (TextView) convertView.findViewById(R.id.id_tv_cart_goods_spec);
        TextView price = (TextView) convertView.findViewById(R.id.id_tv_cart_goods_price);
        NumberKfjsqButton number = (NumberKfjsqButton) convertView.findViewById(R.id.id_cart_goods_num);

        name.setText(goods.getName());
        spec.setText(specText(goods));
        // Gift text outranks the stock check, which outranks the price, so an out-of-stock gift
        // still reads as a gift.
        if (gift) {
            price.setText(context.getString(R.string.gift_select_title));
        } else if (!goods.isInventory()) {
            price.setText(context.getString(R.string.goods_no_stock));
        } else {
            price.setText(context.getString(R.string.common_currency) + " " + goods.getPrice());
        }
        // Any exception from Glide is swallowed so the row still binds; the icon then keeps
        // whatever it showed before.
        try {
            Glide.with(context).load(goods.getImageUrl()).into((ImageView) convertView.findViewById(R.id.id_iv_cart_goods_icon));
        } catch (Exception e) {
        }

        // Only status 1 on the group counts as valid. Rows in any other status get no count
        // control and no spec tap, and in normal mode no selection tap either.
        boolean valid = cart.getCartGoodsStatus() == 1;
        // Edit mode shows the local marks; normal mode shows the goods' own selection.
        boolean checked = editMode ? checkedCartIds.contains(goods.getCartId()) : goods.isSelected();
        // INVISIBLE rather than GONE keeps the check box's space on gift rows.
        check.setVisibility(gift ? View.INVISIBLE : View.VISIBLE);
        check.setImageResource(checked ? R.drawable.check_box_checked : R.drawable.check_box_normal);
        // Gifts get no listener at all. Non-valid goods get one only in edit mode, so a cart with
        // status 2 can be marked in edit mode but not selected in normal mode.
        check.setOnClickListener(gift || (!valid && !editMode) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // remove returns false when the id was not marked, so one tap toggles: a
                    // marked id is removed, and an unmarked one is added.
                    if (!checkedCartIds.remove(goods.getCartId())) {
                        checkedCartIds.add(goods.getCartId());
                    }
                    notifyDataSetChanged();
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onCheckedCountChange(checkedCartIds.size());
                    }
                } else if (selectionChangeListener != null) {
                    // The requested opposite of the current flag is reported. The box changes only
                    // after the data changes and the list is redrawn.
                    selectionChangeListener.onSelectionChange(cart, goods, !goods.isSelected());
                }
            }
        });

        // INVISIBLE keeps the count control's space on gift and non-valid rows.
        number.setVisibility(gift || !valid ? View.INVISIBLE : View.VISIBLE);
        // The old listener, possibly bound to another goods on a recycled row, is removed first,
        // so any callback during setCurrentNumber goes nowhere.
        number.setNumChangeListener(null);
        number.setCurrentNumber(goods.getCount());
        number.setNumChangeListener(new NumberKfjsqButton.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int num) {
                if (cartChangeListener != null) {
                    cartChangeListener.onCountChange(cart, goods, num);
                }
            }
        });
        // Spec editing follows the same rule as the count: no tap for gifts or non-valid goods.
        spec.setOnClickListener(gift || !valid ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartChangeListener != null) {
                    cartChangeListener.onEditSpec(goods);
                }
            }
        });
        return convertView;
    }

    /** The chosen option of each property, e.g. "Black 64GB". */
    private static String specText(CartGoods goods) {
        // Joins the non-empty option values with single spaces; for example, "Black", "" and
        // "64GB" give "Black 64GB". A space is added only before a value that is not the first,
        // and null properties give "".
        StringBuilder text = new StringBuilder();
        if (goods.getProperties() != null) {
            for (Property property : goods.getProperties()) {
                if (!TextUtils.isEmpty(property.getShowValue())) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append(property.getShowValue());
                }
            }
        }
        return text.toString();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every row reports as selectable; the actions handled here come from the check box, count
        // control and spec views.
        return true;
    }
}
