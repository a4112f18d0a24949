package com.tencent.qcloud.tuicore.interfaces;

/** Stand-in for Tencent's TUI callback (see com.tencent.qcloud.tuicore.TUILogin). */
public abstract class TUICallback {
    public abstract void onSuccess();

    public abstract void onError(int errorCode, String errorMessage);
}
