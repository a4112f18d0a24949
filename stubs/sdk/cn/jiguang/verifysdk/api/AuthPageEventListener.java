package cn.jiguang.verifysdk.api;

/** Stand-in for the carrier login SDK's auth page listener (see JVerificationInterface). */
public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
