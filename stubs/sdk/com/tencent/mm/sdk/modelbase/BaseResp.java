// Stand-in for the WeChat SDK (a sign-in, billing and sharing host that is not rebuilt here):
// WeChat's reply to a request.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;

    public interface ErrCode {
        /**
         * Only ERR_OK is defined here, whereas WeChat's SDK also has negative failure codes.
         */
        int ERR_OK = 0;
    }
}
