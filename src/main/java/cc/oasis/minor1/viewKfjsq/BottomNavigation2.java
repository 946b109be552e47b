/*
 * Builds a three-tab bottom bar (home, VIP, mine) whose icons are Lottie animations loaded from
 * assets, and lets callers animate the selected tab and attach badge views to tabs. init fills the
 * menu from the attribute constructor, and the other methods assume the menu view at child 0 holds
 * the three item views in that order. setSelectTab keeps the selected index in mCurrent, plays the
 * new tab's animation and swaps in a fresh, unplayed drawable for the tab it leaves.
 * setBadgeVisibility reuses one tagged badge per tab, while setTab1NetImageUrl inflates an image
 * badge for the VIP tab and attaches it once a remote image has loaded.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import cc.oasis.minor1.R;

public class BottomNavigation2 extends BottomNavigationView {
    private  final String TAG = "自定义控件";
    private Context mContext;
    /**
     * Asset names pair with titleList by index; both arrays must keep the same length and the same
     * order as the three tab ids used in init.
     */
    private final String[] tabIconList = {"home.json", "vip.json", "mine.json"};
    private final String[] titleList = {"首页", "VIP", "我的"};
    /**
     * Index of the tab whose icon was last played or set to its end; -1 until setSelectTab first
     * runs, so there is no earlier icon to reset.
     */
    private int mCurrent = -1;//默认选中的tab

    public BottomNavigation2(Context context) {
        super(context);
    }

    public BottomNavigation2(Context context, @Nullable AttributeSet attrs) {
        // Layout inflation with attributes uses this constructor; it stores the context that
        // getLottieDrawable and the badge methods read, then builds the tabs.
        super(context, attrs);
        mContext = context;
        init();
    }

    public BottomNavigation2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private LottieDrawable getLottieDrawable(String fileUrl) {
        // Parses the asset synchronously on the calling thread, so each call reads and decodes the
        // JSON again, including on every tab switch in setSelectTab.
        LottieResult<LottieComposition> composition = LottieCompositionFactory.fromAssetSync(mContext.getApplicationContext(), /*your json file name*/fileUrl);
        LottieDrawable mLottieDrawable = new LottieDrawable();
        mLottieDrawable.setComposition(composition.getValue());
        // Registering the view as callback lets the drawable request redraws as its frames
        // advance.
        mLottieDrawable.setCallback(BottomNavigation2.this);
        // Lets the icon animate even when the system animation scale is turned off.
        mLottieDrawable.setIgnoreDisabledSystemAnimations(true);
        return mLottieDrawable;
    }

    private void init() {
        // Item order i equals the array index, so item i carries tabIconList[i] and titleList[i],
        // and getItem(i) below depends on that.
        for (int i = 0; i < titleList.length; i++) {
            if (i == 0) {
                getMenu().add(0, R.id.tab_home, i, titleList[i]);
            }else if (i == 1) {
                getMenu().add(0, R.id.tab_vip, i, titleList[i]);
            }else {
                getMenu().add(0, R.id.tab_mine, i, titleList[i]);
            }
            getMenu().getItem(i).setIcon(getLottieDrawable(tabIconList[i]));
        }

        // The navigation view's first child is its menu view, which holds one item view per tab.
        View menuView = getChildAt(0);
        // Returning true consumes each long press, so the item view's own long-click handling does
        // not run.
        menuView.findViewById(R.id.tab_home).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        menuView.findViewById(R.id.tab_vip).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        menuView.findViewById(R.id.tab_mine).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * 设置消息提醒
     * @param tabId  tab id
     */
    public void setBadgeVisibility(int tabId,int flg) {

        // Child indexes 0, 1 and 2 follow the home, VIP and mine order set in init.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
        // Ids other than the three tabs are ignored; flg goes straight to setVisibility, so it
        // must be View.VISIBLE, INVISIBLE or GONE.
        if (tabId == R.id.tab_mine) {
            BottomNavigationItemView itemView3 = (BottomNavigationItemView) menuView.getChildAt(2);
            View mineRedDot = badgeViewOf(itemView3, menuView);
            mineRedDot.setVisibility(flg);
        } else if (tabId == R.id.tab_vip) {
            BottomNavigationItemView itemView2 = (BottomNavigationItemView) menuView.getChildAt(1);
            View badgeView = badgeViewOf(itemView2, menuView);
            badgeView.setVisibility(flg);
        }else if (tabId == R.id.tab_home) {
            BottomNavigationItemView itemView2 = (BottomNavigationItemView) menuView.getChildAt(0);
            View badgeView = badgeViewOf(itemView2, menuView);
            badgeView.setVisibility(flg);
        }
    }

    /**
     * The tab's badge view: added on the first call, tagged with its layout, and reused after that.
     */
    private View badgeViewOf(BottomNavigationItemView itemView, BottomNavigationMenuView menuView) {
        // The tag is the boxed layout id and findViewWithTag matches with equals, so a later call
        // finds the same badge instead of adding a second one.
        View badgeView = itemView.findViewWithTag(R.layout.layout_badge_view);
        if (badgeView == null) {
            // menuView only supplies layout params here; with attachToRoot false the badge is then
            // added to the item view.
            badgeView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_badge_view, menuView, false);
            badgeView.setTag(R.layout.layout_badge_view);
            itemView.addView(badgeView);
        }
        return badgeView;
    }


    /**
     * 取到当前点击的item，设置lottie动画效果
     */
    public void setSelectTab(MenuItem item,int position) {
        // Example: a first call with position 0 and a null item sets tab 0's icon to its last
        // frame and stores 0; a tap on VIP with position 1 plays that item's icon, gives tab 0 a
        // fresh drawable at frame 0 and stores 1; repeating position 1 does nothing.
        if (position != mCurrent) {//点击的不是当前tab
            // Both branches cast the icon to LottieDrawable, which holds for icons set by init and
            // by this method.
            if (item !=null && item.getIcon() != null) {
                ((LottieDrawable)item.getIcon()).playAnimation();//开始加载选中tab的动画
            } else {
                ((LottieDrawable) getMenu().getItem(position).getIcon()).setProgress(1.0f);//设置动画进度
            }
            if (mCurrent != -1) {//之前复位原来的状态，设置原来current的icon进度为0
                // A newly built drawable starts unplayed, which resets the old tab by replacement
                // rather than by rewinding its running animation.
                getMenu().getItem(mCurrent).setIcon(getLottieDrawable(tabIconList[mCurrent]));
            }
            mCurrent = position;
        }

    }



    /**
     * tab1  显示网络vip蓝标图片 并加到差值布局里面去显示
     */
    public void setTab1NetImageUrl(String blueVipUrl) {
        try {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
            // Child 1 is the VIP item by the order set in init.
            BottomNavigationItemView itemView2 = (BottomNavigationItemView) menuView.getChildAt(1);
            // Each call inflates a new badge; it is attached only when Glide reports a loaded
            // image, so an empty URL or a failed load leaves the VIP item unchanged.
            final View badgeView2 = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_badge_view_vip, null, false);
            ImageView netImageView = badgeView2.findViewById(R.id.id_badge_vip);

            if (!TextUtils.isEmpty(blueVipUrl)) {
                Glide.with(this).asDrawable().load(blueVipUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                netImageView.setVisibility(VISIBLE);
                                itemView2.addView(badgeView2);
                                // Returning false lets Glide still deliver the drawable into
                                // netImageView with the cross-fade.
                                return false;
                            }
                        })
                        .into(netImageView);

            }
        } catch (Exception e) {
            // Exceptions such as a failed cast or a missing child are printed and swallowed, so
            // the caller never sees them.
            e.printStackTrace();
        }

    }
}
