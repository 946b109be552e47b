/*
 * A Glide bitmap transformation that scales a source to cover a fixed width and height, centres it
 * horizontally, and aligns it vertically to the top, centre or bottom, cutting off what overflows.
 * Constructors chain down to the four-argument one. Those taking a Context get the pool from the
 * Glide singleton, and the defaults are a 0 by 0 size and centre alignment. The output bitmap is
 * taken from the pool when one fits, and the result is wrapped together with the pool so Glide can
 * return the bitmap there.
 */
package cc.oasis.minor1.commonKfjsq.glidehttps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * 图片裁剪
 */

public class CropTransformation implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;
    private int width;
    private int height;
    private CropType cropType;
    public enum CropType {
        TOP, CENTER, BOTTOM
    }

    public CropTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CropTransformation(BitmapPool pool) {
        this(pool, 0, 0);
    }

    public CropTransformation(Context context, int width, int height) {
        this(Glide.get(context).getBitmapPool(), width, height);
    }

    public CropTransformation(BitmapPool pool, int width, int height) {
        this(pool, width, height, CropType.CENTER);
    }

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        this(Glide.get(context).getBitmapPool(), width, height, cropType);
    }

    public CropTransformation(BitmapPool pool, int width, int height, CropType cropType) {
        this.bitmapPool = pool;
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // An unset size is taken from the source and kept for later calls
        width = width == 0 ? source.getWidth() : width;
        height = height == 0 ? source.getHeight() : height;
        // A source whose config is null gets ARGB_8888 output.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;

        Bitmap outBitmap = bitmapPool.get(width, height, config);
        // When the pool has no matching bitmap, a new one of the same size and config is created.
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(width, height, config);
        }

        // Taking the larger ratio makes the scaled image cover both sides. For a 100x200 source
        // and a 100x100 target, scale = max(1, 0.5) = 1, so the scaled size is 100x200, left is 0,
        // and top is -50 for CENTER, -100 for BOTTOM and 0 for TOP.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (width - scaledWidth) / 2;
        float top = calculateOffset(scaledHeight);
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Canvas canvas = new Canvas(outBitmap);
        // A null source rect draws the whole bitmap into targetRect, and the canvas clips whatever
        // falls outside the output.
        canvas.drawBitmap(source, null, targetRect, null);

        return BitmapResource.obtain(outBitmap, bitmapPool);
    }

    private float calculateOffset(float scaledHeight) {
        switch (cropType) {
            case CENTER:
                return (height - scaledHeight) / 2;
            case BOTTOM:
                return height - scaledHeight;
            // TOP has no case of its own and gets offset 0 from this branch.
            default:
                return 0;
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    public String describe() {
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }
}
