/*
 * Shows a looping image carousel with a row of dot indicators. setImageResources builds one dot
 * per URL, installs an adapter whose page count is effectively endless and maps each page to a URL
 * by modulo, then starts a timer. The timer Runnable bumps mImageIndex and sends it to a second
 * handler that moves the pager; when scrolling settles, the page listener recolours the dots and
 * restarts the timer, which keeps the loop going. Touching the pager pauses the timer until the
 * finger lifts. Loading each image and handling clicks are left to the caller's
 * ImageCycleViewListener.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtils;

import java.util.ArrayList;

public class ImageKfjsqCycleView extends LinearLayout {

    private static String TAG = "ImageCycleView";
    /**
     * 上下文
     **/
    protected Context mContext;
    /**
     * 图片轮播视图
     **/
    private KfjsqNoScrollViewPager mAdvPager = null;
    /**
     * 滚动图片视图适配器
     **/
    private ImageCycleAdapter mAdvAdapter;
    /**
     * 图片轮播指示器控件
     **/
    private ViewGroup mGroup;
    /**
     * 图片轮播指示器-个图
     **/
    private ImageView mImageView = null;
    /**
     * 滚动图片指示器-视图列表
     **/
    private ImageView[] mImageViews = null;

    /**
     * Absolute pager position, not a URL index; take it modulo the URL count to find the matching
     * dot.
     */
    private int mImageIndex = 0;
    private boolean mIsUseUseIndicator = true;

    /**
     * Scale choices applied when the adapter creates a new image view; views reused from its cache
     * keep the scale type they were created with.
     */
    public static final int TYPE_FIX_XY = 0x101;
    public static final int TYPE_CENTER = 0x102;
    private int mShowType = TYPE_FIX_XY;
    /**
     * First URL of the current list, compared in instantiateItem to flag the first image for
     * displayImage.
     */
    private String mFirstImgUrl;
    /**
     * Carries over between pages, because it is only reassigned when both URLs are non-null.
     */
    private boolean mIsFirstImg;

    public void setIsUseIndicator(boolean isUseIndicator) {
        mIsUseUseIndicator = isUseIndicator;
    }
    /**
     * 设置广告图片为fixXy或者center,优先确保图片的完整性
     * @param type
     */
    public void setPicScaleType(int type) {
        // Read when page views are created, so it takes effect for views built after this call.
        mShowType = type;
    }

    /**
     * 触发滚动View ViewPager滚动具备自动向前滚动功能
     */
    public void startImageCycle() {
        startImageTimerTask();
    }

    /**
     * 暂停轮播
     */
    public void pushImageCycle() {
        stopImageTimerTask();
    }

    /**
     * 开始图片滚动任务
     */
    public void startImageTimerTask() {
        // 图片滚动
        stopImageTimerTask();
        // Removing first leaves at most one pending tick; with zero or one image nothing is
        // posted, so a single image never auto-advances.
        if (mImageViews != null && mImageViews.length > 1) {
            mHandler.postDelayed(mImageTimerTask, 3000);
        }
    }

    /**
     * 停止图片滚动任务
     */
    public void stopImageTimerTask() {
        mHandler.removeCallbacks(mImageTimerTask);
    }

    /**
     * Bound to the looper of the thread that constructs the view, so ticks run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Each tick advances one page; the next tick is posted by onPageScrollStateChanged once that
     * scroll goes idle.
     */
    private Runnable mImageTimerTask = new Runnable() {
        @Override
        public void run() {
            if (mImageViews != null) {
                // 切换至下一个视图
                mImageIndex++;
                mImageTimerHandler.sendEmptyMessage(mImageIndex);
            }
        }
    };

    private Handler mImageTimerHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Reads the shared mImageIndex rather than msg.what; both carry the same value unless
            // the index changed in between.
            mAdvPager.setCurrentItem(mImageIndex);
            return false;
        }
    });

    /**
     * Decodes the resource on every call and returns a half-size copy, e.g. a 20 by 20 dot becomes
     * 10 by 10; it runs for each dot on each page change.
     */
    private Bitmap scaleImg(int image) {
        Bitmap bMapOrg = BitmapFactory.decodeResource(getResources(), image);
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        Bitmap bMapScale = Bitmap.createBitmap(bMapOrg, 0, 0, bMapOrg.getWidth(), bMapOrg.getHeight(), matrix,
                true);
        return bMapScale;
    }

    /**
     * 轮播图片状态监听器
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State 0 is the idle state; restarting here chains the next auto-advance after both
            // timed and swiped scrolls.
            if (arg0 == 0) {
                startImageTimerTask();// 开始下次计时
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Example with three URLs: position 4 gives 4 % 3 = 1, so dot 1 turns white and dots 0
            // and 2 turn black.
            mImageIndex = arg0;
            mImageViews[mImageIndex % mImageViews.length].setImageBitmap(scaleImg(R.drawable.dot_white));
            for (int i = 0; i < mImageViews.length; i++) {
                if (mImageIndex % mImageViews.length != i) {
                    mImageViews[i].setImageBitmap(scaleImg(R.drawable.dot_black));
                }
            }
        }
    }

    /**
     * 填充ViewPager页面的适配器
     **/
    private class ImageCycleAdapter extends PagerAdapter {
        private ArrayList<String> mImgUrlList = new ArrayList<String>();
        private Context mContext;
        private ArrayList<ImageView> mImageViewCacheList;
        private ImageCycleViewListener mImageCycleViewListener;

        public ImageCycleAdapter(Context context, ArrayList<String> imgUrlList,
                ImageCycleViewListener imageCycleViewListener) {
            this.mContext = context;
            this.mImgUrlList = imgUrlList;
            this.mImageCycleViewListener = imageCycleViewListener;
            mImageViewCacheList = new ArrayList<ImageView>();
        }

        @Override
        public int getCount() {
            // The huge count lets the pager keep moving forward; an empty list yields no pages, so
            // instantiateItem never takes a modulo by zero.
            return mImgUrlList.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            ImageView imageView = (ImageView) object;
            view.removeView(imageView);
            // Removed views go to a cache that instantiateItem draws from before creating new
            // ones.
            mImageViewCacheList.add(imageView);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int pos) {
            // Maps the absolute position to a URL index, e.g. position 7 with three URLs loads URL
            // 1.
            final int position = pos % mImgUrlList.size();
            final String imageUrl = mImgUrlList.get(position);
            ImageView imageView;
            if (mImageViewCacheList.isEmpty()) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                if (TYPE_FIX_XY == mShowType) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (TYPE_CENTER == mShowType) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            } else {
                imageView = mImageViewCacheList.remove(0);
            }
            //设为默认加载图
            imageView.setImageResource(R.drawable.ad_img_default_module);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the URL index rather than the pager position.
                    mImageCycleViewListener.onImageClick(position, v);
                }
            });
            try {
                view.addView(imageView);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }

            if (mFirstImgUrl != null && imageUrl != null) {
                mIsFirstImg = mFirstImgUrl.equals(imageUrl);
            }
            mImageCycleViewListener.displayImage(imageUrl, imageView, mIsFirstImg);// 给imageView设置资源
            return imageView;
        }
    }

    /**
     * Callbacks from the view's user: clicks receive the URL index, and displayImage receives the
     * view to fill plus whether its URL equals the first one in the list.
     */
    public static interface ImageCycleViewListener {
        /**
         * 单击图片事件
         */
        public void onImageClick(int position, View imageView);

        public void displayImage(String imageURL, ImageView imageView, boolean bFstImg);
    }

    public ImageKfjsqCycleView(Context context) {
        this(context, null);
    }

    public ImageKfjsqCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The inflated layout must contain a KfjsqNoScrollViewPager with id adv_pager and a view
        // group with id viewGroup.
        LayoutInflater.from(context).inflate(R.layout.cycle_view, this);
        mAdvPager = (KfjsqNoScrollViewPager) findViewById(R.id.adv_pager);
        mAdvPager.setOnPageChangeListener(new GuidePageChangeListener());
        mAdvPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch action except lifting the finger pauses auto-advance; returning
                // false lets the pager still handle the touch itself.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    stopImageTimerTask();
                } else {
                    startImageTimerTask();
                }
                return false;
            }
        });

        mGroup = (ViewGroup) findViewById(R.id.viewGroup);
    }

    /**
     * 装填图片数据
     */
    public void setImageResources(ArrayList<String> imageUrlList,
            ImageCycleViewListener imageCycleViewListener) {
        // 清除所有子视图
        mGroup.removeAllViews();
        // 图片广告数量
        //只有单张图片不显示圆点
        if (mIsUseUseIndicator) {
            // Dots are hidden for one image or none, or when indicators are turned off, though
            // they are still built below.
            if (imageUrlList.size() <= 1) {
                this.mGroup.setVisibility(View.GONE);
            } else {
                this.mGroup.setVisibility(View.VISIBLE);
            }
        } else {
            this.mGroup.setVisibility(View.GONE);
        }

        final int imageCount = imageUrlList.size();
        // One dot per URL; the first starts white because the pager starts at page 0.
        mImageViews = new ImageView[imageCount];
        for (int i = 0; i < imageCount; i++) {
            mImageView = new ImageView(mContext);
            mImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            mImageView.setPadding(0, 0, 3, 0);
            mImageViews[i] = mImageView;
            if (i == 0) {// 默认选中第一张图片
                mImageViews[i].setImageBitmap(scaleImg(R.drawable.dot_white));
            } else {
                mImageViews[i].setImageBitmap(scaleImg(R.drawable.dot_black));
            }

            try {
                mGroup.addView(mImageViews[i]);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
        // Swiping is turned off when there is one image or none.
        mAdvPager.setNoScroll(imageUrlList.size() > 1 ? false : true);
        if (imageUrlList.size() > 0) {
            mFirstImgUrl = imageUrlList.get(0);
        }

        // Resetting the index and adapter restarts the carousel at page 0, matching the white
        // first dot.
        mImageIndex = 0;
        mAdvAdapter = new ImageCycleAdapter(mContext, imageUrlList, imageCycleViewListener);
        mAdvPager.setAdapter(mAdvAdapter);
        LogUtils.debug(TAG, "imge size:" + imageUrlList.size());
        // Posts the first tick three seconds out, only when there is more than one image.
        startImageTimerTask();
    }
}
