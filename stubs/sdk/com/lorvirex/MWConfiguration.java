// Stand-in for the deep-link SDK's configuration.
package com.lorvirex;

import android.content.Context;

public class MWConfiguration {
    final Context context;

    public MWConfiguration(Context context) {
        this.context = context.getApplicationContext();
    }

    public MWConfiguration setDebugModel(boolean debug) {
        return this;
    }

    public MWConfiguration setPageTrackWithFragment(boolean track) {
        return this;
    }
}
