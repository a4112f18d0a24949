package cn.jiguang.verifysdk.api;

/** Stand-in for the carrier login SDK's pre-login listener (see JVerificationInterface). */
public interface PreLoginListener {
    void onResult(int code, String msg, String operator);
}
