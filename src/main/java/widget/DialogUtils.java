package widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import cc.oasis.minor1.commonKfjsq.util.Logger;

/**
 * Builds Android alert dialogs with up to two optional buttons and shows them so that touching
 * outside or pressing back does not dismiss them. showDialog builds through createDialogBuilder,
 * then sets the title and message, turns off outside cancel, consumes the back key and shows the
 * dialog.
 */
public class DialogUtils {
    /**
     * title is not used here; showDialog sets it. btn2 becomes the positive button and btn1 the
     * negative one, and each is added only when its text is non-empty and its listener is
     * non-null.
     */
    public static AlertDialog.Builder createDialogBuilder(Context ctx, String title, String btn1Text, final DialogInterface.OnClickListener btn1Listener, String btn2Text, final DialogInterface.OnClickListener btn2Listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
        if (!(TextUtils.isEmpty(btn2Text) || btn2Listener == null)) {
            dialogBuilder.setPositiveButton(btn2Text, btn2Listener);
        }
        if (!(TextUtils.isEmpty(btn1Text) || btn1Listener == null)) {
            dialogBuilder.setNegativeButton(btn1Text, btn1Listener);
        }
        return dialogBuilder;
    }

    public static Dialog showDialog(Context ctx, String title, String msg, String btn1Text, final DialogInterface.OnClickListener btn1Listener, String btn2Text, final DialogInterface.OnClickListener btn2Listener) {
        AlertDialog.Builder dialogBuilder = createDialogBuilder(ctx, title, btn1Text, btn1Listener, btn2Text, btn2Listener);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        Dialog dialog = dialogBuilder.create();
        // Together with the key listener below, this leaves the buttons or code as the only ways
        // to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截返回键（4）
                return keyCode == 4;
            }
        });
        // Any Throwable from show() is logged and swallowed, and the dialog is returned even if it
        // was not shown.
        try {
            dialog.show();
        } catch (Throwable e) {
            Logger.error("mspl", "showDialog ", e);
        }
        return dialog;
    }
}
