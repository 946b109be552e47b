/*
 * Extends Glide's RequestManager so that every builder it hands out is a GlideRequestBuilder and
 * its stored default options are GlideRequestOptions. as is the single place builders are
 * constructed. asBitmap, asDrawable, asFile, asGif, download, downloadOnly and the load overloads
 * call the superclass and cast what it returns. setRequestOptions converts plain RequestOptions
 * before storing them. The default-listener and default-options methods only narrow their return
 * type so calls can be chained on GlideRequests.
 */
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
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Request manager that hands out {@link GlideRequestBuilder} instances and keeps its default
 * options as {@link GlideRequestOptions}.
 */
public class GlideRequests extends RequestManager {

    /**
     * All four arguments go to RequestManager unchanged. The lifecycle and tree node tie this
     * manager's requests to the owning screen's start and stop events.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Plain options are wrapped so the stored defaults are always GlideRequestOptions
        if (options instanceof GlideRequestOptions) {
            // Options already of the subclass type reach the superclass as given. Any other
            // options are merged into a new GlideRequestOptions through apply first.
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }

    @CheckResult
    @Override
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // All typed builders from this manager are created here, so the casts in asBitmap, asDrawable,
        // asFile, asGif, download, downloadOnly and the load overloads hold only as long as the
        // superclass builds its builders through as.
        return new GlideRequestBuilder<ResourceType>(this.glide, this, resourceClass, this.context);
    }

    /**
     * The listener is attached to every request this manager creates, in addition to each
     * request's own listeners.
     */
    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GlideRequests) super.addDefaultRequestListener(requestListener);
    }

    /**
     * A synchronized modifier is not inherited by overrides, so it is repeated here to keep
     * locking on this manager. This method merges options into the current defaults, while
     * setDefaultRequestOptions below replaces them.
     */
    @NonNull
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions options) {
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @NonNull
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions options) {
        // Repeated synchronized for the same reason as in applyDefaultRequestOptions.
        return (GlideRequests) super.setDefaultRequestOptions(options);
    }

    /**
     * asBitmap, asDrawable, asFile and asGif differ only in the result type they ask the
     * superclass for. Each cast relies on that builder coming from as.
     */
    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.asFile();
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
    }

    /**
     * Yields a File-typed builder already loaded with model. downloadOnly below returns one
     * without a model.
     */
    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<File> download(@Nullable Object model) {
        return (GlideRequestBuilder<File>) super.download(model);
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequestBuilder<File> downloadOnly() {
        return (GlideRequestBuilder<File>) super.downloadOnly();
    }

    /**
     * Every load overload here produces a Drawable-typed builder, the same type asDrawable gives,
     * with the model already set.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(
            @DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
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
    public GlideRequestBuilder<Drawable> load(@Nullable URL url) {
        return (GlideRequestBuilder<Drawable>) super.load(url);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable byte[] model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }
}
