/*
 * Provides a reusable animated dialog with an optional title, content and text input, and one or
 * two buttons, set up through chainable setters. Each setter stores its value in a field and
 * applies it to the view at once only if that view already exists. onCreate finds the views and
 * then applies the stored title, content, button texts and input flag. The confirm listener
 * receives the trimmed input text, and a click on either button plays the out animation, whose end
 * callback performs the real dismiss.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.viewKfjsq.ClearEditTextKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

/**
 * 自定义通用dialog
 */

public class KfjsqCommonDlg extends Dialog implements View.OnClickListener {
  /**
   * Set by setNeedInput; decides whether onCreate reveals the input field and whether a confirm
   * click reads it.
   */
  private boolean mNeedInput;
  /**
   * Set by setNeedSoftKey; when true, the end of the in animation focuses the input and opens the
   * keyboard, so the layout must contain the input view.
   */
  private boolean mNeedSoftKey;
  private View mDialogView;
  private AnimationSet mModalInAnim;
  private AnimationSet mModalOutAnim;
  private ClearEditTextKfjsq mInputEt;
  private onSureClickListener mSureListener;
  private onCancelClickListener mCancelListener;
  private TextView mCancelBtn;
  private View mDivideLine;
  private TextView mConfirmBtn;
  private TextView mTitle;
  private TextView mContentView;

  private String mConfirmText;
  private String mTitleText;
  private String mContentText;
  private String mCancelText;

  public KfjsqCommonDlg(Context context) {
    this(context, 0);
  }

  public KfjsqCommonDlg(Context context, int styleType) {
    super(context, R.style.alert_dialog);
    setCancelable(true);
    setCanceledOnTouchOutside(false);
    // The AnimationSet casts require the modal_in and modal_out resources to be sets.
    mModalInAnim = (AnimationSet) KfjsqOptAnimationLoader
        .loadAnimation(getContext(), R.anim.modal_in);
    mModalOutAnim = (AnimationSet) KfjsqOptAnimationLoader
        .loadAnimation(getContext(), R.anim.modal_out);
    mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Dialog.dismiss runs on a later pass of the message loop, after the animation callback
        // returns.
        mDialogView.post(new Runnable() {
          @Override
          public void run() {
            KfjsqCommonDlg.super.dismiss();
          }
        });
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    mModalInAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The field is made focusable before requestFocus, which has no effect on a view that
        // cannot take focus.
        if (mNeedSoftKey) {
          mInputEt.setFocusable(true);
          mInputEt.setFocusableInTouchMode(true);
          mInputEt.requestFocus();
          InputMethodManager imm = (InputMethodManager) mInputEt.getContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(mInputEt, 0);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  /**
   * mDialogView is only set in onCreate, so this works only once the dialog has been created.
   */
  public void dismissWithAnimation() {
    mDialogView.startAnimation(mModalOutAnim);
  }

  @Override
  protected void onStart() {
    mDialogView.startAnimation(mModalInAnim);
  }

  public KfjsqCommonDlg setCancelClickListener(onCancelClickListener listener) {
    this.mCancelListener = listener;
    return this;
  }

  public KfjsqCommonDlg setNeedSoftKey() {
    mNeedSoftKey = true;
    return this;
  }

  public KfjsqCommonDlg setSureClickListener(onSureClickListener listener) {
    this.mSureListener = listener;
    return this;
  }

  @TutorDataInstrumented
  @Override
  public void onClick(View v) {
    // Either listener runs before the out animation starts; a click from a view with any other id
    // only animates the dialog away.
    switch (v.getId()) {
      case R.id.id_common_dlg_cancel:
        if (mCancelListener != null) {
          mCancelListener.onCancel();
        }
        break;
      case R.id.id_common_dlg_confirm:
        if (mSureListener != null) {
          // The listener gets an empty string when input is off; with input on, a typed value of "
          // abc " is passed as "abc".
          String inputStr = "";
          if (mNeedInput) {
            inputStr = mInputEt.getText().toString().trim();
          }
          mSureListener.onSure(inputStr);
        }
        break;
    }

    if (mDialogView != null && mModalOutAnim != null) {
      mDialogView.startAnimation(mModalOutAnim);
    }
    TutorDataAutoTrackHelper.trackViewOnClick(v);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dlg_common);
    // The content frame holds the inflated layout; both animations and the view lookups below use
    // it.
    mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
    mCancelBtn = mDialogView.findViewById(R.id.id_common_dlg_cancel);
    mConfirmBtn = mDialogView.findViewById(R.id.id_common_dlg_confirm);
    mInputEt = mDialogView.findViewById(R.id.id_common_dlg_input);
    mTitle = mDialogView.findViewById(R.id.id_common_dlg_title);
    mContentView = mDialogView.findViewById(R.id.id_common_dlg_content);
    mDivideLine = mDialogView.findViewById(R.id.id_common_dlg_divide);
    mCancelBtn.setOnClickListener(this);
    mConfirmBtn.setOnClickListener(this);

    // Title and content set before show() are applied here, because their setters skipped the
    // views while those were still null.
    if (!TextUtils.isEmpty(mTitleText)) {
      mTitle.setVisibility(View.VISIBLE);
      mTitle.setText(mTitleText);
    }
    if (!TextUtils.isEmpty(mContentText)) {
      mContentView.setVisibility(View.VISIBLE);
      mContentView.setText(mContentText);
    }

    // Calling the setters again applies the stored button texts; a non-empty cancel text also
    // switches the dialog to two-button mode.
    setCancelText(mCancelText);
    setConfirmText(mConfirmText);

    if (mNeedInput) {
      setNeedInput();
    }
  }

  /**
   * Non-empty text shows the cancel button and divider; empty or null text is stored but leaves
   * their visibility as the layout sets it.
   */
  public KfjsqCommonDlg setCancelText(String cancelText) {
    this.mCancelText = cancelText;
    if (mCancelBtn != null) {
      if (!TextUtils.isEmpty(cancelText)) {
        setTwoButtonVisible(true);
        mCancelBtn.setText(cancelText);
      }
    }
    return this;
  }

  public KfjsqCommonDlg setConfirmText(String text) {
    this.mConfirmText = text;
    if (mConfirmBtn != null) {
      if (!TextUtils.isEmpty(text)) {
        mConfirmBtn.setText(text);
      }
    }
    return this;
  }

  /**
   * Reporting happens only when the view exists and the text is non-empty. A call made before
   * onCreate stores the text without reporting it, and onCreate shows it later without reporting.
   */
  public KfjsqCommonDlg setContentText(String content, boolean isReport) {
    this.mContentText = content;
    if (mContentView != null) {
      if (!TextUtils.isEmpty(content)) {
        if (isReport) {
          AnalyticsTracker.trackAlertWords(content);
        }
        mContentView.setVisibility(View.VISIBLE);
        mContentView.setText(content);
      }
    }
    return this;
  }

  /**
   * Before onCreate this only sets the flag, and onCreate calls it again to reveal and pad the
   * field.
   */
  public KfjsqCommonDlg setNeedInput() {
    mNeedInput = true;
    if (null != mInputEt) {
      mInputEt.setVisibility(View.VISIBLE);
      mInputEt.setMyPadding(R.dimen.common_dlg_et_l, R.dimen.common_dlg_et_t,
                            R.dimen.common_dlg_et_r, R.dimen.common_dlg_et_b);
    }
    return this;
  }

  /**
   * Reporting here does not depend on the view, so a call made before show() still reports the
   * title once.
   */
  public KfjsqCommonDlg setTitleText(String text, boolean isReport) {
    mTitleText = text;
    if (!TextUtils.isEmpty(text)) {
      if (isReport) {
        AnalyticsTracker.trackAlertWords(text);
      }
      if (mTitle != null) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(text);
      }
    }
    return this;
  }

  /**
   * The confirm button is always made visible; only the cancel button and the divider follow the
   * flag. Nothing changes until all three views exist.
   */
  public KfjsqCommonDlg setTwoButtonVisible(boolean isTwoBtnVisible) {
    if (mCancelBtn != null && mConfirmBtn != null && mDivideLine != null) {
      if (isTwoBtnVisible) {
        mCancelBtn.setVisibility(View.VISIBLE);
        mDivideLine.setVisibility(View.VISIBLE);
      } else {
        mCancelBtn.setVisibility(View.GONE);
        mDivideLine.setVisibility(View.GONE);
      }
      mConfirmBtn.setVisibility(View.VISIBLE);
    }
    return this;
  }

  /**
   * onSure receives the trimmed input text, or an empty string when input is not enabled.
   */
  public interface onSureClickListener {
    void onSure(String str);
  }

  public interface onCancelClickListener {
    void onCancel();
  }
}
