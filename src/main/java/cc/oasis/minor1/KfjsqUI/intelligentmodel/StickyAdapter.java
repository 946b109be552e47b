/*
 * Binds a caller-owned list of AppInfo rows. A sortKey of 1 marks an app as chosen and 0 as not
 * chosen. Tapping a row's icon flips its sortKey, re-sorts the same list in place by AppInfo's
 * natural order, redraws every row and reports the change to AppChangeListener. Removal needs a
 * confirmation and adding does not. Both are refused while the VPN is connected. A header is shown
 * on the first row and on the first unchosen row after a change in sortKey.
 */
package cc.oasis.minor1.KfjsqUI.intelligentmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.AppInfo;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.Collections;
import java.util.List;

public class StickyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = StickyAdapter.class.getSimpleName();
    private Context context;
    /**
     * The caller's list, which this adapter sorts in place and whose items' sortKey it changes.
     */
    private List<AppInfo> appList;
    private AppChangeListener listener;


    /**
     * 列表第一个item的标识
     */
    public static final int FIRST_ITEM_TAG = 1;
    /**
     * 类组第一个item的标识
     */
    public static final int GROUP_START_TAG = 2;
    /**
     * 不显示头部的item的标识
     */
    public static final int PLAIN_ITEM_TAG = 3;


    public StickyAdapter(Context context, List<AppInfo> appList,AppChangeListener listener) {
        this.context = context;
        this.appList = appList;
        this.listener=listener;
    }

    /**
     * Information only; confirming does nothing.
     */
    private void showDisconnectNote() {
        new KfjsqCommonDlg(context)
                .setTitleText(context.getString(R.string.intelli_disconnect_note), true)
                .setConfirmText(context.getString(R.string.i_know))
                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String content) {
                    }
                }).show();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            AppViewHolder appHolder = (AppViewHolder) holder;
            // Captured by the click listener below. The listener is replaced on every bind because
            // holders are recycled between positions.
            final AppInfo appInfo = appList.get(position);
            appHolder.nameView.setText(appInfo.getAppName());
            appHolder.logoView.setImageDrawable(AppListCache.getInstance().getIcon(context, appInfo.getPackageName()));
            // Any sortKey other than 1 gets the add icon; the icon is visible in both cases.
            if (appInfo.getSortKey() == 1){
                appHolder.selectedView.setVisibility(View.VISIBLE);
                appHolder.selectedView.setBackgroundResource(R.drawable.pic_item_del);
                appHolder.selectedView.setContentDescription(context.getResources().getString(R.string.desc_delete));
            }else {
                appHolder.selectedView.setVisibility(View.VISIBLE);
                appHolder.selectedView.setBackgroundResource(R.drawable.pic_item_add);
                appHolder.selectedView.setContentDescription(context.getResources().getString(R.string.desc_add));
            }
            appHolder.selectedView.setOnClickListener(new View.OnClickListener() {
                @Override
                @TutorDataInstrumented
                public void onClick(View v) {

                    // No change is allowed while the VPN is connected; a note is shown instead.
                    if (KfjsqApplication.vpnConnected) {
                        showDisconnectNote();
                        TutorDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (appInfo.getSortKey()==1) {
                        new KfjsqCommonDlg(context)
                                .setTitleText(String.format(context.getString(R.string.is_confirm_remove), appInfo.getAppName()),true)
                                .setCancelText(context.getString(R.string.common_cancel))
                                .setConfirmText(context.getString(R.string.common_confirm))
                                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                                    @Override
                                    public void onSure(String content) {
                                        LogUtil2.debug(TAG, "删除信息");
                                        appInfo.setSortKey(0);
                                        // Sorting moves the item to another position and can
                                        // change which rows carry headers, so the whole list is
                                        // redrawn rather than one item. The listener hears of the
                                        // change only after that.
                                        Collections.sort(appList);
                                        StickyAdapter.this.notifyDataSetChanged();
                                        if(null!=listener)listener.onAppRemoved(appInfo);
                                    }
                                }).show();
                    }else {
                        // Adding needs no confirmation, unlike removal.
                        appInfo.setSortKey(1);
                        Collections.sort(appList);
                        StickyAdapter.this.notifyDataSetChanged();
                        if(null!=listener)listener.onAppAdded(appInfo);
                    }
                    TutorDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Example with sortKeys [1, 1, 0, 0]: row 0 gets a header tagged FIRST_ITEM_TAG, and
            // row 2 differs from row 1 and is 0, so it gets a header tagged GROUP_START_TAG. Rows
            // 1 and 3 are tagged PLAIN_ITEM_TAG. A 1 that follows a 0 gets no header.
            if (position == 0) {
                appHolder.headerView.setVisibility(View.VISIBLE);
                appHolder.headerView.setText(appInfo.getCategoryName(context));
                appHolder.itemView.setTag(FIRST_ITEM_TAG);
            } else {
                AppInfo preAppInfo = appList.get(position - 1);
                // 分组名称不同 并且 是未选择区域的app
                if (appInfo.getSortKey() != preAppInfo.getSortKey() && appInfo.getSortKey() == 0) {
                    appHolder.headerView.setVisibility(View.VISIBLE);
                    appHolder.headerView.setText(appInfo.getCategoryName(context));
                    appHolder.itemView.setTag(GROUP_START_TAG);
                } else {
                    appHolder.headerView.setVisibility(View.GONE);
                    appHolder.itemView.setTag(PLAIN_ITEM_TAG);
                }
            }
            // Every row's description is its category name, whether or not its header is shown.
            appHolder.itemView.setContentDescription(appInfo.getCategoryName(context));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_app_info, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return appList == null ? 0 : appList.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView headerView;
        private final ImageView logoView;
        public TextView nameView;
        public TextView packageView;
        public ImageView selectedView;

        public AppViewHolder(View itemView) {
            super(itemView);
            headerView = (TextView) itemView.findViewById(R.id.tv_sticky_header_view);
            logoView = (ImageView) itemView.findViewById(R.id.id_iv_app_logo);
            nameView = (TextView) itemView.findViewById(R.id.id_tv_app_name);
            packageView = (TextView) itemView.findViewById(R.id.id_tv_app_package);
            selectedView = (ImageView) itemView.findViewById(R.id.id_iv_app_selected);
        }
    }

    /**
     * Both callbacks run after the list has been re-sorted and redrawn, and only when a listener
     * was given.
     */
    public interface AppChangeListener{
        void onAppRemoved(AppInfo appInfo);
        void onAppAdded(AppInfo appInfo);
    }
}
