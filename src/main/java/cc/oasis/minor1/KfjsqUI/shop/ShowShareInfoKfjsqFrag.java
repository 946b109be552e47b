/*
 * Shows a centred, full-width dialog with a banner image and two buttons. The close button only
 * dismisses it; the share button dismisses it and then calls the registered OnShareListener, if
 * there is one. onCreateDialog builds the window and then calls init, which wires both buttons to
 * this fragment's onClick and starts the image load. Each lifecycle and click callback also
 * forwards to TutorDataAutoTrackHelper for tracking.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cc.oasis.minor1.R;
import cc.oasis.minor1.viewKfjsq.transform.RoundedKfjsqCornersTransformation;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ShowShareInfoKfjsqFrag extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "ShowShareInfoKfjsqFrag";

    /**
     * Takes no arguments, so a new instance carries no state. The only per-use setting is the
     * listener, which callers supply through setListener before a click happens.
     */
    public static ShowShareInfoKfjsqFrag newInstance() {
        return new ShowShareInfoKfjsqFrag();
    }

    /**
     * Must run after setContentView, because every view here is looked up through the dialog's
     * content. Glide loads the banner asynchronously as a bitmap with the
     * RoundedKfjsqCornersTransformation applied to its top corners only, and both buttons route to
     * onClick.
     */
    private void init(Dialog dialog) {
        ImageView orderTagView = dialog.findViewById(R.id.id_img_event);
        dialog.findViewById(R.id.id_iv_order_share_close).setOnClickListener(this) ;
        RoundedKfjsqCornersTransformation transformation = new RoundedKfjsqCornersTransformation(getContext(), 20, 0,
                RoundedKfjsqCornersTransformation.CornerType.TOP);
        RequestOptions options = new RequestOptions()
                .transform(transformation);
        Glide.with(getContext())
                .asBitmap()
                .load("https://assets.example/client/success_bg.png")
                .apply(options)
                .into(orderTagView);

        dialog.findViewById(R.id.id_rl_btn_share).setOnClickListener(this);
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
        dialog.setContentView(R.layout.frag_buy_share_info);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        // The gravity and width changes take effect only once the attributes are passed back
        // through setAttributes. The dialog then spans the screen width and sits vertically
        // centred.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        init(dialog);
        return dialog;
    }

    @Override
    @TutorDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TutorDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * Optional callback. When it is null, the share button still dismisses the dialog and nothing
     * else happens.
     */
    private OnShareListener listener;
    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_rl_btn_share:
                // Dismisses before notifying, so the dialog's dismissal has already been requested
                // when onShare runs.
                dismiss();
                if (listener != null) {
                    listener.onShare();
                }
                break;
            case R.id.id_iv_order_share_close:
                dismiss();
                break;
        }
        // Runs after the switch, so every click is tracked, including ids that match neither case.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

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

    public interface OnShareListener {
        void onShare();
    }

}
