/*
 * Shows a list of image URLs as an auto-advancing ViewPager carousel with a row of dot indicators
 * under it. setImageResources builds one dot per URL, installs ImageCycleAdapter and starts a
 * timer. The timer's Runnable increments mImageIndex, and a second Handler then moves the pager to
 * that index. Each time the pager settles, GuidePageChangeListener records the selected position,
 * recolours the dots and reposts the timer, so the cycle keeps going with one pending delay at a
 * time. Touching the pager cancels the timer until the finger lifts, and image loading and clicks
 * are handed to a caller-supplied ImageCycleViewListener.
 */
package com.evtatix.ad.view;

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

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.evtatix.ad.R;
import com.evtatix.ad.common.DeviceInfoUtils;
import com.evtatix.ad.common.LogUtil;

import java.util.ArrayList;

public class ImageCycleView extends LinearLayout {
	private static String TAG = "ImageCycleView";
	public static final int TYPE_FIX_XY = 257;
	public static final int TYPE_CENTER = 258;
	protected Context mContext;
	//加载图片的NoScrollViewPager
	private NoScrollViewPager mAdvPager = null;
	private ImageCycleAdapter mAdvAdapter;
	private ImageView mImageView = null;

	private ImageView[] mImageViews = null;
	private ViewGroup mGroup;
	private int mImageIndex = 0;
	//添加底部指示点
	private boolean mIsUseUseIndicator = true;//是否使用底部指示点
	private int indicatorWidth;
	private int indicatorHeight;
	private int indicatorMargin;
	private int mShowType = TYPE_FIX_XY;

	
	private Handler mHandler = new Handler();
	/**
	 * Runs once per post. Cycling continues only because the pager settling calls
	 * startImageTimerTask again. It does nothing until setImageResources has built the dot array.
	 */
	private Runnable mImageTimerTask = new Runnable() {

		public void run() {
			if (mImageViews != null) {
				mImageIndex++;
				mImageTimerHandler.sendEmptyMessage(mImageIndex);
			}
		}
	};
	/**
	 * Moves the pager to the already-incremented index. The message's what value carries the same
	 * number but is not read here.
	 */
	private Handler mImageTimerHandler=new Handler (new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			mAdvPager.setCurrentItem(mImageIndex);
			return false;
		}
	});
	
	private String mFirstImgUrl;
	private boolean mIsFirstImg;

	public ImageCycleView(Context context) {
		this(context, null);
	}

	/**
	 * Decodes a drawable and returns a copy at half its width and height, so 16x16 px becomes 8x8.
	 * It runs for every dot on each page change, so each call allocates new bitmaps.
	 */
	private Bitmap scaleImg(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		Matrix matrix = new Matrix();
		matrix.postScale(0.5f,0.5f); //长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true); 
		return resizeBmp;
	}

	/**
	 * The inflated ad_cycle_view layout must contain ad_view_pager as a NoScrollViewPager and a
	 * viewGroup for the dots. Each dot is 8x2 dp with 4 dp on each side.
	 */
	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		indicatorHeight = DeviceInfoUtils.dip2px(mContext, 2);
		indicatorWidth = DeviceInfoUtils.dip2px(mContext, 8);
		indicatorMargin = DeviceInfoUtils.dip2px(getContext(), 4);
		
		mAdvPager = (NoScrollViewPager) findViewById(R.id.ad_view_pager);
		mAdvPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Any action other than UP, such as down, move or cancel, cancels the pending advance, and
		// UP reposts it. Returning false leaves the event to the pager's own swipe handling.
		mAdvPager.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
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
	 * 填充图片列表
	 * 
	 * @param imageUrlList
	 * @param imageCycleViewListener
	 */
	public void setImageResources(ArrayList<String> imageUrlList, ImageCycleViewListener imageCycleViewListener) {
		// 清除所有子视图
		mGroup.removeAllViews();
		//选择是否使用底部小点指示
		if(mIsUseUseIndicator) {	//是否使用底部小点指示
			// Dots show only for two or more URLs, since a single image has nothing to switch
			// between.
			if(imageUrlList.size() > 1) {
				mGroup.setVisibility(View.VISIBLE);
			} else {
				mGroup.setVisibility(View.GONE);
			}
		} else {
			mGroup.setVisibility(View.GONE);
		}
		// 重新添加
		int count = imageUrlList.size();
		
		mImageViews = new ImageView[count];
		
		for (int i = 0; i < count; i++) {
			mImageView = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
			params.setMargins(indicatorMargin, 0, indicatorMargin, 0);
			mImageView.setLayoutParams(params);
			mImageViews[i] = mImageView;
			
			
			// Dot 0 starts white to match the adapter's first page, and the rest start black.
			if (i == 0) {
				mImageViews[i].setImageBitmap(scaleImg(R.drawable.dot_white));
			} else {
				mImageViews[i].setImageBitmap(scaleImg(R.drawable.dot_black));
			}
			try {
				mGroup.addView(mImageViews[i]);
			} catch (WindowManager.BadTokenException ex) {
				ex.printStackTrace();
			}
		}
		// Swiping is enabled only with more than one image. startImageTimerTask likewise does
		// nothing with fewer than two dots.
		if (imageUrlList.size() > 1) {
			mAdvPager.setNoScroll(false);
		} else {
			mAdvPager.setNoScroll(true);
		}
		
		 // Lets the adapter flag pages that show the first URL. On an empty list the previous
		 // value remains.
		 if (imageUrlList.size() > 0) {
		      mFirstImgUrl = imageUrlList.get(0);
		    }
		
		// A new adapter restarts paging at item 0, so mImageIndex restarts there too.
		mImageIndex = 0;
		mAdvAdapter = new ImageCycleAdapter(mContext, imageUrlList, imageCycleViewListener);
		mAdvPager.setAdapter(mAdvAdapter);
		LogUtil.e(TAG, "imge size:" + imageUrlList.size());
		startImageTimerTask();
	}

	/**
	 * 异步任务
	 */
	public void startImageTimerTask() {
		stopImageTimerTask();
		// 图片滚动
		if ((mImageViews != null) && (mImageViews.length > 1)) {
			mHandler.postDelayed(mImageTimerTask, 3000);
		}
	}
	

	/**
	 * 轮播控件的监听事件
	 * 
	 */
	public static interface ImageCycleViewListener {

		/** 单击图片事件 */
		public void onImageClick(int position, View imageView);

		/** 显示图片 */
		public void displayImage(String imageURL, ImageView imageView,
				boolean isFirstImg);
	}

	/**
	 * 填充ViewPager的页面适配器
	 * 
	 */
	private class ImageCycleAdapter extends PagerAdapter {

		private ArrayList<ImageView> mImageViewCacheList;
		private ArrayList<String> mImgUrlList=new ArrayList<String>();

		private Context mContext;
		private ImageCycleViewListener mImageCycleViewListener;

		public ImageCycleAdapter(Context context,
				ArrayList<String> imageUrlList,
				ImageCycleViewListener imageCycleViewListener) {
			mContext = context;
			mImgUrlList = imageUrlList;
			mImageCycleViewListener = imageCycleViewListener;
			mImageViewCacheList = new ArrayList<ImageView>();
		}

		@Override
		public int getCount() {
			// Reports a practically endless page count (none for an empty list) so the pager can
			// keep advancing; each position maps to a URL by modulo in instantiateItem. Swiping
			// left from position 0 is still not possible.
			return mImgUrlList.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		/**
		 * 获取表示当前图片的ImageView 如果缓存中有ImageView，则直接取用，否则重新创建
		 * 
		 * @param position
		 * @return
		 */

		public Object instantiateItem(ViewGroup view, final int position) {

			ImageView imageView = null;
			// Maps the endless position onto the list: position 7 with 3 URLs gives index 1. Click
			// listeners report this index too.
			int newPosi=position%mImgUrlList.size();
			String imageUrl = mImgUrlList.get(newPosi);

			// Reuses a view released by destroyItem when one exists. The scale type is set only on
			// newly created views, so a later setPicScaleType affects only views created after it.
			if (mImageViewCacheList.isEmpty()) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				if(mShowType == TYPE_FIX_XY) {
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				} else if (mShowType == TYPE_CENTER) {
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			} else {
				imageView = mImageViewCacheList.remove(0);
			}

			// 设置默认图片和点击监听
			imageView.setImageResource(R.drawable.ad_img_default_module);
			// Placeholder shown until the listener's displayImage loads the real image.
			imageView.setOnClickListener(new OnClickListener() {
				@TutorDataInstrumented
				public void onClick(View v) {
					mImageCycleViewListener.onImageClick(newPosi, v);
					TutorDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			
			try {
				view.addView(imageView);
			} catch (WindowManager.BadTokenException ex) {
				ex.printStackTrace();
			}
			
			// The flag is true for any page whose URL equals the first URL, including later
			// duplicates of it.
			if (mFirstImgUrl != null && imageUrl != null) {
				mIsFirstImg = mFirstImgUrl.equals(imageUrl);
			}
			mImageCycleViewListener.displayImage(imageUrl, imageView, mIsFirstImg);
			
			return imageView;
		}

		/**
		 * Detached views go to the cache for instantiateItem to reuse.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			container.removeView(view);
			mImageViewCacheList.add(view);
		}
	}

	/**
	 * 页面滚动事件监听器
	 * 
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Only the idle state, 0, restarts the timer. After a swipe or timed move completes, the
		 * next advance is scheduled 3000 ms later.
		 */
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case 1:// 手势滑动中
				break;
			case 2:// 界面切换中
				break;
			case 0:// 滑动结束，即切换完毕或者加载完毕
				// 开启轮询
				startImageTimerTask();
				break;
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Syncs mImageIndex with swipes as well as timed moves, so the next timed advance
		 * continues from the page shown. The dot at position modulo dot count turns white, so
		 * position 5 with 3 dots lights dot 2, and all the others turn black.
		 */
		public void onPageSelected(int position) {
			mImageIndex = position;
			mImageViews[mImageIndex%mImageViews.length].setImageBitmap(scaleImg(R.drawable.dot_white));
			for (int i = 0; i < mImageViews.length; i++) {
				if (mImageIndex%mImageViews.length != i) {
					mImageViews[i].setImageBitmap(scaleImg(R.drawable.dot_black));
				}
			}
		}
	}
	/**
	 * Pauses cycling; startImageCycle resumes it.
	 */
	public void pushImageCycle(){
		stopImageTimerTask();
	}
	/**
	 * Read only by setImageResources, so it takes effect only if called before that.
	 */
	public void setIsUseIndicator(boolean isUseIndicator) {
		mIsUseUseIndicator = isUseIndicator;
	}

	/**
	 * 设置展示图片形式选项
	 * @param type TYPE_FIX_XY/TYPE_CENTER
	 */
	public void setPicScaleType(int type) {
		// Read by the adapter only when it creates a new page view. Any value other than the two
		// constants leaves the ImageView's default scale type.
		mShowType = type;
	}
	
	/*
	 * 开启轮播
	 */
	public void startImageCycle() {
		startImageTimerTask();
	}

	/*
	 * 停止轮播
	 */
	public void stopImageTimerTask() {
		// Removes any pending advance. A page move already queued on mImageTimerHandler still
		// runs.
		mHandler.removeCallbacks(mImageTimerTask);
	}
}
