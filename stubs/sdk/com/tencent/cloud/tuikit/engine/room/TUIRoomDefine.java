/*
 * Profile and callback types for TUIRoomEngine.
 */
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

/** Stand-in for Tencent's room engine definitions (see TUIRoomEngine). */
public class TUIRoomDefine {

    public static class LoginUserInfo {
        public String userId;
        public String userName;
        public String avatarUrl;
    }

    public interface ActionCallback {
        void onSuccess();

        void onError(TUICommonDefine.Error error, String message);
    }
}
