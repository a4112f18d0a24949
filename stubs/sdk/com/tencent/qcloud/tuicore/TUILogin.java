package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

/**
 * Stand-in for Tencent's TUI login, which logs into the IM stand-in (see V2TIMManager). An app id
 * of 0 is refused, as the cloud refuses an unknown application.
 */
public class TUILogin {

    private static String userId;

    private TUILogin() {
    }

    public static void login(Context context, int sdkAppId, String userID, String userSig, TUICallback callback) {
        if (sdkAppId == 0) {
            callback.onError(7013, "sdkAppId invalid");
            return;
        }
        V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                userId = userID;
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    public static boolean isUserLogined() {
        return userId != null && userId.equals(V2TIMManager.getInstance().getLoginUser());
    }

    public static String getUserId() {
        return userId;
    }
}
