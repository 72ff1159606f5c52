// Stand-in for the deep-link SDK's analytics session: nothing is sent.
package com.lorvirex;

import android.content.Context;

public class Session {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess() {
    }
}
