package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tencent IM (no registry serves a build that runs off a phone, and its cloud is not
 * here). Everything happens in this process: a group message sent is delivered to the listeners,
 * members joining or quitting a group are reported to the group listeners, dismissing a group
 * reports it to them, a second login of the logged-in user kicks the first session offline, and
 * the session reports onUserSigExpired when the expiry written in its UserSig (userId:expireSeconds:…)
 * passes. Callbacks run on the main thread.
 */
public class V2TIMManager {

    private static final V2TIMManager INSTANCE = new V2TIMManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<V2TIMSimpleMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    private final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    private final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Set<String>> groups = new HashMap<>();
    private String loginUser;
    private String nickName;
    private Runnable expiry;
    private long msgSeq;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    /** The sig must name this user; its expiry (seconds since 1970) schedules onUserSigExpired. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        String[] parts = userSig == null ? new String[0] : userSig.split(":");
        // Only the user id and the expiry are read from the sig here, and its third part is never
        // verified, whereas Tencent's cloud refuses a sig whose signature does not match the app's
        // key.
        if (parts.length < 3 || !parts[0].equals(userID)) {
            main.post(() -> callback.onError(70001, "userSig invalid"));
            return;
        }
        long expireMs = Long.parseLong(parts[1]) * 1000L - System.currentTimeMillis();
        if (expireMs <= 0) {
            main.post(() -> callback.onError(70001, "userSig expired"));
            return;
        }
        if (userID.equals(loginUser)) {
            // the same account logging in again: the earlier session is kicked offline
            for (V2TIMSDKListener l : sdkListeners) l.onKickedOffline();
        }
        loginUser = userID;
        if (expiry != null) main.removeCallbacks(expiry);
        expiry = () -> {
            for (V2TIMSDKListener l : sdkListeners) l.onUserSigExpired();
        };
        main.postDelayed(expiry, expireMs);
        main.post(callback::onSuccess);
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        if (expiry != null) main.removeCallbacks(expiry);
        if (callback != null) main.post(callback::onSuccess);
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** Nickname carried as the sender of this session's messages. */
    public void setSelfNickName(String nickName) {
        this.nickName = nickName;
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (listener != null && !msgListeners.contains(listener)) msgListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        msgListeners.remove(listener);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        if (listener != null && !groupListeners.contains(listener)) groupListeners.add(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null && !sdkListeners.contains(listener)) sdkListeners.add(listener);
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.remove(listener);
    }

    /**
     * The message argument is ignored, and any logged-in user joins at once here, whereas Tencent
     * IM can refuse a join or hold it for approval by the group's rules.
     */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        if (!checkLogin(callback)) return;
        V2TIMGroupMemberInfo me = self();
        synchronized (groups) {
            groups.computeIfAbsent(groupID, k -> new HashSet<>()).add(loginUser);
        }
        main.post(() -> {
            for (V2TIMGroupListener l : groupListeners) l.onMemberEnter(groupID, new ArrayList<>(Collections.singletonList(me)));
            if (callback != null) callback.onSuccess();
        });
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        if (!checkLogin(callback)) return;
        V2TIMGroupMemberInfo me = self();
        synchronized (groups) {
            Set<String> members = groups.get(groupID);
            if (members != null) members.remove(loginUser);
        }
        main.post(() -> {
            for (V2TIMGroupListener l : groupListeners) l.onMemberLeave(groupID, me);
            if (callback != null) callback.onSuccess();
        });
    }

    /** The group's owner ends it; every listener hears onGroupDismissed. */
    public void dismissGroup(String groupID, V2TIMCallback callback) {
        // No login or ownership check runs in this stub, unlike Tencent IM, which lets only the
        // group's owner dismiss it.
        synchronized (groups) {
            groups.remove(groupID);
        }
        main.post(() -> {
            for (V2TIMGroupListener l : groupListeners) l.onGroupDismissed(groupID, self());
            if (callback != null) callback.onSuccess();
        });
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage msg = newMessage(groupID, text, null);
        // Only the login is checked here and priority is ignored, so a user who never joined the
        // group can still send to it, whereas Tencent IM refuses a send from a non-member.
        if (deliverable(msg, callback)) {
            main.post(() -> {
                for (V2TIMSimpleMsgListener l : msgListeners) l.onRecvGroupTextMessage(msg.getMsgID(), groupID, msg.getSender(), text);
                if (callback != null) callback.onSuccess(msg);
            });
        }
        return msg.getMsgID();
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage msg = newMessage(groupID, new String(customData, StandardCharsets.UTF_8), customData);
        if (deliverable(msg, callback)) {
            main.post(() -> {
                for (V2TIMSimpleMsgListener l : msgListeners) l.onRecvGroupCustomMessage(msg.getMsgID(), groupID, msg.getSender(), customData);
                if (callback != null) callback.onSuccess(msg);
            });
        }
        return msg.getMsgID();
    }

    private V2TIMMessage newMessage(String groupID, String text, byte[] data) {
        return new V2TIMMessage("msg-" + (++msgSeq), groupID, self(), text, data);
    }

    private boolean deliverable(V2TIMMessage msg, V2TIMValueCallback<V2TIMMessage> callback) {
        if (loginUser == null) {
            if (callback != null) main.post(() -> callback.onError(6014, "not logged in"));
            return false;
        }
        return true;
    }

    private boolean checkLogin(V2TIMCallback callback) {
        if (loginUser != null) return true;
        if (callback != null) main.post(() -> callback.onError(6014, "not logged in"));
        return false;
    }

    private V2TIMGroupMemberInfo self() {
        return new V2TIMGroupMemberInfo(loginUser, nickName == null ? loginUser : nickName);
    }
}
