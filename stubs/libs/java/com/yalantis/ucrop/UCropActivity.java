/*
 * Stand-in for the unserved ucrop library: UCropActivity, which crops at once, without a crop
 * screen: it reads the source picture (turned upright by its EXIF orientation), cuts the largest
 * centred rectangle of the chosen aspect ratio (the picture's own when none is chosen), scales it
 * down to fit the maximum result size if one is set, writes it to the destination Uri in the chosen
 * format (JPEG at quality 90 by default) and finishes with RESULT_OK and the output Uri, or with
 * RESULT_CANCELED when the picture cannot be read or written.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private static final String TAG = "UCropActivity";
    private static final int DEFAULT_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(source, destination, intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0),
                    Bitmap.CompressFormat.valueOf(intent.hasExtra(UCrop.EXTRA_COMPRESSION_FORMAT_NAME)
                            ? intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT_NAME) : "JPEG"));
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            Log.e(TAG, "cannot crop " + source, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri source, Uri destination, float ratioX, float ratioY, int maxWidth, int maxHeight,
                      Bitmap.CompressFormat format) throws IOException {
        ContentResolver resolver = getContentResolver();
        int degrees = readRotation(resolver, source);

        // Size first, to decode no more pixels than the result needs.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture");
        }
        boolean turned = degrees == 90 || degrees == 270;
        int[] fullCrop = cropSize(turned ? bounds.outHeight : bounds.outWidth,
                turned ? bounds.outWidth : bounds.outHeight, ratioX, ratioY);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (maxWidth > 0 && maxHeight > 0
                && fullCrop[0] / (decode.inSampleSize * 2) >= maxWidth
                && fullCrop[1] / (decode.inSampleSize * 2) >= maxHeight) {
            decode.inSampleSize *= 2;
        }
        Bitmap picture;
        try (InputStream in = resolver.openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in, null, decode);
        }
        if (picture == null) {
            throw new IOException("cannot decode");
        }
        if (degrees != 0) {
            Matrix rotation = new Matrix();
            rotation.postRotate(degrees);
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), rotation, true);
        }

        int[] size = cropSize(picture.getWidth(), picture.getHeight(), ratioX, ratioY);
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - size[0]) / 2,
                (picture.getHeight() - size[1]) / 2, size[0], size[1]);
        if (maxWidth > 0 && maxHeight > 0 && (size[0] > maxWidth || size[1] > maxHeight)) {
            float scale = Math.min((float) maxWidth / size[0], (float) maxHeight / size[1]);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(size[0] * scale)),
                    Math.max(1, Math.round(size[1] * scale)), true);
        }

        try (OutputStream out = openOutput(resolver, destination)) {
            if (!cropped.compress(format, DEFAULT_QUALITY, out)) {
                throw new IOException("cannot encode");
            }
        }
    }

    /**
     * Width and height of the largest rectangle of ratio x:y inside width x height; the whole
     * picture when no ratio is given.
     */
    private static int[] cropSize(int width, int height, float ratioX, float ratioY) {
        if (ratioX <= 0 || ratioY <= 0) {
            return new int[]{width, height};
        }
        if ((float) width / height > ratioX / ratioY) {
            return new int[]{Math.max(1, Math.min(width, Math.round(height * ratioX / ratioY))), height};
        }
        return new int[]{width, Math.max(1, Math.min(height, Math.round(width * ratioY / ratioX)))};
    }

    /**
     * Clockwise degrees from the picture's EXIF orientation; 0 when it has none or is not a JPEG.
     */
    private static int readRotation(ContentResolver resolver, Uri source) {
        try (InputStream in = resolver.openInputStream(source)) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static OutputStream openOutput(ContentResolver resolver, Uri destination) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(destination.getScheme())) {
            return new FileOutputStream(new File(destination.getPath()));
        }
        OutputStream out = resolver.openOutputStream(destination);
        if (out == null) {
            throw new IOException("cannot write " + destination);
        }
        return out;
    }
}
