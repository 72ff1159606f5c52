// Stand-in for the WeChat SDK (a sign-in, billing and sharing host that is not rebuilt here):
// a request to WeChat, handed over as Intent extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
