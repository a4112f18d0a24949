package cn.jiguang.verifysdk.api;

/** Stand-in for the carrier login SDK's result callback (see JVerificationInterface). */
public interface RequestCallback<T> {
    void onResult(int code, T result);
}
