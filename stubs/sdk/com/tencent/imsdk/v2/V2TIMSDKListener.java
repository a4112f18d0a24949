package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's session listener (see V2TIMManager). */
public abstract class V2TIMSDKListener {
    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
