/*
 * Shows a centered five-star rating dialog with a cancel button. init gathers the five star views
 * in display order and listens to them and to the cancel button. A tap on the nth star redraws
 * stars 1..n as selected and the rest as hollow, then passes n to the StarListener if one is set.
 * The listener is held only in a field, so each new instance needs setStarListener. The lifecycle
 * overrides forward their events to TutorDataAutoTrackHelper.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class PraiseMetroFrag extends DialogFragment implements View.OnClickListener {
    private static final String TAG = PraiseMetroFrag.class.getSimpleName();

    /**
     * Order matters: index 0 is the first star, and updateStars fills index i when i is less than
     * the chosen count.
     */
    List<ImageView> starViews = new ArrayList<>();
    private StarListener starListener;

    /**
     * Takes no arguments, so the listener must be attached afterwards with setStarListener.
     */
    public static PraiseMetroFrag newInstance() {

        PraiseMetroFrag fragment = new PraiseMetroFrag();
        return fragment;
    }

    private void init(Dialog dialog) {
        ImageView starA = dialog.findViewById(R.id.id_iv_start_a);
        ImageView starB = dialog.findViewById(R.id.id_iv_start_b);
        ImageView starC = dialog.findViewById(R.id.id_iv_start_c);
        ImageView starD = dialog.findViewById(R.id.id_iv_start_d);
        ImageView starE = dialog.findViewById(R.id.id_iv_start_e);
        // Cleared first so that building the dialog again, for example after recreation, leaves
        // exactly five current views rather than appending stale ones.
        starViews.clear();
        starViews.add(starA);
        starViews.add(starB);
        starViews.add(starC);
        starViews.add(starD);
        starViews.add(starE);
        starA.setOnClickListener(this);
        starB.setOnClickListener(this);
        starC.setOnClickListener(this);
        starD.setOnClickListener(this);
        starE.setOnClickListener(this);

        dialog.findViewById(R.id.id_cancel_praise).setOnClickListener(this);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {

            // Stars a through e map to counts 1 through 5.
            case R.id.id_iv_start_a:
                updateStars(1);
                break;
            case R.id.id_iv_start_b:
                updateStars(2);
                break;
            case R.id.id_iv_start_c:
                updateStars(3);
                break;
            case R.id.id_iv_start_d:
                updateStars(4);
                break;
            case R.id.id_iv_start_e:
                updateStars(5);
                break;
            case R.id.id_cancel_praise:
                try {
                    // A failure to dismiss is only logged, so the click is still tracked.
                    this.dismissAllowingStateLoss();
                } catch (Exception e) {
                    Logger.log(TAG, "dismiss err");
                }
                break;
            default:
                break;

        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_praise_aline);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消

        // 设置宽度为屏宽、居中显示。
        final Window window = dialog.getWindow();

        // The window is styled only when it exists; init below runs either way.
        if (window != null) {
            window.setWindowAnimations(R.style.AnimDown);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        init(dialog);
        return dialog;
    }

    public void setStarListener(StarListener starListener) {
        this.starListener = starListener;
    }

    /**
     * For stars=3, indices 0, 1 and 2 get the selected drawable and 3 and 4 the hollow one. The
     * listener is told only after the redraw, and again each time a star is tapped, even the same
     * one.
     */
    private void updateStars(int stars) {
        for (int i = 0; i < starViews.size(); i++) {
            starViews.get(i).setBackgroundResource(i < stars ? R.drawable.parise_start_selected : R.drawable.parise_start_hollow);
        }
        if (starListener != null) {
            starListener.onStarSelected(stars);
        }
    }

    /**
     * This override and the three below each call super first and then pass the same event to
     * TutorDataAutoTrackHelper.
     */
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
     * Receives the chosen count, 1 to 5, on every star tap.
     */
    public interface StarListener {
        void onStarSelected(int stars);
    }
}
