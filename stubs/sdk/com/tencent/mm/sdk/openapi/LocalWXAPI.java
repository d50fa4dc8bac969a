// Stand-in for the WeChat SDK's IWXAPI implementation (com.tencent.mm.sdk.openapi). WeChat itself
// is not rebuilt: registerApp records the app id and answers true; isWXAppInstalled asks the
// package manager whether com.tencent.mm is installed; sendReq keeps the request (getLastReq) and
// answers true; handleIntent rebuilds WeChat's authorisation reply from the intent's extras and
// hands it to the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class LocalWXAPI implements IWXAPI {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Context context;
    private String appId;
    private BaseReq lastReq;

    LocalWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastReq = req;
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null) {
            return false;
        }
        handler.onResp(new SendAuth.Resp(extras));
        return true;
    }

    /** The app id given to createWXAPI or, after registerApp, the registered one. */
    public String getAppId() {
        return appId;
    }

    /** The request last given to sendReq, or null. */
    public BaseReq getLastReq() {
        return lastReq;
    }
}
