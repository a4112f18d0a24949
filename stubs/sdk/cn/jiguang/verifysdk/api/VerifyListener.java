package cn.jiguang.verifysdk.api;

/** Stand-in for the carrier login SDK's loginAuth listener (see JVerificationInterface). */
public interface VerifyListener {
    void onResult(int code, String msg, String operator, String loginToken);
}
