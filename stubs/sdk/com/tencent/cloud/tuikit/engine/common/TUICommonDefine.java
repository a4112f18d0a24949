package com.tencent.cloud.tuikit.engine.common;

/** Stand-in for Tencent's room engine error codes (see com.tencent.cloud.tuikit.engine.room.TUIRoomEngine). */
public class TUICommonDefine {
    public enum Error {
        SUCCESS,
        FAILED,
        USER_NOT_LOGGED_IN
    }
}
