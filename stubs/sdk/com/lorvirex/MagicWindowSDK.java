// Stand-in for the deep-link SDK's entry point.
package com.lorvirex;

import android.content.Context;

public class MagicWindowSDK {
    private static Context context;

    public static void initSDK(MWConfiguration config) {
        context = config.context;
    }

    public static MLink getMLink() {
        return MLink.getInstance(context);
    }
}
