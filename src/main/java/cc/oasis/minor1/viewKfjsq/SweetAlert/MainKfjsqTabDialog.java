/*
 * Shows one of four popup layouts (new version, score, VIP guide, line prompt) that all share the
 * `main_tab_dialog` layout. `setDialogModel` picks the mode, but the views are only set up once
 * `onCreate` has run; calls made earlier just store the mode and texts in fields, and `onCreate`
 * replays them. Each `init*` method finds its views, styles them and fills the fields with default
 * resources, which the matching setters then push to the views. Every click is first routed to the
 * registered listeners, then starts the out-animation, and the dialog is dismissed when that
 * animation ends. `setUpdateMode` must be called before the dialog is shown, because
 * `initNewVersion` reads the mode while building the views.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

/**
 * 主页面 的 公用活动弹窗
 */
public class MainKfjsqTabDialog extends Dialog implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * The confirm button and the VIP guide image call `onSure` on every registered listener,
     * whatever the mode. Any click the switch does not match, such as `main_close_img`, skips the
     * listeners but still closes the dialog through the out-animation below.
     */
    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_dlg_cancel: {
                if (mScoreAndPrivilegeClick != null) {
                    mScoreAndPrivilegeClick.onCancel();
                }
                break;
            }
            case R.id.main_tab_dlg_confirm:
            case R.id.main_vip_guide_img:
                if (mVipClick != null) {
                    mVipClick.onSure();
                }
                if (mScoreAndPrivilegeClick != null) {
                    mScoreAndPrivilegeClick.onSure();
                }
                if (mLinePromptClick != null) {
                    mLinePromptClick.onSure();
                }
                break;
            // The same text view does two jobs depending on the update mode: -1 calls `onExit` and
            // 1 calls `onLater`. Any other mode, including the default 0, calls neither, but the
            // dialog still closes.
            case R.id.main_tab_dlg_version_update_later_text: {
                LogUtil2.i(TAG, "1  稍后提醒 被点击");
                if (mVipClick != null && mUpdateMode == -1) {
                    mVipClick.onExit();
                } else if (mVipClick != null && mUpdateMode == 1) {
                    mVipClick.onLater();
                }
                break;
            }
        }
        // The dialog is not dismissed here directly; the out-animation's end listener does it.
        // `mDialogView` is null until `onCreate`, so a click before then only gets tracked.
        if (mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Each constant selects which `init*` method `setDialogModel` runs and which setters it
     * replays afterwards.
     */
    public enum DialogType {
        NewVersion,
        Score,
        VIP,
        LinePrompt
    }

    private DialogType mDialogType;
    private View mDialogView;
    private Button mConfirmBtn;
    private Button mScoreCancel;
    private ImageView mScoreImage;
    private int mScoreImageID;
    private TextView mTitle;
    private ImageView mLineImage;
    private int mLineImageID;
    private ImageView mUseHelpImage;
    private int mUseHelpImageID;
    private TextView mContent;
    private String mConfirmText;
    private String mScoreCancelText;
    private String mTitleText;
    private String mContentText;
    private String mUpdateLaterText;
    /**
     * Defaults to 0. With -1 the update dialog cannot be cancelled with back and its secondary
     * button calls `onExit`; with 1 that button calls `onLater`.
     */
    private int mUpdateMode;
    /**
     * Becomes true in `onCreate` once the views exist; until then `setDialogModel` only records
     * the mode.
     */
    private boolean isOnCreate = false;

    private TextView mUpdateLaterTV;
    private View mVipEmptyV;
    private RelativeLayout mUpdateCancelParent;


    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;


    /**
     * Back can cancel the dialog but a touch outside cannot; `initNewVersion` may later turn
     * back-cancel off.
     */
    public MainKfjsqTabDialog(Context context) {
        super(context, R.style.alert_dialog);

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // The casts require both animation resources to have a set as their root element; any
        // other root throws `ClassCastException` here.
        mModalInAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);

        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal is posted to the view so it runs on a later pass of the main loop
                // rather than inside the animation callback. The outer class's `super.dismiss` is
                // called, and any exception it throws is ignored.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MainKfjsqTabDialog.super.dismiss();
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
     * Overwrites `mContentText` and `mConfirmText` with resource defaults, so any text set for
     * this mode before the dialog was created is replaced when `setDialogModel` replays the
     * setters.
     */
    private void initLinePrompt() {
        mLineImage = mDialogView.findViewById(R.id.main_tab_dlg_explain_image);
        mContent = mDialogView.findViewById(R.id.main_tab_dlg_content);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mContent.setTextColor(ContextCompat.getColor(getContext(), R.color.cla6ffffff));
        mDialogView.findViewById(R.id.id_main_tab_ll_content).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_main_dlg_vpn_cfg));
        mLineImageID = R.drawable.main_tab_line_prompt_image;
        mContentText = getContext().getString(R.string.invpn_dialog_txt);
        mConfirmText = getContext().getString(R.string.invpn_dialog_btn);

        if (null != mContent) {
            // These casts assume the views sit inside `LinearLayout` parents. The margins are
            // changed in place, which works because this runs from `onCreate` before the first
            // layout pass.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContent.getLayoutParams();
            layoutParams.topMargin = DeviceInfo.dp2px(getContext(), 16);
            layoutParams.bottomMargin = DeviceInfo.dp2px(getContext(), 34);
        }
        if (null != mLineImage) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLineImage.getLayoutParams();
            layoutParams.height = DeviceInfo.dp2px(getContext(), 153);
            layoutParams.width = DeviceInfo.dp2px(getContext(), 210);
        }
    }

    /**
     * Does not touch `mContentText`, so content set before showing survives; the title and button
     * labels come from resources. Reads `mUpdateMode`, so the mode must already be set.
     */
    private void initNewVersion() {
        mTitle = mDialogView.findViewById(R.id.main_tab_dlg_title);
        mContent = mDialogView.findViewById(R.id.main_tab_dlg_content);
        mDialogView.findViewById(R.id.update_top_img).setVisibility(View.VISIBLE);
        View llContent = mDialogView.findViewById(R.id.id_main_tab_ll_content);

        findViewById(R.id.main_tab_dlg_update_seize).setVisibility(View.VISIBLE);
        mUpdateCancelParent = mDialogView.findViewById(R.id.main_tab_dlg_version_update_parent);
        mUpdateLaterTV = mDialogView.findViewById(R.id.main_tab_dlg_version_update_later_text);
        mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        mTitleText = getContext().getString(R.string.dialog_update_version);
        mConfirmText = getContext().getString(R.string.dialog_update_version_confirm);
        // For example, mode -1 gives the exit label, while 1 or the default 0 gives the later
        // label.
        mUpdateLaterText = mUpdateMode == -1 ? getContext().getString(R.string.dialog_update_version_exit)
                : getContext().getString(R.string.dialog_update_version_later);

        if (null != llContent) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llContent.getLayoutParams();
            params.topMargin = DeviceInfo.dp2px(getContext(), 79);
        }
        // With mode -1 the dialog can no longer be cancelled with back, so the user has to use one
        // of its buttons.
        if (mUpdateMode == -1) {
            setCancelable(false);
        }
    }

    /**
     * Fills the title, image, content and both button-label fields from resources, overwriting
     * earlier values; `setDialogModel` then applies each of them through its setter.
     */
    private void initScore() {
        mTitle = mDialogView.findViewById(R.id.main_tab_dlg_title);
        mContent = mDialogView.findViewById(R.id.main_tab_dlg_content);
        mScoreImage = mDialogView.findViewById(R.id.main_tab_dlg_explain_image);
        mScoreCancel = mDialogView.findViewById(R.id.main_tab_dlg_cancel);
        mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.cl3e4242));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        mTitleText = getContext().getString(R.string.mine_praise_str);
        mScoreImageID = R.drawable.invpn_dialog_person_image;
        mContentText = getContext().getString(R.string.vpn_success_dialog_content_text);
        mConfirmText = getContext().getString(R.string.vpn_success_dialog_surebtn_text);
        mScoreCancelText = getContext().getString(R.string.vpn_success_dialog_cancel_btn);
    }


    /**
     * Hides the whole text block and shows the guide image as the only confirm target. The close
     * image is moved below the guide image; its clicks reach `onClick` without matching any case,
     * so they just close the dialog.
     */
    private void initVIP() {

        findViewById(R.id.main_vip_guide_img).setVisibility(View.VISIBLE);
        findViewById(R.id.main_vip_guide_img).setOnClickListener(this);
        mDialogView.findViewById(R.id.id_main_tab_ll_content).setVisibility(View.GONE);

        View imgClose = findViewById(R.id.main_close_img);
        imgClose.setVisibility(View.VISIBLE);
        imgClose.setOnClickListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgClose.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.main_vip_guide_img);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_dialog);
        // The window's content root is the view that both animations run on.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mConfirmBtn = mDialogView.findViewById(R.id.main_tab_dlg_confirm);
        isOnCreate = true;
        // Replays the mode stored before creation, now that `findViewById` can return views.
        setDialogModel(mDialogType);
    }

    public MainKfjsqTabDialog setConfirmText(String text) {
        mConfirmText = text;
        // Null or empty text leaves the button as the layout declares it. The click listener is
        // attached only here, so the confirm button reaches `onClick` only after non-empty text
        // has been applied.
        if (mConfirmBtn != null && !TextUtils.isEmpty(mConfirmText)) {
            mConfirmBtn.setOnClickListener(this);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mConfirmBtn.setText(mConfirmText);
        }
        return this;
    }

    public MainKfjsqTabDialog setContentText(String value) {
        mContentText = value;
        // Before `onCreate`, or in VIP mode, `mContent` is null and the value is only stored.
        if (mContent != null && !TextUtils.isEmpty(mContentText)) {
            mContent.setVisibility(View.VISIBLE);
            try {
                mContent.setText(mContentText);
            } catch (Exception e) {
            }
        }
        return this;
    }

    /**
     * Calling this after creation reruns the chosen `init*` method on the live views. A null type
     * only clears the stored mode.
     */
    public MainKfjsqTabDialog setDialogModel(DialogType dialogType) {
        LogUtil2.d(TAG, "MainKfjsqTabDialog 选择的模式 === " + dialogType);
        mDialogType = dialogType;
        if (mDialogType == null) return this;

        if (isOnCreate) {
            switch (mDialogType) {
                case Score:
                    initScore();
                    setTitleText(mTitleText);
                    setScoreImage(mScoreImageID);
                    setContentText(mContentText);
                    setConfirmText(mConfirmText);
                    setScoreCancelText(mScoreCancelText);
                    break;
                case VIP:
                    initVIP();
                    break;
                case LinePrompt:
                    initLinePrompt();
                    setLineImage(mLineImageID);
                    setContentText(mContentText);
                    setConfirmText(mConfirmText);
                    break;
                case NewVersion:
                    initNewVersion();
                    setContentText(mContentText);
                    setConfirmText(mConfirmText);
                    setUpdateLaterText(mUpdateLaterText);
                    break;
            }
        }
        return this;
    }

    /**
     * Also changes the content colour, unlike `setContentText`. Exceptions from parsing or setting
     * the text are swallowed, so the previous text stays.
     */
    public MainKfjsqTabDialog setHtmlContentText(String value) {
        mContentText = value;
        if (mContent != null && !TextUtils.isEmpty(mContentText)) {
            mContent.setVisibility(View.VISIBLE);
            mContent.setTextColor(ContextCompat.getColor(getContext(), R.color.clf2ffffff));
            try {
                mContent.setText(Html.fromHtml(mContentText));
            } catch (Exception e) {
            }
        }
        return this;
    }


    public MainKfjsqTabDialog setLineImage(int resId) {
        mLineImageID = resId;
        // A resource id of 0 means "no image": it is stored but not applied.
        if (mLineImage != null && mLineImageID != 0) {
            mLineImage.setVisibility(View.VISIBLE);
            mLineImage.setBackgroundResource(mLineImageID);
        }
        return this;
    }

    public MainKfjsqTabDialog setScoreCancelText(String text) {
        mScoreCancelText = text;
        // Only null is rejected here, so an empty string still shows a blank cancel button; the
        // other text setters skip empty strings.
        if (mScoreCancel != null && mScoreCancelText != null) {
            mScoreCancel.setOnClickListener(this);
            mScoreCancel.setVisibility(View.VISIBLE);
            mScoreCancel.setText(mScoreCancelText);
        }
        return this;
    }

    public MainKfjsqTabDialog setScoreImage(int resId) {
        mScoreImageID = resId;
        if (mScoreImage != null && mScoreImageID != 0) {
            mScoreImage.setVisibility(View.VISIBLE);
            mScoreImage.setBackgroundResource(mScoreImageID);
        }
        return this;
    }

    public MainKfjsqTabDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitle != null && !TextUtils.isEmpty(mTitleText)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mTitleText);
        }
        return this;
    }

    public MainKfjsqTabDialog setUpdateLaterText(String text) {
        mUpdateLaterText = text;
        // `mUpdateCancelParent` and `mUpdateLaterTV` are both assigned in `initNewVersion`, so
        // checking one is enough to guard both.
        if (mUpdateLaterTV != null && !TextUtils.isEmpty(mUpdateLaterText)) {
            mUpdateCancelParent.setVisibility(View.VISIBLE);
            mUpdateLaterTV.setOnClickListener(this);
            mUpdateLaterTV.setText(mUpdateLaterText);
        }
        return this;
    }

    /**
     * Only stores the value. It affects the views only if it is set before `onCreate`, and click
     * routing reads it at click time.
     */
    public MainKfjsqTabDialog setUpdateMode(int updateMode) {
        LogUtil2.i(TAG, "update mode:" + updateMode);
        mUpdateMode = updateMode;
        return this;
    }


    @Override
    protected void onStart() {
        // Plays the in-animation every time the dialog starts; `mDialogView` must already exist
        // from `onCreate`.
        mDialogView.startAnimation(mModalInAnim);
    }

    private onScoreAndPrivilegeClickListener mScoreAndPrivilegeClick;

    public MainKfjsqTabDialog setScoreAndPrivilegeClickListener(onScoreAndPrivilegeClickListener onScoreAndPrivilegeClickListener) {
        mScoreAndPrivilegeClick = onScoreAndPrivilegeClickListener;
        return this;
    }

    private onLinePromptClickListener mLinePromptClick;

    public MainKfjsqTabDialog setLinePromptClickListener(onLinePromptClickListener onLinePromptClickListener) {
        mLinePromptClick = onLinePromptClickListener;
        return this;
    }

    /**
     * Holds the new-version listener; `onClick` uses it for the confirm, VIP image and
     * update-later clicks.
     */
    private onNewVersionClickListener mVipClick;

    public MainKfjsqTabDialog setNewVersionClickListener(onNewVersionClickListener onVipClickListener) {
        mVipClick = onVipClickListener;
        return this;
    }


    public interface onScoreAndPrivilegeClickListener {
        void onCancel();

        void onSure();
    }

    public interface onLinePromptClickListener {

        void onSure();
    }

    public interface onNewVersionClickListener {

        void onLater();

        void onExit();

        void onIgnore();

        void onSure();

    }

}
