/*
 * A Glide RequestOptions subclass whose builder overrides each call the base method and cast the
 * result back, so chained calls keep the GlideRequestOptions type. The casts hold because each
 * builder returns either this instance or a clone, and cloning keeps the runtime class. Static
 * factories come in two kinds: cached shared instances for common transformations, created lazily
 * and marked autoClone, and with-methods that build a fresh instance and set one option. Callers
 * chain further builders on the returned object and pass it to a Glide request.
 */
package cc.oasis.minor1.commonKfjsq.glidehttps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
  /**
   * Created on the first centerCropOptions call and then returned to every later caller.
   */
  private static GlideRequestOptions centerCropOptions;

  @CheckResult
  @NonNull
  public static GlideRequestOptions centerCropOptions() {
    if (centerCropOptions == null) {
      // autoClone locks the shared instance, so any later builder call on it returns a modified
      // clone and the cached options stay unchanged for other callers.
      centerCropOptions = new GlideRequestOptions().centerCrop().autoClone();
    }
    return centerCropOptions;
  }

  private static GlideRequestOptions fitCenterOptions;

  @CheckResult
  @NonNull
  public static GlideRequestOptions fitCenterOptions() {
    if (fitCenterOptions == null) {
      // Same lazy shared pattern as centerCropOptions, here with fit-centre scaling.
      fitCenterOptions = new GlideRequestOptions().fitCenter().autoClone();
    }
    return fitCenterOptions;
  }

  private static GlideRequestOptions circleCropOptions;

  @CheckResult
  @NonNull
  public static GlideRequestOptions circleCropOptions() {
    if (circleCropOptions == null) {
      circleCropOptions = new GlideRequestOptions().circleCrop().autoClone();
    }
    return circleCropOptions;
  }

  private static GlideRequestOptions noTransformOptions;

  @CheckResult
  @NonNull
  public static GlideRequestOptions noTransformOptions() {
    if (noTransformOptions == null) {
      // dontTransform clears any transformation, so images are loaded without scaling or cropping
      // transforms.
      noTransformOptions = new GlideRequestOptions().dontTransform().autoClone();
    }
    return noTransformOptions;
  }

  private static GlideRequestOptions centerInsideOptions;

  @CheckResult
  @NonNull
  public static GlideRequestOptions centerInsideOptions() {
    if (centerInsideOptions == null) {
      centerInsideOptions = new GlideRequestOptions().centerInside().autoClone();
    }
    return centerInsideOptions;
  }

  /**
   * Despite the upper-case name this is not a constant; it is built lazily like the other shared
   * instances.
   */
  private static GlideRequestOptions DONT_ANIMATE_OPTIONS;

  @CheckResult
  @NonNull
  public static GlideRequestOptions dontAnimateOptions() {
    if (DONT_ANIMATE_OPTIONS == null) {
      DONT_ANIMATE_OPTIONS = new GlideRequestOptions().dontAnimate().autoClone();
    }
    return DONT_ANIMATE_OPTIONS;
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withAlpha(@FloatRange(from = 0.0, to = 1.0) float factor) {
    // Sets only the size multiplier, so a factor of 0.5 loads at half the target width and height.
    return new GlideRequestOptions().sizeMultiplier(factor);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withFlag(boolean flag) {
    // A true flag makes the load skip the memory cache; false keeps using it.
    return new GlideRequestOptions().skipMemoryCache(flag);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withResourceClass(@NonNull Class<?> resourceClass) {
    // Asks Glide to decode the load into resourceClass.
    return new GlideRequestOptions().decode(resourceClass);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withTimeout(@IntRange(from = 0) int value) {
    return new GlideRequestOptions().timeout(value);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return new GlideRequestOptions().diskCacheStrategy(strategy);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withDownsampleStrategy(@NonNull DownsampleStrategy value) {
    return new GlideRequestOptions().downsample(value);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withCompressFormat(@NonNull Bitmap.CompressFormat arg0) {
    // Format used when Glide encodes transformed bitmaps to its cache; the quality for that
    // encoding comes from withQuality.
    return new GlideRequestOptions().encodeFormat(arg0);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withQuality(@IntRange(from = 0, to = 100) int value) {
    // The value ranges from 0 to 100 and is handed to the bitmap encoder.
    return new GlideRequestOptions().encodeQuality(value);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withPlaceholder(@DrawableRes int id) {
    return new GlideRequestOptions().placeholder(id);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withPlaceholderDrawable(@Nullable Drawable drawable) {
    return new GlideRequestOptions().placeholder(drawable);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withDecodeFormat(@NonNull DecodeFormat format) {
    return new GlideRequestOptions().format(format);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withFrameTime(@IntRange(from = 0) long value) {
    // The frame to decode from a video, given as a time in microseconds.
    return new GlideRequestOptions().frame(value);
  }

  @CheckResult
  @NonNull
  public static <T> GlideRequestOptions withOption(@NonNull Option<T> option,
                                                   @NonNull T value) {
    // Generic setter for any Glide Option, where the value type must match the option's type
    // parameter.
    return new GlideRequestOptions().set(option, value);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withOverride(int value) {
    // A single value sets both width and height, so 300 requests 300x300.
    return new GlideRequestOptions().override(value);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withOverrideSize(int width, int height) {
    return new GlideRequestOptions().override(width, height);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withErrorResource(@DrawableRes int id) {
    return new GlideRequestOptions().error(id);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withErrorDrawable(@Nullable Drawable drawable) {
    return new GlideRequestOptions().error(drawable);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withTransformation(@NonNull Transformation<Bitmap> value) {
    return new GlideRequestOptions().transform(value);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withPriority(@NonNull Priority value) {
    return new GlideRequestOptions().priority(value);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withSignature(@NonNull Key value) {
    return new GlideRequestOptions().signature(value);
  }

  /**
   * Every static factory starts from this no-argument constructor.
   */
  public GlideRequestOptions() { }

  @CheckResult
  @Override
  public GlideRequestOptions clone() {
    // Object.clone keeps the runtime class, so the downcast matches the instance being cloned.
    return (GlideRequestOptions) super.clone();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions skipMemoryCache(boolean arg0) {
    return (GlideRequestOptions) super.skipMemoryCache(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions decode(@NonNull Class<?> arg0) {
    return (GlideRequestOptions) super.decode(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions theme(@Nullable Resources.Theme arg0) {
    return (GlideRequestOptions) super.theme(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions disallowHardwareConfig() {
    // Stops Glide from decoding to hardware bitmaps for loads using these options.
    return (GlideRequestOptions) super.disallowHardwareConfig();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions timeout(@IntRange(from = 0) int arg0) {
    return (GlideRequestOptions) super.timeout(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy arg0) {
    return (GlideRequestOptions) super.diskCacheStrategy(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions transform(@NonNull Transformation<Bitmap> arg0) {
    return (GlideRequestOptions) super.transform(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions dontAnimate() {
    // Turns off the transition animation when the loaded image is shown.
    return (GlideRequestOptions) super.dontAnimate();
  }

  @CheckResult
  @NonNull
  @Override
  public <Y> GlideRequestOptions transform(@NonNull Class<Y> arg0,
                                    @NonNull Transformation<Y> arg1) {
    // Registers the transformation for resource class arg0 only.
    return (GlideRequestOptions) super.transform(arg0, arg1);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions dontTransform() {
    return (GlideRequestOptions) super.dontTransform();
  }

  @SafeVarargs
  @CheckResult
  @NonNull
  @Override
  public final GlideRequestOptions transform(@NonNull Transformation<Bitmap>... arg0) {
    return (GlideRequestOptions) super.transform(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions downsample(@NonNull DownsampleStrategy arg0) {
    return (GlideRequestOptions) super.downsample(arg0);
  }

  @CheckResult
  @Deprecated
  @SafeVarargs
  @NonNull
  @Override
  public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... arg0) {
    // Kept deprecated to mirror the base method it overrides.
    return (GlideRequestOptions) super.transforms(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions useAnimationPool(boolean arg0) {
    return (GlideRequestOptions) super.useAnimationPool(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat arg0) {
    return (GlideRequestOptions) super.encodeFormat(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean arg0) {
    return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions encodeQuality(@IntRange(from = 0,
          to = 100) int arg0) {
    return (GlideRequestOptions) super.encodeQuality(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions error(@DrawableRes int arg0) {
    return (GlideRequestOptions) super.error(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions error(@Nullable Drawable arg0) {
    return (GlideRequestOptions) super.error(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions fallback(@DrawableRes int arg0) {
    // A fallback is shown when the requested model is null, separately from the error and
    // placeholder images.
    return (GlideRequestOptions) super.fallback(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions fallback(@Nullable Drawable arg0) {
    return (GlideRequestOptions) super.fallback(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions format(@NonNull DecodeFormat arg0) {
    return (GlideRequestOptions) super.format(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions frame(@IntRange(from = 0) long arg0) {
    return (GlideRequestOptions) super.frame(arg0);
  }

  @NonNull
  @Override
  public GlideRequestOptions lock() {
    // lock mutates this instance and returns it, so it carries no @CheckResult. Later builder
    // calls on a locked instance throw unless autoClone was used.
    return (GlideRequestOptions) super.lock();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions onlyRetrieveFromCache(boolean arg0) {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions optionalCenterCrop() {
    // The optional variants skip resource types that have no matching transformation, where the
    // plain variants fail.
    return (GlideRequestOptions) super.optionalCenterCrop();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.optionalCenterInside();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions optionalCircleCrop() {
    return (GlideRequestOptions) super.optionalCircleCrop();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.optionalFitCenter();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> arg0) {
    return (GlideRequestOptions) super.optionalTransform(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public <Y> GlideRequestOptions optionalTransform(@NonNull Class<Y> arg0,
                                    @NonNull Transformation<Y> arg1) {
    return (GlideRequestOptions) super.optionalTransform(arg0, arg1);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions override(int arg0) {
    return (GlideRequestOptions) super.override(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions override(int arg0,
                                      int arg1) {
    return (GlideRequestOptions) super.override(arg0, arg1);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions placeholder(@DrawableRes int arg0) {
    return (GlideRequestOptions) super.placeholder(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions placeholder(@Nullable Drawable arg0) {
    return (GlideRequestOptions) super.placeholder(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> arg0) {
    // Copies every option explicitly set on arg0 onto these options; values from arg0 replace
    // existing ones.
    return (GlideRequestOptions) super.apply(arg0);
  }

  @NonNull
  @Override
  public GlideRequestOptions autoClone() {
    // Like lock, except that a later builder call returns a modified clone instead of throwing.
    return (GlideRequestOptions) super.autoClone();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions priority(@NonNull Priority arg0) {
    return (GlideRequestOptions) super.priority(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  @CheckResult
  @NonNull
  @Override
  public <Y> GlideRequestOptions set(@NonNull Option<Y> arg0,
                                     @NonNull Y arg1) {
    return (GlideRequestOptions) super.set(arg0, arg1);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions centerInside() {
    return (GlideRequestOptions) super.centerInside();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions signature(@NonNull Key arg0) {
    return (GlideRequestOptions) super.signature(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions circleCrop() {
    return (GlideRequestOptions) super.circleCrop();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0,
          to = 1.0) float arg0) {
    // A fraction from 0.0 to 1.0 of the target size.
    return (GlideRequestOptions) super.sizeMultiplier(arg0);
  }
}
