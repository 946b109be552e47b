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

/**
 * The overrides below only narrow the return type, so chained calls keep GlideRequestOptions. Each
 * cast assumes super returns an instance of this class and throws ClassCastException otherwise.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
  private static GlideRequestOptions centerCropOptions;

  /**
   * Built on the first call and then returned as the same shared instance on every later call.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions centerCropOptions() {
    if (centerCropOptions == null) {
      centerCropOptions = new GlideRequestOptions().n().j();
    }
    return centerCropOptions;
  }

  private static GlideRequestOptions fitCenterOptions;

  @CheckResult
  @NonNull
  public static GlideRequestOptions fitCenterOptions() {
    if (fitCenterOptions == null) {
      fitCenterOptions = new GlideRequestOptions().s().j();
    }
    return fitCenterOptions;
  }

  private static GlideRequestOptions circleCropOptions;

  @CheckResult
  @NonNull
  public static GlideRequestOptions circleCropOptions() {
    if (circleCropOptions == null) {
      circleCropOptions = new GlideRequestOptions().k().j();
    }
    return circleCropOptions;
  }

  private static GlideRequestOptions noTransformOptions;

  @CheckResult
  @NonNull
  public static GlideRequestOptions noTransformOptions() {
    if (noTransformOptions == null) {
      noTransformOptions = new GlideRequestOptions().t().j();
    }
    return noTransformOptions;
  }

  private static GlideRequestOptions centerInsideOptions;

  @CheckResult
  @NonNull
  public static GlideRequestOptions centerInsideOptions() {
    if (centerInsideOptions == null) {
      centerInsideOptions = new GlideRequestOptions().m().j();
    }
    return centerInsideOptions;
  }

  /**
   * Uses the same build-once, shared-instance pattern as the accessors above.
   */
  private static GlideRequestOptions DONT_ANIMATE_OPTIONS;

  @CheckResult
  @NonNull
  public static GlideRequestOptions dontAnimateOptions() {
    if (DONT_ANIMATE_OPTIONS == null) {
      DONT_ANIMATE_OPTIONS = new GlideRequestOptions().B().j();
    }
    return DONT_ANIMATE_OPTIONS;
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withAlpha(@FloatRange(from = 0.0, to = 1.0) float factor) {
    return new GlideRequestOptions().sizeMultiplier(factor);
  }

  /**
   * Unlike the cached accessors above, these factories return a new instance on every call.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions withFlag(boolean flag) {
    return new GlideRequestOptions().G0(flag);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withResourceClass(@NonNull Class<?> resourceClass) {
    return new GlideRequestOptions().decode(resourceClass);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withTimeout(@IntRange(from = 0) int value) {
    return new GlideRequestOptions().I0(value);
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
    return new GlideRequestOptions().encodeFormat(arg0);
  }

  /**
   * The range annotation is checked only by lint, so an out-of-range value reaches super
   * unchanged.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions withQuality(@IntRange(from = 0, to = 100) int value) {
    return new GlideRequestOptions().w(value);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withPlaceholder(@DrawableRes int id) {
    return new GlideRequestOptions().x(id);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withPlaceholderDrawable(@Nullable Drawable drawable) {
    return new GlideRequestOptions().y(drawable);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withDecodeFormat(@NonNull DecodeFormat format) {
    return new GlideRequestOptions().format(format);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withFrameTime(@IntRange(from = 0) long value) {
    return new GlideRequestOptions().frame(value);
  }

  @CheckResult
  @NonNull
  public static <T> GlideRequestOptions withOption(@NonNull Option<T> option,
                                                   @NonNull T value) {
    return new GlideRequestOptions().set(option, value);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withOverride(int value) {
    return new GlideRequestOptions().u0(value);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withOverrideSize(int width, int height) {
    return new GlideRequestOptions().override(width, height);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withErrorResource(@DrawableRes int id) {
    return new GlideRequestOptions().w0(id);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withErrorDrawable(@Nullable Drawable drawable) {
    return new GlideRequestOptions().x0(drawable);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions withTransformation(@NonNull Transformation<Bitmap> value) {
    return new GlideRequestOptions().J0(value);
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

  public GlideRequestOptions() { }

  /**
   * super.clone() keeps the runtime class, so the cast holds.
   */
  @CheckResult
  @Override
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions G0(boolean arg0) {
    return (GlideRequestOptions) super.G0(arg0);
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
  public GlideRequestOptions q() {
    return (GlideRequestOptions) super.q();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions I0(@IntRange(from = 0) int arg0) {
    return (GlideRequestOptions) super.I0(arg0);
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
  public GlideRequestOptions J0(@NonNull Transformation<Bitmap> arg0) {
    return (GlideRequestOptions) super.J0(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions s() {
    return (GlideRequestOptions) super.s();
  }

  @CheckResult
  @NonNull
  @Override
  public <Y> GlideRequestOptions M0(@NonNull Class<Y> arg0,
                                    @NonNull Transformation<Y> arg1) {
    return (GlideRequestOptions) super.M0(arg0, arg1);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions t() {
    return (GlideRequestOptions) super.t();
  }

  @SafeVarargs
  @CheckResult
  @NonNull
  @Override
  public final GlideRequestOptions O0(@NonNull Transformation<Bitmap>... arg0) {
    return (GlideRequestOptions) super.O0(arg0);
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
  public final GlideRequestOptions P0(@NonNull Transformation<Bitmap>... arg0) {
    return (GlideRequestOptions) super.P0(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions Q0(boolean arg0) {
    return (GlideRequestOptions) super.Q0(arg0);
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
  public GlideRequestOptions R0(boolean arg0) {
    return (GlideRequestOptions) super.R0(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions w(@IntRange(from = 0,
          to = 100) int arg0) {
    return (GlideRequestOptions) super.w(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions x(@DrawableRes int arg0) {
    return (GlideRequestOptions) super.x(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions y(@Nullable Drawable arg0) {
    return (GlideRequestOptions) super.y(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions z(@DrawableRes int arg0) {
    return (GlideRequestOptions) super.z(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions A(@Nullable Drawable arg0) {
    return (GlideRequestOptions) super.A(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions B() {
    return (GlideRequestOptions) super.B();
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
  public GlideRequestOptions k0() {
    return (GlideRequestOptions) super.k0();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions l0(boolean arg0) {
    return (GlideRequestOptions) super.l0(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions m0() {
    return (GlideRequestOptions) super.m0();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions n0() {
    return (GlideRequestOptions) super.n0();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions o0() {
    return (GlideRequestOptions) super.o0();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions p0() {
    return (GlideRequestOptions) super.p0();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions r0(@NonNull Transformation<Bitmap> arg0) {
    return (GlideRequestOptions) super.r0(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public <Y> GlideRequestOptions t0(@NonNull Class<Y> arg0,
                                    @NonNull Transformation<Y> arg1) {
    return (GlideRequestOptions) super.t0(arg0, arg1);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions u0(int arg0) {
    return (GlideRequestOptions) super.u0(arg0);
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
  public GlideRequestOptions w0(@DrawableRes int arg0) {
    return (GlideRequestOptions) super.w0(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions x0(@Nullable Drawable arg0) {
    return (GlideRequestOptions) super.x0(arg0);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> arg0) {
    return (GlideRequestOptions) super.apply(arg0);
  }

  @NonNull
  @Override
  public GlideRequestOptions j() {
    return (GlideRequestOptions) super.j();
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
  public GlideRequestOptions k() {
    return (GlideRequestOptions) super.k();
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
  public GlideRequestOptions m() {
    return (GlideRequestOptions) super.m();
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
  public GlideRequestOptions n() {
    return (GlideRequestOptions) super.n();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0,
          to = 1.0) float arg0) {
    return (GlideRequestOptions) super.sizeMultiplier(arg0);
  }
}
