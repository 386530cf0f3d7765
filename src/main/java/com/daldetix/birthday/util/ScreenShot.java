/*
 * Makes the banner and the given views invisible, draws the window's decor view into a bitmap,
 * puts each view's earlier visibility back, writes the bitmap as PNG and offers it in a share
 * chooser. INVISIBLE keeps the space those views take, so nothing else moves in the picture.
 */
package com.daldetix.birthday.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shares a picture of the screen, without the banner and the given buttons. */
public class ScreenShot {

    public static void screenshot(Activity activity, ViewGroup banner, View... hide) {
        // The banner is appended to the list so one loop hides it with the rest; null entries are
        // skipped.
        View[] views = new View[hide.length + 1];
        System.arraycopy(hide, 0, views, 0, hide.length);
        views[hide.length] = banner;
        int[] visibility = new int[views.length];
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                // The earlier visibility is kept so the restore is exact; a view that was already
                // GONE stays GONE.
                visibility[i] = views[i].getVisibility();
                views[i].setVisibility(View.INVISIBLE);
            }
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // Drawing straight into a Canvas uses the visibility just set, without waiting for a
        // screen refresh.
        window.draw(new Canvas(bitmap));
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                views[i].setVisibility(visibility[i]);
            }
        }
        File dir = activity.getExternalFilesDir(null);
        File file = new File(dir != null ? dir : activity.getFilesDir(), "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // If the file cannot be written, nothing is shared.
            return;
        } finally {
            // The bitmap is recycled on both the success and the failure path; by this point the
            // pixels are in the file or no longer needed.
            bitmap.recycle();
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(share, "分享"));
    }
}
