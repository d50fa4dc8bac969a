// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): a reply WeChat sends back
// to the app. Its fields travel in an Intent's extras Bundle: toBundle writes them, fromBundle
// reads them back.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    private static final String KEY_ERR_CODE = "wxresp_err_code";

    public int errCode;

    /** One of the ConstantsAPI command types. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE, ErrCode.ERR_OK);
    }
}
