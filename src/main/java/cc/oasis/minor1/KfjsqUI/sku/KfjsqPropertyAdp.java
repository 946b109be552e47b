/*
 * Drives an option picker in which each list row is one property group, built as a row of
 * clickable option views, with an optional footer as the last row. The pick for each group is kept
 * in selectedSkuIds and selectedNames, indexed by row position. Every bind or click runs
 * refreshOptionStates. For each unpicked option, it checks whether that option's id, together with
 * the other groups' picks, forms a key in skuMap, and marks the option selectable (0) or disabled
 * (2), collecting prices as it goes. notifyIfComplete then either reports an incomplete pick, or
 * matches the full pick against skuList and reports the resolved sku.
 */
package cc.oasis.minor1.KfjsqUI.sku;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.Property;
import cc.oasis.minor1.KfjsqEntity.Sku;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.viewKfjsq.PropertyKfjsqTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置项Adapter
 *
 * 选中状态: 1 已选中, 0 可点击, 2 不可选
 */
public class KfjsqPropertyAdp extends RecyclerView.Adapter<KfjsqPropertyAdp.PropertyViewHolder> {
    private final int typeBase = 0x100;
    private final int typeAlt = 0x101;
    private static final int TYPE_HEADER = 0x101;
    private static final int TYPE_ITEM = 0x102;
    private static final int TYPE_FOOTER = 0x103;

    /**
     * One entry per row; its size at construction fixes the lengths of views, selectedSkuIds and
     * selectedNames.
     */
    private List<PropertyItem> items;    //所有配置项
    /**
     * Option views indexed [group][option], replaced each time a row is bound; unbound rows stay
     * as empty arrays, so refreshing before all rows are bound just skips them.
     */
    private PropertyKfjsqTextView[][] views;
    /**
     * Null or 0 means the group has no pick; only values above 0 count as picked.
     */
    private Long[] selectedSkuIds;
            //当前选中的skuid,与PropertyItem一一对应(服务器)
    private String[] selectedNames;
            //当前已选中的属性名
    private Context context;

    private SimpleArrayMap<Integer, String> labelMap;

    private SkuSelectionListener listener;

    private View footerView;

    /**
     * Cleared at the start of each refreshOptionStates, then filled with the price of every
     * reachable option; notifyIfComplete may append the resolved discount price, and onClick turns
     * the list into a price range.
     */
    private List<Double> prices = new ArrayList<>();

    private List<Sku> skuList;
            //sku数据

    Map<String, SkuStock> skuMap = new HashMap<>();
            //所有sku与库存的键值对(前端数据)


    private Sku selectedSku; //选中的sku

    private String tag = KfjsqPropertyAdp.class.getSimpleName();


    /**
     * Callbacks fired from notifyIfComplete and from option clicks; every call is skipped while no
     * listener is set.
     */
    interface SkuSelectionListener {
        /**
         * 选中属性值未完全选时的回调
         */
        void onSelectionIncomplete();

        /**
         * 完全选中属性值时的回调
         * @param skuId sku的id
         * @param zskuIds sku Id数组
         * @param sku sku信息
         * @param propertyStr 属性的字符串连接
         * @param InfoArr 配置信息
         */
        void onSkuResolved(long skuId, List<Long> zskuIds, Sku sku, String propertyStr, List<String> InfoArr);

        void onSelectionChanged(String info, String price);
    }

    /**
     * @param context
     * @param items     列表项数据
     * @param skuList   所有sku数据
     * @param skuMap   所有sku库存Map
     */
    public KfjsqPropertyAdp(Context context, List<PropertyItem> items,
                         List<Sku> skuList, Map<String, SkuStock> skuMap) {
        this.context = context;
        this.items = items;
        // Each row starts with zero option views until onBindViewHolder fills it.
        this.views = new PropertyKfjsqTextView[items.size()][0];
        this.selectedSkuIds = new Long[items.size()];
        this.selectedNames = new String[items.size()];

        this.skuList = skuList;
        // Entries are put into this adapter's own HashMap, so entries added to or removed from the
        // caller's map later are not seen here.
        this.skuMap.clear();
        this.skuMap.putAll(skuMap);
    }


    @Override
    public int getItemCount() {
        // A set footer adds one extra position after all property rows.
        return (items != null ? items.size() : 0) + (footerView != null ? 1 : 0);
    }



    @Override
    public int getItemViewType(int position) {
        if (footerView == null) {
            return TYPE_ITEM;
        }

        // The footer always takes the last position; every other position is a property row.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * For each group i, collects the picks of all other groups, then tests each option of row i by
     * adding its id, sorting and joining with ";" to form a skuMap key. Example: group 0 picked
     * 1003 and group 1's option 1002 is tested, giving "1002;1003"; if that key exists the option
     * is enabled and its stock price is recorded, otherwise it is disabled. An option that is
     * marked selected and equals its group's pick is left as it is.
     */
    private void refreshOptionStates() {
        List<Long> innerIds = new ArrayList<>();
        List<Long> allIds = new ArrayList<>();
        prices.clear();
        for (int i = 0; i < views.length; i++) {
            // Reused for each group, so it must be emptied before collecting that group's context.
            innerIds.clear();
            //循环加入不是当前行的id,排除本行,查询所有其他行
            for (int j = 0; j < views.length; j++) {
                if (j != i && selectedSkuIds[j] != null && selectedSkuIds[j] > 0) {
                    innerIds.add(selectedSkuIds[j]);
                }
            }

            //内部循环,开始比较每一个元素的状态
            for (int k = 0; k < views[i].length; k++) {
                PropertyKfjsqTextView view = views[i][k];

                allIds.clear();
                allIds.addAll(innerIds);
                allIds.add(view.getSkuId());

                if (view.getSelectStatus() != 1) {
                    // Sorting makes the key independent of group order, matching keys built in
                    // ascending id order.
                    Collections.sort(allIds);

                    String ids = joinSkuIds(allIds);
                    if (skuMap.containsKey(ids)) {
                        prices.add(Double.valueOf(skuMap.get(ids).getPrice()));
                        view.setClickable(true);
                        view.setSelectStatus(0);
                        view.setBackgroundResource(R.drawable.shape_common_gray_a);
                        view.setTextColor(ContextCompat.getColor(context, R.color.cl666666));
                    } else {
                        view.setClickable(false);
                        view.setSelectStatus(2);
                        view.setBackgroundResource(R.drawable.shape_common_gray_a);
                        view.setTextColor(ContextCompat.getColor(context, R.color.cle3e3e3));
                    }
                } else if(view.getSelectStatus() == 1 && view.getSkuId() != selectedSkuIds[view.getGroupId()]) {
                    Collections.sort(allIds);
                    String ids = joinSkuIds(allIds);
                    if (skuMap.containsKey(ids)) {
                        prices.add(Double.valueOf(skuMap.get(ids).getPrice()));
                        view.setClickable(true);
                        view.setSelectStatus(0);
                        view.setBackgroundResource(R.drawable.shape_common_gray_a);
                        view.setTextColor(ContextCompat.getColor(context, R.color.cl666666));
                    } else {
                        view.setClickable(false);
                        view.setSelectStatus(2);
                        view.setBackgroundResource(R.drawable.shape_common_gray_a);
                        view.setTextColor(ContextCompat.getColor(context, R.color.cle3e3e3));
                    }
                }
            }
        }

        // Runs after every refresh, so each bind and each click ends in exactly one completeness
        // check.
        notifyIfComplete();
    }

    /**
     * Counts groups with a pick above 0. When every group is picked and a listener is set, it
     * sorts the ids, joins them with "|", and joins the names with ";" in group order. It then
     * reports the first sku in skuList whose getPropIds equals that string, ignoring case. If no
     * sku matches, no callback is made.
     */
    private void notifyIfComplete() {
        //完全选择了所有控件
        int completeCount = 0;
        for (int i = 0; i < selectedSkuIds.length; i++) {
            if (selectedSkuIds[i] != null && selectedSkuIds[i] > 0) {
                completeCount++;
            }
        }

        if (completeCount == selectedSkuIds.length) {
            //全部选中后,循环所有sku数据,筛选出id一致的项
            if (listener != null) {
                List<Long> selectIds = new ArrayList<>();
                for (long id : selectedSkuIds) {
                    selectIds.add(id);
                }
                Collections.sort(selectIds);
                if (selectIds.size()==selectedSkuIds.length){
                    String indexZskuId = "";
                    String indexPropertyStr = "";
                    List<String> property=new ArrayList<>();
                    for (int i = 0; i <selectIds.size(); i++) {
                        // Example: picks 1003 and 1002 sort to "1002|1003|", and the trailing
                        // separator is stripped below.
                        indexZskuId+=selectIds.get(i)+"|";
                        indexPropertyStr+=selectedNames[i]+";";
                        property.add(selectedNames[i]);
                    }
                    indexZskuId=indexZskuId.substring(0,indexZskuId.length()-1);
                    indexPropertyStr=indexPropertyStr.substring(0,indexPropertyStr.length()-1);
                    for (int i = 0; i < skuList.size(); i++) {
                        if (indexZskuId.equalsIgnoreCase(skuList.get(i).getPropIds())){
                            // A discount price that fails to parse is skipped; the sku is still
                            // reported.
                            try {
                                prices.add(Double.valueOf(skuList.get(i).getDiscountPrice()));
                            }catch (Exception e){
                            }
                            listener.onSkuResolved(skuList.get(i).getId(),selectIds,skuList.get(i),indexPropertyStr,property);
                            // Stops at the first matching sku, so later duplicates are never
                            // reported.
                            return;
                        }
                    }
                }
            }
        } else if (listener != null) {
            // Reached whenever at least one group has no pick above 0.
            listener.onSelectionIncomplete();
        }
    }


    private void afterBind() {

    }



    /**
     * 恢复到已选择skuid值对应的状态
     * 在完成view的创建后调用
     */
    private void applySelectedSku() {
        if (selectedSku == null) {
            return;
        }
        selectedSku.convertPropIdArr();
        List<Long> skuIds = selectedSku.getClientPropIdsZ();
        if (skuIds != null && skuIds.size() == views.length) {
            for (int i = 0; i < views.length; i++) {
                for (int j = 0; j < views[i].length; j++) {
                    if (skuIds.contains(views[i][j].getSkuId())) {
                        PropertyKfjsqTextView view = views[i][j];
                        view.setSelectStatus(1);
                        view.setTextColor(ContextCompat.getColor(context, R.color.white));
                        view.setBackgroundResource(R.drawable.shape_single_selected);
                        view.setSelectStatus(1);
                        selectedSkuIds[view.getGroupId()] = view.getSkuId();
                        selectedNames[view.getGroupId()] = view.getText().toString();
                    }
                }
            }
        }
        refreshOptionStates();
    }


    @Override
    public void onBindViewHolder(final PropertyViewHolder holder, final int position) {
        // The footer position needs no binding; its view is used as given.
        if (getItemViewType(position) == TYPE_ITEM) {
            final PropertyItem item = items.get(position);
            holder.nameView.setText(item.getItemName());
            List<Property> propertyList = item.getPropertyList();

            PropertyKfjsqTextView[] optionViews = new PropertyKfjsqTextView[propertyList.size()];

            // Option views are rebuilt on every bind, so old children are removed before the new
            // set is added.
            holder.skuGroup.removeAllViews();
            //配置项选择框
            for (int j = 0; j < optionViews.length; j++) {
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DeviceInfo.dp2px(context, 7), DeviceInfo.dp2px(context, 6), DeviceInfo.dp2px(context, 7), 0);

                final PropertyKfjsqTextView optionView = new PropertyKfjsqTextView(context);
                optionView.setGravity(Gravity.CENTER);

                optionView.setPadding(DeviceInfo.dp2px(context, 20), DeviceInfo.dp2px(context, 4),
                        DeviceInfo.dp2px(context, 20), DeviceInfo.dp2px(context, 4));
                optionView.setBackgroundResource(R.drawable.selector_redio_button_category_bg);
                optionView.setLayoutParams(params);
                optionView.setTextSize(13);
                optionView.setBackgroundResource(R.drawable.shape_common_c_gray);
                optionView.setText(propertyList.get(j).getShowValue());
                optionView.setSkuId(propertyList.get(j).getId());
                // The row position doubles as the group id, which indexes selectedSkuIds and
                // selectedNames.
                optionView.setGroupId(position);

                optionView.setOnClickListener(new MyOnClickLister(position, j));
                // Restores the highlight for the group's current pick when a row is rebound, for
                // example after scrolling.
                if (selectedSkuIds[position] != null && selectedSkuIds[position].longValue() == optionView.getSkuId()) {
                    optionView.setSelectStatus(1);
                    optionView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    optionView.setBackgroundResource(R.drawable.shape_single_selected);
                }

                optionViews[j] = optionView;
                try {
                    holder.skuGroup.addView(optionViews[j]);
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }

            // Stored before refreshing, so the state pass sees this row's new views instead of
            // detached ones.
            views[position] = optionViews;
            refreshOptionStates();
            afterBind();
        }
    }


    /**
     * Handles a tap on one option. It reads the group from the tapped view itself, not from the
     * stored indices. A tap either clears the group's pick or replaces it. Then it refreshes all
     * option states and reports the joined picked names and a price range to the listener.
     */
    class MyOnClickLister implements View.OnClickListener {

        private int groupIndex;
        private int itemIndex;

        private String tag=MyOnClickLister.class.getSimpleName();

        MyOnClickLister(int groupIndex, int itemIndex) {
            this.groupIndex = groupIndex;
            this.itemIndex = itemIndex;
        }

        @Override
        public void onClick(View v) {

            PropertyKfjsqTextView textView1 = (PropertyKfjsqTextView) v;
            // Tapping the selected option clears its group's pick to 0 and empty, which
            // notifyIfComplete treats as unpicked.
            if (textView1.getSelectStatus() == 1) {
                textView1.setTextColor(ContextCompat.getColor(context, R.color.white));
                textView1.setBackgroundResource(R.drawable.shape_single_selected);
                textView1.setSelectStatus(0);
                selectedSkuIds[textView1.getGroupId()] = 0L;
                selectedNames[textView1.getGroupId()] = "";
            } else {
                //未选中->已选中
                PropertyKfjsqTextView textView = (PropertyKfjsqTextView) v;
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                textView.setBackgroundResource(R.drawable.shape_single_selected);
                textView.setSelectStatus(1);
                // A new pick overwrites the group's previous one; refreshOptionStates then resets
                // the previously selected view.
                selectedSkuIds[textView.getGroupId()] = textView.getSkuId();
                selectedNames[textView.getGroupId()] = textView.getText().toString();

            }
            //更新所有点击项状态
            refreshOptionStates();

            // Joins non-empty names with a space after each, for example "Red L ".
            StringBuilder sb = new StringBuilder();
            for (String name : selectedNames) {
                if (name != null && name.length() > 0) {
                    sb.append(name).append(" ");
                }
            }
            String price="";
            if (listener != null) {
                // Sorted ascending so the first and last entries bound the range. For example,
                // prices 12.0, 8.0 and 15.0 give the currency text followed by " 8.0~15.0"; one
                // price gives a single value; no prices give an empty string.
                Collections.sort(prices);
                if (prices.size()>1){
                    price=context.getString(R.string.common_currency)+" "+prices.get(0)+"~"+prices.get(prices.size()-1);
                }else if (prices.size()==1){
                    price=context.getString(R.string.common_currency)+" "+prices.get(0);
                }

                listener.onSelectionChanged(sb.toString(),price);
            }
        }

    }


    /**
     * Holds the row's name label and the wrapping container that receives the option views.
     */
    class PropertyViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private KfjsqSKUViewGroup skuGroup;


        public PropertyViewHolder(View itemView) {
            super(itemView);
            skuGroup = itemView.findViewById(R.id.vg_skuItem);
            nameView= itemView.findViewById(R.id.tv_ItemName);
        }
    }

    @Override
    public PropertyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved selection is restored only when the footer holder is created, so setSelectedSku
        // and setFooterView must both be called before that point for the restore to happen.
        if (footerView != null && viewType == TYPE_FOOTER) {
            applySelectedSku();
            return new PropertyViewHolder(footerView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_sku, parent, false);

        return new PropertyViewHolder(view);
    }


    /**
     * 自定义配置类
     */
    public static class PropertyItem {
        String itemName;    //配置项名称
        List<Property> propertyList;    //配置值

        public String getItemName() {
            return itemName;
        }

        public List<Property> getPropertyList() {
            return propertyList;
        }

        @Override
        public String toString() {
            return "PropertyItem{" +
                    "itemName='" + itemName + '\'' +
                    ", propertyList=" + propertyList +
                    '}';
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setPropertyList(List<Property> propertyList) {
            this.propertyList = propertyList;
        }
    }


    /**
     * May stay unset; every callback checks for null first.
     */
    public void setSelectionListener(SkuSelectionListener listener) {
        this.listener = listener;
    }


    /**
     * 将类似(1002,1003)转化为1002;1003
     */
    private String joinSkuIds(List<Long> skuIds) {
        // Produces the same key format as skuMap; a null or empty list gives "".
        String result = "";
        if (skuIds != null && skuIds.size() > 0) {
            for (Long id : skuIds) {
                result += id + ";";
            }
            if (result.length() > 0) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }


    /**
     * Only stores the view; getItemCount and getItemViewType read it on their next call, and no
     * change is signalled to the RecyclerView.
     */
    public void setFooterView(View mHeaderView) {
        footerView = mHeaderView;
    }

    /**
     * 获取尚未选中的列表项的名字
     */
    public String getUnselectedItemName() {
        // Returns the name of the first group, in row order, that has no pick above 0 and a
        // non-empty name, or "" if there is none.
        if (selectedSkuIds != null) {
            for (int i = 0; i <selectedSkuIds.length ; i++) {
                if (selectedSkuIds[i]==null||selectedSkuIds[i]<=0){   //获取没有被选择过的数据
                    if (items != null && items.size() > i) {
                        PropertyItem item=items.get(i);
                        if (item!= null && !TextUtils.isEmpty(item.getItemName())) {
                            return item.getItemName();
                        }
                    }
                }

            }
        }
        return "";
    }

    /**
     * Only stored here; applySelectedSku applies it when the footer holder is created.
     */
    public void setSelectedSku(Sku curSku) {
        Logger.debug(tag, "selected sku:" + curSku);
        selectedSku = curSku;
    }


}
