// Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg): the authorisation request
// (scope, state) and WeChat's reply (error code, authorisation code, state). A reply is rebuilt
// from the extras Bundle WeChat starts wxapi.WXEntryActivity with; a test makes those extras
// with new SendAuth.Resp() and toBundle.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        private static final String KEY_CODE = "wxresp_auth_code";
        private static final String KEY_STATE = "wxresp_auth_state";

        public String code;
        public String state;

        public Resp() {
        }

        /** A null bundle leaves every field at its default. */
        public Resp(Bundle bundle) {
            if (bundle != null) {
                fromBundle(bundle);
            }
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_CODE, code);
            bundle.putString(KEY_STATE, state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(KEY_CODE);
            state = bundle.getString(KEY_STATE);
        }
    }
}
