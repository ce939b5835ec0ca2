package com.qualezo.msoft.mplussf.Managers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Camera capture and bitmap helpers for photo questions.
 */
public class ImageUtil {
    /**
     * The file the last started camera capture writes to.
     */
    public static String currentPhotoFile;

    /**
     * Starts the camera app to write a photo into a new file under the app directory. The result
     * comes back to the activity with request code 999; the photo is then read from
     * currentPhotoFile.
     */
    public static void takePicture(Activity activity) {
        File directory = new File(FileManager.getFullDirectory());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, "photo_" + System.currentTimeMillis() + ".jpg");
        currentPhotoFile = file.getAbsolutePath();

        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".com.qualezo.msoft.mplussf.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app needs the grant to write into the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 999);
    }

    /**
     * A new bitmap turned clockwise by degrees.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * JPEG bytes at the given quality (0-100).
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        return outputStream.toByteArray();
    }
}
