/*
 * Shows a rotating banner of ad images for one ad unit, built on ImageCycleView. loadAd either
 * reads stored ads through AdsDbUtils, when AdsCache says the unit was already fetched in this
 * launch, or asks NetUtil to fetch them and continues in reqAdsCallBack. Both paths fill mAdsList
 * and call setCycleData. setCycleData turns the first stored entry into matching lists of image
 * URLs and content items and hands the URLs to the pager. mImageCyclerListener then loads each
 * slide with Glide, sizes the view to the first image's aspect ratio and maps taps back to content
 * items. Call setAdUnitId and set a listener before loadAd.
 */
package com.evtatix.ad.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evtatix.ad.AdInError;
import com.evtatix.ad.AdsCache;
import com.evtatix.ad.NetUtil;
import com.evtatix.ad.ReqAdsCallBack;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.DeviceInfoUtils;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.view.ImageCycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图控件
 */
public class CarouselAdIn extends ImageCycleView{
    private static final String TAG = CarouselAdIn.class.getSimpleName();
    private CarouselAdInListener mCarouselAdInListener;
    private int mUnitId, mScreenWidth;
    private List<AdsDbEntity> mAdsList = new ArrayList<>();
    private ArrayList<String> mImgList = new ArrayList<>();
    private List<AdsSdkContent> mAdsContentList = new ArrayList<>();
    private AdsDbUtils mDbUtils;//本地广告数据库操作
    /**
     * Receives the outcome of NetUtil.reqAds. A value of 1 means new ads were stored, and 4097
     * means the request failed but stored ads may be reused. Any other value is reported as
     * NETWORK_ERROR.
     */
    private ReqAdsCallBack reqAdsCallBack = new ReqAdsCallBack() {
        /**
         * 从网络请求到广告之后的回调
         * @param reqAdsReturnValue 请求广告的返回值
         */
        @Override
        public void onReqResult(int reqAdsReturnValue) {
            LogUtil.e(TAG, "onReqResult:" + reqAdsReturnValue);
            if(reqAdsReturnValue == 1){//广告请求成功
                // Records the unit in AdsCache, which loadAd checks through isUpdateAd, so later
                // loadAd calls read the database instead of requesting again.
                AdsCache.getInstance().addUpdateAds(mUnitId);//更新本地广告的状态
                List<AdsDbEntity> adsDbEntities = mDbUtils.getInAds(mUnitId);
                if(adsDbEntities != null && adsDbEntities.size() > 0){
                    mAdsList.clear();
                    mAdsList.addAll(adsDbEntities);
                    setCycleData();
                    // This fires only when setCycleData found at least one image.
                    if(mCarouselAdInListener != null && mImgList.size() > 0) mCarouselAdInListener.onAdLoaded(CarouselAdIn.this);
                }else{//取不到广告
                    if(mCarouselAdInListener != null) mCarouselAdInListener.onError(CarouselAdIn.this, AdInError.NO_FILL);
                }
            }else if(reqAdsReturnValue == 4097){//本次请求失败，使用缓存的广告
                LogUtil.e(TAG, "本次请求广告失败，使用缓存的广告 " + mUnitId);
                List<AdsDbEntity> adsDbEntities = mDbUtils.getInAds(mUnitId);
                // Cached rows go only through setCycleData, so the listener hears NO_FILL from
                // there if no image survives, or NETWORK_ERROR here if nothing is stored.
                if(adsDbEntities.size() > 0){
                    mAdsList.clear();
                    mAdsList.addAll(adsDbEntities);
                    setCycleData();
                }else{
                    if(mCarouselAdInListener != null) mCarouselAdInListener.onError(CarouselAdIn.this, AdInError.NETWORK_ERROR);
                }
            }else{//请求失败
                if(mCarouselAdInListener != null) mCarouselAdInListener.onError(CarouselAdIn.this, AdInError.NETWORK_ERROR);
            }
        }
    };


    public CarouselAdIn(Context context) {
        super(context);
        mDbUtils = new AdsDbUtils(mContext, AdInConst.DB_AD_PATH);
        mScreenWidth = DeviceInfoUtils.getScreenSizeA(mContext).widthPixels;
        // Glide rounds each loaded bitmap's corners with a radius of 21 pixels. The screen width
        // is the fallback for height scaling until the view has a measured width.
        mCornerOptions = RequestOptions.bitmapTransform(new RoundedCorners(21));
    }

    /**
     * 显示广告数据
     * */
    private void setCycleData() {
        if(mAdsList.size() > 0){
            // Only the first stored entry is shown; any further entries in mAdsList are ignored.
            AdsDbEntity adsDbEntity = mAdsList.get(0);
            mImgList.clear();
            if(adsDbEntity.getAdsContent() != null){
                List<AdsSdkContent> list = adsDbEntity.getAdsContent().getInfo();
                if(list != null && list.size() > 0){
                    // Click positions index mAdsContentList, which holds only the items with an
                    // image URL, so they line up with the slides.
                    mAdsContentList.clear();
                    for (AdsSdkContent adsSdkContent : list) {
                        // Items with no image URL are skipped, and only the first URL of each item
                        // becomes a slide.
                        if(adsSdkContent.getImgUrls().size() > 0){
                            mImgList.add(adsSdkContent.getImgUrls().get(0));
                            mAdsContentList.add(adsSdkContent);
                        }
                    }
                }
            }
            // The pager's adapter holds mImgList itself, so it is rebuilt even when empty; then
            // NO_FILL is reported.
            LogUtil.e(TAG, "广告图片列表：" + mImgList);
            setImageResources(mImgList, mImageCyclerListener);
            if(mImgList.isEmpty()){
                if(mCarouselAdInListener != null) mCarouselAdInListener.onError(this, AdInError.NO_FILL);
            }

        }


    }

    /**
     * 轮播图广告设置数据
     * */
    public void loadAd() {
        // The database is read here only if the network was already queried in this launch. An
        // empty result reports NO_FILL.
        if(AdsCache.getInstance().isUpdateAd(mUnitId)) { /*如果本次启动App，取到了广告,则取数据库信息*/
            LogUtil.e(TAG,"本次启动App，取到了广告");
            List<AdsDbEntity> entities = mDbUtils.getInAds(mUnitId);
            if (entities.size() > 0) {
                mAdsList.clear();
                mAdsList.addAll(entities);
                setCycleData();
            }else{
                if(mCarouselAdInListener != null) mCarouselAdInListener.onError(this, AdInError.NO_FILL);
            }

        } else{ /*如果本次启动App，没有取到广告信息，请求广告*/
            LogUtil.e(TAG, "本次启动App，未取到广告，请求广告 mUnitId=" + mUnitId);
            // The result arrives later through reqAdsCallBack, which fills the data and reports to
            // the listener.
            new NetUtil().reqAds(mContext, mUnitId, reqAdsCallBack);
        }
    }

    /**
     * Pager callbacks: displayImage loads one slide, and onImageClick maps a slide index to its
     * content item.
     */
    private ImageCycleViewListener mImageCyclerListener = new ImageCycleViewListener(){

        /**
         * 控件高度是否已根据首张图片调整过
         * */
        boolean isSetHeight = false;

        @Override
        public void displayImage(String url, final ImageView imageView, boolean isFirstImg) {
            final boolean isFirstImg1 = isFirstImg;
            try {
                // The load is asynchronous and the target gets the bitmap later. An exception
                // thrown while starting the request is only logged, and that slide keeps no image.
                Glide.with(mContext).asBitmap().load(url).apply(mCornerOptions).into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // isSetHeight belongs to the single listener instance. The height is
                        // therefore set once per view, from the first image flagged as first that
                        // arrives, and is not recomputed on later reloads.
                        if(isFirstImg1 && !isSetHeight){
                            //调整控件高度
                            isSetHeight = true;
                            int bitmapHeight = bitmap.getHeight();
                            int bitmapWidth = bitmap.getWidth();
                            //更新控制高度，适配图片尺寸
                            int currentWidth = getWidth();
                            if(currentWidth > 0) mScreenWidth = currentWidth;//用当前控件的宽度做计算
                            // The height keeps the image's aspect ratio at the view's width. For
                            // example, a 1080 px wide view and a 600x300 bitmap give 1080*300/600
                            // = 540 px.
                            int h = (int) (mScreenWidth * bitmapHeight/(double)bitmapWidth);
                            getLayoutParams().height = h;
                            LogUtil.e(TAG, "控件高度：" + h);
                        }
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, "加载图片内容报错了 ：" + e.toString());
            }
        }

        @Override
        public void onImageClick(int position, View imageView) {
            // A position past the end of the content list, or any position when the list is empty,
            // produces no click callback.
            if(mAdsContentList.size() > 0 && position < mAdsContentList.size()) {
                if (mCarouselAdInListener != null)
                    mCarouselAdInListener.onAdClicked(CarouselAdIn.this, mAdsContentList.get(position));
            }
        }

    };


    private RequestOptions mCornerOptions;
    public CarouselAdIn(Context context, AttributeSet attrs) {
        // Both constructors set mDbUtils, mScreenWidth and mCornerOptions, and loadAd and
        // displayImage rely on them.
        super(context, attrs);
        mDbUtils = new AdsDbUtils(mContext, AdInConst.DB_AD_PATH);
        mScreenWidth = DeviceInfoUtils.getScreenSizeA(mContext).widthPixels;
        int cornerRadius = 21;
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius));
        mCornerOptions = requestOptions;
    }

    /**
     * The id keys the AdsCache check, the database query and the network request, so set it before
     * loadAd. It stays 0 if never set.
     */
    public void setAdUnitId(int unitId) {
        this.mUnitId = unitId;
    }

    public void setCarouselAdInListener(CarouselAdInListener carouselAdInListener){
        this.mCarouselAdInListener = carouselAdInListener;
    }
}
