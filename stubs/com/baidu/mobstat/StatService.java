package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Baidu statistics SDK: events go to the log instead of the statistics server. */
public class StatService {
    /**
     * With no listener set, returnData here throws, whereas the library checks for null and does
     * nothing.
     */
    public static void onEvent(Context context, String eventId, String label, int acc) {
        Log.i("StatService", eventId + " " + label + " " + acc);
    }
}
