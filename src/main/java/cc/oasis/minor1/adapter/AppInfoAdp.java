/*
 * Fills a list with installed apps, one row per AppInfo. Each row shows the app name and the icon
 * that AppListCache returns for the package name. Rows reuse inflated views through a holder kept
 * in the view tag.
 */
package cc.oasis.minor1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.AppInfo;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.AppListCache;

import java.util.List;

public class AppInfoAdp extends BaseAdapter {


    private List<AppInfo> mDatas;
    private Context mContext;


    public AppInfoAdp(Context context, List<AppInfo> data) {

        this.mContext = context;
        this.mDatas = data;
    }

    @Override
    public AppInfo getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AppInfoViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_app_info, null);
            viewHolder = new AppInfoViewHolder();
            viewHolder.iconView = (ImageView) view.findViewById(R.id.id_iv_app_logo);
            viewHolder.nameView = (TextView) view.findViewById(R.id.id_tv_app_name);
            viewHolder.selectedView = (ImageView) view.findViewById(R.id.id_iv_app_selected);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AppInfoViewHolder) view.getTag();
        }
        AppInfo appInfo = getItem(position);
        // The icon is looked up on every bind by package name, so a recycled row always shows its
        // current app's icon.
        Drawable drawable = AppListCache.getInstance().getIcon(mContext, appInfo.getPackageName());//获取应用图标
        viewHolder.iconView.setImageDrawable(drawable);
        viewHolder.nameView.setText(appInfo.getAppName());

        return view;
    }


    class AppInfoViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private ImageView selectedView;


    }


}
