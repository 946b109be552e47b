/*
 * Glide transformation that copies the source through a bitmap shader into a pooled ARGB_8888
 * bitmap of the same size and fills only a rounded rectangle inset by margin on every side. For
 * TOP, a plain rectangle is painted over the lower corners. The disk cache key, equals and
 * hashCode are all built from radius, margin and corner type, so each setting gets its own cache
 * entries.
 */
package cc.oasis.minor1.viewKfjsq.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of a bitmap (all of them, or only the top two) with a radius in pixels,
 * drawing it inset by margin pixels.
 */
public class RoundedKfjsqCornersTransformation extends BitmapTransformation {

    public enum CornerType {
        ALL, TOP
    }

    private static final String ID = "cc.oasis.minor1.viewKfjsq.transform.RoundedKfjsqCornersTransformation";

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    /**
     * The context is not kept; only the three settings affect the output.
     */
    public RoundedKfjsqCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size and outWidth/outHeight are not used; pool.get (unlike
        // getDirty) gives a cleared bitmap, so everything outside the drawn shape stays
        // transparent.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With CLAMP the source is drawn 1:1 from the origin, not scaled into the inset rectangle,
        // so the margin strip is cut away rather than the image shrunk.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float right = width - margin;
        float bottom = height - margin;
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // Example: height 100, margin 10, radius 20 gives bottom 90 and a square strip from y=70
        // to 90 covering both lower corners; Math.max keeps the strip's top at margin when radius
        // exceeds the height.
        if (cornerType == CornerType.TOP) {
            // The lower half is drawn square again, so only the top corners stay round.
            canvas.drawRect(new RectF(margin, Math.max(margin, bottom - radius), right, bottom), paint);
        }
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Every setting is part of the key, so changing this text format means earlier disk cache
        // entries are no longer found.
        messageDigest.update((ID + "(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType + ")")
                .getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedKfjsqCornersTransformation && ((RoundedKfjsqCornersTransformation) o).radius == radius
                && ((RoundedKfjsqCornersTransformation) o).margin == margin
                && ((RoundedKfjsqCornersTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        // Example: radius 20, margin 10, TOP gives ID.hashCode() + 20000 + 100 + 1; different
        // settings may share a hash, and equals then tells them apart.
        return ID.hashCode() + radius * 1000 + margin * 10 + cornerType.ordinal();
    }
}
