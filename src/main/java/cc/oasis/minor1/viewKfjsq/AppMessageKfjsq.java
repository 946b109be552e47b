/*
 * Builds styled AlertDialogs in four shapes and manages one shared ProgressDialog kept in the
 * public dialog field. showProgressText replaces any visible progress dialog with a new one, then
 * gives it a custom loading view whose size depends on whether a caption is given. cancelProgress
 * cancels that dialog and drops the reference, and showProgress is the caption-less form.
 */
package cc.oasis.minor1.viewKfjsq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;

@SuppressLint("NewApi")
public class AppMessageKfjsq {
    public ProgressDialog dialog = null;

    public void cancelProgress() {
        // Acts only on a dialog that is showing, so a dialog that was created but never shown
        // (because its activity was finishing) stays referenced.
        if (null != dialog && dialog.isShowing()) {
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }

    /**
     * Uses a single space as the title so the title area and icon still appear; OK has no listener
     * and only closes, and the dialog cannot be dismissed with Back.
     */
    public Dialog createDialog(Context context, String message) {
        Dialog updateDialog = new AlertDialog.Builder(context,R.style.alert_dialog).setIcon(R.drawable.logo).setTitle(" ").setMessage(message)
                .setPositiveButton(android.R.string.ok, null).setCancelable(false).create();
        return updateDialog;
    }

    /**
     * A plain item list with no icon, title or buttons; the listener gets the index of the chosen
     * entry of strArray.
     */
    public Dialog createDialog(Context context, String[] strArray, DialogInterface.OnClickListener listener){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context,R.style.alert_dialog).setItems(strArray, listener);
        return dialog.create();
    }

    public Dialog createDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        Dialog updateDialog = new AlertDialog.Builder(context,R.style.alert_dialog).setIcon(R.drawable.logo).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).setCancelable(false).create();
        return updateDialog;
    }

    /**
     * Cancel goes to listener1 and OK to listener2; cancelability is left at the builder default,
     * unlike the other message dialogs.
     */
    public Dialog createDialog(Context context, String message, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        Dialog updateDialog = new AlertDialog.Builder(context,R.style.alert_dialog).setIcon(R.drawable.logo).setTitle(" ").setMessage(message)
                .setNegativeButton(android.R.string.cancel, listener1).setPositiveButton(android.R.string.ok, listener2).create();
        return updateDialog;
    }

    public void showProgressText(Activity activity, String title) {
        // Dismisses the previous dialog only if it is showing, then overwrites the field, so at
        // most one progress dialog is tracked.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(activity,R.style.customDialog);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Skips show() for a finishing activity, but the dialog is still kept in the field and
        // given its content view.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        View mView = LayoutInflater.from(activity).inflate(R.layout.dlg_loading_custom, null);
        // With a caption, the box grows to a 96dp minimum and the spinner gets an 18dp top margin
        // above the text; without one it stays at 82dp and the text view keeps its layout default.
        if (!TextUtils.isEmpty(title)) {
            mView.setMinimumHeight(DeviceInfo.dp2px(activity, 96.0F));
            mView.setMinimumWidth(DeviceInfo.dp2px(activity, 96.0F));
            View progress = mView.findViewById(R.id.load_progress);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progress.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = DeviceInfo.dp2px(activity, 18.0F);
            }
            TextView mTvLoadText = (TextView) mView.findViewById(R.id.load_text);
            mTvLoadText.setVisibility(View.VISIBLE);
            mTvLoadText.setText(title);
        } else {
            mView.setMinimumHeight(DeviceInfo.dp2px(activity, 82.0F));
            mView.setMinimumWidth(DeviceInfo.dp2px(activity, 82.0F));
        }
        dialog.setContentView(mView);
    }

    public void showProgress(Activity activity) {
        showProgressText(activity, "");
    }

}
