/*
 * Shows a VIP subscription dialog in one of two modes, chosen through setDialogModel, and fills
 * one inflated layout with text, images and buttons for that mode. Setters may be called before or
 * after show: each stores its value in a field and touches a view only once that view has been
 * found. onCreate then replays the stored mode, so the setters run again against real views.
 * Confirm and cancel clicks notify every registered listener and then play the out animation,
 * whose end listener does the real dismissal. The two platform tabs in cancel mode only swap the
 * step text and the highlight.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.HtmlUtil;

/**
 * 功能：VIP 续费弹窗
 */

public class KfjsqVipSubDialog extends Dialog implements View.OnClickListener {

    /**
     * Selects the layout setup: SubManager shows renewal title art, the advantage block and a
     * cancel link; SubCancel shows the tabbed cancellation steps.
     */
    public enum DialogType {
        SubManager,
        SubCancel,
    }

    private final String TAG = KfjsqVipSubDialog.class.getSimpleName();
    /**
     * Index values accepted by setSelectTab; any other value leaves both tabs unchanged.
     */
    private static final int TAB_GOOGLE = 0;
    private static final int TAB_APPLE = 1;

    private TextView mContent;
    private Button mConfirmBtn;

    /**
     * Pending texts are kept so that setters called before onCreate still take effect when
     * setDialogModel replays them. The Google and Apple texts are built in onCreate and swapped
     * into the content on tab clicks.
     */
    private String mContentText, mConfirmText, mScoreCancelText, mGoogleCancelText, mAppleCancelText;


    /**
     * Becomes true in onCreate just before the stored mode is applied. Until then setDialogModel
     * only records the type, because the views it configures do not exist yet.
     */
    private boolean isOnCreate = false;
    private View mDialogView, mVipAdvantageLl;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private TextView mScoreCancel;
    private ImageView mUpdateTitleBg;
    /**
     * Drawable id 0 counts as unset, so setUpdateTitleBackground shows nothing for it.
     */
    private int mUpdateTitleBgID;

    private ImageView mUseHelpImage;
    private int mUseHelpImageID;
    private View mCancelTab;
    private TextView mGoogleTabView;
    private TextView mAppleTabView;

    /**
     * 默认所有模式通用一份
     *
     * @see onNewVersionClickListener
     * @see onLinePromptClickListener
     * @see onScoreAndPrivilegeClickListener
     */
    private onNewVersionClickListener mVipClick;
    private onLinePromptClickListener mLinePromptClick;
    private onScoreAndPrivilegeClickListener mScoreAndPrivilegeClick;

    public KfjsqVipSubDialog setNewVersionClickListener(onNewVersionClickListener VipClick) {
        this.mVipClick = VipClick;
        return this;
    }

    public KfjsqVipSubDialog setLinePromptClickListener(onLinePromptClickListener mLinePromptClick) {
        this.mLinePromptClick = mLinePromptClick;
        return this;
    }

    public KfjsqVipSubDialog setScoreAndPrivilegeClickListener(onScoreAndPrivilegeClickListener mScoreAndPrivilegeClick) {
        this.mScoreAndPrivilegeClick = mScoreAndPrivilegeClick;
        return this;
    }

    private DialogType mDialogType;

    public KfjsqVipSubDialog(Context context) {
        super(context, R.style.alert_dialog);

        // A back press can close the dialog, but a touch outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);

        // dismiss the dialog once the out animation has finished
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the window removal until after this animation callback has
                // returned, instead of tearing the view down inside its own animation pass.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls Dialog's own dismiss directly; this is the step that actually
                        // removes the window after the fade-out.
                        KfjsqVipSubDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * 初始化订阅管理模式
     */
    private void initSubManager() {
        // Runs from setDialogModel after onCreate, so mDialogView is set. The title id and the
        // confirm and cancel texts assigned here overwrite values given before show, while
        // mContentText keeps whatever the caller set.
        mContent = (TextView) mDialogView.findViewById(R.id.vip_sub_dlg_content);
        mVipAdvantageLl = findViewById(R.id.id_vip_sub_dlg_advantage);
        mUpdateTitleBg = (ImageView) mDialogView.findViewById(R.id.main_tab_dlg_version_update_background);

        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        mUpdateTitleBgID = R.drawable.vip_popup_renewal_top;
        mConfirmText = getContext().getString(R.string.my_vip_sub_continue);

        mScoreCancel = (TextView) mDialogView.findViewById(R.id.vip_sub_dlg_cancel);
        mScoreCancelText = getContext().getString(R.string.my_vip_sub_cancel);
        // The null check lets this mode work with a layout that has no advantage block.
        if (mVipAdvantageLl != null) mVipAdvantageLl.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up cancel mode: shows the platform tab bar and wires both tabs to onClick, which swaps
     * the step text without closing the dialog.
     */
    private void initUseHelp() {
        mContent = (TextView) mDialogView.findViewById(R.id.vip_sub_dlg_content);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Overwrites mContentText and mConfirmText, so content or confirm text set before show is
        // replaced in SubCancel mode. Steps are joined with <br/> markup, and the text reaches the
        // view only through HtmlUtil.fromHtml.
        mContentText = getContext().getString(R.string.my_vip_renew_cancel_step_a) + "<br/>" +
                getContext().getString(R.string.my_vip_renew_cancel_step_b) + "<br/>" +
                getContext().getString(R.string.my_vip_renew_cancel_step_c);
        mConfirmText = getContext().getString(R.string.invpn_dialog_btn);

        mCancelTab = mDialogView.findViewById(R.id.vip_sub_dlg_tab);
        mCancelTab.setVisibility(View.VISIBLE);
        mGoogleTabView = (TextView) mDialogView.findViewById(R.id.sub_cancel_google);
        mAppleTabView = (TextView) mDialogView.findViewById(R.id.sub_cancel_apple);

        mGoogleTabView.setOnClickListener(this);
        mAppleTabView.setOnClickListener(this);
    }

    /**
     * Each case writes both tabs, so after any valid index exactly one tab looks selected.
     */
    private void setSelectTab(int index) {
        switch (index) {
            case TAB_GOOGLE:
                mGoogleTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mGoogleTabView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_sub_tab_google_select));

                mAppleTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.clD1B889));
                mAppleTabView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_sub_tab_apple_un_select));
                break;
            case TAB_APPLE:
                mAppleTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mAppleTabView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_sub_tab_apple_select));

                mGoogleTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.clD1B889));
                mGoogleTabView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_sub_tab_google_un_select));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm and cancel break out of the switch, so the out animation below runs and closes
        // the dialog; the tab cases return early and keep it open.
        switch (v.getId()) {
            // Every registered listener receives onSure, in this order: new-version, then
            // score-and-privilege, then line-prompt. The line-prompt listener has no cancel
            // callback, so only the other two hear a cancel.
            case R.id.vip_sub_dlg_confirm:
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

            case R.id.vip_sub_dlg_cancel:
                if (mScoreAndPrivilegeClick != null) {
                    mScoreAndPrivilegeClick.onCancel();
                }
                if (mVipClick != null) {
                    mVipClick.onCancel();
                }
                break;

            case R.id.sub_cancel_google:
                // The Google text is built from the same three strings as the default SubCancel
                // content in initUseHelp, so this tab matches what the dialog opened with.
                mContentText = mGoogleCancelText;
                setContentText(mContentText);
                setSelectTab(TAB_GOOGLE);
                return;

            case R.id.sub_cancel_apple:
                // The Apple steps share the middle step with the Google text and differ in the
                // first and third.
                mContentText = mAppleCancelText;
                setContentText(mContentText);
                setSelectTab(TAB_APPLE);
                return;

            default:
                break;
        }

        // The null checks cover a click that arrives before onCreate has found the content view.
        if (mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_sub_dialog);

        // The window's content frame is what the in and out animations move as a whole.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mConfirmBtn = (Button) mDialogView.findViewById(R.id.vip_sub_dlg_confirm);

        // Must come before setDialogModel, so that a mode stored by an earlier call is applied now
        // that the layout exists.
        isOnCreate = true;
        setDialogModel(mDialogType);

        // These are built after the mode setup. They are read only on tab clicks, which can only
        // happen once the dialog is showing.
        mGoogleCancelText = getContext().getString(R.string.my_vip_renew_cancel_step_a) + "<br/>" +
                getContext().getString(R.string.my_vip_renew_cancel_step_b) + "<br/>" +
                getContext().getString(R.string.my_vip_renew_cancel_step_c);

        mAppleCancelText = getContext().getString(R.string.sub_cancel_apple_step_a) + "<br/>" +
                getContext().getString(R.string.my_vip_renew_cancel_step_b) + "<br/>" +
                getContext().getString(R.string.sub_cancel_apple_step_c);
    }

    @Override
    protected void onStart() {
        // Plays the entry animation each time the dialog starts; the matching exit runs from
        // onClick.
        mDialogView.startAnimation(mModalInAnim);
    }

    public KfjsqVipSubDialog setContentText(String text) {
        mContentText = text;

        // With a null view or empty text the value is only stored; the view is made visible only
        // when there is text to show. The text is parsed as HTML, so the <br/> joins in the cancel
        // steps become line breaks.
        if (mContent != null && !TextUtils.isEmpty(mContentText)) {
            mContent.setVisibility(View.VISIBLE);
            try {
                mContent.setText(HtmlUtil.fromHtml(mContentText));
            } catch (Exception e) {
                /* ignore */
            }
        }

        return this;
    }

    public KfjsqVipSubDialog setConfirmText(String text) {
        mConfirmText = text;
        if (mConfirmBtn != null && !TextUtils.isEmpty(mConfirmText)) {
            // The confirm listener is attached only here, so the button responds only after a
            // non-empty text has been applied while the view exists. Both modes do this during
            // setDialogModel.
            mConfirmBtn.setOnClickListener(this);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mConfirmBtn.setText(mConfirmText);
        }
        return this;
    }

    public KfjsqVipSubDialog setScoreCancelText(String text) {
        mScoreCancelText = text;
        // Unlike the confirm text, only null is rejected, so an empty string still shows the link
        // with no label. mScoreCancel is looked up only in SubManager mode, so in cancel mode this
        // call just stores the text.
        if (mScoreCancel != null && mScoreCancelText != null) {
            mScoreCancel.setOnClickListener(this);
            mScoreCancel.setVisibility(View.VISIBLE);
            mScoreCancel.setText(mScoreCancelText);
        }
        return this;
    }

    public KfjsqVipSubDialog setUpdateTitleBackground(int drawableId) {
        mUpdateTitleBgID = drawableId;

        if (mUpdateTitleBg != null && mUpdateTitleBgID != 0) {
            mUpdateTitleBg.setVisibility(View.VISIBLE);
            mUpdateTitleBg.setBackgroundResource(mUpdateTitleBgID);
        }
        return this;
    }

    public KfjsqVipSubDialog setUseHelpImage(int drawableId) {
        mUseHelpImageID = drawableId;
        if (mUseHelpImage != null && mUseHelpImageID != 0) {
            mUseHelpImage.setVisibility(View.VISIBLE);
            mUseHelpImage.setBackgroundResource(mUseHelpImageID);
        }
        return this;
    }

    /**
     * Can be called before or after show. Before onCreate it only records the type; after onCreate
     * it reruns the mode's init and reapplies the stored title, content, confirm and cancel
     * values. A null type changes nothing on screen.
     */
    public KfjsqVipSubDialog setDialogModel(DialogType dialogType) {
        LogUtil2.info(TAG, "MainKfjsqTabDialog 选择的模式 === " + dialogType);
        mDialogType = dialogType;
        if (mDialogType != null && isOnCreate) {
            switch (mDialogType) {

                case SubManager:
                    initSubManager();
                    setUpdateTitleBackground(mUpdateTitleBgID);
                    setContentText(mContentText);
                    setConfirmText(mConfirmText);
                    setScoreCancelText(mScoreCancelText);
                    break;
                case SubCancel:
                    initUseHelp();
                    setUseHelpImage(mUseHelpImageID);
                    setContentText(mContentText);
                    setConfirmText(mConfirmText);
                    break;

                default:
                    break;
            }
        }
        return this;
    }


    /**
     * 新版本弹框的点击事件
     */
    public interface onNewVersionClickListener {
        void onSure();//确定

        void onCancel();//取消更新

        void onLater();//稍后提醒

        void onIgnore();//忽略版本
    }

    /**
     * 积分与权益弹框的点击事件
     */
    public interface onScoreAndPrivilegeClickListener {
        void onSure();// 点击确定

        void onCancel();// 点击取消

    }

    /**
     * 线路提示弹框的点击事件
     */
    public interface onLinePromptClickListener {
        void onSure();// 线路提示点击确定
    }


}
