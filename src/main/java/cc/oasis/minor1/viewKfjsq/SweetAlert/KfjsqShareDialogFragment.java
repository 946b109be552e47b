/*
 * Bottom-anchored dialog fragment that shows a grid of share targets and passes the chosen one to
 * the hosting activity. newInstance stores the list in the fragment arguments, onCreate copies it
 * into infoList, and onCreateDialog builds a full-width dialog pinned to the bottom and attaches
 * the grid to ShareAdapter, which reads infoList for its count and items. Tapping a cell gives
 * that item to the activity if it implements ConfirmShareCallBack, and then dismisses. The
 * remaining lifecycle overrides call the base class and report the event to the tracking helper.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cc.oasis.minor1.KfjsqEntity.ShareMsgInfo;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.io.Serializable;
import java.util.ArrayList;

public class KfjsqShareDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, Serializable {

    /**
     * Bundle key shared by newInstance, which writes the list, and onCreate, which reads it.
     */
    private static String shareInfo = "shareInfo";
    private static final String TAG = "KfjsqShareDialogFragment";
    private ShareAdapter mAdapter;
    private GridView mGridView;
    /**
     * Stays null when there are no arguments or the list is empty, and the adapter then reports
     * zero cells.
     */
    private ArrayList<ShareMsgInfo> infoList;

    /**
     * Caches a cell's icon and label views on the cell through its tag, so recycled cells skip
     * findViewById.
     */
    private class ViewHolder {
        private ImageView itemIcon;
        private TextView itemText;
    }

    private class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid draws nothing instead of failing.
            return infoList != null ? infoList.size() : 0;
        }

        @Override
        public ShareMsgInfo getItem(int position) {
            // Reads infoList directly; the grid only asks for positions below getCount, so none
            // are requested while it is null.
            return infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, which is what onItemClick receives.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh cell is inflated only when the grid has no recycled view to offer; otherwise
            // the holder stored in its tag is reused.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.invite_share_dialog_feragment_item, null);
                holder = new ViewHolder();
                holder.itemIcon = (ImageView) convertView.findViewById(R.id.invite_share_item_icon);
                holder.itemText = (TextView) convertView.findViewById(R.id.invite_share_item_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            setItemInfo(holder, getItem(position));
            return convertView;
        }

        /**
         * Sets a cell's icon and label from the item's target. A String switch compares with
         * equals, so matching is exact and case-sensitive: "QQ" gets the QQ icon, but "qq" matches
         * no case.
         */
        private void setItemInfo(ViewHolder holder, ShareMsgInfo item) {
            // Skips the cell when the holder or item is missing, leaving its current content as it
            // is.
            if (null == holder || null == item) {
                return;
            }
            Logger.e(TAG, "设置分享GridView的图标及渠道名字 === " + item.getTarget());
            // A target that matches no case leaves the cell's icon and text unchanged.
            switch (item.getTarget()) {
                case "WeChat":
                    holder.itemIcon.setBackgroundResource(R.drawable.invite_icon_wechat);
                    holder.itemText.setText(KfjsqShareDialogFragment.this.getString(R.string.invite_friend_weixin));
                    break;
                case "moments":
                    holder.itemIcon.setBackgroundResource(R.drawable.invite_icon_moments);
                    holder.itemText.setText(KfjsqShareDialogFragment.this.getString(R.string.invite_friend_wechat));
                    break;
                case "QQ":
                    holder.itemIcon.setBackgroundResource(R.drawable.invite_icon_qq);
                    holder.itemText.setText(KfjsqShareDialogFragment.this.getString(R.string.invite_friend_qq));
                    break;
                case "Qzone":
                    holder.itemIcon.setBackgroundResource(R.drawable.invite_icon_qzone);
                    holder.itemText.setText(KfjsqShareDialogFragment.this.getString(R.string.invite_friend_qzone));
                    break;
                case "Sina":
                    holder.itemIcon.setBackgroundResource(R.drawable.invite_icon_weibo);
                    holder.itemText.setText(KfjsqShareDialogFragment.this.getString(R.string.invite_friend_weibo));
                    break;
                case "Facebook":
                    holder.itemIcon.setBackgroundResource(R.drawable.invite_icon_facebook);
                    holder.itemText.setText(KfjsqShareDialogFragment.this.getString(R.string.invite_friend_facebook));
                    break;
                case "Twitter":
                    holder.itemIcon.setBackgroundResource(R.drawable.invite_icon_twitter);
                    holder.itemText.setText(KfjsqShareDialogFragment.this.getString(R.string.invite_friend_twitter));
                    break;
                case "GooglePlus":
                    holder.itemIcon.setBackgroundResource(R.drawable.invite_icon_google_plus);
                    holder.itemText.setText(KfjsqShareDialogFragment.this.getString(R.string.invite_friend_google));
                    break;
                case "Email":
                    holder.itemIcon.setBackgroundResource(R.drawable.invite_icon_email);
                    holder.itemText.setText(KfjsqShareDialogFragment.this.getString(R.string.invite_friend_email));
                    break;
                case "Link":
                    holder.itemIcon.setBackgroundResource(R.drawable.invite_icon_copy_link);
                    holder.itemText.setText(KfjsqShareDialogFragment.this.getString(R.string.invite_friend_link));
                    break;
            }
        }
    }

    /**
     * Looks the grid up in the dialog's content, so it must run after setContentView;
     * onCreateDialog calls it in that order.
     */
    private void init(Dialog dialog) {
        mGridView = (GridView) dialog.findViewById(R.id.invite_share_gv);
        mGridView.setOnItemClickListener(this);
        mAdapter = new ShareAdapter();
        mGridView.setAdapter(mAdapter);
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so data
     * travels through the arguments set by newInstance.
     */
    public KfjsqShareDialogFragment() {

    }

    /**
     * Storing the list in the arguments lets the framework hand it back when it recreates the
     * fragment; onCreate reads it from there.
     */
    public static KfjsqShareDialogFragment newInstance(ArrayList<ShareMsgInfo> infolist) {
        Logger.debug(TAG, "infoList === " + infolist);
        Bundle args = new Bundle();
        args.putSerializable(shareInfo, infolist);
        KfjsqShareDialogFragment fragment = new KfjsqShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Despite the variable name, this is the arguments bundle from newInstance, not saved
        // instance state.
        Bundle savedInstState = getArguments();
        if (null != savedInstState) {
            ArrayList<ShareMsgInfo> infos = (ArrayList<ShareMsgInfo>) savedInstState.getSerializable(shareInfo);
            // The list is copied only when it is non-empty. An empty list leaves infoList null,
            // and the grid then shows zero cells.
            if (null != infos && infos.size() > 0) {
                infoList = new ArrayList<>();
                infoList.addAll(infos);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog, not the default one, so the style, content and window settings
        // below apply.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.invite_share_dialog_feragment);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (null != window) {
            //设置显示动画
            window.setWindowAnimations(R.style.AnimBottom);
            // Bottom gravity plus full width makes the sheet span the screen along its lower edge,
            // and the style set above animates it in.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
        }
        // Runs after setContentView so the grid lookup finds the inflated view.
        init(dialog);

        return dialog;
    }

    @Override
    @TutorDataInstrumented
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Only an activity that implements ConfirmShareCallBack receives the item; a null activity
        // or any other activity gets nothing, though the dialog still closes.
        if (getActivity() instanceof ConfirmShareCallBack) {
            ConfirmShareCallBack activity = (ConfirmShareCallBack) getActivity();
            Logger.e(TAG, "点击分享的gridView === " + infoList.get(position));
            activity.onConfirmShare(infoList.get(position));
        }
        // Dismisses on every tap, whether or not the activity took the item.
        dismiss();
        TutorDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    @TutorDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TutorDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @TutorDataInstrumented
    public void onResume() {
        super.onResume();
        TutorDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @TutorDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TutorDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @TutorDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        TutorDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Implemented by the hosting activity to receive the target the user picked.
     */
    public interface ConfirmShareCallBack {
        void onConfirmShare(ShareMsgInfo msg);
    }

}
