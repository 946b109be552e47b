/*
 * Binds AppInfo rows for the app-picking screens: each row has a name, an icon taken from
 * AppListCache, and one action button. When showHeaders is set, each row also gets a group header,
 * a tag and a content description, which the hosting activity's scroll listener reads to move its
 * floating header. A row with sortKey 1 counts as accelerated: tapping its button reports a
 * removal at once. Any other row first asks for confirmation in a dialog and then reports an
 * addition. The owner passes in the list, changes it itself and calls notifyDataSetChanged.
 */
package cc.oasis.minor1.KfjsqUI.intelligentmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqEntity.AppInfo;
import cc.oasis.minor1.R;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.List;

public class CommonAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CommonAppListAdapter";

    /**
     * Tag values stored on each row's itemView when headers are shown. The activity's scroll
     * listener compares them with getTag() to decide whether a row starts a group.
     */
    public final static int ITEM_TAG_FIRST = 1;  //虚拟的第一排，有可能是悬浮窗，也有可能是list的第一个
    public final static int ITEM_TAG_HEADER = 2; //分组的第一排
    public final static int ITEM_TAG_PLAIN = 3;  //普通item

    public interface AppActionListener {
        void onAppToggled(AppInfo appInfo, boolean isAdd);
        void onAppDelete(AppInfo appInfo);
    }

    private AppActionListener listener;
    private Context context;
    private List<AppInfo> apps;
    /**
     * When false, as for search results, rows get no group header work, no tag and no content
     * description.
     */
    private boolean showHeaders;  //是否展示list item中的悬浮

    public CommonAppListAdapter(Context context,
                                List<AppInfo> apps,
                                boolean showHeaders,
                                AppActionListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
        this.showHeaders = showHeaders;
    }

    /**
     * Asks the user to confirm before an app is added. The string resource's "xxx" is replaced
     * with the app name in angle brackets.
     */
    private void showDisconnectDialog(final AppInfo appInfo) {
        String disconnectText = context.getString(R.string.intelli_disconnect_note2);
        KfjsqCommonDlg normalDialog = new KfjsqCommonDlg(context);
        normalDialog.setTitleText(disconnectText.replace("xxx", "<" + appInfo.getAppName() + ">"), true)
                .setCancelText(context.getString(R.string.cancel))
                .setConfirmText(context.getString(R.string.confirm))
                .setCancelClickListener(new KfjsqCommonDlg.onCancelClickListener() {
                    @Override
                    public void onCancel() {
                    }
                }).setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
            @Override
            public void onSure(String selectedItem) {
                // sortKey is set to 1 before the listener runs, so the row counts as accelerated
                // if it is drawn again before the screen closes.
                appInfo.setSortKey(1);
                if (listener != null) {
                    listener.onAppToggled(appInfo, true);
                }
            }
        }).show();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder host, int position) {
        if (host instanceof AppViewHolder) {
            final AppViewHolder holder = (AppViewHolder) host;
            // position indexes the shared list directly, so the list must not change size without
            // notifyDataSetChanged.
            final AppInfo app = apps.get(position);
            holder.nameView.setText(app.getAppName());
            holder.logoView.setImageDrawable(AppListCache.getInstance().getIcon(context, app.getPackageName()));
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @TutorDataInstrumented
                public void onClick(View v) {
                    // sortKey 1 means the app is already accelerated, so the tap removes it
                    // without asking; any other value goes through the confirmation dialog.
                    if (app.getSortKey() == 1) {
                        if (listener != null) {
                            listener.onAppToggled(app, false);
                        }
                    } else {
                        showDisconnectDialog(app);
                    }
                    TutorDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            if (showHeaders) {
                String title;
                if (app.getSortKey() == 1) {
                    title = context.getString(R.string.common_app_title);
                } else {
                    title = context.getString(R.string.all_app_title);
                }
                // The first row always shows its title and gets ITEM_TAG_FIRST. Other rows show a
                // header only where their sortKey differs from the row above. Example: sortKeys
                // [1, 1, 0, 0] give FIRST, PLAIN, HEADER, PLAIN, with the header text visible on
                // rows 0 and 2.
                if (position == 0) {  //如果是第一个 必有header
                    holder.headerView.setVisibility(View.VISIBLE);
                    holder.headerView.setText(title);
                    holder.itemView.setTag(ITEM_TAG_FIRST);
                } else {
                    if (app.getSortKey() != apps.get(position - 1).getSortKey()) { //与上一个内容不一样 就是header
                        holder.headerView.setVisibility(View.VISIBLE);
                        holder.headerView.setText(title);
                        holder.itemView.setTag(ITEM_TAG_HEADER);
                    } else { //一样则隐藏
                        holder.headerView.setVisibility(View.GONE);
                        holder.itemView.setTag(ITEM_TAG_PLAIN);
                    }
                }
                // Every row carries its group title, including rows whose header is hidden, so the
                // top-row probe in the activity can always find a title.
                holder.itemView.setContentDescription(title);
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_info_2, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return apps == null ? 0 : apps.size();
    }


    /**
     * Holds the row views found once in item_app_info_2 so that binding doesn't search the layout
     * again.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView headerView;
        private final ImageView logoView;
        public TextView nameView;
        public TextView actionButton; //接入按钮和断开按钮

        public AppViewHolder(View itemView) {
            super(itemView);
            headerView = (TextView) itemView.findViewById(R.id.tv_list_header_view);
            logoView = (ImageView) itemView.findViewById(R.id.id_iv_app_logo);
            nameView = (TextView) itemView.findViewById(R.id.id_tv_app_name);
            actionButton = (TextView) itemView.findViewById(R.id.id_start_app_button);
        }
    }

}
