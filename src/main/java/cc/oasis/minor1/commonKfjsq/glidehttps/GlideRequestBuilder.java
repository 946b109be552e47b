package cc.oasis.minor1.commonKfjsq.glidehttps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.h_2;
import com.bumptech.glide.i_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.g_2;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Request builder whose chained calls all return this type instead of the library's builder.
 */
public class GlideRequestBuilder<TranscodeType>
        extends h_2<TranscodeType>
        implements Cloneable {
    /**
     * Package-private, so only code in this package can create builders directly; callers
     * elsewhere get them through GlideRequests.k or from an existing builder.
     */
    GlideRequestBuilder(
            @NonNull Class<TranscodeType> transcodeClass, @NonNull h_2<?> other) {
        // d1 uses this form to derive a builder with File as its result type from the current
        // builder.
        super(transcodeClass, other);
    }

    GlideRequestBuilder(
            @NonNull Glide glide,
            @NonNull i_2 requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> w0(@DrawableRes int resourceId) {
        // Every override in this class only narrows the return type so chained calls keep this
        // type. Each cast holds only while the superclass call returns an instance of this class;
        // if it returned a plain h_2, the cast would throw ClassCastException here.
        return (GlideRequestBuilder<TranscodeType>) super.w0(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> x0(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.x0(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> y0(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.y0(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> D0(
            @NonNull com.bumptech.glide.load.e_2<Y> option, @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.D0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> E0(@NonNull com.bumptech.glide.load.c_2 signature) {
        return (GlideRequestBuilder<TranscodeType>) super.E0(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> F0(
            @FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // The 0 to 1 range is a lint annotation only; nothing in this class checks the value at
        // run time.
        return (GlideRequestBuilder<TranscodeType>) super.F0(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> G0(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>) super.G0(skipMemoryCache);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> S0(@Nullable g_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.S0(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> H0(@Nullable Resources.Theme theme) {
        return (GlideRequestBuilder<TranscodeType>) super.H0(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> i(
            @NonNull com.bumptech.glide.request.a_2<?> other) {
        return (GlideRequestBuilder<TranscodeType>) super.i(other);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> C1(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.C1(sizeMultiplier);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> j() {
        return (GlideRequestBuilder<TranscodeType>) super.j();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> D1(@Nullable h_2<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.D1(thumbnailRequest);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> k() {
        return (GlideRequestBuilder<TranscodeType>) super.k();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> E1(
            @Nullable List<h_2<TranscodeType>> thumbnails) {
        return (GlideRequestBuilder<TranscodeType>) super.E1(thumbnails);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> m() {
        return (GlideRequestBuilder<TranscodeType>) super.m();
    }

    @SafeVarargs
    @SuppressWarnings("unchecked")
    @CheckResult
    @Override
    @NonNull
    public final GlideRequestBuilder<TranscodeType> F1(
            @Nullable h_2<TranscodeType>... requests) {
        // @SafeVarargs is only allowed on methods that cannot be overridden, so this override has
        // to stay final and subclasses cannot redefine F1.
        return (GlideRequestBuilder<TranscodeType>) super.F1(requests);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> n() {
        return (GlideRequestBuilder<TranscodeType>) super.n();
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> I0(@IntRange(from = 0) int duration) {
        // Duration must be at least 0 per the annotation, and again this is not checked at run
        // time here.
        return (GlideRequestBuilder<TranscodeType>) super.I0(duration);
    }

    // Public API.
    @SuppressWarnings({"CheckResult", "unchecked"})
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // The cast holds only if the superclass clone keeps the runtime class, as a copy made by
        // Object.clone does.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    @NonNull
    public GlideRequestBuilder<TranscodeType> J0(
            @NonNull com.bumptech.glide.load.i_2<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.J0(transformation);
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> p(@NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.p(resourceClass);
    }

    @CheckResult
    @Override
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> M0(
            @NonNull Class<Y> resourceClass,
            @NonNull com.bumptech.glide.load.i_2<Y> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.M0(resourceClass, transformation);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> q() {
        return (GlideRequestBuilder<TranscodeType>) super.q();
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> O0(
            @NonNull com.bumptech.glide.load.i_2<Bitmap>... transformations) {
        // Generic varargs without @SafeVarargs: the suppression covers this declaration only, so
        // callers passing several transformations still get an unchecked warning.
        return (GlideRequestBuilder<TranscodeType>) super.O0(transformations);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> r(
            @NonNull com.bumptech.glide.load.engine.h_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.r(strategy);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @Override
    @Deprecated
    @NonNull
    public GlideRequestBuilder<TranscodeType> P0(
            @NonNull com.bumptech.glide.load.i_2<Bitmap>... transformations) {
        // Marked @Deprecated like the superclass method; without the mark, callers using this type
        // would lose the deprecation warning.
        return (GlideRequestBuilder<TranscodeType>) super.P0(transformations);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> s() {
        return (GlideRequestBuilder<TranscodeType>) super.s();
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> G1(
            @NonNull j_2<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.G1(transitionOptions);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> t() {
        return (GlideRequestBuilder<TranscodeType>) super.t();
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> Q0(boolean isRequired) {
        return (GlideRequestBuilder<TranscodeType>) super.Q0(isRequired);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> u(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.u(strategy);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> R0(boolean isLenient) {
        return (GlideRequestBuilder<TranscodeType>) super.R0(isLenient);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> v(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestBuilder<TranscodeType>) super.v(format);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> w(@IntRange(from = 0, to = 100) int quality) {
        // Quality is limited to 0 to 100 by annotation only.
        return (GlideRequestBuilder<TranscodeType>) super.w(quality);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> x(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.x(resourceId);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> y(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.y(drawable);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> b1(@Nullable h_2<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.b1(thumbnailRequest);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> c1(Object o) {
        return (GlideRequestBuilder<TranscodeType>) super.c1(o);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> z(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.z(resourceId);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> A(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.A(drawable);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> B() {
        return (GlideRequestBuilder<TranscodeType>) super.B();
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> C(@NonNull DecodeFormat format) {
        return (GlideRequestBuilder<TranscodeType>) super.C(format);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> D(
            @IntRange(from = 0) long frameTimeMicros) {
        // The frame time must not be negative; the annotation is the only check in this class.
        return (GlideRequestBuilder<TranscodeType>) super.D(frameTimeMicros);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    protected GlideRequestBuilder<File> d1() {
        // No cast is needed because the constructor already yields GlideRequestBuilder<File> and i
        // is overridden here to return that same type. h_2.l6 is applied after the builder is
        // created from this one.
        return new GlideRequestBuilder<>(File.class, this).i(h_2.l6);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> m1(
            @Nullable g_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.m1(requestListener);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> f(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.f(bitmap);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> e(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.e(drawable);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> b(@Nullable Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.b(uri);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> d(@Nullable File file) {
        return (GlideRequestBuilder<TranscodeType>) super.d(file);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> h(
            @DrawableRes @Nullable @RawRes Integer resourceId) {
        // Integer rather than int so null can be passed; the three annotations let lint accept
        // drawable and raw resource ids alike.
        return (GlideRequestBuilder<TranscodeType>) super.h(resourceId);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> g(@Nullable Object o) {
        return (GlideRequestBuilder<TranscodeType>) super.g(o);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    @Deprecated
    @CheckResult
    public GlideRequestBuilder<TranscodeType> a(@Nullable URL url) {
        // Both deprecation markers are needed: @Deprecated passes the warning on to callers, and
        // the suppression stops the call to the deprecated superclass method from warning here.
        return (GlideRequestBuilder<TranscodeType>) super.a(url);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> c(@Nullable byte[] model) {
        return (GlideRequestBuilder<TranscodeType>) super.c(model);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> k0() {
        return (GlideRequestBuilder<TranscodeType>) super.k0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> l0(boolean isModelCacheable) {
        return (GlideRequestBuilder<TranscodeType>) super.l0(isModelCacheable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> m0() {
        return (GlideRequestBuilder<TranscodeType>) super.m0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> n0() {
        return (GlideRequestBuilder<TranscodeType>) super.n0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> o0() {
        return (GlideRequestBuilder<TranscodeType>) super.o0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> p0() {
        return (GlideRequestBuilder<TranscodeType>) super.p0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> r0(
            @NonNull com.bumptech.glide.load.i_2<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.r0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> t0(
            @NonNull Class<Y> resourceClass,
            @NonNull com.bumptech.glide.load.i_2<Y> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.t0(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> u0(int size) {
        return (GlideRequestBuilder<TranscodeType>) super.u0(size);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> v0(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.v0(width, height);
    }
}
