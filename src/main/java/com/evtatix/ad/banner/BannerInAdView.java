/*
 * Shows one banner ad image drawn from ads stored in a local database for a unit id. loadAd reads
 * the stored ads directly when AdsCache marks the unit as updated, or else requests them over the
 * network and, through reqAdsCallBack, falls back on the stored ads. preReadAds picks one content
 * entry by weighted random choice among entries whose codes are not in the read list. glideDownImg
 * fetches its image on a pool thread and posts the result to mInterstitialHandler, which notifies
 * the listener and calls showBanner to render and size it. The unit id and listener are read while
 * loading, and the style when the image is shown, so they are set first.
 */
package com.evtatix.ad.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.evtatix.ad.AdInError;
import com.evtatix.ad.AdsCache;
import com.evtatix.ad.NetUtil;
import com.evtatix.ad.R;
import com.evtatix.ad.ReqAdsCallBack;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.DeviceInfoUtils;
import com.evtatix.ad.common.InvpnJsonUtils;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.common.ThreadPool;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.view.RoundedCornersTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A View that displays banner ad. */
public class BannerInAdView extends FrameLayout implements View.OnClickListener {

  private static final String TAG = BannerInAdView.class.getSimpleName();

  /**
   * Chooses how showBanner loads the image: Round and RoundTop go through RoundedCornersTransform
   * with an 8 dp radius and different corner flags, while Normal, or a style never set (null),
   * sets the drawable as the image view's background with no transform.
   */
  public enum BannerStyle {
    Normal,
    RoundTop,
    Round
  }

  private final Context mContext;
  private final FrameLayout mWrapView;
  private final ImageView mBannerImg;
  private final ImageView mCloseImg;
  private BannerAdInListener mBannerAdInListener;
  private int mUnitId;
  private BannerStyle mBannerStyle;
  /**
   * Set only by destroyAd; showBanner returns early while it is true, so a download that finishes
   * afterwards draws nothing.
   */
  private boolean isDestroy;//标志是广告是否被销毁
  private String mName ;
  /**
   * Null until the first download result arrives; isAdLoaded() treats null as false.
   */
  private Boolean isAdLoaded;//标志是否加载了广告

  private AdsDbUtils mDbUtils;
  /**
   * Refilled from the database on each load; preReadAds only ever uses its first record.
   */
  private List<AdsDbEntity> adsList = new ArrayList<>();
  /**
   * The record, its ad config and the chosen content entry from the last preReadAds; showBanner,
   * setHeight, updateAdRead and the click handlers read them later.
   */
  private AdsDbEntity mAdDbInfo;
  private AdsIn mTargetAdIn;
  private AdsSdkContent mTargetAdsInfo;

  /**
   * Code 1 marks the unit as updated in AdsCache, so later loadAd calls skip the network and read
   * the database. Code 4097 falls back to whatever is already stored. Any other code reports
   * SERVER_ERROR. On code 1 with nothing stored, no listener method is called.
   */
  private ReqAdsCallBack reqAdsCallBack = new ReqAdsCallBack() {
    @Override
    public void onReqResult(int errCode) {
      LogUtil.e(TAG, "onReqResult:" + errCode);
      if (errCode == 1) {
          // 请求广告成功
          AdsCache.getInstance().addUpdateAds(mUnitId);
          List<AdsDbEntity> adList = mDbUtils.getInAds(mUnitId);
          if (adList != null && adList.size() > 0) {
              adsList.clear();
              adsList.addAll(adList);
              preReadAds();
          }
      } else if (errCode == 4097) {
          // 请求广告失败，使用缓存的广告

          LogUtil.e(TAG, "本次请求广告失败，使用缓存的广告 " + mUnitId);
          List<AdsDbEntity> adList = mDbUtils.getInAds(mUnitId);
          if (adList != null && adList.size() > 0) {
              adsList.clear();
              adsList.addAll(adList);
              preReadAds();
          } else if (mBannerAdInListener != null) {
              mBannerAdInListener.onError(BannerInAdView.this, AdInError.NETWORK_ERROR);
          }

      } else {
        if (mBannerAdInListener != null) {
          mBannerAdInListener.onError(BannerInAdView.this, AdInError.SERVER_ERROR);
        }
      }
    }
  };

  /**
   * Built with only a callback, so it binds to the looper of the thread that constructs the view,
   * normally the UI thread. That lets results from the pool thread in glideDownImg touch views
   * here.
   */
  private Handler mInterstitialHandler = new Handler(new Handler.Callback() {
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        // 4097 is the code glideDownImg posts; arg1 is 1 when the file was downloaded and 0 when
        // it was not.
        case 4097:
          // 加载图片
          int flag = msg.arg1;
          if (flag == 1) {
            // 下载图片成功
            isAdLoaded = true;//获取广告成功
            if (mBannerAdInListener != null) {
                mBannerAdInListener.onAdLoaded(BannerInAdView.this);
            }
            if(null != mTargetAdsInfo){
              List<String> urls = mTargetAdsInfo.getImgUrls();
              if(null != urls && urls.size() > 0) {
                // Exceptions thrown while rendering are only logged; the listener has already
                // received onAdLoaded and is not told.
                try {
                  showBanner();
                }catch (Exception e){
                  LogUtil.e(TAG, "显示广告异常");
                }
              }
            }
          } else if (flag == 0) {
            // 下载图片失败
            isAdLoaded = false;//获取广告失败
            if (mBannerAdInListener != null) {
                mBannerAdInListener.onError(BannerInAdView.this, AdInError.NETWORK_ERROR);
            }
          }
          break;
        default:
          break;
      }
      return true;
    }
  });

  public BannerInAdView(@NonNull Context context) {
    this(context,null);
  }

  public BannerInAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs,0);
  }

  public BannerInAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.mContext = context;

    // Inflating with this as the root attaches the layout to the view itself, so the lookups below
    // search this view's own children.
    View view = View.inflate(context, R.layout.ad_layout_banner, this);
    mWrapView = view.findViewById(R.id.id_rl_home_banner_wrapper);
    mBannerImg = view.findViewById(R.id.iv_banner_ads);
    mCloseImg = view.findViewById(R.id.iv_banner_close);

    mDbUtils = new AdsDbUtils(context, AdInConst.DB_AD_PATH);
    // The close button and the image share one click handler, which tells them apart by view id.
    mCloseImg.setOnClickListener(this);
    mBannerImg.setOnClickListener(this);
  }

  private void convertErrCode(int errCode) {
  }

  /**
   * Only the first stored record is used. Its read list holds the codes of entries already closed,
   * and a null list counts as empty.
   */
  private void preReadAds() {
    LogUtil.e(TAG, "preReadAds");
    LogUtil.e(TAG, "adsList:" + adsList);
    if (adsList.size() > 0) {
      AdsDbEntity adInfo = adsList.get(0);
      mAdDbInfo = adInfo;
      AdsIn targetAdIn = adInfo.getAdsContent();
      mTargetAdIn = targetAdIn;
      List<String> readAdsCodes = adInfo.getReadedList();
      if (readAdsCodes == null) {
        readAdsCodes = new ArrayList<>();
      }

      AdsSdkContent targetAdsInfo = null;
      int apptype = targetAdIn.getType();
      LogUtil.e(TAG, "type:" + apptype);

      List<AdsSdkContent> adsInfoList = targetAdIn.getInfo();
      // 根据概率随机选中一条广告
      if (adsInfoList != null && adsInfoList.size() > 0) {
        // 生成一个随机数，根据随机数，在命中几率计算的区间里取选中的广告
        int totalChance = 0;
        for (AdsSdkContent info : adsInfoList) {
          if (!readAdsCodes.contains(info.getCode())) {
            totalChance += info.getChance();
          }
        }
        // Math.random() is in [0, 1), so the result runs from 0 to totalChance - 1; it is 0 when
        // totalChance is 0.
        int randomNum = (int) (totalChance * Math.random());
        LogUtil.e(TAG, "断开VPN换量广告的随机数 === " + randomNum);
        int sum = 0;
        // The cumulative chance of the unread entries is compared with the random number, and the
        // first entry whose running sum reaches it wins. With chances 30, 50 and 20 and a random
        // number of 45, the sums are 30 and then 80, so the second entry is picked. Read entries
        // add nothing, and the number is drawn below the unread entries' total, so an unread entry
        // is always picked; NO_FILL is reported only when every entry is read.
        for (int i = 0; i < adsInfoList.size(); i++) {
          LogUtil.e(TAG, "chance:" + adsInfoList.get(i).getChance());

          if (!readAdsCodes.contains(adsInfoList.get(i).getCode())) {
            sum += adsInfoList.get(i).getChance();
            if (randomNum <= sum) {
              targetAdsInfo = adsInfoList.get(i);
              break;
            }
          }
        }
      }
      LogUtil.e(TAG, "targetAdsInfo:" + targetAdsInfo);

      // An entry is kept only if it has at least one image URL, and only the first URL is
      // downloaded and shown.
      List<String> urls = null != targetAdsInfo ? targetAdsInfo.getImgUrls() : null;
      if (urls != null && urls.size() > 0) {
        //保存下数据
        mTargetAdsInfo = targetAdsInfo;
        String url = urls.get(0);
        LogUtil.e(TAG, "加载图片：" + url);
        glideDownImg(mContext, url);
      } else {
        // 没有可用广告
        if(mBannerAdInListener !=null){
          mBannerAdInListener.onError(BannerInAdView.this, AdInError.NO_FILL);
        }
      }
    }

  }


  /**
   * Glide's blocking get() must not run on the UI thread, hence the pool thread. Integer.MIN_VALUE
   * is Glide's original-size marker. The file is used only as a success flag. The finally block
   * posts a result even when the download throws, so the handler always hears back.
   */
  private void glideDownImg(final Context context, final String url) {
    ThreadPool.runThread(new Runnable() {
      @Override
      public void run() {
        File file = null;
        try {
          file = (File) Glide.with(context).load(url)
                  .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          Message msg = mInterstitialHandler.obtainMessage();
          msg.what = 4097;
          if (file != null) {
            LogUtil.e(TAG, "下载成功");
            msg.arg1 = 1;
          } else {
            LogUtil.e(TAG, "下载失败");
            msg.arg1 = 0;
          }
          mInterstitialHandler.sendMessage(msg);
        }
      }
    });
  }

  /**
   * Arguments come in as (height, width), the image's intrinsic size in pixels. Configured sizes
   * are dp converted to px, and a value of zero or less counts as unset. With only h = 300 and a
   * 720x240 image, width = 300*720/240 = 900. With nothing configured and a measured width of
   * 1080, height = 1080*240/720 = 360 and the width stays as laid out. If the view is not measured
   * yet, the image height is used as is.
   */
  private void setHeight(int height,int width){
    ViewGroup.LayoutParams layoutParams = mWrapView.getLayoutParams();
    int wrapWidth = getMeasuredWidth();
    int wrapHeigth = getMeasuredHeight();
    LogUtil.e(TAG, "wrap W:"+wrapWidth+",H: "+wrapHeigth);
    LogUtil.e(TAG, "res W:"+width+",H: "+height);
    int h = DeviceInfoUtils.dip2px(mContext,mTargetAdIn.getHeight());
    int w = DeviceInfoUtils.dip2px(mContext,mTargetAdIn.getWidth());
    LogUtil.e(TAG, "target  H:"+h+", W:"+w);
    if(h > 0 && w > 0){
      //有配置宽高，设置
      layoutParams.height = h;
      layoutParams.width = w;
    }else if(h > 0 && w <= 0){
      //有高度，没有宽度
      layoutParams.height = h;
      layoutParams.width = (int) ((h * width / (double) height));
    }else if(h <= 0 && w > 0){
      //有宽度，没有高度
      layoutParams.height = (int) ((w * height / (double) width));
      layoutParams.width = w;
    }else {
      //没有宽高，按照资源图适配
      //优先按照宽度
      if(wrapWidth > 0){
        layoutParams.height = (int) ((wrapWidth *height /(double) width));
      }else {
        layoutParams.height = height;
      }
    }
  }

  /**
   * Must run on the UI thread; it is reached only from mInterstitialHandler. The image view gets
   * the chosen entry's first URL, which glideDownImg has just fetched.
   */
  private void showBanner() {
    LogUtil.e(TAG, "url:"+mTargetAdsInfo.getImgUrls().get(0));
    if (isDestroy) {
      return;
    }
    //显示
    mName = mTargetAdsInfo.getName();
    mWrapView.setVisibility(VISIBLE);
    // The close button is shown only when allowClose is 1; otherwise it keeps the visibility set
    // in the layout file.
    if (mTargetAdsInfo.getAllowClose() == 1) {
      //允许关闭时显示关闭按钮
      mCloseImg.setVisibility(VISIBLE);
      try {
        RoundedCornersTransform transform = new RoundedCornersTransform(mContext,
                DeviceInfoUtils.dip2px(mContext, 10f));
        transform.setNeedCorner(false, true, false, false);
        RequestOptions options = new RequestOptions().transform(transform);
        Glide.with(mContext)
                .asBitmap()
                .load(R.drawable.ad_close)
                .apply(options)
                .into(mCloseImg);
      }catch (Exception e){
        //异常也不影响
      }
    }
    LogUtil.e(TAG, "style:" +mBannerStyle);
    //根据布局的类型来显示
    if(mBannerStyle == BannerStyle.Round){
      try {
        RoundedCornersTransform transform = new RoundedCornersTransform(mContext,
                DeviceInfoUtils.dip2px(mContext, 8f));
        transform.setNeedCorner(true, true, true, true);
        RequestOptions options = new RequestOptions().transform(transform);
        Glide.with(mContext)
                .asDrawable()
                .load(mTargetAdsInfo.getImgUrls().get(0))
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                  @Override
                  public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if(mBannerAdInListener != null){
                      mBannerAdInListener.onError(BannerInAdView.this, AdInError.LOAD_RESOURCE_FAIL);
                    }
                    return false;
                  }

                  @Override
                  public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (mBannerAdInListener != null) {
                      mBannerAdInListener.onShowBanner(BannerInAdView.this);
                    }
                    setHeight(resource.getIntrinsicHeight(),resource.getIntrinsicWidth());
                    return false;
                  }
                }).into(mBannerImg);
      }catch (Exception e){
        //异常忽略
      }
    }else if(mBannerStyle == BannerStyle.RoundTop){
      try {
        RoundedCornersTransform transform = new RoundedCornersTransform(mContext,
                DeviceInfoUtils.dip2px(mContext, 8f));
        transform.setNeedCorner(true, true, false, false);
        RequestOptions options = new RequestOptions().transform(transform);
        Glide.with(mContext)
                .asDrawable()
                .load(mTargetAdsInfo.getImgUrls().get(0))
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                  @Override
                  public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if(mBannerAdInListener != null){
                      mBannerAdInListener.onError(BannerInAdView.this, AdInError.LOAD_RESOURCE_FAIL);
                    }
                    return false;
                  }

                  @Override
                  public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (mBannerAdInListener != null) {
                      mBannerAdInListener.onShowBanner(BannerInAdView.this);
                    }
                    setHeight(resource.getIntrinsicHeight(),resource.getIntrinsicWidth());
                    return false;
                  }
                }).into(mBannerImg);
      }catch (Exception e){
        //异常忽略
      }
    }else {
      //默认直接显示
      try {
        // A CustomTarget puts the drawable in as a background, then sizes the wrapper and only
        // then calls onShowBanner. This path has no failure callback, so a failed load reaches no
        // listener.
        Glide.with(mContext)
                .asDrawable()
                .load(mTargetAdsInfo.getImgUrls().get(0))
                .into(new CustomTarget<Drawable>() {
                  @Override
                  public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                      mBannerImg.setBackground(resource);
                      setHeight(resource.getIntrinsicHeight(),resource.getIntrinsicWidth());
                      //加载完成后可以做相应的处理，如设置间距
                      if (mBannerAdInListener != null) {
                        mBannerAdInListener.onShowBanner(BannerInAdView.this);
                      }
                  }

                  @Override
                  public void onLoadCleared(@Nullable Drawable placeholder) {

                  }
                });
      }catch (Exception e){
        //异常忽略
      }
    }

  }

  /**
   * isUpdateAd becomes true once addUpdateAds has run for the unit, as reqAdsCallBack does on
   * success. Each call that finds it false starts a new network request.
   */
  public void loadAd(){

    if (AdsCache.getInstance().isUpdateAd(mUnitId)) {
      // 本次启动App，取到了更新的广告
        LogUtil.e(TAG, "本次启动App，取到了广告");
        List<AdsDbEntity> adList = mDbUtils.getInAds(mUnitId);
        if (adList.size() > 0) {
            adsList.clear();
            adsList.addAll(adList);
            preReadAds();
        }

    } else {
        // 本次启动App，未取到新广告，本次请求广告
        LogUtil.e(TAG, "本次启动App，未取到广告，请求广告");
        NetUtil netUtil = new NetUtil();
        netUtil.reqAds(mContext, mUnitId, reqAdsCallBack);
    }
  }

  /**
   * Adds the shown entry's code to the record's read list and stores the list as JSON under the
   * unit id string, skipping codes already present. The next preReadAds reads this list and leaves
   * out that entry from the weighted choice.
   */
  private void updateAdRead(){
        if (mAdDbInfo != null) {
            // 记录该条广告已读（已读列表存放的是广告的code）
            List<String> readAdsCodes = mAdDbInfo.getReadedList();
            boolean isCountAdRead = false;
            if (readAdsCodes != null) {
                if (readAdsCodes.contains(mTargetAdsInfo.getCode())) {
                    // 已读列表中已包含该条广告
                    isCountAdRead = true;
                }
            } else {
                readAdsCodes = new ArrayList<>();
            }
            if (!isCountAdRead) {
                // 在本地存储已读列表
                readAdsCodes.add(mTargetAdsInfo.getCode());
                    mDbUtils.updateReadAds(String.valueOf(mUnitId), InvpnJsonUtils.objToJsonGeneral(readAdsCodes));
            }
        }
  }

  public boolean isAdLoaded(){
    return isAdLoaded != null && isAdLoaded;
  }

  /**
   * The same check loadAd uses to decide between the database and a network request.
   */
  public boolean isAdCacheed(){
    return AdsCache.getInstance().isUpdateAd(mUnitId);
  }

  /**
   * Empty until showBanner has read the chosen entry's name.
   */
  public String getName(){
    return mName == null ? "" : mName;
  }

  /**
   * Reflects the size setHeight computed only after an image has loaded; before that it is the
   * height from the layout file.
   */
  public int getPicHeight(){
    return mWrapView.getLayoutParams().height;
  }

  public void setAdUnitId(int unitId){
    this.mUnitId = unitId;
  }

  public void destroy(){

  }

  /**
   * Only stops showBanner; a download already in flight still finishes and still reports
   * onAdLoaded.
   */
  public void destroyAd(){
    isDestroy = true;
  }

  /**
   * Read when showBanner runs, so it must be set before the download finishes.
   */
  public void setBannerStyle(BannerStyle style){
    this.mBannerStyle = style;
  }


  @Override
  @TutorDataInstrumented
  public void onClick(View v) {
    // Closing hides this whole view, not just the wrapper, tells the listener, and then marks the
    // entry read so later loads pick another one.
    if (v.getId() == R.id.iv_banner_close) {
      // 关闭按钮
        setVisibility(View.GONE);
      if (mBannerAdInListener != null) {
          mBannerAdInListener.onBannerDismissed(BannerInAdView.this);
      }
      updateAdRead();
    } else if (v.getId() == R.id.iv_banner_ads) {
      // The view opens nothing itself; the target URL, or "" when there is none, goes to the
      // listener.
      String adUrl = mTargetAdsInfo.getUrl();
      if (mBannerAdInListener != null) {
        mBannerAdInListener.onAdClicked(BannerInAdView.this, adUrl == null ?"" : adUrl);
      }
    }
    TutorDataAutoTrackHelper.trackViewOnClick(v);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Enter counts as a click for key navigation. Nothing is sent before an entry has been picked,
    // and the event still goes on to super.
    if (keyCode == KeyEvent.KEYCODE_ENTER) {
      if (mBannerAdInListener != null && mTargetAdsInfo != null) {
        String adUrl = mTargetAdsInfo.getUrl();
        mBannerAdInListener.onAdClicked(BannerInAdView.this, adUrl == null ?"" : adUrl);
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Set your listener.
   */
  public void setBannerAdInListener(BannerAdInListener listener) {
    this.mBannerAdInListener = listener;
  }
}
