/*
 * Turns a view into a bitmap, shrinks its JPEG size, writes it to a file and hands the file to a
 * share chooser. saveImage chains saveBitmap and shareImage; a failed save yields a null path, and
 * shareImage then does nothing. Files go to the app's external files folder, or to the internal
 * one when getExternalFilesDir returns null, under a name made from the current time in
 * milliseconds.
 */
package com.daldetix.birthday.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.daldetix.birthday.MyApplication.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures of a wish: capture a view, shrink the picture, save it to a file and share it. */
public class ImageUtil {
    private static final int MAX_BYTES = 200 * 1024;

    /** The whole content of a scroll view (or any view), not only its visible part. */
    public static Bitmap captureScrollView(View view) {
        // getHeight is only the visible height; a scroll view's child is taller, so the children's
        // heights are summed and the larger value is used, for example 3000 instead of 1200.
        int height = view.getHeight();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int content = 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                content += group.getChildAt(i).getHeight();
            }
            height = Math.max(height, content);
        }
        // createBitmap throws for a zero width or height, as for a view not yet laid out, so each
        // is at least 1. RGB_565 has no alpha and takes 2 bytes per pixel, half of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(height, 1), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lowers the JPEG quality until the picture fits in MAX_BYTES. */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Quality falls by 10 per pass down to 10; a picture still over MAX_BYTES at 10 is
        // returned anyway. Example: 500 KB at 100, 300 KB at 90 and 180 KB at 80 stops at 80.
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            // The buffer is emptied so each pass measures only its newest encoding.
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // The result is a new bitmap decoded from the JPEG bytes; the input bitmap is left as it
        // was.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Saves the picture as a JPEG in the app's files folder and returns the file's path. */
    public static String saveBitmap(Bitmap bitmap) {
        Context context = MyApplication.getContext();
        File dir = context.getExternalFilesDir(null);
        File file = new File(dir != null ? dir : context.getFilesDir(), "wish_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // On a write error the caller gets null rather than the path of a partly written file.
            return null;
        }
        return file.getAbsolutePath();
    }

    /** Offers the saved picture to the apps that share images. */
    public static void shareImage(Context context, String path) {
        if (path == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        Intent chooser = Intent.createChooser(share, "分享");
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; Android throws without it.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** Saves the picture and, when share is true, shares it; returns the file's path. */
    public static String saveImage(Context context, Bitmap bitmap, boolean share) {
        String path = saveBitmap(bitmap);
        if (share) {
            shareImage(context, path);
        }
        return path;
    }
}
