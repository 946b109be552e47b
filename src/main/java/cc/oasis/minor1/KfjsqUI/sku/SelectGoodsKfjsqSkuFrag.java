/*
 * Shows a bottom dialog where the user picks one value for each single-select property and a
 * quantity, then reports the chosen SKU to a listener. newInstance packs the properties, SKUs,
 * starting SKU, quantity and image URL into arguments. onCreate unpacks them and groups the
 * properties into adapter items; onCreateDialog builds the window and calls init, which wires the
 * property adapter, the quantity footer and the price text. Two nested handlers write the
 * adapter's resolved SKU and the quantity back into package-private fields, which onClick and
 * onDismiss pass to the listener. A selectedSkuId above zero marks a complete selection
 * throughout.
 */
package cc.oasis.minor1.KfjsqUI.sku;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.Property;
import cc.oasis.minor1.KfjsqEntity.Sku;
import cc.oasis.minor1.KfjsqUI.shop.SelectCountryKfjsqFrag;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.KfjsqSingleSelectProperty;
import cc.oasis.minor1.viewKfjsq.NumberKfjsqButton;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectGoodsKfjsqSkuFrag extends DialogFragment implements View.OnClickListener {
	
	static final String TAG = SelectCountryKfjsqFrag.class.getSimpleName();

	private static final String KEY_SELECTED_NUM = "arg_selected_num";
	private static final String KEY_SELECTED_SKU = "arg_selected_sku";
	private static final String KEY_PROPERTIES = "arg_properties";
	private static final String KEY_SKUS = "arg_skus";
	private static final String KEY_GOODS_URL = "arg_goods_url";

	private LinearLayout contentLayout;
	private RecyclerView recyclerView;
	private RecyclerView skuRecycler;
	TextView selectedDescText;
	private ImageView goodsImage;
	TextView priceText;
	private TextView confirmText;
	private KfjsqPropertyAdp propertyAdapter;

	private View numberLayout;
	private NumberKfjsqButton numberButton;

	private OnSkuSelectListener listener;

	/**
	 * Zero means no complete SKU is resolved, and both confirm and dismiss report only when it is
	 * positive; only PropertySelectHandler changes it.
	 */
	long selectedSkuId;
	int selectedNum = 1;
	/**
	 * Snapshot from the arguments for hasChanges; it stays 0 when there is no starting SKU or its
	 * id is not positive.
	 */
	private long initialSkuId;
	private int initialNum = 1;

	private String goodsUrl;
	Sku selectedSku;
	private List<Sku> skuList;
	/**
	 * Stays empty in this class and goes to onSkuConfirmed on dismiss; the confirm path passes ""
	 * directly instead.
	 */
	String remark = "";

	/**
	 * The handlers replace these lists with fresh copies rather than changing them, so a list
	 * already handed to the listener is not altered later by this class.
	 */
	List<Long> selectedIds = new ArrayList<>();

	List<String> selectedNames = new ArrayList<>();

	private List<KfjsqPropertyAdp.PropertyItem> propertyItems = new ArrayList<>();
	private List<String> selectedTexts = new ArrayList<>();

	private Map<String, KfjsqSingleSelectProperty> selectedPropertyMap = new LinkedHashMap<>();

	/**
	 * 适配器改变后的回调
	 */
	private KfjsqPropertyAdp.SkuSelectionListener propertyListener = new PropertySelectHandler(this);

	/**
	 * 数量改变的回调
	 */
	private NumberKfjsqButton.OnNumChangeListener numChangeListener = new NumChangeHandler(this);

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Logger.log(TAG, "onViewCreated()");

		if (contentLayout != null) {
			Logger.log(TAG, "wrap Height:" + contentLayout.getLayoutParams().height);
		} else {
			Logger.log(TAG, " wrap 是null");
		}
	}

	@Override
	public void onClick(View v) {
		// Cancelling only dismisses; onDismiss still reports the current selection if a complete
		// SKU is resolved.
		switch (v.getId()) {
			case R.id.id_iv_cancel:
				dismiss();
				break;

			case R.id.id_tv_confirm_select_sku:
				Logger.log(TAG, "selected sku Id:" + selectedSkuId);
				// With a resolved SKU and a listener, the flagged callback fires and dismiss then
				// triggers onDismiss, so onSkuConfirmed follows; with no listener the dialog stays
				// open.
				if (selectedSkuId > 0) {
					if (listener != null) {
						listener.onSkuConfirmedWithFlag(selectedNum, selectedSkuId, selectedIds, selectedSku, "", hasChanges());
						dismiss();
					}
				} else {
					// The toast appends the name that the adapter returns from
					// getUnselectedItemName to the "please select" text.
					ToastUtil.showBriefToastText(getContext(), getString(R.string.goods_pls_select_one).concat(propertyAdapter.getUnselectedItemName()));
				}
				break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must come from newInstance; without them getArguments() returns null and the
		// reads below throw.
		Bundle bundle = getArguments();

		//读取属性列表
		List<Property> properties = (List<Property>) bundle.getSerializable(KEY_PROPERTIES);
		// propertyItems must be filled here, before onCreateDialog runs init and hands the list to
		// the adapter.
		buildProperties(properties);

		//读取sku列表
		skuList = (List<Sku>) bundle.getSerializable(KEY_SKUS);

		//读取商品图片地址
		goodsUrl = bundle.getString(KEY_GOODS_URL);

		//读取下购买的数量
		selectedNum = bundle.getInt(KEY_SELECTED_NUM);

		selectedSku = (Sku) bundle.getSerializable(KEY_SELECTED_SKU);

		// A quantity of zero or less becomes 1, so newInstance(0, ...) starts at 1, and initialNum
		// records 1 for hasChanges.
		if (this.selectedNum <= 0) {
			this.selectedNum = 1;
		}
		initialNum = this.selectedNum;

		if (selectedSku != null && selectedSku.getId() > 0 ) {
			initialSkuId = selectedSku.getId();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setContentView must come before init, which looks up its views in this dialog; the
		// window is then anchored to the bottom at full width.
		Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.frag_select_sku);
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		window.setAttributes(lp);

		init(dialog);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs for every way the dialog closes: cancel, a touch outside, back, or after confirm.
		if (listener != null && selectedSkuId > 0) {
			listener.onSkuConfirmed(selectedNum, selectedSkuId, selectedIds, selectedSku, remark, selectedNames);
		}
	}

	private void init(Dialog dialog) {
		dialog.findViewById(R.id.id_iv_cancel).setOnClickListener(this);
		selectedDescText = (TextView) dialog.findViewById(R.id.id_tv_selected_desc);
		skuRecycler = (RecyclerView) dialog.findViewById(R.id.id_recycler_sku);

		goodsImage = (ImageView) dialog.findViewById(R.id.id_iv_goods_small);
		confirmText = (TextView) dialog.findViewById(R.id.id_tv_confirm_select_sku);

		priceText = (TextView) dialog.findViewById(R.id.id_tv_goods_price_region);

		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		skuRecycler.setLayoutManager(llm);

		// Inflated with no parent and given to the adapter as its footer, so the quantity picker
		// sits after the property rows.
		numberLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_num_select, null);
		numberButton = (NumberKfjsqButton) numberLayout.findViewById(R.id.id_goods_num_btn);
		numberButton.setCurrentNumber(selectedNum);
		numberButton.setNumChangeListener(numChangeListener);

		confirmText.setOnClickListener(this);

		Map<String, SkuStock> stockMap = new HashMap<>();
		// skuList must not be null here; newInstance always stores a list, possibly empty.
		for (Sku sku : skuList) {
			// The adapter looks up stock by property ids joined with ";", so "12|34" becomes the
			// key "12;34". A null discount price is stored as 0; Double.valueOf throws if it is not numeric.
			stockMap.put(sku.getPropIds().replace("|", ";"), new SkuStock(sku.getDiscountPrice() == null ? 0d : Double.valueOf(sku.getDiscountPrice()), sku.getInventory()));
		}

		Map<String, SkuStock> cloneMap = SkuMapBuilder.build(stockMap);

		propertyAdapter = new KfjsqPropertyAdp(getContext(), propertyItems, skuList, cloneMap);

		propertyAdapter.setSelectionListener(propertyListener);
		propertyAdapter.setFooterView(this.numberLayout);

		skuRecycler.setAdapter(propertyAdapter);

		//加载商品的图
		try {
			// A failure from Glide is ignored, so the dialog still opens without the picture.
			Glide.with(getContext()).load(goodsUrl).into(goodsImage);
		} catch (Exception ex) {
		}

		// selectedSkuId is not set from selectedSku here; it changes only when the adapter calls
		// propertyListener.
		propertyAdapter.setSelectedSku(selectedSku);

		//如果没有默认的选中的sku，且sku列表中只有一个时，默认选中该sku
		if (skuList != null && skuList.size() == 1 && selectedSku == null && skuList.get(0) != null) {
			propertyAdapter.setSelectedSku(skuList.get(0));
		}

		// Reads the fragment's selectedSku, which is still the SKU from the arguments, not the one
		// the adapter may have chosen.
		updatePriceText();

		setupDialog(dialog);

		propertyAdapter.notifyDataSetChanged();
	}

	/**
	 * Three cases: the selected SKU's price, else the price of a single SKU, else the range over
	 * all SKUs; when none applies the text is left unchanged.
	 */
	private void updatePriceText() {
		if (selectedSku != null && selectedSku.getDiscountPrice() != null) {
			priceText.setText(String.valueOf(getString(R.string.common_currency) + " " + selectedSku.getDiscountPrice()));
		} else if (skuList != null && skuList.size() > 0) {
			if (skuList.size() == 1) {
				Sku tmpSku = skuList.get(0);
				if (tmpSku != null && tmpSku.getDiscountPrice() != null) {
					priceText.setText(getString(R.string.common_currency).concat(" ").concat(tmpSku.getDiscountPrice()));
				}
			} else {
				// A null first entry shows no price, even if later SKUs have one.
				if (skuList.get(0) == null) {
					return;
				}

				// One pass over the SKUs with a price finds the range. For
				// example, prices 9.9, 19.9 and 9.9 show "9.9~19.9" after the currency text.
				double max = -Double.MAX_VALUE;
				double min = Double.MAX_VALUE;
				for (Sku skuItem : skuList) {
					if (skuItem == null || skuItem.getDiscountPrice() == null) {
						continue;
					}
					double price = Double.valueOf(skuItem.getDiscountPrice());
					if (price < min) {
						min = price;
					}

					if (price > max) {
						max = price;
					}
				}

				// min ends above max only when no SKU had a price, since both start at the
				// opposite extremes.
				if (min > max) {
					return;
				}

				String priceRegion = getString(R.string.common_currency).concat(" ").concat(String.valueOf(min));

				// When all prices are equal, say 9.9 and 9.9, only "9.9" is shown with no range.
				if (min != max) {
					priceRegion = priceRegion.concat("~").concat(String.valueOf(max));
				}

				priceText.setText(priceRegion);
			}
		}
	}

	/**
	 * Either difference counts: starting at SKU 5 with quantity 1 and ending at SKU 5 with
	 * quantity 2 gives true.
	 */
	private boolean hasChanges() {
        if(initialSkuId != selectedSkuId || initialNum != selectedNum) return true;
		return false;
	}

	/**
	 * 使用工厂方法创建Fragment，参数通过arguments传递。
	 */
	public static SelectGoodsKfjsqSkuFrag newInstance(int selectedNum, Sku selectedSku, List<Property> properties, List<Sku> skus, String goodsUrl) {
		// Copying into ArrayList gives the Bundle a Serializable list whatever List type the
		// caller passed; null or empty input becomes an empty list.
		List<Property> propertyList = new ArrayList<>();
		List<Sku> skuList = new ArrayList<>();

		if (properties != null && properties.size() > 0) {
			for (Property p : properties) {
				propertyList.add(p);
			}
		}

		if (skus != null && skus.size() > 0) {
			for (Sku s : skus) {
				skuList.add(s);
			}
		}

		Bundle args = new Bundle();
		args.putInt(KEY_SELECTED_NUM, selectedNum);
		args.putSerializable(KEY_SELECTED_SKU, selectedSku);
		args.putSerializable(KEY_PROPERTIES, (Serializable) propertyList);
		args.putSerializable(KEY_SKUS, (Serializable) skuList);
		args.putSerializable(KEY_GOODS_URL, goodsUrl);

		SelectGoodsKfjsqSkuFrag fragment = new SelectGoodsKfjsqSkuFrag();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 根据属性列表，构造单选属性数据
	 */
	private void buildProperties(List<Property> properties) {
		// Keeps only SINGLE_SELECT properties (any letter case), grouped by name in first-seen
		// order, and skips repeats using equals. For example, Color:Red, Size:M, Color:Blue gives
		// Color[Red, Blue] then Size[M].
		if (properties != null && properties.size() > 0) {

			//key-属性名，value-属性列表
			Map<String, List<Property>> propMap = new LinkedHashMap<>();

			for (Property property : properties) {
				//只处理单选属性
				if ("SINGLE_SELECT".equalsIgnoreCase(property.getPropertyType())) {
					//先检查属性列表中有没有key，如果有，就更新list
					if (propMap.containsKey(property.getPropertyName())) {
						List<Property> tmpProps = propMap.get(property.getPropertyName());
						if (tmpProps != null) {
							if (!tmpProps.contains(property)) {
								tmpProps.add(property);
							}
						} else {
							List<Property> newPropts = new ArrayList<>();
							newPropts.add(property);
						}
					} else {
						List<Property> newPropts = new ArrayList<>();
						newPropts.add(property);
						propMap.put(property.getPropertyName(), newPropts);
					}
				}
			}

			// Each name group becomes one PropertyItem appended to propertyItems, in LinkedHashMap
			// order; the list is not cleared first.
			for (String key : propMap.keySet()) {
				KfjsqPropertyAdp.PropertyItem propertyItem = new KfjsqPropertyAdp.PropertyItem();
				propertyItem.setItemName(key);
				propertyItem.setPropertyList(propMap.get(key));
				propertyItems.add(propertyItem);
			}
		}
	}

	/**
	 * onSkuConfirmedWithFlag comes from the confirm button, and onSkuConfirmed from onDismiss,
	 * which also runs after a confirm.
	 */
	public interface OnSkuSelectListener {
		void onSkuConfirmed(int selectNum, long skuId, List<Long> selectedPropertyIdList, Sku sku, String remark, List<String> selectedPropertyNames);

		void onSkuConfirmedWithFlag(int selectNum, long skuId, List<Long> selectedPropertyIdList, Sku sku, String remark, boolean hasChanged);
	}

	/**
	 * A plain field, not part of the arguments, so it must be set on each instance before the
	 * dialog closes.
	 */
	public void setListener(OnSkuSelectListener listener) {
		this.listener = listener;
	}


	private void setupDialog(Dialog dialog) {

	}

	/** Keeps the fragment's choice in step with the property adapter. */
	static final class PropertySelectHandler implements KfjsqPropertyAdp.SkuSelectionListener {
		private final SelectGoodsKfjsqSkuFrag fragment;

		PropertySelectHandler(SelectGoodsKfjsqSkuFrag fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onSelectionIncomplete() {
			// Clearing the id makes confirm show the toast and makes dismiss report nothing.
			fragment.selectedSkuId = 0;
			fragment.selectedSku = null;
			fragment.selectedIds = new ArrayList<>();
			fragment.selectedNames = new ArrayList<>();
		}

		@Override
		public void onSkuResolved(long skuId, List<Long> zskuIds, Sku sku, String propertyStr, List<String> infoArr) {
			fragment.selectedSkuId = skuId;
			fragment.selectedSku = sku;
			// Copies are taken so that later changes to the adapter's lists do not reach the
			// fragment's fields.
			fragment.selectedIds = new ArrayList<>(zskuIds);
			fragment.selectedNames = new ArrayList<>(infoArr);
			if (fragment.selectedDescText != null) {
				// The ";" separators become spaces, so "Red;XL" is shown as "Red XL".
				String text = propertyStr.replace(";", " ");
				// Zero or negative stock adds the no-stock label, but the SKU stays selected and
				// confirm still accepts it.
				if (sku.getInventory() <= 0) {
					text = text + " (" + fragment.getString(R.string.goods_no_stock) + ")";
				}
				fragment.selectedDescText.setText(text);
			}
			if (fragment.priceText != null && sku.getDiscountPrice() != null) {
				fragment.priceText.setText(fragment.getString(R.string.common_currency) + " " + sku.getDiscountPrice());
			}
		}

		@Override
		public void onSelectionChanged(String info, String price) {
			// Updates apply only while no SKU is resolved, so partial-selection text never
			// overwrites a resolved SKU's description or price; an empty price leaves the old
			// text.
			if (fragment.selectedDescText != null && fragment.selectedSkuId <= 0) {
				fragment.selectedDescText.setText(info);
			}
			if (fragment.priceText != null && fragment.selectedSkuId <= 0 && !TextUtils.isEmpty(price)) {
				fragment.priceText.setText(price);
			}
		}
	}

	/** The quantity from the number button. */
	static final class NumChangeHandler implements NumberKfjsqButton.OnNumChangeListener {
		private final SelectGoodsKfjsqSkuFrag fragment;

		NumChangeHandler(SelectGoodsKfjsqSkuFrag fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onNumChange(View view, int num) {
			// The quantity is only stored here; hasChanges and both listener callbacks read it
			// later.
			fragment.selectedNum = num;
		}
	}

}
