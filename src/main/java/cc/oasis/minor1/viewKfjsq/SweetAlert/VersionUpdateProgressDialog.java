/*
 * Shows download progress in a dialog that animates in on start and, once created, cannot be
 * closed by the back key. Callers push values through setProgress, which updates both the bar and
 * a percentage note; calls made before onCreate are dropped because the views are not yet found.
 * The out animation's end listener dismisses the dialog on the view's message queue and ignores
 * any exception from that dismiss.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.oasis.minor1.R;

public class VersionUpdateProgressDialog extends Dialog {
    private final String TAG = getClass().getSimpleName();
    private View mDialogView;

    private ProgressBar progressBar;
    private TextView progressNote;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    public VersionUpdateProgressDialog(Context context) {
        super(context, R.style.alert_dialog);
        // Cancelable at first, but onCreate turns that off, so the back key stops closing the
        // dialog once it is created.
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
                            // Any exception thrown by dismiss is caught and ignored.
                            VersionUpdateProgressDialog.super.dismiss();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_update_progress_dialog);
        // The content frame is the view the animations run on and the root for finding the
        // progress views.
        mDialogView = findViewById(android.R.id.content);
        progressBar = mDialogView.findViewById(R.id.id_progress);
        progressNote = mDialogView.findViewById(R.id.id_progress_note);
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        // Runs on each show, replaying the in animation.
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * The value goes to the bar unchanged, so its range is the bar's max; e.g. 42 sets the bar to
     * 42 and the note to text ending in "42% ...".
     */
    public void setProgress(int progress) {
        // Both views are null until onCreate, so earlier calls do nothing.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }

        if (progressNote != null) {
            progressNote.setText("正在下载 " + progress + "% ...");
        }
    }
}
