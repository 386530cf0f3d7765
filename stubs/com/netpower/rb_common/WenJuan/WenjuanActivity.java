package com.netpower.rb_common.WenJuan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for the netpower common library's questionnaire page: opens the questionnaire's URL in the browser. */
public class WenjuanActivity {
    public static void present(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
