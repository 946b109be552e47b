package cc.oasis.minor1.commonKfjsq.glidehttps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.i_2;
import com.bumptech.glide.manager.l_2;
import com.bumptech.glide.manager.p_2;
import com.bumptech.glide.request.g_2;
import com.bumptech.glide.request.h_2;

import java.io.File;
import java.net.URL;

/**
 * Request manager that hands out {@link GlideRequestBuilder} instances and keeps its default
 * options as {@link GlideRequestOptions}.
 */
public class GlideRequests extends i_2 {

    public GlideRequests(@NonNull Glide glide, @NonNull l_2 lifecycle, @NonNull p_2 treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void O(@NonNull h_2 options) {
        // Plain options are wrapped so the stored defaults are always GlideRequestOptions
        if (options instanceof GlideRequestOptions) {
            // Already the right type, so it is stored as given without being wrapped.
            super.O(options);
        } else {
            super.O(new GlideRequestOptions().i(options));
        }
    }

    @CheckResult
    @Override
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> k(
            @NonNull Class<ResourceType> resourceClass) {
        // All typed builders from this manager are created here, so the casts in l, m, n, o, r, s
        // and the load overloads hold only as long as the superclass builds its builders through
        // k.
        return new GlideRequestBuilder<ResourceType>(this.n, this, resourceClass, this.t);
    }

    @NonNull
    @Override
    public GlideRequests i(g_2<Object> requestListener) {
        // The cast holds only while the superclass returns this manager itself.
        return (GlideRequests) super.i(requestListener);
    }

    @NonNull
    @Override
    public synchronized GlideRequests j(@NonNull h_2 options) {
        // synchronized is not inherited by overrides, so it is repeated here to keep this method
        // locking on the manager.
        return (GlideRequests) super.j(options);
    }

    @NonNull
    @Override
    public synchronized GlideRequests M(@NonNull h_2 options) {
        // Repeated synchronized for the same reason as in j.
        return (GlideRequests) super.M(options);
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<Bitmap> l() {
        return (GlideRequestBuilder<Bitmap>) super.l();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<Drawable> m() {
        return (GlideRequestBuilder<Drawable>) super.m();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<File> n() {
        return (GlideRequestBuilder<File>) super.n();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<com.bumptech.glide.load.resource.gif.c_2> o() {
        return (GlideRequestBuilder<com.bumptech.glide.load.resource.gif.c_2>) super.o();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<File> r(@Nullable Object model) {
        return (GlideRequestBuilder<File>) super.r(model);
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<File> s() {
        return (GlideRequestBuilder<File>) super.s();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> f(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.f(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> e(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.e(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> b(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.b(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> d(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.d(file);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> h(
            @DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.h(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> g(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.g(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    @CheckResult
    public GlideRequestBuilder<Drawable> a(@Nullable URL url) {
        // @Deprecated passes the warning on to callers, and the suppression silences the call to
        // the deprecated superclass method.
        return (GlideRequestBuilder<Drawable>) super.a(url);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> c(@Nullable byte[] model) {
        return (GlideRequestBuilder<Drawable>) super.c(model);
    }
}
