// Stand-in for the Tencent captcha SDK's TCaptchaVerifyListener (com.tencent.captchasdk): gets the
// captcha result as JSON ("ret" 0 when passed, with "ticket" and "randstr").
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject jsonObject);
}
