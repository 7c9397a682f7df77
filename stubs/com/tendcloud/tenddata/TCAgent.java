// Analytics stand-in for TalkingData's TCAgent, which is not served: logs each event with its values.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {

    public static void onEvent(Context context, String id) {
        Log.i("TCAgent", id);
    }

    public static void onEvent(Context context, String id, String label) {
        Log.i("TCAgent", id + " " + label);
    }

    public static void onEvent(Context context, String id, String label, Map map) {
        Log.i("TCAgent", id + " " + label + " " + map);
    }
}
