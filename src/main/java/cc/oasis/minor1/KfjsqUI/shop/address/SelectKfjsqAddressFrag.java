/*
 * A bottom-sheet dialog for choosing an address region level by level, one indicator tab per
 * level. addressItems holds one AddressItem per level, top first, with its parent code, loaded
 * list, picked code and title. titles mirrors the level titles, and regions backs the recycler
 * with the list of the level being shown. With a starting regionCode, AddressHelper returns the
 * ancestor chain, applyRegionGroups orders it top first, and restoreHistory loads every level's
 * list in the background before addressHandler shows the last level. Without one, or if that
 * lookup fails, pushLevel("0") starts from the root. Each pick records the region on its level,
 * drops deeper levels and pushes a child level. When a level has no children, finishSelection
 * reports the chain to the listener and closes.
 */
package cc.oasis.minor1.KfjsqUI.shop.address;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cc.oasis.minor1.KfjsqEntity.AddressItem;
import cc.oasis.minor1.KfjsqEntity.Region;
import cc.oasis.minor1.KfjsqEntity.RegionGroup;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class SelectKfjsqAddressFrag extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "SelectKfjsqAddressFrag";
    private static final String ARG_REGION_CODE = "arg_region_code";
    private MagicIndicator indicator;
    private RecyclerView recyclerView;
    /**
     * regionCode is the starting region from the arguments; currentCode is the parent code of the
     * level pushed last.
     */
    String regionCode,
            currentCode;
    /**
     * One entry per level, top first. The last entry is the level awaiting a choice and the one
     * refreshRegions shows.
     */
    List<AddressItem> addressItems = new ArrayList<>();
    private List<Region> regions = new ArrayList<>();
    private CommonAdapter<Region> regionAdapter;
    FragmentContainerHelper indicatorHelper = new FragmentContainerHelper();
    /**
     * Level whose list is on screen; onRegionPicked writes the pick into this level.
     */
    int currentIndex;
    /**
     * Kept parallel to addressItems: pushLevel appends to both and onRegionPicked trims both.
     */
    List<String> titles = new ArrayList<>();
    CommonNavigator navigator;
    private View wrapView;
    RegionSelectListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString returns the default when the key is absent or mapped to null, so
            // newInstance(null, …) yields "" and starts at the root.
            regionCode = bundle.getString(ARG_REGION_CODE, "");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom dialog pinned to the bottom edge at full width, with its own enter and exit
        // animation.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frag_select_address);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_select_address, container);
        wrapView = view.findViewById(R.id.id_address_frag_wrap);
        indicator = (MagicIndicator) view.findViewById(R.id.id_indicator_region);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_region);

        view.findViewById(R.id.id_close_address_select).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log(TAG, "onViewCreated()");
        // The recycler and indicator must exist before loading, because every load path ends in
        // refreshRegions, which uses regionAdapter and navigator.
        setupRecycler();
        setupIndicator();

        loadInitialRegions();
    }

    /**
     * 加载当前地址的所有上级地址
     */
    private void loadInitialRegions() {
        if (!TextUtils.isEmpty(regionCode)) {
            List<String> codes = new ArrayList<>();
            codes.add(regionCode);
            AddressHelper.getRegions(getContext(), codes, new AddressHelper.GetRegionCallback() {
                @Override
                public void onSuccess(String tip, final List<RegionGroup> regionGroups) {
                    //  一次性获得了所有上级地址,包括当前地址
                    applyRegionGroups(regionGroups);
                }

                @Override
                public void onFail() {
                    //  推单个级别
                    if (isAdded()) {
                        addressItems.clear();
                        pushLevel("0");
                    }
                }
            });
        } else {
            addressItems.clear();
            pushLevel("0");
        }
    }

    private void applyRegionGroups(List<RegionGroup> regionGroups) {
        List<String> codeList = new ArrayList<>(), titleList = new ArrayList<>(), parentList = new ArrayList<>();
        for (RegionGroup group : regionGroups) {
            // Only the first group whose code matches regionCode is used; its regions hold the
            // chain of ancestors.
            if (regionCode.equalsIgnoreCase(group.getRegionCode())) {
                List<Region> regions = group.getRegions();
                int size = regions.size();
                String parentCode = group.getRegionCode();
                // Walks upward: each pass finds the region whose code equals parentCode, records
                // it and moves parentCode to its parent, for at most size passes. Example: regions
                // A(parent 0), B(parent A), C(parent B) with regionCode C record codes [C,B,A] and
                // parents [B,A,0]. Reversed, these become [A,B,C] and [0,A,B], so level i lists
                // the children of parentList[i] with codeList[i] picked.
                for (int i = 0; i < size; i++) {
                    for (Region region : regions) {
                        if (parentCode.equalsIgnoreCase(region.getRegionCode())) {
                            parentCode = region.getParentCode();
                            titleList.add(region.getRegionName());
                            codeList.add(region.getRegionCode());
                            parentList.add(parentCode);
                            break;
                        }
                    }
                }
                Collections.reverse(titleList);
                Collections.reverse(parentList);
                Collections.reverse(codeList);
                // Added in the same top-first order as the levels restoreHistory builds, keeping
                // the two lists aligned.
                titles.addAll(titleList);
                break;
            }
        }

        restoreHistory(titleList, parentList, codeList);
    }

    /**
     * 还原历史地址信息
     */
    private void restoreHistory(final List<String> titleList, final List<String> parentList, final List<String> codeList) {
        Logger.log(TAG, "title List:" + titleList + ",codeList:" + parentList);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //  获取每一级的地址列表
                try {
                    // One request per level, run in order on a background thread, each appended to
                    // addressItems as the next level down.
                    for (int i = 0, len = parentList.size(); i < len; i++) {
                        List<Region> list = ServiceUtil.getRegionList(parentList.get(i));
                        AddressItem item = new AddressItem();
                        item.setSelectCode(codeList.get(i));
                        item.setParentCode(parentList.get(i));
                        item.setRegionList(list);
                        item.setTitle(titleList.get(i));

                        addressItems.add(item);
                    }

                    // Message 1 is sent only after every level has loaded. A failure sends -1,
                    // which addressHandler's default branch ignores.
                    addressHandler.sendEmptyMessage(1);
                } catch (BaseResponse.RsponseError e) {
                    addressHandler.sendEmptyMessage(-1);
                } catch (Exception e2) {
                    addressHandler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * Runs on the main thread and acts only on message 1, which shows the deepest restored level.
     */
    Handler addressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshRegions();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private void setupIndicator() {
        indicator.setBackgroundColor(0xffffffff);

        // The navigator rebuilds its tabs from addressItems on each notifyDataSetChanged, so the
        // tabs follow the levels.
        navigator = new CommonNavigator(getActivity());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return addressItems.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, int index) {
                SimplePagerTitleView pagerTitleView = new SimplePagerTitleView(context);
                pagerTitleView.setNormalColor(0xff515151);
                pagerTitleView.setSelectedColor(0xfff7721d);
                // The tag carries the tab index into the shared click handler.
                pagerTitleView.setTag(index);
                // The last tab is the level awaiting a choice. Disabled views do not deliver
                // clicks, so only earlier tabs can be tapped to go back.
                pagerTitleView.setEnabled(index != addressItems.size() - 1);
                pagerTitleView.setText(addressItems.get(index).getTitle());
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Going back shows that level's stored list; deeper levels stay until a
                        // region is picked there.
                        showLevelAt((Integer) v.getTag());
                        indicatorHelper.handlePageSelected((Integer) v.getTag());
                    }
                });
                return pagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                indicator.setYOffset(1.35f);
                indicator.setColors(0xfff7721d);
                return indicator;
            }
        });
        indicator.setNavigator(navigator);
        indicatorHelper.attachMagicIndicator(indicator);
        // Selects the first tab without animation before any level exists.
        indicatorHelper.handlePageSelected(0, false);
    }

    private void setupRecycler() {
        // Two thirds of the screen height in integer pixels; for example 1920 * 2 / 3 = 1280.
        int height = getActivity().getResources().getDisplayMetrics().heightPixels * 2 / 3;
        if (height > 0) {
            wrapView.getLayoutParams().height = height;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        regionAdapter = new CommonAdapter<Region>(getActivity(), R.layout.layout_region_item, regions) {
            {
                // An instance initializer, so the click listener is registered as the adapter is
                // built.
                setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // position indexes regions, the list currently on screen, which belongs to
                        // level currentIndex.
                        Region region = regions.get(position);
                        onRegionPicked(region);
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, Region item, int position) {
                holder.setText(R.id.id_region_name, item.getRegionName());
            }
        };

        recyclerView.setAdapter(regionAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_close_address_select:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 更新地区显示
     */
    final void refreshRegions() {
        // Shows the last level: it sets currentIndex to that level, refills regions from its list,
        // rebuilds the tabs and selects the last tab. addressItems must not be empty here.
        Logger.log(TAG, "frag size:" + (addressItems.size() - 1));
        AddressItem item = addressItems.get(addressItems.size() - 1);
        currentIndex = addressItems.size() - 1;
        regions.clear();
        regions.addAll(item.getRegionList());
        regionAdapter.notifyDataSetChanged();

        navigator.notifyDataSetChanged();
        indicatorHelper.handlePageSelected(addressItems.size() - 1);
    }

    public static SelectKfjsqAddressFrag newInstance(String regionCode, ArrayList<Region> items) {
        Bundle args = new Bundle();
        // Stored with putSerializable and read back in onCreate with getString, which accepts the
        // String value.
        args.putSerializable(ARG_REGION_CODE, regionCode);

        SelectKfjsqAddressFrag fragment = new SelectKfjsqAddressFrag();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 显示指定级别的列表
     */
    private void showLevelAt(int index) {
        // currentIndex is updated even when out of range, but the list is swapped only for a valid
        // index.
        currentIndex = index;
        if (index >= 0 && index < addressItems.size()) {
            regions.clear();
            regions.addAll(addressItems.get(index).getRegionList());
            regionAdapter.notifyDataSetChanged();
        }
    }

    public interface RegionSelectListener {
        void onRegionSelected(final String regionCode, final String regionName);
    }

    public void setRegionSelectListener(RegionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 选定了地址信息
     */
    private void onRegionPicked(Region region) {
        // The pick overwrites the level's code and title, so its tab shows the chosen name.
        AddressItem addressItem = addressItems.get(currentIndex);
        if (addressItem != null) {
            addressItem.setSelectCode(region.getRegionCode());
            addressItem.setTitle(region.getRegionName());
        }

        if (currentIndex >= addressItems.size()) {
            return;
        }

        if (currentIndex >= 0 && currentIndex < titles.size()) {
            titles.set(currentIndex, region.getRegionName());
        }

        // Picking on the last level only appends a child level. Picking on an earlier level first
        // removes every deeper level and title. Example: with levels 0, 1 and 2, a pick at 0
        // removes 1 and 2, then the new level becomes 1.
        if (currentIndex == addressItems.size() - 1) {
            pushLevel(region.getRegionCode());
        } else {
            //  移除当前的级别之后的地址
            Iterator<AddressItem> i = addressItems.iterator();
            int cnt = 0;
            while (i.hasNext()) {
                i.next();
                if (cnt > currentIndex) {
                    Logger.log(TAG, "移除：" + cnt);
                    i.remove();
                }
                cnt++;
            }

            Iterator<String> ti = titles.iterator();
            cnt = 0;
            while (ti.hasNext()) {
                ti.next();
                if (cnt > currentIndex) {
                    ti.remove();
                }
                cnt++;
            }
            Logger.log(TAG, "mTitles:" + titles);

            //  推入新的层级
            pushLevel(region.getRegionCode());
        }
        // Rebuilds the tabs for the new titles now; the new level's list appears when its load
        // sends message 1.
        navigator.notifyDataSetChanged();
    }

    /**
     * Drops the empty level that was pushed after a region without children, reports that region
     * (its code, and the names of it and its parents from the top) and closes the dialog.
     */
    private void finishSelection() {
        // Needs at least the picked level plus the childless level pushed after it.
        if (addressItems.size() < 2) {
            return;
        }
        addressItems.remove(addressItems.size() - 1);
        StringBuilder name = new StringBuilder();
        for (AddressItem item : addressItems) {
            // Names are joined top first with spaces and the trailing space is trimmed; titles X
            // and Y give "X Y".
            name.append(item.getTitle()).append(' ');
        }
        // After removing the empty level, the last entry is the deepest picked level.
        String code = addressItems.get(addressItems.size() - 1).getSelectCode();
        if (listener != null) {
            listener.onRegionSelected(code, name.toString().trim());
        }
        // Runs from a handler message that can arrive after state is saved, where a plain dismiss
        // would throw.
        dismissAllowingStateLoss();
    }

    /**
     * 在末尾推入列表
     */
    private void pushLevel(final String parentCode) {
        // The new level gets a placeholder title and an empty list. It becomes the current level
        // at once, before its regions arrive.
        currentCode = parentCode;
        AddressItem addressItem = new AddressItem();
        addressItem.setParentCode(parentCode);
        addressItem.setTitle(getString(R.string.common_pls_select));
        addressItem.setSelectCode("");
        addressItem.setRegionList(new ArrayList<Region>());

        titles.add(getString(R.string.common_pls_select));
        Logger.log(TAG, "titleList:" + titles);

        addressItems.add(addressItem);
        currentIndex = addressItems.size() - 1;

        //  加载当前的地址信息
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Region> regions = ServiceUtil.getRegionList(parentCode);
                    if (regions != null && regions.size() > 0) {
                        // The list is stored (2) before the level is shown (1).
                        Message message = new Message();
                        message.what = 2;
                        message.obj = regions;
                        // The parent code lets the handler match the list to the level still
                        // waiting for it.
                        message.getData().putString("parentCode", parentCode);
                        regionHandler.sendMessage(message);
                        regionHandler.sendEmptyMessage(1);
                    } else {
                        // No lower level: the region picked last is the address's region.
                        regionHandler.sendEmptyMessage(3);
                    }
                } catch (BaseResponse.RsponseError e) {
                    // The parent code travels with the failure so the handler rolls back only the
                    // level that requested it.
                    regionHandler.obtainMessage(-1, parentCode).sendToTarget();
                } catch (Exception e2) {
                    regionHandler.obtainMessage(-1, parentCode).sendToTarget();
                }
            }
        });
    }

    Handler regionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    //  加载失败
                    if (isAdded() && addressItems.size() > 1 && TextUtils.equals((String) msg.obj,
                            addressItems.get(addressItems.size() - 1).getParentCode())) {
                        addressItems.remove(addressItems.size() - 1);
                        if (!titles.isEmpty()) {
                            titles.remove(titles.size() - 1);
                        }
                        refreshRegions();
                    }
                    break;
                case 1:
                    // 成功
                    refreshRegions();
                    break;
                case 3:
                    // Skipped once the dialog is no longer attached, so no result is reported
                    // after dismissal.
                    if (isAdded()) {
                        finishSelection();
                    }
                    break;
                case 2:
                    List<Region> regions = (List<Region>) msg.obj;
                    String parentCode = msg.getData().getString("parentCode");
                    if (isAdded()) {
                        if (regions != null && regions.size() > 0) {
                            AddressItem item = addressItems.get(addressItems.size() - 1);
                            // If the level was replaced meanwhile, the late list does not match
                            // its parent code and is dropped.
                            if (TextUtils.equals(parentCode, item.getParentCode())) {
                                item.setRegionList(regions);
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    });


}
