/*
 * Shows an app update prompt with release notes, a confirm button, a later or exit link and, under
 * some conditions, a browser download button, and reports each tap to one listener. The update
 * mode, download-finished flag and texts are stored by chained setters; setDialogModel applies
 * them only after onCreate, and onCreate replays it with the stored type, so setUpdateMode and
 * isExist must be called before the dialog is shown to take effect. Mode -1 is a mandatory update:
 * the back key cannot close the dialog and the link reads as exit. Every tap starts the out
 * animation, whose end listener dismisses the dialog.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class VersionUpdataDialog extends Dialog implements View.OnClickListener {
    public enum DialogType {
        NewVersion
    }

    private onNewVersionClickListener mVipClick;

    private RelativeLayout mUpdateCancelParent;
    private LinearLayout browserDownloadBtn;
    private TextView mContent;
    private TextView mUpdateLaterTV;
    private Button mConfirmBtn;

    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private DialogType mDialogType;

    private String mContentText;
    private String mConfirmText;
    private String mUpdateLaterText;
    private final String TAG = getClass().getSimpleName();
    /**
     * Guards setDialogModel so that view setup waits until onCreate has found the views.
     */
    private boolean isOnCreate = false;
    private boolean isExist = false;

    /**
     * -1 marks a mandatory update and 1 a soft one; any other value makes the later link call no
     * listener.
     */
    private int mUpdateMode;

    /**
     * Finds the update views and prepares texts; it is reached only through setDialogModel after
     * onCreate.
     */
    private void initNewVersion() {
        mContent = mDialogView.findViewById(R.id.main_tab_dlg_content);
        mContent.setTextIsSelectable(true);

        mDialogView.findViewById(R.id.update_top_img).setVisibility(View.VISIBLE);

        View contentParent = mDialogView.findViewById(R.id.id_main_tab_ll_content);
        findViewById(R.id.main_tab_dlg_update_seize).setVisibility(View.VISIBLE);
        mUpdateCancelParent = mDialogView.findViewById(R.id.main_tab_dlg_version_update_parent);
        mUpdateLaterTV = mDialogView.findViewById(R.id.main_tab_dlg_version_update_later_text);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // This overwrites any confirm or later text set earlier, so for the NewVersion type the
        // resource strings win.
        mConfirmText = getContext().getString(R.string.dialog_update_version_confirm);
        // if mUpdateMode == -1(mandatory update), use "Exit" instead of "Later"
        mUpdateLaterText = mUpdateMode == -1 ?
                getContext().getString(R.string.dialog_update_version_exit)
                : getContext().getString(R.string.dialog_update_version_later);
        if (contentParent != null) {
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) contentParent.getLayoutParams();
            // Moves the content block down 79dp; the cast requires its layout params to be
            // RelativeLayout params.
            lp.topMargin = DeviceInfo.dp2px(getContext(), 79);
        }
      //强制升级，点击背景不消失
        if(mUpdateMode == -1){
            setCancelable(false);
        }
        LinearLayout noteLayout = mDialogView.findViewById(R.id.id_download_finish_note);
        // The download-finished note is shown only when isExist(true) was called before this runs.
        if(isExist){
            noteLayout.setVisibility(View.VISIBLE);
        }else {
            noteLayout.setVisibility(View.GONE);
        }
    }
    public VersionUpdataDialog(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VersionUpdataDialog.super.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Wires the later link's click listener and reveals its parent; with empty text neither
     * happens, so the link stays inactive.
     */
    private VersionUpdataDialog setUpdateLaterText(String txt) {
        mUpdateLaterText = txt;
        if (mUpdateLaterTV != null && !TextUtils.isEmpty(mUpdateLaterText)) {
            mUpdateCancelParent.setVisibility(View.VISIBLE);
            mUpdateLaterTV.setOnClickListener(this);
            mUpdateLaterTV.setText(mUpdateLaterText);
        }
        return this;
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.main_tab_dlg_confirm){
            // Update Button is clicked
            if (mVipClick != null) mVipClick.onSure();
        }else if(id == R.id.main_tab_dlg_version_update_later_text){
            // Update Later Text is clicked
            LogUtil2.info(TAG, "1  稍后提醒 被点击");
            // Mode -1 makes the tap mean exit and mode 1 means later; e.g. mode 0 calls neither,
            // yet the dialog still closes below.
            if (mVipClick != null && mUpdateMode == -1) {
                mVipClick.onExit();
            } else if(mVipClick != null && mUpdateMode == 1) {
                mVipClick.onLater();
            }
        }else if(id == R.id.id_jump_browser_download) {
            if (mVipClick != null) mVipClick.toBrowser(mUpdateMode);
        }

        // Every tap closes the dialog, confirm included, after the listener has run.
        if (mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_update_dialog);
        // Here the content frame is found through the dialog's own findViewById rather than the
        // decor view.
        mDialogView = findViewById(android.R.id.content);
        mConfirmBtn = mDialogView.findViewById(R.id.main_tab_dlg_confirm);
        browserDownloadBtn = mDialogView.findViewById(R.id.id_jump_browser_download);
        Context ctx = getContext();
        if (ctx != null) {
            String vipGroupName = UserSession.getInstance().getVipGroupName(ctx);
            // if vpn is on: the button Browser Download should be shown
            if(VpnUtils.isVpnEnabled(ctx) || vipGroupName.contains("monitor")) {
                browserDownloadBtn.setVisibility(View.VISIBLE);
                LogUtil2.info(TAG, "应该显示");
            }
        }
        // Set before setDialogModel so that the stored type is now applied to the views.
        isOnCreate = true;
        setDialogModel(mDialogType);
    }

    @Override
    protected void onStart() {
        // Runs on each show, replaying the in animation.
        mDialogView.startAnimation(mModalInAnim);
    }

    public VersionUpdataDialog setContentText(String text) {
        mContentText = text;
        if (mContent != null && !TextUtils.isEmpty(mContentText)) {
            mContent.setVisibility(View.VISIBLE);
            try {
                mContent.setText(mContentText);
            }catch (Exception e){
            }
        }
        return this;
    }

    public VersionUpdataDialog setConfirmText(String text) {
        mConfirmText = text;
        if (mConfirmBtn != null && !TextUtils.isEmpty(mConfirmText)) {
            // The browser download button gets its click listener here too, so it responds only
            // after a non-empty confirm text has been applied post-onCreate.
            mConfirmBtn.setOnClickListener(this);
            browserDownloadBtn.setOnClickListener(this);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mConfirmBtn.setText(mConfirmText);
        }
        return this;
    }

    public VersionUpdataDialog setNewVersionClickListener(onNewVersionClickListener listener) {
        mVipClick = listener;
        return this;
    }

    public VersionUpdataDialog setDialogModel(DialogType type) {
        LogUtil2.debug(TAG, "MainKfjsqTabDialog 选择的模式 === " + type);
        mDialogType = type;
        // Before onCreate the type is only stored; onCreate calls back with it.
        if (mDialogType == null || !isOnCreate)return this;

        switch (mDialogType) {
            case NewVersion:
                initNewVersion();
                // Texts are reapplied after initNewVersion has just replaced the confirm and later
                // texts, which also wires the click listeners.
                setContentText(mContentText);
                setConfirmText(mConfirmText);
                setUpdateLaterText(mUpdateLaterText);
                break;
        }
        return this;
    }

    public VersionUpdataDialog setUpdateMode (int mode) {
        LogUtil2.info(TAG, "update mode:" + mode);
        // onClick reads the mode at tap time, but the exit label and non-cancelable setting are
        // fixed when initNewVersion runs.
        mUpdateMode = mode;
        return this;
    }

    public VersionUpdataDialog isExist (boolean exist){
        isExist = exist;
        return this;
    }

    /**
     * Receives every tap; toBrowser is passed the update mode current at tap time.
     */
    public interface onNewVersionClickListener {
        public void onLater(); // For soft update
        public void onExit(); // For mandatory update
        public void onIgnore();
        public void onSure();
        public void toBrowser(int updateMode);
    }
}
