package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.imsdk.v2.V2TIMManager;

/**
 * Stand-in for Tencent's room engine: only the self profile, which the IM stand-in uses as the
 * sender of this user's messages. Audio and video are not rebuilt.
 */
public class TUIRoomEngine {

    private static final TUIRoomEngine INSTANCE = new TUIRoomEngine();
    private static TUIRoomDefine.LoginUserInfo selfInfo;

    public static TUIRoomEngine sharedInstance() {
        return INSTANCE;
    }

    public static void setSelfInfo(TUIRoomDefine.LoginUserInfo info, TUIRoomDefine.ActionCallback callback) {
        if (V2TIMManager.getInstance().getLoginUser() == null) {
            if (callback != null) callback.onError(TUICommonDefine.Error.USER_NOT_LOGGED_IN, "not logged in");
            return;
        }
        selfInfo = info;
        V2TIMManager.getInstance().setSelfNickName(info.userName);
        if (callback != null) callback.onSuccess();
    }

    public static TUIRoomDefine.LoginUserInfo getSelfInfo() {
        return selfInfo;
    }
}
