/*
 * Activity that opens the camera once, takes the returned thumbnail, decodes any barcode in it
 * with ZXing and finishes at once. The caller gets RESULT_OK with the text in "SCAN_RESULT", or
 * RESULT_CANCELED. The static decode works on any bitmap.
 */
package cc.oasis.minor1.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * The scan screen: asks the device's camera for a picture, decodes the code in it and hands the
 * text back to the caller as "SCAN_RESULT". No picture, or no code in it, gives no data.
 */
public class CaptureActivityNew extends Activity {
    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the camera request is already pending, so launching it again would open a
        // second camera.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without EXTRA_OUTPUT the camera returns a small thumbnail in the "data" extra; request
        // and result codes are not checked, only whether a bitmap came back.
        Bitmap picture = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        String text = picture == null ? null : decode(picture);
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        }
        finish();
    }

    static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // Pixels are copied row by row as ARGB ints with stride width, e.g. 160x120 gives 19200
        // ints.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // MultiFormatReader tries every supported format on the binarized image; when none is
            // found it throws NotFoundException, turned into null below.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))))
                    .getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
