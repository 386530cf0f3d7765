package com.netpower.rb_common.Instrument;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Stand-in for the netpower common library's QQ contact helper: checks for QQ and opens a chat in it. */
public class JumpContactOperation {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final Context context;

    public JumpContactOperation(Context context) {
        this.context = context;
    }

    public static boolean installQQ(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void jumpQQ(String qqNumber) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
