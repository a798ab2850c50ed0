package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decodes and scales photos for contributions without loading more pixels than needed.
 * {@link ScaleMode#FIT} keeps the whole image inside the target size, with its aspect ratio: a
 * 640x480 photo fitted into 320x320 gives 320x240.
 */
public final class BitmapUtils {

    public enum ScaleMode {
        FIT
    }

    private BitmapUtils() {
    }

    /**
     * Decodes the file with the largest power-of-two subsampling that keeps it at least as large
     * as the fitted size, then scales it to that size. Null when the file cannot be decoded.
     */
    public static Bitmap decodeScaledBitmap(String path, int width, int height, ScaleMode mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int[] target = fittedSize(options.outWidth, options.outHeight, width, height);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= target[0] && options.outHeight / (sample * 2) >= target[1]) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        Bitmap scaled = createScaledBitmap(decoded, width, height, mode);
        decoded.recycle();
        return scaled;
    }

    public static Bitmap decodeSampledBitmap(String path, int width, int height, ScaleMode mode) {
        return decodeScaledBitmap(path, width, height, mode);
    }

    public static Bitmap decodeScaled(String path, int width, int height, ScaleMode mode) {
        return decodeScaledBitmap(path, width, height, mode);
    }

    /**
     * A new bitmap holding the source fitted into width x height, drawn with filtering. The
     * source is left as it is.
     */
    public static Bitmap createScaledBitmap(Bitmap source, int width, int height, ScaleMode mode) {
        int[] target = fittedSize(source.getWidth(), source.getHeight(), width, height);
        Bitmap output = Bitmap.createBitmap(target[0], target[1], Bitmap.Config.ARGB_8888);
        new Canvas(output).drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                new Rect(0, 0, target[0], target[1]), new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    private static int[] fittedSize(int srcWidth, int srcHeight, int width, int height) {
        float ratio = Math.min((float) width / srcWidth, (float) height / srcHeight);
        return new int[]{Math.max(1, Math.round(srcWidth * ratio)), Math.max(1, Math.round(srcHeight * ratio))};
    }
}
