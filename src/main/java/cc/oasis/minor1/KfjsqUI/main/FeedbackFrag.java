/*
 * Shows a centered, full-width feedback prompt with a go-to-feedback button and a cancel button,
 * and records one "ReviewPopup" event when the fragment is destroyed. newInstance stores the star
 * count in the arguments bundle and places the Activity directly in a field; onCreate reads the
 * stars back and falls back to getActivity() when the field is empty. A click on the feedback
 * button sets feedbackGiven, dismisses the dialog and opens the feedback screen with the held
 * Activity. onDestroy clears the Activity and reports the star count and that flag. The lifecycle
 * overrides also forward their events to TutorDataAutoTrackHelper.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ClipboardUtil;
import cc.oasis.minor1.commonKfjsq.util.CustomerServiceUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.HashMap;
import java.util.Map;

public class FeedbackFrag extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = FeedbackFrag.class.getSimpleName();
    private static final String ARG_STAR_KEY = "arg_star";
    /**
     * Stays 1 when the fragment has no arguments bundle.
     */
    private int star = 1;
    /**
     * Only the go-feedback button sets this; onDestroy reads it, so a cancel or an outside tap
     * reports false.
     */
    boolean feedbackGiven = false;
    /**
     * Set by newInstance; it is not in the arguments, so a recreated fragment gets it from
     * getActivity() in onCreate instead.
     */
    private Activity activity = null;
    private FeedbackListener feedbackListener;

    public static FeedbackFrag newInstance(int star, Activity act) {
        FeedbackFrag fragment = new FeedbackFrag();
        fragment.setActivity(act);
        Bundle args = new Bundle();
        // The int is boxed to an Integer here, and onCreate reads it back with getInt.
        args.putSerializable(ARG_STAR_KEY, star);
        fragment.setArguments(args);
        return fragment;
    }

    private void init(Dialog dialog) {
        dialog.findViewById(R.id.id_tv_go_feedback).setOnClickListener(this);
        dialog.findViewById(R.id.id_cancel_feedback).setOnClickListener(this);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cancel_feedback://关闭弹框
                // A failure to dismiss is only logged, so the click is still tracked afterwards.
                try {
                    this.dismissAllowingStateLoss();
                } catch (Exception e) {
                    Logger.log(TAG, "dismiss err");
                }
                break;
            case R.id.id_tv_go_feedback:
                // Set before dismissing, so the event sent from onDestroy records that feedback
                // was chosen.
                feedbackGiven = true;
                try {
                    this.dismissAllowingStateLoss();
                } catch (Exception e) {
                    Logger.log(TAG, "dismiss err");
                }
                CustomerServiceUtil.openFeedback(activity);
                break;
            default:
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            star = bundle.getInt(ARG_STAR_KEY);
        }
        if (activity == null) {
            activity = getActivity();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the BottomDialog style with no title, closes on an outside tap, opens
        // with the AnimDown animation, and is stretched to full width and centered.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_feedback);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消

        // 设置宽度为屏宽、居中显示。
        final Window window = dialog.getWindow();

        window.setWindowAnimations(R.style.AnimDown);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        init(dialog);
        return dialog;
    }


    @Override
    public void onDestroy() {

        // The Activity is released here; the event below uses getContext() instead.
        activity = null;
        super.onDestroy();

        Map<String, Object> props = new HashMap<>();
        // For example, star 4 followed by cancel reports stars=4 and feedback=false.
        props.put("stars", star);
        props.put("feedback", feedbackGiven);

        ClipboardUtil.trackEvent(getContext(), "ReviewPopup", props);
    }

    @Override
    @TutorDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List clicks are only tracked; nothing else happens.
        TutorDataAutoTrackHelper.trackListView(parent, view, position);
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    public interface FeedbackListener {
        void onFeedback();
    }

    public void setFeedbackListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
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

}
