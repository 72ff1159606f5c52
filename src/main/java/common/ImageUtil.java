package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /**
     * Encodes as JPEG, lowering the quality until the data is at most maxKb KB, and returns the
     * decoded result.
     */
    public static Bitmap compressImage(Bitmap image, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Whole KB by integer division, so a 100 KB limit passes up to 103423 bytes. Quality stops
        // at 10, so the data can still be larger than maxKb.
        while (baos.size() / 1024 > maxKb && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Scales the image to fit within width x height, then compresses it to at most maxKb KB.
     */
    public static Bitmap ratio(Bitmap image, float width, float height, int maxKb) {
        // The smaller ratio keeps the aspect: 2560x1440 into 1280x1280 gives 0.5 and 1280x720. A
        // ratio above 1 enlarges the image.
        float scale = Math.min(width / image.getWidth(), height / image.getHeight());
        // At least 1 pixel a side, as createScaledBitmap rejects a zero size.
        int w = Math.max(1, Math.round(image.getWidth() * scale));
        int h = Math.max(1, Math.round(image.getHeight() * scale));
        return compressImage(Bitmap.createScaledBitmap(image, w, h, true), maxKb);
    }
}
