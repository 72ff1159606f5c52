// Stand-in for the deep-link SDK's route callback.
package com.lorvirex.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public interface MLinkCallback {
    void execute(Map<String, String> paramsMap, Uri uri, Context context);
}
