/*
 * Stand-in for the Bluetooth POS printer helper SDK, which no reachable registry serves; written
 * from this app's calls (PrintActivity.POS_PrintBMP) and the standard ESC/POS raster image command
 * GS v 0.
 */
package zj.com.customize.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into printer raster commands: resize to the paper width, grey, black/white, then
 * one GS v 0 command per pixel row.
 */
public class Other {

    /** Grey levels below this print as a black dot. */
    private static final int BLACK_THRESHOLD = 128;

    private Other() {
    }

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Opaque grey copy of the bitmap; transparent parts count as white paper.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int grey = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            int alpha = Color.alpha(pixel);
            grey = 255 - (255 - grey) * alpha / 255;
            pixels[i] = Color.rgb(grey, grey, grey);
        }
        Bitmap grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        grayBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return grayBitmap;
    }

    /**
     * One byte per pixel, row by row: 1 for a black dot, 0 for white.
     */
    public static byte[] thresholdToBWPic(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] dots = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            dots[i] = (byte) (Color.red(pixels[i]) < BLACK_THRESHOLD ? 1 : 0);
        }
        return dots;
    }

    /**
     * For each row of nWidth dots: GS v 0 m xL xH yL yH (one row high, nWidth/8 bytes wide, m =
     * nMode) followed by the row's dots packed 8 to a byte, leftmost dot in the high bit.
     */
    public static byte[] eachLinePixToCmd(byte[] src, int nWidth, int nMode) {
        int rowBytes = (nWidth + 7) / 8;
        int rows = src.length / nWidth;
        byte[] data = new byte[rows * (8 + rowBytes)];
        int k = 0;
        for (int row = 0; row < rows; row++) {
            data[k++] = 0x1D;
            data[k++] = 0x76;
            data[k++] = 0x30;
            data[k++] = (byte) (nMode & 0x03);
            data[k++] = (byte) (rowBytes % 256);
            data[k++] = (byte) (rowBytes / 256);
            data[k++] = 1;
            data[k++] = 0;
            for (int x = 0; x < nWidth; x++) {
                if (src[row * nWidth + x] != 0) {
                    data[k + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            k += rowBytes;
        }
        return data;
    }
}
