package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * Decodes the given drawable resource and returns its top-left 100x100 region.
     * The last two parameters are not used.
     *
     * @param context    The context whose resources are used.
     * @param resourceID The resource identifier of the image to decode.
     */
    public static Bitmap loadThumbnail(Context context, int resourceID, int contactID, int decodeOptions) {
        Bitmap original = BitmapFactory.decodeResource(context.getResources(), resourceID);
        // The decoded image must be at least 100 pixels wide and high, or createBitmap throws
        // IllegalArgumentException.
        return Bitmap.createBitmap(original, 0, 0, 100, 100);
    }
}
