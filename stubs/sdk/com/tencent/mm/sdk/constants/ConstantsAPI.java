// Stand-in for the WeChat SDK's ConstantsAPI (com.tencent.mm.sdk.constants): command types of the
// messages exchanged with WeChat.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    /** An authorisation (login) request or its reply. */
    public static final int COMMAND_SENDAUTH = 1;

    private ConstantsAPI() {
    }
}
