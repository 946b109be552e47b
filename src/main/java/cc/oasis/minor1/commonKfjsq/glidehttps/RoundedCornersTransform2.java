/*
 * Glide bitmap transformation that centre-crops the source to the target's aspect ratio and draws
 * it with rounded corners. transform first computes the crop size and scales the radius to it. It
 * then takes a bitmap from Glide's pool or creates one and paints the source through a
 * BitmapShader. The corner flags are false until setSquareCorners sets them, so by default all
 * four corners are drawn square.
 */
package cc.oasis.minor1.commonKfjsq.glidehttps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundedCornersTransform2 implements Transformation<Bitmap> {

    /**
     * This pool is taken from the Glide singleton when the object is constructed. It supplies the
     * output bitmap and takes it back later.
     */
    private com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;
    private float radius;//圆角半径
    private boolean squareTopLeft;//为 false 时左上角不做弧度
    private boolean squareTopRight;
    private boolean squareBottomLeft;
    private boolean squareBottomRight;

    public RoundedCornersTransform2(Context context, float radius) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    /**
     * 设置各角是否保留弧度，传 false 的角画成直角
     */
    public void setSquareCorners(boolean squareTopLeft, boolean squareTopRight, boolean squareBottomLeft, boolean squareBottomRight){
        this.squareTopLeft = squareTopLeft;
        this.squareTopRight = squareTopRight;
        this.squareBottomLeft = squareBottomLeft;
        this.squareBottomRight = squareBottomRight;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        //剪切图片为目标宽高比
        int finalWidth, finalHeight;
        // For a wide target, the full source width is kept and the height is derived from it. For
        // example, a 1000x800 source with a 400x200 target crops to 1000x500. With a 1000x300
        // source the height would be 500, so it is capped at 300 and the width becomes 600.
        if (outWidth > outHeight) {
            finalWidth = source.getWidth();
            finalHeight = (int) (finalWidth * ((float) outHeight/(float) outWidth));
            if (finalHeight > source.getHeight()){
                finalHeight = source.getHeight();
                finalWidth = (int) (finalHeight * ((float) outWidth/(float) outHeight));
            }
        } else if (outWidth < outHeight){
            finalHeight = source.getHeight();
            finalWidth = (int) (finalHeight * ((float) outWidth/(float) outHeight));
            if (finalWidth > source.getWidth()){
                finalWidth = source.getWidth();
                finalHeight = (int) (finalWidth * ((float) outHeight/(float) outWidth));
            }
        } else {
            // For square targets, the shorter source side is used for both sides.
            finalHeight = finalWidth = Math.min(source.getWidth(), source.getHeight());
        }

        // The radius is given in target pixels and is scaled to the cropped bitmap. For example,
        // 20 with outHeight 200 and finalHeight 500 becomes 50.
        float radius = this.radius * (float) finalHeight / outHeight;

        Bitmap bitmap = bitmapPool.get(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        //如果有超出将超出的部分裁掉
        int deltaX = (source.getWidth() - finalWidth) / 2;
        // Half of the surplus on each axis is skipped so that the middle part stays. For a
        // 1000x800 source cropped to 1000x500, deltaY is 150 and the shader is shifted up by 150.
        int deltaY = (source.getHeight() - finalHeight) / 2;
        if (deltaX != 0 || deltaY != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-deltaX, -deltaY);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        //画圆角
        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // The same shader paints the corner squares below, so each filled corner shows the image
        // square instead of leaving its rounded cut-out.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        //某些角不做弧度处理
        if (!squareTopLeft) canvas.drawRect(0, 0, radius, radius, paint);
        if (!squareTopRight) canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        if (!squareBottomLeft) canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        if (!squareBottomRight) canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);

        // Wrapping the bitmap with the pool lets Glide return it to the pool when the resource is
        // recycled.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
