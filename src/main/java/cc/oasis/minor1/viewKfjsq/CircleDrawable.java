/*
 * Turns the source drawable into a bitmap once, at construction, and paints it through a shader
 * whose matrix is recomputed on each bounds change; draw then fills a circle with the smaller side
 * as diameter, centred in the bounds.
 */
package cc.oasis.minor1.viewKfjsq;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable cropped to a circle: the image is scaled to cover the bounds, centred,
 * and the largest circle that fits the bounds is filled with it. A null source draws nothing.
 */
public class CircleDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Null when the source is null; every bounds and draw step then returns early.
     */
    private final Bitmap bitmap;
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();

    public CircleDrawable(Drawable drawable) {
        bitmap = toBitmap(drawable);
        if (bitmap != null) {
            // CLAMP repeats edge pixels, but the cover scale keeps the bitmap over the whole
            // bounds anyway.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
        } else {
            shader = null;
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size of their own (colours, shapes) are rendered at 1 x 1 and
        // stretched.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The source's bounds are restored after rendering so its owner sees them unchanged.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return result;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (bitmap == null || bounds.isEmpty()) {
            return;
        }
        // Cover scale: the larger of the two ratios, so both sides are filled. E.g. a 200 x 100
        // bitmap in 100 x 100 bounds gets max(0.5, 1.0) = 1.0 and is shifted by (100 - 200) / 2 =
        // -50 in x, cropping 50 pixels from each side.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(),
                bounds.height() / (float) bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap == null || bounds.isEmpty()) {
            return;
        }
        // E.g. 120 x 80 bounds give a radius of 40 around the centre.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The shortest bitmap side, since the circle is square; -1 reports no intrinsic size.
        return bitmap == null ? -1 : Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the pixels outside the circle are left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
