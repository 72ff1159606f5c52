// Stand-in for the WeChat SDK (a sign-in host that is not rebuilt here): the login request and
// reply.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("scope", scope);
            bundle.putString("state", state);
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
