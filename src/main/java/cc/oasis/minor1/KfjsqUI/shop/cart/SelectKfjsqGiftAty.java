/*
 * Lets the user choose which free gifts of one cart group to keep, working from the Cart handed
 * over by start. initViews takes the cart's gift goods into goodsList and records which ones were
 * already selected on entry. GiftSelectAdapter flips each gift's selected flag in place and calls
 * updateSelectedCount, which recounts the selection and shows it against maxFreebie. Confirming
 * compares that count with maxFreebie and either warns or calls finishWithResult, which returns a
 * result only if the selection differs from the one on entry. The back key and back button ask for
 * confirmation first and then close without a result.
 */
package cc.oasis.minor1.KfjsqUI.shop.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import android.content.Context;
import android.widget.ImageView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Cart;
import cc.oasis.minor1.KfjsqEntity.CartGoods;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import com.bumptech.glide.Glide;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectKfjsqGiftAty extends KfjsqBaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * The adapter shows and toggles the objects in this same list, so after taps it holds the
     * current selection and is also what gets sent back.
     */
    private ArrayList<CartGoods> goodsList = new ArrayList<>();
    private TextView selectedDescText;
    /**
     * Stays 0 when the cart is missing or has no goods, because initViews then skips the
     * assignment.
     */
    private int maxFreebie;
    private com.zhy.adapter.recyclerview.CommonAdapter adapter;
    private Cart cart;
    private int selectedCount;
    public static final String EXTRA_CART = "PARAM_CART";
    public static final String EXTRA_GOODS_LIST = "param_goods_list";
    public static final String EXTRA_SALES_PROMOTION = "param_sales_pomotion";
    /**
     * Ids of the gifts that were selected when the screen opened; finishWithResult compares the
     * current flags against this list to detect a change.
     */
    private List<Long> selectedGoodsIds = new ArrayList<>();

    private void showCancelDialog() {
        new KfjsqCommonDlg(this)
                .setTitleText(getString(R.string.gift_select_cancel_note), false)
                .setConfirmText(getString(R.string.gift_select_confirm))
                .setCancelText(getString(R.string.gift_select_wait))
                .setSureClickListener(new CancelSureListener(this))
                .show();
    }

    final void finishWithResult() {
        // 检查赠品的选择是否有变化
        boolean isChange = false;
        for (CartGoods temp : goodsList) {
            // A gift counts as changed when it is selected now but its id was not selected on
            // entry, or the reverse. Example: entry ids {5}; the user clears gift 5 and picks gift
            // 7, and the loop stops at the first of these it reaches.
            if (temp.isSelected() ? !selectedGoodsIds.contains(temp.getGoodsId())
                    : selectedGoodsIds.contains(temp.getGoodsId())) {
                isChange = true;
                break;
            }
        }
        if (isChange) {
            Intent data = new Intent();
            // The whole gift list goes back, unchanged gifts included, so the caller sees every
            // gift's final flag.
            data.putExtra(EXTRA_GOODS_LIST, goodsList);
            // cart is only read here when a change was found, and a change needs a non-empty
            // goodsList, which initViews fills only when cart is not null.
            data.putExtra(EXTRA_SALES_PROMOTION, cart.getPromotionId());
            setResult(RESULT_OK, data);
            finish();
        } else {
            finish();
        }

    }

    private void confirmSelection() {
        KfjsqCommonDlg dlg = new KfjsqCommonDlg(this);
        // Example with maxFreebie 2: one pick shows the "fewer" note, and confirming it still
        // returns through finishWithResult. Three picks show the "more" note, which only closes.
        // Exactly two returns at once.
        if (this.selectedCount < maxFreebie) {         // 选择的小于允许的
            dlg.setTitleText(getString(R.string.gift_select_less), false)
                    .setConfirmText(getString(R.string.common_confirm))
                    .setCancelText(getString(R.string.gift_select_wait))
                    .setSureClickListener(new LessSelectListener(this));
            dlg.show();
        } else if (this.selectedCount > maxFreebie) {      // 选择的超过允许的
            dlg.setTitleText(getString(R.string.gift_select_more), false)
                    .setConfirmText(getString(R.string.common_ok))
                    .setSureClickListener(new MoreSelectListener(this, dlg));
            dlg.show();
        } else {
            finishWithResult();
        }
    }

    private void initViews() {
        // 获取购物车信息
        cart = (Cart) getIntent().getSerializableExtra(EXTRA_CART);
        // With no cart or no goods the list stays empty and maxFreebie stays 0, so the screen
        // shows an empty list and "0 of 0".
        if (cart != null && cart.getGoods() != null && cart.getGoods().size() > 0) {
            maxFreebie = cart.getMaxFreebie();
            // 赠品列表
            for (CartGoods item : cart.getGoods()) {
                // Only goods flagged as present (gifts) are offered; the group's paid goods are
                // left out.
                if (item.getPresent()) {
                    goodsList.add(item);
                    if (item.isSelected()) {
                        selectedGoodsIds.add(item.getGoodsId());
                    }
                }
            }
        }
        Logger.log(className, "赠品列表" + goodsList);
        selectedDescText = (TextView) findViewById(R.id.id_tv_selected_desc);
        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.gift_select_title));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.id_recycler_gift);
        recyclerView.setLayoutManager(layoutManager);

        // 初始化adapter
        initAdapter();
        recyclerView.setAdapter(adapter);
        // Must run after selectedDescText is looked up, because it writes the initial count into
        // that view.
        updateSelectedCount();

        findViewById(R.id.id_confirm_gift_select).setOnClickListener(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void initAdapter() {
        adapter = new GiftSelectAdapter(this, this, R.layout.item_gift_select, goodsList);

    }

    /**
     * 更新选中的数据
     */
    final void updateSelectedCount() {
        int count = 0;
        if (goodsList.size() > 0) {
            for (CartGoods temp : goodsList) {
                if (temp.isSelected()) {
                    count++;
                }
            }
        }
        selectedCount = count;
        // The format receives the allowed count first and the selected count second, both as
        // strings.
        selectedDescText.setText(String.format(getString(R.string.gift_select), String.valueOf(maxFreebie), String.valueOf(selectedCount)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                showCancelDialog();
                break;
            case R.id.id_confirm_gift_select:
                confirmSelection();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_select_gift);
        initViews();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not reach super; it only opens the cancel dialog, and the screen
        // closes from that dialog's confirm.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The caller gets the outcome in onActivityResult under selectCode.
     */
    public static void start(Activity context, Cart item, int selectCode) {
        Intent intent = new Intent(context, SelectKfjsqGiftAty.class);
        intent.putExtra(EXTRA_CART, item);
        context.startActivityForResult(intent, selectCode);
    }

    /** Leaving without a change: the screen closes. */
    static final class CancelSureListener implements KfjsqCommonDlg.onSureClickListener {
        private final SelectKfjsqGiftAty activity;

        CancelSureListener(SelectKfjsqGiftAty activity) {
            this.activity = activity;
        }

        @Override
        public void onSure(String str) {
            // Closes without setting a result, so the caller receives RESULT_CANCELED and keeps
            // its cart as it was.
            activity.finish();
        }
    }

    /** Fewer gifts than allowed were picked, and that is confirmed. */
    static final class LessSelectListener implements KfjsqCommonDlg.onSureClickListener {
        private final SelectKfjsqGiftAty activity;

        LessSelectListener(SelectKfjsqGiftAty activity) {
            this.activity = activity;
        }

        @Override
        public void onSure(String str) {
            activity.finishWithResult();
        }
    }

    /** Too many gifts: the note closes and the user picks again. */
    static final class MoreSelectListener implements KfjsqCommonDlg.onSureClickListener {
        private final KfjsqCommonDlg dialog;

        MoreSelectListener(SelectKfjsqGiftAty activity, KfjsqCommonDlg dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onSure(String str) {
            // Only the note closes; the selection is left as it is, so the user can adjust it and
            // confirm again.
            dialog.dismiss();
        }
    }

    /** The gifts of the promotion; a tap picks or drops one. */
    static final class GiftSelectAdapter extends CommonAdapter<CartGoods> {
        private final SelectKfjsqGiftAty activity;

        GiftSelectAdapter(Context context, SelectKfjsqGiftAty activity, int layoutId, List<CartGoods> gifts) {
            super(context, layoutId, gifts);
            this.activity = activity;
        }

        @Override
        protected void convert(ViewHolder holder, final CartGoods gift, int position) {
            holder.setText(R.id.id_tv_gift_name, gift.getName());
            holder.setImageResource(R.id.id_iv_gift_check,
                    gift.isSelected() ? R.drawable.check_box_checked : R.drawable.check_box_normal);
            try {
                Glide.with(mContext).load(gift.getImageUrl()).into((ImageView) holder.getView(R.id.id_iv_gift_icon));
            } catch (Exception e) {
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes the shared CartGoods object in goodsList, redraws all rows so the
                    // check image follows, then recounts so confirmSelection sees the new total.
                    gift.setSelected(!gift.isSelected());
                    notifyDataSetChanged();
                    activity.updateSelectedCount();
                }
            });
        }
    }

}
