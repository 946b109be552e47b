/*
 * Glide transformation that clips an image to a rectangle whose chosen corners are rounded. The
 * radius is scaled into bitmap pixels, then given per corner to a Path round rectangle (0 for
 * corners that stay square). The path is filled with a shader of the source into a pooled bitmap
 * of the same size. The corner flags default to true and feed equals, hashCode and the disk key,
 * so set them with setNeedCorner before handing the transform to Glide.
 */
package com.evtatix.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the chosen corners of an image. The radius is in pixels of the displayed size: it is
 * scaled by the ratio between the bitmap width and the width the image is shown at.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    private static final String ID = "com.evtatix.ad.view.RoundedCornersTransform";
    /**
     * Encoded once, since the same bytes start every disk cache key.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final float radius;
    private boolean leftTop = true;
    private boolean rightTop = true;
    private boolean leftBottom = true;
    private boolean rightBottom = true;

    /**
     * The context is not kept.
     */
    public RoundedCornersTransform(Context context, float radius) {
        this.radius = radius;
    }

    /** 设置哪些角做圆角，false 的角保持直角 */
    public void setNeedCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        float r = radius;
        // Example: a 600-pixel-wide bitmap shown at outWidth 300 with radius 10 gives r = 20
        // bitmap pixels; a non-positive outWidth leaves the radius unscaled.
        if (outWidth > 0) {
            r = radius * width / (float) outWidth;
        }

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        // A radius of 0 draws that corner as a right angle.
        float tl = leftTop ? r : 0f;
        float tr = rightTop ? r : 0f;
        float bl = leftBottom ? r : 0f;
        float br = rightBottom ? r : 0f;
        Path path = new Path();
        // The radii come in x,y pairs clockwise from top-left: top-left, top-right, bottom-right,
        // bottom-left.
        path.addRoundRect(new RectF(0, 0, width, height),
                new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawPath(path, paint);
        // Detaches the result from the canvas before it is handed back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        // Radii are compared exactly, so 10f and 10.0001f count as different transforms.
        return radius == other.radius
                && leftTop == other.leftTop && rightTop == other.rightTop
                && leftBottom == other.leftBottom && rightBottom == other.rightBottom;
    }

    @Override
    public int hashCode() {
        int h = ID.hashCode();
        h = 31 * h + Float.floatToIntBits(radius);
        h = 31 * h + (leftTop ? 1 : 0);
        h = 31 * h + (rightTop ? 1 : 0);
        h = 31 * h + (leftBottom ? 1 : 0);
        h = 31 * h + (rightBottom ? 1 : 0);
        return h;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Eight bytes: the 4-byte float radius, then one byte per corner in the order top-left,
        // top-right, bottom-left, bottom-right. Example: only the top corners rounded gives the
        // radius bytes followed by 1, 1, 0, 0.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(radius)
                .put((byte) (leftTop ? 1 : 0)).put((byte) (rightTop ? 1 : 0))
                .put((byte) (leftBottom ? 1 : 0)).put((byte) (rightBottom ? 1 : 0))
                .array());
    }
}
