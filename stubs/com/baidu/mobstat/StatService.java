// Analytics stand-in for Baidu's StatService, which is not served: logs each event with its values.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    public static void onEvent(Context context, String id, String label) {
        Log.i("StatService", id + " " + label);
    }

    public static void onEvent(Context context, String id, String label, int count) {
        Log.i("StatService", id + " " + label + " " + count);
    }
}
