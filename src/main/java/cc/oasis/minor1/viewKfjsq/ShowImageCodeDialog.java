/*
 * A modal dialog that shows a verification image and collects the code typed for it, handing
 * results back through Callback. The bitmap may be set before or after the views exist, because
 * setCodeImage stores it and onCreate applies the stored one. Showing the dialog plays enterAnim
 * on the content view, and closing it plays quitAnim, whose end listener dismisses the dialog, so
 * dismissal waits for the animation.
 */
package cc.oasis.minor1.viewKfjsq;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqOptAnimationLoader;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class ShowImageCodeDialog extends Dialog implements View.OnClickListener{

    public interface Callback {
        void refreshImageCode();
        void close();
        void backCode(String code);
    }

    private ImageView codeImage;
    private ClearEditTextKfjsq inputET;
    private Bitmap imageBitmap;
    private Callback callback;
    private View mDialogView;

    private final AnimationSet enterAnim;
    private final AnimationSet quitAnim;

    public ShowImageCodeDialog(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        enterAnim = (AnimationSet)KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet)KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        // super.dismiss is posted to the content view rather than called inside the animation
        // callback, so it runs on a later pass of the main loop after the animation has finished.
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        ShowImageCodeDialog.super.dismiss();
                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_code);
        if(getWindow() != null){
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        codeImage = findViewById(R.id.id_show_image_code);
        // A bitmap passed to setCodeImage before the dialog was first shown is applied here.
        if(imageBitmap != null){
            codeImage.setImageBitmap(imageBitmap);
        }
        inputET = findViewById(R.id.id_image_code_input);
        findViewById(R.id.id_refresh_image_code).setOnClickListener(this);
        findViewById(R.id.id_close_dialog_net_safe).setOnClickListener(this);
        findViewById(R.id.id_image_code_submit).setOnClickListener(this);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        if(v.getId() == R.id.id_close_dialog_net_safe){
            // callback.close runs right away, while the dialog stays visible until quitAnim ends.
            if(mDialogView != null && quitAnim != null){
                mDialogView.startAnimation(quitAnim);
            }
            if(callback != null){
                callback.close();
            }
        }else if(v.getId() == R.id.id_refresh_image_code){
            // Refresh only notifies the callback; the image changes only when setCodeImage is
            // called with a new bitmap.
            if(callback != null){
                callback.refreshImageCode();
            }
        }else if(v.getId() == R.id.id_image_code_submit){
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before validation, even when the code turns out to be empty.
            imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            Editable editable = inputET.getText();
            if(editable != null){
                String code = editable.toString();
                // An empty code shows a prompt toast and never reaches the callback, and
                // submitting does not dismiss the dialog by itself.
                if(TextUtils.isEmpty(code)){
                    ToastUtil.showBriefToastRes(getContext(), R.string.register_input_verify_note);
                }else if(callback != null){
                    callback.backCode(code);
                }
            }
        }
        // Every click, whichever button it came from, is passed to the tracking helper.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onStart()
    {
        if(mDialogView != null && enterAnim != null){
            mDialogView.startAnimation(enterAnim);
        }
    }

    public void setCodeImage(Bitmap bitmap){
        this.imageBitmap = bitmap;
        // Before onCreate both views are null, so only the stored bitmap changes; after that the
        // input is also cleared, so a code typed for the previous image is not kept with the new
        // one.
        if(codeImage != null){
            codeImage.setImageBitmap(bitmap);
        }
        if(inputET != null){
            inputET.setText("");
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
