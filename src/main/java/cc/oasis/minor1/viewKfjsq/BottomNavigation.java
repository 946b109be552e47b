/*
 * A three-tab bottom bar, each tab a Lottie icon with a label, inflated from a layout in the
 * two-argument (XML) constructor. Selection is held only in the views: the chosen tab's animation
 * sits at progress 1 with a highlight colour, while the other two are cancelled, rewound to 0 and
 * greyed. Taps in onClick and calls to setSelectTab both apply this and then notify the
 * SelectedListener with index 0, 1 or 2. The bar can also toggle a badge on each tab and load a
 * remote image into tab 1 with Glide.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 文件描述：自定义底部导航栏
 */
public class BottomNavigation extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private View view;

    private ImageView netImageView;

    private LottieAnimationView img0;
    private LottieAnimationView img1;
    private LottieAnimationView img2;

    private TextView text0;
    private TextView text1;
    private TextView text2;

    private final String TAG="自定义控件";

    public BottomNavigation(Context context) {
        super(context);
        LogUtil2.log(TAG," ======1===== ");
    }

    public BottomNavigation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LogUtil2.log(TAG," =====2====== ");
        this.mContext = context;
        init();
    }

    public BottomNavigation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the starting state with tab 0 selected: tabs 1 and 2 are rewound and greyed, and tab 0
     * plays its animation from the start instead of jumping to the end. The listener is not called
     * here.
     */
    private void init() {
        LogUtil2.log(TAG," =====2====== 1");
        view = inflate(mContext, R.layout.layout_navigation_bottom, this);

        view.findViewById(R.id.id_tab_0).setOnClickListener(this);
        view.findViewById(R.id.id_tab_1).setOnClickListener(this);
        view.findViewById(R.id.id_tab_2).setOnClickListener(this);

        img0 = view.findViewById(R.id.id_img_0);
        img1 = view.findViewById(R.id.id_img_1);
        img2 = view.findViewById(R.id.id_img_2);

        text0 = view.findViewById(R.id.id_text_0);
        text1 = view.findViewById(R.id.id_text_1);
        text2 = view.findViewById(R.id.id_text_2);

        netImageView = view.findViewById(R.id.id_tab_1_net_img);

        img1.cancelAnimation();
        img1.setProgress(0);
        text1.setTextColor(mContext.getResources().getColor(R.color.cl686C81));

        img2.cancelAnimation();
        img2.setProgress(0);
        text2.setTextColor(mContext.getResources().getColor(R.color.cl686C81));

        img0.playAnimation();
        text0.setTextColor(mContext.getResources().getColor(R.color.cl00be99));
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        //切换选中时的颜色  text iv
        //回调选中位置
        if (v.getId() == R.id.id_tab_0) {
            img1.cancelAnimation();
            img2.cancelAnimation();

            img1.setProgress(0);
            img2.setProgress(0);

            text1.setTextColor(mContext.getResources().getColor(R.color.cl686C81));
            text2.setTextColor(mContext.getResources().getColor(R.color.cl686C81));

            img0.setProgress(1);
            text0.setTextColor(mContext.getResources().getColor(R.color.cl00be99));
            if (listener != null) {
                listener.onItemSelected(0);
            }
        } else if (v.getId() == R.id.id_tab_1) {
            img0.cancelAnimation();
            img2.cancelAnimation();

            img0.setProgress(0);
            img2.setProgress(0);

            text0.setTextColor(mContext.getResources().getColor(R.color.cl686C81));
            text2.setTextColor(mContext.getResources().getColor(R.color.cl686C81));

            // Tab 1 uses its own highlight colour resource, while tabs 0 and 2 share the other
            // one.
            img1.setProgress(1);
            text1.setTextColor(mContext.getResources().getColor(R.color.cle2b26d));
            if (listener != null) {
                listener.onItemSelected(1);
            }
        } else if (v.getId() == R.id.id_tab_2) {
            img0.cancelAnimation();
            img1.cancelAnimation();

            img0.setProgress(0);
            img1.setProgress(0);

            text0.setTextColor(mContext.getResources().getColor(R.color.cl686C81));
            text1.setTextColor(mContext.getResources().getColor(R.color.cl686C81));

            img2.setProgress(1);
            text2.setTextColor(mContext.getResources().getColor(R.color.cl00be99));
            if (listener != null) {
                listener.onItemSelected(2);
            }
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * buttonId must be one of the three tab container ids; the badge is looked up inside that
     * container, and any other id changes nothing. visibility is passed straight to
     * View.setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
     */
    public void setBadgeVisibility(int buttonId, int visibility) {
        View itemView = view.findViewById(buttonId);

        if (buttonId == R.id.id_tab_0) {
            View badge = itemView.findViewById(R.id.id_badge_0);
            badge.setVisibility(visibility);
        } else if (buttonId == R.id.id_tab_1) {
            View badge = itemView.findViewById(R.id.id_badge_1);
            badge.setVisibility(visibility);
        } else if (buttonId == R.id.id_tab_2) {
            View badge = itemView.findViewById(R.id.id_badge_2);
            badge.setVisibility(visibility);
        }
    }

    /**
     * Same visual switch as onClick, except position 0 also starts playAnimation before jumping to
     * the end frame.
     */
    public void setSelectTab(int position) {
        if (position == 0) {
            img1.cancelAnimation();
            img2.cancelAnimation();

            img1.setProgress(0);
            img2.setProgress(0);

            text1.setTextColor(mContext.getResources().getColor(R.color.cl686C81));
            text2.setTextColor(mContext.getResources().getColor(R.color.cl686C81));

            img0.playAnimation();
            img0.setProgress(1);
            text0.setTextColor(mContext.getResources().getColor(R.color.cl00be99));
        } else if (position == 1) {

            img0.cancelAnimation();
            img2.cancelAnimation();

            img0.setProgress(0);
            img2.setProgress(0);

            text0.setTextColor(mContext.getResources().getColor(R.color.cl686C81));
            text2.setTextColor(mContext.getResources().getColor(R.color.cl686C81));

            img1.setProgress(1);
            text1.setTextColor(mContext.getResources().getColor(R.color.cle2b26d));
        } else if (position == 2) {
            img0.cancelAnimation();
            img1.cancelAnimation();

            img0.setProgress(0);
            img1.setProgress(0);

            text0.setTextColor(mContext.getResources().getColor(R.color.cl686C81));
            text1.setTextColor(mContext.getResources().getColor(R.color.cl686C81));

            img2.setProgress(1);
            text2.setTextColor(mContext.getResources().getColor(R.color.cl00be99));
        }

        //回调选中位置
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    /**
     * A null or empty url does nothing and leaves the image in its current state.
     */
    public void setTab1NetImageUrl(final String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Glide.with(this)
                        .asDrawable()
                        .load(url)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide continue its normal handling, so on
                                // failure the view's visibility is not changed here.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The image is made visible only once a drawable has actually
                                // loaded; returning false lets Glide then set it into netImageView
                                // with the cross-fade.
                                netImageView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .into(netImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface SelectedListener {
        void onItemSelected(int position);
    }
    /**
     * Called from both onClick and setSelectTab; a null listener means selections only change the
     * visuals.
     */
    private SelectedListener listener;
    public void setOnNavigationItemSelectedListener(SelectedListener listener) {
        this.listener = listener;
    }
}
